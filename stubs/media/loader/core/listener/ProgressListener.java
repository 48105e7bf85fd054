/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 */
package media.loader.core.listener;

import media.loader.core.LoadTarget;

/**
 * Told of every load: its start, the bytes loaded so far, and its end.
 */
public interface ProgressListener {
    enum Result {
        SUCCESS, FAILED
    }

    void onStart(LoadTarget target);

    void onProgress(LoadTarget target, int loadedBytes);

    void onComplete(String uri, LoadTarget target, Result result);
}
