/*
 * Builds and binds the rows of the "more" page list: a user-info header, configurable buttons, gap
 * spacers and indented dividers, chosen by view type 0 to 3 in onCreateViewHolder.
 * onBindViewHolder matches each holder with its BaseItem from the inherited items list and pushes
 * the data into the header or a ButtonHolder. It also collapses hidden rows to zero height and
 * registers exposure tracking for button rows. The adapter passes itself as the header's click
 * listener, so concrete subclasses supply the five header click callbacks. ButtonHolder reads
 * arrow, texts, icons and badges both from the button item and from shared mall and preference
 * state on each bind.
 */
package com.dw.btime.fragment.more;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.DividerItem;
import com.dw.btime.config.helper.BTMoreButtonItem;
import com.dw.btime.config.helper.BTMoreHelper;
import com.dw.btime.config.helper.MineHelper;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.dto.UserData;

import java.util.HashMap;
import java.util.List;

/**
 * Declares OnBTMoreUserInfoClickListener without implementing its methods, so every concrete
 * subclass must handle the header taps that onBindViewHolder routes here.
 */
public  abstract class BTMoreItemAdapter extends BaseRecyclerAdapter implements BTMoreUserInfoViewHolder.OnBTMoreUserInfoClickListener {

    /**
     * Page label passed as the page argument to both exposure-tracking calls in onBindViewHolder.
     */
    private String pageName;

    protected BTMoreItemAdapter(RecyclerView recyclerView, String pageNmae) {
        super(recyclerView);
        this.pageName = pageNmae;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // View types: 0 is the header, 1 is a button row, 2 is a 10dp blank gap and 3 is a
        // one-pixel divider; any other type falls back to the base adapter.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_more_user_info, parent, false);
            return new BTMoreUserInfoViewHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.mine_btn_item_view, parent, false);
            return new ButtonHolder(v);
        } else if (viewType == 2) {
            // Created at 10dp here, but the bind step below may shrink it to 0 and later restore
            // the same 10dp, so both places must use the same value.
            Space space = new Space(context);
            int height = BTScreenUtils.dp2px(context, 10);
            space.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
            return new BaseRecyclerHolder(space);
        } else if (viewType == 3) {
            // The background is the card colour and the divider colour is drawn as the image
            // inside a 45dp left padding, so the line starts 45dp from the left edge with card
            // colour showing before it.
            int margin = BTScreenUtils.dp2px(context, 45);
            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.bg_card_item));
            divider.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.divider)));
            divider.setPadding(margin, 0, 0, 0);
            divider.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 1));
            return new BaseRecyclerHolder(divider);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first; the range check then skips positions that have no matching
        // entry in items.
        super.onBindViewHolder(holder, position);
        if (ArrayUtils.inRange(items, position)) {
            BaseItem baseItem = items.get(position);
            if (holder instanceof BTMoreUserInfoViewHolder && baseItem instanceof UserInfoItem) {
                final UserInfoItem mineUserInfoItem = (UserInfoItem) baseItem;
                BTMoreUserInfoViewHolder mineUserInfoViewHolder = (BTMoreUserInfoViewHolder) holder;
                mineUserInfoViewHolder.loadData(mineUserInfoItem.mUserData);
                mineUserInfoViewHolder.setSettingTip(mineUserInfoItem.mSettingTipVisible);
                // Set again on every bind because header holders are recycled.
                mineUserInfoViewHolder.setOnBTMoreUserInfoClickListener(this);
            } else if (holder instanceof ButtonHolder && baseItem instanceof BTMoreButtonItem) {
                final ButtonHolder buttonHolder = (ButtonHolder) holder;
                final BTMoreButtonItem bTMineButtonItem = (BTMoreButtonItem) baseItem;
                buttonHolder.setInfo(bTMineButtonItem);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                Context context = holder.itemView.getContext();
                // Hidden buttons stay in the list but collapse to height 0 and GONE, so adapter
                // positions do not change. Layout params are reassigned only when the height
                // differs, since setLayoutParams asks for a new layout.
                if (bTMineButtonItem.visible) {
                    int height = context.getResources().getDimensionPixelOffset(R.dimen.more_set_item_height);
                    if (layoutParams.height != height) {
                        layoutParams.height = height;
                        holder.itemView.setLayoutParams(layoutParams);
                    }
                    BTViewUtils.setViewVisible(holder.itemView);

                } else {
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                        holder.itemView.setLayoutParams(layoutParams);
                    }
                    BTViewUtils.setViewGone(holder.itemView);
                }
            } else if (baseItem instanceof DividerItem && baseItem.itemType == 2) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                int height = BTScreenUtils.dp2px(holder.itemView.getContext(), 10);
                if (((DividerItem) baseItem).visible) {
                    if (layoutParams.height != height) {
                        layoutParams.height = height;
                        holder.itemView.setLayoutParams(layoutParams);
                    }
                    BTViewUtils.setViewVisible(holder.itemView);
                } else {
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                        holder.itemView.setLayoutParams(layoutParams);
                    }
                    BTViewUtils.setViewGone(holder.itemView);
                }
            }

            // Tracking for button rows: non-local buttons also get the "Mine" view monitor, while
            // every button row goes through monitorMainTabView. For type 1011 an extra "State"
            // parameter is sent, for example {"State":"1"} when Utils.isHDBindShareUpdated() is
            // true and "0" otherwise.
            if (baseItem.itemType == 1 && baseItem instanceof BTMoreButtonItem) {
                BTMoreButtonItem buttonItem = (BTMoreButtonItem) baseItem;
                if (!buttonItem.isLocal) {
                    AliAnalytics.monitorView(holder.itemView,
                            "Mine", pageName, buttonItem.logTrackInfoV2, null, null);
                }
                String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
                HashMap<String, String> extParams = null;
                if (buttonItem.buttonType == 1011) {
                    extParams = new HashMap<>();
                    extParams.put("State", Utils.isHDBindShareUpdated() ? "1" : "0");
                }
                AliAnalytics.instance.monitorMainTabView(holder.itemView,
                        pageName, logTrackInfo, extParams, adTrackApiList);
            }
        }
    }

    /**
     * List item for the header row; mSettingTipVisible starts false and is set by whoever builds
     * the item, after construction.
     */
    public static class UserInfoItem extends BaseItem {
        public UserData mUserData;
        public boolean mSettingTipVisible;

        public UserInfoItem(int itemType, UserData userData) {
            super(itemType);
            mUserData = userData;

        }
    }

    /**
     * Holder for one button row. It keeps the item's buttonType so updateBadge and
     * updateCheckInTip can branch on it after setInfo.
     */
    public static class ButtonHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
        View rootView;
        ImageView iconView;
        ImageView thumbView;
        ImageView arrowView;
        TextView tipView;
        TextView smallCountView;
        TextView titleView;
        int buttonType;

        ButtonHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_item);
            iconView = itemView.findViewById(R.id.btn_icon_iv);
            thumbView = itemView.findViewById(R.id.thumb);
            arrowView = itemView.findViewById(R.id.arrow_iv);
            tipView = itemView.findViewById(R.id.tip_tv);
            smallCountView = itemView.findViewById(R.id.small_count_tv);
            titleView = itemView.findViewById(R.id.title_tv);
        }

        /**
         * Rebinds every view on each call so nothing carries over from a recycled row. A non-local
         * button with an empty url hides its arrow (INVISIBLE, so it keeps its space) and disables
         * the row; local buttons are always enabled with an arrow.
         */
        public void setInfo(BTMoreButtonItem buttonItem) {
            buttonType = buttonItem.buttonType;
            if (!buttonItem.isLocal) {
                if (!TextUtils.isEmpty(buttonItem.url)) {
                    BTViewUtils.setViewVisible(arrowView);
                    BTViewUtils.setViewEnable(rootView, true);
                } else {
                    BTViewUtils.setViewInVisible(arrowView);
                    BTViewUtils.setViewEnable(rootView, false);
                }
            } else {
                BTViewUtils.setViewVisible(arrowView);
                BTViewUtils.setViewEnable(rootView, true);
            }
            // An empty title is written as "" so a recycled row does not keep the previous
            // button's title.
            if (!TextUtils.isEmpty(buttonItem.title)) {
                BTViewUtils.setTextView(titleView, buttonItem.title);

            } else {
                BTViewUtils.setTextView(titleView, "");
            }
            // An empty description hides tipView as INVISIBLE, but updateStatus may later
            // overwrite or hide tipView again for some button types.
            if (!TextUtils.isEmpty(buttonItem.des)) {
                BTViewUtils.setTextView(tipView, buttonItem.des);
                BTViewUtils.setViewVisible(tipView);
            } else {
                BTViewUtils.setTextView(tipView, "");
                BTViewUtils.setViewInVisible(tipView);
            }
            setDescColor(buttonItem.descColor);
            // Shows a thumb_color placeholder straight away, then loads asynchronously through
            // iconTarget. That target hides the icon on placeholder or error and shows it on a
            // result.
            if (buttonItem.extendIconItem != null) {
                BTViewUtils.setViewVisible(iconView);
                iconView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
                BTImageLoader.loadImage(getContext(), buttonItem.extendIconItem, iconTarget);
            } else {
                BTViewUtils.setViewGone(iconView);
            }
            // A remote icon is loaded at the mine_btn_icon dimensions into thumbView. Without one,
            // the thumbnail comes from a built-in drawable picked by button type, and unknown
            // types get the plain thumb_color fill through setThumbDrawable(null).
            if (!TextUtils.isEmpty(buttonItem.icon)) {
                Context context = itemView.getContext();
                int width = context.getResources().getDimensionPixelSize(R.dimen.mine_btn_icon_width);
                int height = context.getResources().getDimensionPixelSize(R.dimen.mine_btn_icon_height);
                BTImageLoader.loadMineButtonIcon(SimpleImageLoader.with(thumbView), buttonItem.icon, width, height, thumbView);
            } else {
                switch (buttonType) {
                    case 1001:
                        setThumbResource(R.drawable.ic_more_member_center);
                        break;
                    case 1002:
                        setThumbResource(R.drawable.ic_more_baby_bean);
                        break;
                    case 1003:
                        setThumbResource(R.drawable.ic_more_mamiyin);
                        break;
                    case 1004:
                        setThumbResource(R.drawable.ic_more_order);
                        break;

                    case 1005:
                        setThumbResource(R.drawable.ic_more_coupon);
                        break;
                    case 1006:
                        setThumbResource(R.drawable.ic_more_course);
                        break;
                    case 1007:
                        setThumbResource(R.drawable.ic_more_favorite);
                        break;
                    case 1008:
                        setThumbResource(R.drawable.ic_more_recommend);
                        break;
                    // Type -1000 reuses the same drawable as type 1003.
                    case -1000:
                        setThumbResource(R.drawable.ic_more_mamiyin);
                        break;
                    default:
                        setThumbDrawable(null);
                        break;
                }
            }
            // Runs last so the badge and check-in rules can override the tipView text and
            // visibility set from the description above.
            updateStatus(buttonItem.cloudUpdateTime);
        }

        private void updateStatus(long cloudUpdateTime) {
            updateBadge(cloudUpdateTime);
            updateCheckInTip();
        }

        /**
         * Decides smallCountView (and for some types tipView) from global state: mall counters in
         * MallSp, flags in Utils, HdMgr and MineHelper. Each bind therefore reflects the state at
         * that moment, not data stored in the item.
         */
        private void updateBadge(long cloudUpdateTime) {
            MallSp mallSp = MallSp.getInstance();
            switch (buttonType) {
                case 1004:
                    // The outer mallSp local holds the same MallSp.getInstance() read here; only
                    // case 1010 uses the local.
                    BTViewUtils.setViewVisibleOrGone(smallCountView, MallSp.getInstance().getUnreadMallCount() > 0);
                    break;
                case 1005:
                    BTViewUtils.setViewVisibleOrGone(smallCountView, MallSp.getInstance().getUnreadMallCouponCount() > 0);
                    break;

                case 1008:
                    BTViewUtils.setViewVisibleOrGone(smallCountView, Utils.isMineRecommGiftUpdated());
                    break;
                case 1009:
                    BTViewUtils.setViewVisibleOrGone(smallCountView, Utils.isYouPinUpdated());
                    break;
                // The badge shows whenever the share-update flag is set. Otherwise it shows only
                // when no device is bound and HdMgr still asks for the red count.
                case 1011:
                    if (Utils.isHDBindShareUpdated()) {
                        BTViewUtils.setViewVisible(smallCountView);
                    } else {
                        BTViewUtils.setViewVisibleOrGone(
                                smallCountView, !HdMgr.getInstance().isHasBindDevice() && HdMgr.getInstance().isNeedShowRedCount());
                    }
                    break;
                case 1012:
                    // For example an allowance of 5 is formatted into str_mall_message_allowance
                    // and shown in tipView. Zero or less hides tipView with GONE, replacing any
                    // description.
                    final int allowance= MallSp.getInstance().getAllowance();
                    if (allowance > 0) {
                        DWViewUtils.setTextView(tipView, getResources().getString(R.string.str_mall_message_allowance, allowance));
                        DWViewUtils.setViewVisible(tipView);
                    } else {
                        DWViewUtils.setViewGone(tipView);
                    }
                    break;
                // A cart count of 3 is passed as "3" into str_mall_cart_count and shown in
                // tipView. Non-Chinese languages always hide that tip. The small badge needs both
                // a goods-cart state of 1 and a positive count.
                case 1010:
                    final Context context = rootView.getContext();
                    final int cartCount = MallSp.getInstance().getMallCartCount();
                    BTViewUtils.setViewVisibleOrGone(tipView, cartCount > 0);
                    if(cartCount > 0){
                        tipView.setText(context.getString(R.string.str_mall_cart_count, String.valueOf(cartCount)));
                    }
                    if (!LanguageConfig.isChinese()) {
                        BTViewUtils.setViewGone(tipView);
                    }
                    BTViewUtils.setViewVisibleOrGone(smallCountView, mallSp.getGoodsCartCountState() == 1 && cartCount > 0);
                    break;
                // For types not listed as old ones, the badge shows when a locally stored time
                // exists and is older than the server's. For example local 100 with cloud 200
                // shows it, while local 0 (nothing stored) or local 200 hides it. Old types never
                // show a badge here.
                default:
                    if (!BTMoreHelper.isOldButtonType(buttonType)) {
                        long updateTime = MineHelper.getInstance().getMineButtonLocalTime(buttonType);
                        BTViewUtils.setViewVisibleOrGone(smallCountView, updateTime > 0 && updateTime < cloudUpdateTime);
                    } else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
            }
        }

        /**
         * Only type 1002: tipView is shown unless today's check-in is already recorded, otherwise
         * made INVISIBLE. It is forced GONE for non-Chinese languages, overriding the description
         * set earlier.
         */
        private void updateCheckInTip() {
            if (buttonType == 1002) {
                boolean checkInTipVisible = !BTEngine.singleton().getSpMgr().isBaodouCheckInToday();
                BTViewUtils.setViewVisibleOrInVisible(tipView, checkInTipVisible);
                if (!LanguageConfig.isChinese()) {
                    BTViewUtils.setViewGone(tipView);
                }
            }

        }

        /**
         * A null colour restores the default text_prompt_1 colour, so a recycled row does not keep
         * another button's colour.
         */
        private void setDescColor(Integer colorInteger) {
            if (tipView == null) {
                return;
            }
            if (colorInteger != null) {
                tipView.setTextColor(colorInteger);
            } else {
                tipView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            }

        }

        private void setThumbResource(int resId) {
            if (thumbView != null) {
                thumbView.setImageResource(resId);
            }
        }

        /**
         * A null drawable becomes the thumb_color fill, which is the same look used for unknown
         * button types.
         */
        private void setThumbDrawable(Drawable drawable) {
            if (thumbView != null) {
                if (drawable == null) {
                    thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                } else {
                    thumbView.setImageDrawable(drawable);
                }

            }
        }

        /**
         * Null hides the icon entirely with GONE, unlike the thumbnail, which falls back to a
         * colour fill.
         */
        private void setIconDrawable(Drawable drawable) {
            if (iconView == null) {
                return;
            }
            if (drawable == null) {
                BTViewUtils.setViewGone(iconView);
            } else {
                BTViewUtils.setViewVisible(iconView);
                iconView.setImageDrawable(drawable);
            }
        }

        /**
         * Separate target so extension-icon loads land in iconView, while the holder's own ITarget
         * methods below write to thumbView.
         */
        private ITarget<Drawable> iconTarget = new ITarget<Drawable>() {

            @Override
            public void loadPlaceholder(Drawable placeholder, int count) {
                setIconDrawable(null);
            }

            @Override
            public void loadError(Drawable errorDrawable, int count) {
                setIconDrawable(null);
            }

            @Override
            public void loadResult(Drawable result, int loadedCount) {
                applyIcon(result, loadedCount);
            }

            public void applyIcon(Drawable result, int count) {
                setIconDrawable(result);
            }
        };

        @Override
        public void loadPlaceholder(Drawable placeholder, int count) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int count) {

        }

        /**
         * As an image target itself, the holder sends loaded drawables to the thumbnail;
         * placeholder and error calls leave it unchanged.
         */
        @Override
        public void loadResult(Drawable result, int loadedCount) {
            setThumbDrawable(result);
        }
    }
}
