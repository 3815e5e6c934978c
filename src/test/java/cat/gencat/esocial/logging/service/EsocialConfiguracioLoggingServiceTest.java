/*
 * Checks that the configuration service stores the app name and entity list where
 * AuditInterceptorService.getConf() exposes them, and that init and changeLevelLog set the Log4j
 * root logger level.
 */
package cat.gencat.esocial.logging.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cat.gencat.esocial.logging.model.EntitatsObservabilitat;
import cat.gencat.esocial.logging.model.LogLevel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class EsocialConfiguracioLoggingServiceTest {

    private final EsocialConfiguracioLoggingService servei = new EsocialConfiguracioLoggingService();

    @Test
    void initIChangeLevelLogFixenAppINivellArrel() {
        servei.init("prova", LogLevel.DEBUG);
        assertEquals("prova", AuditInterceptorService.getConf().getApp());
        assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());

        // changeLevelLog alone moves the root level, without a new init.
        servei.changeLevelLog(LogLevel.WARN);
        assertEquals(Level.WARN, LogManager.getRootLogger().getLevel());
    }

    @Test
    void assignEntitiesDeixaLesEntitatsIUnArrayBuitNoLesCanvia() {
        servei.init("prova", LogLevel.INFO);
        EntitatsObservabilitat[] entitats = {new EntitatsObservabilitat()};
        servei.assignEntities(entitats);
        assertArrayEquals(entitats, AuditInterceptorService.getConf().getEntitats());

        // An empty array and a null are both ignored, leaving the earlier entities in place.
        servei.assignEntities(new EntitatsObservabilitat[0]);
        servei.assignEntities(null);
        assertArrayEquals(entitats, AuditInterceptorService.getConf().getEntitats());
    }
}
