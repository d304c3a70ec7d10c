/*
 * Binds a brand-user search result row. setInfo fills the name and introduction and highlights
 * every match of the search text stored by setMatcherStr, so setMatcherStr must be called before
 * setInfo to take effect. It picks the follow button state by comparing the item's uid with the
 * signed-in user's uid, then starts image loads for the avatar and for an optional background. The
 * two ITarget fields receive those loads and fall back to bundled drawables on placeholder or
 * error. Whether backgroundItem exists switches the whole row between white text over a masked
 * image and plain colors with a fixed-height empty header.
 */
package com.dw.btime.search.adapter.holder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.idea.item.PTBrandUserItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTSearchBranUserHolder extends BaseRecyclerHolder {

    /**
     * Treated as a regular expression by highlightMatches; it stays empty until setMatcherStr is
     * called, and an empty value means nothing is highlighted.
     */
    private String matcherStr = "";

    private ImageView backgroundView;//背景

    private View maskView;//蒙版
    private View dividerView;
    private View coverView;//头像圈圈
    private ImageView avatarView;
    private ImageView tagView;
    private MonitorTextView nickView;
    private MonitorTextView desView;
    private MonitorTextView pinpaiDesView;
    private MonitorTextView focusView;
    private OnBrandUserClickCallback brandUserClickCallback;

    /**
     * Read once in the constructor and used as the fallback background width when the background
     * file reports no size.
     */
    private int screenWidth;

    public PTSearchBranUserHolder(View itemView) {
        super(itemView);
        screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
        backgroundView = itemView.findViewById(R.id.iv_bg);
        maskView = itemView.findViewById(R.id.view_mask);
        dividerView = itemView.findViewById(R.id.view_divider);
        coverView = itemView.findViewById(R.id.view_cover);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        tagView = itemView.findViewById(R.id.iv_tag);
        nickView = itemView.findViewById(R.id.tv_nick);
        desView = itemView.findViewById(R.id.tv_des);
        pinpaiDesView = itemView.findViewById(R.id.tv_des_pinpai);
        focusView = itemView.findViewById(R.id.tv_focus);
    }

    /**
     * Colors and visibility are set on both sides of each branch, so a recycled row takes its look
     * from the current item. A null item returns early and leaves the previous row's content in
     * place.
     */
    public void setInfo(final PTBrandUserItem item) {

        if (item == null) return;
        String URL_SPACE_HELP = getResources().getString(R.string.str_space_help);
        //设置姓名
        if (!TextUtils.isEmpty(item.displayName)) {
            nickView.setBTText(highlightMatches(item.displayName.trim(), matcherStr));
        } else {
            // With no display name the text is two copies of the str_space_help resource rather
            // than an empty string, and no highlighting is applied.
            nickView.setText(URL_SPACE_HELP + URL_SPACE_HELP);
        }
        if (item.avatarItem != null) {
            // The avatar is requested at 74dp square, and the default picture is set right away so
            // the row does not show an earlier avatar while the new one loads.
            item.avatarItem.displayHeight = ScreenUtils.dp2px(getContext(), 74);
            item.avatarItem.displayWidth = ScreenUtils.dp2px(getContext(), 74);
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }
        //设置副标题
        IdeaViewUtils.setViewGone(desView);
        // In this layout the plain description is always hidden, and the brand description and
        // brand tag icon are always shown, whatever the item holds.
        IdeaViewUtils.setViewVisible(pinpaiDesView);
        IdeaViewUtils.setViewVisible(tagView);
        tagView.setImageResource(R.drawable.ic_community_brand_page);
        if (!TextUtils.isEmpty(item.introduction)) {
            pinpaiDesView.setBTText(highlightMatches(item.introduction.trim(), matcherStr));
        } else {
            pinpaiDesView.setBTText("");
        }

        //设置关注
        long uid = item.uid;
        long yourUID = UserDataMgr.getInstance().getUID();
        // The signed-in user's own entry gets no follow button.
        if (uid == yourUID) {
            IdeaViewUtils.setViewGone(focusView);
            focusView.setClickable(false);
        } else {//关注、已关注
            // An already-followed user gets a bare, unclickable label with no background or
            // padding. It is shown only when focusByClick is set, and its color depends on whether
            // a background image is present.
            if (item.isFollowed) {
                focusView.setBackground(null);
                focusView.setBTText(getContext().getResources().getString(R.string.str_community_followed));
                focusView.setPadding(0, 0, 0, 0);
                focusView.setClickable(false);
                if (item.focusByClick) {
                    IdeaViewUtils.setViewVisible(focusView);
                    if (item.backgroundItem != null) {
                        focusView.setTextColor(getResources().getColor(R.color.thumb_mask_color));
                    } else {
                        focusView.setTextColor(getResources().getColor(R.color.text_prompt_2));
                    }
                } else {
                    IdeaViewUtils.setViewGone(focusView);
                }
            } else {
                // For an unfollowed user the button is styled and clickable. A new listener is set
                // on each bind, and it captures this item, so a tap always reports the row
                // currently shown.
                IdeaViewUtils.setViewVisible(focusView);
                focusView.setBackgroundResource(R.drawable.shape_community_search_brand_focus);
                focusView.setBTText(getContext().getResources().getString(R.string.str_community_follow));
                focusView.setTextColor(getResources().getColor(R.color.text_white));
                focusView.setClickable(true);
                focusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (brandUserClickCallback != null) {
                            brandUserClickCallback.onFocusClick(item);
                        }
                    }
                });
            }
        }
        ImageLoaderUtil.loadImage(getContext(),
                item.avatarItem, getAvatarTarget());
        if (item.backgroundItem != null) {

            int width = 0;
            int height = 0;
            /** 加载背景时要重新设置size */
            if (!TextUtils.isEmpty(item.backgroundItem.gsonData)) {
                // The background's own pixel size is read from the file data parsed out of
                // gsonData.
                FileData fileData = FileDataUtils.createFileData(item.backgroundItem.gsonData);
                width = V.ti(fileData.getWidth());
                height = V.ti(fileData.getHeight());
            }
            // Example: on a 1080px-wide screen with no size data, the background becomes 1080 x
            // 405, since 1080 * 0.375 = 405.
            if (width == 0 || height == 0) {//没有尺寸时按屏幕宽度和固定比例
                width = screenWidth;
                height = (int) (width * 0.375f);
            }
            // The size is written back into the item so the loader requests it, and the view is
            // then sized to match.
            item.backgroundItem.displayWidth = width;
            item.backgroundItem.displayHeight = height;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
            // Layout params are reassigned only when the size actually differs, which avoids a
            // relayout when a recycled row keeps the same size.
            if (params.width != width || params.height != height) {
                params.width = width;
                params.height = height;
                backgroundView.setLayoutParams(params);
            }

            // White text sits over the image, with the mask shown and the divider hidden; the
            // avatar ring also switches to its on-image variant.
            nickView.setTextColor(getResources().getColor(R.color.text_white));
            desView.setTextColor(getResources().getColor(R.color.text_white));
            pinpaiDesView.setTextColor(getResources().getColor(R.color.text_white));

            IdeaViewUtils.setViewVisible(maskView);
            IdeaViewUtils.setViewGone(dividerView);
            ImageLoaderUtil.loadImage(getContext(), item.backgroundItem, getBackgroundTarget());
            coverView.setBackgroundResource(R.drawable.shape_community_search_avatar_ring_with_bg);
        } else {//没背景
            nickView.setTextColor(getResources().getColor(R.color.text_normal));
            desView.setTextColor(getResources().getColor(R.color.text_desc));
            pinpaiDesView.setTextColor(getResources().getColor(R.color.text_desc));

            IdeaViewUtils.setViewGone(maskView);
            IdeaViewUtils.setViewVisible(dividerView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
            // With no background the header keeps a fixed 114dp height, and its bitmap is cleared
            // so an earlier row's background does not stay on screen.
            params.height = BTScreenUtils.dp2px(getContext(), 114);
            backgroundView.setLayoutParams(params);
            backgroundView.setImageBitmap(null);
            coverView.setBackgroundResource(R.drawable.shape_community_search_avatar_ring);
        }
    }

    /**
     * Affects later setInfo calls only; rows that are already bound are not re-highlighted.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * The search text is used as a regular expression (SearchResultFragment quotes each word). A
     * pattern that does not compile is caught, and the text comes back unhighlighted.
     */
    private SpannableStringBuilder highlightMatches(final String originInfo, String targetInfo) {
        // An empty source gives an empty builder, and an empty pattern gives the text unstyled.
        if (TextUtils.isEmpty(originInfo)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(targetInfo)) {
            return new SpannableStringBuilder(originInfo);
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(originInfo);
        List<Pair<Integer, Integer>> indexList = new ArrayList<>();

        // Matches are collected first and styled afterwards. If compiling or matching throws, any
        // ranges found before the failure are still colored.
        try {
            Pattern pattern = Pattern.compile(targetInfo);
            Matcher matcher = pattern.matcher(originInfo);
            // Example: the pattern ab over the text abcab yields the ranges (0,2) and (3,5), and
            // both are colored text_Y1.
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                indexList.add(new Pair<Integer, Integer>(start, end));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!indexList.isEmpty()) {
            for (int i = 0; i < indexList.size(); i++) {
                // Styling stops at the first range whose end lies past the text length, and the
                // ranges after it stay unstyled.
                if (indexList.get(i).second > spannableString.length()) {
                    break;
                }
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)),
                        indexList.get(i).first, indexList.get(i).second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * One target per holder, reused on every bind. A bitmap result is shown as a circular copy,
     * and any other drawable type shows the default avatar.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadId) {
            applyResult(result, loadId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }

        public void applyResult(Drawable result, int loadId) {
            if (avatarView == null) return;
            if (result instanceof BitmapDrawable) {
                avatarView.setImageBitmap(BitmapUtils.getCircleBitmap(((BitmapDrawable) result).getBitmap(),
                        0));
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    };
    /**
     * Any non-null drawable is shown as loaded. A null result, the placeholder and an error all
     * show the bundled brand background.
     */
    private ITarget<Drawable> backgroundTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadId) {
            applyResult(result, loadId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {
            backgroundView.setImageResource(R.drawable.ic_bg_community_search_brand);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            backgroundView.setImageResource(R.drawable.ic_bg_community_search_brand);
        }

        public void applyResult(Drawable result, int loadId) {
            if (backgroundView == null) return;
            if (result!=null) {
                backgroundView.setImageDrawable(result);
            } else {
                backgroundView.setImageResource(R.drawable.ic_bg_community_search_brand);
            }
        }
    };

    private ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    private ITarget<Drawable> getBackgroundTarget() {
        return backgroundTarget;
    }

    public void setOnBrandUserClickCallback(OnBrandUserClickCallback brandUserClickCallback) {
        this.brandUserClickCallback = brandUserClickCallback;
    }

    /**
     * Receives the bound item when the follow button of an unfollowed row is tapped.
     */
    public interface OnBrandUserClickCallback {
        void onFocusClick(PTBrandUserItem brandUserItem);
    }

}
