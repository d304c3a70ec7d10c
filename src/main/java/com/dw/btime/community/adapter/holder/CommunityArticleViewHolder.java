/*
 * Shows an article row with its title, a thumbnail loaded from the first attached file, and a
 * divider line. setInfo sizes that file from dimension resources and starts the load. The result
 * comes back through imageTarget, which puts it on the icon view. A null item leaves every view as
 * it was.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityArticleItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class CommunityArticleViewHolder extends BaseRecyclerHolder {
    public ImageView mIconImage;
    public MonitorTextView mContentText;
    public View line;
    public CommunityArticleViewHolder(View itemView) {
        super(itemView);
        mIconImage = itemView.findViewById(R.id.image_article_icon);
        mContentText = itemView.findViewById(R.id.tv_article_content);
        line = itemView.findViewById(R.id.line_article);
    }

    public void setInfo(CommunityArticleItem item){
        if(null != item){
            mContentText.setBTText(item.title);
            // The image is loaded when the item has at least one file; with none, it is cleared.
            // The divider visibility always follows the item's isNeedLine.
            if(null != item.fileItemList && !item.fileItemList.isEmpty()){
                FileItem fileItem = item.fileItemList.get(0);
                // The display size and fitType 2 are written into the item's own FileItem before
                // loading, so the request uses the article thumbnail dimensions.
                fileItem.displayWidth = mIconImage.getContext().getResources().getDimensionPixelOffset(R.dimen.community_article_pic_width);
                fileItem.displayHeight = mIconImage.getContext().getResources().getDimensionPixelOffset(R.dimen.community_article_pic_height);
                fileItem.fitType = 2;
                ImageLoaderUtil.loadImage(mIconImage.getContext(), fileItem, imageTarget);
            }else{
                mIconImage.setImageDrawable(null);
            }
            if(item.isNeedLine){
                DWViewUtils.setViewVisible(line);
            }else{
                DWViewUtils.setViewGone(line);
            }

        }
    }

    /**
     * One target per holder, initialized with the instance so it exists before setInfo runs.
     * requestCode is ignored and every result replaces the icon drawable.
     */
    private SimpleITarget<Drawable> imageTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable place, int requestCode) {
            mIconImage.setImageDrawable(place);
        }
    };

}
