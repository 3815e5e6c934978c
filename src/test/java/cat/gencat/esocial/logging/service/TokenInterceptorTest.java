/*
 * Tests the reactive TokenInterceptor web filter. Signed JWTs built here carry preferred_username,
 * session_state and an expiry; they pass through filter with a counting chain, and the user and
 * session the filter exposes are checked afterwards. One test holds two requests on two threads
 * together inside the chain to check that each sees its own user. Another test checks expiry
 * detection.
 */
package cat.gencat.esocial.logging.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

class TokenInterceptorTest {

    private final TokenInterceptor interceptor = new TokenInterceptor();
    /**
     * Counts how many times the chain ran, which is how many requests the filter let through.
     */
    private final AtomicInteger crides = new AtomicInteger();
    private final WebFilterChain chain = exchange -> {
        crides.incrementAndGet();
        return Mono.empty();
    };

    /**
     * expiraMillis is relative to now: 60_000 gives an expiry one minute ahead and -60_000 one
     * minute in the past. The result is the full header value with its "Bearer " prefix.
     */
    static String bearer(String usuari, String sessio, long expiraMillis) throws Exception {
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .claim("preferred_username", usuari)
                .claim("session_state", sessio)
                .expirationTime(new Date(System.currentTimeMillis() + expiraMillis))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        jwt.sign(new MACSigner(new byte[32]));
        return "Bearer " + jwt.serialize();
    }

    private void filtra(MockServerHttpRequest.BaseBuilder<?> request) {
        // block() waits for the filter's Mono, so the checks after filtra see its effects.
        interceptor.filter(MockServerWebExchange.from(request), chain).block();
    }

    @Test
    void filterPrenUsuariISessioDelTokenIContinua() throws Exception {
        filtra(MockServerHttpRequest.get("/").header("Authorization", bearer("anna", "s-1", 60_000)));
        assertEquals("anna", TokenInterceptor.getUsuari());
        assertEquals("s-1", TokenInterceptor.getSesion());

        // A request with no Authorization header leaves the user null.
        filtra(MockServerHttpRequest.get("/"));
        assertNull(TokenInterceptor.getUsuari());
        filtra(MockServerHttpRequest.get("/").header("Authorization", "Bearer no-es-un-jwt"));
        // Each of the three requests, including the one without a header and the one with a
        // malformed token, reached the chain.
        assertEquals(3, crides.get());
    }

    @Test
    void requestsAlhoraLlegeixenCadascunElSeuUsuari() throws Exception {
        // With two parties, each request waits in the chain until the other arrives, so both are
        // inside their filters at once before reading the user.
        Phaser totsFiltrats = new Phaser(2);
        WebFilterChain llegeix = exchange -> {
            totsFiltrats.arriveAndAwaitAdvance();
            // The expected user is the path without its leading slash, so "/anna" gives "anna"; a
            // mismatch fails that request's Mono with an AssertionError.
            return TokenInterceptor.getUsuari().equals(exchange.getRequest().getPath().value().substring(1))
                    ? Mono.empty() : Mono.error(new AssertionError(TokenInterceptor.getUsuari()));
        };
        ExecutorService fils = Executors.newFixedThreadPool(2);
        try {
            for (Future<Void> f : fils.invokeAll(List.of(
                    peticio(llegeix, "anna"), peticio(llegeix, "pere")), 10, TimeUnit.SECONDS)) {
                // get() rethrows a failure from either request and so fails the test; invokeAll's
                // 10-second limit cancels a request stuck at the phaser.
                f.get();
            }
        } finally {
            fils.shutdownNow();
        }
    }

    private Callable<Void> peticio(WebFilterChain cadena, String usuari) throws Exception {
        String token = bearer(usuari, "s-" + usuari, 60_000);
        return () -> interceptor.filter(MockServerWebExchange.from(
                MockServerHttpRequest.get("/" + usuari).header("Authorization", token)), cadena).block();
    }

    @Test
    void isTokenExpiratSegonsExp() throws Exception {
        // -60_000 puts exp a minute in the past, so that token counts as expired, while the
        // +60_000 token does not.
        assertTrue(interceptor.isTokenExpired(bearer("anna", "s-1", -60_000)));
        assertFalse(interceptor.isTokenExpired(bearer("anna", "s-1", 60_000)));
    }
}
