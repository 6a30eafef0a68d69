package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * HOST CONFIGURATION, not app code: used by the tests and the launcher. It starts the backend stand-in and sends
 * every HTTP(S) request of this JVM to it, whatever host the app names (including 192.168.1.7), so nothing leaves
 * this machine: the JVM's HTTP proxy is set to the stand-in (http.nonProxyHosts emptied), and a URL stream handler
 * opens each https URL as the same URL over http, so it goes through that proxy with its host and path unchanged.
 * Firebase's background calls (HttpURLConnection to https hosts) end there too. jsoup is kept on
 * HttpURLConnection (jsoup.useHttpClient=false), which honours the handler.
 */
public final class Routing {

    private static final String HANDLER_MARK = "standin.httpsHandler";

    private Routing() {
    }

    /** Starts a stand-in with a fresh store on a free port of 127.0.0.1 and routes the JVM to it. */
    public static Backend start() throws IOException {
        Backend backend = Backend.start(0);
        route(backend.getPort());
        return backend;
    }

    /** Routes every HTTP(S) request of the JVM to the stand-in at 127.0.0.1:port. */
    public static synchronized void route(int port) {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(port));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("java.net.useSystemProxies", "false");
        System.clearProperty("socksProxyHost");
        System.setProperty("jsoup.useHttpClient", "false");
        // The factory can be set once per JVM; Robolectric loads this class again in each sandbox, so the mark is
        // a system property, not a static field. The handler reads the proxy at each connection, so it never
        // needs replacing when a new stand-in starts.
        if (System.getProperty(HANDLER_MARK) == null) {
            try {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsAsHttp() : null);
                System.setProperty(HANDLER_MARK, "set");
            } catch (Error e) {
                System.err.println("standin: a URL stream handler factory was already set; https goes to the "
                        + "stand-in as a CONNECT and fails there: " + e);
            }
        }
    }

    /** Opens an https URL as the same URL over http. */
    private static final class HttpsAsHttp extends URLStreamHandler {

        private static URL asHttp(URL url) throws MalformedURLException {
            return new URL("http", url.getHost(), url.getPort(), url.getFile());
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return asHttp(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            // The given proxy is not used: the request still goes through the stand-in.
            return asHttp(url).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
