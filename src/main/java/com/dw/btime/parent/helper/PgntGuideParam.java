/*
 * Carries the inputs setupPgntGuide reads; inviteHeight above zero and showTimeline decide which
 * optional pages are queued.
 */
package com.dw.btime.parent.helper;

import android.view.View;

public class PgntGuideParam {
    public int headHeight;
    public int timeType;
    public int inviteHeight;
    public boolean isMom;
    public View.OnClickListener inviteClickListener;
    public boolean showTimeline;
    public View.OnClickListener timelineClickListener;
    public View.OnTouchListener touchListenerPgnt1;
}
