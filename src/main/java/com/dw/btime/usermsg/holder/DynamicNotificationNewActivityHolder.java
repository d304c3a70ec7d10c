/*
 * Binds a full activity card onto a BabyDynamicNewActivityItemView. It gathers paddings, photo
 * margin and screen width for layout, resets and loads the avatar, wires the stored listeners and
 * passes the item to the view. Up to nine images are then prepared and loaded in one batch. If an
 * audio callback is set, it receives the activity id, the audio zone and the position. The cached
 * view lets getVideoView, isOverHafHeight and resetActImage reach the card after binding. Before
 * the first successful setInfo, these return null or false, or do nothing.
 */
package com.dw.btime.usermsg.holder;

import android.content.res.Resources;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.view.ActiListItemView;

public class DynamicNotificationNewActivityHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private DynamicListBaseItemView.OnOperListener operListener;
    private DynamicNotificationAdapter.OnAudioCallback audioCallback;
    /**
     * Assigned only inside setInfo when the row is a BabyDynamicNewActivityItemView, and null
     * until then.
     */
    private BabyDynamicNewActivityItemView activityItemView;
    public DynamicNotificationNewActivityHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(BabyDynamicListBaseItem item, int position) {
        if (item != null && itemView instanceof BabyDynamicNewActivityItemView) {
            // Stored in the field so later calls can reach the view; the local declared below
            // refers to the same object.
            activityItemView = (BabyDynamicNewActivityItemView) itemView;
            Resources res = getContext().getResources();
            int paddingLeft = res.getDimensionPixelSize(R.dimen.acti_content_left_padding);
            int paddingRight = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
            int margin = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
            int width = BTScreenUtils.getScreenWidth(getContext(), true);
            BabyDynamicNewActivityItemView activityItemView = (BabyDynamicNewActivityItemView) itemView;
            activityItemView.setIndex(position);
            activityItemView.setAvatar(null, false);
            activityItemView.setAvatarFileItem(item);
            BTImageLoader.loadImage(getContext(), item.avatarItem, activityItemView.getAvatar(false));
            activityItemView.setOnAvatarClickListener(avatarClickListener);
            // True only for actType 1, which limits loading to the first image below.
            boolean homeworkSingle = item.actType == 1;
            activityItemView.setOnCommentClickListener(commentClickListener);
            activityItemView.setOnOperListener(operListener);
            activityItemView.setInfo(item, width, paddingLeft, paddingRight, margin);
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                // at most 9 images, only the first one for a single-image activity
                int size = Math.min(item.fileItemList.size(), 9);
                if (homeworkSingle) {
                    // Example: with 12 files, size is 9; when homeworkSingle is set it becomes 1
                    // whatever the count.
                    size = 1;
                }
                for (int i = 0; i < size; i++) {
                    FileItem fi = item.fileItemList.get(i);
                    if (fi != null) {
                        fi.isAvatar = false;
                        fi.index = i;
                    }
                    // Each slot is cleared, and each file is tagged with index i so the batch load
                    // maps it to slot i. A null entry only has its slot cleared.
                    activityItemView.setImage(null, i);
                }
                // subList is a view over the same list, so the loader gets the very FileItem
                // objects just tagged.
                BTImageLoader.loadImages(getContext(), item.fileItemList.subList(0, size), activityItemView);
            }
            if (audioCallback != null) {
                // Called on every bind, whether or not the item has files.
                audioCallback.onAudioCallback(item.actId, activityItemView.getAudioZone(), position);
            }
        }
    }

    public void notifyLikeOrComment(BabyDynamicListBaseItem item) {
        // Forwards a like or comment refresh to the current row view without a full rebind; null
        // items and other view types are ignored.
        if (item != null && itemView instanceof BabyDynamicNewActivityItemView) {
            ((BabyDynamicNewActivityItemView)itemView).notifyLikeOrComment(item);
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

    public AutoFixedTextureView getVideoView() {
        if (activityItemView != null) {
            return activityItemView.getVideoView();
        }
        return null;
    }

    public boolean isOverHafHeight(boolean total) {
        return activityItemView != null && activityItemView.isOverHafHeight(total);
    }

    public void resetActImage() {
        if (activityItemView != null) {
            activityItemView.resetActImage();
        }
    }

}
