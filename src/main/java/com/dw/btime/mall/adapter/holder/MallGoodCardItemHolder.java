/*
 * Binds one MallGoodItem into a reusable list card and forwards the card's taps to an
 * OnOperClickListener. setInfo is the single entry point: it first resets shared views, then runs
 * a fixed chain of bind helpers covering name, props, remark, price, tag and quantity, status,
 * divider lines and thumbnail. The ids and flags cached during setInfo (goodId, skuId, selected,
 * goodItem) are what the click handlers later report. Thumbnails load asynchronously through one
 * shared target, and it ignores any result whose request tag no longer matches the current
 * thumbFileItem.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.NetWorkUtils;

public class MallGoodCardItemHolder extends BaseRecyclerHolder {
    private OnOperClickListener operClickListener;
    private LinearLayout numLayout;
    private ImageView thumbView;
    private ImageView selectView;
    private TextView nameView;
    private TextView priceView;
    private TextView propView;
    private TextView proPriceView;
    private ImageView middleLineView;
    private ImageView shortLineView;
    private ImageView longLineView;
    private ImageView bottomLaceView;
    private ImageView plusView;
    private ImageView minusView;
    private TextView numInputView;
    private TextView overView;
    private TextView giftsView;
    private TextView invalidView;
    private TextView tagView;
    private TextView tagExchangeView;
    private TextView exchangeNumView;
    private TextView quotaTipView;
    private TextView changeSkuView;
    private View propParentView;
    private View rootView;

    /**
     * Set in setInfo from goodType == 0, and it must be set before bindTagAndNum, which reads it
     * to pick the normal or exchange layout.
     */
    private boolean isNormalGood = true;
    private MallGoodItem goodItem;
    /**
     * goodId, skuId and selected are copied from the item on each bind, so select, plus and minus
     * clicks report the values from the last setInfo call, not the current state of the views.
     */
    private long goodId;
    private long skuId;
    private boolean selected;
    /**
     * Chooses the branch in bindStatus: selectable cards derive the status row from qSta, other
     * cards derive it from itemStatus.
     */
    private boolean selectable;

    /**
     * The file item whose image was last requested, or null when the bound item has no images;
     * thumbTarget compares its requestTag with each result.
     */
    private FileItem thumbFileItem;
    /**
     * Used as both width and height, so the thumbnail request is square.
     */
    private int thumbSize;

    /**
     * One target instance serves every load this holder starts, so results from earlier binds can
     * still arrive here after the holder is reused.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int tag) {
            onThumbLoaded(drawable, tag);
        }

        public void onThumbLoaded(Drawable drawable, int tag) {
            // A reused holder can receive a late image for a previous item; the tag check drops
            // it. When thumbFileItem is null, every result is dropped and the placeholder stays.
            if (thumbFileItem != null && thumbFileItem.requestTag == tag) {
                setThumb(drawable);
            }
        }
    };
    public MallGoodCardItemHolder(View v) {
        super(v);
        numLayout = (LinearLayout) findViewById(R.id.view_num);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        selectView = (ImageView) findViewById(R.id.iv_select);
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        propView = (TextView) findViewById(R.id.tv_prop);
        proPriceView = (TextView) findViewById(R.id.tv_price_pro);
        middleLineView = (ImageView) findViewById(R.id.iv_line_middle);
        shortLineView = (ImageView) findViewById(R.id.iv_line_short);
        longLineView = (ImageView) findViewById(R.id.iv_line_long);
        bottomLaceView = (ImageView) findViewById(R.id.view_bottom_lace);
        plusView = (ImageView) findViewById(R.id.btn_plus);
        minusView = (ImageView) findViewById(R.id.btn_minus);
        numInputView = (TextView) findViewById(R.id.tv_num_input);
        overView = (TextView) findViewById(R.id.tv_over);
        giftsView = (TextView) findViewById(R.id.tv_gifts);
        invalidView = (TextView) findViewById(R.id.tv_invalid);
        tagView = (TextView) findViewById(R.id.tv_tag_name);
        tagExchangeView = (TextView) findViewById(R.id.tv_tag_exchange_name);
        exchangeNumView = (TextView) findViewById(R.id.exchange_good_num);
        quotaTipView = (TextView) findViewById(R.id.quota_tip);
        changeSkuView = (TextView) findViewById(R.id.change_sku);
        propParentView = findViewById(R.id.prop_parent);
        rootView = findViewById(R.id.root);

        // Read once at construction and reused for every thumbnail request.
        thumbSize = getResources().getDimensionPixelSize(R.dimen.mall_good_card_thumb_size);

        // Plus and minus are wrapped by DWViewUtils.createInternalClickListener, while select and
        // long click are attached directly.
        selectView.setOnClickListener(this::onSelectClick);
        plusView.setOnClickListener(DWViewUtils.createInternalClickListener(this::onPlusClick));
        minusView.setOnClickListener(DWViewUtils.createInternalClickListener(this::onMinusClick));
        itemView.setOnLongClickListener(this::onItemLongClick);
    }

    private void onSelectClick(View view) {
        if (operClickListener != null) {
            // Sends the selection state as it was at bind time, not a toggled value; the listener
            // decides what the new state is.
            operClickListener.onSelectGood(selected, goodId, skuId);
        }
    }

    private void onPlusClick(View view) {
        // The listener is only called when the network is available; otherwise ConfigCommonUtils
        // shows error 200 and the count request is skipped. onMinusClick follows the same rule.
        if (NetWorkUtils.networkIsAvailable(getContext())) {
            if (operClickListener != null) {
                operClickListener.onPlus(goodId);
            }
        } else {
            ConfigCommonUtils.showError(getContext(), 200);
        }
    }

    private void onMinusClick(View view) {
        if (NetWorkUtils.networkIsAvailable(getContext())) {
            if (operClickListener != null) {
                operClickListener.onMinus(goodId);
            }
        } else {
            ConfigCommonUtils.showError(getContext(), 200);
        }
    }

    private boolean onItemLongClick(View view) {
        if (goodItem != null && operClickListener != null) {
            operClickListener.onLongClick(goodItem);
        }
        // Returning false leaves the long press unconsumed after the listener has been notified.
        return false;
    }

    /**
     * A null item returns at once and leaves the previous bind on screen. The order matters:
     * visibility and colour resets come before bindStatus, which may hide or recolour the same
     * views again. isNormalGood is set before bindTagAndNum, and bindStatus's result is needed for
     * the prop styling.
     */
    public void setInfo(final MallGoodItem goodItem,
                        final boolean selectable) {
        if (goodItem == null) {
            return;
        }
        this.goodItem = goodItem;
        bindName(goodItem.title);

        // These resets undo what bindInvalid may have done on an earlier bind (price hidden, quota
        // tip and change-sku shown, name greyed, select not clickable).
        DWViewUtils.setViewVisible(priceView);
        DWViewUtils.setViewGone(quotaTipView);
        DWViewUtils.setViewGone(changeSkuView);
        nameView.setTextColor(getResources().getColor(R.color.text_normal));
        selectView.setClickable(true);
        bindProps(goodItem);
        bindRemark(goodItem.remark);
        this.selected = goodItem.isSelected;
        this.goodId = goodItem.gid;
        this.skuId = goodItem.sid;
        this.selectable = selectable;
        this.isNormalGood = goodItem.goodType == 0;
        bindPrice(goodItem);

        // Only itemStatus 0 and 9 keep the quantity controls. For example, itemStatus 9 leaves
        // hideNumLayout false, while itemStatus 1 sets it true.
        boolean hideNumLayout = false;
        if (goodItem.itemStatus != 0
                && goodItem.itemStatus != 9) {
            hideNumLayout = true;
        }
        bindTagAndNum(goodItem, hideNumLayout);
        boolean isNotAvailable = bindStatus(goodItem, hideNumLayout);

        // Minus is disabled only when num is exactly 1; num 0 or 2 leaves it enabled.
        minusView.setEnabled(goodItem.num != 1);
        numInputView.setText(String.valueOf(goodItem.num));
        bottomLaceView.setVisibility(goodItem.needBottom ? View.VISIBLE : View.GONE);
        bindLines(goodItem);

        // Items that can change sku show the prop line as a padded chip with a trailing icon. It
        // is tappable only when bindStatus reported the item as available.
        if (goodItem.canChangeSku()) {
            propView.setBackgroundColor(getResources().getColor(R.color.bg_tag));
            propView.setPadding(BTScreenUtils.dp2px(getContext(), 4), BTScreenUtils.dp2px(getContext(), 2),
                    BTScreenUtils.dp2px(getContext(), 4), propView.getPaddingBottom());
            if (isNotAvailable) {
                propView.setTextColor(getResources().getColor(R.color.text_prompt_1));
                propView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.btn_cart_reelect_invalid), null);
                propView.setOnClickListener(null);
                propView.setClickable(false);
            } else {
                propView.setTextColor(getResources().getColor(R.color.text_desc));
                propView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.btn_cart_reelect_valid), null);
                propView.setClickable(true);
                propView.setOnClickListener(this::onChangeSkuClick);
            }
        } else {
            // Clears the 4dp/2dp chip padding and background a previous bind may have applied,
            // keeping only the bottom padding.
            propView.setPadding(0, 0, 0, propView.getPaddingBottom());
            propView.setBackgroundColor(0);
            propView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            propView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            propView.setOnClickListener(null);
            propView.setClickable(false);
        }

        // Shows the placeholder and forgets the old request before loading, so an item without
        // images shows the placeholder and any late result for the previous item fails the tag
        // check.
        setThumb(null);
        thumbFileItem = null;
        if (ArrayUtils.isNotEmpty(goodItem.fileItemList)) {
            // Only the first file item is used as the thumbnail.
            FileItem fileItem = goodItem.fileItemList.get(0);
            loadImage(fileItem, thumbSize, thumbSize);
        }

    }

    private void onChangeSkuClick(View view) {
        if (operClickListener != null) {
            operClickListener.onChangeSku(goodItem, "Click_AlterSku");
        }
    }

    /**
     * Normal goods show the plain tag and the quantity controls; numLayout becomes INVISIBLE
     * rather than GONE when hidden, so it keeps its space. Exchange goods show the exchange tag
     * and an exchange count, and always hide numLayout.
     */
    private void bindTagAndNum(MallGoodItem goodItem, boolean hideNumLayout) {
        if (isNormalGood) {
            DWViewUtils.setViewGone(tagExchangeView);
            DWViewUtils.setViewGone(exchangeNumView);

            if (TextUtils.isEmpty(goodItem.tag)) {
                DWViewUtils.setViewGone(tagView);
            } else {
                DWViewUtils.setViewVisible(tagView);
                DWViewUtils.setTextView(tagView, goodItem.tag);
            }
            if (hideNumLayout) {
                DWViewUtils.setViewInVisible(numLayout);
            } else {
                DWViewUtils.setViewVisible(numLayout);
            }
        } else {
            DWViewUtils.setViewGone(tagView);
            // Made visible first, then hidden again when the tag is empty, so the final state
            // follows the tag.
            DWViewUtils.setViewVisible(tagExchangeView);
            if (!TextUtils.isEmpty(goodItem.tag)) {
                DWViewUtils.setTextView(tagExchangeView, goodItem.tag);
            } else {
                DWViewUtils.setViewGone(tagExchangeView);
            }
            // A positive num is formatted into str_mall_exchange_good_num; zero or a negative num
            // hides the count and clears its text.
            if (goodItem.num > 0) {
                DWViewUtils.setViewVisible(exchangeNumView);
                String exchangeNum = getResources().getString(R.string.str_mall_exchange_good_num, goodItem.num);
                exchangeNumView.setText(exchangeNum);
            } else {
                DWViewUtils.setViewGone(exchangeNumView);
                exchangeNumView.setText("");
            }
            DWViewUtils.setViewInVisible(numLayout);
        }
    }

    /**
     * Returns true only when bindSelectableState finds qSta 1 with quantity <= 0. After the
     * branch, isAvailable decides the price colour and card background, and greys the name for
     * statuses other than 0 and 9.
     */
    private boolean bindStatus(MallGoodItem goodItem, boolean hideNumLayout) {
        boolean isNotAvailable = false;
        if (selectable) {
            DWViewUtils.setViewGone(invalidView);
            DWViewUtils.setViewVisible(selectView);
            // qSta 1 shows the stock message when quantity > 0; otherwise it shows sold out when
            // status is 0, and hides the message in all other cases. A qSta other than 0, 1 or 2
            // leaves overView and the count colour as the previous bind left them.
            if (goodItem.qSta == 1) {
                numInputView.setTextColor(getResources().getColor(R.color.text_notice));
                if (goodItem.quantity > 0) {
                    String str = getResources().getString(R.string.str_mall_stockout_over_text, goodItem.quantity);
                    overView.setText(str);
                    // The message is hidden whenever the quantity controls are hidden.
                    overView.setVisibility(hideNumLayout ? View.GONE : View.VISIBLE);
                } else if (goodItem.status == 0) {
                    overView.setText(getResources().getString(R.string.str_mall_goods_card_soldout));
                    overView.setVisibility(hideNumLayout ? View.GONE : View.VISIBLE);
                } else {
                    overView.setText("");
                    overView.setVisibility(View.GONE);
                }
            } else if (goodItem.qSta == 2) {
                numInputView.setTextColor(getResources().getColor(R.color.text_notice));
                String str = getResources().getString(R.string.str_mall_quota_over_text, goodItem.limitCount);
                overView.setText(str);
                overView.setVisibility(hideNumLayout ? View.GONE : View.VISIBLE);
            } else if (goodItem.qSta == 0) {
                numInputView.setTextColor(getResources().getColor(R.color.text_normal));
                overView.setText("");
                overView.setVisibility(View.GONE);
            }
            if (goodItem.isSelected) {
                selectView.setImageResource(R.drawable.ic_mall_card_default_sel);
            } else {
                selectView.setImageResource(R.drawable.ic_mall_card_default_nor);
            }
        } else {
            // A non-selectable card with a nonzero itemStatus gets the invalid or not-started
            // label; itemStatus 0 goes through the stock and quota checks.
            if (goodItem.itemStatus != 0) {
                bindInvalidState(goodItem);
            } else {
                isNotAvailable = bindSelectableState(goodItem);
            }
        }
        // Only itemStatus 0 or 9 counts as available; any other value greys the price and name and
        // switches the root to the bg_focus_2 background.
        if (isAvailable(goodItem)) {
            priceView.setTextColor(getResources().getColor(R.color.text_normal));
            rootView.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
        } else {
            priceView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            nameView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            rootView.setBackgroundColor(getResources().getColor(R.color.bg_focus_2));
        }
        return isNotAvailable;
    }

    /**
     * itemStatus 9 shows the not-started label plus stock or quota messages, using the same qSta
     * rules as the selectable branch. Any other nonzero status shows the invalid label and hides
     * the message. Both cases show invalidView and hide the select icon.
     */
    private void bindInvalidState(MallGoodItem goodItem) {
        if (goodItem.itemStatus == 9) {
            invalidView.setBackgroundResource(R.drawable.mall_goods_item_not_start_bg);
            invalidView.setText(R.string.str_mall_item_not_start);
            invalidView.setTextColor(getResources().getColor(R.color.text_Y1));

            if (goodItem.qSta == 1) {
                numInputView.setTextColor(getResources().getColor(R.color.text_notice));
                if (goodItem.quantity > 0) {
                    String str = getResources().getString(R.string.str_mall_stockout_over_text, goodItem.quantity);
                    overView.setText(str);
                    overView.setVisibility(View.VISIBLE);
                } else {
                    overView.setText("");
                    overView.setVisibility(View.GONE);
                }
            } else if (goodItem.qSta == 2) {
                numInputView.setTextColor(getResources().getColor(R.color.text_notice));
                String str = getResources().getString(R.string.str_mall_quota_over_text, goodItem.limitCount);
                overView.setText(str);
                overView.setVisibility(View.VISIBLE);
            } else if (goodItem.qSta == 0) {
                numInputView.setTextColor(getResources().getColor(R.color.text_normal));
                String str = getResources().getString(R.string.str_mall_quota_over_text, goodItem.limitCount);
                overView.setText(str);
                overView.setVisibility(View.GONE);
            }
        } else {
            invalidView.setBackgroundResource(R.drawable.mall_goods_card_invalid_text_bg);
            invalidView.setText(R.string.str_mall_invalid_good_text);
            invalidView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            overView.setVisibility(View.GONE);
        }
        invalidView.setVisibility(View.VISIBLE);
        selectView.setVisibility(View.GONE);
    }

    /**
     * Handles itemStatus 0 on non-selectable cards. qSta 1 with stock left goes to bindOutOfStock;
     * qSta 1 without stock goes to bindInvalid and is the only case that returns true. qSta 2
     * shows the quota message with a disabled select icon. qSta 0 shows the normal select icon.
     */
    private boolean bindSelectableState(MallGoodItem goodItem) {
        boolean isNotAvailable = false;
        if (goodItem.qSta == 1) {
            if (goodItem.quantity > 0) {
                bindOutOfStock(goodItem);
            } else {
                isNotAvailable = true;
                bindInvalid(goodItem);
            }
        } else if (goodItem.qSta == 2) {
            numInputView.setTextColor(getResources().getColor(R.color.text_notice));
            String str = getResources().getString(R.string.str_mall_quota_over_text, goodItem.limitCount);
            overView.setText(str);
            overView.setVisibility(View.VISIBLE);
            DWViewUtils.setViewGone(invalidView);
            DWViewUtils.setViewVisible(selectView);
            selectView.setImageResource(R.drawable.ic_mall_card_invalid_nor);
            selectView.setClickable(false);
        } else if (goodItem.qSta == 0) {
            isNotAvailable = false;
            numInputView.setTextColor(getResources().getColor(R.color.text_normal));
            selectView.setVisibility(View.VISIBLE);
            invalidView.setVisibility(View.GONE);
            overView.setText("");
            overView.setVisibility(View.GONE);
            if (goodItem.isSelected) {
                selectView.setImageResource(R.drawable.ic_mall_card_default_sel);
            } else {
                selectView.setImageResource(R.drawable.ic_mall_card_default_nor);
            }
        }
        return isNotAvailable;
    }

    /**
     * lineState picks one divider: 0 none, 1 long, 2 middle, 3 short. Any other value leaves the
     * dividers as the previous bind set them.
     */
    private void bindLines(MallGoodItem goodItem) {
        if (goodItem.lineState == 0) {
            middleLineView.setVisibility(View.GONE);
            shortLineView.setVisibility(View.GONE);
            longLineView.setVisibility(View.GONE);
        } else if (goodItem.lineState == 2) {
            middleLineView.setVisibility(View.VISIBLE);
            shortLineView.setVisibility(View.GONE);
            longLineView.setVisibility(View.GONE);
        } else if (goodItem.lineState == 3) {
            middleLineView.setVisibility(View.GONE);
            longLineView.setVisibility(View.GONE);
            shortLineView.setVisibility(View.VISIBLE);
        } else if (goodItem.lineState == 1) {
            middleLineView.setVisibility(View.GONE);
            shortLineView.setVisibility(View.GONE);
            longLineView.setVisibility(View.VISIBLE);
        }
    }

    private void bindRemark(String remark) {
        if (giftsView != null) {
            if (!TextUtils.isEmpty(remark)) {
                giftsView.setText(remark);
                giftsView.setVisibility(View.VISIBLE);
            } else {
                giftsView.setText("");
                giftsView.setVisibility(View.GONE);
            }
        }
    }

    private void bindName(String title) {
        if (nameView != null) {
            if (!TextUtils.isEmpty(title)) {
                nameView.setText(title);
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
                nameView.setText("");
            }
        }
    }

    /**
     * Amounts are in hundredths. For example, amount 1999 gives 19.99, formatted with two decimals
     * into str_mall_price. A price of -1 hides the second price, and so does a price equal to
     * amount.
     */
    private void bindPrice(MallGoodItem goodItem) {
        if (priceView != null) {
            float price = goodItem.amount / 100.0f;
            priceView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", price)));
        }
        if (proPriceView != null) {
            if (goodItem.price != -1) {
                float pPrice = goodItem.price / 100.0f;
                proPriceView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", pPrice)));
                // setFlags replaces all existing paint flags with just anti-aliasing and
                // strike-through.
                proPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                if (goodItem.price == goodItem.amount) {
                    proPriceView.setVisibility(View.GONE);
                } else {
                    proPriceView.setVisibility(View.VISIBLE);
                }
            } else {
                proPriceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * custom == 4 shows desc as is; any other value joins the names returned by
     * MallGoodItem.getProp with commas and no spaces, so ["Red","L"] becomes "Red,L". An empty
     * result hides the whole prop row through propParentView.
     */
    private void bindProps(MallGoodItem goodItem) {
        if (propView != null) {
            if (goodItem.custom == 4) {
                if (!TextUtils.isEmpty(goodItem.desc)) {
                    propView.setText(goodItem.desc);
                    DWViewUtils.setViewVisible(propParentView);
                } else {
                    propView.setText("");
                    DWViewUtils.setViewGone(propParentView);
                }
            } else {
                String[] props = MallGoodItem.getProp(getContext(), goodItem.propSet);
                if (props != null && props.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < props.length; i++) {
                        if (i == props.length - 1) {
                            sb.append(props[i]);
                        } else {
                            sb.append(props[i] + ",");
                        }
                    }
                    propView.setText(sb.toString());
                    DWViewUtils.setViewVisible(propParentView);
                } else {
                    propView.setText("");
                    DWViewUtils.setViewGone(propParentView);
                }
            }
        }
    }

    /**
     * A null drawable shows the thumb_color placeholder.
     */
    public void setThumb(Drawable drawable) {
        if (drawable != null) {
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * Writes the display size into the given file item and makes it the current request, so only
     * results carrying its requestTag are applied.
     */
    public void loadImage(final FileItem fileItem, int width, int height) {
        fileItem.displayWidth = width;
        fileItem.displayHeight = height;
        thumbFileItem = fileItem;
        ImageLoaderUtil.loadImage(getContext(), thumbFileItem, getThumbTarget());
    }

    private ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }

    /**
     * 是否有效商品
     */
    private boolean isAvailable(MallGoodItem goodItem) {
        if (goodItem == null) {
            return false;
        }
        // A null item counts as unavailable.
        return goodItem.itemStatus == 0 || goodItem.itemStatus == 9;
    }

    /**
     * Replaces the price and quantity area with the quota tip and shows a disabled select icon.
     * Normal goods (goodType 0) also get the rechoose button. setInfo resets price, quota tip and
     * change-sku visibility on the next bind.
     */
    private void bindInvalid(final MallGoodItem goodItem) {
        //失效商品
        DWViewUtils.setViewGone(overView);
        DWViewUtils.setViewGone(invalidView);
        DWViewUtils.setViewGone(proPriceView);
        DWViewUtils.setViewGone(priceView);
        DWViewUtils.setViewGone(numLayout);
        DWViewUtils.setViewVisible(quotaTipView);
        DWViewUtils.setViewVisible(selectView);
        nameView.setTextColor(getResources().getColor(R.color.text_prompt_1));
        selectView.setImageResource(R.drawable.ic_mall_card_invalid_nor);
        selectView.setClickable(false);
        if (goodItem.goodType == 0) {
            DWViewUtils.setViewVisible(changeSkuView);
            // The lambda captures the item bound now, and is replaced on every bind that reaches
            // this branch.
            changeSkuView.setOnClickListener(v -> onRechooseClick(goodItem, v));
        }

    }

    private void onRechooseClick(MallGoodItem goodItem, View v) {
        if (operClickListener != null) {
            operClickListener.onChangeSku(goodItem, "Click_RechooseSku");
        }
    }

    /**
     * Shows the stock message for quantity > 0, or the sold-out text otherwise, with a greyed,
     * unclickable select icon.
     */
    private void bindOutOfStock(final MallGoodItem goodItem) {
        numInputView.setTextColor(getResources().getColor(R.color.text_notice));
        if (goodItem.quantity > 0) {
            String str = getResources().getString(R.string.str_mall_stockout_over_text, goodItem.quantity);
            overView.setText(str);
        } else {
            overView.setText(getResources().getString(R.string.str_mall_goods_card_soldout));
        }
        overView.setVisibility(View.VISIBLE);
        DWViewUtils.setViewGone(invalidView);
        DWViewUtils.setViewVisible(selectView);
        selectView.setImageResource(R.drawable.ic_mall_card_invalid_nor);
        selectView.setClickable(false);
    }

    /**
     * The listener can be null; every click handler checks for it before calling it.
     */
    public void setOnOperClickListener(OnOperClickListener listener) {
        operClickListener = listener;
    }

    /**
     * onChangeSku's from argument tells the two entry points apart: "Click_AlterSku" from the prop
     * line, "Click_RechooseSku" from the rechoose button.
     */
    public interface OnOperClickListener {
        void onSelectGood(boolean selected, long gId, long sId);

        void onPlus(long goodId);

        void onMinus(long goodId);

        void onLongClick(MallGoodItem item);

        void onChangeSku(MallGoodItem item, String from);
    }
}
