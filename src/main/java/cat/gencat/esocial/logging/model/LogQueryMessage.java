package cat.gencat.esocial.logging.model;

/**
 * Classe que representa la informació necessària per registrar una consulta al log:
 * l'usuari, l'aplicació, la query i el resultat obtingut.
 *
 */
public class LogQueryMessage {

    private String usuari;
    private String app;
    private String query;
    private String resultat;

    public void setUsuari(String usuari) {
        this.usuari = usuari;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setResultat(String resultat) {
        this.resultat = resultat;
    }
}
