package com.elvovia.newvair.mycode.widget;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastHelper {

    private Toast toast;
    private Object tn;
    private Field tnField;
    private Method showMethod;
    private Method hideMethod;
    private Context context;
    private volatile int shows;

    public ToastHelper(Context context, int duration){
        this.context = context;
        // Created with empty text. show sets the real text each time.
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
    }

    // Reaches the toast's internal TN object so it can be shown and hidden directly.
    private void initReflection() {
        try {
            // Depends on the private fields mTN and mNextView. If either is missing, the methods
            // stay null: show then shows the toast itself, and hide only logs the failure.
            tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            tn = tnField.get(toast);

            showMethod = tn.getClass().getDeclaredMethod("show");
            hideMethod = tn.getClass().getDeclaredMethod("hide");

            Field nextViewField = tn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // TN displays mNextView, so the toast's view has to be copied there before show is
            // invoked.
            nextViewField.set(tn, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        try {
            hideMethod.invoke(tn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String text) {
        initReflection();

        toast.setText(text);
        final int shown = ++shows;

        try {
            showMethod.invoke(tn);
        } catch (Exception e) {
            toast.show();
        }

        new Thread (new Runnable(){

            @Override
            public void run() {
                try {
                    // Hides 2 s after showing, from a background thread, unless a later show
                    // came in meanwhile; that one's own timer hides it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (shown == shows) {
                    ToastHelper.this.hide();
                }
            }

        }).start();
    }
}
