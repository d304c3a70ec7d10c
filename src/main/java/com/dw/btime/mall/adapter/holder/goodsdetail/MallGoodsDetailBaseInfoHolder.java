/*
 * Binds one goods-detail "base info" row. It shows a flow of tag chips that open a pop-up list, an
 * optional tag title, a stack of sale tip rows built from tip cells, and an optional trail row.
 * setItem is the entry point: it records the item id used for analytics, rebuilds the tag chips
 * and tip rows on each call, and shows or hides the trail. Clicks on tip rows and on the trail go
 * to the OnBaseInfoListener given through setOnBaseInfoListener, and do nothing while none is set.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.dto.mall.sale.SaleCartTip;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallMommyBuyItemBaseInfoItem;
import com.dw.btime.mall.view.MallTagsPopWindow;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.HashMap;
import java.util.List;

public class MallGoodsDetailBaseInfoHolder extends BaseRecyclerHolder {
    private TextView tagTitleView;
    private FlowLayout tagsFlowLayout;
    /**
     * List the pop-up shows; it stays null until showTags receives a non-empty list.
     */
    private List<MallTag> tagList;
    /**
     * Created on the first tags click and reused for later clicks.
     */
    private MallTagsPopWindow tagsPopWindow;

    private View trailLayout;
    private TextView trailTitleView;
    private TextView trailDesView;
    private ImageView trailArrowView;
    /**
     * Set only when the trail row is shown, and handed to the listener on each trail click.
     */
    private String trailUrl;
    private OnBaseInfoListener listener;
    private String trackPageName;
    /**
     * Sent as "numIId" with the analytics monitor of every tip row.
     */
    private long itemId;
    private LinearLayout allTipsLayout;

    public MallGoodsDetailBaseInfoHolder(View itemView, String trackPageName) {
        super(itemView);
        this.trackPageName = trackPageName;
        tagTitleView = (TextView) findViewById(R.id.tv_tag_title);
        tagTitleView.setTextColor(getResources().getColor(R.color.text_assist));
        allTipsLayout = (LinearLayout) findViewById(R.id.ll_all_tips);
        tagsFlowLayout = (FlowLayout) findViewById(R.id.layout_tags_flow);
        // The tags container may be missing from the layout, so its click hookup is guarded;
        // buy_trail below is used without a check and must exist.
        View tagsView = findViewById(R.id.layout_tags);
        if (tagsView != null) {
            tagsView.setOnClickListener(this::onTagsClick);
        }

        trailLayout = findViewById(R.id.buy_trail);
        trailTitleView = (TextView) trailLayout.findViewById(R.id.tv_trail_title);
        trailDesView = (TextView) trailLayout.findViewById(R.id.tv_trail_des);
        trailArrowView = (ImageView) trailLayout.findViewById(R.id.iv_trail_arrow);
        trailLayout.setOnClickListener(this::onTrailViewClick);
    }

    private void onTagsClick(View v) {
        showTagsPopWindow();
    }

    private void onTrailViewClick(View v) {
        if (listener != null) {
            listener.onTrailClick(trailUrl);
        }
    }

    /**
     * The window is anchored on the base-info root view. After showing, a "Stop_Mall_Video"
     * message with no payload goes out through the shared message looper.
     */
    private void showTagsPopWindow() {
        if (tagsPopWindow == null) {
            tagsPopWindow = new MallTagsPopWindow(findViewById(R.id.layout_buy_detail_base_info_root));
        }
        tagsPopWindow.setTags(tagList);
        tagsPopWindow.show();
        DWMessageLoopMgr.getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    /**
     * Holds one tip row's url and tracking string. It reads the holder's listener at click time,
     * so a listener set after binding still receives clicks.
     */
    class SaleTipClickListener implements View.OnClickListener {
        String url;
        String logTrackInfo;

        SaleTipClickListener(String url, String logTrackInfo) {
            this.url = url;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onSaleInfoClick(url, logTrackInfo);
            }
        }
    }

    /**
     * Clears and rebuilds all tip rows on each call. Null cells, cells with no tips, and cell
     * types 3 and 4 add nothing. A missing type maps to -1, so that cell is shown. Example: a cell
     * with tips [A, null, B] adds two rows. A is flagged as first and B is not, and B, the last
     * row of the cell, gets its tv_temp hidden.
     */
    private void addSaleCartTips(List<SaleCartTipCell> cells) {
        allTipsLayout.removeAllViews();
        if (ArrayUtils.isEmpty(cells)) {
            return;
        }
        boolean isFirstItem;
        for (int i = 0; i < cells.size(); i++) {
            SaleCartTipCell cartTipCell = cells.get(i);
            if (cartTipCell == null) {
                continue;
            }
            if (ArrayUtils.isEmpty(cartTipCell.getTip())) {
                continue;
            }
            int type = V.ti(cartTipCell.getType(), -1);
            if (type == 3 || type == 4) {
                // cell types 3 and 4 are not shown here
                continue;
            }
            // Reset for each cell, so the first row of every cell is flagged, not just the first
            // row overall.
            isFirstItem = true;
            View lastView = null;
            List<SaleCartTip> tips = cartTipCell.getTip();
            for (int j = 0; j < tips.size(); j++) {
                SaleCartTip cartTip = tips.get(j);
                if (cartTip == null) {
                    continue;
                }

                View tipView = createTipView(cartTip, cartTipCell.getPrefix(), cartTipCell.getPostfix(), allTipsLayout, isFirstItem);
                allTipsLayout.addView(tipView);
                lastView = tipView;
                isFirstItem = false;
            }
            // Stays null when every tip in the cell was null, so nothing is hidden.
            if (lastView != null) {
                DWViewUtils.setViewGone((TextView) lastView.findViewById(R.id.tv_temp));
            }
        }
    }

    /**
     * Inflates one tip row without attaching it; the caller adds it to the parent. The tag, text,
     * prefix and postfix each show or hide their own views.
     */
    private View createTipView(SaleCartTip cartTip, String prefix, String postfix, ViewGroup parent, boolean isFirstItem) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sale_goods_detail_tip_view, parent, false);
        TextView rebateTitleTv = (TextView) view.findViewById(R.id.rebate_title_tv);
        TextView tvTemp = (TextView) view.findViewById(R.id.tv_temp);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content1);
        TextView tvPostfix = (TextView) view.findViewById(R.id.tv_postfix);

        String tag = cartTip.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // Tags are cut to five characters, e.g. "Limited" becomes "Limit".
            if (tag.length() > 5) {
                tag = tag.substring(0, 5);
            }
            titleTv.setText(tag);
            DWViewUtils.setViewVisible(titleTv);
        } else {
            titleTv.setText("");
            DWViewUtils.setViewGone(titleTv);
        }

        String text = cartTip.getText();
        if (!TextUtils.isEmpty(text)) {
            // Only the first two lines are used. "a\nb\nc" shows "a" and "b", and "c" is dropped;
            // a single line hides the second view.
            String[] textArray = text.split("\n");
            if (textArray.length >= 2) {
                tvContent.setText(textArray[0]);
                tvContent2.setVisibility(View.VISIBLE);
                tvContent2.setText(textArray[1]);
            } else {
                tvContent.setText(textArray[0]);
                tvContent2.setVisibility(View.GONE);
            }
        } else {
            tvContent.setText("");
            tvContent2.setVisibility(View.GONE);
        }

        // The prefix is cut to four characters, e.g. "Rebate" becomes "Reba". The same text goes
        // into both the rebate title and tv_temp.
        if (!TextUtils.isEmpty(prefix)) {
            String tagContent = prefix;
            if (prefix.length() > 4) {
                tagContent = prefix.substring(0, 4);
            }
            rebateTitleTv.setText(tagContent);
            tvTemp.setText(tagContent);
        } else {
            rebateTitleTv.setText("");
            tvTemp.setText("");
        }

        if (!TextUtils.isEmpty(postfix)) {
            DWViewUtils.setViewVisible(tvPostfix);
            tvPostfix.setText(postfix);
        } else {
            DWViewUtils.setViewGone(tvPostfix);
        }

        // Only the row flagged as first in its cell passes true here for the rebate title.
        DWViewUtils.setViewVisibleOrInVisible(rebateTitleTv, isFirstItem);

        String url = cartTip.getUrl();
        String logTrackInfo = cartTip.getLogTrackInfo();
        // Without a url the row gets no click listener and its arrow is hidden, so it can't be
        // tapped.
        if (!TextUtils.isEmpty(url)) {
            arrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(new SaleTipClickListener(url, logTrackInfo));
        } else {
            arrow.setVisibility(View.GONE);
        }

        // Every row is registered for view monitoring, whether or not it is clickable, and a null
        // tracking string is passed through as is.
        HashMap<String, String> utParam = new HashMap<>();
        utParam.put("numIId", String.valueOf(itemId));
        AliAnalytics.instance.monitorMallView(view, trackPageName, logTrackInfo, utParam);

        return view;
    }

    /**
     * A null info returns at once, leaving the previous content and itemId in place.
     */
    public void setItem(MallMommyBuyItemBaseInfoItem info, long itemId) {
        if (info == null) {
            return;
        }
        this.itemId = itemId;
        showTags(info.subTitleTagList);
        if (!TextUtils.isEmpty(info.tagTitle)) {
            DWViewUtils.setViewVisible(tagTitleView);
            tagTitleView.setText(info.tagTitle);
        } else {
            DWViewUtils.setViewGone(tagTitleView);
        }
        addSaleCartTips(info.cells);
        // The trail is hidden when absent or when both title and description are empty. A trail
        // that has only a url is therefore hidden too.
        if (info.trail == null || (TextUtils.isEmpty(info.trail.getTitle()) && TextUtils.isEmpty(info.trail.getDes()))) {
            trailLayout.setVisibility(View.GONE);
        } else {
            trailLayout.setVisibility(View.VISIBLE);
            DWViewUtils.setTextView(trailTitleView, info.trail.getTitle());
            DWViewUtils.setTextView(trailDesView, info.trail.getDes());
            trailUrl = info.trail.getUrl();
            // The arrow only signals that the trail leads somewhere. The row's click listener is
            // always attached and forwards trailUrl even when it is empty.
            if (!TextUtils.isEmpty(trailUrl)) {
                trailArrowView.setVisibility(View.VISIBLE);
            } else {
                trailArrowView.setVisibility(View.GONE);
            }
        }
    }

    private void showTags(List<MallTag> tags) {
        // An empty or null list hides the whole tag area and returns before tagList is replaced.
        View outterView = findViewById(R.id.tags_outter_ll);
        if (ArrayUtils.isEmpty(tags)) {
            outterView.setVisibility(View.GONE);
            return;
        }
        tagList = tags;
        outterView.setVisibility(View.VISIBLE);
        tagsFlowLayout.removeAllViews();
        for (MallTag tag : tags) {
            if (tag == null) {
                continue;
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_tag_item, tagsFlowLayout, false);
            TextView tagTv = (TextView) view.findViewById(R.id.tv_tag_name);
            tagTv.setText(tag.getName());
            // Each chip wraps its content and gets a 12dp right margin to space it from the next
            // chip in the flow.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = BTScreenUtils.dp2px(getContext(), 12.0F);
            tagsFlowLayout.addView(view, params);
        }
    }

    public void setOnBaseInfoListener(OnBaseInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two clickable parts of the row. The url passed in may be null or empty for
     * the trail.
     */
    public interface OnBaseInfoListener {
        void onTrailClick(String url);

        void onSaleInfoClick(String url, String logTrackInfo);
    }
}
