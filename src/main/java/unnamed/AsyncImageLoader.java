/*
 * Loads a bitmap for a URL from three places in turn: a process-wide map of soft references keyed
 * by URL, a sampled decode of the local file at filePath, and a download on one shared background
 * thread. load() answers at once from the map or the file, and posts the instance to the
 * background handler when nothing was found or a download is forced. The worker fetches through
 * HttpApi when authenticated download is set, or through a plain URL stream otherwise, then posts
 * the result to the instance's main-thread handler. That handler wraps the bitmap, caches it and
 * tells the listener; failures reach the listener as onProgress codes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class AsyncImageLoader {
    private Context context;
    private String url;
    private String filePath;
    private boolean saveToDisk;
    private ImageLoadListener listener;
    private int width, height;

    private boolean authenticatedDownload;

    /**
     * Shared by every loader and keyed by URL. Soft references let the garbage collector reclaim
     * drawables under memory pressure, and an entry whose referent was cleared stays in the map
     * and is treated as a miss by loadDrawable.
     */
    private static Map<String, SoftReference<BitmapDrawable>> imageCache = new HashMap<String, SoftReference<BitmapDrawable>>();

    private static HandlerThread loaderThread = new HandlerThread("AsyncImageLoader");
    private static Handler loaderHandler;
    static {
        // The thread is started before the handler is built because getLooper() returns a looper
        // only for a started thread, waiting until it is prepared.
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    try {
                        final AsyncImageLoader loader = (AsyncImageLoader) msg.obj;

                        // A null URL, an empty URL and the literal text "null" are skipped, and in
                        // that case the listener hears nothing at all.
                        if (loader.url != null && !loader.url.equals("null") && !loader.url.equals("")) {
                            if (loader.authenticatedDownload) {
                                // HttpApi receives the target path and requested size, and its
                                // callback may arrive on any thread. For that reason each outcome
                                // is posted to uiHandler, which turns a null bitmap into code -1
                                // and a failure into its own code.
                                HttpApi.downloadBitmap(loader.url, loader.filePath, loader.width, loader.height,
                                        new HttpApi.GenericCallback() {

                                            @Override
                                            public void onSuccess(Object obj) {
                                                Bitmap bitmap = (Bitmap) obj;

                                                if (bitmap != null) {
                                                    loader.uiHandler.obtainMessage(0, bitmap).sendToTarget();
                                                } else {
                                                    loader.uiHandler.obtainMessage(1, (Integer) (-1)).sendToTarget();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code, Object obj) {
                                                loader.uiHandler.obtainMessage(1, code).sendToTarget();
                                            }
                                        });
                            } else {
                                BitmapFactory.Options op = new BitmapFactory.Options();
                                // RGB_565 takes 2 bytes per pixel instead of 4, and no sampling is
                                // applied here, so the full-size image is decoded.
                                op.inPreferredConfig = Bitmap.Config.RGB_565;
                                InputStream in = new URL(loader.url).openStream();
                                Bitmap bitmap;
                                try {
                                    bitmap = BitmapFactory.decodeStream(in, null, op);
                                } finally {
                                    // The stream is closed even when decoding throws.
                                    in.close();
                                }

                                if (bitmap == null) {
                                    loader.uiHandler.obtainMessage(1, (Integer) (-1)).sendToTarget();
                                } else {
                                    // The bitmap goes to the main thread before the PNG is
                                    // written, so the listener does not wait for the disk save.
                                    // The same Bitmap object is shown and compressed.
                                    loader.uiHandler.obtainMessage(0, bitmap).sendToTarget();

                                    // 将图片存入本地
                                    if (loader.saveToDisk && loader.ensureParentDirectory()) {
                                        File localFile = new File(loader.filePath);

                                        BufferedOutputStream out = null;

                                        try {
                                            out = new BufferedOutputStream(new FileOutputStream(localFile));
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (out != null) {
                                                out.flush();
                                                out.close();
                                            }
                                        }
                                    }

                                }

                            }

                        }
                    } catch (Exception e) {
                        // Any exception, such as a malformed URL or a network error, is only
                        // logged, and no message reaches the listener.
                        Logger.errorThrowable(null, e);
                    }
                    break;
                }

                return true;
            }
        });
    }

    /**
     * Bound to the main looper, so the cache write and the listener calls run on the UI thread.
     * Message 0 carries a Bitmap; any other object falls back to a sampled decode of filePath.
     * Message 1 carries an Integer code.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                Bitmap bitmap = (msg.obj instanceof Bitmap) ? (Bitmap) msg.obj
                        : BitmapUtils2.decodeSampledBitmap(filePath, width, height);

                if (bitmap != null) {
                    BitmapDrawable resultImage = new BitmapDrawable(context.getResources(), bitmap);
                    // This replaces any earlier entry for the same URL, so a forced download
                    // refreshes the cached drawable.
                    imageCache.put(url, new SoftReference<BitmapDrawable>(resultImage));

                    if (listener != null) {
                        listener.onLoaded(resultImage, url, true);
                    }

                } else {
                    Logger.debug("Load BitMap Fail ", filePath);
                }

                break;
            }
            case 1:
                if (listener != null) {
                    listener.onProgress((Integer) msg.obj);
                }
                break;
            }
        }

    };

    public AsyncImageLoader(Context ctx, String url, String filePath, int reqWidth, int reqHeight,
            ImageLoadListener listener) {
        // A null context falls back to the application-wide one. The context is used only for its
        // Resources when bitmaps are wrapped.
        context = ctx == null ? CommonUtils.getContext() : ctx;
        this.listener = listener;
        this.url = url;
        this.filePath = filePath;
        this.saveToDisk = false;
        this.authenticatedDownload = false;

        width = reqWidth;
        height = reqHeight;
    }

    /**
     * The worker reads this flag when it handles the message, so set it before calling load().
     */
    public void useAuthenticatedDownload() {
        authenticatedDownload = true;
    }

    /**
     * Runs on the caller's thread. A live cache entry is returned as the shared drawable.
     * Otherwise, when external storage is mounted, filePath is decoded, sampled to width by
     * height. A drawable decoded from disk is not put into the cache, and null means neither
     * source had an image.
     */
    public BitmapDrawable loadDrawable() {
        BitmapDrawable bitmapDrawable = null;

        if (imageCache.containsKey(url)) {
            SoftReference<BitmapDrawable> bitmapDrawableSoftReference = imageCache.get(url);

            if (bitmapDrawableSoftReference != null && bitmapDrawableSoftReference.get() != null) {
                return bitmapDrawableSoftReference.get();
            }
        }

        if (ensureParentDirectory()) {
            Bitmap map = BitmapUtils2.decodeSampledBitmap(filePath, width, height);

            if (map != null) {
                bitmapDrawable = new BitmapDrawable(context.getResources(), map);
            }
        }

        return bitmapDrawable;
    }

    /**
     * Can notify the listener twice: onLoaded with fromLoader false for a cached or disk copy now,
     * and again with true after a download. For example, a cache hit with forceDownload false
     * gives one callback and no network work.
     */
    public BitmapDrawable load(boolean forceDownload) {
        saveToDisk = false;

        BitmapDrawable bitmapDrawable = loadDrawable();

        if (bitmapDrawable != null && listener != null) {
            listener.onLoaded(bitmapDrawable, url, false);
        }

        if (forceDownload || bitmapDrawable == null) {
            loaderHandler.obtainMessage(0, this).sendToTarget();
        }

        return bitmapDrawable;
    }

    /**
     * Returns false when external storage is not mounted or mkdirs fails. It may create
     * directories as a side effect, and filePath must name a file inside a directory.
     */
    private boolean ensureParentDirectory() {
        boolean successful = false;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File localFile = new File(filePath);
            File parentFile = localFile.getParentFile();

            if (!parentFile.exists()) {
                successful = parentFile.mkdirs();
            } else {
                successful = true;
            }
        }

        return successful;
    }

    /**
     * fromLoader is false for a synchronous result and true for a background one. In this class
     * onProgress only receives failure codes: -1 when no bitmap was decoded, or the code passed to
     * onFailure.
     */
    public static interface ImageLoadListener {

        public boolean onLoaded(BitmapDrawable map, String url, boolean fromLoader);

        public void onProgress(int percentage);

    }

}
