/*
 * Shows sticker thumbnails as StickerItem rows held in the base adapter's items. Binding a row
 * sets its edge margins, toggles the download overlay and loads a thumbnail sized from a dimension
 * resource. It also wires a click listener that passes the sticker id and current position to the
 * subclass's onStickerClick, and registers the view for exposure tracking under pageName.
 * StickerViewHolder adds a press-scale effect and owns the overlay views.
 */
package com.dw.btime.event.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTCircleProgress;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.sticker.StickerData;
import com.dw.btime.event.R;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ViewUtils;

import java.util.List;

public abstract class StickerListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_STICKER = 0;
    /**
     * Both sides come from the same dimension resource, so thumbnails are requested square.
     */
    private int itemWidth, itemHeight;
    private String pageName;

    public StickerListAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        this.itemWidth = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_width_height);
        this.itemHeight = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_width_height);
        this.pageName = pageName;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_STICKER is inflated here, and other types go to the base adapter. The view is
        // inflated without a parent, so its margin params are set by hand, starting with a 3 dp
        // right margin.
        if (viewType == TYPE_STICKER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item_view, null);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = BTScreenUtils.dp2px(parent.getContext(), 3);
            view.setLayoutParams(params);

            return new StickerViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The base binding has already run at this point, and an out-of-range position adds
        // nothing more.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        BaseItem baseItem = items.get(position);

        // The casts to StickerViewHolder below depend on StickerItem rows using TYPE_STICKER,
        // since only that type creates this holder.
        if (baseItem instanceof StickerItem) {
            final StickerItem stickerItem = (StickerItem) baseItem;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

            // Margins are set on every bind because holders are recycled across positions. The
            // first row gets 14 dp left and 3 dp right, the last gets 0 left and 14 dp right, and
            // the rest get 0 left and 3 dp right. A single row matches position 0 first, so it
            // gets 14 dp left and 3 dp right.
            if (params != null) {
                if (position == 0) {
                    params.leftMargin = BTScreenUtils.dp2px(recyclerView.getContext(), 14);
                    params.rightMargin = BTScreenUtils.dp2px(recyclerView.getContext(), 3);
                } else if (position == getItemCount() - 1) {
                    params.leftMargin = 0;
                    params.rightMargin = BTScreenUtils.dp2px(recyclerView.getContext(), 14);
                } else {
                    params.leftMargin = 0;
                    params.rightMargin = BTScreenUtils.dp2px(recyclerView.getContext(), 3);
                }
                holder.itemView.setLayoutParams(params);
            }

            if (stickerItem.showDownload) {
                ((StickerViewHolder) holder).showDownloadUi();
            } else {
                ((StickerViewHolder) holder).hideDownloadUi();
            }

            ((StickerViewHolder) holder).logTrackInfo = stickerItem.logTrackInfoV2;

            // The item's display size is overwritten on each bind, so its FileItem is always
            // loaded at thumbnail size.
            if (stickerItem.fileItem != null) {
                stickerItem.fileItem.displayWidth = itemWidth;
                stickerItem.fileItem.displayHeight = itemHeight;
            }

            ImageLoaderUtil.loadImage(stickerItem.fileItem, ((StickerViewHolder) holder).getImage());

            // The position is read from the holder at click time rather than at bind time, so it
            // follows item moves and can be NO_POSITION for a removed row. The listener is wrapped
            // by ViewUtils.createInternalClickListener with 500.
            holder.itemView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStickerClick(stickerItem.sid, holder.getAdapterPosition());
                }
            }, 500));

            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> logTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, logTrackInfo, logTrackApiList);
        }
    }

    public abstract void onStickerClick(long sid, int position);

    /**
     * A null StickerData leaves sid at 0, the path null and no fileItem. showDownload starts
     * false, and a change shows only after a rebind.
     */
    public static class StickerItem extends BaseItem {
        public long sid;
        public FileItem fileItem;
        public String path;
        public boolean showDownload;
        public StickerItem(int viewType, StickerData data) {
            super(viewType);
            if (data != null) {
                this.sid = data.getSid();
                this.path = data.getThumb();
                this.showDownload = false;
                this.logTrackInfoV2 = data.getLogTrackInfo();
            }

            // fileItem is created only for a non-empty thumb path, so rows without one pass a null
            // fileItem to loadImage.
            if (!TextUtils.isEmpty(path)) {
                fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                fileItem.fitType = 1;
                fileItem.url = path;
            }
        }
    }

    static class StickerViewHolder extends BaseRecyclerHolder {
        private ImageView image;
        private View foreground;
        private BTCircleProgress downloadProgress;

        StickerViewHolder(View itemView) {
            super(itemView);
            foreground = itemView.findViewById(R.id.img_sticker_item_view_foreground);
            downloadProgress = (BTCircleProgress) itemView.findViewById(R.id.progress_sticker_item_view_download);
            image = (ImageView) itemView.findViewById(R.id.img_sticker_item_view);

            // Returning false leaves the event unconsumed, so the click listener still fires. The
            // scale resets on UP or CANCEL, so an aborted press does not leave the row shrunk.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ViewCompat.setScaleX(itemView, 0.95f);
                            ViewCompat.setScaleY(itemView, 0.95f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            ViewCompat.setScaleX(itemView, 1);
                            ViewCompat.setScaleY(itemView, 1);
                            break;
                    }
                    return false;
                }
            });
        }

        /**
         * The image background is cleared while the overlay and progress show, and hideDownloadUi
         * restores a solid background and hides both.
         */
        void showDownloadUi() {
            image.setBackground(null);
            ViewUtils.setViewVisible(foreground);
            ViewUtils.setViewVisible(downloadProgress);
        }

        void hideDownloadUi() {
            image.setBackgroundColor(Color.parseColor("#2b2b2b"));
            ViewUtils.setViewGone(foreground);
            ViewUtils.setViewGone(downloadProgress);
        }

        public ImageView getImage() {
            return image;
        }
    }

}
