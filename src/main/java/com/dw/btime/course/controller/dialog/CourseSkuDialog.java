/*
 * Shows a course SKU panel as an overlay in the activity's content frame, sliding its holder in
 * from the bottom and out again. The constructor attaches the view once, hidden. setupSkuView and
 * setSkuClickListener pass data and click handling straight to that view. show makes it visible
 * and starts the slide-in; hide starts the slide-out, and only the end of that animation sets the
 * views to gone.
 */
package com.dw.btime.course.controller.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.dw.btime.course.view.CourseSkuView;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class CourseSkuDialog implements Animation.AnimationListener {

    private View holderView;
    private CourseSkuView skuView;
    private AnimationSet transInAnim;
    private AnimationSet transOutAnim;

    public CourseSkuDialog(Activity activity) {
        FrameLayout contentLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        skuView = (CourseSkuView) inflater.inflate(R.layout.course_sku_view,contentLayout,false);
        holderView = skuView.findViewById(R.id.sku_holder);
        // MATCH_PARENT lets the panel cover the whole content area above the existing views;
        // afterwards it is hidden and shown through visibility instead of being removed.
        contentLayout.addView(skuView,flp);
        this.skuView.setVisibility(View.GONE);
        transInAnim = IdeaViewUtils.transInAnimSetBottom();
        transOutAnim = IdeaViewUtils.transOutAnimSetBottom();
        // Only the slide-out has a listener, because its end is where the views get hidden.
        transOutAnim.setAnimationListener(this);
    }

    public void setupSkuView(ParentingCourseProperty property, String tip, long sid, long oid, String otvid, long invoiceRid){
        if(skuView!=null){
            skuView.loadSkuView(property,tip,sid,oid,otvid,invoiceRid);
        }
    }

    public void setSkuClickListener(CourseSkuView.OnSkuClickListener skuClickListener){
        if(this.skuView!=null){
            this.skuView.setSkuClickListener(skuClickListener);
        }
    }

    public void show(){
        if(skuView==null||transInAnim==null||holderView==null){
            return;
        }
        // Cancelling and clearing first makes the slide-in start from its first frame even if
        // another animation is still running on the holder.
        transInAnim.cancel();
        holderView.clearAnimation();
        skuView.setVisibility(View.VISIBLE);
        holderView.setVisibility(View.VISIBLE);
        holderView.startAnimation(transInAnim);
    }

    public void hide(){
        // A panel that is already gone is not animated out again.
        if(skuView==null||transOutAnim==null||holderView==null||skuView.getVisibility()!=View.VISIBLE){
            return;
        }
        transOutAnim.cancel();
        holderView.clearAnimation();
        holderView.startAnimation(transOutAnim);
    }

    /**
     * Visibility changes only when the slide-out ends, so this still returns true during the exit
     * animation.
     */
    public boolean isShow(){
        return skuView!=null&&skuView.getVisibility()==View.VISIBLE;
    }

    public void destroy(){
        if(this.skuView!=null){
            this.skuView.detach();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The identity check makes sure that only the end of the slide-out hides the holder and
        // the panel.
        if(transOutAnim==animation){
            IdeaViewUtils.setViewGone(holderView);
            IdeaViewUtils.setViewGone(skuView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
