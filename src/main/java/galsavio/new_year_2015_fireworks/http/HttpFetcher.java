/*
 * Downloads the text of a URL with a single GET request. fetch opens an HttpURLConnection, wraps
 * its stream and passes it to readStream, which joins the lines with '\n'. The connection is
 * disconnected in a finally block whenever one was opened. Every failure is printed and becomes a
 * null result rather than an exception.
 */
package galsavio.new_year_2015_fireworks.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFetcher {

    /**
     * Line breaks of any kind come out as '\n', with one after the last line too, so "a\r\nb"
     * yields "a\nb\n". A read error returns the text gathered up to that point.
     */
    private String readStream(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String fetch(String adress) {
        // Stays null when any step throws, including a 4xx or 5xx status, for which getInputStream
        // throws an IOException.
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(adress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(conn.getInputStream());
            response = readStream(in);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return response;
    }
}
