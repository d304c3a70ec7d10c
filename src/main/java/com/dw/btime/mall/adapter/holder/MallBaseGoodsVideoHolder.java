/*
 * Base class for mall list rows that show a goods thumbnail a video can replace. Subclasses supply
 * the TextureView and its AspectRatioFrameLayout container in initVideoView. Callers toggle
 * thumbnail and video visibility, pass in video size changes and fade the thumbnail and tag out.
 * getViewTopOnRecyclerView reports the container's vertical offset within the list.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public abstract class MallBaseGoodsVideoHolder extends BaseRecyclerHolder{
    protected MonitorTextView mTvGoodTag;
    protected ImageView mIvGood;
    protected TextureView videoView;
    protected AspectRatioFrameLayout surfaceContainer;
    protected boolean showTag = false;

    /**
     * initVideoView runs inside this constructor, before any subclass constructor body or field
     * initializer has run.
     */
    public MallBaseGoodsVideoHolder(View itemView) {
        super(itemView);
        //由子类重写该方法，初始化videoView 、 surfaceContainer对象
        initVideoView();
    }


    /**
     * The tag is shown with the thumbnail only when showTag is set, but hiding the thumbnail
     * always hides the tag too.
     */
    public void changeThumbStatus(boolean visibility) {
        DWViewUtils.setViewVisibleOrGone(mIvGood, visibility);
        if (visibility) {
            if (showTag) {
                DWViewUtils.setViewVisible(mTvGoodTag);
            }
        } else {
            DWViewUtils.setViewGone(mTvGoodTag);
        }
    }

    public void changeVideoStatus(boolean visibility){
        if (visibility) {
            DWViewUtils.setViewVisible(surfaceContainer);
        } else {
            DWViewUtils.setViewGone(surfaceContainer);
        }
    }

    /**
     * Sets the frame's ratio to display width over height. For example, 1280 by 720 with a pixel
     * ratio of 1.0 gives about 1.78. A zero height is skipped so there is no division by zero.
     */
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio){
        if(surfaceContainer != null && height > 0) {
            surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            surfaceContainer.setAspectRatio(width * pixelWidthHeightRatio / height);
        }
    }


    /**
     * One 400 ms fade is shared by the thumbnail and the tag, and its end listener hides both.
     * Views that are not visible are not animated.
     */
    public void alphaOut() {
        AlphaAnimation alphaOut = DWViewUtils.alphaOut(400);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DWViewUtils.setViewGone(mIvGood);
                DWViewUtils.setViewGone(mTvGoodTag);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (DWViewUtils.isViewVisible(mIvGood)) {
            mIvGood.clearAnimation();
            mIvGood.startAnimation(alphaOut);
        }

        if (DWViewUtils.isViewVisible(mTvGoodTag)) {
            mTvGoodTag.clearAnimation();
            mTvGoodTag.startAnimation(alphaOut);
        }
    }

    /**
     * 逐级向上获取视频播放控件在RecyclerView中的top位置;
     */
    public int getViewTopOnRecyclerView(){
        // Example: a container at top 20, inside a frame at top 100, inside an item at top 300,
        // gives 420. If the walk reaches a parent that is not a View, or runs out of parents
        // before itemView, the partial sum is returned. With no container the result is 0.
        int height = 0;
        try{
            if(surfaceContainer != null){
                height = surfaceContainer.getTop();
                ViewParent parent = surfaceContainer.getParent();
                while(parent != null){
                    if(parent == itemView){
                        height += itemView.getTop();
                        break;
                    }
                    if(parent instanceof View){
                        height += ((View) parent).getTop();
                    }else{
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return height;
    }

    public TextureView getTextureView(){
        return videoView;
    }

    protected abstract void initVideoView();


    //返回视频播放时用的宽高，默认为0
    public int getVideoWH(){
        return 0;
    }
}
