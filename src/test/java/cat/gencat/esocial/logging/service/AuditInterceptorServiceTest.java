/*
 * Exercises the audit service on two paths: Hibernate interceptor callbacks called directly for
 * writes, and reads through an in-memory H2 database wrapped in datasource-proxy the same way
 * ExempleApplication wraps its DataSource. Each test configures the observed entities through
 * EsocialConfiguracioLoggingService and sets the user to "anna". It then compares only the log
 * lines captured after a recorded starting count.
 */
package cat.gencat.esocial.logging.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cat.gencat.esocial.logging.model.EntitatsObservabilitat;
import cat.gencat.esocial.logging.model.LogLevel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.ttddyy.dsproxy.DataSourceProxyException;
import net.ttddyy.dsproxy.support.ProxyDataSourceBuilder;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AuditInterceptorServiceTest {

    /**
     * Empty classes whose simple names, Persona and Altre, match the JPA names configured in the
     * tests.
     */
    static class Persona {
    }

    static class Altre {
    }

    private final LogCapture captura = LogCapture.inicia();

    @AfterEach
    void atura() {
        captura.atura();
    }

    /**
     * Builds an entity config from the table name, the JPA name, and the query, data and write
     * logging flags, in that order.
     */
    private static EntitatsObservabilitat entitat(String taula, String jpa, boolean query, boolean dades, boolean escriptura) {
        EntitatsObservabilitat eo = new EntitatsObservabilitat();
        eo.setEntitat(taula);
        eo.setEntitatJPA(jpa);
        eo.setLogQuery(query);
        eo.setLogDades(dades);
        eo.setLogEscriptura(escriptura);
        return eo;
    }

    /**
     * Each call replaces the app name, level and entity list, so a test can reconfigure midway, as
     * the read test does.
     */
    private static void configura(EntitatsObservabilitat... entitats) {
        EsocialConfiguracioLoggingService servei = new EsocialConfiguracioLoggingService();
        servei.init("prova", LogLevel.INFO);
        servei.assignEntities(entitats);
        TokenInterceptor.setUsuari("anna");
    }

    @Test
    void escripturesAuditadesNomesPerEntitatsAmbLogEscriptura() {
        configura(entitat("persona", "Persona", false, false, true), entitat("altre", "Altre", true, true, false));
        AuditInterceptorService audit = new AuditInterceptorService();
        String[] noms = {"nom"};
        // Counting lines first separates this test's output from lines logged earlier.
        int abans = captura.linies.size();

        audit.onSave(new Persona(), 1L, new Object[] {"Anna"}, noms, null);
        audit.onFlushDirty(new Persona(), 1L, new Object[] {"Anna B"}, new Object[] {"Anna"}, noms, null);
        audit.onDelete(new Persona(), 1L, new Object[] {"Anna B"}, noms, null);
        // Altre has logEscriptura false, so this save must add no line; only the three Persona
        // lines are expected.
        audit.onSave(new Altre(), 2L, new Object[] {"x"}, noms, null);

        // Expected formats: an insert lists the state and then the property names; an update shows
        // the id and the old then new state; a delete shows the id and the last state.
        assertEquals(List.of(
                "AUDIT: Usuari: anna - Entitat Persona INSERT: [Anna] [nom]",
                "AUDIT: Usuari: anna - Entitat Persona 1 UPDATE de [Anna] a [Anna B]",
                "AUDIT: Usuari: anna - Entitat Persona 1 DELETE [Anna B]"), captura.linies.subList(abans, captura.linies.size()));
    }

    /** Base de dades H2 amb el datasource-proxy tal com l'integra una aplicació. */
    private static DataSource dataSource() throws SQLException {
        JdbcDataSource h2 = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the tables
        // created here survive for the later reads.
        h2.setURL("jdbc:h2:mem:prova;DB_CLOSE_DELAY=-1");
        DataSource ds = ProxyDataSourceBuilder.create(h2)
                .proxyResultSet(new CachedRowSetResultSetProxyLogicFactory())
                .afterQuery((info, queries) -> {
                    if (info.getResult() instanceof ResultSet r) {
                        AuditInterceptorService.onQuery(r, info.getStatement());
                    }
                })
                .build();
        // Setup statements also pass through the proxy, but their results are not ResultSets, so
        // the hook logs nothing for them.
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("create table persona (id int primary key, nom varchar(20))");
            s.execute("create table altre (id int)");
            s.execute("insert into persona values (1, 'Anna'), (2, 'Pere')");
        }
        return ds;
    }

    private static List<String> llegeix(DataSource ds, String sql) throws SQLException {
        List<String> noms = new ArrayList<>();
        // Both test queries expose a nom column; the second query aliases a constant as nom.
        try (Connection c = ds.getConnection(); ResultSet r = c.prepareStatement(sql).executeQuery()) {
            while (r.next()) {
                noms.add(r.getString("nom"));
            }
        }
        return noms;
    }

    @Test
    void lecturesDeTaulesObservadesEscriuenQueryIDadesSegonsLaConfiguracio() throws SQLException {
        configura(entitat("persona", "Persona", true, true, false));
        DataSource ds = dataSource();
        int abans = captura.linies.size();

        assertEquals(List.of("Anna", "Pere"), llegeix(ds, "select id, nom from persona order by id"));

        // The first line after the read must be the single JSON entry for that read.
        JSONObject json = new JSONObject(captura.linies.get(abans));
        assertEquals("anna", json.getString("usuari"));
        assertEquals("prova", json.getString("app"));
        assertTrue(json.getString("query").contains("select id, nom from persona order by id"));
        JSONArray files = new JSONArray(json.getString("resultat"));
        // H2 reports unquoted column names in upper case, hence NOM; index 1 is Pere because the
        // rows are ordered by id.
        assertEquals("Pere", files.getJSONObject(1).getString("NOM"));
        assertEquals(abans + 1, captura.linies.size());

        // The altre table is not observed, so this read must add no line.
        llegeix(ds, "select id, 'x' as nom from altre");
        assertEquals(abans + 1, captura.linies.size());

        // With logDades off, the entry still carries the query but has no resultat.
        configura(entitat("persona", "Persona", true, false, false));
        abans = captura.linies.size();
        assertEquals(2, llegeix(ds, "select * from persona").size());
        json = new JSONObject(captura.linies.get(abans));
        assertTrue(json.has("query"));
        assertFalse(json.has("resultat"));

        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            // With lazy execution, H2 computes rows as they are fetched, so 1 / (x - 2) over x =
            // 1, 2, 3 divides by zero only at x = 2. The test expects that failure to surface from
            // executeQuery, wrapped as DataSourceProxyException.
            s.execute("set lazy_query_execution true");
            assertThrows(DataSourceProxyException.class, () -> s.executeQuery("select 1 / (x - 2) from system_range(1, 3)"));
        }
    }
}
