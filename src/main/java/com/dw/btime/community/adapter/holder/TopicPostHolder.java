/*
 * Binds a topic post title into the row's root view when it is a TextView. It keeps the title,
 * tracking info and ad track list in public fields that callers can read after binding.
 */
package com.dw.btime.community.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class TopicPostHolder extends BaseRecyclerHolder {

    public String title;
    public String logTrackInfo;
    public List<AdTrackApi> trackApiList;
    public TopicPostHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(TopicPostItem info) {
        // The later cast assumes the root TextView is a MonitorTextView.
        if (itemView instanceof TextView) {
            // A null item or empty title skips the text and field updates, so the fields keep the
            // previous row's values.
            if (info != null && !TextUtils.isEmpty(info.title)) {
               int size = itemView.getResources().getDimensionPixelSize(R.dimen.community_topic_post_text_size);
               ((MonitorTextView) itemView).setBTText(info.title, size);
               title = info.title;
               logTrackInfo = info.logTrackInfoV2;
               trackApiList = info.adTrackApiListV2;

            }
        }
    }

}
