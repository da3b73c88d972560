package contentserver;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * An https URL of one of the app's hosts is answered from content.server.root/HOST/PATH
 * (surefire's argLine sets the handler package and the root).
 */
public class ContentServerTest {

    @Test
    public void servesFilesUnderRootAndGives404ForMissingOnes() throws Exception {
        File file = new File(ContentServer.root(), "frames.example/contentservertest/hello.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("https://frames.example/contentservertest/hello.txt").openConnection();
            assertEquals(200, connection.getResponseCode());
            assertEquals(5, connection.getContentLength());
            try (InputStream in = connection.getInputStream()) {
                assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            HttpURLConnection missing = (HttpURLConnection)
                    new URL("https://frames.example/contentservertest/missing.png").openConnection();
            assertEquals(404, missing.getResponseCode());
        } finally {
            file.delete();
            file.getParentFile().delete();
        }
    }
}
