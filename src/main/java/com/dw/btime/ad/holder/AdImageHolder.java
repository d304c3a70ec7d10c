/*
 * Shows one ad image scaled to the screen width and lays tappable regions over it that open URLs.
 * setInfo sizes the image view and an overlay layout to the screen width times the item's ratio.
 * It then sets up overlay touch handling and loads the first file item into a target that swaps in
 * the result. Touch regions are given as fractions of the overlay's size. A tap inside a region
 * opens its URL through the activity's link handler or a URL helper and logs a click under the
 * row's log tag.
 */
package com.dw.btime.ad.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.btime.R;
import com.dw.btime.ad.item.AdImageItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.HashMap;
import java.util.List;

public class AdImageHolder extends BaseRecyclerHolder {

    private ImageView imageView;
    private RelativeLayout rectParent;

    public AdImageHolder(View itemView) {
        super(itemView);
        imageView = findViewById(R.id.ad_detail_img);
        rectParent = findViewById(R.id.rect_parent);
    }

    /**
     * Routes load callbacks to setImageDrawable. Placeholder and error states both pass null,
     * which shows the thumb colour instead of an image.
     */
    private ITarget<Drawable> drawableTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadedFrom) {
            showDrawable(result,loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadedFrom) {
            setImageDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setImageDrawable(null);
        }

        public void showDrawable(Drawable drawable, int loadedFrom) {
            setImageDrawable(drawable);
        }
    };

    public void setInfo(AdImageItem imgItem,String logTag){
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        BTScreenUtils.getScreenWidth(getContext());
        FileItem fileItem = null;
        if (imgItem != null) {
            // Height is width times the ratio, so a 1080-pixel screen with a ratio of 0.5 gives a
            // 540-pixel-tall image.
            int imageHeight = (int) (screenWidth * imgItem.imgRatio);
            if (imgItem.fileItemList != null && !imgItem.fileItemList.isEmpty()) {
                fileItem = imgItem.fileItemList.get(0);
                // Only the first file item is loaded, and its display size is set to the computed
                // box before the load request reads it.
                fileItem.displayWidth = screenWidth;
                fileItem.displayHeight = imageHeight;
                fileItem.isThumb = false;
            }
            // Layout params are only replaced when the measured size differs, so rebinding at the
            // same size skips a new layout. A view not yet laid out measures 0 and always gets new
            // params.
            if (imageView.getWidth() != screenWidth
                    || imageView.getHeight() != imageHeight) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                if (lp == null) {
                    // Fallback params used when none exist; width and height are overwritten right
                    // below, so only the params class matters.
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = screenWidth;
                lp.height = imageHeight;
                imageView.setLayoutParams(lp);
            }
            if (rectParent.getWidth() != screenWidth
                    || rectParent.getHeight() != imageHeight) {
                ViewGroup.LayoutParams lp = rectParent.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = screenWidth;
                lp.height = imageHeight;
                rectParent.setLayoutParams(lp);
            }
            // Touch handling is set again on every bind, so a recycled holder drops the previous
            // item's regions.
            setupTouchRects(imgItem.rectUrls,logTag);
        }
        if(fileItem == null){
            DWViewUtils.setViewVisible(imageView);
            ImageLoaderUtil.loadImage(itemView.getContext(), null, drawableTarget);
        }else{
            DWViewUtils.setViewVisible(imageView);
            ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, drawableTarget);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchRects(@Nullable List<AdOverlayRectUrl> rectUrls, String logTag) {
        if(rectUrls != null && !rectUrls.isEmpty()){
            rectParent.setOnTouchListener((View v, final MotionEvent event) ->
                handleRectTouch(rectUrls,logTag,v,event)
            );
        }else{
            // With no regions the overlay's listener is replaced through BTViewUtils instead, so
            // no earlier region listener survives a rebind.
            BTViewUtils.setOnTouchListenerReturnTrue(rectParent);
        }
    }

    /**
     * Scans regions in list order, and the first region containing the touch decides the result.
     * Returning true for ACTION_DOWN inside a region claims the gesture, so the matching ACTION_UP
     * reaches this listener. Touches outside every region return false.
     */
    private boolean handleRectTouch(
            @NonNull List<AdOverlayRectUrl> rectUrls,
            String logTag,
            View v, MotionEvent event) {
        for (AdOverlayRectUrl rectUrl : rectUrls) {
            if (rectUrl == null) {
                continue;
            }
            BTRect btRect = rectUrl.getTouchRt();
            if (btRect == null) {
                continue;
            }
            // Region coordinates are fractions of the overlay size. For an overlay of 1000 by 500
            // and a rect of x 0.1, y 0.2, width 0.3 and height 0.4, the hit box spans 100 to 400
            // horizontally and 100 to 300 vertically.
            float rx = btRect.getX() * rectParent.getWidth();
            float ry = btRect.getY() * rectParent.getHeight();
            float rw = btRect.getWidth() * rectParent.getWidth();
            float rh = btRect.getHeight() * rectParent.getHeight();
            final float x = event.getX();
            final float y = event.getY();
            if (x >= rx && x <= rx + rw && y >= ry && y <= ry + rh) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && !TextUtils.isEmpty(rectUrl.getUrl())) {
                    openClickUrl(getContext(), rectUrl.getUrl());
                    // log click
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("Type2", "Button");
                    // A missing priority is logged as an empty string.
                    ext.put("Id2", rectUrl.getPriority() == null? "": String.valueOf(rectUrl.getPriority()));
                    AliAnalytics.logAdV3(logTag, "Click", rectUrl.getLogTrackInfo(), ext);
                    return true;
                }
            }
        }
        return false;
    }


    private void setImageDrawable(Drawable drawable) {
        if (imageView != null) {
            // Null shows the thumb colour resource as a placeholder.
            if(drawable == null){
                imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }else{
                imageView.setImageDrawable(drawable);
            }
        }
    }

    private void openClickUrl(Context context, String url) {
        // Inside a BaseActivity the URL goes to that activity's own click handler. Any other
        // context uses the URL helper with title type 0 and needToWeb set.
        if(context instanceof BaseActivity){
            ((BaseActivity)context).onQbb6Click(url);
        }else{
            Qbb6UrlHelper.getInstance().
                    from(context)
                    .setUrl(url)
                    .setTitleType(0)
                    .needToWeb(true)
                    .start();
        }
    }


}
