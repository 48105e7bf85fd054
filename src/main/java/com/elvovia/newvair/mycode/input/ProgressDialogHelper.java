/*
 * Shows a progress or message dialog through a Handler, so show and dismiss requests are handled
 * in order on one thread. showMessage and dismiss only post messages. ProgressHandler counts
 * outstanding show requests, builds a dialog only for the first one, and dismisses it when the
 * count drops back to zero. Cancelling the dialog posts a dismiss as well.
 */
package com.elvovia.newvair.mycode.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvovia.newvair.R;

/**
 * A single instance, made again when getInstance is called with another Context (a new screen), so
 * the dialog is built on the screen that asks for it and no finished screen is kept.
 * The handler binds to the Looper of the constructing thread.
 */
public class ProgressDialogHelper {

    private static ProgressDialogHelper instance;
    private Context context;
    public ProgressHandler handler;

    public ProgressDialogHelper(Context context){
        this.context=context;
        handler=new ProgressHandler(this.context);
    }

    public static ProgressDialogHelper getInstance(Context context){
        if(instance==null || instance.context!=context){
            instance=new ProgressDialogHelper(context);
        }
        return instance;
    }

    /**
     * The resource is resolved with the Context this helper was built for.
     */
    public void showMessage(int resId){
        showMessage(context.getString(resId));
    }

    public void showMessage(String message){
        // A show still waiting in the queue is dropped, so rapid calls display only the latest
        // text. Each show that is handled still raises count.
        handler.removeMessages(MessageWhat.SHOW_MESSAGE);
        Message msg=handler.obtainMessage(MessageWhat.SHOW_MESSAGE);
        msg.getData().putString("message", message);
        handler.sendMessage(msg);
    }

    public boolean isShowing() {
        return handler.isShowing();
    }

    public void dismiss() {
        // Each dismiss lowers count by one, also when several are sent before the handler runs.
        Message msg=handler.obtainMessage(MessageWhat.DISMISS_DIALOG);
        handler.sendMessage(msg);
    }

    public static class ProgressHandler extends Handler implements DialogInterface.OnCancelListener {
        private Context context;
        private Dialog dialog;

        /**
         * Show requests handled minus dismisses handled; zero means no dialog is held.
         */
        private int count = 0;

        public ProgressHandler(Context context) {
            this.context =context;
        }

        private Dialog createDialog(String title, String message){

            // The view is inflated with a null parent because the dialog supplies its window
            // afterwards.
            View inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_progress, null);
            TextView tv_message = inflate.findViewById(R.id.tv_message);

            Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(inflate);
            dialog.setOnCancelListener(this);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            // With a null message, tv_message keeps the visibility the layout gives it.
            if (message != null) {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(message);
            }
            return dialog;
        }

        /**
         * Returns false while no dialog is held, for example before the first show or after the
         * count returns to zero.
         */
        public boolean isShowing() {
            if(dialog != null){
                return dialog.isShowing();
            }
            return false;
        }

        /**
         * Each show needs a matching dismiss. For example, two shows then one dismiss move count
         * 1, 2, 1, and the single dialog from the first show stays up until a second dismiss
         * brings count to 0.
         */
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case MessageWhat.SHOW_PROGRESS_DIALOG:
                    count++;
                    //防止在show中执行再次加载的操作
                    if (count < 2) {
                        dialog = createDialog(
                                msg.getData().getString("title"),
                                msg.getData().getString("message"));
                        dialog.show();
                    }
                    break;
                case MessageWhat.DISMISS_DIALOG:
                    if(count > 0) {
                        count--;
                        if (count < 1 && dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                    break;
                case MessageWhat.SHOW_MESSAGE:
                    count++;
                    if (count < 2) {
                        dialog = createDialog(msg.getData().getString("title"), msg.getData().getString("message"));
                        // Message dialogs ignore the back key and outside touches, so only a
                        // posted dismiss closes them.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    break;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Any dismiss still queued is removed before one is posted, so after a cancel exactly
            // one dismiss is pending.
            removeMessages(MessageWhat.DISMISS_DIALOG);
            Message mes = obtainMessage(MessageWhat.DISMISS_DIALOG);
            sendMessage(mes);
        }
    }

    public class MessageWhat {
        static final int SHOW_MESSAGE = 10003;
        static final int SHOW_PROGRESS_DIALOG = 10001;
        static final int DISMISS_DIALOG = 10002;
    }
}
