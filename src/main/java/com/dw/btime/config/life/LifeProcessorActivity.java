/*
 * Base activity that runs a fixed setup sequence through the ILifeProcessor hooks in onCreate,
 * tracks whether the whole app is in the foreground with a static flag shared by all instances,
 * and pushes page read, back and foreground/background events to TrackLog. A page id, taken from
 * hashCode and kept across recreation through saved state, is appended to the page name to key
 * analytics ext info and events. mCreateTime measures time on the page for back logs and is reset
 * on return to the foreground; mPageStartTime measures each resume-to-pause span. It also owns a
 * lazily created waiting dialog and view, and rewrites the font scale of the base context before
 * attaching it.
 */
package com.dw.btime.config.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.BTWaittingView;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.log.back.OnLogInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class LifeProcessorActivity extends AppCompatActivity implements
        ActivityStack.OnApplicationResumeListener, ILifeProcessor, IPage, OnLogInfo {

    public static final String MESSAGE_FOREGROUND = "messageForeground";
    public static final String MESSAGE_HIDE_DIALOG = "messageHideDialog";

    /**
     * Registered with AliAnalytics under getPageNameWithId in onCreate and removed under the same
     * key in onDestroy, so the page name and id must not change in between.
     */
    public HashMap<String, String> pageExtInfo = new HashMap<>();
    /**
     * Static, so it is shared by every instance: set to false by the check posted from onStop, and
     * back to true by the next onResume, which then fires the foreground callbacks once.
     */
    public static boolean mIsAppActive = true;
    protected String pageFrom;
    /**
     * Defaults to hashCode, but is restored from the "pageId" saved-state key, so a recreated
     * activity keeps the id it logged under before.
     */
    public int mPageId;
    public String mLogTrack;
    protected HashMap<String, String> mLogExt;
    protected View mRootContentView;
    /**
     * Start of the span reported as Duration in the Back event; 0 means that span was already
     * logged, and addBackLog returns early on 0.
     */
    protected long mCreateTime;
    protected long mPageStartTime;
    private BTWaittingDialog waittingDialog;
    private BTWaittingView waittingView;

    /**
     * Reads the platform window styleable and calls ActivityInfo.isTranslucentOrFloating by
     * reflection; any lookup or invocation failure is printed and treated as not translucent.
     */
    private static boolean isActivityTranslucent(Activity activity) {
        boolean result = false;
        try {
            Class styleableRClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableRClass.getDeclaredField("Window");
            windowField.setAccessible(true);
            final TypedArray windowStyle = activity.obtainStyledAttributes((int[]) windowField.get(null));
            Method isTranslucentOrFloatingMethod = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloatingMethod.setAccessible(true);
            result = (boolean) isTranslucentOrFloatingMethod.invoke(null, windowStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites the requested orientation in the activity's private ActivityInfo with
     * UNSPECIFIED; if the field is absent or inaccessible, the exception is printed and nothing
     * changes.
     */
    private static void resetScreenOrientation(Activity activity) {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(activity);
            if (activityInfo != null) {
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // fix android 8.0 bug
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            // Runs only on API 26 and 27 and only for translucent or floating themes, and has to
            // happen before super.onCreate, where the platform checks the requested orientation.
            if (isActivityTranslucent(this)) {
                resetScreenOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mPageId = hashCode();
        } else {
            mPageId = savedInstanceState.getInt("pageId", hashCode());
        }
        // Uses mPageId, so it has to follow the id assignment above.
        AliAnalytics.savePageExtInfo(getPageNameWithId(), pageExtInfo);
        initFirstOfAll();

        // Hook order matters to subclasses: intent and helpers come before saved state, receivers
        // are registered before the content view exists, and views are initialised before data.
        initWindow();
        initIntent(getIntent());
        initHelper();
        initSavedBundle(savedInstanceState);
        onRegisterMessageReceiver();
        registerHideDialogReceiver();

        // A positive layout id takes precedence over a View; if neither is provided, no content
        // view is set here. generateIdLayout is called twice, so it should return the same value
        // each time.
        if (generateIdLayout() > 0) {
            setContentView(generateIdLayout());
        } else if (generateViewLayout() != null) {
            setContentView(generateViewLayout());
        }
        initUIParams();
        initViewsV1();
        initDataV1();
        // A fresh page starts its back timer now. A recreated one posts to the main handler and
        // uses the midpoint between now and when the runnable runs: a start of 1000 ms and a run
        // at 1200 ms give 1100.
        if (savedInstanceState == null) {
            mCreateTime = SystemClock.elapsedRealtime();
        } else {
            final long startTime = SystemClock.elapsedRealtime();
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCreateTime = (startTime + SystemClock.elapsedRealtime()) / 2;
                }
            });
        }
    }

    /**
     * 提供给初始化第一接口
     */
    protected void initFirstOfAll() {

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Root kept for the whole content; when needMonitorBack is true, back monitoring is
        // attached to the same view.
        mRootContentView = view;
        if (needMonitorBack()) {
            AliAnalytics.monitorBackLog(view, this);
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After inflation the first child of android.R.id.content is the inflated root; if the
        // container is missing or has no children, mRootContentView keeps its previous value.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        View parentView = null;
        if (contentFrameLayout != null && contentFrameLayout.getChildCount() > 0) {
            parentView = contentFrameLayout.getChildAt(0);
            mRootContentView = parentView;
            if (parentView != null && needMonitorBack()) {
                AliAnalytics.monitorBackLog(parentView, this);
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is swapped for one with the adjusted font scale before the activity
        // attaches, so all resources resolved afterwards use that scale.
        super.attachBaseContext(updateResources(newBase));
    }

    private void registerHideDialogReceiver() {
        // Posting MESSAGE_HIDE_DIALOG through the message looper hides this activity's waiting
        // dialog and waiting view.
        registerMessageReceiver(MESSAGE_HIDE_DIALOG,
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        hideBTWaittingView();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId", mPageId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key and default as onCreate, so the id stays the same whichever path
        // restores it.
        mPageId = savedInstanceState.getInt("pageId", hashCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        mPageStartTime = SystemClock.elapsedRealtime();
        // Only the first resume after the app went to the background gets here; it notifies
        // ActivityStack and logs App_Foreground with Type 0, falling back to "Page_Base" when the
        // page has no name.
        if (!mIsAppActive) {
            mIsAppActive = true;
            ActivityStack.callOnForeground();
            TrackLog trackLog = getTrackLog();
            if (trackLog != null) {
                HashMap<String, String> extValue = new HashMap<>(1);
                String pageName = !TextUtils.isEmpty(getPageNameWithId()) ? getPageNameWithId() :
                        "Page_Base";
                extValue.put("Type", "0");
                trackLog.pushTask("PageEvent", pageName, "App_Foreground", null, extValue);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Time since the last onResume; only a positive duration gets a Duration entry in the
        // Page_Read event.
        long readDuration = SystemClock.elapsedRealtime() - mPageStartTime;
        if (needPageReadLog()) {
            addActivityPageRead(readDuration);
        }
    }

    protected void addActivityPageRead(long readDuration) {
        TrackLog trackLog = getTrackLog();
        if (trackLog == null) {
            return;
        }
        HashMap<String, String> extValue = new HashMap<>();
        if (mLogExt != null) {
            // mLogExt is copied into a new map, so the Duration key added below does not modify
            // it.
            extValue.putAll(mLogExt);
        }
        if (readDuration > 0) {
            extValue.put("Duration", String.valueOf(readDuration));
        }
        trackLog.pushTask("PageEvent", getPageNameWithId(), "Page_Read", mLogTrack, extValue);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsAppActive) {
            // The check is posted instead of run now, so it happens on a later turn of the main
            // loop; the app is marked background only if LifeApplication.isAppResume then reports
            // false for this activity.
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!LifeApplication.isAppResume(LifeProcessorActivity.this)) {
                        mIsAppActive = false;
                        ActivityStack.callOnBackground();
                        TrackLog trackLog = getTrackLog();
                        if (trackLog != null) {
                            String pageName = !TextUtils.isEmpty(getPageNameWithId()) ? getPageNameWithId()
                                    : "Page_Base";
                            if (!TextUtils.isEmpty(pageName)) {
                                trackLog.pushTask("PageEvent", pageName, "App_Background", null, null);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged before teardown; if onBackground already logged it and the page never came back
        // to the foreground, mCreateTime is 0 and nothing is logged twice.
        if (needPageBackLog()) {
            addBackLog();
        }
        // Dialog and view are hidden and dropped so they don't outlive the activity; a later show
        // call would create new ones.
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        if (waittingView != null) {
            waittingView.hideWaittingView();
            waittingView = null;
        }
        // Unregisters every receiver added through registerMessageReceiver, including the
        // hide-dialog receiver; subclasses that override this hook need to keep the BTListenerMgr
        // call.
        onUnregisterMessageReceiver();
        releaseCache();
        AliAnalytics.removePageExtInfo(getPageNameWithId());
    }

    @Override
    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    @Override
    public void onForeground() {
        DWMessageLoopMgr.getMessageLooper().sendMessage(MESSAGE_FOREGROUND,
                Message.obtain());
        // Restarting the timer makes the next Back duration count only time since the app
        // returned.
        if (needPageBackLog()) {
            resetBackTime();
        }
    }

    @Override
    public void onBackground() {
        if (needPageBackLog()) {
            // Pages already finishing or destroyed are skipped because onDestroy logs for them;
            // addBackLog then zeroes mCreateTime until onForeground restarts it.
            if (!isFinishing() && !isDestroyed()) {
                addBackLog();
            }
        }
    }


    /**
     * Overridable switch, default on, for attaching back monitoring in setContentView.
     */
    protected boolean needMonitorBack() {
        return true;
    }


    /**
     * Overridable switch, default on, for the Page_Read event sent from onPause.
     */
    protected boolean needPageReadLog() {
        return true;
    }


    /**
     * Overridable switch, default on, for Back events and back-timer resets.
     */
    protected boolean needPageBackLog() {
        return true;
    }

    public abstract void initWindow();

    /**
     * Created lazily on first show; a constructor exception leaves the field null, so every caller
     * re-checks for null before use.
     */
    private void initWaittingDialog() {
        try {
            if (waittingDialog == null) {
                waittingDialog = new BTWaittingDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing dialog is reused and only gets the new system UI flags, so it keeps its listener
     * and title.
     */
    private void initWaittingDialogWithUi(int systemUi) {
        try {
            if (waittingDialog == null) {
                waittingDialog = new BTWaittingDialog(this, systemUi);
            } else {
                waittingDialog.setSystemUi(systemUi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void initWaittingView() {
        try {
            if (waittingView == null) {
                waittingView = new BTWaittingView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every show variant does nothing while the activity is finishing.
     */
    protected void showBTWaittingDialog(String title, boolean flash) {
        initWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog(title, flash);
        }
    }

    public void showBTWaittingDialog(boolean flash) {
        initWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog(flash);
        }
    }

    protected void showBTWaittingDialog(boolean flash, int systemUi) {
        initWaittingDialogWithUi(systemUi);
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog(flash);
        }
    }

    protected void showBTWaittingDialog(int systemUi) {
        initWaittingDialogWithUi(systemUi);
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog();
        }
    }

    public void showBTWaittingDialog() {
        initWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog();
        }
    }

    public void showBTWaittingView() {
        initWaittingView();
        if (waittingView != null && !isFinishing()) {
            waittingView.showWaittingView();
        }
    }

    public void showBTWaittingView(boolean flash) {
        initWaittingView();
        if (waittingView != null && !isFinishing()) {
            waittingView.showWaittingView(flash);
        }
    }

    /**
     * Hides both the dialog and the view, whichever exist; hideBTWaittingView below does the same,
     * so the two names are interchangeable.
     */
    public void hideBTWaittingDialog() {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog();
        }
        if (waittingView != null && !isFinishing()) {
            waittingView.hideWaittingView();
        }
    }

    public void hideBTWaittingDialog(boolean removeImmediately) {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog(removeImmediately);
        }
        if (waittingView != null && !isFinishing()) {
            waittingView.hideWaittingView(removeImmediately);
        }
    }

    public void hideBTWaittingView() {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog();
        }
        if (waittingView != null && !isFinishing()) {
            waittingView.hideWaittingView();
        }
    }

    public void hideBTWaittingView(boolean removeImmediately) {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog(removeImmediately);
        }
        if (waittingView != null && !isFinishing()) {
            waittingView.hideWaittingView(removeImmediately);
        }
    }

    /**
     * Only affects a dialog that already exists; before the first show this does nothing.
     */
    protected void updateBTWaittingDialogTitle(String title) {
        if (waittingDialog != null) {
            waittingDialog.updateTitle(title);
        }
    }

    /**
     * Like the title update, this needs a dialog that already exists.
     */
    protected void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener onCancelListener) {
        if (waittingDialog != null) {
            waittingDialog.setOnBTCancelListener(onCancelListener);
        }
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    /**
     * Shows the dialog without flash and with default system UI.
     */
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void releaseCache() {

    }

    /**
     * Registrations are made in this activity's name, so the unregistration in onDestroy can
     * remove them together.
     */
    public final void registerMessageReceiver(String action, BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.registerMessageReceiver(this, action, listener);
    }

    public final void unregisterMessageReceiver(BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.onUnregisterMessageReceiver(this, listener);
    }

    protected TrackLog getTrackLog() {
        return TrackLog.Instance;
    }

    /**
     * Prefix is the TrackLog log number, or 0 without TrackLog, then an underscore and the current
     * epoch milliseconds: a log number of 5 gives "5_" followed by the millis.
     */
    public String generatePageSerial() {
        String generateStr = "0_";
        TrackLog trackLog = getTrackLog();
        if (trackLog != null) {
            generateStr = trackLog.getAliLogNum() + "_";
        }
        return generateStr + System.currentTimeMillis();
    }

    public int getPageId() {
        return mPageId;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String getPageNameWithId() {
        // Returns null when the subclass gives no page name; otherwise, for example, name "Home"
        // with id 123 gives "Home##123".
        if (TextUtils.isEmpty(getPageName())) {
            return null;
        }
        return getPageName() + "##" + mPageId;
    }

    public String getLogTrackInfo() {
        return mLogTrack;
    }

    /**
     * OnLogInfo getters: the back-log monitor reads the same page name, track info and ext map
     * used for Back events.
     */
    @Override
    public String getBackPageNameWithId() {
        return getPageNameWithId();
    }

    @Override
    public String getBackLogTrackInfo() {
        return getLogTrackInfo();
    }

    @Override
    public HashMap<String, String> getBackExtInfo() {
        return mLogExt;
    }

    @Override
    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public long getBackDuration() {
        // Time since creation or since the last resetBackTime; after addBackLog has zeroed
        // mCreateTime, this is simply the elapsed realtime.
        return SystemClock.elapsedRealtime() - mCreateTime;
    }

    public void resetBackTime() {
        mCreateTime = SystemClock.elapsedRealtime();
    }

    protected void addBackLog() {
        // Logs at most once per timer start; if TrackLog is missing or the page has no name,
        // nothing is logged and mCreateTime is left as it is.
        if (mCreateTime == 0) {
            return;
        }
        String pageNameWithId = getPageNameWithId();
        TrackLog trackLog = getTrackLog();
        if (trackLog != null && !TextUtils.isEmpty(pageNameWithId)) {
            HashMap<String, String> ext = new HashMap<>(1);
            ext.put("Duration", String.valueOf(getBackDuration()));
            trackLog.pushTask("PageEvent", pageNameWithId, "Back", mLogTrack, ext);
            mCreateTime = 0;
        }
    }

    protected void logEvent(String eventType, String pageNameWithId, String action, String logTrack, HashMap<String, String> ext) {
        TrackLog trackLog = getTrackLog();
        if (trackLog != null) {
            trackLog.pushTask(eventType, pageNameWithId, action, logTrack, ext);
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        // Plain intent with no extras or flags, started from the given context.
        Intent i = new Intent(context, cls);
        context.startActivity(i);
    }

    @Override
    public View generateViewLayout() {
        return null;
    }

    @Override
    public int generateIdLayout() {
        return 0;
    }

    @Override
    public void initHelper() {

    }

    @Override
    public void initIntent(Intent intent) {

    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {

    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    @Override
    public void initUIParams() {

    }

    @Override
    public void initViewsV1() {

    }

    @Override
    public void initDataV1() {

    }


    protected Context updateResources(Context context) {
        // A null base context is passed straight through.
        if (context == null) {
            return null;
        }
        if (context.getResources() == null) {
            return context;
        }
        Resources resources = context.getResources();
        // English UI always gets font scale 1.0, ignoring both the system setting and the app's
        // large-font choice.
        if (UIFrameMgr.getInstance().isEnglish()) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                configuration.fontScale = 1.0f;
                context = context.createConfigurationContext(configuration);
            }
            return context;
        }
        try {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // A positive last large scale takes the place of the system scale; it is set to -1
                // below after each change, so it is read as a one-time override.
                float lastFontScale = UIFrameMgr.getInstance().getLastLargeScale();
                float currentScale = lastFontScale > 0 ? lastFontScale : configuration.fontScale;
                float fontScale = UIFrameMgr.getInstance().getLargeFontScale();
                boolean isLargeFontSet = UIFrameMgr.getInstance().isLargeFontSet();
                float lastSysFontScale = UIFrameMgr.getInstance().getLastSysScale();
                boolean changed = false;
                // With the app's large-font option off, the scale changes only when it differs
                // from the last system scale recorded, or when none is recorded. It is then
                // recorded and rounded: system 1.2 becomes 1.3.
                if (!isLargeFontSet) {
                    if (lastSysFontScale <= 0 || lastSysFontScale != currentScale) {
                        changed = true;
                        UIFrameMgr.getInstance().setlastSysScale(currentScale);
                        currentScale = nearestFontScale(currentScale);
                    }
                } else if ((currentScale != fontScale || lastFontScale > 0)) {
                    changed = true;
                    currentScale = fontScale;
                }
                if (changed) {
                    configuration.fontScale = currentScale;
                    UIFrameMgr.getInstance().setLargeFontScale(currentScale);
                    UIFrameMgr.getInstance().setLastLargeScale(-1);
                }
                // Built even when nothing changed, so the returned context always carries this
                // configuration; any exception leaves the original context.
                context = context.createConfigurationContext(configuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Clamps to 1 to 1.5 and rounds to the nearest of 1.0, 1.3 and 1.5; ties go to the larger
     * value because the 1.5 and then 1.3 distances are compared first. For example, 1.45 gives 1.5
     * and 1.1 gives 1.0.
     */
    private float nearestFontScale(float fontScale) {
        if (fontScale < 1) {
            return 1;
        }
        if (fontScale > 1.5f) {
            return 1.5f;
        }
        float deta1 = Math.abs(fontScale - 1.0f);
        float deta2 = Math.abs(fontScale - 1.3f);
        float deta3 = Math.abs(fontScale - 1.5f);
        float staMin = Math.min(deta1, Math.min(deta2, deta3));
        if (staMin == deta3) {
            return 1.5f;
        } else if (staMin == deta2) {
            return 1.3f;
        } else {
            return 1;
        }
    }
}
