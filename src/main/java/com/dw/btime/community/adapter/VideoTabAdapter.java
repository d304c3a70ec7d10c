/*
 * Feeds a RecyclerView with video and ad cards, tag descriptions, picture-and-text rows, dividers,
 * and load-more or reload footers. onCreateViewHolder picks a layout and holder for each view
 * type, and onBindViewHolder fills them. The type code from getItemViewType decides which holder
 * and which item subtype each branch casts to, so the items and their type codes must match.
 * layoutMode 2 changes the divider height, the picture-and-text layout and the image size, and it
 * applies the optional background color to video cards. After binding, any non-null item is
 * reported to the analytics monitor.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.PostTagDesHolder;
import com.dw.btime.community.adapter.holder.VideoTabHolder;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class VideoTabAdapter extends BaseRecyclerAdapter {
    /**
     * Video (1) and ad (4) share one layout and holder. A view type outside 1 to 7 makes
     * onCreateViewHolder return null.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;
    public static final int TYPE_AD = 4;
    public static final int TYPE_DES = 5;
    public static final int TYPE_PIC_TEXT = 6;
    public static final int TYPE_RELOAD = 7;

    private Context context;
    private String logSource;
    /**
     * Only the value 2 is checked. Any other value selects the default sizes and layouts.
     */
    private int layoutMode;
    /**
     * May be null, in which case no background color is applied.
     */
    private Integer backColor;

    /**
     * The RecyclerView goes to the base adapter. The other values are kept and read on every
     * create and bind call.
     */
    public VideoTabAdapter(RecyclerView list, Context context, String logSource, int layoutMode, Integer backColor) {
        super(list);
        this.context = context;
        this.logSource = logSource;
        this.layoutMode = layoutMode;
        this.backColor = backColor;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches no case below.
        BaseRecyclerHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case TYPE_VIDEO:
            case TYPE_AD:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_community_video_list, parent, false);
                viewHolder = new VideoTabHolder(itemView, logSource);
                break;
            case TYPE_MORE:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                viewHolder = new RecyclerMoreHolder(itemView);
                break;
            case TYPE_DIV:
                // The divider has no layout file: it is a full-width bare View, 10dp tall in
                // layoutMode 2 and 9dp otherwise.
                itemView = new View(context);
                if (layoutMode == 2) {
                    itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 10)));
                } else {
                    itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 9)));
                }
                viewHolder = new BaseRecyclerHolder(itemView);
                break;
            case TYPE_DES:
                itemView = LayoutInflater.from(context).inflate(R.layout.view_topic_tag_detail_des, parent, false);
                // Replaced with staggered params because onBindViewHolder sets full span only when
                // it finds that params type.
                itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new PostTagDesHolder(itemView);
                break;
            case TYPE_PIC_TEXT:
                // Mode 2 keeps its inflated params. The default layout gets a fixed height from a
                // dimension resource.
                if (layoutMode == 2) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.view_topic_tag_detail_left_right_2, parent, false);
                } else {
                    itemView = LayoutInflater.from(context).inflate(R.layout.view_topic_tag_detail_left_right, parent, false);
                    itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_left_right_view_height)));
                }
                viewHolder = new TopicTagLeftRightHolder(itemView);
                break;
            case TYPE_RELOAD:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_reload, parent, false);
                viewHolder = new RecyclerReloadHolder(itemView);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The casts below assume the item at this position is the subtype that belongs to its type
        // code.
        int type = getItemViewType(position);
        BaseItem item = getItem(position);
        // Only under a StaggeredGridLayoutManager do video and ad cards stay in one column while
        // every other row spans all columns. For example, a TYPE_DIV row (3) gets isFullSpan true
        // and a TYPE_AD row (4) gets false.
        if (recyclerView != null &&
                recyclerView.getLayoutManager() != null &&
                recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            //瀑布流布局
            if (layoutParams != null &&
                    layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                //item占满
                StaggeredGridLayoutManager.LayoutParams layoutParams1 =
                        (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                boolean isFullSpan = type != TYPE_VIDEO && type != TYPE_AD;
                layoutParams1.setFullSpan(isFullSpan);
            }
        }
        if (type == VideoTabAdapter.TYPE_MORE) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            moreHolder.setLoading(true);
        } else if (type == VideoTabAdapter.TYPE_VIDEO || type == VideoTabAdapter.TYPE_AD) {
            VideoTabHolder videoHolder = (VideoTabHolder) holder;
            // The color is applied only in layoutMode 2 and only when set. Otherwise no call is
            // made, so a reused holder is not reset here.
            if (layoutMode == 2) {
                if (this.backColor != null) {
                    videoHolder.setBackColor(this.backColor);
                }
            }
            videoHolder.setItem((FeedsVideoItem) item);
        } else if (type == VideoTabAdapter.TYPE_DES) {
            CommunityPostTagAttachItem infoItem = (CommunityPostTagAttachItem) item;
            PostTagDesHolder desHolder = (PostTagDesHolder) holder;
            // The description row takes backColor in any layout mode.
            if (this.backColor != null) {
                desHolder.itemView.setBackgroundColor(this.backColor);
            }
            desHolder.setContent(infoItem.des);
        } else if (type == VideoTabAdapter.TYPE_PIC_TEXT) {
            CommunityPostTagAttachItem infoItem = (CommunityPostTagAttachItem) item;
            TopicTagLeftRightHolder topicTagLeftRightHolder = (TopicTagLeftRightHolder) holder;
            topicTagLeftRightHolder.bindItem(infoItem);
            // postImg stays null when the list is empty or its first entry is null, and it is
            // still passed to loadImage.
            FileItem postImg = null;
            if (ArrayUtils.isNotEmpty(infoItem.fileItemList)) {
                if (null != infoItem.fileItemList.get(0)) {
                    postImg = infoItem.fileItemList.get(0);
                    // Writes a square display size into the item's own first FileItem. Both sides
                    // use one dimension, chosen by layoutMode.
                    if (layoutMode == 2) {
                        postImg.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height_2);
                        postImg.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height_2);
                    } else {
                        postImg.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
                        postImg.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
                    }
                }
            }
            // Shows the placeholder color first so a recycled row drops the previous picture. The
            // new drawable arrives later through the holder's target.
            topicTagLeftRightHolder.setImg(null);//防止复用
            ImageLoaderUtil.loadImage(context, postImg, topicTagLeftRightHolder.getImageTarget());
        }
        // Registers the row's view with the item's track info, its ad track list, and the
        // adapter's logSource.
        if (null != item) {
            String logTrackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorCommunityView(holder.itemView, logSource, logTrackInfo, adTrackApiList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Only rows bound after this call pick up the new color.
     */
    public void setBackColor(Integer backColor) {
        this.backColor = backColor;
    }

    /**
     * Holder for the picture-and-text row: an image, a title that only some layouts contain, and a
     * description.
     */
    static class TopicTagLeftRightHolder extends BaseRecyclerImgHolder {
        /**
         * Routes loaded drawables through setImg, so a null result also shows the placeholder
         * color.
         */
        SimpleITarget<Drawable> imageTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable place, int requestCode) {
                TopicTagLeftRightHolder.this.setImg(place);
            }
        };
        private MonitorTextView titleView;
        private MonitorTextView desView;

        TopicTagLeftRightHolder(View itemView) {
            super(itemView);
            this.img = itemView.findViewById(R.id.img_topic_tag_left_right_view);
            // titleView is kept only when the inflated layout has that id. Otherwise it stays null
            // and bindItem skips it.
            if (null != itemView.findViewById(R.id.tv_topic_tag_left_right_view_title)) {
                this.titleView = itemView.findViewById(R.id.tv_topic_tag_left_right_view_title);
            }
            this.desView = itemView.findViewById(R.id.tv_topic_tag_left_right_view_des);
        }

        /**
         * 不调用父类实现，空图时显示占位色。
         */
        @Override
        public void setImg(Drawable img) {
            if (img == null) {
                this.img.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                this.img.setImageDrawable(img);
            }
        }

        /**
         * An empty title or description clears that view.
         */
        public void bindItem(CommunityPostTagAttachItem infoItem) {
            // With a null item, the title, the description and logTrackInfo keep their values from
            // the previous bind.
            if (null != infoItem) {
                this.logTrackInfo = infoItem.logTrackInfoV2;
                if (titleView != null && !TextUtils.isEmpty(infoItem.title)) {
                    titleView.setBTText(infoItem.title);
                } else if (titleView != null) {
                    titleView.setBTText("");
                }
                if (!TextUtils.isEmpty(infoItem.des)) {
                    desView.setBTText(infoItem.des);
                } else {
                    desView.setBTText("");
                }
            }
        }

        /**
         * Returns the same target instance on every call, so every load for this holder ends in
         * setImg.
         */
        public ITarget<Drawable> getImageTarget() {
            return imageTarget;
        }
    }
}
