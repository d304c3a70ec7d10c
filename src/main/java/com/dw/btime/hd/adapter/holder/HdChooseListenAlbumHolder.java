/*
 * Binds one album row in a list for choosing an album to listen to, with a title, a description, a
 * choose button and a cover image. The button's background, color and text follow the item's
 * selected flag. A click on the button reports the bound item through the callback, but only while
 * the album is not yet selected. The cover is loaded through one target kept per holder, which
 * shows a default image when no drawable arrives.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class HdChooseListenAlbumHolder extends BaseRecyclerImgHolder {
    private ImageView coverIv;
    private MonitorTextView chooseTv;
    private MonitorTextView titleTv;
    private MonitorTextView descTv;
    /**
     * Last item passed to setInfo. The choose click reads it, so it stays null until the first
     * non-null bind.
     */
    private HdChooseListenAlbumItem item;
    public static int getLayoutId(){
        return R.layout.item_hd_choose_listen_album;
    }

    private OnSelectClickCallback callback;

    public HdChooseListenAlbumHolder(View itemView) {
        super(itemView);
        coverIv = (ImageView) itemView.findViewById(R.id.choose_listen_album_iv);
        chooseTv = (MonitorTextView) itemView.findViewById(R.id.choose_listen_album_choose_tv);
        titleTv = (MonitorTextView) itemView.findViewById(R.id.choose_listen_album_title);
        descTv = (MonitorTextView) itemView.findViewById(R.id.choose_listen_album_desc);

        chooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when there is no callback, no bound item, or the album is
                // already selected, so a selected album cannot be reported again.
                if (null != callback && item != null && !item.selected) {
                    callback.onSelectClick(item);
                }
            }
        });

    }

    public void setInfo(HdChooseListenAlbumItem item) {
        // A null item leaves the row and the stored item unchanged.
        if (null == item) {
            return;
        }
        this.item = item;
        titleTv.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
        descTv.setBTText(TextUtils.isEmpty(item.desc) ? "" : item.desc);

        // Selected albums get the selected background, the assist color and the selected text;
        // others get the select styling.
        if (item.selected) {
            chooseTv.setBackgroundResource(R.drawable.bg_hd_choose_album_selected);
            chooseTv.setTextColor(getResources().getColor(R.color.text_assist));
            chooseTv.setText(R.string.str_hd_choose_listen_album_selected);
        } else {
            chooseTv.setBackgroundResource(R.drawable.bg_hd_choose_album_select);
            chooseTv.setTextColor(getResources().getColor(R.color.text_Y1));
            chooseTv.setText(R.string.str_hd_choose_listen_album_select);
        }

        // The display size from dimension resources is written onto the item's FileItem before
        // loading, so the request carries the cover size. The load still starts when the FileItem
        // is null.
        FileItem fileItem = item.coverItem;
        if (fileItem != null) {
            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.hd_choose_listen_album_height);
            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.hd_choose_listen_album_width);
        }
        ImageLoaderUtil.loadImage(getContext()
                ,fileItem
                ,coverTarget);
    }

    /**
     * Optional; without a callback, choose clicks do nothing.
     */
    public void setCallback(OnSelectClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Created once per holder, so every load for this row goes to the same target and the same
     * coverIv. A null result falls back to the default audio cover.
     */
    private SimpleITarget<Drawable> coverTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int policy) {
            setCover(result, policy);
        }

        public void setCover(Drawable draw,int policy) {
            if(draw!=null){
                coverIv.setImageDrawable(draw);
            }else {
                coverIv.setImageResource(R.drawable.ic_hd_audio_play_default);
            }
        }
    };

    public interface OnSelectClickCallback {
        void onSelectClick(HdChooseListenAlbumItem item);
    }

}
