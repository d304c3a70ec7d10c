/*
 * Base recycler holder for rows with an image. setImg shows the given drawable, or a placeholder
 * color resource when given null, and does nothing while img is unset. isMultImgs returns false,
 * and setAvatar and setImgWithIndex do nothing at this level.
 */
package com.dw.btime.base_library.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

/**
 * 带有图片的基类holder
 */
public class BaseRecyclerImgHolder extends BaseRecyclerHolder {
    public ImageView img;
    public String key;

    public boolean isMultImgs(){
        return false;
    }
    public void setAvatar(Drawable bm){

    }

    public void setImgWithIndex(Drawable bm,int index){

    }

    public void setImg(Drawable bm) {
        if (img == null) {
            return;
        }
        if (bm != null) {
            img.setImageDrawable(bm);
        } else {
            img.setImageResource(R.color.thumb_color);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BaseRecyclerImgHolder(View view) {
        super(view);
    }
}
