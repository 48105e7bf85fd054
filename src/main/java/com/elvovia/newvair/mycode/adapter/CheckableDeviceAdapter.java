/*
 * Adapts a device list to rows of checkboxes, each labelled with the device name. Check state is
 * kept per MAC in a map seeded from the MACs passed as checked. Each row's listener updates that
 * map, and getCheckedMacs reads it back. Because the map is insertion-ordered, results follow
 * device order, and devices sharing a MAC collapse into one entry.
 */
package com.elvovia.newvair.mycode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvovia.newvair.R;
import com.elvovia.newvair.sdk.module.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 自定义复选框的适配器类, 用来适配  每条设备下面的 文本加上复选框
 */
public class CheckableDeviceAdapter extends BaseAdapter {
    private List<Device> devices;
    private List<String> checkedMacs;
    private Context context;
    /**
     * Keyed by MAC. Every value is a non-null Boolean set in the constructor or by a listener, so
     * unboxing in getCheckedMacs cannot meet null for a known MAC.
     */
    private Map<String, Boolean> checkedStates = new LinkedHashMap<String, Boolean>();

    /**
     * @param list：设备列表
     * @param ischeckedMacs  ：被选中的 Mac地址组,是一个String的list集合
     * @param context：上下文
     * @Description 构造方法
     */
    public CheckableDeviceAdapter(List<Device> list, List<String> ischeckedMacs,
                                  Context context) {
        this.devices = list;
        this.checkedMacs = ischeckedMacs;
        this.context = context;
        //初始化
        for (int i = 0; i < devices.size(); i++) {
            String mac = devices.get(i).getDeviceMac();
            if (ischeckedMacs.contains(mac)) {
                checkedStates.put(mac, true);
            } else {
                checkedStates.put(mac, false);
            }
        }
    }

    /**
     * Returns null when position equals the list size, one past the last row. Any other
     * out-of-range position throws from List.get.
     */
    public String getMacAt(int position) {
        return position == devices.size() ? null : devices
                .get(position).getDeviceMac();
    }

    /**
     * @Description : 获取 所有的已经被check住的MAC地址列表
     */
    public List<String> getCheckedMacs() {
        // Example: devices A, B, C with A and C checked gives [A, C], in device order.
        List<String> ckedMacs = new ArrayList<String>();
        for (String mac : checkedStates.keySet()) {
            if (checkedStates.get(mac)) {
                ckedMacs.add(mac);
            }
        }
        return ckedMacs;
    }

    @Override
    public int getCount() {

        return devices.size();
    }

    @Override
    public Object getItem(int index) {
        return devices.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * @param position :item所在的位置  0,1,2,3,... ...,n
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = null;
        if (convertView == null) {
            result = (CheckBox) LayoutInflater.from(context).inflate(R.layout.mycheckbox, null);
        } else {
            result = convertView;
        }
        CheckBox checkBox = null;
        if (result instanceof CheckBox) {
            checkBox = (CheckBox) result;
            //先置空
            checkBox.setOnCheckedChangeListener(null);
        }
        String mac = getMacAt(position);
        //给复选框设置状态
        if (checkedStates != null) {
            // The state comes from the map and not from the recycled view, so rows keep their own
            // state while scrolling.
            checkBox.setChecked(checkedStates.get(mac));
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The listener captures this row's MAC, so a toggle updates only that device's
                // entry.
                checkedStates.put(mac, isChecked);
            }
        });

        String deviceMac = devices.get(position).getDeviceMac();
        // For a MAC in the initially checked list, this writes the box's current state back to the
        // map. setChecked with the same value changes nothing, so a user's uncheck is kept.
        for (int i = 0; i < checkedMacs.size(); i++) { // 对比原有的string mac 和 被选中的string的list
            // Mac组中的每一个是否相等
            if (deviceMac.equals(checkedMacs.get(i))) { //相等
                //取复选框的判断值, 即取的是使上面的复选框处于被选中状态的Mac的判断值
                checkBox.setChecked(checkBox.isChecked());
                checkedStates.put(deviceMac, checkBox.isChecked());
                break;
            }
        }
        //设置复选框的背景
        checkBox.setBackgroundResource(R.drawable.selector_rb_vidad);
        checkBox.setText(devices.get(position).getDeviceName());
        return result;
    }
}
