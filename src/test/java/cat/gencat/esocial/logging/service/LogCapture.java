/*
 * Log4j appender for tests that records the formatted message of each event reaching the root
 * logger. inicia attaches a started instance and atura detaches it by name. Each test instance
 * creates one in a field and removes it after the test.
 */
package cat.gencat.esocial.logging.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Appender de proves que guarda els missatges que arriben al logger arrel.
 *
 */
class LogCapture extends AbstractAppender {

    /**
     * A copy-on-write list lets events appended from other threads coexist with a test reading the
     * list.
     */
    final List<String> linies = new CopyOnWriteArrayList<>();

    private LogCapture() {
        // Named "captura", with no filter or layout; atura removes the appender by this name.
        super("captura", null, null, true, Property.EMPTY_ARRAY);
    }

    static LogCapture inicia() {
        LogCapture captura = new LogCapture();
        captura.start();
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.getConfiguration().getRootLogger().addAppender(captura, null, null);
        // updateLoggers applies the changed root configuration to the loggers that already exist.
        ctx.updateLoggers();
        return captura;
    }

    void atura() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.getConfiguration().getRootLogger().removeAppender(getName());
        ctx.updateLoggers();
    }

    @Override
    public void append(LogEvent event) {
        linies.add(event.getMessage().getFormattedMessage());
    }
}
