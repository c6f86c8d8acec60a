/*
 * SSLSocketFactory that wraps the platform's default TLS factory and limits each SSL socket it
 * creates to TLS 1.1 and 1.2. Every createSocket overload first calls the delegate, then passes
 * the result through enableTls. Cipher suite queries go straight to the delegate.
 */
package app.main;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // With null key managers, trust managers and random source, init uses the platform
        // defaults.
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    /**
     * Null and non-SSL sockets pass through unchanged. An SSL socket has its protocol list
     * replaced, which turns off any other version the platform had enabled. setEnabledProtocols
     * throws IllegalArgumentException if a listed version is unsupported.
     */
    public final Socket enableTls(final Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port)
            throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port,
                               final InetAddress localhost, final int localPort) throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port, localhost,
                localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port)
            throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port,
                               final InetAddress localAddress, final int localPort) throws IOException {
        return this.enableTls(this.delegate.createSocket(address, port,
                localAddress, localPort));
    }

    /**
     * Layers TLS over the existing connection s. autoClose decides whether closing the TLS socket
     * also closes s.
     */
    @Override
    public Socket createSocket(final Socket s, final String host, final int port,
                               final boolean autoClose) throws IOException {
        return this.enableTls(this.delegate.createSocket(s, host, port,
                autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }
}
