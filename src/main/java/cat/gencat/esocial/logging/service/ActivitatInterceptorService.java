/*
 * Writes one JSON activity line per call, combining the caller's thread-local user and session
 * with the configured application name and a local timestamp.
 */
package cat.gencat.esocial.logging.service;

import cat.gencat.esocial.logging.model.RegActivitatObject;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Classe per el registre de logs d'activitat.
 *
 */
@Service
public class ActivitatInterceptorService {

    private  static final Logger logger = LogManager.getLogger(ActivitatInterceptorService.class);

    /**
     * Registra a l'expedient de {@link RegActivitatObject}.
     * Es registra al nivell del logger arrel.
     *
     * @param funcionalitat : la funcionalitat a registrar
     * */
    public void registreActivitat(String funcionalitat) {
        RegActivitatObject ra = new RegActivitatObject();
        // Thread-local values set by TokenInterceptor.filter; both are null when the request has
        // no Authorization header or when the token can't be parsed.
        ra.setSession(TokenInterceptor.getSesion());
        ra.setUsuari(TokenInterceptor.getUsuari());
        // Requires a prior call to EsocialConfiguracioLoggingService.init, otherwise getConf() is
        // null here.
        ra.setApp(AuditInterceptorService.getConf().getApp());
        ra.setFuncionalitat(funcionalitat);
        ra.setData(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss:SSS").format(LocalDateTime.now()));
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<RegActivitatObject> jsonAdapter = moshi.adapter(RegActivitatObject.class);
        String json = jsonAdapter.toJson(ra);
        // Logged at the root logger's current level, which changeLevelLog sets.
        logger.log(LogManager.getLogger().getLevel(),json);
    }
}
