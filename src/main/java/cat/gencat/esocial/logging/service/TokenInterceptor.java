package cat.gencat.esocial.logging.service;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * Filtre que extreu l'usuari i la sessió del token JWT de la request.
 *
 */
@Service
public class TokenInterceptor implements WebFilter {
    private static final Logger logger = LogManager.getLogger(TokenInterceptor.class);

    private static final ThreadLocal<String> usuari = new ThreadLocal<>();
    private static final ThreadLocal<String> sesion = new ThreadLocal<>();

    public static String getUsuari() {
        return usuari.get();
    }

    public static void setUsuari(String usuari) {
        TokenInterceptor.usuari.set(usuari);
    }

    public static String getSesion() {
        return sesion.get();
    }

    public static void setSesion(String sesion) {
        TokenInterceptor.sesion.set(sesion);
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        setUsuari(null);
        setSesion(null);

        if (!isAuthMissing(request)) {
            JWTClaimsSet claimsSet = null;
            String token = getAuthHeader(request);
            SignedJWT signedJWT = null;
            try {
                signedJWT = SignedJWT.parse(token.substring(7));
                claimsSet = signedJWT.getJWTClaimsSet();


                setUsuari((String) claimsSet.getClaim("preferred_username"));
                setSesion((String) claimsSet.getClaim("session_state"));

            } catch (ParseException | IndexOutOfBoundsException e) {
                logger.log(LogManager.getLogger().getLevel(), "Error", e);
            }

        }

        return chain.filter(exchange);
    }

    /**
     * Retorna el token de la request
     *
     * @param request: la request amb el bearer
     * @return el token
     */
    private String getAuthHeader(ServerHttpRequest request) {
        return request.getHeaders().getOrEmpty("Authorization").get(0);
    }

    /**
     * Retorna si el token no es troba a la request
     *
     * @param request: la request a l'app
     * @return si existeix el token a la request
     */
    private boolean isAuthMissing(ServerHttpRequest request) {
        return !request.getHeaders().containsKey("Authorization");
    }

    /**
     * Retorna si el token a expirat
     *
     * @param token: el token a comprobar
     * @return el resultat de la comprobació
     */
    public boolean isTokenExpired(String token) {
        JWTClaimsSet claimsSet = null;
        try {
            SignedJWT signedJWT = SignedJWT.parse(token.substring(7));
            claimsSet = signedJWT.getJWTClaimsSet();
        } catch (ParseException | IndexOutOfBoundsException e) {
            logger.log(LogManager.getLogger().getLevel(), "Error", e);
        }
        if (claimsSet != null && claimsSet.getExpirationTime() != null)
            return claimsSet.getExpirationTime().before(new Date());

        return false;
    }

}
