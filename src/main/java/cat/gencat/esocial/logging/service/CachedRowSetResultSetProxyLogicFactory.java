/*
 * Result-set proxy logic factory for datasource-proxy: each result set is copied into an in-memory
 * CachedRowSet and wrapped together with the original in CachedRowSetResultSetProxyLogic, so a
 * reader such as extractJson in AuditInterceptorService can walk the rows and then rewind with
 * beforeFirst.
 */
package cat.gencat.esocial.logging.service;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetFactory;
import javax.sql.rowset.RowSetProvider;

import net.ttddyy.dsproxy.ConnectionInfo;
import net.ttddyy.dsproxy.DataSourceProxyException;
import net.ttddyy.dsproxy.proxy.CachedRowSetResultSetProxyLogic;
import net.ttddyy.dsproxy.proxy.ProxyConfig;
import net.ttddyy.dsproxy.proxy.ResultSetProxyLogic;
import net.ttddyy.dsproxy.proxy.ResultSetProxyLogicFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copia les dades de la consulta a un CachedRowSet perquè el resultat es pugui tornar a llegir.
 *
 */
public class CachedRowSetResultSetProxyLogicFactory implements ResultSetProxyLogicFactory {

    private  static final Logger logger = LogManager.getLogger(CachedRowSetResultSetProxyLogicFactory.class);

    @Override
    public ResultSetProxyLogic create(ResultSet resultSet, ConnectionInfo connectionInfo, ProxyConfig proxyConfig) {
        CachedRowSet cachedRowSet = null;
        try {
            RowSetFactory rowSetFactory = RowSetProvider.newFactory();
            cachedRowSet = rowSetFactory.createCachedRowSet();
            // Reads every row of the original result set into memory, so memory use grows with the
            // size of the result.
            cachedRowSet.populate(resultSet);
        } catch (SQLException e) {
            logger.log(LogManager.getLogger().getLevel(), "Error", e);
            // A failure is rethrown unchecked, so the query fails instead of returning an uncopied
            // result.
            throw new DataSourceProxyException("Error en copiar el resultat de la consulta", e);
        }
        return new CachedRowSetResultSetProxyLogic(resultSet, cachedRowSet,
                connectionInfo, proxyConfig);
    }
}
