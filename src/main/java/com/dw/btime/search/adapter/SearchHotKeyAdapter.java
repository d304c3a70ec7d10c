/*
 * Shows hot search keywords in rows, colouring highlighted ones and showing each row's divider
 * except on every third row. Every bound row is registered with AliAnalytics under the page name
 * given at construction. The context passed in is kept in its own field and used for colours
 * during binding.
 */
package com.dw.btime.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.item.HotKeyItem;

import java.util.List;

public class SearchHotKeyAdapter extends BaseRecyclerAdapter {
    /**
     * Page name reported with every row to monitorParentView.
     */
    private String pageName;
    private Context context;


    public SearchHotKeyAdapter(String pageName, RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.pageName = pageName;
        this.context = context;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hotkey_item, parent, false);
        return new HotKeyHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (items == null || position < 0 || position >= items.size())
            return;
        BaseItem baseItem = items.get(position);
        if (baseItem instanceof HotKeyItem && holder instanceof HotKeyHolder) {
            ((HotKeyHolder) holder).bindItem((HotKeyItem) baseItem, context);
        }
        // Monitoring runs for any non-null item, HotKeyItem or not. The log trace and ad tracking
        // APIs are taken from the item through the BaseItem helpers.
        if (baseItem != null) {
            String logTrace = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> apiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorParentView(holder.itemView, pageName, logTrace, apiList);
        }

    }

    static class HotKeyHolder extends BaseRecyclerHolder {
        private MonitorTextView titleTextView;
        private View dividerLine;

        HotKeyHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.search_list_item_text);
            dividerLine = itemView.findViewById(R.id.hot_key_line);
        }

        /**
         * Highlighted keywords use text_Y1 and others text_normal. The colour is set on each bind
         * so a recycled row does not keep an old one.
         */
        public void bindItem(HotKeyItem hotKeyItem, Context context) {
            titleTextView.setText(hotKeyItem.title);
            if (hotKeyItem.isHighLight) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.text_Y1));
            } else {
                titleTextView.setTextColor(context.getResources().getColor(R.color.text_normal));
            }
            // The divider is hidden at positions 2, 5, 8 and so on, where position + 1 is a
            // multiple of 3; for example, position 5 gives 6 % 3 == 0. When the holder has no
            // adapter position, getAdapterPosition returns -1, which gives 0 and also hides it.
            if ((getAdapterPosition() + 1) % 3 == 0) {
                IdeaViewUtils.setViewInVisible(dividerLine);
            } else {
                IdeaViewUtils.setViewVisible(dividerLine);
            }
        }
    }


}
