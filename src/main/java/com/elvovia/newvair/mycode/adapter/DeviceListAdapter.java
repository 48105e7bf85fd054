/*
 * Adapts devices to rows showing name, MAC and an online icon and text, and highlights the row at
 * selectedPosition. getView stores the row's ViewHolder in the shared holder field, and the two
 * bind helpers read that field. They must therefore run after getView has set it for the same row.
 * selectedView and currentView expose the view last drawn for the selected row.
 */
package com.elvovia.newvair.mycode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.newvair.R;
import com.elvovia.newvair.sdk.module.Device;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    public View selectedView;
    public View currentView;
    /**
     * Shared across calls rather than local. The bind helpers write into whichever row getView
     * assigned last.
     */
    ViewHolder holder = null;
    private Context context;
    private List<Device> devices;
    /**
     * Starts at the int default 0, so the first row is highlighted until setSelectedPosition is
     * called.
     */
    public int selectedPosition;

    public DeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Does not refresh the list by itself. The caller must call notifyDataSetChanged for the
     * highlight to move.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null device list yields zero rows, so getView is never asked for one.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position :item所在的位置  0,1,2,3, ... ... ,n
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.devicelist_item, null);
            // 用布局xml中的控件初始化控件
            holder.layout = (LinearLayout) view.findViewById(R.id.devicelayout);
            holder.nameView = (TextView) view.findViewById(R.id.txt_title);
            holder.macView = (TextView) view.findViewById(R.id.txt_mac);
            holder.stateIcon = (ImageView) view.findViewById(R.id.img_isonline);
            holder.stateView = (TextView) view.findViewById(R.id.txt_isonline);
            // Records the position at which the view was first inflated. It is not updated when
            // the view is reused for another row.
            holder.position = position;
            //对view打上标记,将ViewHolder保存到view中
            view.setTag(holder);
            // 保存控件后,setTag保存控件的引用
        } else {
            //已经缓存过view,所以从缓存(tag)中加载ViewHolder
            holder = (ViewHolder) view.getTag();

        }
        // The else branch clears the background, so a recycled view that was highlighted loses the
        // highlight when it shows another row.
        if (selectedPosition == position) {
            // Views are recycled, so these references may later show a different row than the
            // selected one.
            selectedView = view;
            currentView = view;
            view.setBackgroundResource(R.drawable.shape_bg_device_selected);
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.none));
        }
        // 绑定名字和地址
        bindNameAndMac(position);
        // 绑定在线状态
        bindOnlineState(position);
        return view;
    }

    /**
     * @param position :设备列表里某一行所在的索引位置：0, 1, ...... n
     * @Description ：绑定设备在线信息到每条列表上
     */
    private void bindOnlineState(int position) {
        //1: 在线；0不在线
        String isonline = devices.get(position).getIsOnLine();
        // Any other value, including null, shows neither state, as a new row does, so a reused
        // row keeps nothing of the device it showed before.
        if ("0".equals(isonline)) {
            holder.stateIcon.setImageResource(R.drawable.off_line);
            holder.stateView.setText(R.string.offline);
            holder.stateView.setTextColor(context.getResources().getColor(R.color.white55));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white55));
        } else if ("1".equals(isonline)) {
            holder.stateIcon.setImageResource(R.drawable.on_line);
            holder.stateView.setText(R.string.online);
            holder.stateView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.stateIcon.setImageDrawable(null);
            holder.stateView.setText("");
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * @param position :设备列表里某一行所在的索引位置：0, 1, ...... n
     * @Description ：绑定设备名和Mac地址到每条列表上
     */
    private void bindNameAndMac(int position) {
        // 绑定名字
        String name = devices.get(position).getDeviceName();
        // Name and MAC are set on every call, overwriting whatever a recycled view showed before.
        holder.nameView.setText(name);
        // 绑定Mac
        String mac = devices.get(position).getDeviceMac();
        holder.macView.setText(mac);
    }

    /**
     * Holds the child views found once per inflated row and is kept in the view's tag, so reuse
     * skips findViewById.
     */
    public class ViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView macView;
        public ImageView stateIcon;
        public TextView stateView;
        public int position;
    }
}
