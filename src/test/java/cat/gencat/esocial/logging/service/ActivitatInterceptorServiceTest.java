/*
 * Checks that recording an activity writes one JSON log line built from the configured app name
 * and the user and session set on TokenInterceptor.
 */
package cat.gencat.esocial.logging.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.gencat.esocial.logging.model.LogLevel;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivitatInterceptorServiceTest {

    private final LogCapture captura = LogCapture.inicia();

    @AfterEach
    void atura() {
        captura.atura();
    }

    @Test
    void registreActivitatEscriuUnaLiniaJson() {
        // The app name, user and session are set up first because they are exactly what the log
        // line must report.
        new EsocialConfiguracioLoggingService().init("prova", LogLevel.INFO);
        TokenInterceptor.setUsuari("anna");
        TokenInterceptor.setSesion("s-1");

        new ActivitatInterceptorService().registreActivitat("llistat");

        // The last captured line is used, since other lines may have been logged earlier in the
        // same run.
        JSONObject json = new JSONObject(captura.linies.get(captura.linies.size() - 1));
        assertEquals("s-1", json.getString("session"));
        assertEquals("anna", json.getString("usuari"));
        assertEquals("prova", json.getString("app"));
        assertEquals("llistat", json.getString("funcionalitat"));
        // The date must be a four-digit year and two-digit fields separated by colons, then a
        // space, a colon-separated time, and three-digit milliseconds.
        assertTrue(json.getString("data").matches("\\d{4}:\\d{2}:\\d{2} \\d{2}:\\d{2}:\\d{2}:\\d{3}"));
    }
}
