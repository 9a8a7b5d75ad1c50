/*
 * Decompresses gzip bytes into a string, returning null for null or empty input, malformed data or
 * an unknown charset; errors are printed rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gzip工具类
 */
public final class GzipUtils {

    /**
     * 字节数据解压成字符串
     * 
     * @param data
     *            需要解压的字节数据
     * @param charset
     *            字符编码
     */
    public static String gunzip(byte[] data, String charset) {
        String result = null;
        if(data != null && data.length != 0){
            ByteArrayInputStream baiStream = new ByteArrayInputStream(data);
            GZIPInputStream gzipStream = null;
            try {
                // GZIPInputStream reads the gzip header here, so non-gzip data fails at
                // construction and falls to the catch.
                gzipStream = new GZIPInputStream(baiStream);
                byte[] outBytes = readAll(gzipStream);
                if (outBytes != null) {
                    // An unsupported charset throws UnsupportedEncodingException, an IOException,
                    // so it also yields null.
                    result = new String(outBytes, charset);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                try {
                    // gzipStream itself is closed inside readAll.
                    baiStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * 字节流数据全部读取到字节数据中
     */
    private static byte[] readAll(InputStream in) {
        // Reads in 256-byte chunks until read returns -1; a read failure returns null instead of
        // partial data.
        byte[] buf = new byte[256];
        ByteArrayOutputStream aos = new ByteArrayOutputStream();
        
        byte[] byteArray = null;
        try {
            while(true) {
                int readSize = in.read(buf);
                if(readSize >= 0) {
                    aos.write(buf, 0, readSize);
                } else {
                    byteArray = aos.toByteArray();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                aos.close();
                // Closes the stream it was given, so callers must not use it afterwards.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }
}
