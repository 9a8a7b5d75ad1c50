/*
 * Copies a stream into a byte array by repeated reads into a small buffer until read returns a
 * negative count.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取辅助类
 */
public final class StreamUtils {

    /**
     * 先读取Stream全部数据, 并将其作为字节<br>
     * 读取数据写入到内存里，可能会导致内存溢出，注意控制数据长度.
     * 本方法读取结束后会关闭 InputStream.
     *
     * @param input InputStream
     * @return 字节数据，或者 null 如果读取出错
     */
    public static byte[] readAllBytes(InputStream input) {
        // Reads in 256-byte chunks; the size changes only how many reads are made, not the result.
        int bufferSize = 1024 / 4;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int count;
        byte[] results = null;

        try {
            while (true) {
                count = input.read(buffer);
                if (count < 0) {
                    break;
                }
                output.write(buffer, 0, count);
            }
            // Reached only when the loop ends at end of stream, so a failure partway through
            // leaves results null.
            results = output.toByteArray();
        } catch (IOException e) {
            Logger.errorThrowable(null, e);
        } finally {
            try {
                output.close();
                input.close();
            } catch (IOException e) {
                Logger.errorThrowable(null, e);
            }
        }
        return results;
    }

}
