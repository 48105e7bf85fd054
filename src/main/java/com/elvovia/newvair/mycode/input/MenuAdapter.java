/*
 * Supplies the seven settings-menu tiles to an AdapterView, and each position takes its label,
 * icon and background selector from three parallel arrays.
 */
package com.elvovia.newvair.mycode.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovia.newvair.R;

public class MenuAdapter extends BaseAdapter {
    private Context context;

    /**
     * labels, icons and selectors are matched by index. getCount uses labels.length, so the other
     * two arrays need at least as many entries, or getView throws ArrayIndexOutOfBoundsException.
     */
    public String[] labels = new String[]{"广告设置", "设备显示", "扫码体验", "修改标题", "消息通知", "室外数据来源", "版本升级"};

    public int[] icons = new int[]{R.drawable.set_video, R.drawable.set_home_show, R.drawable.set_code, R.drawable.set_title, R.drawable.set_notice, R.drawable.set_outdoor, R.drawable.set_edition};
    public int[] selectors = new int[]{R.drawable.selector_gv_sg, R.drawable.selector_gv_sx, R.drawable.selector_gv_st, R.drawable.selector_gv_xb, R.drawable.selector_gv_xt, R.drawable.selector_gv_ss, R.drawable.selector_gv_bs};

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item and its id are both the position itself, and callers map it back to the arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. ViewFinder caches its children in the view's
        // tag, so findViewById runs only once for each inflated item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }

        RelativeLayout rl = ViewFinder.findView(convertView, R.id.rl);
        TextView textView= ViewFinder.findView(convertView, R.id.tv_item);
        ImageView imageView= ViewFinder.findView(convertView, R.id.iv_item);
        imageView.setBackgroundResource(icons[position]);
        rl.setBackgroundResource(selectors[position]);
        textView.setText(labels[position]);
        return convertView;
    }
}
