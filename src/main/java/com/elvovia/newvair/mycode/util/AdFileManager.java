/*
 * Builds ad lists from external storage under the storage root's elvovia/ad folder. loadAdLists
 * splits the primary and secondary lists, which must be set beforehand, into content, url, md5 and
 * show-flag columns. It fills md5Whitelist with the MD5s whose flag is "1" and drops entries whose
 * MD5 already matches a file on disk. listVideoAds and listPictureAds then return only files whose
 * MD5 is in that whitelist, so both return empty lists until loadAdLists has run with storage
 * mounted. The video and picture paths are cached in static fields shared by the list and getter
 * methods.
 */
package com.elvovia.newvair.mycode.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collect advertisement files on external storage.
 *
 */
public class AdFileManager {
    /**
     * Each entry holds four fields separated by two spaces: content, url, md5 and show flag. The
     * list is set by setPrimaryList and read only by loadAdLists.
     */
    private static List<String> primaryList;
    private static List<String> secondaryList;
    /**
     * MD5s of entries whose show flag is "1"; rebuilt by loadAdLists and checked by both listing
     * methods.
     */
    private static List<String> md5Whitelist = new ArrayList<String>();

    private static String pictureDir;
    private static String videoDir;


    /**
     * Creates the path and any missing parents; the returned File is never null, whether or not
     * creation succeeded.
     */
    public static File ensureDirectory(String path) {
        File folder = new File(path);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static List<String> listVideoAds() {
        List<String> videoList = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            // The parent plus the name of the external storage directory rebuilds the storage root
            // itself, followed by elvovia/ad/video.
            videoDir = Environment.getExternalStorageDirectory().getParent() + "/" +
                    Environment.getExternalStorageDirectory().getName() +
                    File.separator + "elvovia" + File.separator + "ad" + File.separator + "video";
            File vdir = ensureDirectory(videoDir);
            if(vdir != null) {
                File[] files = vdir.listFiles();
                if(files != null && files.length > 0) {
                    for (File file : files) {
                        String md5 = FileHasher.computeMd5(file);
                        // A file whose hash comes back null is skipped without being logged.
                        if(md5 != null) {
                            Log.e("TdG", "md5===" + md5);
                            String fileName = file.getName();
                            Log.e("TdG", "name===" + fileName);
                            // Only names ending in .mp4 count, and the check is case-sensitive, so
                            // .MP4 files are skipped.
                            if(!fileName.endsWith(".mp4")){
                                continue;
                            }
                            // The hash is upper-cased before the lookup, so whitelist entries must
                            // be upper-case to match.
                            if(md5Whitelist.contains(md5.toUpperCase())) {
                                videoList.add(file.getPath());
                            }
                        }
                    }
                }
            }
        }
        return videoList;
    }

    public static void setPrimaryList(List<String> list) {
        primaryList = list;
    }

    /**
     * Walks dir recursively, appending each file's MD5 and bare name in parallel, so md5s.get(i)
     * belongs to fileList.get(i). A missing directory, or one that cannot be listed, adds nothing.
     * Equal names in different subfolders both appear.
     */
    public static void collectFiles(List<String> md5s, List<String> fileList, String dir) {
        File f = new File(dir);  
        if (!f.exists()) {
            return;
        }
        File[] fs = f.listFiles();
        if (fs == null || fs.length == 0) {
            return;
        }
        for (int i = 0; i < fs.length; i++) {
            File tmpF = fs[i];
            if (tmpF.isDirectory()) {  
                collectFiles(md5s, fileList, tmpF.getAbsolutePath());
            } else {
                String md5 = FileHasher.computeMd5(tmpF);

                // A null hash is added too, so both lists keep the same length.
                md5s.add(md5);
                fileList.add(tmpF.getName());

            }
        }
    }

    /**
     * 加载广告文件列表（两部分），登记广告md5（判断排除），广告文件名称（排除文件），广告url列表。
     * */
    public static void loadAdLists(List<String> contentList, List<String> urlList, List<String> fmd5,
                                   List<String> files, List<String> localMd5List) {
        // Fourth parallel column; it stays local and only feeds the whitelist.
        List<String> showFlagList = new ArrayList<>();
        if(primaryList != null && primaryList.size() >= 0) {
            for (int i = 0; i < primaryList.size(); i++) {
                // Each entry must split on a double space into at least four parts, or the
                // indexing throws ArrayIndexOutOfBoundsException. For example, "a  u  ABC  1"
                // gives content a, url u, md5 ABC and flag 1.
                String[] tmpList = primaryList.get(i).split("  ");
                contentList.add(tmpList[0]);
                urlList.add(tmpList[1]);
                fmd5.add(tmpList[2]);
                showFlagList.add(tmpList[3]);
            }
        }

        // Secondary entries are appended after the primary ones, so their indices continue where
        // the primary list ends.
        if(secondaryList != null && secondaryList.size() >= 0) {
            for (int i = 0; i < secondaryList.size(); i++) {
                String[] tmpList = secondaryList.get(i).split("  ");
                contentList.add(tmpList[0]);
                urlList.add(tmpList[1]);
                fmd5.add(tmpList[2]);
                showFlagList.add(tmpList[3]);
            }
        }
        // When storage is not mounted, nothing is read from disk, the whitelist keeps its previous
        // contents and no entry is removed.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            String adDir = Environment.getExternalStorageDirectory().getParent()
                    + "/" + Environment.getExternalStorageDirectory().getName()
                    + File.separator + "elvovia" + File.separator + "ad";
            // localMd5List receives the MD5s of files already under the ad directory, and files
            // receives their names.
            collectFiles(localMd5List, files, adDir);
            // Cleared only here, so the whitelist reflects the last load made with storage
            // mounted.
            md5Whitelist.clear();
            // Walking from the end lets remove(i) shrink the four parallel lists without shifting
            // indices still to be visited. An entry flagged "1" is whitelisted even when it is
            // then removed because it is already on disk. For example, fmd5 [A, B], flags [1, 0]
            // and local [A] leave A whitelisted and only B in the lists.
            for(int i = fmd5.size() - 1; i >= 0; i--) {
                if("1".equals(showFlagList.get(i))){
                    md5Whitelist.add(fmd5.get(i));
                }
                // contains is an exact string match, so remote MD5s and local hashes must agree in
                // case.
                if(localMd5List.contains(fmd5.get(i))) {
                    contentList.remove(i);
                    urlList.remove(i);
                    fmd5.remove(i);
                    showFlagList.remove(i);
                }
            }
        }

    }



    public static List<String> listPictureAds() {
        List<String> pictureList = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            pictureDir = Environment.getExternalStorageDirectory().getParent() + "/" +
                    Environment.getExternalStorageDirectory().getName() +
                    File.separator + "elvovia" + File.separator + "ad" + File.separator + "picture";
            File pdir = ensureDirectory(pictureDir);
            if(pdir != null) {
                File[] files = pdir.listFiles();
                if(files != null && files.length > 0) {
                    for (File file : files) {
                        // Unlike the video check, the hash is compared exactly as returned,
                        // without upper-casing.
                        String md5 = FileHasher.computeMd5(file);
                        String fileName = file.getName();
                        if(!md5Whitelist.contains(md5)) {
                            continue;
                        }
                        // Accepted extensions are .png, .jpg and .jpeg, all checked
                        // case-sensitively.
                        if(fileName.endsWith(".png") ||
                                fileName.endsWith(".jpg") ||
                                fileName.endsWith(".jpeg")) {
                            pictureList.add(file.getPath());
                        }
                    }
                }
            }
        }
        return pictureList;
    }

    public static void setSecondaryList(List<String> list) {
        secondaryList = list;
    }

    /**
     * Computes and caches the same path as listVideoAds, then appends a trailing separator.
     */
    public static String getVideoDir() {
        if(videoDir == null) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                videoDir = Environment.getExternalStorageDirectory().getParent() + "/" +
                        Environment.getExternalStorageDirectory().getName() +
                        File.separator + "elvovia" + File.separator + "ad" + File.separator + "video";
            }
        }
        return videoDir + File.separator;
    }

    /**
     * Computes and caches the same path as listPictureAds, then appends a trailing separator.
     */
    public static String getPictureDir() {
        if(pictureDir == null) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                pictureDir = Environment.getExternalStorageDirectory().getParent() + "/" +
                        Environment.getExternalStorageDirectory().getName() +
                        File.separator + "elvovia" + File.separator + "ad" + File.separator + "picture";
            }
        }
        return pictureDir + File.separator;
    }
}
