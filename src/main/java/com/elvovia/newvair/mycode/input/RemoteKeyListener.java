/*
 * Handles keys for views identified by a key string. A key-down of BACK or D-pad up calls the
 * ScrollStopListener and is consumed.
 */
package com.elvovia.newvair.mycode.input;

import android.view.KeyEvent;
import android.view.View;

import com.elvovia.newvair.mycode.callback.ScrollStopListener;

public class RemoteKeyListener implements View.OnKeyListener {

    ScrollStopListener listener;
    String key;
    public RemoteKeyListener(String key, ScrollStopListener listener){
        this.key = key;
        this.listener =listener;

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only these eight keys also consume D-pad right, so focus cannot move right from those
        // views. Every other key returns false. listener must not be null when BACK or up is
        // pressed.
        if("rb_shidu_B3L3".equals(key) || "rb_shidu_b3l2".equals(key) || "rb_co2_b5c".equals(key) || "rb_pa_b5j".equals(key)||
                "rb_tvoc_b5t".equals(key) || "rb_pm_b5w".equals(key) ||"rb_shidu_B7C".equals(key) || "rb_shidu_B7J".equals(key)){
            if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
                return true;
            }
            if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN){
                listener.onScrollStopped();
                return true;
            }
        }else {
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP)  && event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onScrollStopped();
                return true;
            }
        }
        return false;
    }

}
