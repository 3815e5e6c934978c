/*
 * Spring Boot example app that wires the logging library into JPA and JDBC. Scanning both packages
 * makes the library's services injectable beans. Hibernate gets the audit service as its
 * session-factory interceptor for writes. Each DataSource bean is wrapped in a proxy whose
 * after-query hook sends every read ResultSet to AuditInterceptorService.onQuery. After startup an
 * ApplicationRunner sets the app name and level and registers the persona table as observed.
 */
package cat.gencat.esocial.exemple;

import cat.gencat.esocial.logging.model.EntitatsObservabilitat;
import cat.gencat.esocial.logging.model.LogLevel;
import cat.gencat.esocial.logging.service.AuditInterceptorService;
import cat.gencat.esocial.logging.service.CachedRowSetResultSetProxyLogicFactory;
import cat.gencat.esocial.logging.service.EsocialConfiguracioLoggingService;

import java.sql.ResultSet;

import javax.sql.DataSource;

import net.ttddyy.dsproxy.support.ProxyDataSource;
import net.ttddyy.dsproxy.support.ProxyDataSourceBuilder;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.Bean;

/**
 * Aplicació d'exemple que integra la llibreria de logs: JWT, activitat, auditoria i lectures.
 *
 */
@SpringBootApplication(scanBasePackages = {"cat.gencat.esocial.exemple", "cat.gencat.esocial.logging"})
public class ExempleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExempleApplication.class, args);
    }

    /**
     * Fa servir el servei d'auditoria com a interceptor de Hibernate.
     */
    @Bean
    HibernatePropertiesCustomizer interceptorAuditoria(AuditInterceptorService audit) {
        // The key is the Hibernate property for a session-factory-wide interceptor, so one audit
        // instance sees the saves, updates and deletes of every session.
        return propietats -> propietats.put("hibernate.session_factory.interceptor", audit);
    }

    /**
     * Embolcalla el DataSource amb el datasource-proxy perquè les lectures arribin a
     * {@link AuditInterceptorService#onQuery}.
     */
    @Bean
    static BeanPostProcessor proxyDataSource() {
        // Declared static so Spring can create this post-processor early, without first building
        // the configuration class, and still apply it to the DataSource bean.
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String nom) {
                // Beans that are already a ProxyDataSource are skipped, so a DataSource is never
                // wrapped twice.
                if (bean instanceof DataSource ds && !(bean instanceof ProxyDataSource)) {
                    return ProxyDataSourceBuilder.create(ds)
                            .proxyResultSet(new CachedRowSetResultSetProxyLogicFactory())
                            .afterQuery((info, queries) -> {
                                // Statements whose result is not a ResultSet, such as inserts and
                                // updates, are not forwarded to onQuery.
                                if (info.getResult() instanceof ResultSet r) {
                                    AuditInterceptorService.onQuery(r, info.getStatement());
                                }
                            })
                            .build();
                }
                return bean;
            }
        };
    }

    /**
     * Configura la llibreria en arrencar: app, nivell de log i l'entitat Persona a observar.
     */
    @Bean
    ApplicationRunner configuracioLogs(EsocialConfiguracioLoggingService configuracio) {
        return args -> {
            // init runs before assignEntities, the same order the library's own tests use.
            configuracio.init("exemple", LogLevel.INFO);
            EntitatsObservabilitat persona = new EntitatsObservabilitat();
            // This matches the table name in Persona's @Table, while setEntitatJPA takes the
            // class's simple name, "Persona".
            persona.setEntitat("persona");
            persona.setEntitatJPA(Persona.class.getSimpleName());
            // All three flags are on: log the query text, the rows read, and the entity writes.
            persona.setLogQuery(true);
            persona.setLogDades(true);
            persona.setLogEscriptura(true);
            configuracio.assignEntities(new EntitatsObservabilitat[] {persona});
        };
    }
}
