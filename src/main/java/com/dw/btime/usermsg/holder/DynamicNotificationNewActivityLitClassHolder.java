/*
 * Binds a class activity card onto a ClassDynamicNewActivityItemView in the same order as the baby
 * card holder. It decides single-image loading from the activity type and the activity's item
 * list. For activity types that LitActivityItem reports as unknown, it stops right after the
 * view's setInfo, which skips image loading and the audio callback. Listeners must be set before
 * setInfo, and no view reference is kept after binding.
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
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.view.ActiListItemView;

public class DynamicNotificationNewActivityLitClassHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private DynamicListBaseItemView.OnOperListener operListener;
    private DynamicNotificationAdapter.OnAudioCallback audioCallback;
    public DynamicNotificationNewActivityLitClassHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(ClassDynamicListBaseItem item, int position) {
        if (item != null && itemView instanceof ClassDynamicNewActivityItemView) {
            Resources res = getContext().getResources();
            int paddingLeft = res.getDimensionPixelSize(R.dimen.acti_content_left_padding);
            int paddingRight = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
            int margin = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
            int width = BTScreenUtils.getScreenWidth(getContext(), true);
            ClassDynamicNewActivityItemView activityItemView = (ClassDynamicNewActivityItemView) itemView;
            activityItemView.setIndex(position);
            activityItemView.setAvatar(null, false);
            activityItemView.setAvatarFileItem(item);
            activityItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, activityItemView.getAvatar(false));
            // homeworkSingle is true for actType 1. For actType 3 or 7 it is true only when the
            // item list exists and getLitActiItem returns non-null for argument 1. It is false for
            // all other types. Example: actType 3 with a null activity stays false, so up to nine
            // images load.
            boolean homeworkSingle = false;
            if (item.actType == 3 || item.actType == 7) {
                if (item.activity != null && item.activity.getItemList() != null) {
                    if (LitClassUtils.getLitActiItem(item.activity.getItemList(), 1) != null) {
                        homeworkSingle = true;
                    }
                }
            } else if (item.actType == 1) {
                homeworkSingle = true;
            }
            activityItemView.setOnCommentClickListener(commentClickListener);
            activityItemView.setOnOperListener(operListener);
            activityItemView.setInfo(item, width, paddingLeft, paddingRight, margin);
            // This return comes after the view has bound the item, so the text and avatar show,
            // but images and the audio callback are skipped.
            if (LitActivityItem.isUnKnowLitAct(item.actType)) {
                return;
            }
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                // at most 9 images, only the first one for a single-image activity
                int size = Math.min(item.fileItemList.size(), 9);
                if (homeworkSingle) {
                    size = 1;
                }
                for (int i = 0; i < size; i++) {
                    FileItem fi = item.fileItemList.get(i);
                    if (fi != null) {
                        fi.isAvatar = false;
                        fi.index = i;
                    }
                    // Slots are cleared and files are tagged with their index so the batch loader
                    // maps file i to slot i; a null entry only has its slot cleared.
                    activityItemView.setImage(null, i);
                }
                // Only the first size entries are passed; later files are never loaded into the
                // view.
                BTImageLoader.loadImages(getContext(), item.fileItemList.subList(0, size), activityItemView);
            }
            if (audioCallback != null) {
                // Reached for every known activity type, with or without files.
                audioCallback.onAudioCallback(item.actId, activityItemView.getAudioZone(), position);
            }
        }
    }

    public void notifyLikeOrComment(ClassDynamicListBaseItem item) {
        // Refreshes like and comment state on the bound view without reloading images; null items
        // and other view types are ignored.
        if (item != null && itemView instanceof ClassDynamicNewActivityItemView) {
            ((ClassDynamicNewActivityItemView)itemView).notifyLikeOrComment(item);
        }
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setOnOperListener(DynamicListBaseItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnAudioCallback(DynamicNotificationAdapter.OnAudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }
}
