/*
 * Drives the login screen by swapping one of three views into a single container: a guide pager
 * for first launch, an ordinary phone sign-in view, or a sign-in view for a remembered account.
 * Phone validation, SMS-code and login requests go out through UserMgr, and their results come
 * back as BTMessageLooper messages keyed by API path. Each handler only acts when the message's
 * requestId matches the id stored in a field. Other screens (register, area picker, privacy page,
 * code input, error page) report back through onActivityResult by request code. Social logins
 * report back through onTokenGetDone and onLoginDone, and a successful login opens
 * MainHomeTabActivity or the cancellation status page and finishes this activity.
 */
package com.dw.btime.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AgencySNS;
import com.dw.btime.AreaChoose;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.RegisterNew;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.utils.LoginUtil;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.login.utils.OnSignInClickListenerImpl;
import com.dw.btime.login.view.SignInOrdinaryNewView;
import com.dw.btime.login.view.SignInRememberedView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Welcome;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.OfflineKeepUserInfo;
import com.dw.uc.mgr.UserDataMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the AgencySNS login listener. It registers itself in onNewIntent and onResume and clears
 * the registration in onDestroy, so social-login callbacks only reach a live instance.
 */
public class LoginActivity extends LoginBaseActivity implements AgencySNS.onSnsLoginListener {

    /**
     * Fetched once in onCreate; doLogin relies on it being set, while the other request paths look
     * up the UserMgr from BTEngine again each time.
     */
    private UserMgr userMgr;

    private TextView emptyView;
    private TitleBarV1 titleBar;
    private Welcome welcomeView;
    private SignInOrdinaryNewView ordinarySignInView;
    private SignInRememberedView rememberedSignInView;
    /**
     * Holds exactly one child at a time, because every show* method calls removeAllViews before
     * addView. The isRememberedShown and isOrdinarySignInShown checks and getPageName all depend
     * on that.
     */
    private ViewGroup container;

    /**
     * Also picks the verification type in requestVertifyCode and decides in onResume whether a
     * page view or a guide view is logged.
     */
    private int pageStage = 1; //[1,2] welcome, signin

    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Read from the "from_url" intent extra. When true, enterMainHome may refresh the baby list
     * before leaving, and the flag is forwarded to MainHomeTabActivity.
     */
    private boolean fromUrl = false;
    /**
     * Read from the "is_logout" intent extra. It decides the first view in onCreate and keeps the
     * back arrow off the title bar in showSignIn.
     */
    private boolean isLogout = false;
    /**
     * Stays 0 until enterMainHome starts a baby list refresh; the list handler only reacts to a
     * non-zero id that matches.
     */
    private int babyListRequestId = 0;
    /**
     * Set when onCreate shows the ordinary sign-in directly. showSignIn already logs a pageView
     * then, so the first onResume skips its own pageView log and clears the flag.
     */
    private boolean skipPageView = false;

    private int validateRequestId; // 验证手机号返回的requestId
    private boolean needRegister;// 验证后的返回数据，判断这个手机号是否需要注册
    private String phoneNumber; // 验证时的手机号
    private String intelCode;// 手机号区号
    private int codeRequestId; // 获取验证码的requesetId
    private boolean sendSmsPending = false; // 等待发送短信验证码, 密码登录方式变为验证码登录方式
    /**
     * Set when the user accepts the privacy page. The switch runs right away in onActivityResult
     * and again on the next onResume, after which the flag is cleared.
     */
    private boolean pendingSwitchLogin; // 等待切换登录模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is set to black before the layout is inflated.
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);
        // The screen size is kept only so isGuideUpdated can be asked about it below.
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        setContentView(R.layout.login);
        // SNS receivers are registered before any view exists, so a social login result that
        // arrives early still has a receiver.
        registerSnsReceiver();

        userMgr = BTEngine.singleton().getUserMgr();
        container = findViewById(R.id.viewgroup);
        titleBar = findViewById(R.id.title_bar);
        emptyView = findViewById(R.id.empty);
        //退出登录，展示记住状态
        UserDataMgr userDataMgr = UserDataMgr.getInstance();
        OfflineKeepUserInfo info = null;
        // Kept account data is optional; with no UserDataMgr or no saved info, info stays null and
        // the ordinary sign-in path is taken below.
        if (userDataMgr != null) {
            info = userDataMgr.getOfflineKeepingUserData();
            if (info != null) {
                // formatPhoneAndAreaCode returns a pair that the code reads as index 0 = area code
                // and index 1 = phone. Both are written back into info before it reaches the
                // remembered view.
                String[] formatPhone = LoginUtil.formatPhoneAndAreaCode(this,
                        info.getAreaCode(), info.getPhone());
                info.setAreaCode(formatPhone[0]);
                info.setPhone(formatPhone[1]);
            }
        }

        // After logout, the remembered view needs a non-empty phone. Otherwise the ordinary view
        // is shown with needBack true, but showSignIn still leaves out the back arrow because
        // isLogout is set.
        if (isLogout) {
            if (info != null && !TextUtils.isEmpty(info.getPhone())) {
                showRememberedSignIn(info);
            } else {
                skipPageView = true;
                showSignIn(true, null);
            }
            // The logout path returns early, so it never consults the first-start flag or the
            // guide-update check.
            return;
        }

        BTEngine.singleton().isLogin();
        boolean isFirstStart = BTEngine.singleton().getConfigHandler().isFirstStart();
        //第一次启动显示引导页，否则显示SignIn页面
        BTEngine.singleton().getConfigHandler()
                .isGuideUpdated(screenWidth, screenHeight);
        // Later launches go straight to a sign-in view, chosen the same way as on the logout path
        // but with no back arrow requested. First launch shows the guide pager instead.
        if (!isFirstStart) {
            if (info != null && !TextUtils.isEmpty(info.getPhone())) {
                showRememberedSignIn(info);
            } else {
                skipPageView = true;
                showSignIn(false, null);
            }
        } else {
            showWelcome();
        }
    }

    @Override
    public void setUpStatusBar() {
        super.setUpStatusBar();
        BTStatusBarUtil.setNoStatusBarAndFullScreen(this, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity may be reused, so the new intent replaces the stored one and both flags are
        // read again. The views already shown are not rebuilt here.
        setIntent(intent);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        isLogout = getIntent().getBooleanExtra("is_logout", false);
        registerSnsReceiver();
        BTEngine.singleton().getAgencySNS()
                .setSnsLoginListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume, because onDestroy clears it on the shared
        // AgencySNS instance.
        BTEngine.singleton().getAgencySNS()
                .setSnsLoginListener(this);
        if (welcomeView != null) {
            welcomeView.resume();
        }
        // Applies a login-type switch that was deferred while the privacy page was in front, then
        // clears the request.
        if (pendingSwitchLogin) {
            switchLoginTypeIfNeeded();
            pendingSwitchLogin = false;
        }
        if (pageStage == 2) {
            if (skipPageView) {
                skipPageView = false;
            } else {
                AliAnalytics.logLoginV3(getPageNameWithId(),"pageView",null,null);
            }
        }
        // Logs which guide page is visible. Math.max clamps a negative previous index to 0, so a
        // preIndex of -1 is logged as "0".
        if (pageStage == 1 && welcomeView != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Index", String.valueOf(Math.max(welcomeView.getPreIndex(), 0)));
            AliAnalytics.logLoginV3(getPageNameWithId(),"Guide_View",null,params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The empty view is passed only as a window anchor for hiding the soft keyboard.
        hideKeyboard(emptyView);
        if (welcomeView != null) {
            welcomeView.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled or failed result is dropped here, so each branch below handles only
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Shared by the register flow and the forgot-password flow. Both start RegisterNew-style
        // screens with REQUEST_CODE_TO_REGISTER_NEW, and intelCode is overwritten from the result
        // even when it is absent.
        if (requestCode == CommonUI.REQUEST_CODE_TO_REGISTER_NEW) {
            boolean registered = false;
            String phone = null;
            boolean extra_code_input_finish = false;
            if (data != null) {
                registered = data.getBooleanExtra("registered", false);
                phone = data.getStringExtra("registered_info");
                intelCode = data.getStringExtra("intel_code");
                extra_code_input_finish = data.getBooleanExtra("extra_code_input_finish", false);
            }
            // After a fresh registration, the ordinary sign-in is shown with the returned phone
            // filled in instead of logging in automatically.
            if (registered) {
                //注册成功，输入手机号
                showSignIn(false, phone);
                return;
            }
            if (extra_code_input_finish) {
                //验证码输入完成，返回退出
                finish();
                return;
            }
            //其他情况：进入首页或注销状态页
            if (BTEngine.singleton().getUserMgr().isCancellationing()) {
                CancellationStatusActivity.open(this, BTEngine.singleton().getSpMgr().getCancellationDate());
                finish();
            } else {
                gotoMainOrLogout();
                // Entering the main page finishes this screen itself, possibly after a baby list refresh.
                if (mRegisterRequest.cancelled) {
                    finish();
                }
            }
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_ADD_BABY) {
            // After a baby is added, main home opens with CLEAR_TOP and the new baby id (default 0
            // if missing). The user is marked as not logged out before this screen finishes.
            if (data != null) {
                Intent intent = new Intent(this, MainHomeTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                long babyId = data.getLongExtra("bid", 0);
                intent.putExtra("bid", babyId);
                intent.putExtra("is_new_baby", true);
                startActivity(intent);
                UserDataMgr.getInstance().setLogout(false);
                finish();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_REG_MULT) {
            // The "back" extra signals that the user came back to log in. Only when it is false
            // does the flow move on to main or the logout state and close this screen.
            boolean islogin = false;
            if (data != null) {
                islogin = data.getBooleanExtra("back", false);
            }
            if (!islogin) {
                gotoMainOrLogout();
                finish();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_LOGIN_EMAIL || requestCode == CommonUI.REQUEST_CODE_SNS_NOT_BIND) {
            // Email login and the SNS-bind registration both end with a baby check before entering
            // main home.
            enterMainPage(true);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_AREA) {
            // The chosen area code is kept in intelCode, so later validation and code requests use
            // it, and it is pushed into the ordinary view if one exists.
            if (data != null) {
                intelCode = data.getStringExtra("intel_code");
                if (ordinarySignInView != null) {
                    ordinarySignInView.setIntelInfo(intelCode);
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT) {
            boolean isAgreeRegisterProfile = data.getBooleanExtra("extra_is_agree_register_profile", false);
            if (isAgreeRegisterProfile) {
                /* 如果已经同意注册协议，则记录状态，需要发送短信验证码 */
                sendSmsPending = false;
                pendingSwitchLogin = true;
                switchLoginTypeIfNeeded();
                requestVertifyCode();
            }
        } else if (requestCode == 1001) {
            finish();
        }
    }

    // 切换登录方式
    private void switchLoginTypeIfNeeded() {
        // Only the view currently in the container is switched, and only while it shows password
        // input. The ordinary view goes to code mode via switchLoginType(false), and the
        // remembered view via switchToVerifyInput.
        if (isOrdinarySignInShown()) {
            if (ordinarySignInView != null && ordinarySignInView.isInputPwd()) {
                ordinarySignInView.switchLoginType(false);
            }
        } else if (isRememberedShown()) {
            if (rememberedSignInView.isInputPwd()) {
                if (rememberedSignInView != null) {
                    rememberedSignInView.switchToVerifyInput();
                }
            }
        }
    }

    private void showWelcome() {
        // Stage 1 hides the title bar. The guide view is built once and then re-added on later
        // calls, so its pager state carries over.
        pageStage = 1;
        titleBar.setVisibility(View.GONE);
        hideKeyboard(emptyView);
        if (welcomeView == null) {
            welcomeView = new Welcome(this, mPageId, new Welcome.OnWelcomeClickListener() {
                @Override
                public void onStart() {
                    // Starting from the guide goes to main home with a baby check.
                    enterMainPage(true);
                }

                @Override
                public void onShowSigin() {
                    showSignIn(false, null);
                }

                @Override
                public void onAddEnterLog() {
                    // Duration is milliseconds since the page was created. For example, created at
                    // an elapsedRealtime of 10000 and tapped at 13500, it logs "3500".
                    long duration = SystemClock.elapsedRealtime() - getPageCreateTime();
                    Map<String, String> logExtInfo = AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(duration), null, null, null);
                    AliAnalytics.logLoginV3(getPageNameWithId(),"Guide_Enter_Qbb",null,logExtInfo);
                }

                @Override
                public void onRegister() {
                    long duration = SystemClock.elapsedRealtime() - getPageCreateTime();
                    Map<String, String> logExtInfo = AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(duration), null, null, null);
                    AliAnalytics.logLoginV3(getPageNameWithId(),"Go_Reg_Direct",null,logExtInfo);
                    startRegister();
                }
            });
        }
        container.removeAllViews();
        container.addView(welcomeView);
    }

    private void showSignIn(boolean needBack, String userName) {
        // The title bar is reset on every call, including its left item, so a back arrow from an
        // earlier call does not linger.
        pageStage = 2;
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleText("");
        titleBar.setBtLineVisible(false);
        titleBar.removeRight();
        titleBar.removeLeft();

        // The back arrow returns to the guide pager and is added only when this is not a logout
        // and the caller asked for it.
        if (!isLogout && needBack) {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    showWelcome();
                }
            });
        }

        OnSignInClickListener listener = new OnSignInClickListener() {

            @Override
            public void onLoginBySina() {

            }

            @Override
            public void onLoginByQQ() {

            }

            @Override
            public void onLoginByWechat() {
                Map<String, String> extInfo = AliAnalytics.getLoginLogExtInfo(
                        null, "Sns_Type_Wechat", null);
                AliAnalytics.logLoginV3(getPageNameWithId(),"Login",null,extInfo);
                authFromWeiXin(false);
            }

            @Override
            public void onLogin(int page, String phone, String password, String areaCode) {
                Map<String, String> extInfo = AliAnalytics.getLoginLogExtInfo(
                        null, "Sns_Type_Phone", null);
                AliAnalytics.logLoginV3(getPageNameWithId(),"Login",null,extInfo);
                // For page value 21, the ordinary view does not log in here. It stores the number
                // and area code and requests phone validation, and the flow continues in the
                // "/identification/phone/validate/public" handler.
                if (page == 21) {
                    phoneNumber = phone;
                    intelCode = areaCode;
                    validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneBeforeLogin(phone, areaCode, true);
                    return;
                }
                // Every other page value logs in directly through doLogin.
                doLogin(page, phone, password, areaCode);
            }

            @Override
            public void onOptions() {
                AliAnalytics.logLoginV3(getPageNameWithId(),"Problem",null,null);
                String[] options = getResources().getStringArray(R.array.login_problem);
                ListDialogConfig config = new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_prompt))
                        .withCanCancel(true)
                        .withTypes(
                                IListDialogConst.S_TYPE_FORGOT_PASSWORD,
                                IListDialogConst.S_TYPE_LOGIN_BY_MAIL)
                        .withValues(options).build();
                DWDialog.showListDialogV2(LoginActivity.this, config,
                        new DWDialog.OnDlgListItemClickListenerV2() {
                            @Override
                            public void onListItemClickWithType(int type) {
                                switch (type) {
                                    case IListDialogConst.S_TYPE_FORGOT_PASSWORD: {
                                        // 忘记密码
                                        AliAnalytics.logLoginV3(getPageNameWithId(),"Forget_password",null,null);
                                        // Forgot-password reuses RegisterNew with
                                        // REQUEST_CODE_TO_REGISTER_NEW, so its result goes through
                                        // the same onActivityResult branch as registration.
                                        Intent intent = new Intent(LoginActivity.this, RegisterNew.class);
                                        intent.putExtra("isfromforgetcode", true);
                                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_NEW);
                                        break;
                                    }
                                    case IListDialogConst.S_TYPE_LOGIN_BY_MAIL: {
                                        // 邮箱登录
                                        AliAnalytics.logLoginV3(getPageNameWithId(),"Go_Mailbox",null,null);
                                        Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
                                        // An OK result from the email login page goes to main home
                                        // with a baby check.
                                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LOGIN_EMAIL);
                                        break;
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRegister() {
                AliAnalytics.logLoginV3(getPageNameWithId(),"Go_Reg",null,null);
                startRegister();
            }

            @Override
            public void onChangeServer() {
                changeServer();
            }

            @Override
            public void onChooseArea() {
                chooseArea();
            }

            @Override
            public void onSendSms(String phone, String areaCode) {
                //empty
            }

            @Override
            public void onPasswordsInvalid(String phone, String areaCode) {
                // Both sign-in views send invalid-password reports to the same dialog, which
                // offers code login instead.
                showPasswordErrorDialog(phone, areaCode);
            }
        };
        BTViewUtils.setViewGone(titleBar);
        // The ordinary view is created once and kept. The user name and area code only overwrite
        // it when non-empty, so earlier input survives showing it again.
        if (ordinarySignInView == null) {
            ordinarySignInView = new SignInOrdinaryNewView(this, mPageId, listener);
        }
        if (!TextUtils.isEmpty(userName)) {
            ordinarySignInView.setUserName(userName);
        }
        if (!TextUtils.isEmpty(intelCode)) {
            ordinarySignInView.setIntelInfo(intelCode);
        }
        container.removeAllViews();
        container.addView(ordinarySignInView);
        // A pageView is logged on every call; this is why onCreate sets skipPageView to stop
        // onResume from logging a second one.
        AliAnalytics.logLoginV3(getPageNameWithId(),"pageView",null,null);
    }

    private void showPasswordErrorDialog(final String phone, final String areaCode) {

        BTDialog.showCommonDialog(LoginActivity.this, R.string.str_prompt,
                R.string.str_pwd_error_to_code_log, R.layout.bt_custom_hdialog, true,
                R.string.str_good, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming switches to code login. The ordinary view always flips to
                        // code input and validates the phone, and sendSmsPending tells the
                        // validate handler to switch again before requesting the code.
                        if (isOrdinarySignInShown()) {
                            ordinarySignInView.hideSoftInput();
                            LoginActivity.this.phoneNumber = phone;
                            LoginActivity.this.intelCode = areaCode;
                            sendSmsPending = true;
                            ordinarySignInView.switchLoginType(false);
                            validateRequestId = BTEngine.singleton().getUserMgr()
                                    .validatePhoneBeforeLogin(phone, areaCode, true);
                        } else if (isRememberedShown()) {
                            rememberedSignInView.hideSoftInput();
                            LoginActivity.this.phoneNumber = phone;
                            LoginActivity.this.intelCode = areaCode;
                            // The remembered view validates only when sending SMS is enabled;
                            // otherwise it just moves to code input without any request.
                            if (rememberedSignInView.isSendSmsEnable()) {
                                sendSmsPending = true;
                                validateRequestId = BTEngine.singleton().getUserMgr()
                                        .validatePhoneBeforeLogin(phone, areaCode, true);
                            } else {
                                rememberedSignInView.switchToVerifyInput();
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void changeServer() {
        String[] items = getResources().getStringArray(R.array.change_server_opt);
        // Option types are passed in the same order as the values from R.array.change_server_opt.
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(
                        1540,
                        1541,
                        IListDialogConst.S_TYPE_SWITCH_SERVER_TO_PREV,
                        IListDialogConst.S_TYPE_SWITCH_TO_OPERATION,
                        IListDialogConst.S_TYPE_SWITCH_TO_NON_OPERATION,
                        1552
                )
                .withValues(items).build();
        DWDialog.showListDialogV2(LoginActivity.this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        Config config = BTEngine.singleton().getConfig();
                        ConfigHandler handler = BTEngine.singleton().getConfigHandler();
                        // Each server choice clears the cached farm data and database, selects a
                        // server index in ConfigHandler, and restarts auth behind a wait dialog.
                        // The "msg_auth_ret" receiver hides the dialog when auth finishes.
                        if (type == 1540) {
                            config.setFarmDataList(null);
                            config.clearFarmDb();
                            handler.setServerUrl(1);
                            showWaitDialog();
                            BTEngine.singleton().doAuth();
                        } else if (type == 1541) {
                            config.setFarmDataList(null);
                            config.clearFarmDb();
                            handler.setServerUrl(0);
                            showWaitDialog();
                            BTEngine.singleton().doAuth();
                        } else if (type == IListDialogConst.S_TYPE_SWITCH_SERVER_TO_PREV) {
                            config.setFarmDataList(null);
                            config.clearFarmDb();
                            handler.setServerUrl(2);
                            showWaitDialog();
                            BTEngine.singleton().doAuth();
                        } else if (type == IListDialogConst.S_TYPE_SWITCH_TO_OPERATION) {
                            Utils.setOperator(true);
                        } else if (type == IListDialogConst.S_TYPE_SWITCH_TO_NON_OPERATION) {
                            Utils.setOperator(false);
                        } else if (type == 1552) {
                            config.setFarmDataList(null);
                            config.clearFarmDb();
                            handler.setServerUrl(4);
                            showWaitDialog();
                            BTEngine.singleton().doAuth();
                        }
                        // For every choice except the two operator toggles, the update-version
                        // item is removed and the kept offline account is cleared, so the
                        // remembered sign-in is not offered on the next launch.
                        if (type != IListDialogConst.S_TYPE_SWITCH_TO_OPERATION
                                && type != IListDialogConst.S_TYPE_SWITCH_TO_NON_OPERATION) {
                            config.removeUpdateVersionItem();
                            UserDataMgr.getInstance().clearOfflineKeepingUserData();
                        }
                    }
                });
    }

    private void startRegister() {
        // Uses REQUEST_CODE_TO_REGISTER_NEW, so the registration result is handled by the same
        // branch as forgot-password.
        Intent intent = new Intent(this, RegisterPhoneNew.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_NEW);
    }

    private void showRememberedSignIn(OfflineKeepUserInfo info) {
        // Stage 2 is shared with the ordinary view. The left title item is not removed here,
        // unlike in showSignIn.
        pageStage = 2;
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleText("");
        titleBar.setBtLineVisible(false);
        titleBar.removeRight();
        // The view is created once, but phone, avatar and listener are replaced on every call so
        // they always match the info passed in.
        if (rememberedSignInView == null) {
            rememberedSignInView = new SignInRememberedView(this);
            rememberedSignInView.setPageId(mPageId);
        }
        rememberedSignInView.setPhone(info.getAreaCode(), info.getPhone());
        rememberedSignInView.setAvatar(info.getAvatar(), info.getAvatarLocal(), info.getUid(), info.getGender());
        rememberedSignInView.setOnSignInClickListener(new OnSignInClickListenerImpl() {
            @Override
            public void onPasswordsInvalid(final String phone, final String areaCode) {
                super.onPasswordsInvalid(phone,areaCode);
                showPasswordErrorDialog(phone,areaCode);
            }

            @Override
            public void onLogin(int page, String phone, String password, String areaCode) {
                // The remembered view has no validation step; every login, including page 21, goes
                // to doLogin, which picks loginImmediately for page 21.
                doLogin(page, phone, password, areaCode);
            }

            @Override
            public void onOptions() {
                String[] options = getResources().getStringArray(R.array.login_options);
                ListDialogConfig config = new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_prompt))
                        .withCanCancel(true)
                        .withTypes(
                                1539,
                                IListDialogConst.S_TYPE_REGISTER
                        )
                        .withValues(options)
                        .build();
                DWDialog.showListDialogV2(LoginActivity.this, config,
                        new DWDialog.OnDlgListItemClickListenerV2() {
                            @Override
                            public void onListItemClickWithType(int type) {
                                // Choosing 1539 falls back to the ordinary sign-in without a back
                                // arrow; any other choice starts registration.
                                if (type == 1539) {
                                    showSignIn(false, null);
                                } else {
                                    startRegister();
                                }
                            }
                        });
            }

            @Override
            public void onSendSms(String phone, String areaCode) {
                // sendSmsPending is cleared because the validate handler always switches and
                // requests a code for the remembered view anyway. The wait dialog stays up until
                // that handler hides it.
                sendSmsPending = false;
                LoginActivity.this.phoneNumber = phone;
                LoginActivity.this.intelCode = areaCode;
                validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneBeforeLogin(
                        phone, areaCode, true);
                showWaitDialog();
            }
        });
        container.removeAllViews();
        container.addView(rememberedSignInView);
    }

    private void requestVertifyCode() {
        AliAnalytics.logLoginV3(getPageNameWithId(),"Send_Sms",null,null);
        // The verification type depends on the page stage: sign-in pages (stage 2) ask for a login
        // code, and the guide stage asks for the general type.
        int type = (pageStage == 2 ? IIdentification.VALIDATION_PHONE_LOGIN.intValue()
                : IIdentification.VALIDATION_PHONE_ALL.intValue());
        // Uses the phoneNumber and intelCode fields, so callers must set them first. The request
        // id is kept so only this reply is handled in the code-send receiver.
        codeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(
                phoneNumber, 0, type, 0, intelCode);
        showWaitDialog();
    }

    @Override
    protected void onTokenGetDone(final boolean success, final String openId, final String unionId, final String token) {
        // The callback may arrive off the main thread, and both outcomes touch the UI, so the work
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onLoginWechatComplete(openId, unionId, token);
                } else {
                    CommonUI.showTipInfo(LoginActivity.this, R.string.str_sns_weixin_invalid_code);
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Any sender of "finish_action" can close this screen.
        registerMessageReceiver("finish_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                finish();
            }
        });
        registerMessageReceiver("msg_auth_ret", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                handleAuthResult(message);
            }
        });
        registerMessageReceiver("ssl_error_cause_local_time_wrong_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                CommonUI.showTipInfo(LoginActivity.this, R.string.str_ssl_error_cause_local_time_wrong);
            }
        });
        registerMessageReceiver("/identification/phone/validate/public", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle extra = message.getData();
                // A reply for another request is ignored. The id is cleared after a match, so a
                // repeated delivery of the same reply is ignored too.
                int requestId = extra.getInt("requestId", 0);
                if (LoginActivity.this.validateRequestId != requestId) {
                    return;
                }
                LoginActivity.this.validateRequestId = 0;
                boolean fromLogin = extra.getBoolean("fromlogin", false);
                // Replies not flagged "fromlogin" are left to other pages, but validateRequestId
                // is already cleared by then.
                if (!fromLogin) {
                    return; //注册或其他页面请求结果，不在登录页面处理
                }
                // needRegister is reset first, so a reply with a null registered flag counts as a
                // registered phone.
                needRegister = false;
                hideWaitDialog();
                CommonRes res = (CommonRes) message.obj;
                if (isMessageOK(message)) {
                    IdentificationPhoneValidationRes identificationPhoneValidationRes =
                            (IdentificationPhoneValidationRes) res;
                    if (identificationPhoneValidationRes != null) {
                        if (identificationPhoneValidationRes.getRegistered() != null) {
                            needRegister = !identificationPhoneValidationRes.getRegistered();
                        }
                    }
                    if (!isRememberedShown()) {
                        // If isOver60s is true for this number, the code input page opens directly
                        // without a new code request. Otherwise new numbers must pass the privacy
                        // check first, and registered numbers apply any pending switch before
                        // requesting the code.
                        if (CodeInputActivity.isOver60s(intelCode, phoneNumber)) {
                            CodeInputActivity.open(LoginActivity.this, intelCode, phoneNumber, !needRegister, 1000, true);
                        } else if (needRegister) {
                            // 未注册的手机号需先确认隐私政策
                            if (BTEngine.singleton().
                                    getSpMgr().hadConfirmPrivacyAndUpdateIfNeed()) {
                                switchLoginTypeIfNeeded();
                                requestVertifyCode();
                            } else {
                                // If privacy is not yet confirmed, the privacy page opens; its OK
                                // result resumes the flow in onActivityResult by requesting the
                                // code.
                                openPrivacyPolicy();
                            }
                        } else {
                            if (sendSmsPending) {
                                sendSmsPending = false;
                                switchLoginTypeIfNeeded();
                            }
                            requestVertifyCode();
                        }
                    } else {
                        /* 记住手机号登录页直接发送验证码 */
                        switchLoginTypeIfNeeded();
                        requestVertifyCode();
                    }
                } else {
                    // A server-provided message takes priority; with none, the error is shown from
                    // the numeric code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(LoginActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(LoginActivity.this, message.arg1);
                    }
                }

            }
        });
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle extra = message.getData();
                int requestId = extra.getInt("requestId", 0);
                if (LoginActivity.this.codeRequestId != requestId) {
                    return;
                }
                // As in the validate handler, the id is cleared on a match. Replies whose "type"
                // extra is not 0 are then ignored without hiding the wait dialog.
                LoginActivity.this.codeRequestId = 0;
                int type = extra.getInt("type", -1);
                if (type != 0) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(message)) {
                    // On the remembered view, the countdown starts in place. Otherwise the code
                    // input page opens with request code 1000, and the registered flag comes from
                    // the last validation.
                    if (isRememberedShown()) {
                        rememberedSignInView.startCountIfNotCounting();
                    } else {
                        CodeInputActivity.open(LoginActivity.this, intelCode, phoneNumber, !needRegister, 1000, true);
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(LoginActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(LoginActivity.this, message.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Login replies made for SNS binding carry "from_sns_bind" and are skipped; other
                // replies are treated as password logins.
                if (message.getData().getBoolean("from_sns_bind", false)) {
                    // 第三方登录绑定的结果不在此处理
                    return;
                }
                handleLoginResult(message, true);
            }
        });
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                // Re-enters with checkBaby false, so a baby that is still missing after the
                // refresh cannot trigger another refresh.
                if (babyListRequestId != 0 && babyListRequestId == requestId) {
                    hideBTWaittingDialog();
                    enterMainPage(false);
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Replies to SMS-code login share handleLoginResult but use the non-password error
                // path.
                handleLoginResult(message, false);
            }
        });
        registerMessageReceiver("/file/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                boolean res = isMessageOK(message);
                // After a successful config fetch, the remembered view's avatar is refreshed from
                // the kept account data, which may have changed.
                if (res && isRememberedShown()) {
                    OfflineKeepUserInfo info = UserDataMgr.getInstance().getOfflineKeepingUserData();
                    if (info != null) {
                        rememberedSignInView.setAvatar(info.getAvatar(), info.getAvatarLocal(), info.getUid(), info.getGender());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // SNS receivers are unregistered and the countdown is stopped before super.onDestroy. The
        // views are then dropped and the AgencySNS listener is cleared so no callback reaches this
        // instance.
        unregisterSnsReceiver();
        if (ordinarySignInView != null) {
            ordinarySignInView.hideSoftInput();
        }
        if (rememberedSignInView != null) {
            rememberedSignInView.stopCountIfCounting();
            rememberedSignInView.hideSoftInput();
        }
        super.onDestroy();
        if (welcomeView != null) {
            welcomeView.destroy();
            welcomeView = null;
        }
        ordinarySignInView = null;
        rememberedSignInView = null;
        BTEngine.singleton().getAgencySNS()
                .setSnsLoginListener(null);
        dismissBtWaitDialog();
        hideWaitDialog();
    }

    private void dismissBtWaitDialog() {
        hideBTWaittingDialog();
    }

    private boolean isRememberedShown() {
        // Compares the container's first child with the remembered view; both checks return false
        // when their view was never created or the container is empty.
        return (rememberedSignInView != null && container != null
                && container.getChildCount() > 0 && container.getChildAt(0)
                .equals(rememberedSignInView));
    }

    private boolean isOrdinarySignInShown() {
        return (ordinarySignInView != null && container != null
                && container.getChildCount() > 0 && container.getChildAt(0)
                .equals(ordinarySignInView));
    }

    private void doLogin(int page, String phone, String password, String areaCode) {
        // The phone and area code are kept for later error handling, such as LoginErrorActivity.
        // mState is set to 1 here and reset to 0 by the result handlers.
        phoneNumber = phone;
        intelCode = areaCode;
        // cancelled is reset so a cancel from an earlier attempt does not swallow this result.
        mLoginRequest.cancelled = false;
        mState = 1;
        // Page 21 uses loginImmediately and every other page uses login. The returned id is what
        // handleLoginResult matches against.
        if (page == 21) {
            mLoginRequest.requestId = userMgr.loginImmediately(phone, password, areaCode, true);
        } else {
            mLoginRequest.requestId = userMgr.login(phone, password, areaCode, null, false);
        }
        hideKeyboard(emptyView);
        showWaitDialog();
    }

    private void handleLoginResult(Message message, boolean isPhoneLogin) {
        // The monitor event is logged before the requestId check, so replies for other requests
        // are counted too.
        AliAnalytics.logAppMonitor("Login_API", getPageNameWithId(), isPhoneLogin ? "Sns_Type_Phone" : "Sns_Type_Code", message.arg1);
        Bundle extra = message.getData();
        int requestId = extra.getInt("requestId", 0);
        if (mLoginRequest.requestId != requestId) {
            return;
        }
        hideWaitDialog();
        mState = 0;
        mLoginRequest.requestId = 0;
        if (isMessageOK(message)) {
            LoginRes res = null;
            // If the login was cancelled, a successful reply only marks the user as logged out. A
            // reply where the engine still reports not logged in opens the cancellation page with
            // the reply's date, or 0 if there is none.
            if (!mLoginRequest.cancelled) {
                res = (LoginRes) message.obj;
                if (BTEngine.singleton().isLogin()) {
                    enterMainPage(true);
                } else {
                    long timestamp = res != null ? V.getTimestamp(res.getCancellationDate(), 0L) : 0L;
                    CancellationStatusActivity.open(this, timestamp);
                    finish();
                }
            } else {
                UserDataMgr.getInstance().setLogout(true);
            }
        } else {
            // Codes 1401 and 1402 open LoginErrorActivity with the stored phone and the server
            // message; an OK result from that page finishes this screen through request code 1001.
            if (ArrayUtils.isAny(message.arg1,
                    1401, 1402)) {
                LoginErrorActivity.open(this, intelCode, phoneNumber, getErrorInfo(message), 1001);
                return;
            }

            if (isPhoneLogin) {
                if (isMessageError(message)) {
                    // Codes of 1000 and above, except 2005, 1004 and 1009, show a dialog only if
                    // the visible view is in password mode. For example, arg1 = 1011 on the
                    // ordinary view in password mode opens the code-login dialog with the server
                    // text.
                    if (message.arg1 >= 1000 &&
                            !ArrayUtils.isAny(message.arg1,
                                    2005, 1004,
                                    1009)) {
                        if (isOrdinarySignInShown()) {
                            if (ordinarySignInView.isInputPwd()) {
                                if (message.arg1 == 1011) {//1011密码错误三次提示
                                    String errorInfo = getErrorInfo(message);
                                    showCodeLoginDialog(ordinarySignInView.getPhoneNum(), ordinarySignInView.getAreaCode(), errorInfo);
                                } else {
                                    showPasswordErrorDialog(ordinarySignInView.getPhoneNum(), ordinarySignInView.getAreaCode());
                                }
                            }
                        } else if (isRememberedShown()) {
                            if (rememberedSignInView.isInputPwd()) {
                                if (message.arg1 == 1011) {
                                    String errorInfo = getErrorInfo(message);
                                    showCodeLoginDialog(rememberedSignInView.getPhoneNum(), rememberedSignInView.getAreaCode(), errorInfo);
                                } else {
                                    showPasswordErrorDialog(rememberedSignInView.getPhoneNum(), rememberedSignInView.getAreaCode());
                                }
                            }
                        }
                    } else {
                        // Code 1004 and all codes below 1000 show a toast instead; 1004 uses a
                        // fixed failure string.
                        if (message.arg1 == 1004) {
                            CommonUI.showTipInfo(this, R.string.str_login_failed);
                        } else {
                            CommonUI.showError(this, message.arg1);
                        }
                    }
                }
            } else {
                // For code login, network failures are shown by code and everything else by the
                // server message.
                if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                    CommonUI.showError(this, message.arg1);
                } else {
                    CommonUI.showError(this, getErrorInfo(message));
                }
            }
        }
    }

    private void showCodeLoginDialog(final String phone, final String areaCode, String errorInfo) {
        // The server text is shown when present; otherwise a default over-three-times message is
        // used.
        String info = TextUtils.isEmpty(errorInfo) ? getResources().getString(R.string.str_over_three_times_error) : errorInfo;
        String title = getResources().getString(R.string.str_prompt);
        String cancel = getResources().getString(R.string.str_cancel);
        String codeLogin = getResources().getString(R.string.str_code_login);
        BTDialog.showCommonDialog(LoginActivity.this, title,
                info, R.layout.bt_custom_hdialog, true,
                codeLogin, cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming behaves the same as the password-error dialog: the ordinary
                        // view switches to code mode and validates, and the remembered view
                        // validates only if sending SMS is enabled.
                        if (isOrdinarySignInShown()) {
                            ordinarySignInView.hideSoftInput();
                            LoginActivity.this.phoneNumber = phone;
                            LoginActivity.this.intelCode = areaCode;
                            sendSmsPending = true;
                            ordinarySignInView.switchLoginType(false);
                            validateRequestId = BTEngine.singleton().getUserMgr()
                                    .validatePhoneBeforeLogin(phone, areaCode, true);
                        } else if (isRememberedShown()) {
                            rememberedSignInView.hideSoftInput();
                            LoginActivity.this.phoneNumber = phone;
                            LoginActivity.this.intelCode = areaCode;
                            if (rememberedSignInView.isSendSmsEnable()) {
                                sendSmsPending = true;
                                validateRequestId = BTEngine.singleton().getUserMgr()
                                        .validatePhoneBeforeLogin(phone, areaCode, true);
                            } else {
                                rememberedSignInView.switchToVerifyInput();
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void hideKeyboard(TextView view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In every stage, the back key sends the app to the home screen through Utils.backHome and
        // is consumed, so this screen is never finished by back. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageStage == 2) {
                if (isLogout) {
                    Utils.backHome(this);
                    return true;
                } else {
                    Utils.backHome(this);
                    return true;
                }
            } else {
                Utils.backHome(this);
                return true;
            }
        }
        return false;
    }

    private void enterMainPage(boolean checkBaby) {
        // Always passes animation false, so the fade transition in enterMainHome is skipped on
        // this path.
        enterMainHome(false, checkBaby);
    }

    private void enterMainHome(boolean animation, boolean checkBaby) {
        // 从链接进入且目标宝宝尚未加载时，先刷新宝宝列表
        if (checkBaby && fromUrl) {
            long bid = 0;
            String savedUrl = ConfigSp.getInstance().getQbb6Url();
            if (!TextUtils.isEmpty(savedUrl)) {
                BTUrl url = BTUrl.parser(savedUrl);
                if (url != null && url.is2Timeline() && url.mParams != null) {
                    bid = V.tl(url.mParams.get("bid"), 0L);
                }
            }

            // Example: a saved link with bid=123, where BabyDataMgr has no baby 123, starts a list
            // refresh behind a wait dialog and returns. The baby-list receiver later calls back in
            // with checkBaby false.
            if (bid > 0) {
                BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                if (BabyDataMgr.getInstance().getBaby(bid) == null) {
                    babyListRequestId = mgr.refreshBabyAndLitClassList();
                    showBTWaittingDialog(false);
                    return;
                }
            }
        }

        // The activity finishes after starting main home, so later results never reach this
        // instance.
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("from_url", fromUrl);
        startActivity(intent);
        if (animation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    private void handleAuthResult(Message message) {
        dismissBtWaitDialog();
        mState = 0;
        mAuthRequest.requestId = 0;
        // A failure is shown only when the auth request was not cancelled; success and cancelled
        // requests end silently after the dialog closes.
        if (isMessageOK(message) || mAuthRequest.cancelled) {
            //do nothing
        } else {
            CommonUI.showTipInfo(this, R.string.str_net_not_avaliable);
        }
    }

    private void gotoMainOrLogout() {
        // If the register request was cancelled, the screen stays and the user is marked as logged
        // out instead of entering main home.
        if (!mRegisterRequest.cancelled) {
            enterMainPage(true);
        } else {
            UserDataMgr.getInstance().setLogout(true);
        }
    }

    @Override
    public void onLoginDone(Message message) {
        hideWaitDialog();
        // The login type recorded in Config selects both the monitor label and the account copy
        // below.
        int loginType = BTEngine.singleton().getConfig().getLoginType();
        AliAnalytics.logAppMonitor("Login_API", getPageNameWithId(), getSnsTypeName(loginType), message.arg1);
        mState = 0;
        mLoginRequest.requestId = 0;

        // A successful reply without a body or user data counts as a network error and stops
        // before any navigation.
        if (isMessageOK(message)) {
            LoginRes loginRes = (LoginRes) message.obj;
            if (loginRes == null) {
                String error = getResources().getString(R.string.err_network);
                DWCommonUtils.showError(LoginActivity.this,error);
                return;
            }
            if (loginRes.getUserData() == null) {
                String error = getResources().getString(R.string.err_network);
                DWCommonUtils.showError(LoginActivity.this,error);
                return;
            }
        }

        if (isMessageOK(message)) {
            if (!mLoginRequest.cancelled) {
                Config config = BTEngine.singleton().getConfig();
                // Types 1, 2 and 4 copy token, expiry, auth time and id from the stored account
                // into a new auth info object, but only when the state for that platform is 1 and
                // an account exists.
                if (loginType == 1) {
                    if (Utils.getSinaState() == 1) {
                        SinaAccount account = config.getSinaAccount();
                        if (account != null) {
                            SinaAuthInfo sinaInfo = new SinaAuthInfo();
                            sinaInfo.setToken(account.getToken());
                            sinaInfo.setExpires(account.getExpires());
                            sinaInfo.setAuthTime(account.getAuthTime());
                            sinaInfo.setSnsUid(account.getUnionId());
                            config.setSinaAuthInfo(sinaInfo);
                        }
                    }
                } else if (loginType == 2) {
                    if (Utils.getTencentState() == 1) {
                        QQAccount account = config.getQQAccount();
                        if (account != null) {
                            QQAuthInfo qqInfo = new QQAuthInfo();
                            qqInfo.setToken(account.getToken());
                            qqInfo.setExpires(account.getExpires());
                            qqInfo.setAuthTime(account.getAuthTime());
                            qqInfo.setOpenId(account.getOpenId());
                            config.setQQAuthInfo(qqInfo);
                        }
                    }
                } else if (loginType == 4) {
                    if (Utils.getWeiXinState() == 1) {
                        WeiXinAccount account = config.getWechatAccount();
                        if (account != null) {
                            WeiXinAuthInfo weiXinInfo = new WeiXinAuthInfo();
                            weiXinInfo.setToken(account.getToken());
                            weiXinInfo.setExpires(account.getExpires());
                            weiXinInfo.setAuthTime(account.getAuthTime());
                            weiXinInfo.setOpenId(account.getOpenId());
                            config.setWeiXinAuthInfo(weiXinInfo);
                        }
                    }
                }

                LoginRes res = (LoginRes) message.obj;
                if (BTEngine.singleton().isLogin()) {
                    enterMainPage(true);
                } else {
                    // Unlike handleLoginResult, the cancellation time here is taken straight from
                    // the Date's epoch milliseconds, with 0 when there is none.
                    long cancellationTime = res != null && res.getCancellationDate() != null ? res.getCancellationDate().getTime() : 0L;
                    CancellationStatusActivity.open(this, cancellationTime);
                    finish();
                }


            } else {
                UserDataMgr.getInstance().setLogout(true);
            }
        } else if (isMessageError(message)) {
            // Code 2021 opens RegisterNew in SNS-bind mode; its OK result enters main home through
            // the REQUEST_CODE_SNS_NOT_BIND branch. Other errors are shown by code.
            if (message.arg1 == 2021) {
                Intent intent = new Intent(this, RegisterNew.class);
                intent.putExtra("from_sns_bind", true);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_SNS_NOT_BIND);
            } else {
                CommonUI.showError(this, message.arg1);
            }
        }

    }

    private void registerSnsReceiver() {
        // Both helpers do nothing when the engine has no AgencySNS instance.
        if (BTEngine.singleton().getAgencySNS() != null) {
            BTEngine.singleton().getAgencySNS()
                    .onRegisterMessageReceiver(this);
        }
    }

    private void unregisterSnsReceiver() {
        if (BTEngine.singleton().getAgencySNS() != null) {
            BTEngine.singleton().getAgencySNS()
                    .unRegisterMessageReceiver(this);
        }
    }

    private String getSnsTypeName(int type) {
        String name;
        // The cases match the loginType values handled in onLoginDone; any other value, such as 3,
        // is labelled as a phone login.
        switch (type) {
            case 1:
                name = "Sns_Type_Weibo";
                break;
            case 2:
                name = "Sns_Type_QQ";
                break;
            case 4:
                name = "Sns_Type_Wechat";
                break;
            default:
                name = "Sns_Type_Phone";
        }
        return name;
    }

    private void chooseArea() {
        Intent intent = new Intent(this, AreaChoose.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AREA);
    }

    @Override
    public String getPageName() {
        String pageName = "Login";
        // The last child is checked, which is the only child, since every show* method clears the
        // container first. The guide view and a null or empty container both yield "Login".
        View child = container != null ? container.getChildAt(container.getChildCount() - 1) : null;
        if (child != null) {
            if (child instanceof SignInRememberedView) {
                pageName = "Login_Fast";
            }
        }

        return pageName;
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.app.example/common/staticPage/privacyPolicy");
        // The phone is passed along, and the page's agree result comes back to the
        // REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT branch, which requests the verification
        // code.
        intent.putExtra("webview_action", 1018);
        intent.putExtra("phone", phoneNumber);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT);
    }
}
