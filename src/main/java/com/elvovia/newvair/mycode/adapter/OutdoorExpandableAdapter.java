/*
 * Shows one expandable group whose header displays the set title, or the default prompt while none
 * is set, with an up or down arrow matching the expansion state. The children are the values of
 * childItems in the map's key iteration order. The selected child index lives in AppPreferences:
 * getChild writes it together with the matching key, and getChildView marks the child whose index
 * equals the stored one. setChildItems must be called before the group is shown, because the child
 * methods read the map directly. Positions stay meaningful only while the map's iteration order is
 * stable.
 */
package com.elvovia.newvair.mycode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvovia.newvair.R;
import com.elvovia.newvair.mycode.util.AppPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class OutdoorExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    // 创建group
    private String[] groupTitles = {"请选择室外设备"};
    private String title;
    private boolean enabled = false;
    Context context;
    // child 数据
    public Map<String, String> childItems;

    private class ChildViewHolder {
        ImageView icon;
        TextView label;
    }

    private class GroupViewHolder {
        TextView titleView;
        ImageView arrowIcon;
    }

    public OutdoorExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Notifies the list so the header redraws with the new title at once.
     */
    public void setTitle(String title) {
        this.title = title;
        notifyDataSetChanged();
    }

    /**
     * Does not notify. The caller must refresh the list for new children to appear.
     */
    public void setChildItems(Map<String, String> childItems) {
        this.childItems = childItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChild has side effects: it stores every key whose value equals the chosen label, so
        // with duplicate labels the last matching key in iteration order wins. It also stores
        // childPosition. Example: {"k1":"First","k2":"Second"} with childPosition 1 stores "k2"
        // and 1.
        Set<String> set = childItems.keySet();
        // Each call copies the key set into a new list to index it, so the cost grows with the map
        // size.
        String value = childItems.get((new ArrayList<String>(set)).get(childPosition));
        for (String key : childItems.keySet()) {
            if (value.equals(childItems.get(key))) {
                AppPreferences.setAqiOrPm25(context, key);
            }
        }
        AppPreferences.setExpandablePosition(context, childPosition);
        return childItems.get((new ArrayList<String>(set)).get
                (childPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.childitem, null);
            holder = new ChildViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.childitem_rabutton);
            holder.icon = (ImageView) convertView.findViewById(R.id.childitem_img);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Only the child at the stored index gets the selected background. Every other child is
        // reset, which keeps recycled views correct.
        if (AppPreferences.getExpandablePosition(context) == childPosition) {
            holder.icon.setBackgroundResource(R.drawable.radiobutton_selector_true);
        } else {
            holder.icon.setBackgroundColor(context.getResources().getColor(R.color.none));
        }
        Set<String> set = childItems.keySet();
        String value = childItems.get((new ArrayList<String>(set)).get(childPosition));
        holder.label.setText(value);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupitem, null);
            holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_group_text);
            //按钮事件
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.btn_group_function);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.arrowIcon.setBackgroundResource(R.drawable.outdoor_up);
        } else {
            holder.arrowIcon.setBackgroundResource(R.drawable.outdoor_down);
        }
        // A null title falls back to the group's default prompt, so setTitle(null) restores it.
        String title = this.title == null ? groupTitles[groupPosition] : this.title;
        holder.titleView.setText(title);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are the positions themselves, which stay stable only while childItems and its order
        // do not change.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onClick(View v) {
        // Only btn_group_function shows a short toast. Other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_group_function:
                Toast.makeText(context, "ssdf", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
