/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 */
package media.loader.core.listener.base;

import media.loader.core.LoadTarget;
import media.loader.core.listener.ProgressListener;

/**
 * A ProgressListener that does nothing, to override in part.
 */
public class SimpleProgressListener implements ProgressListener {
    @Override
    public void onStart(LoadTarget target) {
    }

    @Override
    public void onProgress(LoadTarget target, int loadedBytes) {
    }

    @Override
    public void onComplete(String uri, LoadTarget target, Result result) {
    }
}
