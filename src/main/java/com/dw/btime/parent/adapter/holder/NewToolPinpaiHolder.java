/*
 * Binds one tool entry's thumbnail and title into a row. setInfo starts an image load into
 * thumbTarget for the first file item, or shows the thumb_color fill right away when there is
 * none. A non-empty title is passed to the MonitorTextView's setBTTextSmaller.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.core.imageloader.request.target.ITarget;

public class NewToolPinpaiHolder extends BaseRecyclerHolder {
    private ImageView thumbIv;
    private MonitorTextView titleTv;

    public NewToolPinpaiHolder(View view) {
        super(view);
        thumbIv = view.findViewById(R.id.item_parent_tools_iv);
        titleTv = view.findViewById(R.id.item_parent_tools_tv);
    }

    /**
     * Created once per holder; only a loaded result changes the image, since the placeholder and
     * error callbacks are empty.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int requestId) {
            applyResult(drawable, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestId) {

        }

        @Override
        public void loadError(Drawable drawable, int requestId) {

        }

        private void applyResult(Drawable drawable, int requestId) {
            if (null != thumbIv) {
                // A null result shows a ColorDrawable of thumb_color.
                if (null == drawable) {
                    thumbIv.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
                } else {
                    thumbIv.setImageDrawable(drawable);
                }
            }
        }
    };

    public void setInfo(NewParentToolSubItem item) {
        if (item != null) {
            FileItem thumbItem = null;
            // Only the first file item is used as the thumbnail; a null or empty list starts no
            // load.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                thumbItem = item.fileItemList.get(0);
            }
            if (thumbItem == null) {
                thumbIv.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                // The display size is written on the file item itself from the tool thumbnail
                // dimension resources before the load starts.
                thumbItem.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.newparent_tool_thumb_width);
                thumbItem.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.newparent_tool_thumb_height);
                ImageLoaderUtil.loadImage(getContext(), thumbItem, thumbTarget);
            }

            // A null or empty title is cleared to "" so a reused row shows no stale text.
            if (TextUtils.isEmpty(item.title)) {
                titleTv.setText("");
            } else {
                titleTv.setBTTextSmaller(item.title);
            }
        }
    }
}
