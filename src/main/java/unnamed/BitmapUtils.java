package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * A mutable copy made by writing the bitmap to a temporary PNG file and decoding it back; the
     * original when that fails.
     */
    public static Bitmap copyBitmapViaFile(Bitmap source) {
        File file = null;
        try {
            file = File.createTempFile("bitmap_copy", ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap copy = BitmapFactory.decodeFile(file.getPath(), options);
            return copy != null ? copy : source;
        } catch (IOException e) {
            Logger.error(e);
            return source;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Blurs the bitmap in place with a stack blur of the given radius (each pixel becomes the
     * triangle-weighted mean of its neighbours up to radius away, rows then columns) and returns it.
     */
    public static Bitmap stackBlur(Bitmap bitmap, int radius) {
        if (radius < 1 || !bitmap.isMutable()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, 1, w, radius);
        blurPass(tmp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One direction: lines of length len, step between pixels of a line, stride between lines. */
    private static void blurPass(int[] in, int[] out, int len, int lines, int step, int stride, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0, sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    int j = Math.min(Math.max(i + k, 0), len - 1);
                    int p = in[base + j * step];
                    int weight = radius + 1 - Math.abs(k);
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                    sum += weight;
                }
                out[base + i * step] = (int) (a / sum) << 24 | (int) (r / sum) << 16 | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
    }
}
