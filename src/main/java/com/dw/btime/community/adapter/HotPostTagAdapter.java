/*
 * Binds the more-tags screen's list: post-tag rows plus a loading footer row. onCreateViewHolder
 * picks a layout by view type. onBindViewHolder fills a tag holder, shows its placeholder, starts
 * an image load into the holder's target, and registers each non-null item's view with analytics
 * under the screen's page name. The inner holder shows a placeholder until the image target
 * delivers a drawable: either a badge with the title's first character or an emoji-style
 * background. It also caps the title width so the hot, PK and video icons beside it still fit on
 * screen.
 */
package com.dw.btime.community.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.MorePostTagActivity;
import com.dw.btime.community.item.PostTagItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.List;
import java.util.regex.Matcher;

public class HotPostTagAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_POST_TAG = 1;
    public static final int TYPE_MORE = 2;
    /**
     * Supplies the image-loading context and the analytics page name; getPageName tolerates it
     * being null.
     */
    private MorePostTagActivity activity;

    public HotPostTagAdapter(MorePostTagActivity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        BaseRecyclerHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_POST_TAG) {
            View view = inflater.inflate(R.layout.item_hot_topic_tag_view, parent, false);
            holder = new PostTagHolder2(view);
        } else if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(view);
            // The footer is created already in loading state, so it shows progress as soon as it
            // scrolls into view.
            moreHolder.setLoading(true);
            holder = moreHolder;
        } else {
            // View types other than TYPE_POST_TAG and TYPE_MORE are left to the base adapter.
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // The base bind still runs first; positions outside items stop here so nothing below reads
        // past the list.
        if (!ArrayUtils.inRange(items, position)) {
            return;
        }
        final BaseItem baseItem = items.get(position);
        if (viewHolder instanceof PostTagHolder2 && baseItem instanceof PostTagItem) {
            PostTagItem postTagItem = (PostTagItem) baseItem;
            PostTagHolder2 postTagHolder2 = (PostTagHolder2) viewHolder;
            // Order matters: bindData runs bindTitle, which sets startsWithEmoji, before
            // setImg(null) reads that flag to choose the placeholder.
            postTagHolder2.bindData(postTagItem);
            FileItem fileItem = null;
            if (postTagItem.fileItemList != null && !postTagItem.fileItemList.isEmpty()) {
                fileItem = postTagItem.fileItemList.get(0);
                if (fileItem != null) {
                    postTagHolder2.setImg(null);
                }
            }
            // The loaded drawable arrives through the holder's imageTarget, which hands it to
            // setImg.
            ImageLoaderUtil.loadImage(activity, fileItem, postTagHolder2.getImageTarget());
        }
        if (baseItem != null) {
            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            // Monitoring is attached on every bind with the item's own track info and ad tracking
            // list, so a recycled view reports the item it now shows.
            AliAnalytics.instance.monitorCommunityView(viewHolder.itemView,getPageName(),logTrackInfo,adTrackApiList);
        }
    }

    private String getPageName() {
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        // Fallback page name, used when the adapter was built without an activity.
        return "Community_Tag_More";
    }

    class PostTagHolder2 extends BaseRecyclerImgHolder {
        /**
         * Reset and recomputed by each bindTitle call; setImg reads it when no image drawable is
         * available.
         */
        private boolean startsWithEmoji = false;
        private MonitorTextView titleText, defaultText;
        private MonitorTextView contentText;
        private ImageView hotIcon, pkIcon, videoIcon;
        private TextView numText;
        private String title;

        /**
         * Routes each load result to setImg; a null result makes setImg fall back to the
         * placeholder.
         */
        SimpleITarget<Drawable> imageTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int errorResId) {
                showDrawable(result, errorResId);
            }

            public void showDrawable(Drawable resource, int errorResId) {
                setImg(resource);
            }
        };

        public PostTagHolder2(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_hot_topic_tag_item);
            defaultText = itemView.findViewById(R.id.tv_hot_topic_tag_item_default);
            titleText = itemView.findViewById(R.id.tv_hot_topic_tag_item_title);
            hotIcon = itemView.findViewById(R.id.iv_hot_topic_tag_item_title_end);
            pkIcon = itemView.findViewById(R.id.iv_pk_topic_tag_item_title_end);
            videoIcon = itemView.findViewById(R.id.iv_video_topic_tag_item_title_end);
            contentText = itemView.findViewById(R.id.tv_hot_topic_tag_item_content);
            numText = itemView.findViewById(R.id.tv_hot_topic_tag_item_num);
        }

        public void bindData(PostTagItem data) {
            if (data == null || data.mPostTag == null) {
                return;
            }
            logTrackInfo = data.mPostTag.getLogTrackInfo();
            bindTitle(data.mPostTag.getTitle(), data.isHot, data.isPk, data.isVideo);
            setContent(data.mPostTag.getDes());
            setNumText(data.mPostTag.getSubDes());
            if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
                FileItem fileItem = data.fileItemList.get(0);
                // If either display dimension of the first file item is zero, both are set to the
                // square tag-image size. The item itself is changed, so the size persists on later
                // binds.
                if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                    fileItem.displayWidth = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.hot_topic_tag_img_width_height);
                    fileItem.displayHeight = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.hot_topic_tag_img_width_height);
                }
            }
            if (img != null) {
                // Paints a plain thumb-colour fill first, so a recycled row does not briefly show
                // the previous tag's image.
                img.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }

        public void bindTitle(String title, boolean isHot, boolean isPk, boolean isVideo) {
            startsWithEmoji = false;
            this.title = title;

            if (!TextUtils.isEmpty(title)) {
                titleText.setBTText(titleText.getContext().getString(R.string.str_post_tag_detail_sign_des_format, title));
            } else {
                // An empty or null title still shows the bare "##" sign.
                titleText.setText("##");
            }
            if (TextUtils.isEmpty(this.title)) {
                defaultText.setText("");
            } else {
                // The badge text is the title's first character. The emoji pattern runs over the
                // whole title, and only a match starting at index 0 sets startsWithEmoji; setImg
                // then hides this badge and uses the emoji background instead.
                String text = this.title.substring(0, 1);
                Matcher m = SmileyParser.getInstance().mNewPattern.matcher(title);
                if (m.find()) {
                    if (m.start() == 0) startsWithEmoji = true;
                }
                defaultText.setBTText(text);
            }
            // Reserved width starts as the tag image size plus three dp_16 gaps. Each visible icon
            // adds its measured width plus 6dp. For example, if the image size were 120px and
            // dp_16 were 32px, the base would be 216; a visible 40px hot icon at a density where
            // 6dp is 12px brings it to 268, leaving a 1080px screen a title max width of 812.
            int endIconsWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.hot_topic_tag_img_width_height) + getContext().getResources().getDimensionPixelOffset(R.dimen.dp_16) * 3;
            // All three icons are measured before their visibility changes, and only the width at
            // index 0 is used, and only for icons that end up visible.
            int[] hotMeasure = DWViewUtils.measureView(hotIcon);
            int[] pkMeasure = DWViewUtils.measureView(pkIcon);
            int[] videoMeasure = DWViewUtils.measureView(videoIcon);
            if (isHot) {
                DWViewUtils.setViewVisible(hotIcon);
                endIconsWidth += hotMeasure[0] + BTScreenUtils.dp2px(getContext(), 6.0F);
            } else {
                DWViewUtils.setViewGone(hotIcon);
            }
            if (isPk) {
                DWViewUtils.setViewVisible(pkIcon);
                endIconsWidth += pkMeasure[0] + BTScreenUtils.dp2px(getContext(), 6.0F);
            } else {
                DWViewUtils.setViewGone(pkIcon);
            }
            if (isVideo) {
                DWViewUtils.setViewVisible(videoIcon);
                endIconsWidth += videoMeasure[0] + BTScreenUtils.dp2px(getContext(), 6.0F);
            } else {
                DWViewUtils.setViewGone(videoIcon);
            }
            titleText.setMaxWidth(BTScreenUtils.getScreenWidth(getContext()) - endIconsWidth);
        }

        public void setContent(String content) {
            if (TextUtils.isEmpty(content)) {
                content = "";
            } else {
                // Only non-empty text is trimmed; null or empty becomes "".
                content = content.trim();
            }
            contentText.setText(content);
        }

        public void setNumText(String numText) {
            this.numText.setText(numText);
        }

        @Override
        public void setImg(Drawable drawable) {
            // Without a drawable, an emoji-leading title gets the emoji background with the badge
            // hidden; any other title gets the plain background with the first-character badge
            // shown. A real drawable always hides the badge.
            if (drawable == null) {
                if (startsWithEmoji) {
                    DWViewUtils.setViewGone(defaultText);
                    img.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
                } else {
                    DWViewUtils.setViewVisible(defaultText);
                    img.setImageResource(R.drawable.icon_default_topic_tag_bg);
                }
            } else {
                DWViewUtils.setViewGone(defaultText);
                img.setImageDrawable(drawable);
            }
        }

        public ITarget<Drawable> getImageTarget() {
            return imageTarget;
        }
    }

}
