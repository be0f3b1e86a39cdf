/*
 * Sends a body by HTTP POST and returns the reply as text. Callers set the public authorization
 * and contentType fields before calling send(). Any status other than 200 disconnects and throws
 * an IOException.
 */
package app.assist;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PostRequest {
    public final String url, body;
    public String authorization, contentType;

    // The method argument is ignored; requests are always sent as POST.
    public PostRequest(final String method, final String url, final String body) {
        this.url = url;
        this.body = body;
    }

    public String send() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        // A null body is sent as zero bytes with Content-Length 0, and no output stream is opened.
        byte[] bodyData = new byte[0];
        if (body != null) bodyData = body.getBytes(StandardCharsets.UTF_8);

        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setConnectTimeout(8 * 1000);
        conn.setReadTimeout(8 * 1000);
        if (authorization != null) conn.addRequestProperty("Authorization", authorization);

        conn.setDoOutput(true);
        // Fixed-length streaming needs the exact byte count, so it is taken from the UTF-8 bytes
        // rather than from the string length.
        conn.setFixedLengthStreamingMode(bodyData.length);
        conn.setRequestProperty("Content-Type",
                contentType == null ? "text/plain; charset=utf-8" : contentType);
        if (bodyData.length > 0) {
            final OutputStream outputStream = conn.getOutputStream();
            outputStream.write(bodyData);
            outputStream.close();
        }

        final int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("Response Code " + code + ", " + conn.getResponseMessage());
        }

        final InputStream inputStream = conn.getInputStream();
        // The \A delimiter makes the whole stream a single token, so an empty reply returns an
        // empty string.
        final java.util.Scanner s = new java.util.Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        final String res = s.hasNext() ? s.next() : "";
        inputStream.close();
        conn.disconnect();
        return res;
    }
}
