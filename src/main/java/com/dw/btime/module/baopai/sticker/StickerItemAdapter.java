/*
 * Shows a list of stickers in a RecyclerView. AuthoringSticker data is turned into StickerItem
 * rows, and each row is bound to a ViewHolder that receives its own thumbnail through
 * ImageLoaderUtil and shows a progress view while BPMgr reports that sticker as downloading.
 * Attaching a row logs a view event, and tapping it logs a click event, both with the row's
 * tracking info, before the position and sticker go to the registered listener. setStickers
 * refills the list without notifying the adapter, so a caller that changes the data has to trigger
 * a refresh.
 */
package com.dw.btime.module.baopai.sticker;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.photoeffect.StickerBottomView;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerItemAdapter extends RecyclerView.Adapter<StickerItemAdapter.ViewHolder> {
    /**
     * Built once and then reused: loadStickers clears and refills this same list, so a reference
     * returned by getItems still reflects later setStickers calls.
     */
    private List<StickerItem> items;
    private StickerBottomView bottomView;
    private OnStickerItemClickListener clickListener;
    private String pageName;

    public StickerItemAdapter(StickerBottomView bottomView, List<AuthoringSticker> stickers, String pageName) {
        this.bottomView = bottomView;
        this.pageName = pageName;
        loadStickers(stickers);
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        loadStickers(stickers);
    }

    /**
     * Null input gives an empty list, and null entries are skipped, so positions count only
     * non-null stickers; for example, [a, null, b] yields two rows, with b at position 1.
     */
    private void loadStickers(List<AuthoringSticker> stickers) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (stickers != null) {
            for (AuthoringSticker sticker : stickers) {
                if (sticker == null) {
                    continue;
                }
                StickerItem item = new StickerItem(0, sticker);
                this.items.add(item);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The tracking info comes from the last setInfo, and it is null if the bound item was
        // null.
        if (holder != null) {
            AliAnalytics.logEventV3("TimelineV3", pageName,
                    "View_PicEdit",
                    holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_decorate_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // An out-of-range position leaves the holder as it was bound before.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        holder.setInfo(items.get(position));
        // A fresh listener is set on every bind. It reads the holder's adapter position at click
        // time rather than the bind-time position, so a row that shifted after binding still
        // reports its current sticker.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logEventV3("TimelineV3", pageName,
                        "Click_PicEdit",
                        holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while the holder has no valid
                // position, and this check turns that into a click that does nothing.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                StickerItem item = items.get(position);
                if (item != null) {
                    if (clickListener != null) {
                        clickListener.OnStickerItemClick(position, item.sticker);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<StickerItem> getItems() {
        return items;
    }

    public void setOnStickerItemClickListener(OnStickerItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Implements ITarget so the thumbnail request delivers straight into this holder; sid and
     * logTrackInfo remember what was last bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ITarget<Drawable> {
        private ImageView thumbView;
        public long sid;
        private FanPercentProgressView progressView;
        public String logTrackInfo;
        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_sticker_recommend_item);
            progressView = itemView.findViewById(R.id.pv_sticker_recommend_item);
        }

        public void setInfo(StickerItem info) {
            if (info != null) {
                this.sid = info.sid;
                this.logTrackInfo = info.logTrackInfo;
                ImageLoaderUtil.loadImage(itemView, info.mThumbFileItem, this);
                // The progress state is read from BPMgr at bind time, so a later change shows only
                // after another bind or a direct updateDownloadStatus call.
                updateDownloadStatus(info.sid);
            } else {
                this.logTrackInfo = null;
            }
        }

        public void updateDownloadStatus(long sid) {
            if (BPMgr.getInstance().isStickerDownloading(sid)) {
                ViewUtils.setViewVisible(progressView);
                // The progress value is fetched without the sid, unlike the downloading check
                // above it.
                progressView.setProgress(BPMgr.getInstance().getStickerDownloadProgress());
            } else {
                ViewUtils.setViewGone(progressView);
            }
        }

        /**
         * Placeholder and error both go through loadResult with null, which fills the thumbnail
         * with thumb_color.
         */
        @Override
        public void loadPlaceholder(@Nullable Drawable defDrawable, int type) {
            loadResult(null, type);
        }

        @Override
        public void loadError(@Nullable Drawable defDrawable, int type) {
            loadResult(null, type);
        }

        @Override
        public void loadResult(@Nullable Drawable result, int type) {
            if (result == null) {
                thumbView.setImageResource(R.color.thumb_color);
            } else {
                thumbView.setImageDrawable(result);
            }
        }
    }

    /**
     * Receives the adapter position and the raw AuthoringSticker of the tapped row.
     */
    public interface OnStickerItemClickListener {
        void OnStickerItemClick(int position,AuthoringSticker sticker);
    }
}
