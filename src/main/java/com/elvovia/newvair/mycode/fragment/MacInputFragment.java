/*
 * Lets the user type a device MAC and act on it with four buttons. Check and delete are sent
 * through CommandDispatcher, and their answers come back through the DeviceDataStore listener,
 * which writes them into the result text. Login stores the MAC-login flag and hands control to
 * MainActivity, and back calls MainActivity.showErweima. The dispatcher and the store are set in
 * onActivityCreated, after the buttons are wired, so clicks rely on that call having run.
 */
package com.elvovia.newvair.mycode.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.activity.MainActivity;
import com.elvovia.newvair.mycode.util.AppPreferences;
import com.elvovia.newvair.sdk.core.CommandDispatcher;
import com.elvovia.newvair.sdk.core.DeviceDataStore;

/**
 * 手动输入MAC页面：检查、删除设备MAC，按MAC登录，或返回二维码页面
 */
public class MacInputFragment extends Fragment implements View.OnClickListener {
    CommandDispatcher dispatcher;
    DeviceDataStore dataStore;
    /** The store listener added in onActivityCreated, removed again when the fragment is destroyed. */
    private DeviceDataStore.DataListener storeListener;
    private View rootView;
    private EditText macEdit;
    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mac_input, container, false);
        macEdit = (EditText) rootView.findViewById(R.id.et_mac);
        resultText = (TextView) rootView.findViewById(R.id.tv_mac_result);
        rootView.findViewById(R.id.btn_mac_check).setOnClickListener(this);
        rootView.findViewById(R.id.btn_mac_delete).setOnClickListener(this);
        rootView.findViewById(R.id.btn_mac_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_mac_back).setOnClickListener(this);
        // Puts the cursor in the MAC field as soon as the page opens.
        macEdit.requestFocus();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so "  AB12 " is sent as "AB12" and input of spaces alone counts as empty.
        String mac = macEdit.getText().toString().trim();
        // 除返回外都需要MAC，空的不受理
        if (v.getId() != R.id.btn_mac_back && mac.length() == 0) {
            Toast.makeText(getActivity(), "请输入设备MAC地址", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_mac_check:
                // This call returns no result; the result appears when the store fires
                // onManualCheckChanged.
                dispatcher.sendManualCheck(mac);
                break;
            case R.id.btn_mac_delete:
                dispatcher.sendManualDelete(mac);
                break;
            case R.id.btn_mac_login:
                // The typed MAC is not passed on here; login depends on this flag, which
                // DeviceDetailB7jFragment also reads to choose the manual device list.
                AppPreferences.setLoginByMac(getActivity(), true);
                AppPreferences.setFirstIn(getActivity(), false);
                ((MainActivity) getActivity()).onScreenReady();
                break;
            case R.id.btn_mac_back:
                ((MainActivity) getActivity()).showErweima();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatcher = CommandDispatcher.getInstance();
        dataStore = DeviceDataStore.getInstance();
        // 服务器返回的手动检查结果、删除结果
        dataStore.addListener(storeListener = dataStore.new DataListener() {
            @Override
            public void onManualCheckChanged() {
                resultText.setText("检查结果：" + dataStore.getManualCheck());
            }

            @Override
            public void onManualDeleted() {
                resultText.setText("删除结果：" + dataStore.getManualDelete());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store outlives this fragment, so its listener goes with it.
        DeviceDataStore.getInstance().listeners.remove(storeListener);
    }
}
