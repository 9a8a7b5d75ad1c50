package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class GzipUtilTest {

    @Test
    public void gzippedReplyIsDecodedAndPlainBytesAreRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write("{\"name\":\"明信\"}".getBytes("UTF-8"));
        }
        assertEquals("{\"name\":\"明信\"}", GzipUtil.gunzipToString(bytes.toByteArray(), "UTF-8"));
        assertNull(GzipUtil.gunzipToString("{}".getBytes("UTF-8"), "UTF-8"));
        assertNull(GzipUtil.gunzipToString(new byte[0], "UTF-8"));
        // a reply cut off before its end gives null, not an exception
        byte[] cut = java.util.Arrays.copyOf(bytes.toByteArray(), bytes.size() - 4);
        assertNull(GzipUtil.gunzipToString(cut, "UTF-8"));
        assertNull(GzipUtils.gunzip(cut, "UTF-8"));
    }
}
