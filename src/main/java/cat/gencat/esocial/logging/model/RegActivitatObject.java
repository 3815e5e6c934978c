/*
 * Mutable carrier for one activity entry, filled by ActivitatInterceptorService.registreActivitat
 * and serialized by Moshi, which uses these field names as the JSON keys.
 */
package cat.gencat.esocial.logging.model;

/**
 * Classe que representa la informació necessària per registrar una activitat al log.
 *
 */
public class RegActivitatObject {

    private String session;
    private String usuari;
    private String app;
    private String funcionalitat;
    /**
     * Timestamp held as text, not as a date type, in the pattern yyyy:MM:dd HH:mm:ss:SSS with
     * colons between every part.
     */
    private String data;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUsuari() {
        return usuari;
    }

    public void setUsuari(String usuari) {
        this.usuari = usuari;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getFuncionalitat() {
        return funcionalitat;
    }

    public void setFuncionalitat(String funcionalitat) {
        this.funcionalitat = funcionalitat;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
