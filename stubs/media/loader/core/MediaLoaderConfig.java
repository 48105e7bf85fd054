/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 * Own code, written from the app's calls: only the members that the app uses.
 */
package media.loader.core;

import android.content.Context;

import java.io.File;

/**
 * Settings of MediaLoader: thread pool, thread priority, connect timeout and the cache folder.
 */
public class MediaLoaderConfig {
    final File cacheDir;
    final int threadPoolSize;
    final int threadPriority;
    final int connectTimeout;

    private MediaLoaderConfig(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.threadPoolSize = builder.threadPoolSize;
        this.threadPriority = builder.threadPriority;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final File cacheDir;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY;
        private int connectTimeout = 20 * 1000;

        public Builder(Context context) {
            this.cacheDir = new File(context.getCacheDir(), "media");
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        /**
         * The loader keeps one copy per file, so there is nothing to choose here.
         */
        public Builder cacheMultipleSizes(boolean cacheMultipleSizes) {
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public MediaLoaderConfig build() {
            return new MediaLoaderConfig(this);
        }
    }
}
