package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying with progress, and quiet closing.
 */
public final class IoUtils {

    /**
     * Told the bytes copied so far and the total (0 when unknown); returning false stops the copy.
     */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    private IoUtils() {
    }

    /**
     * Copies the whole stream; false when the listener stopped it.
     */
    public static boolean copy(InputStream is, OutputStream os, CopyListener listener, int bufferSize)
            throws IOException {
        return copy(is, os, listener, bufferSize, is.available());
    }

    static boolean copy(InputStream is, OutputStream os, CopyListener listener, int bufferSize, int total)
            throws IOException {
        byte[] buffer = new byte[bufferSize];
        int current = 0;
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
