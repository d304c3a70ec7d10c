/*
 * Shows a card with a title, a description, a button label and a square icon from a
 * CommunityPostWindowItem. onFinishInflate binds the four child views by id, so setInfo must only
 * run after inflation or it hits null views. Each text view is hidden when its text is empty. The
 * icon shows the thumb_color fill until the image loader reports back through imageTarget.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostWindowItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class CommunityPostWindowView extends RelativeLayout  {

    private MonitorTextView titleView;
    private MonitorTextView descView;
    private MonitorTextView buttonView;
    private ImageView iconView;

    public CommunityPostWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        descView = (MonitorTextView) findViewById(R.id.tv_des);
        buttonView = (MonitorTextView) findViewById(R.id.tv_btn);
    }

    /**
     * A null item leaves the card exactly as it was.
     */
    public void setInfo(CommunityPostWindowItem item){
        if(item != null){
            if(!TextUtils.isEmpty(item.getTitle())){
                titleView.setBTText(item.getTitle());
                DWViewUtils.setViewVisible(titleView);
            }else{
                DWViewUtils.setViewGone(titleView);
            }
            if(!TextUtils.isEmpty(item.getDesc())){
                descView.setBTText(item.getDesc());
                DWViewUtils.setViewVisible(descView);
            }else{
                DWViewUtils.setViewGone(descView);
            }
            if(!TextUtils.isEmpty(item.getButtonText())){
                buttonView.setBTText(item.getButtonText());
                DWViewUtils.setViewVisible(buttonView);
            }else{
                DWViewUtils.setViewGone(buttonView);
            }
            // The icon is reset to the plain fill before each load, so the previous image is not
            // shown while the new one loads.
            iconView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            FileItem fileItem = null;
            // Only the first file item is used. With no file items the icon keeps the plain fill.
            if(item.fileItemList != null && !item.fileItemList.isEmpty()){
                fileItem = item.fileItemList.get(0);
            }
            if(fileItem != null) {
                // Sets both display dimensions on the item itself to 62 sp converted to pixels, so
                // the loader requests a square image of that size.
                fileItem.displayWidth = ScreenUtils.sp2px(getContext(), 62);
                fileItem.displayHeight = ScreenUtils.sp2px(getContext(), 62);
                ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
            }
        }
    }

    /**
     * Placeholder and error both show the thumb_color fill. A result shows the drawable, or the
     * fill when it is null. requestTag is not checked here.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>(){
        @Override
        public void loadResult(Drawable resource, int requestTag) {
            setResultDrawable(resource, requestTag);
        }
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            iconView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        }
        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            iconView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        }
        public void setResultDrawable(Drawable resource, int requestTag) {
            if (iconView != null) {
                if (resource != null) {
                    iconView.setImageDrawable(resource);
                } else {
                    iconView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
                }
            }
        }
    };

    public interface OnPostWindowClickCallback {
        void OnPostWindowClick(CommunityPostItem item);
    }
}
