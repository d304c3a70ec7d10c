/*
 * Contract for the host of the main tabs: fixed integer ids for seven tabs, plus callbacks for
 * baby selection, the timeline, the parent badge, ad overlay loading and the current tab.
 */
package com.dw.btime.config.helper;

public interface MainTabDelegate {

    public final static int TAB_BABY = 0;
    public final static int TAB_TIMELINE = 1;
    public final static int TAB_PARENT = 2;
    public final static int TAB_MSG = 3;
    public final static int TAB_MORE = 4;
    public final static int TAB_LIT_CLASS = 5;
    public final static int TAB_LIFE = 6;
    void onBabySelected(long bid);
    void backToBaby();
    void setFirstTimeline();
    void setParentCount(boolean bVisible);
    void setFromNewBaby(boolean fromNewBaby);
    void loadAdOverlay();
    int getCurrentTabType();
}
