/*
 * Shows a QR code built from the device store's ErvMark value, with a status line for connection
 * results. Views and sizeHelper are set in onCreateView, which the fragment lifecycle runs before
 * onActivityCreated, so they exist before any store callback can use them. onActivityCreated
 * fetches the CommandDispatcher and DeviceDataStore singletons, registers the store listener and
 * hands this fragment's handler to HandlerHolder, whose messages become colored status text. The
 * manual button switches the activity to MAC input, asks the dispatcher for the manual device list
 * and empties the stored one.
 */
package com.elvovia.newvair.mycode.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AirQualityUtils;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;
import com.elvovia.newvair.sdk.core.HandlerHolder;
import com.elvovia.newvair.sdk.display.QrCodeUtil;
import com.elvovia.newvair.sdk.display.ScreenMetrics;

public class QrCodeFragment extends Fragment {
    CommandDispatcher dispatcher;
    DeviceDataStore dataStore;
    private TextView successText;
    Activity activity ;
    ImageView qrImageView;
    ScreenMetrics sizeHelper;
    /** The store listener added by setupScanner, removed again when the fragment is destroyed. */
    private DeviceDataStore.DataListener storeListener;

    /**
     * Messages arrive through HandlerHolder, and only what 1 is acted on, with arg1 and a Float
     * obj passed to AirQualityUtils.getConnectionStatus.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A what-1 message whose obj is not a Float is dropped without any change to
                    // the text.
                    if (msg.obj instanceof Float) {
                        float count = (float) msg.obj;
                        String message = AirQualityUtils.getConnectionStatus(msg.arg1, count);
                        // When the status string contains this marker it is shown in green and
                        // cleared and hidden 2000 ms later; unlike the red branch, this one does
                        // not make the view visible itself.
                        if (message.contains("成功")) {
                            successText.setTextColor(getResources().getColor(R.color.green));
                            successText.setText(message);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successText.setText("");
                                    successText.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                        } else {
                            successText.setTextColor(getResources().getColor(R.color.red));
                            successText.setText(message);
                            successText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    public void setupScanner() {
        // dataStore must be set before this runs. A Hello resends the connection, and
        // an ErvMark reply rebuilds the QR code from it.
        dataStore.addListener(storeListener = dataStore.new DataListener() {
            @Override
            public void onHello() {
                super.onHello();
                dispatcher.sendConnection();
            }

            @Override
            public void onErvMarkChanged() {
                super.onErvMarkChanged();
                // Uses the same large size that setupQrSize gives the image view, so the bitmap
                // matches its box.
                int qrWidth = (int) sizeHelper.getLargeSize();
                qrImageView.setImageBitmap(QrCodeUtil.createQrCode(QrCodeFragment.this.getActivity(), qrWidth, dataStore.getErvMark()));
            }

            @Override
            public void onUserScanComplete() {
                super.onUserScanComplete();
                // Stores false for the first-in preference before telling the activity the screen
                // is ready.
                AppPreferences.setFirstIn(QrCodeFragment.this.getActivity(), false);
                ((MainActivity)activity).onScreenReady();

                System.out.println("=======================userScanCompleteuserScanCompleteuserScanComplete===");
            }
        });
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_erweima, container, false);

        sizeHelper = new ScreenMetrics(getActivity());

        successText = (TextView) rootView.findViewById(R.id.success);
        // The button takes focus on creation, so key navigation starts on it.
        Button manualBtn = (Button) rootView.findViewById(R.id.btn_shoudong);
        manualBtn.requestFocus();
        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showMacInput();
                dispatcher.sendManualDeviceList();
                // The stored list can be null, so it is cleared only when present.
                if (dataStore.getManualDeviceList() != null) {
                    dataStore.getManualDeviceList().clear();
                }
            }
        });

        // Needs rootView and sizeHelper, so it must come after both are set above.
        setupQrSize();

        return rootView;
    }

    /**
     * Also sets qrImageView, which onErvMarkChanged draws into; that listener is only added
     * afterwards, in onActivityCreated.
     */
    public void setupQrSize() {
        qrImageView = (ImageView) rootView.findViewById(R.id.iv_erweima);
        int qrSize = (int) sizeHelper.getLargeSize();
        int qrPadding = (int) sizeHelper.getMediumSize();

        qrImageView.setPadding(qrPadding, qrPadding, qrPadding, qrPadding);
        // The cast requires the image view's parent in the layout to be a LinearLayout, or it
        // throws ClassCastException.
        LinearLayout.LayoutParams qrLayoutParams = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
        // Width and height are both the large size, so the box is square; the medium-size padding
        // sits inside it, e.g. large 300 and medium 20 leave 260 px for the code.
        qrLayoutParams.width = qrSize;
        qrLayoutParams.height = qrSize;
        qrImageView.setLayoutParams(qrLayoutParams);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onUserScanComplete, which casts it to MainActivity.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both singletons are fetched before setupScanner, which dereferences dataStore.
        dispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();
        setupScanner();
        HandlerHolder.getInstance().setHandler(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store outlives this fragment, so its listener goes with it.
        DeviceDataStore.getInstance().listeners.remove(storeListener);
    }

}
