/*
 * Shows one detail image whose box is sized before loading. It also acts as the image loader's
 * target, so the loaded drawable, or a placeholder colour, lands in that box.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.mall.R;
import com.dw.core.imageloader.request.target.ITarget;

public class MallDetailPhotoView extends LinearLayout implements ITarget<Drawable> {
    private ImageView imageView;
    public MallDetailPhotoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(R.layout.mall_photo_detail_item, this);
        imageView = parent.findViewById(R.id.image_detail);
    }

    /**
     * With file data, the box uses the display size, but images narrower than screenWidth are
     * widened to it while keeping their ratio: 540x300 on a 1080 screen becomes 1080x600. Without
     * file data, the image fills the width and wraps its height. The cast requires the image's
     * parent in the layout to be a RelativeLayout.
     */
    public void setItem(FileItem infoPic, int screenWidth) {
        if (infoPic == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (infoPic.fileData != null) {
            lp.width = infoPic.displayWidth;
            lp.height = infoPic.displayHeight;
            if (lp.width < screenWidth) {
                lp.width = screenWidth;
                lp.height = (int) ((float)screenWidth /(float) infoPic.displayWidth * infoPic.displayHeight);
            }
        } else {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(lp);
    }

    public void setBitmap(Drawable drawable) {
        if (drawable == null) {
            imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Placeholder and error both pass null, so the thumb colour fills the image until a real
     * result arrives.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int key) {
        loadResult(null, key);
    }

    @Override
    public void loadError(Drawable drawable, int key) {
        loadResult(null, key);
    }

    @Override
    public void loadResult(Drawable drawable, int key) {
        setBitmap(drawable);
    }
}
