/*
 * Binds a single theme card with a cover, title, subtitle, play button and a row of up to three
 * tags. setInfo loads the cover into coverTarget, derives the playing state from the music
 * controller, and wires the play button to the callback. Tags come from the item's cached show
 * tags when there are any. Otherwise the item's labels are trimmed to the available width and the
 * outcome is cached on the item with setShowTags, so later binds skip the measuring. trimTags
 * relies on measureTags, and addTags builds one TextView per tag.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdHomeThemeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.StringUtils;
import com.dw.btime.hd.view.OnClickPlayCallBack;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HdHomeSelectThemeHolder extends BaseRecyclerHolder {

    /**
     * Sum of fixed widths in dp, 221 in total, which trimTags subtracts from the screen width to
     * get the width left for the tag row.
     */
    public static final int OTHER_WIDTH_FOR_TAG_WIDTH = 17 + 23 + 90 + 18 + 73;
    private ImageView coverIv;
    private TextView titleTv;
    private View thumbView;
    private View maskBg;
    private ImageView playBtn;
    private TextView subheadTv;
    private LinearLayout tagsLayout;
    private OnClickPlayCallBack clickPlayCallBack;

    /**
     * Placeholder callbacks are ignored, so the current cover stays until a result or an error
     * arrives; an error shows the default cover. requestTag is not checked, so any request that
     * completes on this target draws into coverIv.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            showCover(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {

        }

        @Override
        public void loadError(Drawable errorHolder, int requestTag) {
            showCover(null, requestTag);
        }

        public void showCover(Drawable result, int requestTag) {
            if (result != null) {
                coverIv.setImageDrawable(result);
            } else {
                coverIv.setImageResource(R.drawable.ic_hd_audio_img_default);
            }
        }
    };


    public HdHomeSelectThemeHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.iv_cover);
        titleTv = itemView.findViewById(R.id.tv_title);
        thumbView = itemView.findViewById(R.id.thumb_view);
        playBtn = itemView.findViewById(R.id.play_btn);
        maskBg = findViewById(R.id.mask_bg);
        subheadTv = findViewById(R.id.tv_subhead);
        tagsLayout = findViewById(R.id.ll_tags);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_home_select_theme;
    }

    public void setClickPlayCallBack(OnClickPlayCallBack clickPlayCallBack) {
        this.clickPlayCallBack = clickPlayCallBack;
    }

    public void setInfo(final HdHomeThemeItem item) {
        if (item == null) {
            return;
        }
        FileItem fileItem = null;
        // Only the first file item is used as the cover, sized to the square cover dimension. With
        // no file items, fileItem stays null and is still passed to loadImage.
        if (item.fileItemList != null && item.fileItemList.size() > 0) {
            fileItem = item.fileItemList.get(0);
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_home_theme_cover_wh);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_home_theme_cover_wh);
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, coverTarget);

        // Same playing test as the card row: controller status 1, the same album id as this theme,
        // and a mode that HdMgr accepts. The result is stored on the item so the play callback
        // sees the state the icon shows.
        int playMode = HdMusicController.getInstance().getCurPlayMode();
        int subMode = HdMusicController.getInstance().getCurSubMode();
        boolean checkMode = HdMgr.getInstance().checkNormalPlayMode(playMode, subMode);
        boolean isPlaying = HdMusicController.getInstance().getCurPlayStatus() == 1;
        boolean isPlaySameAlbum = item.getThemeId() == HdMusicController.getInstance().getCurAlbumId();
        item.setPlaying((isPlaying && isPlaySameAlbum && checkMode));
        if (item.isPlaying()) {
            playBtn.setImageResource(R.drawable.ic_hd_home_theme_pause);
        } else {
            playBtn.setImageResource(R.drawable.ic_hd_home_theme_play);
        }
        playBtn.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickPlayCallBack != null) {
                    clickPlayCallBack.onClickThemePlay(item);
                }
            }
        }));

        subheadTv.setText(StringUtils.getNoNullString(item.getDesc()));
        titleTv.setText(StringUtils.getNoNullString(item.getTitle()));
        if (item.getStatus() == 1) {
            titleTv.setTextColor(getResources().getColor(R.color.text_assist));
        } else {
            titleTv.setTextColor(getResources().getColor(R.color.text_normal));
        }

        List<String> tags = item.getShowTags();

        // Clears the tags from the previous bind and hides the row; addTags shows it again only if
        // it adds a tag.
        tagsLayout.removeAllViews();
        ViewUtils.setViewGone(tagsLayout);

        // A cached list, even an empty one, is used as it is; an empty cache leaves the row hidden
        // without measuring again.
        if (tags != null) {
            addTags(tags);
        } else {
            tags = item.getLabels();
            // With no labels the method returns without caching, so these items are checked again
            // on every bind.
            if (tags == null || tags.isEmpty()) {
                return;
            }
            List<String> showTags = trimTags(tags);
            if (showTags != null && !showTags.isEmpty()) {
                addTags(showTags);
            } else {
                // An empty result is cached as an empty list so that the next bind takes the
                // cached branch.
                showTags = new ArrayList<>();
            }
            item.setShowTags(showTags);
        }

    }

    /**
     * Shows at most the first three tags. Empty strings are skipped but keep their position, so
     * margins follow the original index: with tags "", "a", "b", tag "a" is first on screen yet
     * still gets the 8dp start margin.
     */
    private void addTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        boolean haveTag = false;
        if (tags.size() > 3) {
            tags = tags.subList(0, 3);
        }
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            haveTag = true;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int dp9 = BTScreenUtils.dp2px(getContext(), 9);
            tv.setPadding(dp9, 0, dp9, 0);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    BTScreenUtils.dp2px(getContext(), 20));
            lp.gravity = Gravity.CENTER_VERTICAL;
            tv.setBackgroundResource(R.drawable.bg_hd_home_select_tag1);
            tv.setTextColor(getResources().getColor(R.color.text_link));
            // Tags at positions 1 and 2 get 8dp before them; the tag at position 0 gets none.
            if (i == 1 || i == 2) {
                lp.setMarginStart(BTScreenUtils.dp2px(getContext(), 8));
            }
            tv.setLayoutParams(lp);
            tv.setText(tag);
            tagsLayout.addView(tv);
        }
        if (haveTag) {
            ViewUtils.setViewVisible(tagsLayout);
        }
    }

    // Drops tags from the end until the rest fit the space left for them, keeping at least one.
    private List<String> trimTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        int size = tags.size();
        int screenW = BTScreenUtils.getScreenWidth(getContext());
        int allW = screenW - BTScreenUtils.dp2px(getContext(), OTHER_WIDTH_FOR_TAG_WIDTH);
        // Walks j from the list size down to 1, measuring the remaining tags on each pass. For
        // example, with three labels, 200 px of room and joined text measuring 260 px, the third
        // label is removed; if the first two then measure 180 px, the loop stops with two. When
        // only one remains it is kept even if it does not fit. Removal happens on the passed list
        // itself, so that list must be mutable.
        for (int j = size; j > 0; j--) {
            if (allW >= measureTags(tags)) {
                break;
            } else {
                if (j == 1) {
                    break;
                }
                tags.remove(j - 1);
            }

        }
        return tags;
    }

    /**
     * Width of all non-empty tags joined without separators, measured at text size 11. The padding
     * and margins that addTags adds are not part of this width.
     */
    private int measureTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            sb.append(tag);
        }
        return ViewUtils.measureTextViewWidth(getContext(), sb.toString(), 11);

    }
}
