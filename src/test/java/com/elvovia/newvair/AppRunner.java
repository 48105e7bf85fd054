/*
 * Runs the app from the command line and records what it shows. It builds MainActivity and lets it
 * run. Then, for each comma-separated key, it either waits in half-second slices or presses the
 * key into the top window, follows any activity the app started, and saves the screen. step
 * numbers the saved pictures across the whole run, and lastToast keeps one toast from being
 * printed twice. When a key makes the app call System.exit, the run tears down the activity and
 * calls the application's onCreate again, so the app starts afresh.
 */
package com.elvovia.newvair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AdFileManager;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.HandlerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (start.sh): starts the app as Android does, App then MainActivity,
 * on a 1280x720 landscape screen, against the stand-in server; presses the remote-control keys of
 * -Dkeys (key names such as UP, DOWN, LEFT, RIGHT, ENTER, BACK, MENU, and wait:SECONDS), and after
 * each step prints the visible texts (and a new toast) and saves the screen as target/run/NN-step.png.
 * -DfirstIn=false starts as a later run (the main screen). The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppRunner {
    private final File out = new File("target/run");
    /**
     * Number of the next saved screen, starting at 00 for the start screen.
     */
    private int step;
    /**
     * Text of the last toast printed. A later step prints a toast only if its text differs, so two
     * equal toasts in a row show once.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        for (File old : out.listFiles()) {   // the screens of an earlier run
            old.delete();
        }
        if ("false".equals(System.getProperty("firstIn"))) {
            AppPreferences.setFirstIn(RuntimeEnvironment.getApplication(), false);
        }
        ActivityController<? extends Activity> current = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = current.get();
        // Lets the splash and the first steps run for 1.5 s of real time before the first picture.
        AndroidHost.run(1500);
        show(activity, "start");
        // Without -Dkeys the run only waits 10 s.
        for (String key : System.getProperty("keys", "wait:10").split(",")) {
            key = key.trim();
            if (key.startsWith("wait:")) {
                // The seconds are doubled into half-second slices, so wait:3 runs 6 slices, 3 s in
                // all. knowVideos runs before each slice, so a video downloaded meanwhile has a
                // duration before it plays.
                for (long half = Long.parseLong(key.substring(5)) * 2; half > 0; half--) {
                    knowVideos();
                    AndroidHost.run(500);
                }
            } else {
                try {
                    press(activity, key);
                } catch (SecurityException exit) {
                    // A SecurityException with no exit status kept did not come from an exit, so
                    // it is rethrown.
                    if (AndroidHost.ExitTrap.status == null) {
                        throw exit;
                    }
                    // The app ended its process; Android starts the activity it asked for in a new one,
                    // which has neither the old activity nor its handler and messages (the host's
                    // onCreate ends the rest of the old process).
                    System.out.println("== the app ended its process: System.exit(" + AndroidHost.ExitTrap.status + ")");
                    AndroidHost.ExitTrap.status = null;
                    HandlerHolder.getInstance().setHandler(null);
                    // Runs the messages already due on the main looper before the old activity is
                    // torn down.
                    shadowOf(Looper.getMainLooper()).idle();
                    current.pause().stop().destroy();
                    // The host's onCreate runs again. It ends the old services and loopers and
                    // starts the app afresh, and started() then picks up the activity that the app
                    // asked for.
                    RuntimeEnvironment.getApplication().onCreate();
                }
                // Runs after every key, so an activity that the key started becomes the current
                // one; otherwise the current one stays.
                current = started(current);
                activity = current.get();
                AndroidHost.run(500);
            }
            show(activity, key.replace(':', '-'));
        }
    }

    /** The host's decoder and player, which Robolectric lacks: each downloaded video plays 8 s. */
    private static void knowVideos() {
        // listFiles gives null while the folder does not exist, which counts as no videos.
        File[] videos = new File(AdFileManager.getVideoDir()).listFiles();
        for (File video : videos == null ? new File[0] : videos) {
            // The retriever and the player are both given 8000 ms, so the duration the app reads
            // matches what the player reports.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        }
    }

    /** The activity that the app has asked for, created as Android does; else the current one. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> started(ActivityController<? extends Activity> current)
            throws ClassNotFoundException {
        // Takes only the next started activity. Any further ones stay queued for later steps.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as an implicit one, is not built.
        if (next == null || next.getComponent() == null) {
            return current;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The dialog on top of this activity, if one shows. */
    private static Dialog shownDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        // Unwraps context wrappers down to an activity, so a dialog built on a wrapper of this
        // activity still counts as its own.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The latest dialog counts only if it is showing and belongs to this activity. A dialog
        // owned by another activity is ignored.
        return dialog != null && dialog.isShowing() && owner == activity ? dialog : null;
    }

    /** The key goes to the window on top, as the remote control's does. */
    private static void press(Activity activity, String name) {
        // ENTER becomes DPAD_CENTER and UP becomes DPAD_UP. Other names such as BACK or MENU pass
        // unchanged and give KEYCODE_BACK or KEYCODE_MENU, and an unknown name gives
        // KEYCODE_UNKNOWN.
        String code = name.equals("ENTER") ? "DPAD_CENTER"
                : name.matches("UP|DOWN|LEFT|RIGHT") ? "DPAD_" + name : name;
        int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + code);
        Dialog dialog = shownDialog(activity);
        View window = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // The arrows get 0 to 3, which picks the focus direction below. Every other key gets -1.
        int direction = List.of("UP", "DOWN", "LEFT", "RIGHT").indexOf(name);
        // A press is a down event then an up event. The focus moves only for an unhandled down
        // event.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : activity.dispatchKeyEvent(event);
            // An arrow that no view takes moves the focus, as Android's view root does.
            View focus = window.findFocus();
            if (!handled && action == KeyEvent.ACTION_DOWN && direction >= 0 && focus != null) {
                View next = focus.focusSearch(new int[] {View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT}[direction]);
                if (next != null) {
                    next.requestFocus();
                }
            }
        }
    }

    private void show(Activity activity, String name) throws Exception {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        Dialog dialog = shownDialog(activity);
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        // The picture is always 1280x720, matching the qualifiers. Each window is centred on it,
        // so a 600x400 dialog is drawn from (340, 160).
        Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            // save and restore keep each window's translation from adding to the next window's.
            canvas.save();
            canvas.translate((1280 - window.getWidth()) / 2f, (720 - window.getHeight()) / 2f);
            window.draw(canvas);
            // Surfaces are drawn after the window itself, so their frames end up on top.
            collectTextsAndSurfaces(window, texts, canvas);
            canvas.restore();
        }
        // Two-digit step, then the name: the screen numbered 3 after pressing DOWN is 03-DOWN.png,
        // and wait:10 gives a name such as 04-wait-10.png.
        File png = new File(out, String.format("%02d-%s.png", step++, name));
        try (FileOutputStream file = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        View focus = activity.getWindow().getDecorView().findFocus();
        System.out.println("== " + png + (activity.isFinishing() ? " (finished)" : "")
                + (focus != null && focus.getId() != View.NO_ID ? " focus: " + activity.getResources().getResourceEntryName(focus.getId()) : ""));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            texts.add("toast: " + toast);
            lastToast = toast;
        }
        System.out.println("   " + String.join(" | ", texts));
    }

    /** The shown texts, and each surface's last frame drawn where its view is, as the host composes the screen. */
    private static void collectTextsAndSurfaces(View view, List<String> texts, Canvas canvas) {
        // A hidden view and all of its children are skipped, for both texts and frames.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // The cast holds because robolectric.properties makes Surfaces the shadow of every
        // SurfaceView.
        Bitmap frame = view instanceof SurfaceView ? ((AndroidHost.Surfaces) Shadow.extract(view)).frame : null;
        if (frame != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view's position in its window, added to the canvas's centring translation, puts
            // the frame where the view is on the screen.
            canvas.drawBitmap(frame, at[0], at[1], null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextsAndSurfaces(((ViewGroup) view).getChildAt(i), texts, canvas);
            }
        }
    }
}
