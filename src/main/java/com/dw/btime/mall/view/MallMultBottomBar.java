/*
 * Runs the bottom action bar of a mall product detail page. Its child views are bound in
 * onFinishInflate, so it must be inflated from XML containing those ids before any other method
 * runs. updateDetailType picks which of three button groups is visible and stores detailType, and
 * updateItemState and updateCardTip then switch on it, so it should be called first. The seckill
 * overload of updateItemState stores the seckill state and remind flag. onClick later reads them
 * to decide whether the buy-now button buys or sends a reminder toggle. customType likewise sets
 * both the custom button's text and which callback it fires, and every callback goes through a
 * null-checked listener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.SecKillState;
import com.dw.core.utils.ViewUtils;

public class MallMultBottomBar extends RelativeLayout implements View.OnClickListener {
    private View card1View;
    private View collectionView;
    private ImageView collectionIcon;
    private View operatorBar;
    private View operatorBar1;
    private ImageView cardIcon;
    private TextView cardTipView;
    private TextView addCardButton;
    private TextView buyButton;

    private TextView cardTipView1;
    private TextView cartButton;
    private TextView buyNowButton;

    private TextView customButton;
    private View customerServiceView;

    /**
     * TYPE_NONE until updateCustomType runs; in that state taps on the custom button fire nothing.
     */
    private int customType = CustomType.TYPE_NONE;
    private int detailType;
    /**
     * Stays UNKNOWN until the seckill overload of updateItemState runs, so until then buy-now taps
     * buy.
     */
    private SecKillState secKillState = SecKillState.UNKNOWN;
    private boolean remindFlag;
    private OnMultBottomBarClickListener listener;
    /**
     * Number passed to onCustomerService; set by updateComsumerServiceState and may be null or
     * empty.
     */
    private String customerServiceText;

    public MallMultBottomBar(Context context, AttributeSet attrs) {
        // All view fields stay null until onFinishInflate, so update methods called before
        // inflation finishes would fail.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        card1View = findViewById(R.id.rl_card1);
        collectionView = findViewById(R.id.collection_rl);
        operatorBar = findViewById(R.id.ll_operator_bar);
        operatorBar1 = findViewById(R.id.ll_operator_bar1);
        customButton = findViewById(R.id.tv_custom);
        buyButton = findViewById(R.id.tv_buy);
        collectionIcon = findViewById(R.id.collection_tv);
        cardIcon = findViewById(R.id.tv_card);
        cardTipView = findViewById(R.id.tv_card_tip);
        cardTipView1 = findViewById(R.id.tv_card_tip_1);
        addCardButton = findViewById(R.id.tv_add_card);
        buyNowButton = findViewById(R.id.tv_buy1);
        cartButton = findViewById(R.id.tv_add_card1);
        customerServiceView = findViewById(R.id.rl_customer_service);

        // All nine clickable views share this class as their listener, and onClick tells them
        // apart by comparing the tapped view.
        customButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        cardIcon.setOnClickListener(this);
        addCardButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        card1View.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
    }

    public void setOnMultBottomBarClickListener(OnMultBottomBarClickListener l) {
        listener = l;
    }

    public void updateDetailType(int type) {
        detailType = type;
        // TYPE_SELECT shows only the custom button. The other two types show one of the two
        // operator bars. An unknown type is stored but leaves visibility unchanged.
        switch (type) {
            case DetailType.TYPE_SELECT:
                customButton.setVisibility(View.VISIBLE);
                operatorBar.setVisibility(View.GONE);
                operatorBar1.setVisibility(View.GONE);
                break;
            case DetailType.TYPE_CART_SECKILL:
                customButton.setVisibility(View.GONE);
                operatorBar.setVisibility(View.GONE);
                operatorBar1.setVisibility(View.VISIBLE);
                break;
            case DetailType.TYPE_BUY_CART:
                customButton.setVisibility(View.GONE);
                operatorBar.setVisibility(View.VISIBLE);
                operatorBar1.setVisibility(View.GONE);
                break;
        }
    }

    public void updateCustomType(int type) {
        customType = type;
        refreshCustomText();
    }

    public void updateItemState(int status) {
        // Seckill styling is always reset to the normal look first. Status 0 enables the buttons
        // of the current layout, any other value disables them, and TYPE_SELECT changes nothing.
        updateSecKillButtons(false);
        if (status == 0) {
            switch (detailType) {
                case DetailType.TYPE_SELECT:
                    break;
                case DetailType.TYPE_CART_SECKILL:
                    cartButton.setEnabled(true);
                    cartButton.setText(R.string.str_mall_add_goods_cart);
                    buyNowButton.setEnabled(true);
                    buyNowButton.setText(R.string.str_mall_buy_right_now);
                    break;
                case DetailType.TYPE_BUY_CART:
                    addCardButton.setEnabled(true);
                    buyButton.setEnabled(true);
                    break;
            }
        } else {
            switch (detailType) {
                case DetailType.TYPE_SELECT:
                    break;
                case DetailType.TYPE_CART_SECKILL:
                    cartButton.setEnabled(false);
                    cartButton.setText(R.string.str_mall_add_goods_cart);
                    buyNowButton.setEnabled(false);
                    buyNowButton.setText(R.string.str_mall_buy_right_now);
                    break;
                case DetailType.TYPE_BUY_CART:
                    addCardButton.setEnabled(false);
                    buyButton.setEnabled(false);
                    break;
            }
        }
    }

    public void updateItemState(boolean isOnLine, SecKillState secKillState, boolean remindFlag) {
        this.secKillState = secKillState;
        this.remindFlag = remindFlag;
        switch (detailType) {
            case DetailType.TYPE_SELECT:
                break;
            case DetailType.TYPE_CART_SECKILL:
                // When ConfigUtils.isOperator() is true, both buttons are enabled with plain text
                // whatever the online and seckill state.
                if (ConfigUtils.isOperator()) {
                    cartButton.setEnabled(true);
                    cartButton.setText(R.string.str_mall_add_goods_cart);
                    buyNowButton.setEnabled(true);
                    buyNowButton.setText(R.string.str_mall_buy_right_now);
                    updateSecKillButtons(false);
                } else {
                    // Before the seckill starts, buy-now shows the already-reminded text when
                    // remindFlag is true and the remind-me text otherwise. The seckill styling is
                    // applied only when the item is online.
                    if (secKillState == SecKillState.NOT_START) {
                        cartButton.setText(R.string.str_mall_add_goods_cart);
                        if (remindFlag) {
                            buyNowButton.setText(R.string.str_mall_sec_kill_alredy_remind_me);
                        } else {
                            buyNowButton.setText(R.string.str_sec_kill_notice_remind);
                        }
                        updateSecKillButtons(isOnLine);
                    } else if (secKillState == SecKillState.IMMEDIATELLY_STATY) {
                        cartButton.setText(R.string.str_mall_add_goods_cart);
                        buyNowButton.setText(R.string.str_mall_sec_kill_immediatelly_start);
                        updateSecKillButtons(isOnLine);
                    } else {
                        cartButton.setText(R.string.str_mall_add_goods_cart);
                        buyNowButton.setText(R.string.str_mall_buy_right_now);
                        updateSecKillButtons(false);
                    }
                    // For non-operators, enabled follows isOnLine in all three seckill states.
                    cartButton.setEnabled(isOnLine);
                    buyNowButton.setEnabled(isOnLine);
                }
                break;
            case DetailType.TYPE_BUY_CART:
                // This layout has no seckill look, so the normal styling is always restored.
                updateSecKillButtons(false);
                if (ConfigUtils.isOperator()) {
                    addCardButton.setEnabled(true);
                    buyButton.setEnabled(true);
                } else {
                    addCardButton.setEnabled(isOnLine);
                    buyButton.setEnabled(isOnLine);
                }
                break;
        }
    }

    /**
     * update the num of Card passed in.
     *
     * @param cardNum the product num in card.
     */
    public void updateCardTip(int cardNum) {
        // TYPE_SELECT has no cart badge. The seckill layout uses cardTipView1, and the buy/cart
        // layout uses cardTipView.
        switch (detailType) {
            case DetailType.TYPE_SELECT:
                break;
            case DetailType.TYPE_CART_SECKILL:
                setCardTipText(cardTipView1, cardNum);
                break;
            case DetailType.TYPE_BUY_CART:
                setCardTipText(cardTipView, cardNum);
                break;
        }
    }

    /**
     * A count of zero or less hides the badge. Counts 1 to 99 show the number at 10dp, and 100 or
     * more shows "99+" at 9dp; for example, 100 gives "99+".
     */
    private void setCardTipText(TextView textView, int num) {
        if (textView == null) {
            return;
        }
        if (num <= 0) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        String str = "";
        if (num >= 100) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            str = "99+";
        } else {
            str += num;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        textView.setText(str);
    }

    private void refreshCustomText() {
        // Returns if called before onFinishInflate has bound the button.
        if (customButton == null) {
            return;
        }
        // TYPE_NONE and unknown types hide the button. The other types set only its text and leave
        // its visibility as it is.
        switch (customType) {
            case CustomType.TYPE_CUSTOM_MADE:
                customButton.setText(R.string.str_mall_detail_custom);
                break;
            case CustomType.TYPE_BUY_NOW:
                customButton.setText(R.string.str_mall_buy_right_now);
                break;
            case CustomType.TYPE_SELECT_PHOTO:
                customButton.setText(R.string.select_photo);
                break;
            case CustomType.TYPE_NONE:
            default:
                customButton.setVisibility(View.GONE);
                break;
            case CustomType.TYPE_SELECT_PHOTO_BOOK:
                customButton.setText(R.string.start_to_make_book);
                break;
        }
    }

    public void updateBuyBtn(boolean isBuyAgain) {
        // Null before inflation; the call then has no effect.
        if (buyButton == null) {
            return;
        }
        buyButton.setText(isBuyAgain ? R.string.str_mall_buy_again : R.string.str_mall_buy_right_now);
    }

    public void updateComsumerServiceState(String number) {
        // Stored even when empty, so a later tap passes whatever was last given.
        customerServiceText = number;
        if (!TextUtils.isEmpty(customerServiceText)) {
            ViewUtils.setViewVisible(customerServiceView);
            updateLayoutWidths(true);
        } else {
            ViewUtils.setViewGone(customerServiceView);
            updateLayoutWidths(false);
        }
    }

    /**
     * With service: 46dp width for the cart and collection views, 4dp start margin on the cart
     * view, 7dp end margin on cardTipView1. Without it: 54dp width, 0 start margin, 11dp end
     * margin.
     */
    private void updateLayoutWidths(boolean hasService) {
        int width;
        int start;
        int end;
        if (hasService) {
            width = BTScreenUtils.dp2px(getContext(), 46);
            start = BTScreenUtils.dp2px(getContext(), 4);
            end = BTScreenUtils.dp2px(getContext(), 7);
        } else {
            width = BTScreenUtils.dp2px(getContext(), 54);
            start = 0;
            end = BTScreenUtils.dp2px(getContext(), 11);
        }
        // The casts require card1View and collectionView to sit in a LinearLayout and cardTipView1
        // in a RelativeLayout. The params are set again afterwards so the new sizes are laid out.
        LinearLayout.LayoutParams cardIconLayoutParams = (LinearLayout.LayoutParams) card1View.getLayoutParams();
        cardIconLayoutParams.width = width;
        cardIconLayoutParams.setMarginStart(start);

        LinearLayout.LayoutParams collectionIconLayoutParams = (LinearLayout.LayoutParams) collectionView.getLayoutParams();
        collectionIconLayoutParams.width = width;

        LayoutParams cardTip1Params = (LayoutParams) cardTipView1.getLayoutParams();
        cardTip1Params.setMarginEnd(end);

        card1View.setLayoutParams(cardIconLayoutParams);
        collectionView.setLayoutParams(collectionIconLayoutParams);
        cardTipView1.setLayoutParams(cardTip1Params);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(collectionView)) {
            notifyCollect();
        } else if (view.equals(customButton)) {
            // The custom-made, photo and photo-book types all fire onCustom, TYPE_BUY_NOW fires
            // onBuy, and TYPE_NONE fires nothing.
            switch (customType) {
                case CustomType.TYPE_CUSTOM_MADE:
                case CustomType.TYPE_SELECT_PHOTO:
                    notifyCustom();
                    break;
                case CustomType.TYPE_BUY_NOW:
                    notifyBuy();
                    break;
                case CustomType.TYPE_SELECT_PHOTO_BOOK:
                    notifyCustom();
                    break;
            }
        } else if (view.equals(cartButton)) {
            notifyAddCard();
        } else if (view.equals(buyNowButton)) {
            // Before a seckill starts, the button toggles the reminder, passing the current flag.
            // While the state is IMMEDIATELLY_STATY, taps do nothing. Any other state buys.
            // Operators always buy.
            if (ConfigUtils.isOperator()) {
                notifyBuy();
            } else if (secKillState == SecKillState.NOT_START) {
                notifyRemind(remindFlag);
            } else if (secKillState != SecKillState.IMMEDIATELLY_STATY) {
                notifyBuy();
            }
        } else if (view.equals(cardIcon)) {
            notifyToCard();
        } else if (view.equals(card1View)) {
            notifyToCard();
        } else if (view.equals(buyButton)) {
            notifyBuy();
        } else if (view.equals(addCardButton)) {
            notifyAddCard();
        } else if (view.equals(customerServiceView)) {
            notifyCustomerService();
        }
    }

    /**
     * Each notify helper does nothing when no listener is set.
     */
    private void notifyBuy() {
        if (listener != null) {
            listener.onBuy();
        }
    }

    private void notifyCustom() {
        if (listener != null) {
            listener.onCustom();
        }
    }

    private void notifyAddCard() {
        if (listener != null) {
            listener.onAddCard();
        }
    }

    /**
     * Passes the current remindFlag, so the listener receives the state before the toggle.
     */
    private void notifyRemind(boolean isRemind) {
        if (listener != null) {
            listener.onRemind(isRemind);
        }
    }

    private void notifyToCard() {
        if (listener != null) {
            listener.toCard();
        }
    }

    private void notifyCollect() {
        if (listener != null) {
            listener.onCollect();
        }
    }

    private void notifyCustomerService() {
        if (listener != null) {
            listener.onCustomerService(customerServiceText);
        }
    }

    /**
     * Returns if called before inflation has bound the icon.
     */
    public void updateCollectionView(boolean isSelected) {
        if (collectionIcon == null) {
            return;
        }
        if (isSelected) {
            collectionIcon.setImageResource(R.drawable.ic_mall_mommy_buy_collection_selected);
        } else {
            collectionIcon.setImageResource(R.drawable.ic_mall_mommy_buy_collection_normal);
        }
    }

    /**
     * Values for updateDetailType; they pick which button group is shown and how the state and
     * badge updates apply.
     */
    public static class DetailType {
        public static final int TYPE_SELECT = 0;
        public static final int TYPE_CART_SECKILL = 1;
        public static final int TYPE_BUY_CART = 2;
    }

    /**
     * Values for updateCustomType; they pick the custom button's text and its click callback.
     */
    public static class CustomType {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_SELECT_PHOTO = 0;
        public static final int TYPE_CUSTOM_MADE = 1;
        public static final int TYPE_BUY_NOW = 2;
        public static final int TYPE_SELECT_PHOTO_BOOK = 3;
    }

    /**
     * onRemind gets the remind flag as stored at tap time. onCustomerService gets the number last
     * given to updateComsumerServiceState.
     */
    public interface OnMultBottomBarClickListener {
        void onCustom();

        void onBuy();

        void onAddCard();

        void onRemind(boolean isRemind);

        void toCard();

        void onCollect();

        void onCustomerService(String number);
    }

    private void updateSecKillButtons(boolean isStartSecKill) {
        // True applies the before-seckill backgrounds and normal text color on the cart button,
        // and false restores the default backgrounds and white cart text. The buy-now text color
        // is never changed here.
        if (isStartSecKill) {
            cartButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_goods_detail_bottom_cart_before_seck));
            cartButton.setTextColor(getResources().getColor(R.color.text_normal));
            buyNowButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_goods_detail_bottom_buy_before_seck));
        } else {
            cartButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_goods_detail_bottom_cart));
            cartButton.setTextColor(getResources().getColor(R.color.text_white));
            buyNowButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_goods_detail_bottom_buy));
        }
    }
}
