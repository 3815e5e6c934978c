/*
 * Per-entity observability settings read by AuditInterceptorService: entitat is matched against
 * SQL text to decide query and result logging, and entitatJPA is matched against an entity's
 * simple class name to decide insert, update and delete auditing. Each flag is independent, and an
 * entity that matches a query but has logQuery and logDades both false produces no query log
 * entry.
 */
package cat.gencat.esocial.logging.model;

/**
 * Classe que representa la entitat d'observabilitat amb la informació necessària per registrar-la
 * als logs. Si logQuery és true, es registra al log la consulta de la query.
 *
 */
public class EntitatsObservabilitat {

    private Long id;
    /**
     * Compared case-insensitively as "from " plus this value inside the statement text, so it must
     * be the table name as written after FROM.
     */
    private String entitat;
    private String entitatJPA;
    private  boolean logQuery;
    private  boolean logDades;

    public boolean isLogEscriptura() {
        return logEscriptura;
    }

    public void setLogEscriptura(boolean logEscriptura) {
        this.logEscriptura = logEscriptura;
    }

    private  boolean logEscriptura;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntitat() {
        return entitat;
    }

    public void setEntitat(String entitat) {
        this.entitat = entitat;
    }

    public String getEntitatJPA() {
        return entitatJPA;
    }

    public void setEntitatJPA(String entitatJPA) {
        this.entitatJPA = entitatJPA;
    }

    public boolean isLogQuery() {
        return logQuery;
    }

    public void setLogQuery(boolean logQuery) {
        this.logQuery = logQuery;
    }

    public boolean isLogDades() {
        return logDades;
    }

    public void setLogDades(boolean logDades) {
        this.logDades = logDades;
    }

    @Override
    public String toString() {
        return "EntitatsObservabilitat [entitat=" + entitat +
                ", entitatJPA=" + entitatJPA +
                ", logQuery=" + logQuery +
                ", logDades=" + logDades +
                ", logEscriptura=" + logEscriptura +
                "]";
    }
}
