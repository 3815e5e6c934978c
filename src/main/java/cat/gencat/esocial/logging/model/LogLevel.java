package cat.gencat.esocial.logging.model;

/**
 * Enumeració dels nivells de log que es poden utilitzar per aquesta llibreria de logs.
 *
 */
public enum  LogLevel {
    ALL,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    TRACE,
    OFF
}
