/*
 * Holds the one global click-logging callback and builds a text path that locates a view inside
 * its window. getViewPathInfo walks from the view up through its parents and puts one node in
 * front per level. Along the way it records the position of the innermost list ancestor that
 * reports a valid one.
 */
package com.dw.aoplog;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 点击自动打点：保存上报接口，并生成view在界面中的路径
 */
public class AopLog {
    /**
     * This is static, so each setAopLogger call replaces the callback for the whole process; it is
     * null until one is set.
     */
    private static IAopLog sAopLogger;

    public static void setAopLogger(IAopLog logger) {
        sAopLogger = logger;
    }

    /**
     * [0] view路径：从根view到该view，每级为 类名[在父view中的下标]，有id时加 #id名，以"/"分隔；
     * [1] 所在列表项的位置(在AdapterView/RecyclerView中时)，否则为null。
     * view为null时返回null。
     */
    public static String[] getViewPathInfo(View view) {
        if (view == null) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        String index = null;
        View current = view;
        // The walk stops at the first parent that is not a View; that top node gets no [index]
        // because its parent is not a ViewGroup.
        while (current != null) {
            ViewParent parent = current.getParent();
            StringBuilder node = new StringBuilder(current.getClass().getSimpleName());
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                node.append('[').append(group.indexOfChild(current)).append(']');
                // Only the first valid position found on the way up is kept; a negative result
                // leaves index null, and the next list further up is tried.
                if (index == null) {
                    if (group instanceof AdapterView) {
                        int position = ((AdapterView<?>) group).getPositionForView(current);
                        if (position >= 0) {
                            index = String.valueOf(position);
                        }
                    } else if (group instanceof RecyclerView) {
                        int position = ((RecyclerView) group).getChildAdapterPosition(current);
                        if (position >= 0) {
                            index = String.valueOf(position);
                        }
                    }
                }
            }
            String idName = getIdName(current);
            if (idName != null) {
                node.append('#').append(idName);
            }
            if (path.length() > 0) {
                // Putting each node in front keeps the root first. For example, a TextView at
                // index 2 with id title, inside a LinearLayout at index 0 under a root
                // FrameLayout, gives FrameLayout/LinearLayout[0]/TextView[2]#title.
                path.insert(0, '/');
            }
            path.insert(0, node);
            current = parent instanceof View ? (View) parent : null;
        }
        return new String[]{path.toString(), index};
    }

    private static String getIdName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            // Ids that have no resource entry throw NotFoundException, and that node then gets no
            // #name.
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
