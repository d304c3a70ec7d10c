/*
 * Base holder for activity rows that starts thumbnail loading for the bound item. A subclass
 * stores actItem or litActItem in its setInfo and then calls loadActItemThumb or
 * loadLitActItemThumb. These methods mark each FileItem with its slot index and video flag, clear
 * the matching image slots, and hand the files to BTImageLoader together with the fragment.
 * mPageType picks the holder type the load goes to: ActiLocalItemViewHolder for 3,
 * ActiFdNewBabyItemViewHolder for 5 and ActiListItemViewHolder otherwise. If the holder is not
 * that type, nothing is cleared or loaded.
 */
package com.dw.btime.fragment.timeline;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiItemBaseViewHolder extends BaseRecyclerHolder {
    protected ActiListItem actItem;
    private Fragment fragment;
    protected LitActivityItem litActItem;//班级的列表item模型
    /**
     * mPageType selects the branch in loadItemThumb, loadItemThumbs and setHolderImage, and the
     * video index rule.
     */
    protected int mPageType = -1;

    public ActiItemBaseViewHolder(View itemView, int pageType, Fragment fragment) {
        super(itemView);
        this.mPageType = pageType;
        this.fragment = fragment;
    }

    /**
     * If actItem is null, nothing happens.
     */
    public void loadActItemThumb() {
        if (actItem == null) {
            return;
        }
        // An actiType of 1 is handled as video: only the first file is loaded, as a single thumb.
        // On page 3 its index is abs(actId) + 255, so actId -7 gives 262, and on other pages it is
        // 0. A null first file, such as from an empty list, is still passed to the loader.
        if (actItem.actiType == 1) {
            FileItem fileItem = ArrayUtils.getItem(
                    actItem.fileItemList, 0);
            if (fileItem != null) {
                fileItem.index = mPageType == 3 ? (int) (Math.abs(actItem.actId) + 255) : 0;
                fileItem.isVideo = true;
            }
            loadItemThumb(this, fileItem);
            return;
        }
        // Each non-null file gets its list position as index, and its slot is cleared before
        // loading. The whole list, including null entries, is then passed to loadItemThumbs even
        // when it is empty or null.
        if (ArrayUtils.isNotEmpty(actItem.fileItemList)) {
            for (int i = 0; i < actItem.fileItemList.size(); i++) {
                FileItem fileItem = actItem.fileItemList
                        .get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    fileItem.isVideo = false;
                    setHolderImage(this, i);
                }
            }
        }
        loadItemThumbs(this, actItem.fileItemList);

    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void loadItemThumb(ActiItemBaseViewHolder holder, FileItem fileItem) {
        // On page 3 the video thumb is cleared and the file is loaded into the local holder's
        // video view. Pages 5 and other pages clear slot 0 and load into the holder's target.
        if (mPageType == 3) {
            if (holder instanceof ActiLocalItemViewHolder) {
                ActiLocalItemViewHolder audio = (ActiLocalItemViewHolder) holder;
                audio.setVideoThumb(null);
                BTImageLoader.loadImage(fragment, fileItem, audio.getVideoView());
            }
        } else if (mPageType == 5) {
            if (holder instanceof ActiFdNewBabyItemViewHolder) {
                ActiFdNewBabyItemViewHolder localItem = (ActiFdNewBabyItemViewHolder) holder;
                localItem.setImage(null, 0);
                BTImageLoader.loadImage(fragment, fileItem, localItem.getTarget());
            }
        } else {
            if (holder instanceof ActiListItemViewHolder) {
                ActiListItemViewHolder local = (ActiListItemViewHolder) holder;
                local.setImage(null, 0);
                BTImageLoader.loadImage(fragment, fileItem, local.getTarget());
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void loadItemThumbs(ActiItemBaseViewHolder holder, List<FileItem> fileItemList) {
        if (mPageType == 3) {
            if (holder instanceof ActiLocalItemViewHolder) {
                ActiLocalItemViewHolder local = (ActiLocalItemViewHolder) holder;
                BTImageLoader.loadImages(fragment, fileItemList, local.getTarget());
            }
        } else if (mPageType == 5) {
            if (holder instanceof ActiFdNewBabyItemViewHolder) {
                ActiFdNewBabyItemViewHolder localItem = (ActiFdNewBabyItemViewHolder) holder;
                BTImageLoader.loadImages(fragment, fileItemList, localItem.getTarget());
            }
        } else {
            if (holder instanceof ActiListItemViewHolder) {
                ActiListItemViewHolder local = (ActiListItemViewHolder) holder;
                BTImageLoader.loadImages(fragment, fileItemList, local.getTarget());
            }
        }
    }

    /**
     * Passing a null drawable clears the slot at this index, so a recycled row does not show an
     * old image while the new one loads.
     */
    private void setHolderImage(ActiItemBaseViewHolder holder, int index) {
        if (mPageType == 3) {
            if (holder instanceof ActiLocalItemViewHolder) {
                ActiLocalItemViewHolder local = (ActiLocalItemViewHolder) holder;
                local.setImage(null, index);
            }
        } else if (mPageType == 5) {
            if (holder instanceof ActiFdNewBabyItemViewHolder) {
                ActiFdNewBabyItemViewHolder localItem = (ActiFdNewBabyItemViewHolder) holder;
                localItem.setImage(null, index);
            }
        } else {
            if (holder instanceof ActiListItemViewHolder) {
                ActiListItemViewHolder local = (ActiListItemViewHolder) holder;
                local.setImage(null, index);
            }
        }
    }

    //班级的图片加载
    public void loadLitActItemThumb() {
        if (litActItem == null) {
            return;
        }
        // Unlike the timeline path, the video index here is a flat 255 on page 3, with no activity
        // id added.
        if (litActItem.actType == 1) {//视频
            FileItem fileItem = ArrayUtils.getItem(litActItem.fileItemList, 0);
            if (fileItem != null) {
                fileItem.index = mPageType == 3 ? 255 : 0;
                fileItem.isVideo = true;
            }
            loadItemThumb(this, fileItem);
            return;
        }
        //除去视频类型，其他都是需要加载图片的
        if (ArrayUtils.isNotEmpty(litActItem.fileItemList)) {
            // Worked example: with four files and audio, maxNum is 1. Only index 0 is marked and
            // cleared, and the loader gets a new one-element list.
            int maxNum = litActItem.fileItemList.size();
            //语音文件时，只加载一张图
            if (ActiListItemView.hasAudio(litActItem)) {
                maxNum = 1;
            }
            for (int i = 0; i < litActItem.fileItemList.size() && i < maxNum; i++) {//循环加载存在的图片
                FileItem fileItem = litActItem.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    fileItem.isVideo = false;
                    setHolderImage(this, i);
                }
            }
            // The shortened list is copied out of subList, so the loader does not hold a view
            // backed by the item's own list. Unlike loadActItemThumb, an empty or null list skips
            // loading entirely.
            loadItemThumbs(this, maxNum < litActItem.fileItemList.size()
                    ? new ArrayList<FileItem>(litActItem.fileItemList.subList(0, maxNum))
                    : litActItem.fileItemList);
        }
    }
}
