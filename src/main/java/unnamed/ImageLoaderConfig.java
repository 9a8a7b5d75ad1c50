package unnamed;

import android.content.Context;

/**
 * Settings of the app-wide ImageLoader.
 */
public final class ImageLoaderConfig {
    final Context context;
    final boolean writeLogs;
    final FileNameGenerator fileNameGenerator;
    final ImageMemoryCache memoryCache;
    final QueueOrder order;
    final DiskCache diskCache;
    final DisplayOptions defaultOptions;

    private ImageLoaderConfig(Builder builder) {
        context = builder.context;
        writeLogs = builder.writeLogs;
        fileNameGenerator = builder.fileNameGenerator;
        memoryCache = builder.memoryCache;
        order = builder.order;
        diskCache = builder.diskCache;
        defaultOptions = builder.defaultOptions;
    }

    public static final class Builder {
        private final Context context;
        private boolean writeLogs;
        private FileNameGenerator fileNameGenerator = new HashFileNameGenerator();
        private ImageMemoryCache memoryCache;
        private QueueOrder order = QueueOrder.FIFO;
        private DiskCache diskCache;
        private DisplayOptions defaultOptions = DisplayOptions.createSimple();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The memory cache keeps one bitmap per URI (images are always decoded for the screen
         * size), so there is nothing more to deny.
         */
        public Builder denyCacheMultipleSizes() {
            return this;
        }

        public Builder writeDebugLogs() {
            writeLogs = true;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder memoryCache(ImageMemoryCache cache) {
            memoryCache = cache;
            return this;
        }

        public Builder processingOrder(QueueOrder queueOrder) {
            order = queueOrder;
            return this;
        }

        public Builder diskCache(DiskCache cache) {
            diskCache = cache;
            return this;
        }

        public Builder defaultDisplayOptions(DisplayOptions options) {
            defaultOptions = options;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
