/*
 * Base for timeline header tip bars. It holds a ViewStub that inflate() turns into rootView at
 * most once, plus listeners and a delegate set from outside and the last InviteItem. Subclasses
 * call super.updateBar and then inflate. detach() hides the view and drops every reference, after
 * which no inflation can happen.
 */
package com.dw.btime.fragment.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.OnTimelineShareListener;
import com.dw.btime.view.OnTimelineTipClickListener;

public abstract class TimelineBaseBar {
    protected int inviteState;
    protected ViewStub viewStub;
    protected View rootView;
    protected TimeLineTipMgr.InviteItem inviteItem;
    public OnTimelineTipClickListener onTimelineTipClickListener;
    public IInviteBarDelegate inviteBarDelegate;
    protected OnTimelineShareListener timelineShareListener;
    public TimelineBaseBar(ViewStub viewStub, int inviteState) {
        this.viewStub = viewStub;
        this.inviteState = inviteState;
    }

    protected View inflate() {
        try {
            // A ViewStub leaves its parent once inflated, so the parent check keeps a second
            // inflate from throwing. On failure rootView stays null and callers get null.
            if (rootView == null && viewStub != null
                    && viewStub.getParent() != null && viewStub.getParent() instanceof ViewGroup) {
                rootView = viewStub.inflate();
            }
        }catch (Exception e){
            //如果有异常，直接在logcat中打印出来。
            e.printStackTrace();
        }

        return rootView;
    }

    public void detach() {
        hideView();
        inviteBarDelegate = null;
        timelineShareListener = null;
        onTimelineTipClickListener = null;
        viewStub = null;
        rootView = null;
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void setOnTimelineTipClickListener(OnTimelineTipClickListener onTimelineTipClickListener) {
        this.onTimelineTipClickListener = onTimelineTipClickListener;
    }

    public void setTimelineShareListener(OnTimelineShareListener timelineShareListener) {
        this.timelineShareListener = timelineShareListener;
    }

    public void setInviteBarDelegate(IInviteBarDelegate inviteBarDelegate) {
        this.inviteBarDelegate = inviteBarDelegate;
    }

    public int getInviteState() {
        return inviteState;
    }

    public void updateBar(TimeLineTipMgr.InviteItem item) {
        inviteItem = item;
    }

    public void checkMessageIsExist() {
    }

    public void hideView() {
        BTViewUtils.setViewGone(rootView);
    }

    public void showView() {
        BTViewUtils.setViewVisible(rootView);
    }

    public boolean isVisible() {
        return BTViewUtils.isViewVisible(rootView);
    }

    public View getRootView() {
        return rootView;
    }
}
