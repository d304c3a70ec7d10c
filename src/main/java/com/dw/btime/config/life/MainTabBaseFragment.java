/*
 * Makes hiding and showing this fragment call onPause and onResume, unless
 * resumeAndPauseWhenShowHide is overridden to return false.
 */
package com.dw.btime.config.life;

public class MainTabBaseFragment extends BaseFragment {

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (resumeAndPauseWhenShowHide()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    /**
     * 判断onResume和onPause是否在onHiddenChanged中使用
     */
    protected boolean resumeAndPauseWhenShowHide() {
        return true;
    }
}
