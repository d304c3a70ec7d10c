/*
 * Renders one mall goods entry inside a subscription message card: a thumbnail, name, description,
 * promotional and struck-through original prices, a row of text tags sized to fit the remaining
 * width, and an optional top badge. onFinishInflate must run before setInfo, because it looks up
 * every child view and precomputes the pixel sizes that setTag and setThumb read. setInfo fills
 * the views, hands the tag list to setTag (which uses fitTagText, createTagView and bindTopTag)
 * and hands the image to setThumb, whose loader reports back through thumbTarget. Tag child views
 * are reused across binds, so the same card can be rebound with new goods.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.MsgMallGoods;
import com.dw.btime.dto.mall.HomePageTag;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ViewUtils;

import java.util.List;

public class MsgMallScriptionC3GoodsCardView extends ConstraintLayout {
    private ImageView thumbView;
    private TextView topTagText;
    private TextView nameText;
    private TextView descText;
    private TextView priceTitleText;
    private TextView priceText;
    private TextView oriPriceText;
    private LinearLayout tagLayout;
    private View divider;
    /**
     * Horizontal space in pixels left for the tag row; setTag starts from this budget and spends
     * it down tag by tag.
     */
    private int tagMaxWidth;
    private int tagPadding;
    private int tagMargin;
    private int thumbSize;

    public MsgMallScriptionC3GoodsCardView(Context context) {
        super(context);
    }

    public MsgMallScriptionC3GoodsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgMallScriptionC3GoodsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = findViewById(R.id.msg_mall_c3_item_goods_thumb);
        topTagText = findViewById(R.id.msg_mall_c3_item_goods_top_tag);
        nameText = findViewById(R.id.msg_mall_c3_item_goods_name);
        descText = findViewById(R.id.msg_mall_c3_item_goods_desc);
        priceTitleText = findViewById(R.id.msg_mall_c3_item_goods_price_title);
        priceText = findViewById(R.id.msg_mall_c3_item_goods_price);
        oriPriceText = findViewById(R.id.msg_mall_c3_item_goods_price_ori);
        tagLayout = findViewById(R.id.msg_mall_c3_item_goods_tag_ll);
        // Strike-through marks the original price; anti-aliasing is set in the same call because
        // setFlags replaces the whole flag set rather than adding to it.
        oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        divider = findViewById(R.id.msg_mall_c3_item_goods_h_line);

        int msgMarginH = getResources().getDimensionPixelOffset(R.dimen.msg_mall_common_margin);
        int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.scription_thumb_padding);
        thumbSize = getResources().getDimensionPixelOffset(R.dimen.msg_mall_goods_card_thumb_size);
        // Three 10dp spacings, converted to pixels, are reserved on top of the margins, padding
        // and thumbnail.
        int hMargin = BTScreenUtils.dp2px(getContext(), 10) * 3;
        // For example, a 1080px screen with msgMarginH 30, thumbPadding 15, thumbSize 240 and
        // hMargin 90 gives 1080 - 90 - 240 - 90 = 660px for tags. The value is fixed at inflation
        // time.
        tagMaxWidth = BTScreenUtils.getScreenWidth(getContext()) - (msgMarginH + thumbPadding) * 2 - thumbSize - hMargin;
        tagPadding = BTScreenUtils.dp2px(getContext(), 6);
        tagMargin = BTScreenUtils.dp2px(getContext(), 6);
    }

    public void setInfo(MsgMallGoods goods, String logTrackInfo, boolean isFirstGoods) {
        // A null goods hides the whole card and leaves its child views as an earlier bind left
        // them.
        if (goods == null) {
            BTViewUtils.setViewGone(this);
            return;
        }
        // Only the card flagged as the first one hides its divider, so dividers separate
        // consecutive cards.
        if (isFirstGoods) {
            DWViewUtils.setViewGone(divider);
        } else {
            DWViewUtils.setViewVisible(divider);
        }
        BTViewUtils.setViewVisible(this);
        setThumb(goods.getImg());
        BTViewUtils.setTextView(nameText, goods.getTitle());
        BTViewUtils.setTextView(descText, goods.getDes());
        if (TextUtils.isEmpty(goods.getPriceProTitle())) {
            BTViewUtils.setViewGone(priceTitleText);
        } else {
            BTViewUtils.setViewVisible(priceTitleText);
            priceTitleText.setText(goods.getPriceProTitle());
        }

        // A missing promotional price becomes -1 so it falls into the hidden branch, while a price
        // of zero is still shown; a missing range flag counts as no range.
        long priceValue = goods.getPricePro() != null ? goods.getPricePro() : -1;
        boolean priceRange = goods.getPriceRange() != null ? goods.getPriceRange() : false;
        if (priceValue < 0) {
            BTViewUtils.setViewGone(priceText);
        } else {
            BTViewUtils.setViewVisible(priceText);
            // Prices are in hundredths: 1990 becomes 19.9 and is formatted with the string
            // resource MallUtils.getPriceFormat picks for that value. The range marker is then
            // added and the text is sized by setMallPriceSize with factor 0.7.
            String priceStr = getResources().getString(MallUtils.getPriceFormat(priceValue), priceValue / 100.0f);
            CharSequence price = MallUtils.addPriceRange(getContext(), priceStr, priceRange);
            MallUtils.setMallPriceSize(priceText, price, 0.7f);
        }

        // The original price uses the same -1 sentinel; when it is absent, null is passed to
        // setTextView rather than hiding the view here.
        long oriValue = goods.getPrice() != null ? goods.getPrice() : -1;
        String value = null;
        if (oriValue >= 0) {
            value = getResources().getString(MallUtils.getPriceFormat(oriValue), oriValue / 100.0f);
        }
        BTViewUtils.setTextView(oriPriceText, value);
        setTag(goods.getTagList());
        String url = goods.getInnerUrl();
        String goodsLogTrackInfo = goods.getLogTrackInfo();
        // Both the message-level track info and this goods' own track info are registered for
        // exposure monitoring on the card.
        AliAnalytics.instance.monitorMsgView(this, logTrackInfo, goodsLogTrackInfo);
        // The URL and track info are captured in locals so the listener keeps this bind's data;
        // each rebind replaces the listener.
        setOnClickListener(v -> trackClick(url, goodsLogTrackInfo, logTrackInfo, v));
    }

    /**
     * Opens the goods URL, then logs a click only when the goods' track info is non-empty, passing
     * the message-level info as the first log argument.
     */
    private static void trackClick(String url, String trackInfo, String lastLogInfo, View v) {
        MallUtils.onQbb6Click(v.getContext(), url);
        if (!TextUtils.isEmpty(trackInfo))
            AliAnalytics.logUserMsgV3(lastLogInfo, "Click", trackInfo);
    }


    /**
     * Fills the tag row left to right until the width budget runs out, reusing existing children
     * by position and creating new views only beyond them; type 1 tags feed the top badge instead
     * of the row.
     */
    private void setTag(List<HomePageTag> tags) {
        if (ArrayUtils.isEmpty(tags)) {
            DWViewUtils.setViewGone(tagLayout);
            DWViewUtils.setViewGone(topTagText);
            return;
        }

        int maxWidth = tagMaxWidth;
        int visibleChild = 0;
        // A text tag is skipped once fewer than these 2dp remain, and a tag that leaves no more
        // than this after fitting is dropped.
        int padding = BTScreenUtils.dp2px(getContext(), 2);
        boolean haveTopTag = false;
        boolean haveMarginStart = false;
        int childCount = tagLayout.getChildCount();
        for (int i = 0; i < tags.size(); i++) {
            if (maxWidth <= 0) break;
            HomePageTag tag = tags.get(i);
            if (tag == null || tag.getType() == null) {
                continue;
            }
            if (tag.getType() == 0) { //文字
                if (maxWidth < padding) {
                    continue;
                }
                String content = tag.getContent();
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                TextView tv = null;
                boolean isSetVg = false;
                // Reuses the child at index visibleChild. Because visibleChild only advances when
                // a tag is kept, a rejected tag's reused view is overwritten by the next kept tag
                // or removed after the loop.
                if (visibleChild < childCount) {
                    tv = (TextView) tagLayout.getChildAt(visibleChild);
                    isSetVg = true;
                } else {
                    tv = createTagView();
                }
                // For example, with 100px left, a 60px-wide text, 18px padding per side and an
                // 18px margin: 100 - (60 + 18 + 18 + 18) = -14. The tag is dropped, and the next
                // iteration breaks.
                maxWidth = fitTagText(tv, content, haveMarginStart, maxWidth);
                if (maxWidth <= padding) continue;

                // Only newly created views get layout params here; reused children keep the margin
                // they were first added with.
                if (!isSetVg) {
                    LinearLayout.LayoutParams vgLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    if (haveMarginStart) {
                        vgLlp.setMarginStart(tagMargin);
                    } else {
                        vgLlp.setMarginStart(0);
                    }
                    tagLayout.addView(tv, vgLlp);
                }
                visibleChild++;
                // Every kept tag after the first gets a start margin of tagMargin.
                haveMarginStart = true;
            } else if (tag.getType() == 1) {
                // The first type 1 tag that binds successfully wins; a failed bind lets later type
                // 1 tags try.
                if (!haveTopTag) {
                    haveTopTag = bindTopTag(tag);
                }
            }
        }

        // Children left over from an earlier, longer bind are removed from the end backwards,
        // which keeps the lower indices valid during removal.
        for (int i = tagLayout.getChildCount() - 1; i >= visibleChild; i--) {
            tagLayout.removeViewAt(i);
        }
        DWViewUtils.setViewVisibleOrGone(tagLayout, visibleChild > 0 ? true : false);
        if (!haveTopTag) {
            BTViewUtils.setViewGone(topTagText);
        }
    }

    /**
     * Returns true only for subType 1, 2 or 3. Each of these sets the text, falling back to a
     * default string when the content is empty, and a matching background. A null or any other
     * subType hides the badge.
     */
    private boolean bindTopTag(HomePageTag tag) {
        boolean result = false;
        ViewUtils.setViewVisible(topTagText);
        if (tag.getSubType() == null) {
            ViewUtils.setViewGone(topTagText);
            return result;
        }
        String content;
        if (tag.getSubType() == 1) {
            result = true;
            content = TextUtils.isEmpty(tag.getContent()) ? getContext().getResources().getString(R.string.str_mall_home_goods_tag_new) : tag.getContent();
            topTagText.setText(content);
            topTagText.setBackgroundResource(R.drawable.bg_mall_home_goods_new);
        } else if (tag.getSubType() == 2) {
            result = true;
            content = TextUtils.isEmpty(tag.getContent()) ? getContext().getResources().getString(R.string.str_mall_home_goods_tag_hot) : tag.getContent();
            topTagText.setText(content);
            topTagText.setBackgroundResource(R.drawable.bg_mall_home_goods_hot);
        } else if (tag.getSubType() == 3) {
            result = true;
            content = TextUtils.isEmpty(tag.getContent()) ? getContext().getResources().getString(R.string.str_mall_home_goods_tag_presale) : tag.getContent();
            topTagText.setText(content);
            topTagText.setBackgroundResource(R.drawable.bg_mall_goods_pre_sale);
        } else {
            ViewUtils.setViewGone(topTagText);
        }
        return result;
    }

    private TextView createTagView() {
        TextView tagText = new TextView(getContext());
        tagText.setTextColor(getResources().getColor(R.color.price_color));
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tagText.setGravity(Gravity.CENTER);
        tagText.setBackground(getResources().getDrawable(R.drawable.msg_mall_c3_tag_bg));
        tagText.setPadding(tagPadding, 0, tagPadding, 0);
        tagText.setIncludeFontPadding(false);
        return tagText;
    }

    /**
     * Measures with the view's own paint, so the text size must already be set (createTagView does
     * this). Subtracts the text width, both paddings and, when a margin applies, tagMargin. The
     * result can go negative.
     */
    private int fitTagText(TextView tv, String content, boolean hadMargin, int maxWidth) {
        tv.setText(content);
        float width = tv.getPaint().measureText(content);
        int margin = 0;
        if (hadMargin) {
            margin = tagMargin;
        }
        maxWidth -= (int) width + tv.getPaddingLeft() + tv.getPaddingRight() + margin;
        return maxWidth;
    }

    /**
     * Placeholder and error callbacks both call setThumbDrawable(null), which shows the solid
     * thumb_color fill.
     */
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

    private void setThumb(String data) {
        if (TextUtils.isEmpty(data)) {
            setThumbDrawable(null);
            return;
        }
        long time = System.currentTimeMillis();
        // Built with the current time in milliseconds as its string argument; the image is
        // requested at thumbSize by thumbSize pixels.
        FileItem fileItem = new FileItem(0, 0, time + "");

        fileItem.setData(data);
        fileItem.displayWidth = thumbSize;
        fileItem.displayHeight = thumbSize;
        ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
    }

    private void setThumbDrawable(Drawable drawable) {
        if (thumbView != null) {
            if (drawable == null) {
                // A null drawable is shown as a solid thumb_color fill; this covers an empty URL,
                // the placeholder and the error states.
                thumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                thumbView.setImageDrawable(drawable);
            }
        }
    }

}
