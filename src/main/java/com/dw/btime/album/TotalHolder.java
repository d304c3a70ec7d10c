/*
 * Binds one summary cell of the album: a title picked by itemType, media counts, a video badge and
 * an asynchronously loaded thumbnail. setInfo stores the audio and diary tag flags before it
 * resets the thumbnail and starts the load. setThumbnail reads those flags to choose a fallback
 * icon whenever no drawable is available, both on the reset and on a load error.
 */
package com.dw.btime.album;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class TotalHolder extends BaseRecyclerHolder {

    /**
     * Shared between setInfo and the image callback, so they must be set before any thumbnail call
     * for this cell.
     */
    private boolean tagAudio = false;
    private boolean tagDiary = false;

    /**
     * The placeholder is ignored and a load error is passed on as a null drawable, which selects
     * the fallback icon.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int resId) {

        }

        @Override
        public void loadResult(Drawable result, int resId) {
            onImageResult(result, resId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int resId) {
            onImageResult(null, resId);
        }

        protected void onImageResult(Drawable result, int resId) {
            setThumbnail(result);
        }
    };
    private ImageView thumbnailView;
    private ImageView videoTagView;
    private ImageView maskView;
    private TextView titleView;
    private TextView statisView;

    public TotalHolder(View view) {
        super(view);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        videoTagView = (ImageView) findViewById(R.id.iv_video_tag);
        maskView = (ImageView) findViewById(R.id.iv_mask);
        titleView = (TextView) findViewById(R.id.album_title);
        statisView = (TextView) findViewById(R.id.tv_statis);
    }

    void setInfo(CellItem info) {
        if (info != null) {
            tagAudio = info.isTagAudio;
            tagDiary = info.isTagDiary;
            // item types: 3 favorite, 1 photos, 2 videos, 7 tags, 4 last upload
            if (info.itemType == 3) {
                titleView.setText(R.string.favorite);
            } else if (info.itemType == 1) {
                titleView.setText(R.string.album_all_photo);
            } else if (info.itemType == 2) {
                titleView.setText(R.string.album_all_video);
            } else if (info.itemType == 7) {
                titleView.setText(R.string.str_ft_tag_title);
            } else if (info.itemType == 4) {
                titleView.setText(R.string.album_last_upload_content);
            }
            String mediaInfo = CellItem.getMediaInfo(getContext(), info.photoNum, info.videoNum, info.tagNum);
            // The count line is hidden only when photos, videos and tags are all 0 or below; a
            // single photo is enough to show it.
            if (info.photoNum <= 0 && info.videoNum <= 0 && info.tagNum <= 0) {
                BTViewUtils.setViewGone(statisView);
            } else {
                BTViewUtils.setViewVisible(statisView);
                BTViewUtils.setTextView(statisView, mediaInfo);
            }
            // Tag cells (type 7) never show the video badge, even when their cover item is a
            // video.
            if (info.avatarItem != null && info.avatarItem.isVideo && info.itemType != 7) {
                videoTagView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                videoTagView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
            // Reset first so a recycled holder shows this cell's fallback instead of the previous
            // image while loading.
            setThumbnail(null);
            BTImageLoader.loadImage(getContext(), info.avatarItem, thumbTarget);
        }
    }

    /**
     * Fallback order is audio icon, then diary icon, then plain color. When both tag flags are
     * true the audio icon wins.
     */
    private void setThumbnail(Drawable result) {
        if (result != null) {
            thumbnailView.setImageDrawable(result);
        } else {
            if (tagAudio){
                thumbnailView.setImageResource(R.drawable.ic_album_tag_audio);
            }else if (tagDiary){
                thumbnailView.setImageResource(R.drawable.ic_album_tag_diary);
            }else {
                thumbnailView.setImageResource(R.color.thumb_color);
            }
        }
    }
}
