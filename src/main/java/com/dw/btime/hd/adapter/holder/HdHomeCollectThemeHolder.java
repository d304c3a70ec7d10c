/*
 * Binds a home-screen album card in one of two modes chosen by the caller. The favourites card
 * takes its count from HdMgr's favourite audio list, while a normal theme card shows its first
 * label as a type tag. In both modes the play button's icon reflects a playing flag that is
 * recomputed from HdMusicController on every bind and written back into the item. The button's
 * click goes to whichever callback fits the mode. The cover image loads asynchronously into a
 * shared target that falls back to a default drawable.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdHomeThemeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.StringUtils;
import com.dw.btime.hd.view.OnClickPlayCallBack;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class HdHomeCollectThemeHolder extends BaseRecyclerHolder {
    private ImageView coverIv;
    private ImageView playIv;
    private ProgressBar progressBar;
    private TextView typeTv;
    private TextView titleTv;
    private TextView countTv;
    /**
     * Both callbacks are set by the owner; a null callback makes the matching play click do
     * nothing.
     */
    private OnClickPlayCallBack playCallBack;
    private OnClickCollectCallback collectCallback;

    public HdHomeCollectThemeHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.img_collection_cover);
        playIv = itemView.findViewById(R.id.iv_hd_collect_play);
        progressBar = itemView.findViewById(R.id.progress_hd_collect);
        typeTv = itemView.findViewById(R.id.tv_hd_collect_type);
        titleTv = itemView.findViewById(R.id.tv_hd_collect_title);
        countTv = itemView.findViewById(R.id.tv_hd_collect_count);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_home_collect_theme;
    }

    public void setClickPlayCallBack(OnClickPlayCallBack callBack){
        this.playCallBack = callBack;
    }

    public void setCollectCallback(OnClickCollectCallback callback) {
        this.collectCallback = callback;
    }

    public void setInfo(HdHomeThemeItem item, boolean isCollect) {
        if(item != null){
            titleTv.setText(StringUtils.getNoNullString(item.getTitle()));
            // Only status 1 counts as playing. The mode checks below narrow this to the card that
            // owns the playback.
            int status = HdMusicController.getInstance().getCurPlayStatus();
            boolean isPlaying = false;
            if (status == 1) {
                isPlaying = true;
            }
            if(isCollect){
                List<HDAudioFull> favAudios = HdMgr.getInstance().getFavAudios();
                // With no favourites loaded, the item's description is shown instead of a count.
                // For example, three favourites produce the count string formatted with 3.
                if(favAudios == null || favAudios.isEmpty()){
                    countTv.setText(StringUtils.getNoNullString(item.getDesc()));
                }else{
                    countTv.setText(getResources()
                            .getString(R.string.str_hd_home_collect_audio_count, favAudios.size()));
                }
                DWViewUtils.setViewGone(typeTv);

                int playMode = HdMusicController.getInstance().getCurPlayMode();
                int subMode = HdMusicController.getInstance().getCurSubMode();
                boolean isCollectMode = HdMgr.getInstance().checkCollectPlayMode(playMode, subMode);
                item.setPlaying(isPlaying && isCollectMode ? true : false);
                playIv.setImageResource(item.isPlaying() ? R.drawable.ic_hd_home_theme_pause : R.drawable.ic_hd_home_theme_play);
                // While the item is loading, the progress bar takes the play button's place until
                // loading ends.
                if (item.isLoading()) {
                    DWViewUtils.setViewGone(playIv);
                    DWViewUtils.setViewVisible(progressBar);
                } else {
                    DWViewUtils.setViewVisible(playIv);
                    DWViewUtils.setViewGone(progressBar);
                }
                titleTv.setTextColor(getResources().getColor(R.color.text_normal));
                countTv.setTextColor(getResources().getColor(R.color.text_desc));
            }else {
                countTv.setText(StringUtils.getNoNullString(item.getDesc()));
                DWViewUtils.setViewVisible(typeTv);
                DWViewUtils.setViewVisible(playIv);
                DWViewUtils.setViewGone(progressBar);
                if(CollectionUtils.notEmpty(item.getLabels())) {
                    String label = item.getLabels().get(0);
                    typeTv.setText(StringUtils.getNoNullString(label));
                } else {
                    typeTv.setText("");
                }

                int playMode = HdMusicController.getInstance().getCurPlayMode();
                int subMode = HdMusicController.getInstance().getCurSubMode();
                boolean isNormalMode = HdMgr.getInstance().checkNormalPlayMode(playMode, subMode);
                // Example: with status 1 and a normal play mode, only the card whose themeId
                // equals the controller's current album id shows the pause icon; all others show
                // play.
                boolean curSelect = item.getThemeId() == HdMusicController.getInstance().getCurAlbumId();
                item.setPlaying(isPlaying && curSelect && isNormalMode ? true : false);
                playIv.setImageResource(item.isPlaying() ? R.drawable.ic_hd_home_theme_pause : R.drawable.ic_hd_home_theme_play);

                // Status 1 on the item dims the title and count to the assist colour.
                if (item.getStatus() == 1) {
                    titleTv.setTextColor(getResources().getColor(R.color.text_assist));
                    countTv.setTextColor(getResources().getColor(R.color.text_assist));
                } else {
                    titleTv.setTextColor(getResources().getColor(R.color.text_normal));
                    countTv.setTextColor(getResources().getColor(R.color.text_desc));
                }
            }

            // The listener is replaced on every bind, so it always acts on the item and mode from
            // the latest setInfo call.
            playIv.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCollect) {
                        //点击收藏专辑中的播放按钮
                        if (collectCallback != null) {
                            // Passes true when the card is not currently playing and false when it
                            // is, i.e. the state the tap should switch to.
                            collectCallback.onClickCollectPlay(!item.isPlaying(), item);
                        }
                    } else {
                        if(playCallBack != null){
                            playCallBack.onClickThemePlay(item);
                        }
                    }
                }
            }));

            // Only the first file item is used, sized to the square cover dimension. With no
            // files, null is passed to the loader.
            FileItem fileItem = null;
            if(CollectionUtils.notEmpty(item.getFileItemList())){
                fileItem = item.getFileItemList().get(0);
                if(fileItem != null) {
                    fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.hd_home_theme_cover_wh);
                    fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.hd_home_theme_cover_wh);
                }
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, coverTarget);
        }
    }

    /**
     * Placeholders are ignored, so the cover keeps its current image until a result or error
     * arrives. An error, or a null result, shows the default audio image.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int status) {

        }

        @Override
        public void loadResult(Drawable drawable, int status) {
            setCoverImage(drawable, status);
        }

        @Override
        public void loadError(Drawable errorDrawable, int status) {
            setCoverImage(null,status);
        }

        public void setCoverImage(Drawable drawable,int status) {
            if (null != drawable) {
                coverIv.setImageDrawable(drawable);
            } else {
                coverIv.setImageResource(R.drawable.ic_hd_audio_img_default);
            }
        }
    };

    /**
     * Implemented by the owner to receive favourites-card play taps, with the requested play state
     * and the bound item.
     */
    public interface OnClickCollectCallback {
        public void onClickCollectPlay(boolean play, BaseItem baseItem);
    }
}
