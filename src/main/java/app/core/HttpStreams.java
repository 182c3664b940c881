/*
 * Opens the response body of an HTTP connection. It connects, rejects any status outside the 2xx
 * range, and chooses a gunzipping or buffered wrapper from the reported content encoding.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public final class HttpStreams {

    public static final FilterInputStream openStream(HttpURLConnection connection) throws BadResponseException, IOException {
        connection.connect();
        int responseCode = connection.getResponseCode();
        // Integer division keeps the hundreds digit, so only 200–299 pass; for example 204 / 100 =
        // 2 is accepted, while 304 / 100 = 3 throws.
        if (responseCode / 100 != 2) {
            throw new BadResponseException("Bad HTTP response code from Braze: [" + responseCode + "] to url: " + connection.getURL());
        }
        String contentEncoding = connection.getContentEncoding();

        // The comparison ignores case, so "GZIP" also selects decompression; a null encoding does
        // not match and falls through to the buffered stream.
        if (kotlin.text.StringsKt.equals("gzip", contentEncoding, true)) {
            return new GZIPInputStream(connection.getInputStream());
        } else {
            return new BufferedInputStream(connection.getInputStream());
        }
    }
}
