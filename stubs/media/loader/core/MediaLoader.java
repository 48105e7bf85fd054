/*
 * Stand-in for the media loader library that the app was built with, which no registry serves.
 * Own code, written from the app's calls: only the members that the app uses.
 */
package media.loader.core;

import media.loader.core.listener.DownloadListener;
import media.loader.core.listener.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads media over HTTP on its own thread pool into a cache folder, and copies a loaded file where
 * saveFile says. A load that its listener marks as already on disk (markExisting) in
 * onLoadingStarted is not downloaded.
 */
public class MediaLoader {
    private static MediaLoaderConfig config;
    private static ExecutorService executor;
    private static final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, Boolean> existing = new ConcurrentHashMap<>();
    private static final Map<String, File> loaded = new ConcurrentHashMap<>();

    public static synchronized void init(MediaLoaderConfig loaderConfig) {
        config = loaderConfig;
        executor = Executors.newFixedThreadPool(loaderConfig.threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "MediaLoader");
            thread.setPriority(loaderConfig.threadPriority);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public static void unregisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * The file of this URI is already on disk: the running load stops before downloading.
     */
    public static void markExisting(String uri) {
        existing.put(uri, Boolean.TRUE);
    }

    /**
     * The file of this URI is not on disk: the running load downloads it.
     */
    public static void markMissing(String uri) {
        existing.remove(uri);
    }

    public static void load(final String uri, final DownloadListener listener) {
        executor.execute(() -> {
            existing.remove(uri);
            listener.onLoadingStarted(uri);
            if (existing.containsKey(uri)) {
                return;
            }
            File cached = new File(config.cacheDir, Integer.toHexString(uri.hashCode()));
            LoadTarget target = new LoadTarget(uri, cached.getPath());
            for (ProgressListener progress : progressListeners) {
                progress.onStart(target);
            }
            try {
                long size = download(uri, cached, target);
                loaded.put(uri, cached);
                for (ProgressListener progress : progressListeners) {
                    progress.onComplete(uri, target, ProgressListener.Result.SUCCESS);
                }
                listener.onLoadingComplete(uri, cached.getPath(), uri, size);
            } catch (IOException e) {
                cached.delete();
                for (ProgressListener progress : progressListeners) {
                    progress.onComplete(uri, target, ProgressListener.Result.FAILED);
                }
                listener.onLoadingFailed(uri, new DownloadListener.FailReason(e));
            }
        });
    }

    private static long download(String uri, File cached, LoadTarget target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.connectTimeout);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            cached.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(cached)) {
                return copy(in, out, target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static long copy(InputStream in, OutputStream out, LoadTarget target) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            if (target != null) {
                for (ProgressListener progress : progressListeners) {
                    progress.onProgress(target, (int) total);
                }
            }
        }
        return total;
    }

    /**
     * Copies the loaded file of this URI to dir + fileName; dir ends with a slash.
     */
    public static boolean saveFile(String uri, String dir, String fileName) {
        File source = loaded.get(uri);
        if (source == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            copy(in, out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
