/*
 * Provides an SSLContext whose engine comes from TlsContextSpiFactory, not from a registered
 * provider, so the provider argument is null.
 */
package com.obvivex.seccom.net.ssl;

import com.obvivex.tls.TlsContextSpiFactory;

import java.security.Provider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;

/**
 * 实现安全SSLContext
 *
 */
public class SecSSLContext extends SSLContext {

    protected SecSSLContext(SSLContextSpi contextSpi, Provider provider, String protocol) {
        super(contextSpi, provider, protocol);
    }

    /**
     * 创建SecSSLContext
     *
     * @param protocol 协议名
     * @return SecSSLContext实例
     */
    public static SSLContext create(String protocol) {
        // A null protocol fails fast with NullPointerException before any SPI is created.
        if (protocol == null) {
            throw new NullPointerException("protocol == null");
        }
        return new SecSSLContext(TlsContextSpiFactory.createContextSpi(), null, protocol);
    }
}
