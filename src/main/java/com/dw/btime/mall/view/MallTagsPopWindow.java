/*
 * Shows a list of product tags, each with a title and an optional description, in a bottom popup
 * three fifths of the screen high. The constructor builds the window once; setTags fills the
 * adapter, and show and dismiss toggle the window. Showing sends
 * MallBroadcastUtils.sendShowMallItemDetailSkuBg(true) and the dismiss listener sends false, so
 * every way of closing the window, including touches outside it, sends the matching broadcast.
 */
package com.dw.btime.mall.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallBroadcastUtils;

import java.util.List;

public class MallTagsPopWindow {

    private PopupWindow popupWindow;
    private View anchorView;
    private ListView listView;
    private List<MallTag> tags;
    private TagAdapter adapter;

    public MallTagsPopWindow(View anchorView) {
        this.anchorView = anchorView;
        LinearLayout popContentView = (LinearLayout) LayoutInflater.from(anchorView.getContext()).inflate(R.layout.pop_mall_tags, null, false);
        popContentView.findViewById(R.id.img_pop_mall_tags_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) popContentView.findViewById(R.id.list_pop_mall_tags);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // For example, on a screen 2000 pixels high the window is 1200 pixels tall and full width.
        int popHeight = BTScreenUtils.getScreenHeight(anchorView.getContext()) * 3 / 5;
        popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets taps outside the window and the back key close it.
        popupWindow.setFocusable(true);
        // Gives the window a transparent, non-null background, which older platform versions need
        // before outside touches can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(anchorView.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.action_bar_anim);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MallBroadcastUtils.sendShowMallItemDetailSkuBg(false);
            }
        });
    }

    public void setTags(List<MallTag> tags) {
        // Null or empty input is ignored, so the previous tags stay on screen.
        if (tags == null || tags.size() <= 0) {
            return;
        }
        this.tags = tags;
        // The adapter reads the tags field directly; it is created and attached once, and later
        // calls only notify it.
        if (adapter == null) {
            adapter = new TagAdapter();
            listView.setAdapter(adapter);
            listView.setDivider(null);
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        if (popupWindow != null) {
            // This guard keeps a second show from sending the broadcast again.
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                MallBroadcastUtils.sendShowMallItemDetailSkuBg(true);
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    class TagAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns zero before setTags has run.
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags == null ? null : tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not stable; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallTag item = (MallTag) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pop_mall_tags_item, parent, false);
                convertView.setTag(new TagHolder(convertView));
            }
            // Rows are recycled, so both branches set the top padding: 22 dp above the first row
            // and 0 on all others.
            if (position == 0) {
                convertView.setPadding(convertView.getPaddingLeft(), BTScreenUtils.dp2px(convertView.getContext(), 22), convertView.getPaddingRight(), convertView.getPaddingBottom());
            }else {
                convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
            }
            TagHolder holder = (TagHolder) convertView.getTag();
            holder.setTitle(item.getName());
            holder.setDes(item.getDes());
            return convertView;
        }

        class TagHolder {
            private TextView titleView;
            private TextView desView;

            TagHolder(View contentView) {
                titleView = (TextView) contentView.findViewById(R.id.tv_pop_mall_tags_item_title);
                desView = (TextView) contentView.findViewById(R.id.tv_pop_mall_tags_item_des);
            }

            void setTitle(String title) {
                titleView.setText(title);
            }

            void setDes(String des) {
                // An empty or null description hides the line; visibility is reset on each bind
                // because holders are reused.
                if (TextUtils.isEmpty(des)) {
                    desView.setVisibility(View.GONE);
                }else {
                    desView.setVisibility(View.VISIBLE);
                    desView.setText(des);
                }
            }

        }

    }

}
