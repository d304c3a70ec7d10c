/*
 * Builds a vertical card of recommended post tags. It has a header row whose "more" link opens
 * MorePostTagActivity and logs a click under pageSource, then one fixed-height row per tag with
 * title, read count, type icon and a placeholder thumbnail. The view also serves as an image-load
 * target: a finished request is matched by its id against the FileItem list taken in setInfo, and
 * the drawable goes to the row at that FileItem's index. Row clicks are passed, with the row
 * position and the whole item, to the listener set through setOnPostTagClickListener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.MorePostTagActivity;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagsRecommendView extends LinearLayout implements ITarget<Drawable> {

    private CommunityPostTagsItem tagsItem;
    /**
     * Rows in the order they were added, without the header; setThumb indexes into this list.
     */
    private List<View> tagViews;
    private int thumbSize;
    private OnPostTagClickListener tagClickListener;
    private int lineHeight;
    private String pageSource;

    public PostTagsRecommendView(Context context) {
        this(context, null);
    }

    public PostTagsRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTagsRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineHeight = getResources().getDimensionPixelOffset(R.dimen.community_post_tag_line_height);
        tagViews = new ArrayList<>();
        setBackgroundResource(R.color.bg_card_item);
        setOrientation(LinearLayout.VERTICAL);
        thumbSize = getResources().getDimensionPixelOffset(R.dimen.community_post_tag_img_width_height);
    }

    /**
     * Rebuilds the whole card on each call. A null item or one with no tags leaves the view empty,
     * with no header either.
     */
    public void setInfo(CommunityPostTagsItem item,final String pageSource) {
        this.pageSource = pageSource;
        removeAllViews();
        tagViews.clear();
        tagsItem = item;
        if (item != null && item.mTagItems.size() > 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_community_post_tag_head_item, null);
            if (view != null) {
                View moreTagTv = view.findViewById(R.id.more_hot_post_tag_tv);
                if (moreTagTv != null) {
                    moreTagTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = MorePostTagActivity.buildIntent(getContext());
                            getContext().startActivity(intent);

                            HashMap<String, String> properties = new HashMap<String, String>();
                            properties.put("itemType", "Button");
                            properties.put("itemId", "postTag");
                            AliAnalytics.logCommunityV3(pageSource, "Click_More", null, properties);
                        }
                    });
                }
            }
            addTagViews(item);
            // Kept so that later loadResult calls can map request ids back to row indexes.
            fileItems = item.fileItemList;
            if (item.fileItemList != null) {
                for(FileItem fileItem: item.fileItemList) {
                    // A FileItem missing either dimension gets the square thumbnail size for both.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        fileItem.displayWidth = thumbSize;
                        fileItem.displayHeight = thumbSize;
                    }
                }
            }

            // The header is added after the rows but at index 0, so it sits above them.
            addView(view, 0);
        }
    }

    private void addTagViews(CommunityPostTagsItem item) {
        if (item != null) {
            // The loop index is the tag's position in mTagItems and becomes the click position.
            // Null entries get no row.
            int size = item.mTagItems.size();
            for (int i = 0; i < size; i++) {
                PostTagFeedItem tagFeedItem = item.mTagItems.get(i);
                if (tagFeedItem != null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_community_post_tag_item, null);
                    if (view != null) {
                        // The MATCH_PARENT height is only a starting value; the next line replaces
                        // it with the fixed row height.
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.height = lineHeight;
                        view.setLayoutParams(params);
                        view.setOnClickListener(new IndexOnClickListener(i));
                        PostTagViewHolder holder = new PostTagViewHolder(view);
                        if (holder.titleView != null) {
                            holder.titleView.setBTText(tagFeedItem.getTitle());
                        }
                        if (holder.thumbView != null) {
                            // Each row starts with the plain thumb colour until an image result
                            // reaches setThumb.
                            holder.thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                        }
                        if (holder.readView != null) {
                            holder.readView.setText(tagFeedItem.getReadString());
                        }
                        // The params object is already attached to the row, so adding the margin
                        // here still takes effect when the row is added below. Only the last row
                        // gets it.
                        if (i == size - 1) {
                            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.community_post_tag_bottom_margin);
                        }

                        // 根据标签类型在标题右侧显示对应图标
                        if (tagFeedItem.getThumbType() != null) {
                            // The icon is only touched when the type is non-null. Types 1, 2 and 4
                            // each put a different icon to the right of the title, and any other
                            // value clears the compound drawables.
                            if (tagFeedItem.getThumbType() == 1) {
                                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_community_hot_new, 0);
                            } else if (tagFeedItem.getThumbType() == 2) {
                                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_community_pk, 0);
                            } else if (tagFeedItem.getThumbType() == 4) {
                                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_community_videotag, 0);
                            } else {
                                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        }

                        tagViews.add(view);
                        addView(view);
                    }
                }
            }
        }
    }

    /**
     * An index outside tagViews is ignored. A null drawable puts back the placeholder colour.
     */
    public void setThumb(int index, Drawable drawable) {
        if (tagViews != null && index >= 0 && index < tagViews.size()) {
            View view = tagViews.get(index);
            if (view != null) {
                // A fresh holder looks the child views up again on every call, because rows keep
                // no holder of their own.
                PostTagViewHolder holder = new PostTagViewHolder(view);
                if (drawable != null) {
                    holder.thumbView.setImageDrawable(drawable);
                } else {
                    holder.thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }
            }
        }
    }

    public void setOnPostTagClickListener(OnPostTagClickListener listener) {
        tagClickListener = listener;
    }

    static class PostTagViewHolder {
        ImageView thumbView;
        MonitorTextView titleView;
        TextView readView;

        public PostTagViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.img_community_post_tag_thumb);
            titleView = (MonitorTextView) view.findViewById(R.id.tv_community_post_tag_topic);
            readView = (TextView) view.findViewById(R.id.tv_community_post_tag_topic_read);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {

    }

    /**
     * A failed load is handled like a result with no drawable, which shows the placeholder colour.
     */
    @Override
    public void loadError(Drawable error, int requestId) {
        loadResult(null, requestId);
    }

    private List<FileItem> fileItems;

    @Override
    public void loadResult(Drawable result, int requestId) {
        // Only the first FileItem whose requestTag equals the id is used. An id with no match, or
        // a call before setInfo, changes nothing.
        if (fileItems != null) {
            for(FileItem fileItem: fileItems) {
                if(fileItem.requestTag == requestId) {
                    setThumb(fileItem.index, result);
                    return;
                }
            }
        }
    }

    /**
     * Captures the row position when the row is built, so the click reports that position and the
     * current tagsItem.
     */
    public class IndexOnClickListener implements OnClickListener {
        private int position;

        public IndexOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (tagClickListener != null) {
                tagClickListener.onTagClick(position, tagsItem);
            }
        }
    }

    public interface OnPostTagClickListener {
        public void onTagClick(int position, CommunityPostTagsItem item);
    }
}
