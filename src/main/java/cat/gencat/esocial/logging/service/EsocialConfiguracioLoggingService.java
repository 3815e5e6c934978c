package cat.gencat.esocial.logging.service;

import cat.gencat.esocial.logging.model.EntitatsObservabilitat;
import cat.gencat.esocial.logging.model.EsocialLogConfiguration;
import cat.gencat.esocial.logging.model.LogLevel;

import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.springframework.stereotype.Service;

/**
 * Classe que serveix per configurar els logs de les apps on s'integri aquesta llibreria
 *
 */
@Service
public class EsocialConfiguracioLoggingService {

    private static final Logger logger = LogManager.getLogger(EsocialConfiguracioLoggingService.class);

    /**
     * Inicialitza la configuració de la llibreria a @{@link AuditInterceptorService}
     * @param app : aplicació a la qual apuntarà la configuració
     * @param l: nivell de log per defecte (arrel)
     */
    public void init(String app, LogLevel l) {
        EsocialLogConfiguration e = new EsocialLogConfiguration();
        e.setApp(app);
        AuditInterceptorService.setConf(e);
        changeLevelLog(l);
    }

    /**
     * Modifica el nivell de log per defecte (arrel)
     * @param level : nivell de log
     */
    public void changeLevelLog(LogLevel level) {
        logger.log(LogManager.getLogger().getLevel(), "Canvi de nivell de log a: {}", level.name());
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig("");
        loggerConfig.setLevel(Level.getLevel(level.name()));
        ctx.updateLoggers();
    }

    /**
     * Assigna les entitats d'observabilitat al servei concretament a  @{@link AuditInterceptorService#conf}
     * @param entitats : entitats d'observabilitat a aplicar
     */
    public void assignEntities(EntitatsObservabilitat[] entitats) {
        if (entitats != null && entitats.length > 0) {
            logger.log(LogManager.getLogger().getLevel(), "Assignació entitats: {}", Arrays.toString(entitats));
            AuditInterceptorService.getConf().setEntitats(entitats);
        }
    }
}
