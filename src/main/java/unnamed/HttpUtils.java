package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * GETs the URL and returns the body text, or null when the reply is not 200.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IoUtils.copy(in, out, null, 8192);
                return out.toString("UTF-8");
            } finally {
                IoUtils.close(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
