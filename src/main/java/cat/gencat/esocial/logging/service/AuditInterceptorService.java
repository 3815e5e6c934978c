package cat.gencat.esocial.logging.service;

import cat.gencat.esocial.logging.model.EntitatsObservabilitat;
import cat.gencat.esocial.logging.model.EsocialLogConfiguration;
import cat.gencat.esocial.logging.model.LogQueryMessage;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * Classe per el registre de logs d'auditoria
 *
 */
@Service
public class AuditInterceptorService extends EmptyInterceptor implements Serializable {

    public static EsocialLogConfiguration getConf() {
        return conf;
    }

    public static void setConf(EsocialLogConfiguration conf) {
        AuditInterceptorService.conf = conf;
    }

    private  static  EsocialLogConfiguration conf;

    private static final long serialVersionUID = 1L;
    private static final String ERROR = "Error:";
    private  static  final Logger logger = LogManager.getLogger(AuditInterceptorService.class);


    /**
     * Registra a l'expedient de els insert a la BD
     * Es registra al nivell del logger arrel.
     *
     * @param entity         : path de la clase
     * @param id             : identificador de la tupla
     * @param state          : conjunto de campos
     * @param propertyNames  : nombres de campos
     * @param types          : tipos de datos
     * @return
     * */
    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (isAuditableForWrite(entity.getClass().getSimpleName())) {
            logger.log(LogManager.getLogger().getLevel(), "AUDIT: Usuari: {} - Entitat {} INSERT: {} {}", TokenInterceptor.getUsuari(), entity.getClass().getSimpleName(), state, propertyNames);
        }
        return super.onSave(entity, id, state, propertyNames, types);
    }

    /**
     * Registra a l'expedient de els update a la BD
     * Es registra al nivell del logger arrel.
     *
     * @param entity         : path de la clase
     * @param id             : identificador de la tupla
     * @param currentState   : nuevo conjunto de valores
     * @param previousState  : valores anteriores
     * @param propertyNames  : nombres de campos
     * @param types          : tipos de datos
     * @return
     * */
    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
        if (isAuditableForWrite(entity.getClass().getSimpleName())) {
            logger.log(LogManager.getLogger().getLevel(), "AUDIT: Usuari: {} - Entitat {} {} UPDATE de {} a {}", TokenInterceptor.getUsuari(), entity.getClass().getSimpleName(), id, previousState, currentState);
        }
        return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
    }

    /**
     * Registra a l'expedient de els delete a la BD
     * Es registra al nivell del logger arrel.
     *
     * @param entity         : path de la clase
     * @param id             : identificador de la tupla
     * @param state          : conjunto de campos
     * @param propertyNames  : nombres de campos
     * @param types          : tipos de datos
     *
     * */
    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (isAuditableForWrite(entity.getClass().getSimpleName())) {
            logger.log(LogManager.getLogger().getLevel(), "AUDIT: Usuari: {} - Entitat {} {} DELETE {}", TokenInterceptor.getUsuari(), entity.getClass().getSimpleName(), id, state);
        }
        super.onDelete(entity, id, state, propertyNames, types);
    }

    /**
     * Registra a l'expedient de {@link LogQueryMessage}.
     * Es registra al nivell del logger arrel.
     *
     * @param query query to log
     */
    public static boolean onQuery(ResultSet r, Statement query) {
        boolean resultat = false;
        if (getConf() != null && conf.getEntitats() != null) {
            for (EntitatsObservabilitat eo : conf.getEntitats()) {
                if (entitatOK(r, eo, query)) {
                    resultat = true;
                    break;
                }
            }
        }
        return resultat;
    }

    private static boolean entitatOK(ResultSet r, EntitatsObservabilitat eo, Statement query) {
        if (query.toString().toLowerCase().contains("from " + eo.getEntitat().toLowerCase())) {
            try {
                LogQueryMessage lg = new LogQueryMessage();
                lg.setUsuari(TokenInterceptor.getUsuari());
                lg.setApp(conf.getApp());
                if (eo.isLogQuery()) {
                    lg.setQuery(query.toString());
                }
                if (eo.isLogDades()) {
                    lg.setResultat(extractJson(r).toString());
                }
                if (eo.isLogDades() || eo.isLogQuery()) {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<LogQueryMessage> jsonAdapter = moshi.adapter(LogQueryMessage.class);
                    String json = jsonAdapter.toJson(lg);
                    logger.log(LogManager.getLogger().getLevel(), json);
                }
            } catch (SQLException e) {
                logger.log(LogManager.getLogger().getLevel(), ERROR, e);
            }
            return true;
        }
        return false;
    }

    private static JSONArray extractJson(ResultSet resultSet) throws SQLException {
        ResultSetMetaData md = resultSet.getMetaData();
        int numCols = md.getColumnCount();
        List<String> colNames = IntStream.range(0, numCols)
                .mapToObj(i -> {
                    try {
                        return md.getColumnLabel(i + 1);

                    } catch (SQLException e) {
                        logger.log(LogManager.getLogger().getLevel(), ERROR, e);
                    }
                    return "?";
                })
                .collect(Collectors.toList());
        JSONArray result = new JSONArray();
        while (resultSet.next()) {
            JSONObject row = new JSONObject();
            colNames.forEach(cn -> {
                try {
                    row.put(cn, resultSet.getObject(cn));
                } catch (JSONException | SQLException e) {
                    logger.log(LogManager.getLogger().getLevel(), ERROR, e);
                }
            });
            result.put(row);
        }
        resultSet.beforeFirst();
        return result;
    }



    private boolean isAuditableForWrite(String entity) {
        boolean resultat = false;
        if (getConf() != null && conf.getEntitats() != null) {
            for (EntitatsObservabilitat eo : conf.getEntitats()) {
                if (entity.equals(eo.getEntitatJPA()) && eo.isLogEscriptura()) {
                    resultat = true;
                    break;
                }

            }
        }
        return resultat;
    }



}
