/*
 * Caches child-view lookups for each parent in a SparseArray stored as the parent's tag, so
 * repeated calls for the same id skip findViewById.
 */
package com.elvovia.newvair.mycode.input;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T findView(View parent, int id) {
        /*获取视图中的标签，如果没有则新建一个放到自定义标签中*/
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            parent.setTag(viewHolder);
        }

        /*若找到view*/
        View childView = viewHolder.get(id);
        /*若未找到*/
        if (childView == null) {
             /*从父视图中递归查找*/
            childView = parent.findViewById(id);
             /*再放到自定义标签中*/
            viewHolder.put(id, childView);
        }

        // An unchecked cast, so a T that does not match the view throws ClassCastException in the
        // caller.
        return (T) childView;
    }
}
