/*
 * Binds one subscription message item: a banner image sized to the content width, a head, title
 * and subtitle text block with an optionally coloured head background, and a vertical list of
 * goods cards. setInfo runs bindTitle and then bindGoods. bindTitle loads the banner through
 * thumbTarget, wires its click and exposure tracking, and sets the texts and the head background.
 * onFinishInflate must run first, because it finds the child views and computes contentWidth.
 * headBgColor remembers the last applied colour across binds so that an unchanged colour skips
 * rebuilding the drawable, and goods card children are reused by position.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.MsgMallBabyEssential;
import com.dw.btime.dto.MsgMallGoods;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class MsgMallScriptionC3ItemView extends LinearLayout {
    private ImageView titleImage;
    private TextView headText;
    private TextView titleText;
    private TextView subtitleText;
    private LinearLayout goodsLayout;
    private String headBgColor;
    private int contentWidth;
    /**
     * Height-to-width ratio used for the banner when the image file's own size is not available.
     */
    private final float imageRatio = 0.18550725f;

    public MsgMallScriptionC3ItemView(Context context) {
        super(context);
    }

    public MsgMallScriptionC3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgMallScriptionC3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleImage = findViewById(R.id.msg_mall_c3_title_img);
        headText = findViewById(R.id.msg_mall_c3_head_text);
        titleText = findViewById(R.id.msg_mall_c3_title_text);
        subtitleText = findViewById(R.id.msg_mall_c3_subtitle_text);
        goodsLayout = findViewById(R.id.msg_mall_c3_tag_ll);
        int msgMarginH = getResources().getDimensionPixelOffset(R.dimen.msg_mall_common_margin);
        int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.scription_thumb_padding);
        // Screen width minus the margin and padding on both sides; for example, 1080 - (30 + 15) *
        // 2 = 990px.
        contentWidth = BTScreenUtils.getScreenWidth(getContext()) - (msgMarginH + thumbPadding) * 2;
    }


    public void setInfo(MallC3ScriptionItem mallC3Item, String logTrackInfo) {
        bindTitle(mallC3Item, logTrackInfo);
        bindGoods(mallC3Item, logTrackInfo);
    }

    private void bindTitle(MallC3ScriptionItem mallC3Item, String logTrackInfo) {
        bindThumb(mallC3Item, logTrackInfo);
        MsgMallBabyEssential babyEssential = null;
        if (mallC3Item != null) {
            babyEssential = mallC3Item.titleData;
        }
        setTitleText(babyEssential);
        setHeadBg(babyEssential);
    }

    private void setTitleText(MsgMallBabyEssential babyEssential) {
        if (babyEssential == null) {
            DWViewUtils.setTextView(headText, null);
            DWViewUtils.setTextView(titleText, null);
            DWViewUtils.setTextView(subtitleText, null);
        } else {
            DWViewUtils.setTextView(headText, babyEssential.getHeaderTitle());
            DWViewUtils.setTextView(titleText, babyEssential.getTitle());
            DWViewUtils.setTextView(subtitleText, babyEssential.getSubTitle());

            // An empty head text keeps its space (invisible), while an empty title collapses
            // (gone); the subtitle's visibility is not changed here.
            if (TextUtils.isEmpty(babyEssential.getHeaderTitle())) {
                DWViewUtils.setViewInVisible(headText);
            } else {
                DWViewUtils.setViewVisible(headText);
            }
            if (TextUtils.isEmpty(babyEssential.getTitle())) {
                DWViewUtils.setViewGone(titleText);
            } else {
                DWViewUtils.setViewVisible(titleText);
            }
        }
    }

    private void setHeadBg(MsgMallBabyEssential babyEssential) {
        if (babyEssential == null || TextUtils.isEmpty(babyEssential.getBackgroundColor())) {
            headBgColor = null;
            headText.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Skips rebuilding the background when the same colour string was applied by the
            // previous bind.
            if (babyEssential.getBackgroundColor().equals(headBgColor)) return;
            headBgColor = babyEssential.getBackgroundColor();
            try {
                int color = Color.parseColor(babyEssential.getBackgroundColor());
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so
                // only the top-left and bottom-right corners are rounded, by 8dp.
                gd.setCornerRadii(new float[]{BTScreenUtils.dp2px(getContext(), 8), BTScreenUtils.dp2px(getContext(), 8), 0, 0,
                        BTScreenUtils.dp2px(getContext(), 8), BTScreenUtils.dp2px(getContext(), 8), 0, 0});
                gd.setColor(color);
                headText.setBackground(gd);
            } catch (Exception e) {
                e.printStackTrace();
                headText.setBackgroundColor(Color.TRANSPARENT);
                headBgColor = null;
            }
        }
    }

    private void bindThumb(MallC3ScriptionItem mallC3Item, String logTrackInfo) {
        String url = null;
        String lastLogInfo = null;
        FileItem fileItem = null;

        int width = contentWidth;
        // Height starts at contentWidth times imageRatio and is replaced only when the file data
        // holds a positive width and height.
        int height = (int) (width * imageRatio);
        if (mallC3Item != null) {
            fileItem = mallC3Item.titleBgFileItem;
            if (fileItem != null) {
                fileItem.displayWidth = width;
                if (!TextUtils.isEmpty(fileItem.gsonData)) {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null) {
                        if (fileData.getWidth() > 0 && fileData.getHeight() > 0) {
                            // For example, a width of 990 and a 750x150 image give 990 * 150 / 750
                            // = 198px, using integer division.
                            height = width * fileData.getHeight() / fileData.getWidth();
                        }
                    }
                }
            }
            lastLogInfo = mallC3Item.logTrackInfoV2;
            url = mallC3Item.url;
        }
        ViewGroup.LayoutParams lp = titleImage.getLayoutParams();
        // Layout params are reassigned only when the size actually changed, which avoids a
        // relayout on every rebind.
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            titleImage.setLayoutParams(lp);
        }
        // fileItem is still null here when the item is null or has no banner file.
        ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
        AliAnalytics.instance.monitorMsgView(titleImage, logTrackInfo, lastLogInfo);
        String finalUrl = url;
        String finalLastLogInfo = lastLogInfo;
        // A click opens the item URL and logs with the item's logTrackInfoV2. The values are
        // copied into effectively final locals so the lambda can capture them.
        titleImage.setOnClickListener(v -> trackClick(finalUrl, finalLastLogInfo, logTrackInfo, v));
    }

    /**
     * Logs the click only when the item's track info is non-empty; the message-level info is the
     * first log argument.
     */
    private void trackClick(String url, String trackInfo, String lastLogInfo, View v) {
        MallUtils.onQbb6Click(getContext(), url);
        if (!TextUtils.isEmpty(trackInfo))
            AliAnalytics.logUserMsgV3(lastLogInfo, "Click", trackInfo);
    }

    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int state) {
            applyDrawable(result, state);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int state) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int state) {
            setThumbDrawable(null);
        }

        public void applyDrawable(Drawable drawable, int state) {
            setThumbDrawable(drawable);
        }
    };

    /**
     * Each non-null goods gets one card. Existing children are reused by position and cast to the
     * card type, and extra cards are inflated from msg_mall_c3_goods_card. Null entries are
     * skipped without using a slot.
     */
    private void bindGoods(MallC3ScriptionItem mallC3Item, String logTrackInfo) {
        if (mallC3Item == null || mallC3Item.mGoodsList == null || mallC3Item.mGoodsList.isEmpty()) {
            BTViewUtils.setViewGone(goodsLayout);
            return;
        }
        List<MsgMallGoods> goodsList = mallC3Item.mGoodsList;
        BTViewUtils.setViewVisible(goodsLayout);
        int visibleChild = 0;
        boolean isFirstGoods = true;
        int childCount = goodsLayout.getChildCount();
        for (int i = 0; i < goodsList.size(); i++) {
            MsgMallGoods goods = goodsList.get(i);
            if (goods != null) {
                MsgMallScriptionC3GoodsCardView goodsView = null;
                if (visibleChild < childCount) {
                    goodsView = (MsgMallScriptionC3GoodsCardView) goodsLayout.getChildAt(visibleChild);
                } else {
                    goodsView = (MsgMallScriptionC3GoodsCardView) LayoutInflater.from(getContext()).inflate(R.layout.msg_mall_c3_goods_card,
                            goodsLayout, false);
                    goodsLayout.addView(goodsView);
                }
                // Only the first bound card is told to hide its divider.
                goodsView.setInfo(goods, logTrackInfo, isFirstGoods);
                visibleChild++;
                isFirstGoods = false;
            }
        }
        // Cards left over from a longer earlier list are removed from the end backwards, so the
        // lower indices stay valid.
        for (int i = goodsLayout.getChildCount() - 1; i >= visibleChild; i--) {
            goodsLayout.removeViewAt(i);
        }
    }

    /**
     * A null drawable, from the placeholder or error callback, is shown as a solid thumb_color
     * fill.
     */
    private void setThumbDrawable(Drawable drawable) {
        if (titleImage != null) {
            if (drawable == null) {
                titleImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                titleImage.setImageDrawable(drawable);
            }
        }
    }

}
