/*
 * Base fragment that logs each lifecycle step. It folds resume state, the user-visible hint,
 * hidden state, added state and the view tree into one visibility flag, and acts only when that
 * flag changes. Becoming visible stamps a start time, and becoming invisible pushes a Page_Read
 * event whose duration runs from that stamp. Back events measure from the create time, which is
 * reset to 0 after each log so it is reported once. Child fragments receive hidden changes from
 * their parent.
 */
package com.dw.btime.config.life;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.qbburl.Qbb6UrlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends LifeProcessorFragment implements OnPageReadListener {

    public static final int RESULT_OK = Activity.RESULT_OK;
    protected long mFragmentCreateTime;
    /**
     * Milliseconds from elapsedRealtime, restamped on each becomeVisible; getDuration measures
     * from here.
     */
    protected long mFragmentVisibleTime;
    private boolean fragmentVisible = false;

    protected AliAnalytics mAliLog = AliAnalytics.instance;


    @Override
    public void onAttach(Context context) {
        BTLog.i("LifeListener", getName() + " onAttach");
        super.onAttach(context);

        // Both timers start at attach time, so a back or read log before the first visibility
        // change measures from attach.
        mFragmentCreateTime = SystemClock.elapsedRealtime();
        mFragmentVisibleTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BTLog.i("LifeListener", getName() + " onCreate");
        super.onCreate(savedInstanceState);

        // On restore, the create time becomes the midpoint between now and when the posted
        // runnable runs. For example, posting at 1000 ms and running at 1200 ms gives 1100. Values
        // are elapsedRealtime milliseconds despite the names.
        if (null != savedInstanceState) {
            final long startNanoSecond = SystemClock.elapsedRealtime();
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final long endNanoSecond = SystemClock.elapsedRealtime();
                    mFragmentCreateTime = (startNanoSecond + endNanoSecond) / 2;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BTLog.i("LifeListener", getName() + " onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BTLog.i("LifeListener", getName() + " onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BTLog.i("LifeListener", getName() + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        BTLog.i("LifeListener", getName() + " onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        BTLog.i("LifeListener", getName() + " onResume");
        super.onResume();
        // Each of resume, pause, setUserVisibleHint and onHiddenChanged re-evaluates visibility;
        // only an actual change fires onVisible or onInVisible.
        checkOnVisibilityChanged();
    }

    @Override
    public void onPause() {
        BTLog.i("LifeListener", getName() + " onPause");
        super.onPause();
        checkOnVisibilityChanged();
    }

    @Override
    public void onStop() {
        BTLog.i("LifeListener", getName() + " onStop");
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        BTLog.i("LifeListener", getName() + " onDestroyView");
        super.onDestroyView();


    }

    @Override
    public void onDestroy() {
        BTLog.i("LifeListener", getName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        BTLog.i("LifeListener", getName() + " onDetach");
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        BTLog.i("LifeListener", getName() + " setUserVisibleHint isVisibleToUser: " + isVisibleToUser + " State:" + getLifecycle().getCurrentState());
        super.setUserVisibleHint(isVisibleToUser);
        checkOnVisibilityChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        BTLog.i("LifeListener", getName() + " onHiddenChanged hidden: " + hidden + " State:" + getLifecycle().getCurrentState());
        super.onHiddenChanged(hidden);
        checkOnVisibilityChanged();
        Context context = getContext();
        if (null != context) {
            // Forwards the same hidden value to each non-null child so nested fragments re-check
            // their own visibility; skipped when not attached to a context.
            List<Fragment> superList = getChildFragmentManager().getFragments();
            for (Fragment frag : superList) {
                if (null != frag) {
                    frag.onHiddenChanged(hidden);
                }
            }
        }
    }

    public void onVisible() {
        BTLog.i("LifeListener", getName() + " onVisible ");
        mFragmentVisibleTime = SystemClock.elapsedRealtime();
    }

    public void onInVisible() {
        BTLog.i("LifeListener", getName() + " onInVisible ");
        // Subclasses can turn off the Page_Read event through needPageReadLog; the visible state
        // still flips.
        if (needPageReadLog()) {
            addPageReadLog();
        }
    }

    protected String getName() {
        return this.getClass().getSimpleName();
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    /**
     * All conditions must hold. A null view counts as shown, so visibility can turn true before
     * the view exists.
     */
    private boolean computeVisibility() {
        View view = getView();
        return isResumed()
                && getUserVisibleHint()
                && !isHidden()
                && isAdded()
                && (view == null || isViewShown(view));
    }

    public void checkOnVisibilityChanged() {
        boolean newVisibility = computeVisibility();
        // Comparing with the stored flag makes repeated calls in the same state no-ops, so
        // onVisible and onInVisible fire once per transition.
        if (fragmentVisible != newVisibility) {
            if (newVisibility) {
                becomeVisible();
            } else {
                becomeInvisible();
            }
            fragmentVisible = newVisibility;
        }
    }

    private void becomeVisible() {
        fragmentVisible = true;
        onVisible();
    }

    private void becomeInvisible() {
        fragmentVisible = false;
        onInVisible();
    }

    /**
     * Walks up from the view. Any ancestor that is not VISIBLE gives false, and a null parent
     * (detached) gives false. Reaching the root view, or a non-View parent, gives true.
     */
    private static boolean isViewShown(View view) {
        View decorView = view.getRootView();
        for (; ; ) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }

            ViewParent parent = view.getParent();
            if (parent == null) {
                return false; // We are not attached to the view root
            }

            if (parent == decorView) {
                return true; // We are in attached to the decor - we are visible
            }

            if (!(parent instanceof View)) {
                return true; // Somebody attached us elsewhere - assume we are ok
            }

            view = (View) parent;
        }
    }

    /**
     * Null when detached or when the host is not a BaseActivity.
     */
    public BaseActivity getBTActivity() {
        BaseActivity activity = null;
        Context context = getContext();
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        return activity;
    }


    public static boolean isMessageOK(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }

    public static boolean isMessageError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    /**
     * Unlike BaseActivity's version, reads CommonRes.getErrorInfo directly; returns null for a
     * null msg or obj, or for a non-CommonRes obj.
     */
    public static String getErrorInfo(Message msg) {
        if (msg != null) {
            try {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void onQbb6Click(String url, int titleType) {
        loadBTUrl(url, 0, titleType, true);
    }

    public void onQbb6Click(String url) {
        loadBTUrl(url, 0, Integer.MIN_VALUE, true);
    }

    public void loadBTUrl(Object urlObj, OnBTUrlListener listener, int titleType, String name) {
        loadBTUrl(urlObj, titleType, Integer.MIN_VALUE, false);
    }

    public void loadBTUrl(Object urlObj, int titleType, int requestCode, boolean needToWeb) {
        // No page name or result listener is set here, unlike the activity's version.
        Qbb6UrlHelper.getInstance()
                .from(this)
                .setUrl(urlObj)
                .setTitleType(titleType)
                .setRequestCode(requestCode)
                .needToWeb(needToWeb)
                .start();
    }

    protected TrackLog getTrackLog() {
        return TrackLog.Instance;
    }

    public int getPageId() {
        return mPageId;
    }


    public long getFragmentCreateTime() {
        return mFragmentCreateTime;
    }

    public void resetFragmentCreateTime() {
        mFragmentCreateTime = SystemClock.elapsedRealtime();
    }

    /**
     * 生成流水号
     */
    public String generatePageSerial() {
        // Serial is the tracker's log number, an underscore and wall-clock milliseconds, with "0"
        // as the prefix when no tracker is available.
        TrackLog trackLog = getTrackLog();
        if (trackLog != null) {
            return trackLog.getAliLogNum() + "_" + System.currentTimeMillis();
        }
        return "0" + "_" + System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since the last onVisible (or attach), as a string; for example, visible
     * at 4000 and read at 6500 gives "2500".
     */
    public String getDuration() {
        final long mBackNanoSecond = SystemClock.elapsedRealtime();
        return String.valueOf(mBackNanoSecond - mFragmentVisibleTime);
    }

    public String getLogTrack() {
        return mLogTrack;
    }


    public void addBackLog() {
        // A create time of 0 means a back event was already logged, so nothing is sent until
        // resetFragmentCreateTime. For example, created at 5000 and back at 8000 logs Duration
        // 3000.
        if (mFragmentCreateTime > 0) {
            final long mBackNanoSecond = SystemClock.elapsedRealtime();
            long duration = mBackNanoSecond - mFragmentCreateTime;
            addBackLog(duration);
        }
    }

    public void addBackLog(long duration) {
        addBackLog(getPageNameWithId(), duration);
    }

    public void addBackLog(String pageName, long duration) {
        TrackLog trackLog = getTrackLog();
        if (trackLog != null && !TextUtils.isEmpty(pageName)) {
            // Copies mLogExtInfo so the Duration key and subclass extras do not alter the shared
            // map.
            Map<String, String> map = new HashMap<>(mLogExtInfo);
            map.put("Duration", String.valueOf(duration));
            setBackAndPageReadExtInfo(map);
            trackLog.pushTask("PageEvent", pageName, "Back", mLogTrack, map);
        }
        // Cleared even when nothing was pushed (no tracker or empty page name), so the back timer
        // is used only once.
        mFragmentCreateTime = 0;
    }

    @Override
    public void addPageReadLog() {
        String duration = getDuration();
        TrackLog trackLog = getTrackLog();
        // Exceptions while building or pushing the event are printed and not rethrown, so a
        // logging failure cannot break the visibility change that triggered it.
        if (trackLog != null && !TextUtils.isEmpty(getPageNameWithId())) {
            try {
                Map<String, String> map = new HashMap<>(mLogExtInfo);
                map.put("Duration", String.valueOf(duration));
                setBackAndPageReadExtInfo(map);
                trackLog.pushTask("PageEvent", getPageNameWithId(), "Page_Read", mLogTrack, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AliAnalytics getAliLog() {
        return mAliLog;
    }

    public boolean isActivityDestroy() {
        FragmentActivity activity = getActivity();
        // True when there is no host activity, or it is finishing or already destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
    /*
     * 子页面重写，用于制定是否需要在页面不可见的时候打开关闭log
     * */
    protected boolean needPageReadLog() {
        return true;
    }

    /**
     * Empty hook called just before both Back and Page_Read events are pushed; subclasses add keys
     * to the copied map.
     */
    protected void setBackAndPageReadExtInfo(Map<String, String> map) {

    }
    public void onUserRemindChanged() {}
}
