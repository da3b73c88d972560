// Stand-in for the app's download hosts: the https handler the JVM finds through
// -Djava.protocol.handler.pkgs=contentserver; it sends every https URL to the local ContentServer.
package contentserver.https;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens https://HOST/PATH as an HttpURLConnection to the local content server.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // This gives a plain HttpURLConnection, so a cast to HttpsURLConnection fails.
        return ContentServer.localUrl(url).openConnection(Proxy.NO_PROXY);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
