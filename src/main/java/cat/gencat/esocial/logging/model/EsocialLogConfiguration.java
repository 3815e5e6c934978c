package cat.gencat.esocial.logging.model;

/**
 * Classe que representa la configuració dels logs, apuntant a l'aplicació de la qual es declara.
 * Conté acces a les entitats que SQL que es vol observar.
 *
 */
public class EsocialLogConfiguration {

    private String app;
    private EntitatsObservabilitat[] entitats;

    public EsocialLogConfiguration(String app, EntitatsObservabilitat[] entitats) {
        this.app = app;
        this.entitats = entitats;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
    public EntitatsObservabilitat[] getEntitats() {
        return entitats;
    }

    public void setEntitats(EntitatsObservabilitat[] entitats) {
        this.entitats = entitats;
    }


    public EsocialLogConfiguration() {}
}
