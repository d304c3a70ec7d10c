/*
 * Binds a user or brand account row in community search results. setInfo first sets the name. It
 * then picks either a brand layout or a personal layout, sets the follow button for the own,
 * followed and not-followed cases, and finally loads the avatar. When the item has a background
 * image, it also applies that image's size and a white color scheme. Avatar and background arrive
 * through two held ITarget callbacks, and a bitmap avatar is cropped to a circle. The follow click
 * reads pageName only when it fires, so setPageNameWithId must have been called by then for the
 * analytics event to carry it.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.BrandUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.utils.CommunityDateUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.HashMap;

public class CommunitySearchResultBrandUserHolder extends BaseRecyclerHolder {
    private ImageView avatarImage;
    private ImageView bgImage;
    private ImageView tagImage;
    private View coverView;
    private LinearLayout nickLayout;
    private MonitorTextView nameTv;
    private MonitorTextView descTv;
    private MonitorTextView brandDescTv;
    private MonitorTextView infoTv;
    private RelativeLayout rootLayout;
    private MonitorTextView focusTv;
    private View maskView;
    private View dividerView;

    /**
     * Page name sent with the Follow analytics event. It is read at click time, not at bind time.
     */
    private String pageName;

    /**
     * Screen width captured once in the constructor and used as the fallback background width.
     */
    private int screenWidth;

    public CommunitySearchResultBrandUserHolder(View itemView) {
        super(itemView);
        screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
        rootLayout =  itemView.findViewById(R.id.rl_root);
        bgImage = itemView.findViewById(R.id.iv_bg);
        maskView = itemView.findViewById(R.id.view_mask);
        dividerView = itemView.findViewById(R.id.view_divider);
        coverView = itemView.findViewById(R.id.view_cover);
        avatarImage = itemView.findViewById(R.id.iv_avatar);
        tagImage = itemView.findViewById(R.id.iv_tag);
        nickLayout =  itemView.findViewById(R.id.ll_nick);
        nameTv =  itemView.findViewById(R.id.tv_nick);
        infoTv = itemView.findViewById(R.id.tv_info);
        descTv = itemView.findViewById(R.id.tv_des);
        brandDescTv =  itemView.findViewById(R.id.tv_des_pinpai);
        focusTv =  itemView.findViewById(R.id.tv_focus);
    }

    public void setInfo(BrandUserItem item){
        if(item != null){
            // With no display name, two copies of the str_space_help string are shown. The same
            // string also separates age and fan count further down.
            String str_ = getResources().getString(R.string.str_space_help);
            if (!TextUtils.isEmpty(item.displayName)) {
                nameTv.setBTText(item.displayName.trim());
            } else {
                nameTv.setText(str_ + str_);
            }

            // The avatar is sized to 74 by 74 dp and reset to the default image before the load at
            // the end of setInfo, so a recycled row does not keep another account's avatar while
            // loading.
            if(item.avatarItem != null){
                item.avatarItem.displayHeight = ScreenUtils.dp2px(getContext(), 74);
                item.avatarItem.displayWidth = ScreenUtils.dp2px(getContext(), 74);

                avatarImage.setImageResource(R.drawable.ic_relative_default_f1);
            }

            if(item.brand > 0){
                //显示品牌信息
                DWViewUtils.setViewGone(infoTv);
                DWViewUtils.setViewGone(descTv);
                DWViewUtils.setViewVisible(brandDescTv);
                DWViewUtils.setViewVisible(tagImage);
                tagImage.setImageResource(R.drawable.ic_community_brand_page);
                // A brand row hides the info line and the personal description. It shows userDesc
                // in brandDescTv and falls back to introduction when userDesc is empty.
                if (!TextUtils.isEmpty(item.userDesc)) {
                    brandDescTv.setBTText(item.userDesc);
                } else {
                    brandDescTv.setBTText(item.introduction);
                }
            } else {

                // The account counts as verified when a user is present and V.tl of its level is
                // above zero. A null user is never verified.
                boolean hasVerify = item.user != null && V.tl(item.user.getLevel()) > 0L;

                DWViewUtils.setViewVisible(descTv);
                if (hasVerify) {
                    DWViewUtils.setViewVisible(tagImage);
                    tagImage.setImageResource(R.drawable.ic_community_user_renzheng);
                } else {
                    DWViewUtils.setViewGone(tagImage);
                }
                DWViewUtils.setViewGone(brandDescTv);
                // With a userDesc, the info line hides and descTv uses the
                // community_search_recommend_user_des_margin_top margin. Without one, the info
                // line shows age and fans, and descTv shows the introduction with the _with_info
                // margin. The margin is set in both branches because the params object persists
                // across bindings.
                if (!TextUtils.isEmpty(item.userDesc)) {
                    DWViewUtils.setViewGone(infoTv);
                    descTv.setBTText(item.userDesc);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descTv.getLayoutParams();
                    params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.community_search_recommend_user_des_margin_top);
                    descTv.setLayoutParams(params);
                } else {
                    DWViewUtils.setViewVisible(infoTv);
                    String age = CommunityDateUtils.getCommunityBabyAge(getContext(),
                            item.babyBirth, item.babyType);

                    String fansNum = getResources().getString(R.string.str_fans_format,
                            ConfigUtils.getCommunityFormatNum(getContext(),
                                    item.fansNum));
                    // The info line is the age, then the space string, then the formatted fan
                    // count from str_fans_format.
                    String newStr = age + str_ + fansNum;
                    infoTv.setBTText(newStr);

                    descTv.setBTText(item.introduction);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descTv.getLayoutParams();
                    params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.community_search_recommend_user_des_margin_top_with_info);
                    descTv.setLayoutParams(params);
                }
            }

            // The own-uid check runs first, so an account's own row never shows a follow state
            // even if isFollowed is set.
            if (item.uid ==  UserDataMgr.getInstance().getUID()) {
                DWViewUtils.setViewGone(focusTv);
                focusTv.setClickable(false);
            } else if (item.isFollowed) {
                //已经关注
                focusTv.setBackground(null);
                // A followed account shows a plain followed label with no background, no padding
                // and no click. It is visible only when focusByClick is set, and hidden otherwise.
                focusTv.setBTText(getContext().getResources().getString(R.string.str_community_followed));
                focusTv.setPadding(0, 0, 0, 0);
                focusTv.setClickable(false);

                if (item.focusByClick) {
                    DWViewUtils.setViewVisible(focusTv);
                    // The followed label's color depends on whether a background image sits behind
                    // the row.
                    if (null != item.backgroundItem) {
                        focusTv.setTextColor(getResources().getColor(R.color.thumb_mask_color));
                    } else {
                        focusTv.setTextColor(getResources().getColor(R.color.text_prompt_2));
                    }

                } else {
                    DWViewUtils.setViewGone(focusTv);
                }
            } else {
                //未关注
                DWViewUtils.setViewVisible(focusTv);
                // The button background, text and white color are set again in this branch because
                // the followed branch clears the background on the same recycled view.
                focusTv.setBackgroundResource(R.drawable.shape_community_search_brand_focus);
                focusTv.setBTText(getContext().getResources().getString(R.string.str_community_follow));
                focusTv.setTextColor(getResources().getColor(R.color.text_white));
                focusTv.setClickable(true);
                // A new listener is attached on each bind and captures this item, so a click
                // always acts on the uid currently bound to the row.
                focusTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests a follow of item.uid through CommunityMgr with 0L as the first
                        // argument and both flags true. It then logs a Follow event with State
                        // "1", the uid and the item's track info under pageName.
                        CommunityMgr.getInstance().requestUserFollow(0L,
                                item.uid, true, true);
                        String trackInfo = BaseItem.getLogTrackInfo(item);
                        HashMap<String, String> props = new HashMap<>();
                        props.put("State", "1");
                        props.put("uid", String.valueOf(item.uid));
                        AliAnalytics.logCommunityV3(pageName, "Follow", trackInfo, props);
                    }
                });
            }

            ImageLoaderUtil.loadImage(getContext(), item.avatarItem, getAvatarTarget());
            if(item.backgroundItem !=  null){
                // The background size is read from the width and height in the item's gson file
                // data. If either is missing or zero, it falls back to the full screen width by
                // 0.375 of that width; a 1080 px screen gives 1080 by 405.
                int width = 0;
                int height = 0;
                if (!TextUtils.isEmpty(item.backgroundItem.gsonData)) {
                    FileData fileData = FileDataUtils.createFileData(item.backgroundItem.gsonData);
                    if (fileData != null) {
                        width = V.ti(fileData.getWidth());
                        height = V.ti(fileData.getHeight());
                    }
                }

                if (width == 0 || height == 0) {
                    width = screenWidth;
                    height = (int) (screenWidth * 0.375f);
                }
                // The chosen size is written into the item before loading. bgImage's layout params
                // are reassigned only when they differ, which avoids requesting a layout when
                // nothing changed.
                item.backgroundItem.displayWidth = width;
                item.backgroundItem.displayHeight = height;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
                if (layoutParams.width != width || layoutParams.height != height) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    bgImage.setLayoutParams(layoutParams);
                }

                // With a background image, all four texts turn white, the mask shows, the divider
                // hides and the avatar ring switches to the with_bg shape.
                nameTv.setTextColor(getResources().getColor(R.color.text_white));
                descTv.setTextColor(getResources().getColor(R.color.text_white));
                brandDescTv.setTextColor(getResources().getColor(R.color.text_white));
                infoTv.setTextColor(getResources().getColor(R.color.text_white));

                DWViewUtils.setViewVisible(maskView);
                DWViewUtils.setViewGone(dividerView);
                ImageLoaderUtil.loadImage(getContext(), item.backgroundItem, getBackgroundTarget());
                coverView.setBackgroundResource(R.drawable.shape_community_search_avatar_ring_with_bg);
            }else {
                // Without a background, the normal text colors return and the mask hides. The
                // background area is set to 114 dp high and its bitmap is cleared, so no image
                // from an earlier binding remains.
                nameTv.setTextColor(getResources().getColor(R.color.text_normal));
                descTv.setTextColor(getResources().getColor(R.color.text_desc));
                brandDescTv.setTextColor(getResources().getColor(R.color.text_desc));
                infoTv.setTextColor(getResources().getColor(R.color.text_assist));

                DWViewUtils.setViewGone(maskView);
                DWViewUtils.setViewVisible(dividerView);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
                layoutParams.height = BTScreenUtils.dp2px(getContext(), 114);
                bgImage.setLayoutParams(layoutParams);

                bgImage.setImageBitmap(null);
                coverView.setBackgroundResource(R.drawable.shape_community_search_avatar_ring);
            }
        }
    }

    public void setPageNameWithId(String pageName){
        this.pageName = pageName;
    }


    /**
     * Avatar callbacks. Placeholder, error and any result that is not a BitmapDrawable show the
     * default avatar. A bitmap result is drawn through BitmapUtils.getCircleBitmap with 0 as the
     * second argument.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            showAvatar(drawable, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            avatarImage.setImageResource(R.drawable.ic_relative_default_f1);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            avatarImage.setImageResource(R.drawable.ic_relative_default_f1);
        }

        public void showAvatar(Drawable drawable, int i) {
            if (avatarImage == null) {
                return;
            }
            if (drawable instanceof BitmapDrawable) {
                avatarImage.setImageBitmap(BitmapUtils.getCircleBitmap(((BitmapDrawable) drawable).getBitmap(), 0));
            } else {
                avatarImage.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    };

    /**
     * Returns the single avatar callback shared by every load made through this holder.
     */
    private ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Background callbacks. Placeholder, error and a null result all show the
     * ic_bg_community_search_brand image.
     */
    private ITarget<Drawable> backgroundTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            showBackground(drawable, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            bgImage.setImageResource(R.drawable.ic_bg_community_search_brand);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            bgImage.setImageResource(R.drawable.ic_bg_community_search_brand);
        }

        public void showBackground(Drawable drawable, int i) {
            if (bgImage == null) {
                return;
            }
            if (drawable != null) {
                bgImage.setImageDrawable(drawable);
            } else {
                bgImage.setImageResource(R.drawable.ic_bg_community_search_brand);
            }
        }
    };

    private ITarget<Drawable> getBackgroundTarget() {
        return backgroundTarget;
    }
}
