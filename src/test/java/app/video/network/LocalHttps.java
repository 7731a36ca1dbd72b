package app.video.network;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Test helper: an HTTPS MockWebServer on 127.0.0.1:443 for sources that build "https://" + host
 * from a host-only setting or a fixed address.
 * The given host names are sent to 127.0.0.1 through the app's DNS host map, and a test CA that
 * signs the server certificate becomes the JVM's default trust (javax.net.ssl.trustStore), which
 * the app's clients take. BaseApiClient's static base client keeps the trust it was built with,
 * so it is rebuilt after the trust changes.
 */
public final class LocalHttps {
    private static final String[] TRUST_PROPS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
    private static HeldCertificate root;
    private static File trustStore;
    private static final Map<String, String> saved = new HashMap<>();

    private LocalHttps() {
    }

    public static MockWebServer start(String... hosts) throws Exception {
        return start(true, hosts);
    }

    /**
     * For sources that build "http://" + host: a plain server on 127.0.0.1:80 with the same host map.
     */
    public static MockWebServer startPlain(String... hosts) throws Exception {
        return start(false, hosts);
    }

    private static MockWebServer start(boolean https, String[] hosts) throws Exception {
        if (root == null) {
            root = new HeldCertificate.Builder().certificateAuthority(0).commonName("test-ca").build();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setCertificateEntry("test-ca", root.certificate());
            trustStore = File.createTempFile("test-ca", ".p12");
            trustStore.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(trustStore)) {
                ks.store(out, "test".toCharArray());
            }
        }
        HeldCertificate.Builder cert = new HeldCertificate.Builder().signedBy(root).commonName(hosts[0]);
        Map<String, String> map = new HashMap<>();
        for (String host : hosts) {
            cert.addSubjectAlternativeName(host);
            map.put(host, "127.0.0.1");
        }
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert.build()).build();
        for (String p : TRUST_PROPS)
            saved.put(p, System.getProperty(p));
        System.setProperty(TRUST_PROPS[0], trustStore.getAbsolutePath());
        System.setProperty(TRUST_PROPS[1], "PKCS12");
        System.setProperty(TRUST_PROPS[2], "test");
        resetBaseClient();
        BaseApiClient.configureDns(map, false, true);

        MockWebServer server = new MockWebServer();
        if (https) server.useHttps(serverCerts.sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), https ? 443 : 80);
        return server;
    }

    public static void stop(MockWebServer server) throws Exception {
        server.shutdown();
        BaseApiClient.configureDns(Collections.<String, String>emptyMap(), false, true);
        for (String p : TRUST_PROPS) {
            if (saved.get(p) == null) System.clearProperty(p);
            else System.setProperty(p, saved.get(p));
        }
        resetBaseClient();
    }

    private static void resetBaseClient() throws Exception {
        Field f = BaseApiClient.class.getDeclaredField("baseClient");
        f.setAccessible(true);
        f.set(null, new OkHttpClient());
    }
}
