/*
 * Downloads an update APK on a background thread, shows progress on a ProgressBar and hands the
 * finished File to the caller's Handler. verifyAndInstall checks a file against the expected MD5
 * from AppInfo. On a match it starts the system package installer and ends the process. The static
 * downloadThread works as a single-download guard: startDownload does nothing while it is set, and
 * the task's finally block clears it. The static keepDownloading flag is read by the copy loop
 * after each chunk.
 */
package com.elvovia.newvair.mycode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvovia.newvair.sdk.appinfo.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkUpdater {
    /**
     * Non-null while a download is running. The check and assignment in startDownload are not
     * synchronized, so it should be called from one thread only.
     */
    static Thread downloadThread;
    /**
     * When this is false the copy loop stops and no completion message is sent. run sets it back
     * to true at the end, so the next download starts enabled.
     */
    static boolean keepDownloading = true;
    
    public static void startDownload(ProgressBar progressBar, Activity context, Handler handler) {
        if (downloadThread == null) {
            // AppInfo.apkUrl is read at call time, so a later change only affects the next
            // download.
            downloadThread = new Thread(new ApkDownloadTask(AppInfo.apkUrl, progressBar, handler, context));
            downloadThread.start();
        }
    }
    
    /**
     * 验证安装包并安装
     */
    public static void verifyAndInstall(File file, Activity activity) {
        String md5 = FileMd5Util.computeFileMd5(file);
        // Only the expected value is upper-cased before the case-sensitive equals below. md5 must
        // be non-null, or the comparison throws.
        String lastMD5 = AppInfo.apkMd5.toUpperCase();
        Logger.log("acmeco: md5====xx==" + md5);
        Logger.log("acmeco: lastMD5====xx==" + lastMD5);

        if (md5.equals(lastMD5)) {
            installApk(file, activity);
        } else {
            // On a mismatch the file is left in place and only a short toast is shown.
            Toast.makeText(activity, "安装效验包失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    private static void installApk(File file, Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The activity is finished and the installer is started, then System.exit ends the
        // process. Code that runs after this call in the caller never executes.
        activity.finish();
        activity.startActivity(intent);
        System.exit(0);
    }
    
    static class ApkDownloadTask implements Runnable {
        private String url;
        private ProgressBar progressBar;
        private Handler handler;
        private Context context;
        
        public ApkDownloadTask(String url,
                               ProgressBar progressBar,
                               Handler handler, Context context) {
            super();
            this.url = url;
            this.progressBar = progressBar;
            this.handler = handler;
            this.context = context;
        }
        
        @Override
        public void run() {
            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                // When the length is unknown this returns -1, and -1 / 1024 is 0, so the bar gets
                // max 0. A 5,242,880-byte file gives max 5120.
                int len = conn.getContentLength();
                progressBar.setMax(len / 1024);
                InputStream is = conn.getInputStream();

                File storedFile;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //存储路径，外部存储器
                    storedFile = new File(Environment.getExternalStorageDirectory() + "/VAir.apk");
                    // On external storage the file sits in the storage root, and any earlier copy
                    // is replaced.
                    if (storedFile.exists()) {
                        storedFile.delete();
                        storedFile.createNewFile();
                    } else {
                        storedFile.createNewFile();
                    }
                } else {
                    //存储路径，内部存储器
                    storedFile = new File(context.getFilesDir().getParent() + "/VAir.apk");
                    if (storedFile.exists()) {
                        // This branch deletes an old copy without recreating it. The
                        // FileOutputStream below creates the file either way, so both branches
                        // start writing into an empty file.
                        storedFile.delete();
                    } else {
                        storedFile.createNewFile();
                    }
                }

                byte[] buf = new byte[1024];
                OutputStream os = new FileOutputStream(storedFile);
                int current = 0;
                int length = 0;

                // read runs before keepDownloading is checked. After a stop request, one more
                // chunk may be read but it is not written.
                while ((length = is.read(buf)) != -1 && keepDownloading) {
                    os.write(buf, 0, length);
                    current += length;
                    // Progress counts whole KiB only: 2,500 bytes copied shows 2.
                    progressBar.setProgress(current / 1024);
                }
                is.close();
                os.close();
                // Only a completed copy posts what code 5 with the File as obj. A stopped copy
                // posts nothing.
                if (keepDownloading) {
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    message.obj = storedFile;
                    message.sendToTarget();
                }
                keepDownloading = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-10);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-10);
            } catch (Exception e) {
                // Any other exception, runtime ones included, sends the same -10 code without
                // printing a stack trace.
                handler.sendEmptyMessage(-10);
            } finally {
                // 下载结束或失败都清空，之后可以重新下载
                downloadThread = null;
            }
        }
    }
}
