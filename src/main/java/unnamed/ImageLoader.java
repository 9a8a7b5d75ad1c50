package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images by URI (http(s), content, file, or a plain path), decoded for the screen size,
 * through the memory and disk caches of its config. init must run before the first load.
 */
public final class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoaderConfig config;
    private ExecutorService executor;
    private DiskCache diskCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Only the first configuration counts.
     */
    public synchronized void init(ImageLoaderConfig configuration) {
        if (config != null) {
            return;
        }
        config = configuration;
        diskCache = configuration.diskCache != null ? configuration.diskCache
                : new DefaultDiskCache(configuration.context.getCacheDir(), null, configuration.fileNameGenerator);
        BlockingQueue<Runnable> queue = configuration.order == QueueOrder.LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable task) {
                        return offerFirst(task);
                    }
                }
                : new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, queue);
    }

    public void loadImage(String uri, DisplayOptions options, final ImageLoadListener listener) {
        loadImage(uri, options, new LoadingListener() {
            @Override
            public void onLoadingStarted() {
                listener.onLoadStarted();
            }

            @Override
            public void onLoadingFailed() {
                listener.onLoadFailed();
            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                listener.onLoadComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled() {
                listener.onLoadFailed();
            }
        }, null);
    }

    public void loadImage(final String uri, DisplayOptions displayOptions, final LoadingListener listener,
                          final ProgressListener progressListener) {
        final ImageLoaderConfig cfg;
        synchronized (this) {
            cfg = config;
        }
        if (cfg == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        final DisplayOptions options = displayOptions != null ? displayOptions : cfg.defaultOptions;
        listener.onLoadingStarted();
        if (options.syncLoading) {
            Bitmap bitmap = load(cfg, uri, options, progressListener, false);
            if (bitmap != null) {
                listener.onLoadingComplete(bitmap);
            } else {
                listener.onLoadingFailed();
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(cfg, uri, options, progressListener, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onLoadingComplete(bitmap);
                        } else {
                            listener.onLoadingFailed();
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(ImageLoaderConfig cfg, String uri, DisplayOptions options,
                        final ProgressListener progressListener, final boolean postProgress) {
        if (cfg.writeLogs) {
            Logger.debug("load image", uri);
        }
        if (options.cacheInMemory && cfg.memoryCache != null) {
            Bitmap cached = cfg.memoryCache.get(uri);
            if (cached != null) {
                return cached;
            }
        }
        IoUtils.CopyListener copyListener = new IoUtils.CopyListener() {
            @Override
            public boolean onBytesCopied(final int current, final int total) {
                if (progressListener != null) {
                    if (postProgress) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onProgressUpdate(current, total);
                            }
                        });
                    } else {
                        progressListener.onProgressUpdate(current, total);
                    }
                }
                return true;
            }
        };
        Bitmap bitmap = null;
        try {
            byte[] data = null;
            File file = null;
            if (options.cacheOnDisk) {
                file = diskCache.getFile(uri);
                if (!file.exists()) {
                    int[] total = new int[1];
                    InputStream in = open(cfg, uri, total);
                    if (!diskCache.putStream(uri, in, copyListener)) {
                        return null;
                    }
                }
            } else {
                int[] total = new int[1];
                InputStream in = open(cfg, uri, total);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    IoUtils.copy(in, out, copyListener, 32 * 1024, total[0]);
                } finally {
                    IoUtils.close(in);
                }
                data = out.toByteArray();
                if (uri.startsWith("file://")) {
                    file = new File(Uri.parse(uri).getPath());
                } else if (uri.startsWith("/")) {
                    file = new File(uri);
                }
            }
            bitmap = decode(cfg, data, file, options);
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
        } catch (OutOfMemoryError e) {
            Logger.errorThrowable(null, e);
        }
        if (bitmap != null && options.processor != null) {
            bitmap = options.processor.process(bitmap);
        }
        if (bitmap != null && options.cacheInMemory && cfg.memoryCache != null) {
            cfg.memoryCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private static InputStream open(ImageLoaderConfig cfg, String uri, int[] total) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            total[0] = Math.max(0, connection.getContentLength());
            return connection.getInputStream();
        }
        if (uri.startsWith("/")) {
            File file = new File(uri);
            total[0] = (int) file.length();
            return new FileInputStream(file);
        }
        return cfg.context.getContentResolver().openInputStream(Uri.parse(uri));
    }

    /**
     * Decodes from data, or from file when data is null, sampled down to the screen size.
     */
    private static Bitmap decode(ImageLoaderConfig cfg, byte[] data, File file, DisplayOptions options)
            throws IOException {
        DisplayMetrics metrics = cfg.context.getResources().getDisplayMetrics();
        int targetWidth = metrics.widthPixels;
        int targetHeight = metrics.heightPixels;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        decodeBytesOrFile(data, file, decodeOptions);
        int width = decodeOptions.outWidth;
        int height = decodeOptions.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int rotation = 0;
        if (options.considerExifParams && file != null && file.exists()) {
            rotation = exifRotation(file);
        }
        if (rotation == 90 || rotation == 270) {
            int swap = targetWidth;
            targetWidth = targetHeight;
            targetHeight = swap;
        }
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = options.useRgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decodeBytesOrFile(data, file, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        boolean transform = false;
        if (options.scaleExactly) {
            float scale = Math.min((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
            if (scale < 1f) {
                matrix.setScale(scale, scale);
                transform = true;
            }
        }
        if (rotation != 0) {
            matrix.postRotate(rotation);
            transform = true;
        }
        if (transform) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
            }
            bitmap = transformed;
        }
        return bitmap;
    }

    private static Bitmap decodeBytesOrFile(byte[] data, File file, BitmapFactory.Options decodeOptions) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
    }

    private static int exifRotation(File file) throws IOException {
        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
