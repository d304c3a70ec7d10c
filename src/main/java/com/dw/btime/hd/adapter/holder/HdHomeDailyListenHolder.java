/*
 * Binds a daily-listen album card: cover, title, description, an optional change button and up to
 * two tag chips. Tags are fitted to the screen once and the result is cached on the item through
 * setShowTags. Later binds of the same item rebuild the chips from that cached list without
 * measuring again. Fitting measures the joined tag text against the screen width minus a fixed
 * reserve, dropping tags from the end until they fit or one is left.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdHomeDailyListenItem;
import com.dw.btime.hd.utils.StringUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HdHomeDailyListenHolder extends BaseRecyclerHolder {
    private ImageView coverIv;
    private TextView titleTv;
    private TextView descTv;
    private MonitorTextView changeTv;
    private OnChangeClickCallBack changeClickCallBack;

    public HdHomeDailyListenHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.iv_cover);
        titleTv = itemView.findViewById(R.id.tv_title);
        descTv = itemView.findViewById(R.id.tv_desc);
        changeTv = itemView.findViewById(R.id.tv_change);
        tagsLayout = itemView.findViewById(R.id.ll_hd_daily_listen_tags);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_daily_listen_album1;
    }


    public void setInfo(HdHomeDailyListenItem item) {
        if(item != null){
            FileItem fileItem = null;
            // Only the first file item is used, and it is sized to the cover dimension before
            // loading.
            if(item.fileItemList != null && item.fileItemList.size() > 0){
                fileItem = item.fileItemList.get(0);
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_daily_listen_album_cover_wh);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_daily_listen_album_cover_wh);
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, coverTarget);

            descTv.setText(StringUtils.getNoNullString(item.desc));
            ViewUtils.setViewVisible(descTv);
            titleTv.setText(StringUtils.getNoNullString(item.title));
            // A fresh listener captures the bound item, so the change callback always receives the
            // row's latest item.
            changeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(changeClickCallBack != null){
                        changeClickCallBack.onChangeClick(item);
                    }
                }
            });
            boolean showChange = false;
            // Only theme types 2 and 3 get the change button, which also widens the space reserved
            // when fitting tags.
            if(item.themeType == 2 ||
                    item.themeType == 3){
                showChange = true;
            }
            if(showChange){
                ViewUtils.setViewVisible(changeTv);
            }else{
                ViewUtils.setViewGone(changeTv);
            }

            List<String> showTags = item.getShowTags();
            // The container is emptied and hidden first because a recycled holder still holds the
            // previous row's chips. addTagViews shows it again only when a chip is added.
            tagsLayout.removeAllViews();
            ViewUtils.setViewGone(tagsLayout);
            if(showTags != null){
                addTagViews(showTags);
            }else {
                List<String> tags = item.getTags();
                if (tags != null && !tags.isEmpty()) {
                    List<String> filteredTags = filterTags(tags, showChange);
                    if(filteredTags != null && !filteredTags.isEmpty()){
                        addTagViews(filteredTags);
                    }else{
                        // An empty list is cached when no tag survives, so the non-null check
                        // above skips filtering on the next bind and no chips are shown.
                        filteredTags = new ArrayList<>();
                    }
                    item.setShowTags(filteredTags);
                }
            }
        }
    }

    /**
     * A null result or a load error shows the default audio image; placeholders are ignored.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int status) {

        }

        @Override
        public void loadResult(Drawable drawable, int status) {
            setCoverImage(drawable, status);
        }

        @Override
        public void loadError(Drawable errorDrawable, int status) {
            setCoverImage(null, status);
        }

        public void setCoverImage(Drawable drawable,int status) {
            if (null != coverIv) {
                if (null != drawable) {
                    coverIv.setImageDrawable(drawable);
                } else {
                    coverIv.setImageResource(R.drawable.ic_hd_audio_img_default);
                }
            }
        }
    };

    public void setOnChangeClickCallBack(OnChangeClickCallBack callBack){
        this.changeClickCallBack = callBack;
    }


    private LinearLayout tagsLayout;
    /**
     * Shows at most the first two tags and skips empty strings. The chip at index 1 gets an 8dp
     * start margin. Each chip is a single-line text view at size 11, 20dp tall, with 9dp side
     * padding.
     */
    private void addTagViews(List<String> tags){
        if(tags == null || tags.isEmpty()){
            return;
        }
        if(tags.size() > 2){
            tags = tags.subList(0, 2);
        }
        boolean addTag = false;
        for(int i = 0; i < tags.size(); i++){
            String tag = tags.get(i);
            if(TextUtils.isEmpty(tag)) continue;
            TextView tagTv = new TextView(getContext());
            tagTv.setGravity(Gravity.CENTER);
            tagTv.setTextSize(11);
            int dp9 = BTScreenUtils.dp2px(getContext(), 9f);
            tagTv.setPadding(dp9, 0, dp9, 0);
            tagTv.setMaxLines(1);
            tagTv.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BTScreenUtils.dp2px(getContext(), 20f));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            tagTv.setBackgroundResource(R.drawable.bg_hd_home_select_tag1);
            tagTv.setTextColor(getResources().getColor(R.color.text_link));
            if(i == 1){
                layoutParams.setMarginStart(BTScreenUtils.dp2px(getContext(), 8f));
            }
            tagTv.setLayoutParams(layoutParams);
            tagTv.setText(tag);
            tagsLayout.addView(tagTv);
            addTag = true;
        }
        if(addTag) {
            ViewUtils.setViewVisible(tagsLayout);
        }
    }

    /**
     * Reserves 202dp of the screen width, or 263dp with the change button. Example: a 1080px
     * screen at density 3 with the change button leaves 1080 - 789 = 291px. If the joined tags
     * measure wider than that, the last tag is removed from the passed list and the check repeats.
     * A single remaining tag is returned even when it is too wide.
     */
    private List<String> filterTags(List<String> tags, boolean hasChangeView){
        if(tags == null || tags.isEmpty()) return null;
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        int spaceWidth = 202;
        if(hasChangeView){
            spaceWidth += 61;
        }
        int maxWidth = screenWidth - BTScreenUtils.dp2px(getContext(), spaceWidth);
        int size = tags.size();
        while(size > 0){
            int tagsWidth = measureTagsWidth(tags);
            if(maxWidth >= tagsWidth){
                return tags;
            }
            if(size == 1){
                return tags;
            }
            tags.remove(size - 1);
            size--;
        }
        return null;
    }

    /**
     * Measures only the joined text of the non-empty tags, with no separator, at text size 11, the
     * same size the chips use.
     */
    private int measureTagsWidth(List<String> tags) {
        if(tags == null || tags.isEmpty()) return 0;
        StringBuilder spannableString = new StringBuilder();
        for(String tag : tags){
            if(TextUtils.isEmpty(tag)) continue;
            spannableString.append(tag);
        }
        return ViewUtils.measureTextViewWidth(getContext(), spannableString.toString(), 11);
    }


    /**
     * Implemented by the owner to handle taps on the change button for the given card.
     */
    public interface OnChangeClickCallBack{
        public void onChangeClick(HdHomeDailyListenItem item);
    }
}
