package unnamed;

/**
 * How one image is loaded: caching, decoding and where the callbacks run.
 */
public final class DisplayOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    /** Only for loads into a view; loadImage has none. */
    final boolean resetViewBeforeLoading;
    final boolean scaleExactly;
    final boolean useRgb565;
    final boolean syncLoading;
    final ImageProcessor processor;

    private DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        scaleExactly = builder.scaleExactly;
        useRgb565 = builder.useRgb565;
        syncLoading = builder.syncLoading;
        processor = builder.processor;
    }

    /**
     * No caching, decoded on a worker thread, callbacks on the main thread.
     */
    public static DisplayOptions createSimple() {
        return new Builder().build();
    }

    public static final class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private boolean resetViewBeforeLoading;
        private boolean scaleExactly;
        private boolean useRgb565;
        private boolean syncLoading;
        private ImageProcessor processor;

        public Builder cacheInMemory() {
            cacheInMemory = true;
            return this;
        }

        public Builder cacheOnDisk() {
            cacheOnDisk = true;
            return this;
        }

        /** Turns the image as its EXIF orientation says. */
        public Builder considerExifParams() {
            considerExifParams = true;
            return this;
        }

        public Builder resetViewBeforeLoading() {
            resetViewBeforeLoading = true;
            return this;
        }

        /** Scales the image down exactly to the screen size, not only by powers of two. */
        public Builder scaleExactly() {
            scaleExactly = true;
            return this;
        }

        public Builder useRgb565() {
            useRgb565 = true;
            return this;
        }

        /** Loads on the calling thread and calls back there. */
        public Builder syncLoading() {
            syncLoading = true;
            return this;
        }

        public Builder processor(ImageProcessor imageProcessor) {
            processor = imageProcessor;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
