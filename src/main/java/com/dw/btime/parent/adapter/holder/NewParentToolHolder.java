/*
 * Binds a grid of tool entries inside one recycler row. setInfo takes the sub-item list from a
 * NewParentToolItem, picks the column count and padding, then attaches or refreshes the inner
 * ToolGridAdapter, which reads the same toolItems field the holder keeps. A tap on a grid cell
 * goes through the holder's onItemClick, which looks the entry up in the adapter and passes it to
 * the OnToolItemClickListener. After each cell is laid out, the grid's after-layout callback
 * reports that cell's view to AliAnalytics with pageName and extInfo. setPageNameWithId and
 * setExtInfo must therefore be called before the grid lays out for those values to be attached.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.BTGridView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnToolItemClickListener;
import com.dw.btime.parent.item.NewParentToolItem;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.core.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class NewParentToolHolder extends BaseRecyclerHolder {
    /**
     * Extra key-value pairs passed along with each cell's view monitoring; null until setExtInfo
     * is called.
     */
    private HashMap<String, String> extInfo;
    private OnToolItemClickListener toolClickListener;
    private BTGridView toolGridView;
    private ToolGridAdapter toolAdapter;
    /**
     * Shared with ToolGridAdapter and replaced on each setInfo, so the adapter reads whatever list
     * was assigned last.
     */
    private List<NewParentToolSubItem> toolItems;
    private String pageName;
    /**
     * Default analytics instance, replaced only when the constructor receives a non-null one.
     */
    private AliAnalytics analytics = AliAnalytics.instance;

    public NewParentToolHolder(View view, AliAnalytics analytics) {
        super(view);
        if (null != analytics) {
            this.analytics = analytics;
        }
        toolGridView = (BTGridView) findViewById(R.id.tool_grid_view);
        // Grid taps are routed through onItemClick so the bounds check and listener lookup live in
        // one place.
        toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewParentToolHolder.this.onItemClick(position);
            }
        });

        toolGridView.setAfterLayoutListener(new BTGridView.AfterLayoutListener() {
            @Override
            public void afterLayout(View v, int position) {
                // Ignores a layout callback for a position outside the current list, for example
                // after setInfo swapped in a shorter list.
                if (toolItems != null && position >= 0 && position < toolItems.size()) {
                    NewParentToolSubItem newParentToolSubItem = toolItems.get(position);
                    NewParentToolHolder.this.analytics.monitorParentView(v, pageName, newParentToolSubItem.logTrackInfoV2, extInfo, null, newParentToolSubItem.adTrackApiListV2);
                }
            }
        });
    }

    public void setOnToolItemClickListener(OnToolItemClickListener listener) {
        toolClickListener = listener;
    }

    public void onItemClick(int position) {
        // Position must index the adapter's current data; out-of-range taps and taps before the
        // first setInfo are ignored.
        if (null != toolAdapter && position >= 0 && position < toolAdapter.getCount()) {
            NewParentToolSubItem sub = (NewParentToolSubItem) toolAdapter.getItem(position);
            if (null != toolClickListener) {
                toolClickListener.onToolItemClick(sub);
            }
        }
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Reassigns toolItems before the adapter is created or notified, so the grid redraws from the
     * new list. A null data leaves the previous list and layout in place, and isVip sets the top
     * padding to 0.
     */
    public void setInfo(NewParentToolItem data, boolean isVip) {
        if (null != data) {
            toolItems = data.subList;
            // 16dp in pixels, used for the bottom padding and, unless isVip, the top padding.
            int padding_8dp = ScreenUtils.dp2px(getContext(), 16);
            // The column count is at least 4: a cloumNum of 5 gives 5 columns, while 3 or 0 gives
            // 4. Side padding is 12dp in both branches.
            if (data.cloumNum > 4) {
                int padding_6dp = ScreenUtils.dp2px(getContext(), 12);
                toolGridView.setNumColumns(data.cloumNum);
                toolGridView.setPadding(padding_6dp, isVip ? 0 : padding_8dp, padding_6dp, padding_8dp);
            } else {
                int padding_6dp = ScreenUtils.dp2px(getContext(), 12);
                toolGridView.setNumColumns(4);
                toolGridView.setPadding(padding_6dp, isVip ? 0 : padding_8dp, padding_6dp, padding_8dp);
            }

            // The first bind creates and attaches the adapter; later binds only notify it, since
            // it already reads toolItems.
            if (toolAdapter == null) {
                toolAdapter = new ToolGridAdapter();
                toolGridView.setAdapter(toolAdapter);
            } else {
                toolAdapter.notifyDataSetChanged();
            }
        }
    }

    public BTGridView getBtGridView() {
        return toolGridView;
    }

    public void setExtInfo(HashMap<String, String> extInfo) {
        this.extInfo = extInfo;
    }


    /**
     * Adapts toolItems to grid cells without keeping a list of its own, so its count and items
     * follow whatever setInfo last assigned.
     */
    class ToolGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return toolItems == null ? 0 : toolItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions outside the list, which getView treats as nothing to
            // draw.
            if (toolItems != null && position >= 0 && position < toolItems.size()) {
                return toolItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NewParentToolSubItem subItem = (NewParentToolSubItem) getItem(position);
            if (subItem == null) {
                return null;
            }
            final View convertViewTemp;
            // A new cell inflates the layout and stores a NewParentToolSubHolder as its tag; a
            // recycled cell reuses the holder in its tag.
            if (convertView == null) {
                convertViewTemp = LayoutInflater.from(getContext()).inflate(R.layout.newparent_tool_sub_item_view, parent, false);
                NewParentToolSubHolder holder = new NewParentToolSubHolder();
                holder.toolThumb = (ImageView) convertViewTemp.findViewById(R.id.tool_thumb);
                holder.toolTitleTv = (TextView) convertViewTemp.findViewById(R.id.tool_title_tv);
                convertViewTemp.setTag(holder);
            } else {
                convertViewTemp = convertView;
            }
            NewParentToolSubHolder holder = (NewParentToolSubHolder) convertViewTemp.getTag();
            if (holder != null) {
                holder.index = position;
                if (position == 1) {
                    final ViewTreeObserver observer = convertViewTemp.getViewTreeObserver();
                    observer.addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    if (observer.isAlive()) {
                                        observer.removeOnPreDrawListener(this);
                                    }

                                    return true;
                                }
                            });
                }

                if (holder.toolTitleTv != null) {
                    // An empty title is set to "" explicitly so a recycled cell does not keep the
                    // previous entry's text.
                    if (!TextUtils.isEmpty(subItem.title)) {
                        holder.toolTitleTv.setText(subItem.title);
                    } else {
                        holder.toolTitleTv.setText("");
                    }
                }

                if (holder.toolThumb != null) {
                    FileItem thumbItem = null;
                    // Only the first file item is shown; a null or empty list shows the
                    // placeholder color through setThumb(null).
                    if (subItem.fileItemList != null && !subItem.fileItemList.isEmpty()) {
                        thumbItem = subItem.fileItemList.get(0);
                    }
                    if (thumbItem == null) {
                        holder.setThumb(null);
                    } else {
                        // The display size comes from dimension resources and is set before the
                        // load; the cell's holder receives the placeholder, error and result
                        // callbacks.
                        thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.newparent_tool_thumb_width);
                        thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.newparent_tool_thumb_height);
                        ImageLoaderUtil.loadImage(getContext(), thumbItem, holder);
                    }
                }
                holder.item = subItem;
            }
            return convertViewTemp;
        }
    }
}
