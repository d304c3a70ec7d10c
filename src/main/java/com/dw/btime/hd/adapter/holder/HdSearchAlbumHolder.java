/*
 * Shows one album row in the search results. The title has the search term passed through
 * HDUtils.getAfterMatcherStr before it is shown. The cover is loaded asynchronously into
 * coverTarget, which rounds its corners before display. setMatcherStr must be called before
 * setInfo, because setInfo reads matcherStr when it builds the title.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BitmapUtils;

public class HdSearchAlbumHolder extends BaseRecyclerHolder {
    private ImageView coverView;
    private MonitorTextView titleView;
    private String matcherStr;
    /**
     * One target is kept for the lifetime of the holder, so each load result goes to this holder's
     * coverView. Only a BitmapDrawable result gives a bitmap here; any other drawable, or null,
     * shows the default cover.
     */
    private SimpleITarget<Drawable> coverTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int errCode) {
            setCoverBitmap(result, errCode);
        }

        public void setCoverBitmap(Drawable resource, int errCode) {
            Bitmap bitmap = null;
            if (resource instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) resource).getBitmap();
            }

            if (bitmap != null) {
                try {
                    // Rounds the corners with a 4dp radius. If this throws OutOfMemoryError,
                    // bitmap keeps the unrounded original, so the cover still shows, only with
                    // square corners.
                    bitmap = BitmapUtils.getRoundCornerBitmap(bitmap, BTScreenUtils.dp2px(HdSearchAlbumHolder.this.getContext(), 4));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null) {
                coverView.setImageBitmap(bitmap);
            } else {
                coverView.setImageResource(R.drawable.ic_hd_audio_img_default);
            }

        }
    };

    public HdSearchAlbumHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_album_thumb);
        titleView = itemView.findViewById(R.id.tv_album_title);
    }

    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    public void setInfo(HdChooseListenAlbumItem item) {
        if (item != null) {
            // A null or empty title becomes "" before matching, so getAfterMatcherStr never
            // receives a null title.
            CharSequence title = HDUtils.getAfterMatcherStr(TextUtils.isEmpty(item.title) ? "" : item.title, matcherStr);
            titleView.setBTText(title);

            FileItem coverPathItem = item.coverItem;
            // The cover item's display width and height are both set to the square
            // hd_search_album_img_wh size before the load request. The load is still made when
            // coverItem is null.
            int coverSize = getResources().getDimensionPixelOffset(R.dimen.hd_search_album_img_wh);
            if (coverPathItem != null) {
                coverPathItem.displayWidth = coverSize;
                coverPathItem.displayHeight = coverSize;
            }
            ImageLoaderUtil.loadImage(getContext(), coverPathItem, coverTarget);
        }
    }
}
