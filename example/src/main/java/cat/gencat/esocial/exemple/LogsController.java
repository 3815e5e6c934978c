/*
 * REST endpoints that change the library's log level at runtime and report whether the bearer
 * token in the Authorization header has expired; both delegate to injected library services.
 */
package cat.gencat.esocial.exemple;

import cat.gencat.esocial.logging.model.LogLevel;
import cat.gencat.esocial.logging.service.EsocialConfiguracioLoggingService;
import cat.gencat.esocial.logging.service.TokenInterceptor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Canvi del nivell de log en marxa i comprovació de la caducitat del token.
 *
 */
@RestController
@RequestMapping("/logs")
public class LogsController {

    private final EsocialConfiguracioLoggingService configuracio;
    private final TokenInterceptor tokenInterceptor;

    public LogsController(EsocialConfiguracioLoggingService configuracio, TokenInterceptor tokenInterceptor) {
        this.configuracio = configuracio;
        this.tokenInterceptor = tokenInterceptor;
    }

    /**
     * Spring converts the path segment to a LogLevel constant by name, so a value that matches no
     * constant fails before the method runs.
     */
    @PutMapping("/nivell/{nivell}")
    public void canviaNivell(@PathVariable LogLevel nivell) {
        configuracio.changeLevelLog(nivell);
    }

    @GetMapping("/token-caducat")
    public boolean tokenCaducat(@RequestHeader("Authorization") String token) {
        // The whole header value, including the "Bearer " prefix, is passed on, which is the form
        // the token tests build.
        return tokenInterceptor.isTokenExpired(token);
    }
}
