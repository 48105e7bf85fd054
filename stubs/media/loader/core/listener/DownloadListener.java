/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 */
package media.loader.core.listener;

/**
 * Told of one load: its start, its failure, or its end with the cached file.
 */
public interface DownloadListener {
    class FailReason {
        public final Throwable cause;

        public FailReason(Throwable cause) {
            this.cause = cause;
        }
    }

    void onLoadingStarted(String uri);

    void onLoadingFailed(String uri, FailReason failReason);

    void onLoadingComplete(String uri, String loadedPath, String mediaUri, long size);
}
