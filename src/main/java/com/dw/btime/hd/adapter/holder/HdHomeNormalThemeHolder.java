/*
 * Binds one row of up to three theme cards (left, middle, right) and loads their square covers.
 * The constructor sizes the three thumbnail areas once from the screen width. setInfo fills each
 * card's text, colors and play icon through setViewInfo, gives the row's file items a slot number
 * and size, and starts one batch image load. The shared fileItems list links the load back to the
 * views: imageTarget finds the file item whose requestTag matches a finished request and passes
 * its slot number to setCoverDrawable. Card and play clicks go to callbacks read at click time, so
 * these may be set before or after binding.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdHomeNormalThemeItem;
import com.dw.btime.hd.item.HdHomeThemeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.StringUtils;
import com.dw.btime.hd.view.OnClickCallBack;
import com.dw.btime.hd.view.OnClickPlayCallBack;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class HdHomeNormalThemeHolder extends BaseRecyclerHolder {
    private View leftLayout;
    private View middleLayout;
    private View rightLayout;
    private View thumbLeftLayout;
    private View thumbMiddleLayout;
    private View thumbRightLayout;

    private ImageView moreLeftIv;
    private ImageView moreMiddleIv;
    private ImageView moreRightIv;
    private ImageView playLeftIv;
    private ImageView playMiddleIv;
    private ImageView playRightIv;

    private TextView titleLeftTv;
    private TextView titleMiddleTv;
    private TextView titleRightTv;
    private TextView desLeftTv;
    private TextView desMiddleTv;
    private TextView desRightTv;

    /**
     * Side length in pixels of each square thumbnail. It is computed once in the constructor and
     * reused as the display size of every file item loaded.
     */
    private int itemSize;

    private OnClickCallBack clickCallBack;
    private OnClickPlayCallBack clickPlayCallBack;

    /**
     * File items of the row currently bound. setInfo sets this list, and imageTarget reads it to
     * map a finished request back to a slot.
     */
    private List<FileItem> fileItems;

    public HdHomeNormalThemeHolder(View itemView) {
        super(itemView);

        leftLayout = itemView.findViewById(R.id.layout_left);
        rightLayout = itemView.findViewById(R.id.layout_right);
        middleLayout = itemView.findViewById(R.id.layout_middle);

        thumbLeftLayout = itemView.findViewById(R.id.layout_thumb_left);
        thumbMiddleLayout = itemView.findViewById(R.id.layout_thumb_middle);
        thumbRightLayout = itemView.findViewById(R.id.layout_thumb_right);

        moreLeftIv = itemView.findViewById(R.id.img_hd_song_more_left);
        moreMiddleIv = itemView.findViewById(R.id.img_hd_song_more_middle);
        moreRightIv = itemView.findViewById(R.id.img_hd_song_more_right);

        playLeftIv = itemView.findViewById(R.id.iv_hd_home_normal_play_left);
        playMiddleIv = itemView.findViewById(R.id.iv_hd_home_normal_play_middle);
        playRightIv = itemView.findViewById(R.id.iv_hd_home_normal_play_right);

        titleLeftTv = itemView.findViewById(R.id.tv_hd_more_title_left);
        titleMiddleTv = itemView.findViewById(R.id.tv_hd_more_title_middle);
        titleRightTv = itemView.findViewById(R.id.tv_hd_more_title_right);

        desLeftTv = itemView.findViewById(R.id.tv_hd_more_des_left);
        desMiddleTv = itemView.findViewById(R.id.tv_hd_more_des_middle);
        desRightTv = itemView.findViewById(R.id.tv_hd_more_des_right);


        // Screen width minus 16dp of margin on each side and 14dp for the gaps, split in three
        // with integer division. For example, a 1080 px screen where 16dp and 14dp convert to 48
        // px and 42 px gives (1080 - 96 - 42) / 3 = 314 px.
        itemSize = (BTScreenUtils.getScreenWidth(getContext()) - (BTScreenUtils.dp2px(getContext(), 16) * 2)
                - (BTScreenUtils.dp2px(getContext(), 14))) / 3;
        setLayoutParams(thumbLeftLayout, itemSize);
        setLayoutParams(thumbMiddleLayout, itemSize);
        setLayoutParams(thumbRightLayout, itemSize);


    }

    public static int getLayoutId() {
        return R.layout.item_hd_home_noraml_theme;
    }

    /**
     * Receives the results of the batch load started in setInfo. Placeholder and error both pass
     * null, so the slot shows the default cover until a real image arrives.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            dispatchResult(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {
            dispatchResult(null, requestTag);
        }

        @Override
        public void loadError(Drawable errorHolder, int requestTag) {
            dispatchResult(null, requestTag);
        }

        // Scans fileItems for the first entry with the finished request's tag and forwards its
        // index (1 to 3) to setCoverDrawable. A tag with no match changes nothing, and neither
        // does an empty list after a rebind.
        public void dispatchResult(Drawable drawable, int requestTag) {
            if (CollectionUtils.notEmpty(fileItems)) {
                for (int i = 0; i < fileItems.size(); i++) {
                    FileItem fileItem = fileItems.get(i);
                    if (fileItem != null && fileItem.requestTag == requestTag) {
                        setCoverDrawable(drawable, fileItem.index);
                        break;
                    }
                }
            }
        }
    };

    public void setInfo(final HdHomeNormalThemeItem item) {
        if (item == null) {
            return;
        }

        // item1, item2 and item3 fill the left, middle and right cards in that order; a null one
        // hides its card.
        setViewInfo(item.item1, leftLayout, titleLeftTv, desLeftTv, playLeftIv);
        setViewInfo(item.item2, middleLayout, titleMiddleTv, desMiddleTv, playMiddleIv);
        setViewInfo(item.item3, rightLayout, titleRightTv, desRightTv, playRightIv);

        // Must be assigned before loadImages starts so that imageTarget can match the returned
        // request tags against these entries.
        fileItems = item.getAllFileList();

        // The position in the file list decides the slot: entry 0 gets index 1 (left), entry 1
        // gets index 2 (middle) and entry 2 gets index 3 (right). A null entry resets its slot to
        // the default cover instead. Entries after the third keep whatever index they already had.
        if (CollectionUtils.notEmpty(fileItems)) {
            FileItem fileItem = fileItems.get(0);
            if (fileItem != null) {
                fileItem.index = 1;
                fileItem.displayWidth = itemSize;
                fileItem.displayHeight = itemSize;
            } else {
                setViewDrawable(moreLeftIv, null);
            }

            if (fileItems.size() >= 2) {
                FileItem fileItem2 = fileItems.get(1);
                if (fileItem2 != null) {
                    fileItem2.index = 2;
                    fileItem2.displayWidth = itemSize;
                    fileItem2.displayHeight = itemSize;
                } else {
                    setViewDrawable(moreMiddleIv, null);
                }
            }

            if (fileItems.size() >= 3) {
                FileItem fileItem3 = fileItems.get(2);
                if (fileItem3 != null) {
                    fileItem3.index = 3;
                    fileItem3.displayWidth = itemSize;
                    fileItem3.displayHeight = itemSize;
                } else {
                    setViewDrawable(moreRightIv, null);
                }
            }
            ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);
        } else {
            setViewDrawable(moreLeftIv, null);
            setViewDrawable(moreMiddleIv, null);
            setViewDrawable(moreRightIv, null);
        }
    }

    /**
     * Forces the view to a square of itemSize on each side. It edits the view's existing layout
     * params, so the view must already have them, and it reapplies them so the new size gets laid
     * out.
     */
    public void setLayoutParams(View view, int itemSize) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds one card: the title, the first label as the description, the card click, and the play
     * or pause icon. The title uses the assist color when status is 1 and the normal color
     * otherwise.
     */
    public void setViewInfo(final HdHomeThemeItem item, View view, TextView title, TextView des, ImageView playView) {
        if (item != null) {
            DWViewUtils.setViewVisible(view);
            title.setText(StringUtils.getNoNullString(item.getTitle()));
            if (item.getStatus() == 1) {
                title.setTextColor(getResources().getColor(R.color.text_assist));
            } else {
                title.setTextColor(getResources().getColor(R.color.text_normal));
            }

            des.setText(CollectionUtils.notEmpty(item.getLabels()) ? item.getLabels().get(0) : "");
            view.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallBack != null) {
                        clickCallBack.onClickCallBack(item);
                    }
                }
            }));

            // The card counts as playing only when the controller reports status 1, its album id
            // equals this theme's id, and HdMgr accepts the current play and sub mode. If any of
            // these fails, the play icon shows. The result is stored on the item, so the play
            // callback receives an item whose playing flag matches the icon.
            int playMode = HdMusicController.getInstance().getCurPlayMode();
            int subMode = HdMusicController.getInstance().getCurSubMode();
            boolean checkMode = HdMgr.getInstance().checkNormalPlayMode(playMode, subMode);
            boolean isPlaying = HdMusicController.getInstance().getCurPlayStatus() == 1;
            boolean isPlaySameAlbum = item.getThemeId() == HdMusicController.getInstance().getCurAlbumId();
            item.setPlaying((isPlaying && isPlaySameAlbum && checkMode));
            playView.setImageResource(item.isPlaying() ? R.drawable.ic_hd_home_theme_pause : R.drawable.ic_hd_home_theme_play);
            playView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickPlayCallBack != null) {
                        clickPlayCallBack.onClickThemePlay(item);
                    }
                }
            }));
        } else {

            // An absent item only hides the card; the text and listeners from an earlier bind stay
            // on the view.
            DWViewUtils.setViewInVisible(view);
        }
    }

    public void setOnClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setClickPlayCallBack(OnClickPlayCallBack clickPlayCallBack) {
        this.clickPlayCallBack = clickPlayCallBack;
    }

    /**
     * Maps a slot number from FileItem.index to its cover view; any other value is ignored.
     */
    private void setCoverDrawable(Drawable resource, int position) {
        switch (position) {
            case 1:
                setViewDrawable(moreLeftIv, resource);
                break;
            case 2:
                setViewDrawable(moreMiddleIv, resource);
                break;
            case 3:
                setViewDrawable(moreRightIv, resource);
                break;
        }
    }

    /**
     * A null drawable shows the default audio cover, which is how failures, placeholders and empty
     * slots are drawn.
     */
    private void setViewDrawable(ImageView view, Drawable resource) {
        if (view != null) {
            if (resource != null) {
                view.setImageDrawable(resource);
            } else {
                view.setImageResource(R.drawable.ic_hd_audio_img_default);
            }
        }
    }
}
