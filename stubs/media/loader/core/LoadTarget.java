/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 */
package media.loader.core;

/**
 * What is being loaded: the URI and where its bytes are cached.
 */
public class LoadTarget {
    public final String uri;
    public final String cachePath;

    public LoadTarget(String uri, String cachePath) {
        this.uri = uri;
        this.cachePath = cachePath;
    }
}
