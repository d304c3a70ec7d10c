/*
 * Builds a vertical card from a CommunityPromItem: title, first tag, top divider, close button and
 * a SimplePictureGridView filled with the item's file list. It also acts as an ITarget<Drawable>
 * for image requests. setInfo keeps the item's list in fileItems, and when a request finishes,
 * loadResult or loadError finds the FileItem whose requestTag matches and passes the drawable to
 * the grid cell at that item's index. So setInfo has to run before results arrive, or they are
 * dropped, and setNeedTopDivider only affects the next setInfo.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.provider.view.SimplePictureGridView;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

/**
 * Multi picture ad in pregnant topic
 */
public class PgntTopicAdMultiPicView extends LinearLayout implements AllowBannerClose, ITarget<Drawable> {
    private SimplePictureGridView picGrid;
    private MonitorTextView titleText;
    private ImageView topDivider;
    private TextView tagText;
    private ImageView closeBtn;
    private boolean needTopDivider = true;
    /**
     * Holds the item's own list reference, not a copy, and is replaced on each setInfo, so results
     * that arrive after a rebind are matched against the new item's list.
     */
    private List<FileItem> fileItems;
    private int leftPadding;
    private int rightPadding;

    public PgntTopicAdMultiPicView(Context context) {
        this(context, null);
    }

    public PgntTopicAdMultiPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicAdMultiPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_ad_multi_pic, this, true);
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        // Unlike the zero top padding, the bottom gets a fixed 14 dp converted to pixels.
        int bottomPadding = BTScreenUtils.dp2px(context, 14);
        setOrientation(VERTICAL);
        setPadding(leftPadding, 0, rightPadding, bottomPadding);

        titleText = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_title);
        tagText = (TextView) findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) findViewById(R.id.img_pgnt_topic_ad_close);
        picGrid = (SimplePictureGridView) findViewById(R.id.view_pgnt_topic_ad_multi_pic);
        picGrid.setAllowChildrenClick(false);
        topDivider = (ImageView) findViewById(R.id.img_pgnt_topic_ad_top_divider);

        setBackgroundResource(R.color.bg_card_item);
    }

    public void setInfo(CommunityPromItem communityPromItem) {
        if (communityPromItem == null) {
            return;
        }
        fileItems = communityPromItem.fileItemList;
        titleText.setBTText(communityPromItem.title);

        // The title view is removed from layout when the title is null or empty.
        if (TextUtils.isEmpty(communityPromItem.title)) {
            DWViewUtils.setViewGone(titleText);
        } else {
            DWViewUtils.setViewVisible(titleText);
        }


        // With a null or empty list the grid is not updated and keeps whatever it showed from an
        // earlier setInfo.
        if (communityPromItem.fileItemList != null && !communityPromItem.fileItemList.isEmpty()) {
            picGrid.setInfo(communityPromItem.fileItemList);
        }


        // Only the first tag is used; a null or empty first tag hides the label.
        if (communityPromItem.tagList != null && communityPromItem.tagList.size() > 0) {
            if (TextUtils.isEmpty(communityPromItem.tagList.get(0))) {
                DWViewUtils.setViewGone(tagText);
            } else {
                DWViewUtils.setViewVisible(tagText);
                tagText.setText(communityPromItem.tagList.get(0));
            }
        } else {
            DWViewUtils.setViewGone(tagText);
        }

        // The divider is shown only with needTopDivider true and an item not marked first.
        if(needTopDivider){
            if(communityPromItem.isFirst){
                DWViewUtils.setViewGone(topDivider);
            }else{
                DWViewUtils.setViewVisible(topDivider);
            }
        }else{
            DWViewUtils.setViewGone(topDivider);
        }

    }

    public void setAllPadding(int left, int top, int right, int bottom){
        leftPadding = left;
        rightPadding = right;
        setPadding(left, top, right, bottom);
    }

    /**
     * Passed straight to the grid; this view keeps no copy of either value.
     */
    public void setMarginAndPaddingValue(int marginSide, int gridSpace){
        picGrid.setMarginAndPaddingValue(marginSide, gridSpace);
    }

    public void setDividerWidth(int width) {
        picGrid.setDividerWidth(width);
    }

    public void setNeedTopDivider(boolean needTopDivider){
        this.needTopDivider = needTopDivider;
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setCloseable(boolean visible) {
        if(visible) {
            DWViewUtils.setViewVisible(closeBtn);
        }else{
            DWViewUtils.setViewInVisible(closeBtn);
        }
    }

    /**
     *  初始化图片时为空，加载完后通知本方法设置图片
     * @param drawable
     * @param index 图片索引
     */
    public void setThumb(Drawable drawable, int index){
        if (picGrid != null) {
            picGrid.setThumb(index, drawable);
        }
    }

    /**
     * Placeholders are ignored; nothing changes until loadResult or loadError.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {

    }

    /**
     * A failed load is treated as a result with a null drawable for the same requestTag.
     */
    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Linear search where the first FileItem with a matching requestTag wins. For example, with
     * items tagged 5, 6 and 7 at indexes 0, 1 and 2, a result for tag 6 calls setThumb with index
     * 1, while an unknown tag or a null list does nothing.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setThumb(drawable, fileItem.index);
                    return;
                }
            }
        }
    }
}
