/*
 * Base activity that wraps the context for language, applies night-mode and status-bar settings,
 * and forwards each lifecycle event to a router provider. It also handles permission results,
 * builds URL-navigation requests and runs a per-activity handler for delayed messages. Flags and
 * the URL result listener are set during onCreate and read later. The status-bar flag is applied
 * in onAttachedToWindow. The handler must exist before any sendMessageOnBase call takes effect;
 * otherwise the message is logged and dropped.
 */
package com.dw.btime.config.life;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.qbburl.OnHelperUrlResultListener;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class BaseActivity extends LifeProcessorActivity implements PermissionTool.PermissionCallbacks {
    public OnHelperUrlResultListener mOnHelperUrlResultListener;
    /**
     * Bit mask read by setUpStatusBar; 0 (the default) matches no flag, so the default full-screen
     * switch is used.
     */
    private int statusBarFlag = 0;

    public TitleBarV1 mBaseTitleBar;
    protected static final int REQUEST_CODE_REQUEST_ONCREATE_PERMISSION = 6000;
    /**
     * LIGHT's bits are a subset of DARK's (255 & 15 == 15), so setUpStatusBar must test DARK
     * before LIGHT or a dark flag would be treated as light.
     */
    protected static final int STATUS_BAR_FLAG_LIGHT = 15;// 状态栏变白，字体为黑色
    protected static final int STATUS_BAR_FLAG_DARK = 255;// 状态栏变黑，字体为白色
    protected static final int STATUS_BAR_FLAG_PADDING = 16711680;//为状态栏占位
    /**
     * When every bit of this mask is set in the flag, setUpStatusBar skips all light/dark
     * handling; PADDING is still checked on its own.
     */
    protected static final int STATUS_BAR_FLAG_CUSTOM = -16777216;//自定义状态栏，系统不处理

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the base resources' configuration onto the override but keeps the override's
        // uiMode and orientation. Every other field then matches the base context. If copying
        // throws, the partly updated object is still passed to super.
        if (overrideConfiguration != null) {
            try {
                int uiMode = overrideConfiguration.uiMode;
                int orientation = overrideConfiguration.orientation;
                overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
                overrideConfiguration.orientation = orientation;
                overrideConfiguration.uiMode = uiMode;
            } catch (Exception e) {
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageConfig.wrapContext(newBase));
    }

    /**
     * Subclasses return false to force day mode; the check in onCreate runs before super.onCreate.
     */
    protected boolean isSupportDark() {
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!isSupportDark()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    // Bundle.getInt returns 0 when the key is absent, so a missing extra never
                    // matches 1 or 2 and the activity stays open.
                    int err = bundle.getInt("_weibo_resp_errcode");
                    if (err == 2 || err == 1) {
                        finish();
                    }
                } catch (NullPointerException e) {
                }
            }
        }
        // Built once here and passed by every loadBTUrl call; stays null unless a subclass
        // overrides generateUrlHelpResultListener.
        mOnHelperUrlResultListener = generateUrlHelpResultListener();
    }

    @Override
    protected void initFirstOfAll() {
        // Every send/remove helper below reads this handler; until it is assigned, sends are
        // logged and dropped and obtainMessageOnBase returns null.
        mStaticHandler = new BaseStaticHandler(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checks the same error-code extra as onCreate, but only hides the soft keyboard instead
        // of finishing.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                int err = bundle.getInt("_weibo_resp_errcode");
                if (err == 2 || err == 1) {
                    KeyBoardUtils.hideSoftKeyBoard(getWindow().getDecorView());
                }
            }
        }
    }

    @Override
    public void initWindow() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Limits the storage dialog to one showing; an all-denied result resets it so a later partial
     * denial can show it again.
     */
    boolean storagePermissionDlgShown = false;

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms, boolean isAllDenied) {
        // Acts only when the rationale can no longer be shown for the read/write storage
        // permissions. If everything was denied it just resets the flag; otherwise the provider
        // dialog is shown once.
        if (requestCode == 8000) {
            if (!PermissionTool.shouldShowRequestPermissionRationales(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (isAllDenied) {
                    storagePermissionDlgShown = false;
                } else {
                    if (!storagePermissionDlgShown) {
                        storagePermissionDlgShown = true;
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "showStoragePermissionDlg", Void.class, this);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, @NonNull List<String> perms) {
        // Only request codes 8000 and 8001 forward a result; other codes are ignored.
        if (requestCode == 8000) {
            ConfigUtils.sendPermissionAction(0);
        } else if (requestCode == 8001) {
            ConfigUtils.sendLocationPermissionAction(0);
        }
    }

    public void pauseMusicService() {
        ConfigUtils.pauseMusicService();
    }

    protected boolean isLowSDAvailableStore() {
        return DWUtils.isLowSDAvailableStore();
    }

    protected OnHelperUrlResultListener generateUrlHelpResultListener() {
        return null;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    protected void handleMsg(Message msg) {
    }

    /**
     * Worked cases: flag 255 has no CUSTOM bits, and 255 & 255 == 255, so the dark branch runs.
     * Flag 15 fails the dark test (15 != 255) and takes the light branch. Flag 0 falls to
     * setSwitchFullScreen. The PADDING bits are honoured only below Lollipop.
     */
    protected void setUpStatusBar() {
        if ((statusBarFlag & STATUS_BAR_FLAG_CUSTOM) != STATUS_BAR_FLAG_CUSTOM) {
            if ((statusBarFlag & 255) == STATUS_BAR_FLAG_DARK) {
                DWStatusBarUtils.setStatusBarFullScreenV1(this, false);
            } else if ((statusBarFlag & 15) == STATUS_BAR_FLAG_LIGHT) {
                DWStatusBarUtils.setStatusBarFullScreenV1(this, true);
            } else {
                DWStatusBarUtils.setSwitchFullScreen(this);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if ((statusBarFlag & STATUS_BAR_FLAG_PADDING) == STATUS_BAR_FLAG_PADDING) {
                DWStatusBarUtils.setSwitchFullScreenForKit(this);
            }
        }
    }

    /**
     * Only read in setUpStatusBar, which runs from onAttachedToWindow, so set this before the
     * window attaches or call setUpStatusBar again.
     */
    public void setStatusBarFlag(int flag) {
        this.statusBarFlag = flag;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Notifies the router provider before the status bar is configured.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pageAttach", Void.class, this);
        setUpStatusBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "window_focus_changed", Void.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BTLog.d("HashCode", "className = " + this.getClass().getSimpleName() + ", HashCode = " + this.hashCode());
        // Clears this shared static flag on every resume of any subclass.
        VideoConfig.autoSync = false;
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pageResume", Void.class, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pagePause", Void.class, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pageStop", Void.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pageDestroy", Void.class, this);
        // Coverage data is dumped only in debug builds; generateCoverageFile re-checks the flag
        // itself.
        if (DWUtils.DEBUG) {
            generateCoverageFile();
        }
    }

    /**
     * Returns mPageStartTime, a field inherited from LifeProcessorActivity.
     */
    public long getPageCreateTime() {
        return mPageStartTime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "pageResult", Void.class, this, requestCode, resultCode, data);
    }

    /**
     * Reads arg1 directly, so a null msg throws NullPointerException.
     */
    public static boolean isMessageOK(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }

    public static boolean isMessageError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    public static String getMsgInfo(Message msg) {
        return DWUtils.getMsgInfo(msg);
    }

    public static String getErrorInfo(Message msg) {
        return DWUtils.getErrorInfo(msg);
    }

    /**
     * Returns 0 when msg is null, when obj is null, or when obj is not a CommonRes (the
     * ClassCastException is swallowed).
     */
    public int getRc(Message msg) {
        if (msg != null) {
            try {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getRc();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * The output file is named from the coverage dir, device id and application start time, so
     * each run writes its own file and the same run overwrites it (append is false).
     */
    public void generateCoverageFile() {
        if (DWUtils.DEBUG) {
            if (FileConfig.getCoverageCacheDir() != null) {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(FileConfig.getCoverageCacheDir() + File.separator
                            + "coverage_" + DeviceInfoUtils.getDeviceId(this)
                            + "_" + LifeApplication.instance.getStartTime() + ".ec", false);
                    // The JaCoCo runtime is reached by reflection, so the class builds without it.
                    // Any failure, including a missing agent, is logged and never thrown.
                    Object agent = Class.forName("org.jacoco.agent.rt.RT")
                            .getMethod("getAgent").invoke(null);
                    // getExecutionData(false) reads the counters without resetting them, so each
                    // later destroy writes the cumulative totals again.
                    out.write((byte[]) agent.getClass()
                            .getMethod("getExecutionData", boolean.class)
                            .invoke(agent, false));
                    Log.i("dev", "BaseActivity.java BaseActivity generateCoverageFile write success");
                } catch (Exception e) {
                    Log.i("dev", "BaseActivity.java BaseActivity generateCoverageFile Exception:" + e.toString());
                } finally {
                    // Runs whether or not the write succeeded; a failed close is only printed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void onQbb6Click(String url, int titleType) {
        loadBTUrl(url, 0, titleType, true, getPageName());
    }

    /**
     * Opens with title type 0, request code Integer.MIN_VALUE, web fallback enabled and the
     * current page name.
     */
    public void onQbb6Click(String url) {
        loadBTUrl(url, 0, Integer.MIN_VALUE, true, getPageName());
    }

    public void loadBTUrl(Object urlObj, OnBTUrlListener listener, int titleType, String name) {
        loadBTUrl(urlObj, titleType, Integer.MIN_VALUE, false, name);
    }

    public void loadBTUrl(Object urlObj, int titleType, int requestCode, boolean needToWeb) {
        loadBTUrl(urlObj, titleType, requestCode, needToWeb, getPageName());
    }

    public void loadBTUrl(Object urlObj, int titleType, int requestCode, boolean needToWeb, String name) {
        loadBTUrl(urlObj, titleType, requestCode, needToWeb, false, name);
    }

    public void loadBTUrl(Object urlObj, int titleType, int requestCode, boolean needToWeb, boolean fromAdScreen) {
        loadBTUrl(urlObj, titleType, requestCode, needToWeb, fromAdScreen, getPageName());
    }

    /**
     * Every overload ends here. The helper singleton is configured fluently, receives
     * mOnHelperUrlResultListener (null unless a subclass supplies one) and is started.
     */
    public void loadBTUrl(Object urlObj, int titleType, int requestCode, boolean needToWeb, boolean fromAdScreen, String name) {
        Qbb6UrlHelper.getInstance()
                .from(this)
                .setUrl(urlObj)
                .setTitleType(titleType)
                .setRequestCode(requestCode)
                .setPageName(name)
                .needToWeb(needToWeb)
                .fromAdScreen(fromAdScreen)
                .setOnHelperUrlResultListener(mOnHelperUrlResultListener)
                .start();
    }


    public BaseStaticHandler mStaticHandler;

    /**
     * A delay of zero or less, including negative values, sends at once; otherwise the message is
     * delayed.
     */
    public void sendMessageOnBase(Message msg, long delayMillis) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler == null) {
            BTLog.e("BaseActivity", "mStaticHandler == null!!!");
            return;
        }
        if (delayMillis <= 0l) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public void sendMessageOnBase(Runnable runnable, long delayMillis) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler == null) {
            BTLog.e("BaseActivity", "mStaticHandler == null!!!");
            return;
        }
        if (delayMillis <= 0l) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Unlike removeMessagesOnBase(Runnable), this variant logs an error when the handler is
     * missing.
     */
    public void removeCallbacks(Runnable runnable) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler == null) {
            BTLog.e("BaseActivity", "mStaticHandler == null!!!");
            return;
        }

        handler.removeCallbacks(runnable);
    }

    public void sendMessageOnBase(int msgType, long delayMillis) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler == null) {
            BTLog.e("BaseActivity", "mStaticHandler == null!!!");
            return;
        }
        if (delayMillis <= 0l) {
            handler.sendEmptyMessage(msgType);
        } else {
            handler.sendEmptyMessageDelayed(msgType, delayMillis);
        }
    }

    public void removeMessagesOnBase(int msgType) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler != null) {
            handler.removeMessages(msgType);
        }
    }

    public void removeMessagesOnBase(Runnable runnable) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Passing null as the token clears every pending message and runnable on this handler.
     */
    public void removeCallbacksAndMessages() {
        BaseStaticHandler handler = mStaticHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callers must handle null, returned when the handler is not yet created.
     */
    public Message obtainMessageOnBase(int msgType) {
        BaseStaticHandler handler = mStaticHandler;
        if (handler != null) {
            return handler.obtainMessage(msgType);
        }
        return null;
    }

}
