/*
 * Static helpers around MediaLoader, which must already be initialised by App.initImageLoader.
 * registerListener registers a progress listener that only defers to its base class and returns
 * it. downloadMedia loads a URL and, on start, marks it as existing or missing by matching its
 * file name against the remain list, unless url is in temp. On completion it saves videos and
 * images into AdFileManager's directories under that file name.
 */
package com.elvovia.newvair.mycode.adapter;

import media.loader.core.LoadTarget;
import media.loader.core.MediaLoader;
import media.loader.core.listener.DownloadListener;
import media.loader.core.listener.ProgressListener;
import media.loader.core.listener.base.SimpleProgressListener;

import com.elvovia.newvair.mycode.util.AdFileManager;

import java.util.List;

public class MediaHelper {

    public static ProgressListener registerListener() {
        // Each override only calls super. The listener is returned so the caller keeps a reference
        // to what was registered.
        SimpleProgressListener listener = new SimpleProgressListener() {
            @Override
            public void onStart(LoadTarget target) {
                super.onStart(target);
            }

            @Override
            public void onProgress(LoadTarget target, int loadedBytes) {
                super.onProgress(target, loadedBytes);
            }

            @Override
            public void onComplete(String uri, LoadTarget target, ProgressListener.Result result) {
                super.onComplete(uri, target, result);
            }
        };
        MediaLoader.registerProgressListener(listener);
        return listener;
    }

    public static void downloadMedia(String httpUrl, String url, final List<String> temp, final List<String> remain) {
        //下载资源：开始加载时，若url不在temp中，按remain中是否已有同名文件分别处理；
        // 加载完成后按文件类型保存到本地
        MediaLoader.load(httpUrl, new DownloadListener() {
            @Override
            public void onLoadingStarted(String uri) {
                // The name is the last path segment: a URL ending in "/ads/clip.mp4" gives
                // "clip.mp4".
                String suffix = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
                // temp is checked with url, while the marks apply to httpUrl. When url is in temp,
                // neither mark is made.
                if (!temp.contains(url)) {
                    for (int i = 0; i < remain.size(); i++) {
                        // A substring match, so "clip.mp4" also matches a remain entry
                        // "old_clip.mp4", and the first match marks the URL as existing.
                        if (remain.get(i).contains(suffix)) {
                            MediaLoader.markExisting(httpUrl);
                            return;
                        }
                    }
                    // Reached only when no remain entry contains the name.
                    MediaLoader.markMissing(httpUrl);
                }
            }

            @Override
            public void onLoadingFailed(String uri, DownloadListener.FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, String loadedPath, String mediaUri, long size) {
                String fileName = httpUrl.substring(httpUrl.lastIndexOf('/') + 1);
                // The suffix checks are case-sensitive. A ".MP4" or ".PNG" URL, or any other type,
                // is loaded but not saved.
                if (httpUrl.endsWith(".mp4")) {
                    //保存视频到本地
                    MediaLoader.saveFile(httpUrl, AdFileManager.getVideoDir(), fileName);
                } else if (httpUrl.endsWith(".png") || httpUrl.endsWith(".jpg") || httpUrl.endsWith(".jpeg")) {
                    //保存图片到本地
                    MediaLoader.saveFile(httpUrl, AdFileManager.getPictureDir(), fileName);
                }
            }
        });
    }
}
