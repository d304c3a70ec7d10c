/*
 * Holder that wraps an ActiListItemView. The base class sends thumbnail loads to it for page types
 * other than 3 and 5. Most methods pass calls on to the view or its ActivityAudioZone and return
 * 0, false or null when either is missing. One setInfo overload binds a timeline ActiListItem and
 * the other binds a class LitActivityItem, and each then starts the matching thumbnail load.
 */
package com.dw.btime.fragment.timeline;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.core.imageloader.request.target.ITarget;

public class ActiListItemViewHolder extends ActiItemBaseViewHolder {
    public static final String S_PART_NOTIFY_TIME_BAR = "s_part_notify_time_bar";
    public static final String S_PART_NOTIFY_COMMENT_LIKE = "s_part_notify_comment_like";

    /**
     * listItemView is null when itemView is not an ActiListItemView, and every method then does
     * nothing or returns its default.
     */
    private ActiListItemView listItemView;

    public ActiListItemViewHolder(View itemView, int pageType, Fragment fragment) {
        super(itemView, pageType, fragment);
        if (itemView instanceof ActiListItemView) {
            listItemView = (ActiListItemView) itemView;
        }
    }

    public ActiListItemView getView() {
        return listItemView;
    }

    /**
     * This method is skipped when the view or impl is null. The reupload listener is set only for
     * page types 2, 0, 9 and 8, and this pageType argument is checked, not mPageType.
     */
    public void setListenerImpl(TimelineAdapterListenerImpl impl, int pageType) {
        if (listItemView != null && impl != null) {
            listItemView.setOnAudioPlayListener(impl.getOnAudioPlayListener());
            listItemView.setOnPhotoClickListener(impl.getOnPhotoCLickListener());
            listItemView.setOnShowOperListener(impl.getOnShowOperListener());
            listItemView.setOnCommentClickListener(impl.getOnCommentClickListener());
            listItemView.setOnSecretTipClickListener(impl.getOnSecretTipClickListener());
            listItemView.setOnUploadPhotoClickListener(impl.getOnUploadPhotoClickListener());
            listItemView.setOnTagClickListener(impl.getOnTagClickListener());
            if (pageType == 2 ||
                    pageType == 0
                    || pageType == 9
                    || pageType == 8
            ) {
                listItemView.setOnReuploadListener(impl.getOnReuploadListener());
            }
        }
    }

    /**
     * The playback status goes to the audio zone, and nothing happens when the row has no audio
     * zone.
     */
    public void setStateChanged(int status) {
        if (listItemView != null) {
            ActivityAudioZone audioZone = listItemView.getAudioZone();
            if (audioZone != null) {
                audioZone.stateChanged(status);
            }
        }
    }

    public void setPosition(int position) {
        if (listItemView != null) {
            ActivityAudioZone audioZone = listItemView.getAudioZone();
            if (audioZone != null) {
                audioZone.setPosition(position);
            }
        }
    }

    /**
     * Returns 0 when there is no view or the row has no audio zone.
     */
    public int getDuration() {
        if (listItemView != null) {
            ActivityAudioZone audioZone = listItemView.getAudioZone();
            if (audioZone != null) {
                return audioZone.getDuration();
            }
        }
        return 0;
    }

    public ActivityAudioZone getAudioZone() {
        if (listItemView != null) {
            return listItemView.getAudioZone();
        }
        return null;
    }

    @Override
    public void onFontChanged() {
        if (listItemView != null) {
            listItemView.onFontChange();
        }
    }

    /**
     * actItem is set before the view bind and before loadActItemThumb, which reads it to pick the
     * video or image path.
     */
    public void setInfo(ActiListItem actItem, int width, int height, int widthPadding,
                        int heightPadding, int voiceWidth, int maxHeight, boolean easyMode, boolean load) {
        this.actItem = actItem;
        if (listItemView != null) {
            listItemView
                    .setInfo(actItem, width, height, widthPadding, heightPadding,
                            voiceWidth, maxHeight, easyMode, load);
        }
        loadActItemThumb();
    }

    /**
     * The class item goes into litActItem, so thumbnails load through loadLitActItemThumb. That
     * method limits audio posts to one image and uses a flat video index.
     */
    public void setInfo(LitActivityItem actItem, int width, int height, int widthPadding, int heightPadding, int voiceWidth, int maxHeight, boolean showTail) {
        this.litActItem = actItem;
        if (listItemView != null) {
            listItemView.setInfo(actItem, width, height, widthPadding, heightPadding, voiceWidth, maxHeight, showTail);
        }
        loadLitActItemThumb();
    }

    public void setProgress(int percent) {
        if (listItemView != null) {
            listItemView.setProgress(percent);
        }
    }

    public void setAudioProgress(int value) {
        if (listItemView != null) {
            listItemView.setAudioProgress(value);
        }
    }

    /**
     * Returns null when there is no view.
     */
    public int[] getPraiseLocation() {
        if (listItemView != null) {
            return listItemView.getPraiseLocation();
        }
        return null;
    }


    /**
     * The base class passes this view to BTImageLoader as the target.
     */
    public ITarget<Drawable> getTarget() {
        return listItemView;
    }

    /**
     * The base class calls this with a null drawable to clear a slot before loading.
     */
    public void setImage(Drawable drawable, int position) {
        if (listItemView != null) {
            listItemView.setImage(drawable, position);
        }
    }

    public AutoFixedTextureView getVideoView() {
        if (listItemView != null) {
            return listItemView.getVideoView();
        }
        return null;
    }

    /**
     * Returns false when there is no view.
     */
    public boolean isOverHafHeight(boolean isEasyMode) {
        if (listItemView != null) {
            return listItemView.isOverHafHeight(isEasyMode);
        }
        return false;
    }

    public void resetActImage() {
        if (listItemView != null) {
            listItemView.resetActImage();
        }
    }

    /**
     * Both notify methods ignore a null item.
     */
    public void notifyTimeBar(BaseItem item) {
        if (listItemView != null && item != null) {
            listItemView.notifyTimeBar(item);
        }
    }

    public void notifyCommentLike(BaseItem item) {
        if (listItemView != null && item != null) {
            listItemView.notifyCommentLike(item);
        }
    }
}
