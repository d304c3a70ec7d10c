/*
 * Tip bar callbacks: tip and button taps receive the TimelineBaseBar, and closing takes no
 * arguments.
 */
package com.dw.btime.view;

import com.dw.btime.fragment.delegate.TimelineBaseBar;

public interface OnTimelineTipClickListener {
    void onTipClick(TimelineBaseBar bar);
    void onTipClosed();
    void onBtnClick(TimelineBaseBar bar);
}
