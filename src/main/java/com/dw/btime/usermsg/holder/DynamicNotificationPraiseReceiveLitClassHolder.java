/*
 * Binds one received-praise class dynamic to a ClassDynamicNewActivityItemView. The owner must
 * store the avatar, comment, operation and audio listeners through the setters before binding,
 * because setInfo passes on whatever is held at that moment. setInfo reads paddings and screen
 * width, fills the avatar, text and up to nine images, and then asks the audio callback to bind
 * the row's audio zone for this position.
 */
package com.dw.btime.usermsg.holder;

import android.content.res.Resources;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.ClassDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.view.ActiListItemView;

/**
 * 赞 接受到的 班级动态
 */
public class DynamicNotificationPraiseReceiveLitClassHolder extends BaseRecyclerHolder{
    private DynamicNotificationAdapter.OnAudioCallback audioCallback;
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private DynamicListBaseItemView.OnOperListener operListener;

    public DynamicNotificationPraiseReceiveLitClassHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(ClassDynamicPraiseReceiveItem info, int position){
        // Skips binding when the data is missing or the row was inflated as another view type,
        // since every later step needs the cast view.
        if(info==null||!(itemView instanceof  ClassDynamicNewActivityItemView))
            return;
        boolean hasLitAct;
        Resources res = getContext().getResources();
        int mLeftPadding = res.getDimensionPixelSize(R.dimen.acti_content_left_padding);
        int mRightPadding = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        final int mArrowWidth = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
        // Both paddings, the arrow width and the screen width are passed together into
        // itemView.setInfo below.
        int screenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
        ClassDynamicNewActivityItemView itemView = (ClassDynamicNewActivityItemView) this.itemView;
        itemView.setIndex(position);
        // Passes null to reset the avatar, then loads info.avatarItem into the same avatar view.
        itemView.setAvatar(null, false);
        itemView.setAvatarFileItem(info);
        itemView.setOnAvatarClickListener(avatarClickListener);
        BTImageLoader.loadImage(getContext(), info.avatarItem, itemView.getAvatar(false));
        // hasLitAct is true only when the activity has an item list and
        // LitClassUtils.getLitActiItem returns an item for the argument 1. In that case the images
        // are limited to one.
        hasLitAct = false;
        if(info.activity!=null&&info.activity.getItemList()!=null){
            hasLitAct = LitClassUtils.getLitActiItem(info.activity.getItemList(),1) != null;
        }
        itemView.setOnCommentClickListener(commentClickListener);
        itemView.setOnOperListener(operListener);
        itemView.setInfo(info,screenWidth,mLeftPadding,mRightPadding,mArrowWidth);
        if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
            // At most nine images are bound, or only the first when hasLitAct is set. For example,
            // 12 files give a count of 9, or 1 with hasLitAct.
            int count = Math.min(info.fileItemList.size(), 9);
            if(hasLitAct){
                count = 1;
            }
            for (int i = 0; i < count; i++) {
                FileItem fileItem = info.fileItemList.get(i);
                if(fileItem != null){
                    fileItem.isAvatar = false;
                    // Each bound file item gets index i, which matches the slot cleared by
                    // setImage(null, i).
                    fileItem.index = i;
                }
                itemView.setImage(null,i);
            }
            // count never exceeds the list size, so subList(0, count) stays in range. Files past
            // count are neither reset nor loaded.
            BTImageLoader.loadImages(getContext(),
                    info.fileItemList.subList(0, count), itemView);
        }
        // Runs after the view is bound, so the callback receives this row's audio zone together
        // with actId and position.
        if (audioCallback != null)
            audioCallback.onAudioCallback(info.actId, itemView.getAudioZone(),
                    position);

    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener listener){
        avatarClickListener = listener;
    }
    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener){
        commentClickListener = listener;
    }

    public void setOnOperListener(DynamicListBaseItemView.OnOperListener listener){
        operListener = listener;
    }

    public void setOnAudioCallback(DynamicNotificationAdapter.OnAudioCallback callback) {
        audioCallback = callback;
    }
}
