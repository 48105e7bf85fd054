/*
 * Sets up process-wide state when the application is created: it registers a connection broadcast
 * receiver and a socket-message receiver, opens the region database, binds to TCPService (which
 * starts monitoring once the bind completes), configures MediaLoader, and then installs itself as
 * the default uncaught exception handler. Two shutdown paths use the fields set in onCreate, so
 * they must only run after it. stopServices unbinds and stops the service and unregisters the
 * monitor. The crash path writes the stack trace to external storage and may schedule a restart of
 * MainActivity. It then finishes the tracked activities, unregisters the monitor and kills the
 * process.
 */
package com.elvovia.newvair;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import media.loader.core.MediaLoader;
import media.loader.core.MediaLoaderConfig;

import com.elvovia.newvair.mycode.region.db.RegionDbHelper;
import com.elvovia.newvair.mycode.util.Logger;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.activity.BaseActivity;
import com.elvovia.newvair.sdk.appinfo.AppInfo;
import com.elvovia.newvair.sdk.listener.ConnectionMonitor;
import com.elvovia.newvair.sdk.receiver.MyBroadCastReceiver;
import com.elvovia.newvair.sdk.service.TCPService;
import com.elvovia.newvair.sdk.service.TCPService.TcpBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class App extends Application implements Thread.UncaughtExceptionHandler {
    public Intent tcpServiceIntent;
    public ConnectionMonitor connectionMonitor;
    /**
     * 存放activity的容器
     */
    private List<Activity> activities;
    private MessageHandler messageHandler;
    private RegionDbHelper regionDbHelper;
    // 单例
    private static App instance;

    /**
     * Returns the object that onCreate assigned. It constructs one itself only when called before
     * onCreate has run.
     */
    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * The same connection object must be passed to bindService in onCreate and to unbindService in
     * stopServices, because Android matches the binding by this instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("elvovia: ===============onServiceConnected==");
            // The binder is cast to TcpBinder, so TCPService must return that type from onBind.
            TcpBinder tcpBinder = (TcpBinder) service;
            TCPService tcpService = tcpBinder.getService();
            tcpService.startMonitoring();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("elvovia: ===============onServiceDisconnected==");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any getInstance call made during the rest of onCreate already sees
        // this Application.
        instance = this;
        // The Handler is built on the main thread here, so its messages are handled on the main
        // looper, where showing a Toast is allowed.
        messageHandler = new MessageHandler(this);
        registerConnectionMonitor();
        // 服务器消息 (SocketService) 和本地的 Hello 由它分发
        registerReceiver(new MyBroadCastReceiver(), new IntentFilter("com.elvovia.service.socket.service"));
        // 打开数据库
        regionDbHelper = new RegionDbHelper(this);
        regionDbHelper.open();
        // 启动service
        tcpServiceIntent = new Intent(getBaseContext(), TCPService.class);
        tcpServiceIntent.setAction("com.elvovia.service.tcpservice");
        // Binding is asynchronous. BIND_AUTO_CREATE creates the service if needed, and startMonitoring runs
        // later in onServiceConnected, not before the log line below.
        bindService(tcpServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        Logger.debug("elvovia: ===============================TCPService   started----------");
        initImageLoader();
        // The list is created before the exception handler is installed on the next line, so
        // finishActivities in the crash path never iterates a null list.
        activities = new ArrayList<Activity>();
        // 设置异常捕捉
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 停止服务
        stopServices();
    }

    /**
     * Uses msg.what to pick the toast. Code 1 shows String.valueOf(msg.obj), so a null obj shows
     * the text "null". Code 2 casts obj to Bitmap and shows it as the toast's view. Any other code
     * is ignored.
     */
    static class MessageHandler extends Handler {
        private Context context;

        public MessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String content = String.valueOf(msg.obj);
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ImageView img = new ImageView(context);
                    img.setImageBitmap(bitmap);
                    Toast toast = new Toast(context);
                    toast.setView(img);
                    toast.show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Prints the throwable and then each cause in its chain into one string, and writes it to a
     * file named by the current time to the second plus ".txt". Two crashes in the same second
     * therefore target the same file. Returns the name after a write, "" if the directory cannot
     * be created, and null if writing throws. When storage is not mounted, it returns the name
     * without writing anything.
     */
    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = sw.toString();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            fileName = sdf.format(new Date()) + ".txt";
            Logger.debug("elvovia: fileName:" + fileName);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Target path is <external storage>/elvovia/crashLog/<AppInfo.packageName>/.
                String path = Environment.getExternalStorageDirectory() + "/elvovia/crashLog/"
                        + AppInfo.packageName + "/";
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return "";
                    }
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(result.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            Logger.debug("elvovia: an error occured while writing file..." + e.getMessage());
            fileName = null;
        }
        return fileName;
    }

    /**
     * Sets up MediaLoader with 3 worker threads at normal priority, one cached size per item and a
     * 20000 ms connect timeout. MediaHelper's load calls depend on this having run in onCreate.
     */
    private void initImageLoader() {
        MediaLoaderConfig.Builder config = new MediaLoaderConfig.Builder(this);
        config.threadPoolSize(3);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.cacheMultipleSizes(false);
        config.connectTimeout(20 * 1000);
        MediaLoader.init(config.build());
    }

    /**
     * 注册广播接收者
     */
    private void registerConnectionMonitor() {
        // The null check keeps a second call from registering another receiver.
        // unregisterConnectionMonitor clears the field, so registering works again after that.
        if (connectionMonitor == null) {
            connectionMonitor = new ConnectionMonitor();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elvovia.receiver.connectionmonitor");
            registerReceiver(connectionMonitor, filter);
        }
    }

    // 结束service
    public void stopServices() {
        // unbindService throws IllegalArgumentException when the connection is not bound. The
        // intent is set with the bind and cleared below, so a repeated call (a second MainActivity
        // destroyed) skips both unbindService and stopService.
        if (tcpServiceIntent != null) {
            unbindService(serviceConnection);
        }
        unregisterConnectionMonitor();
        if (tcpServiceIntent != null) {
            stopService(tcpServiceIntent);
            tcpServiceIntent = null;
            Logger.debug("elvovia: =============application stopped======stop TCPService=====");
        }
        Logger.debug("elvovia: =============application stopped======注销broadcast receiver=====");
    }

    /**
     * 注销广播接收者
     */
    public void unregisterConnectionMonitor() {
        // The field is cleared after unregistering, so a later call (the crash handler after
        // stopServices) does nothing instead of throwing for a receiver that is not registered.
        if (connectionMonitor != null) {
            unregisterReceiver(connectionMonitor);
            connectionMonitor = null;
        }
    }

    // 结束所有的activity
    public void finishActivities() {
        // For each non-null entry, a BaseActivity first stops its socket service and then every
        // activity is finished.
        for (Activity activity : activities) {
            if (null != activity) {
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.stopSocketService();
                }
                activity.finish();
            }
        }
    }

    // 结束进程
    public void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 当app中出现未捕获异常之后会调用该方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Order matters here: first the log and an optional restart alarm, then the activities are
        // finished and the monitor unregistered, and the process is killed last, so nothing after
        // exitProcess runs.
        Logger.error("uncaughtException: uncaughtException=====");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // sd卡存在，保存crash日志
            saveCrashLog(ex);
        }
        int times = AppPreferences.getUncaughtExceptionTimes(getApplicationContext());
        // A restart happens only when the stored counter is positive. The counter is reset to 0
        // first, so a second crash does not restart the app again unless the counter is raised in
        // between.
        if (times > 0) {
            AppPreferences.setUncaughtExceptionTimes(getApplicationContext(), 0);
            Intent intent = new Intent();
            intent.setClassName("com.elvovia.newvair", "com.elvovia.newvair.mycode.activity.MainActivity");
            PendingIntent restartIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm 500 ms from now fires the PendingIntent that opens MainActivity. The
            // alarm is held by the system, so it still fires after exitProcess kills this process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒钟后重启应用
        }
        finishActivities();
        unregisterConnectionMonitor();
        exitProcess();
    }
}
