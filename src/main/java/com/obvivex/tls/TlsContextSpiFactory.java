/*
 * Produces an SSLContextSpi whose abstract engine methods each forward to one platform SSLContext
 * for TLS, obtained on each call. Initialization, socket factories, engines and session contexts
 * all come from that delegate, so the delegate takes on the wrapping context's state once the
 * wrapping context is initialized.
 */
package com.obvivex.tls;

import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

/**
 * 创建 SecSSLContext 使用的 SSLContextSpi: the work is done by the platform's TLS context.
 */
public class TlsContextSpiFactory {

    /**
     * Lombok's SneakyThrows lets the checked NoSuchAlgorithmException from getInstance escape
     * without a throws clause.
     */
    @SneakyThrows
    public static SSLContextSpi createContextSpi() {
        // Obtained once per call, so each returned SPI owns its own delegate, and initializing one
        // leaves the others untouched.
        final SSLContext tls = SSLContext.getInstance("TLS");
        return new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr)
                    throws KeyManagementException {
                // Key managers, trust managers and the random source pass straight through, so
                // null arguments get the delegate's own defaults.
                tls.init(km, tm, sr);
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return tls.getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return tls.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return tls.createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return tls.createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return tls.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return tls.getClientSessionContext();
            }
        };
    }
}
