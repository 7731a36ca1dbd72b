/*
 * Wraps another SSLSocketFactory and makes sure TLS 1.2 is enabled on each socket it creates,
 * putting it first in the list when it had to be added. Every createSocket overload lets the
 * delegate create the socket, then passes it through enableTls12. Cipher-suite queries go straight
 * to the delegate. BaseApiClient installs this factory on devices below API 22.
 */
package app.video.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.TlsVersion;

public class Tls12SocketFactory extends SSLSocketFactory {

    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Non-SSL sockets come back untouched, and a list that already has TLSv1.2 keeps its order.
     * For example, ["TLSv1"] becomes ["TLSv1.2", "TLSv1"].
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            String tlsVersion = TlsVersion.TLS_1_2.javaName();
            List<String> enabledProtocols = new ArrayList<>(Arrays.asList(((SSLSocket) socket).getEnabledProtocols()));

            if (!enabledProtocols.contains(tlsVersion)) {
                enabledProtocols.add(0, tlsVersion);

                ((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
            }
        }

        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public boolean equals(Object o) {
        // Counts as equal to the delegate itself, or to another wrapper whose delegate is equal.
        if (delegate.equals(o)) return true;
        return o instanceof Tls12SocketFactory && delegate.equals(((Tls12SocketFactory) o).delegate);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
