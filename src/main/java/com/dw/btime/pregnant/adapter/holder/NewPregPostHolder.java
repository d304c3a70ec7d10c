/*
 * Binds a community post card into a PgntTopicView: it sets the click listener, prepares and loads
 * the avatar, sets the post content, then loads at most three thumbnails, with a count shown when
 * there are more. The listener is handed to the view only inside setInfo, so setListener has to be
 * called before setInfo to take effect.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.item.PgntCommunityPostItem;
import com.dw.btime.pregnant.view.PgntTopicView;

import java.util.List;

public class NewPregPostHolder extends BaseRecyclerHolder {
    private PgntTopicView topicView;

    private PgntTopicView.OnClickListener topicClickListener;


    public NewPregPostHolder(View itemView) {
        super(itemView);
        topicView = (PgntTopicView) itemView.findViewById(R.id.pgnt_topic_view);
    }

    public void setInfo(PgntCommunityPostItem mPostItem) {
        if (mPostItem == null) {
            return;
        }
        topicView.setOnTopicClick(topicClickListener);
        FileItem avatarFileItem = mPostItem.getAvatarItem();
        if (avatarFileItem != null) {
            // When no display size is set, both sides use the square avatar dimension so the
            // loader gets a usable size.
            if (avatarFileItem.displayWidth == 0 || avatarFileItem.displayHeight == 0) {
                avatarFileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
                avatarFileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
            }
            avatarFileItem.isAvatar = true;
            avatarFileItem.isSquare = true;
        }

        ImageLoaderUtil.loadImage(getContext(), avatarFileItem, topicView.getAvatarImg());
        topicView.setInfo(mPostItem);


        if(mPostItem.fileItemList != null) {
            // Each of the first three non-null images gets an index matching its slot, and that
            // slot's old thumbnail is cleared so a recycled view does not keep another post's
            // picture.
            for(int i = 0; i < mPostItem.fileItemList.size() && i < 3; i++) {
                FileItem fileItem = mPostItem.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    topicView.setThumb(null, i);
                }
            }
        }
        List<FileItem> mFileItemList = mPostItem.fileItemList;

        // More than three images: for example, 7 images pass 5 to setNum, and only the first 3 are
        // loaded.
        if(mFileItemList != null && mFileItemList.size() > 3) {
            topicView.setNum(mFileItemList.size() - 2);
            mFileItemList = mFileItemList.subList(0, 3);
        }
        if (mFileItemList != null) {
            ImageLoaderUtil.loadImages(getContext(), mFileItemList, topicView);
        }
    }

    public void setListener(PgntTopicView.OnClickListener linkClickListener) {
        this.topicClickListener = linkClickListener;
    }
}
