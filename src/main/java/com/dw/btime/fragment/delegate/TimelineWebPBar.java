/*
 * Shows a timeline tip bar that is inflated from a ViewStub and refilled from an InviteItem. The
 * first updateBar call with a stub present inflates it and caches the child views. Each call then
 * rebinds the close button, the title and description text, the action button and the thumbnail.
 * Depending on which texts are present, the action button is re-anchored by editing its
 * ConstraintLayout params. The thumbnail goes through BTImageLoader into one shared ITarget field,
 * which destroys a replaced animated frame sequence before it sets the new drawable. detach clears
 * rootView, so the next update looks the views up again.
 */
package com.dw.btime.fragment.delegate;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class TimelineWebPBar extends TimelineBaseBar implements IActivityTipData {
    private View rootView;
    private ImageView photoView;
    private ImageView closeView;

    private TextView titleView;
    private TextView descView;
    private TextView lookView;
    private Space   spaceView;

    /**
     * The thumbnail request size is 150 by 94 dp, converted to pixels once at construction using
     * the engine's context.
     */
    private int thumbWidth = BTScreenUtils.dp2px(BTEngine.singleton().getContext(), 150);
    private int thumbHeight  = BTScreenUtils.dp2px(BTEngine.singleton().getContext(), 94);


    public TimelineWebPBar(ViewStub viewStub, int delegateType) {
        super(viewStub, delegateType);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem) {
        super.updateBar(inviteItem);
        // View lookup runs only while rootView is null: on the first update, and again after
        // detach has cleared it.
        if(rootView == null) {

            if(viewStub != null){
                rootView = inflate();
            }
            if(rootView != null){
                photoView = rootView.findViewById(R.id.ve_iv_photo);
                ImageView tagView = rootView.findViewById(R.id.iv_photo_mask);
                tagView.setColorFilter(ContextCompat.getColor(tagView.getContext(), R.color.bg_card_item));
                closeView = rootView.findViewById(R.id.old_baby_close);
                titleView = rootView.findViewById(R.id.tv_video_tip_title);
                descView = rootView.findViewById(R.id.tv_video_tip_tv);
                lookView = rootView.findViewById(R.id.tv_video_look);
                spaceView = rootView.findViewById(R.id.timeline_webp_space);
            }
        }
        if (rootView != null){
            if(closeView != null){
                // A fresh listener replaces the previous one on every update; the close callback
                // is only forwarded if a listener is set when the click happens.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onTimelineTipClickListener != null){
                            onTimelineTipClickListener.onTipClosed();
                        }
                    }
                });
                // An allowClose of 0 hides the close button; any other value shows it.
                if(inviteItem.allowClose == 0){
                    BTViewUtils.setViewGone(closeView);
                }else {
                    BTViewUtils.setViewVisible(closeView);
                }
            }
            // The branches below cover four cases: both texts, title only, description only, or
            // neither. The same views are reused across calls, so any constraint or margin a
            // branch does not assign keeps the value from the layout XML or from an earlier call.
            // The edited params are applied together afterwards, because setLayoutParams is what
            // makes the changed fields take effect.
            if(lookView != null && titleView != null && descView != null) {
                ConstraintLayout.LayoutParams lookParams = (ConstraintLayout.LayoutParams) lookView.getLayoutParams();
                ConstraintLayout.LayoutParams descParams = (ConstraintLayout.LayoutParams) descView.getLayoutParams();
                ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                String title = "";
                String des = "";
                // When both texts are present, both are shown and the button's end constraint is
                // cleared, so it is no longer tied on both sides.
                if (!TextUtils.isEmpty(inviteItem.title) && !TextUtils.isEmpty(inviteItem.des)) {
                    title = inviteItem.title;
                    des = inviteItem.des.toString();
                    BTViewUtils.setViewVisible(titleView);
                    BTViewUtils.setViewVisible(descView);
                    BTViewUtils.setViewGone(spaceView);
                    lookParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                    descView.setGravity(Gravity.START);
                }else if(!TextUtils.isEmpty(inviteItem.title) && TextUtils.isEmpty(inviteItem.des)){
                    title = inviteItem.title;
                    BTViewUtils.setViewVisible(titleView);
                    BTViewUtils.setViewGone(descView);
                    BTViewUtils.setViewGone(spaceView);
                    lookParams.startToStart = titleView.getId();
                    lookParams.endToEnd = titleView.getId();
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    titleParams.topMargin = titleView.getResources().getDimensionPixelSize(R.dimen.timeline_tip_c3_style_title_top_margin);
                    lookParams.topMargin = lookView.getResources().getDimensionPixelSize(R.dimen.timeline_tip_c3_style_look_top_margin);
                    titleView.setGravity(Gravity.CENTER);
                }else if(TextUtils.isEmpty(inviteItem.title) && !TextUtils.isEmpty(inviteItem.des)){
                    des = inviteItem.des.toString();
                    BTViewUtils.setViewGone(titleView);
                    BTViewUtils.setViewVisible(descView);
                    BTViewUtils.setViewGone(spaceView);
                    lookParams.startToStart = descView.getId();
                    lookParams.endToEnd = descView.getId();
                    descParams.topMargin = descView.getResources().getDimensionPixelSize(R.dimen.timeline_tip_c3_style_title_top_margin);
                    descView.setGravity(Gravity.CENTER);
                }else {
                    BTViewUtils.setViewGone(titleView);
                    BTViewUtils.setViewGone(descView);
                    BTViewUtils.setViewVisible(spaceView);
                    lookParams.startToStart = spaceView.getId();
                    lookParams.endToEnd = spaceView.getId();
                    lookParams.topToTop = spaceView.getId();
                    lookParams.bottomToBottom = photoView.getId();
                }
                lookView.setLayoutParams(lookParams);
                descView.setLayoutParams(descParams);
                titleView.setLayoutParams(titleParams);
                bindLookText(inviteItem);
                lookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onBtnClick(TimelineWebPBar.this);
                        }
                    }
                });
                // title and des start as empty strings, so a missing text clears any text left
                // from an earlier item.
                titleView.setText(title);
                descView.setText(des);
            }

            if(photoView != null){
                String videoThumb = inviteItem.thumb;
                int thumbWidth = this.thumbWidth;
                int thumbHeight = this.thumbHeight;
                FileItem fileItem = null;
                // With no thumb URL, fileItem stays null and that null is still passed to the
                // loader.
                if (!TextUtils.isEmpty(videoThumb)) {
                    // The key comes from the current time, so every update builds a request with a
                    // new key.
                    String key = String.valueOf(System.currentTimeMillis());
                    fileItem = new FileItem(0, 0, key);
                    fileItem.setData(videoThumb);
                    fileItem.fitType = 2;
                    // Display size is set only when both dimensions are non-zero.
                    if (thumbWidth != 0 && thumbHeight != 0) {
                        fileItem.displayWidth = thumbWidth;
                        fileItem.displayHeight = thumbHeight;
                    }
                    fileItem.isSkipMemory = true;
                    fileItem.isThumb = false;
                }
                BTImageLoader.loadImage(photoView.getContext(), fileItem, getThumbTarget());
            }
            BTViewUtils.setViewVisible(rootView);
        }
    }
    /**
     * An empty or null btnTitle falls back to the default string resource. A title longer than 5
     * characters keeps its first 4 plus "...", so "Watch now" (9) becomes "Watc...", while a
     * 5-character title is shown whole.
     */
    private void bindLookText(TimeLineTipMgr.InviteItem item){
        String showText = item.btnTitle;
        if(!TextUtils.isEmpty(showText)) {
            if(showText.length() > 5){
                showText = showText.substring(0, 4) + "...";
            }
            lookView.setText(showText);
        }else{
            lookView.setText(R.string.str_timeline_to_look);
        }
    }
    /**
     * Returns null until an invite item has been set on the bar.
     */
    @Override
    public String getQbbUrl() {
        if(inviteItem != null){
            return inviteItem.qbbUrl;
        }
        return null;
    }

    /**
     * Only the cached root is dropped; the other view fields keep their old references until the
     * next lookup replaces them.
     */
    @Override
    public void detach() {
        super.detach();
        rootView = null;
    }

    /**
     * One target instance serves every load. Placeholders are ignored, and an error is drawn as
     * the plain thumb colour through showThumb(null).
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int source) {
            showThumb(drawable, source);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int source) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int source) {
            showThumb(null, source);
        }

        public void showThumb(Drawable thumb, int source) {
            if (photoView == null) {
                return;
            }
            // An animated frame sequence is destroyed before it is replaced, so its resources are
            // released. A null thumb shows the plain thumb colour.
            Drawable old = photoView.getDrawable();
            // The identity check stops a drawable from being destroyed when the same instance is
            // delivered again and is about to be set.
            if (old instanceof FrameSequenceDrawable && old != thumb) {
                ((FrameSequenceDrawable) old).destroy();
            }
            photoView.setImageDrawable(thumb != null ? thumb
                    : new ColorDrawable(photoView.getResources().getColor(R.color.thumb_color)));
        }
    };

    /**
     * Returns the same field on every call, so all loads report to one target.
     */
    private ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }

}
