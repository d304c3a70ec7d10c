/*
 * Binds one event-tip row in a goods detail list: a description, an arrow that appears only when
 * the item has a URL, and an icon whose height is fixed at 52dp while its width follows the
 * image's aspect ratio. setInfo works out that size from the first file item, writes it onto both
 * the item and the icon's layout params, then starts an image load. The load reports back through
 * mIconTarget, which fills, hides or colours the icon.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallEventTipItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallGoodsDetailEventTipHolder extends BaseRecyclerHolder {

    private ImageView icon_iv;
    private ImageView arr_iv;
    private TextView des_tv;
    private View root_view;

    public MallGoodsDetailEventTipHolder(View itemView) {
        super(itemView);
        icon_iv = (ImageView) findViewById(R.id.icon);
        arr_iv = (ImageView) findViewById(R.id.arrow_iv);
        des_tv = (TextView) findViewById(R.id.des_tv);
        root_view = findViewById(R.id.root_view);
        root_view.setBackgroundResource(R.color.bg_card_item);
    }

    public void setInfo(MallEventTipItem data) {
        if(data == null)return;

        // A non-empty url is the only thing that shows the arrow; a null or empty one hides it.
        if(!TextUtils.isEmpty(data.url)){
            DWViewUtils.setViewVisible(arr_iv);
        } else{
            DWViewUtils.setViewGone(arr_iv);
        }
        des_tv.setText(data.des);

        // Both sides start at 52dp, so the icon stays square unless usable image dimensions are
        // found below; only the width is ever changed.
        int resultWidth = BTScreenUtils.dp2px(getContext(), 52);
        int resultHeight = BTScreenUtils.dp2px(getContext(), 52);
        FileItem fileItem = null;
        // Only the first entry of fileItemList drives the icon; any further entries are ignored.
        if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
            fileItem = data.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.gsonData)) {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    if (fileData != null && fileData.getHeight() != null && fileData.getWidth() != null
                            && fileData.getHeight() > 0 && fileData.getWidth() > 0) {
                        // This keeps the aspect ratio at a fixed height. For example, at 156px
                        // height a 200x100 image gives 156*200/100 = 312px wide. The checks for
                        // positive values above keep the division away from zero, and integer
                        // division truncates the result.
                        resultWidth = (resultHeight * fileData.getWidth()) / fileData.getHeight();
                    }
                }
                // The computed size is written back onto the item's display size so the loader can
                // ask for the same box. If there is no gsonData, the item keeps the square 52dp
                // default.
                fileItem.displayWidth = resultWidth;
                fileItem.displayHeight = resultHeight;
            }
        }
        // The icon's parent is a RelativeLayout, so its params are cast to that type; the size is
        // applied even when there is no image.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon_iv.getLayoutParams();
        lp.width = resultWidth;
        lp.height = resultHeight;
        icon_iv.setLayoutParams(lp);

        if (fileItem == null) {
            DWViewUtils.setViewGone(icon_iv);
        }else{
            DWViewUtils.setViewVisible(icon_iv);
        }
        // The load is started even when fileItem is null, and the outcome arrives through
        // mIconTarget's callbacks.
        ImageLoaderUtil.loadImage(getContext(), fileItem, mIconTarget);
    }

    private ITarget<Drawable> mIconTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int fromType) {
            loadImage(drawable, fromType);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int fromType) {
            // The drawable passed in is ignored, and the thumb_color resource is shown instead.
            icon_iv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }

        @Override
        public void loadError(Drawable drawable, int fromType) {
            // On failure the icon is hidden instead of being left on the placeholder colour.
            DWViewUtils.setViewGone(icon_iv);
        }

        // A null result hides the icon, and any other result shows it.
        public void loadImage(Drawable drawable, int fromType) {
            if (drawable == null) {
                DWViewUtils.setViewGone(icon_iv);
            } else {
                DWViewUtils.setViewVisible(icon_iv);
                icon_iv.setImageDrawable(drawable);
            }
        }
    };
}
