/*
 * Shows and edits the signed-in user's account settings: phone, email, password, three social
 * account rows, a gesture lock, logout on all devices and account cancellation. onCreate fills
 * each row from the locally cached user and then sends requests in the background: a password
 * check, the social account list and a profile fetch. Their replies arrive through the receivers
 * registered in onRegisterMessageReceiver and update the same rows. Edits happen in other screens
 * started for a result, and onActivityResult redraws the affected row from the user data held by
 * the user manager. Two flags, pwdSetFlag and pwdIsSet, are shared by the password row, the
 * password editor launch and updateLockState, which enables the gesture lock row only once a
 * password is known to exist and a phone or email is bound.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.cancellation.CancellationNoticeActivity;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NullUtils;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;

/**
 * onTokenGetDone and showWaitDialog override members of LoginBaseActivity. Clicks from the rows
 * set up in onCreate all go to the single onClick, which switches on the view id.
 */
public class AccountInfo extends LoginBaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Phone
     * binding and phone change share 112, email binding and email change share 116, and 28
     * launches the password editor.
     */
    private static final int BIND_PHONE_REQUEST_CODE = 112;
    private static final int BIND_EMAIL_REQUEST_CODE = 116;
    private static final int EDIT_REQUEST_CODE = 28;
    /**
     * Gesture lock codes. 61 marks the guide screen, opened when no gesture password exists; after
     * it returns OK, onActivityResult opens the settings screen with 62. A result for any of 60 to
     * 62 refreshes the lock text.
     */
    private static final int LOCAL_REQUEST_CODE1 = 60;
    private static final int LOCAL_REQUEST_CODE2 = 61;
    private static final int LOCAL_REQUEST_CODE3 = 62;

    private TextView phoneText;
    private TextView emailText;
    private TextView pwdText;
    private TextView wechatText;
    private TextView sinaText;
    private TextView tencentText;
    private TextView lockText;
    private TextView lockTitle;
    private View emailRow;
    private View emailDivider;
    private View progressView;
    private View tencentRow;
    private View sinaRow;
    private View wechatRow;
    private TextView wechatTitle;
    private TextView sinaTitle;
    private TextView tencentTitle;
    private TextView cancelAccountText;

    private View lockRow;

    /**
     * Set from the from_timeline extra. It puts a confirm text on the right of the title bar
     * instead of a back arrow, and changes the wording shown for an empty phone or password row.
     */
    private boolean fromTimeline = false;
    /**
     * Id returned by getSnsAccountList. The sns list receiver ignores replies whose requestId
     * differs, so only the reply to this screen's own request enables the social rows.
     */
    private int snsListRequestId = 0;
    /**
     * pwdSetFlag becomes true once the password state is known. That happens either from the
     * cached user or from a has-pwd reply that succeeded or reported ERR_NO_PASSWORD. pwdIsSet
     * only means something while pwdSetFlag is true, and says whether a password exists.
     */
    private boolean pwdSetFlag = false;
    private boolean pwdIsSet = false;
    /**
     * Holds the last result of updateLockState. onClick reads it to choose between opening a
     * gesture screen and showing the unset tip.
     */
    private boolean lockEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromTimeline = getIntent().getBooleanExtra("from_timeline", false);

        setContentView(R.layout.account_info);
        UserData user = UserDataMgr.getInstance().getUser();
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_settings_account_my);
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                finish();
            }
        });
        // From the timeline the screen closes through a right-side confirm text; otherwise a left
        // back arrow closes it. In both cases the only action is finish().
        if (fromTimeline) {
            int titleBarTextColor = getResources().getColor(R.color.text_Y1);
            titleBarV1.addRightText(R.string.str_title_bar_rbtn_confirm, titleBarTextColor);
            titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    finish();
                }
            });
        } else {
            titleBarV1.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    finish();
                }
            });
        }


        progressView = findViewById(R.id.progress);


        // The three social rows start disabled with muted titles (see the end of onCreate). They
        // are enabled only when the matching sns list reply arrives.
        sinaRow = findViewById(R.id.rl_sina);
        sinaRow.setOnClickListener(this);
        sinaText = (TextView) findViewById(R.id.tv_sina);
        sinaTitle = (TextView) findViewById(R.id.tv_sina_title);

        wechatRow = findViewById(R.id.rl_wechat);
        wechatRow.setOnClickListener(this);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        wechatTitle = (TextView) findViewById(R.id.tv_wechat_title);

        tencentRow = findViewById(R.id.rl_tencent);
        tencentRow.setOnClickListener(this);
        tencentText = (TextView) findViewById(R.id.tv_tencent);
        tencentTitle = (TextView) findViewById(R.id.tv_tencent_title);

        TextView logoutView = (TextView) findViewById(R.id.tv_logout_all);
        logoutView.setOnClickListener(this);
        lockRow = findViewById(R.id.rl_lock);
        lockText = (TextView) findViewById(R.id.tv_lock);
        lockTitle = (TextView) findViewById(R.id.tv_lock_title);
        lockRow.setOnClickListener(this);
        // The lock title starts in the assist colour. updateLockState switches it to the normal
        // colour once the lock becomes usable.
        lockTitle.setTextColor(getResources().getColor(R.color.text_assist));

        phoneText = (TextView) findViewById(R.id.tv_phone);
        View phoneRow = findViewById(R.id.rl_phone);
        String str;
        // A bound number is shown through formatPhone with no left icon. When no number is bound,
        // the timeline entry shows the plain account_null_1 text, and the settings entry shows the
        // low-security text with the safe icon.
        if (user != null) {
            str = user.getPhone();
        } else {
            str = null;
        }
        if (!TextUtils.isEmpty(str)) {
            String content = formatPhone(user);
            if (!TextUtils.isEmpty(content)) {
                phoneText.setText(content);
            }
            phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (fromTimeline) {
                phoneText.setText(R.string.str_account_info_account_null_1);
                phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                phoneText.setText(getResources().getString(R.string.str_account_info_account_low_security));
                setPhoneSafeIcon();
            }
        }
        phoneRow.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_email);
        emailRow = findViewById(R.id.rl_email);
        emailDivider = findViewById(R.id.iv_email_line);

        // With no email bound, the email row and its divider are hidden entirely rather than left
        // empty. The profile reply later makes the same decision again with fresh data.
        if (user != null) {
            str = user.getEmail();
        } else {
            str = null;
        }
        if (!TextUtils.isEmpty(str)) {
            emailText.setText(str);
            setEmailVisible(true);
        } else {
            emailText.setText(R.string.str_account_info_account_null);
            setEmailVisible(false);
        }

        emailRow.setOnClickListener(this);

        pwdText = (TextView) findViewById(R.id.tv_pwd);
        View pwdRow = findViewById(R.id.rl_pwd);
        pwdRow.setOnClickListener(this);

        // A non-empty cached password settles the state at once and lets updateLockState run
        // immediately. Otherwise hasPwd asks the server, and the progress view is hidden only when
        // the /user/has/pwd reply arrives.
        if (user != null) {
            str = user.getPwd();
        } else {
            str = null;
        }
        if (!TextUtils.isEmpty(str)) {
            pwdText.setText(R.string.str_account_info_pwd_set);
            setProgressVisible(false);
            pwdIsSet = true;
            pwdSetFlag = true;
            updateLockState();
        } else {
            BTEngine.singleton().getUserMgr().hasPwd(user);
        }

        this.cancelAccountText = (TextView) findViewById(R.id.tv_cancel_account);
        this.cancelAccountText.setOnClickListener(this);
        // The social list request id is kept so its reply can be matched. The profile request for
        // the current uid is answered on /user/profile/get, which refreshes the email row.
        snsListRequestId = BTEngine.singleton().getUserMgr().getSnsAccountList();
        BTEngine.singleton().getUserMgr().getProfile(BTEngine.singleton().getUserMgr().getUID(), false);
        // The rows stay disabled until the sns list reply arrives, because a disabled view
        // delivers no clicks. This keeps a tap from starting a bind or unbind before the bound
        // state is shown.
        updateSinaState(false);
        updateTencentState(false);
        updateWechatState(false);
    }

    /**
     * Enables or disables one social row and tints its title with the normal or assist colour to
     * match. The Sina and Tencent versions below do the same for their own rows.
     */
    private void updateWechatState(boolean enable) {
        int color = enable ? getResources().getColor(R.color.text_normal) :
                getResources().getColor(R.color.text_assist);
        wechatRow.setEnabled(enable);
        wechatTitle.setTextColor(color);
    }

    private void updateSinaState(boolean enable) {
        int color = enable ? getResources().getColor(R.color.text_normal) :
                getResources().getColor(R.color.text_assist);
        sinaRow.setEnabled(enable);
        sinaTitle.setTextColor(color);
    }

    private void updateTencentState(boolean enable) {
        int color = enable ? getResources().getColor(R.color.text_normal) :
                getResources().getColor(R.color.text_assist);
        tencentRow.setEnabled(enable);
        tencentTitle.setTextColor(color);
    }

    /**
     * Receives the outcome of the WeChat authorisation started by startWeixinAuth. On success,
     * bindSns(4) builds the request from the WeChat account stored in Config. The wait dialog is
     * shown only if a request was actually sent, so a missing account does not leave a spinner
     * with no reply to hide it. The work is posted to the UI thread because it touches views and
     * dialogs.
     */
    @Override
    public void onTokenGetDone(final boolean success, String code, String openid, String unionid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    if (bindSns(4)) {
                        showWaitDialog();
                    }
                } else {
                    CommonUI.showTipInfo(AccountInfo.this, R.string.str_sns_weixin_invalid_code1);
                }

            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Success means a password exists. ERR_NO_PASSWORD is also a definite answer, meaning no
        // password. Any other error leaves the state unknown, so the row shows the not-set text,
        // the password editor will not open and the lock row stays disabled.
        registerMessageReceiver("/user/has/pwd", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    pwdSetFlag = true;
                    pwdIsSet = true;
                } else {
                    if (msg.arg1 == ConfigErrorCode.ERR_NO_PASSWORD) {
                        pwdSetFlag = true;
                        pwdIsSet = false;
                    } else {
                        pwdSetFlag = false;
                    }
                }
                refreshPwdText();
                updateLockState();
            }
        });

        // Only success gives feedback, but the wait dialog shown by confirmLogoutAll is dismissed
        // in every case.
        registerMessageReceiver("/user/logout/all/devices", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(AccountInfo.this, R.string.str_account_info_logout_all_done);
                }
            }
        });

        // Reply to bindSns. The sns_type in the message data names the account type (1, 2 or 4);
        // it defaults to -1, which matches no branch.
        registerMessageReceiver("/user/bind/sns",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        Bundle bud = msg.getData();
                        final int snsType = bud.getInt("sns_type", -1);
                        final Config cfg = BTEngine.singleton().getConfig();
                        // A returned user is passed to AlreadyVertify with that user's screen
                        // name, avatar and uid, plus from_sns_bind and the sns type. Without a
                        // user, the row text switches to the bind string. When the matching Utils
                        // state equals 1, the stored account's token, expiry, auth time and id are
                        // copied into the matching auth info in Config.
                        if (isMessageOK(msg)) {
                            UserData user = null;
                            if (null != msg.obj) {
                                UserDataRes res = (UserDataRes) msg.obj;
                                user = res.getUserData();
                            }
                            // 账号已注册
                            if (null != user) {
                                Intent intent = new Intent(AccountInfo.this,
                                        AlreadyVertify.class);
                                intent.putExtra("screenName", user.getScreenName());
                                intent.putExtra("avatar", user.getAvatar());
                                intent.putExtra("uid", user.getUID());
                                intent.putExtra("from_sns_bind", true);
                                intent.putExtra("sns_type", snsType);
                                AccountInfo.this.startActivityForResult(intent,
                                        CommonUI.REQUEST_CODE_TO_ALREADYVERTIFY);
                            } else {
                                // 绑定QQ
                                if (snsType == 2) {
                                    AccountInfo.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tencentText.setText(R.string.str_share_settings_bind);
                                        }
                                    });
                                    // 刷新授权过期时间
                                    if (Utils.getTencentState() == 1) {
                                        QQAccount sinaAccount = cfg.getQQAccount();
                                        if (null != sinaAccount) {
                                            QQAuthInfo sinaAuthInfo = new QQAuthInfo();
                                            sinaAuthInfo.setToken(sinaAccount.getToken());
                                            sinaAuthInfo.setExpires(sinaAccount.getExpires());
                                            sinaAuthInfo.setAuthTime(sinaAccount.getAuthTime());
                                            sinaAuthInfo.setOpenId(sinaAccount
                                                    .getOpenId());
                                            cfg.setQQAuthInfo(sinaAuthInfo);
                                        }
                                    }
                                } else if (snsType == 1) {
                                    AccountInfo.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sinaText.setText(R.string.str_share_settings_bind);
                                        }
                                    });
                                    // 刷新授权过期时间
                                    if (Utils.getSinaState() == 1) {
                                        SinaAccount sinaAccount = cfg.getSinaAccount();
                                        if (null != sinaAccount) {
                                            SinaAuthInfo sinaAuthInfo = new SinaAuthInfo();
                                            sinaAuthInfo.setToken(sinaAccount.getToken());
                                            sinaAuthInfo.setExpires(sinaAccount.getExpires());
                                            sinaAuthInfo.setAuthTime(sinaAccount.getAuthTime());
                                            // For Sina, the account's union id is stored as the
                                            // auth info's snsUid.
                                            sinaAuthInfo.setSnsUid(sinaAccount
                                                    .getUnionId());
                                            cfg.setSinaAuthInfo(sinaAuthInfo);
                                        }
                                    }
                                } else if (snsType == 4) {
                                    AccountInfo.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wechatText
                                                    .setText(R.string.str_share_settings_bind);
                                        }
                                    });
                                    // 刷新授权过期时间
                                    if (Utils.getWeiXinState() == 1) {
                                        WeiXinAccount wxAccount = cfg.getWechatAccount();
                                        if (null != wxAccount) {
                                            WeiXinAuthInfo wxAuthInfo = new WeiXinAuthInfo();
                                            wxAuthInfo.setToken(wxAccount.getToken());
                                            wxAuthInfo.setExpires(wxAccount.getExpires());
                                            wxAuthInfo.setAuthTime(wxAccount.getAuthTime());
                                            // For WeChat, the account's unionid is stored in the
                                            // auth info's openId field.
                                            wxAuthInfo.setOpenId(wxAccount.getUnionid());
                                            cfg.setWeiXinAuthInfo(wxAuthInfo);
                                        }
                                    }
                                }
                            }
                        } else {
                            // On failure, the stored account of the failed type is cleared from
                            // Config before the arg1 error is shown. An unknown type clears
                            // nothing.
                            if (snsType == 2) {
                                cfg.setQQAccount(null);
                            } else if (snsType == 1) {
                                cfg.setSinaAccount(null);
                            } else if (snsType == 4) {
                                cfg.setWechatAccount(null);
                            }
                            CommonUI.showError(AccountInfo.this, msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/user/unbind/sns",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        Bundle bud = msg.getData();
                        int snsType = bud.getInt("sns_type", -1);
                        // On success, the stored account of that type is removed from Config and
                        // its row text switches to the unbind string. On failure, nothing is
                        // cleared and only the error shows.
                        if (isMessageOK(msg)) {
                            Config cfg = BTEngine.singleton().getConfig();
                            if (snsType == 2) {
                                cfg.setQQAccount(null);
                                AccountInfo.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tencentText.setText(R.string.str_share_settings_unbind);
                                    }
                                });
                            } else if (snsType == 1) {
                                cfg.setSinaAccount(null);
                                AccountInfo.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sinaText.setText(R.string.str_share_settings_unbind);
                                    }
                                });
                            } else if (snsType == 4) {
                                cfg.setWechatAccount(null);
                                AccountInfo.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wechatText.setText(R.string.str_share_settings_unbind);
                                    }
                                });
                            }

                        } else {
                            CommonUI.showError(AccountInfo.this, msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/user/sns/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        // With no data bundle, requestId becomes 0; with a bundle that lacks the
                        // key, it becomes -1.
                        int requestId = (bundle != null) ? bundle.getInt("requestId", -1) : 0;
                        if (requestId == snsListRequestId) {
                            AccountInfo.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The row texts come from the Utils bound checks, not from the
                                    // message content. After that, all three rows are enabled
                                    // together.
                                    if (tencentText != null) {
                                        if (Utils.isTencentBinded()) {
                                            tencentText
                                                    .setText(R.string.str_share_settings_bind);
                                        } else {
                                            tencentText
                                                    .setText(R.string.str_share_settings_unbind);
                                        }
                                    }
                                    if (sinaText != null) {
                                        if (Utils.isSinaBinded()) {
                                            sinaText.setText(R.string.str_share_settings_bind);
                                        } else {
                                            sinaText.setText(R.string.str_share_settings_unbind);
                                        }
                                    }
                                    if (wechatText != null) {
                                        if (Utils.isWeiXinBinded()) {
                                            wechatText
                                                    .setText(R.string.str_share_settings_bind);
                                        } else {
                                            wechatText
                                                    .setText(R.string.str_share_settings_unbind);
                                        }
                                    }


                                    updateSinaState(true);
                                    updateTencentState(true);
                                    updateWechatState(true);

                                }
                            });

                        }
                    }
                });

        registerMessageReceiver("/user/unbind/phone",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            // After phone unbinding, refreshBindState(true) rewrites the phone
                            // row. The email reply below also hides the email row and its divider.
                            refreshBindState(true);
                        } else {
                            CommonUI.showError(AccountInfo.this, msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/user/unbind/email",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            refreshBindState(false);
                            setEmailVisible(false);
                        } else {
                            CommonUI.showError(AccountInfo.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Refreshes only the email row, using UserDataMgr's user rather than the message
                // object. A failed reply or a null user leaves the row unchanged.
                if (isMessageOK(msg)) {
                    UserData user = UserDataMgr.getInstance().getUser();
                    if (null != user) {
                        String email = user.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            emailText.setText(email);
                            setEmailVisible(true);
                        } else {
                            emailText.setText(R.string.str_account_info_account_null);
                            setEmailVisible(false);
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back, so gesture state from GesturePWDUtils and the
        // user's phone and email are read again after other screens return.
        updateLockState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 在手机号左侧显示安全提示图标
     */
    private void setPhoneSafeIcon() {
        // Used for an unbound phone. Other paths remove it by passing null drawables whenever a
        // number is shown.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_safe_account_icon);
        phoneText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        phoneText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.safe_account_ic_padding));
    }

    /**
     * Runs after an unbind succeeds. The phone branch also sets the phone-bind-show flag in Config
     * and writes the account_null text and the safe_low text joined by a comma. If the local user
     * has no password, the row says so and the flags record a known, absent password. A non-empty
     * password leaves the flags untouched.
     */
    private void refreshBindState(boolean isPhone) {
        if (isPhone) {
            if (null != phoneText) {
                BTEngine.singleton().getConfig().setConfigPhoneBindShow(true);
                String str = getResources().getString(R.string.str_account_info_account_null);
                phoneText.setText(str + "," + getResources().getString(R.string.str_safe_low));
                setPhoneSafeIcon();
            }
        } else {
            if (null != emailText) {
                emailText.setText(R.string.str_account_info_account_null);
            }
        }
        final UserData myData = BTEngine.singleton().getUserMgr().getMyUserData();
        // 本地密码为空时显示密码未设置
        if (null != myData) {
            String pwd = myData.getPwd();
            if (TextUtils.isEmpty(pwd)) {
                if (null != pwdText) {
                    pwdText.setText(R.string.str_account_info_pwd_null);
                    pwdSetFlag = true;
                    pwdIsSet = false;
                }
            }
        }
    }

    /**
     * 刷新绑定结果
     *
     * @param isPhone
     */
    private void refreshBindResult(boolean isPhone) {
        // Reads the user from the user manager after the binding screen returns OK. For a phone,
        // the tip appears only when both the user and the view exist; for an email, only when the
        // email is non-empty. A non-empty password marks the password as known and set, which lets
        // the lock row become usable at the next updateLockState, run from onResume.
        final UserData myData = BTEngine.singleton().getUserMgr().getMyUserData();
        // 更新绑定手机或邮箱后界面的刷新
        if (isPhone) {
            // 显示已绑定的手机号码
            if (null != myData && null != phoneText) {
                String content = formatPhone(myData);
                if (!TextUtils.isEmpty(content)) {
                    phoneText.setText(content);
                }
                phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                CommonUI.showTipInfo(this, R.string.str_banding_successfully);
            }
        } else {
            // 绑定邮箱
            if (null != myData && !TextUtils.isEmpty(myData.getEmail())) {
                if (null != emailText) {
                    emailText.setText(myData.getEmail());
                    CommonUI.showTipInfo(this, R.string.str_banding_successfully);
                }
            }
        }

        // 更新绑定结果刷新界面
        if (null != myData && !TextUtils.isEmpty(myData.getPwd())) {
            if (null != pwdText) {
                pwdText.setText(R.string.str_account_info_pwd_set);
                pwdSetFlag = true;
                pwdIsSet = true;
            }
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing, including the gesture lock text.
        if (resultCode != RESULT_OK)
            return;
        // 绑定手机
        if (requestCode == BIND_PHONE_REQUEST_CODE) {
            refreshBindResult(true);
        } else if (requestCode == BIND_EMAIL_REQUEST_CODE) { // 绑定邮箱
            refreshBindResult(false);
        }
        // account_edit_type from the editor tells what changed: 1 is the phone, 2 the email, and 3
        // or 4 the password, changed or newly set. Each type updates only its own row; any other
        // value changes nothing.
        if (requestCode == EDIT_REQUEST_CODE) {
            if (data != null) {
                int type = data.getIntExtra("account_edit_type", -1);
                final UserData myData = BTEngine.singleton().getUserMgr().getMyUserData();
                if (type == 1) {
                    if (myData != null) {
                        String content = formatPhone(myData);
                        if (!TextUtils.isEmpty(content)) {
                            phoneText.setText(content);
                        }
                    }
                } else if (type == 2) {
                    emailText.setText(myData.getEmail());
                } else if (type == 3
                        || type == 4
                        ) {
                    pwdText.setText(R.string.str_account_info_pwd_set);
                    pwdSetFlag = true;
                    pwdIsSet = true;
                }
            }
        } else if (requestCode == LOCAL_REQUEST_CODE1
                || requestCode == LOCAL_REQUEST_CODE2
                || requestCode == LOCAL_REQUEST_CODE3) {
            if (null != lockText) {
                // Uses the same lock text rule as updateLockState: not set when no gesture
                // password is stored, otherwise on or off.
                if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                    lockText.setText(R.string.str_lock_pwd_not_set);
                } else {
                    if (GesturePWDUtils.isGesturePWDOpen()) {
                        lockText.setText(R.string.str_lock_pwd_on);
                    } else {
                        lockText.setText(R.string.str_lock_pwd_off);
                    }
                }
            }

            // An OK result from the guide (61) chains straight into the settings screen with 62,
            // so a first-time setup runs the guide and then the settings screen.
            if (requestCode == LOCAL_REQUEST_CODE2) {
                startActivityForResult(new Intent(this, GesturePWDSettingActivity.class), LOCAL_REQUEST_CODE3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout_all:
                // Logout-all needs the network; when none is available, the tap does nothing here.
                if (BTNetWorkUtils.networkIsAvailable(this)) {
                    confirmLogoutAll();
                }
                break;
            case R.id.rl_email:
                onBindItemClick(1);
                break;
            case R.id.rl_lock:
                // When lockEnabled is false, a tip is shown instead. With no stored gesture
                // password the guide opens first; otherwise the settings screen opens.
                if (lockEnabled) {
                    if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                        startActivityForResult(new Intent(this, GesturePWDManualGuideActivity.class), LOCAL_REQUEST_CODE2);
                    } else {
                        startActivityForResult(new Intent(this, GesturePWDSettingActivity.class), LOCAL_REQUEST_CODE3);
                    }
                } else {
                    CommonUI.showTipInfo(this, R.string.str_lock_pwd_unset_tip);
                }
                break;
            case R.id.rl_phone:
                onBindItemClick(0);
                break;
            case R.id.rl_pwd:
                onBindItemClick(2);
                break;
            case R.id.rl_wechat:
                // A bound WeChat account asks for confirmation to unbind. An unbound one starts
                // authorisation, whose result comes back through onTokenGetDone.
                if (Utils.isWeiXinBinded()) {
                    confirmUnbindSns(R.string.str_account_info_weixin_unbind);
                } else {
                    startWeixinAuth();
                }
                break;
            case R.id.tv_cancel_account:
                CancellationNoticeActivity.open(this);
                break;
        }
    }

    /**
     * from is 0 for phone, 1 for email and 2 for password. For phone and email, an unbound value
     * opens the binding screen and a bound one opens the options list. A null user does nothing.
     */
    private void onBindItemClick(int from) {
        final UserData user = UserDataMgr.getInstance().getUser();
        switch (from) {
            case 0:
                if (null != user) {
                    String phone = user.getPhone();
                    if (TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(AccountInfo.this, RegisterNew.class);
                        intent.putExtra("frombanding", true);
                        startActivityForResult(intent,
                                BIND_PHONE_REQUEST_CODE);

                    } else {
                        showBindOptions(true);
                    }
                }
                break;
            case 1:
                if (null != user) {
                    if (!TextUtils.isEmpty(user.getEmail())) {
                        showBindOptions(false);
                    } else {
                        Intent it = new Intent(AccountInfo.this,
                                EmailBinding.class);
                        startActivityForResult(it, BIND_EMAIL_REQUEST_CODE);
                    }
                }
                break;
            case 2:
                if (null != user) {
                    // With neither phone nor email bound, a tip is shown and no editor opens; a
                    // null user skips this check. The editor opens only when the password state is
                    // known, with type 3 to change an existing password and 4 to set a new one.
                    boolean flag = NullUtils.allEmpty(user.getPhone(), user.getEmail());
                    if (flag) {
                        CommonUI.showTipInfo(this, R.string.str_bind_fisrt);
                        return;
                    }
                }
                if (pwdSetFlag) {
                    Intent pwdIntent = new Intent(AccountInfo.this, EditAccountInfo.class);
                    if (pwdIsSet) {
                        pwdIntent.putExtra("account_edit_type", 3);
                    } else {
                        pwdIntent.putExtra("account_edit_type", 4);
                    }
                    startActivityForResult(pwdIntent, EDIT_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * 显示修改解绑选择列表
     *
     * @param isPhone
     */
    private void showBindOptions(final boolean isPhone) {
        // Builds two parallel arrays: each type in intItems sits at the same index as its label in
        // items, and the listener receives the type. The phone list offers change and cancel. The
        // email list offers unbind, change and cancel.
        int[] intItems = null;
        String[] items = null;
        String cancel = getResources().getString(R.string.str_cancel);
        if (isPhone) {
            intItems = new int[]{IListDialogConst.S_TYPE_MODIFY_PHONE, IListDialogConst.S_TYPE_CANCEL};
            String unBind = getResources().getString(R.string.str_unbind_short)
                    + getResources().getString(R.string.str_account_info_phone);
            String edit = getResources().getString(R.string.str_change_phone_num);
            items = new String[]{edit, cancel};
        } else {
            intItems = new int[]{IListDialogConst.S_TYPE_UNBIND_EMAIL, IListDialogConst.S_TYPE_MODIFY_EMAIL, IListDialogConst.S_TYPE_CANCEL};
            String unBind = getResources().getString(R.string.str_unbind_short)
                    + getResources().getString(R.string.str_account_info_email);
            String edit = getResources().getString(R.string.str_change_email);
            items = new String[]{unBind, edit, cancel};
        }

        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(intItems)
                        .withValues(items)
                        .build(), new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // The change actions reuse the bind request codes, so onActivityResult
                        // refreshes the row the same way as after a first binding. The unbind
                        // actions go through a confirmation dialog first.
                        switch (type) {
                            case IListDialogConst.S_TYPE_MODIFY_PHONE:
                                Intent mIntent = new Intent(
                                        AccountInfo.this, RegisterNew.class);
                                mIntent.putExtra("ismodify", true);
                                startActivityForResult(mIntent,
                                        BIND_PHONE_REQUEST_CODE);
                                break;
                            case IListDialogConst.S_TYPE_UNBIND_PHONE:
                                showUnbindPhoneDialog();
                                break;
                            case IListDialogConst.S_TYPE_MODIFY_EMAIL:
                                Intent emailIntent = new Intent(AccountInfo.this,
                                        EmailBinding.class);
                                emailIntent.putExtra("ismodify", true);
                                startActivityForResult(emailIntent,
                                        BIND_EMAIL_REQUEST_CODE);
                                break;
                            case IListDialogConst.S_TYPE_UNBIND_EMAIL:
                                showUnbindEmailDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 解绑手机的提示弹窗
     */
    private void showUnbindPhoneDialog() {
        // Confirming sends the unbind request and shows the wait dialog, which the
        // /user/unbind/phone receiver hides.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_alert_unbind_phone,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().unBindPhone();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 解绑邮箱的提示弹窗
     */
    private void showUnbindEmailDialog() {
        // Confirming sends the unbind request and shows the wait dialog, which the
        // /user/unbind/email receiver hides.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_alert_unbind_email,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().unBindEmail();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void showWaitDialog() {
        // Bind, unbind and logout-all requests pair this with hideWaitDialog in their receivers.
        showBTWaittingDialog(true);
    }

    private void confirmUnbindSns(final int messageRes) {
        int content = messageRes;
        // The message resource also selects the type. On confirm it is mapped back to sns type 2,
        // 1 or 4, and any other resource sends nothing.
        BTDialog.showCommonDialog(this, R.string.str_prompt, content,
                R.layout.bt_custom_hdialog, true, R.string.str_unbind, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (messageRes == R.string.str_account_info_tencent_unbind) {
                            unbindSns(2);
                        } else if (messageRes == R.string.str_account_info_sina_unbind) {
                            unbindSns(1);
                        } else if (messageRes == R.string.str_account_info_weixin_unbind) {
                            unbindSns(4);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Visibility changes only when it differs from the request. Hiding uses GONE so the view takes
     * no space, and INVISIBLE counts as hidden.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (this.progressView.getVisibility() == View.GONE
                        || this.progressView.getVisibility() == View.INVISIBLE) {
                    this.progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.progressView.getVisibility() == View.VISIBLE) {
                    this.progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The row and its divider are switched together under the same rule, so no divider is left
     * behind when the email row disappears.
     */
    private void setEmailVisible(boolean visible) {
        if (emailRow != null) {
            if (visible) {
                if (this.emailRow.getVisibility() == View.GONE
                        || this.emailRow.getVisibility() == View.INVISIBLE) {
                    this.emailRow.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.emailRow.getVisibility() == View.VISIBLE) {
                    this.emailRow.setVisibility(View.GONE);
                }
            }
        }
        if (emailDivider != null) {
            if (visible) {
                if (this.emailDivider.getVisibility() == View.GONE
                        || this.emailDivider.getVisibility() == View.INVISIBLE) {
                    this.emailDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.emailDivider.getVisibility() == View.VISIBLE) {
                    this.emailDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * An unknown state (pwdSetFlag false) is shown the same way as a missing password. The
     * timeline entry uses the account_null_1 text in the textColor_vacc_name_cur colour; the
     * settings entry uses pwd_null.
     */
    private void refreshPwdText() {
        if (pwdSetFlag) {
            if (pwdIsSet) {
                pwdText.setText(R.string.str_account_info_pwd_set);
            } else {
                if (fromTimeline) {
                    pwdText.setText(R.string.str_account_info_account_null_1);
                    pwdText.setTextColor(getResources().getColor(R.color.textColor_vacc_name_cur));
                } else {
                    pwdText.setText(R.string.str_account_info_pwd_null);
                }
            }
        } else {
            if (fromTimeline) {
                pwdText.setText(R.string.str_account_info_account_null_1);
                pwdText.setTextColor(getResources().getColor(R.color.textColor_vacc_name_cur));
            } else {
                pwdText.setText(R.string.str_account_info_pwd_null);
            }
        }
    }

    private void startWeixinAuth() {
        // Only starts authorisation. Binding follows later in onTokenGetDone.
        BTEngine.singleton().getAgencySNS().authFromWeiXin(this);
    }

    /**
     * Builds an SnsAccount from the account stored in Config for type 2, 1 or 4, then sends
     * bindSns for the current uid. It returns false without sending when that account is missing
     * or the type is unknown, and the caller then shows no wait dialog.
     */
    private boolean bindSns(int snsType) {
        Config cf = BTEngine.singleton().getConfig();
        SnsAccount acc = null;
        if (snsType == 2) {
            QQAccount account = cf.getQQAccount();
            if (null != account) {
                acc = new SnsAccount();
                long expireDate = 0;
                try {
                    // Expiry is the auth time plus expires seconds converted to milliseconds. For
                    // example, auth time 1,000,000 and expires "7200" give 1,000,000 + 7,200,000 =
                    // 8,200,000. A non-numeric expires throws before the assignment, so the value
                    // stays 0, the epoch.
                    expireDate = account.getAuthTime() + Long.parseLong(account.getExpires()) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acc.setExpireDate(new Date(expireDate));
                acc.setSnsToken(account.getToken());
                acc.setSnsUid(account.getOpenId());
            }
        } else if (snsType == 1) {
            SinaAccount account = cf.getSinaAccount();
            if (null != account) {
                acc = new SnsAccount();
                long expireDate = 0;
                try {
                    // Sina's expires string is used directly as the expiry time in milliseconds,
                    // with no auth time added. A parse failure leaves 0.
                    expireDate = Long.parseLong(account.getExpires());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acc.setExpireDate(new Date(expireDate));
                acc.setSnsToken(account.getToken());
                acc.setSnsUid(account.getUnionId());
            }
        } else if (snsType == 4) {
            WeiXinAccount account = cf.getWechatAccount();
            if (null != account) {
                acc = new SnsAccount();
                long expireDate = 0;
                try {
                    // Uses the same arithmetic as the QQ branch: auth time plus expires seconds
                    // times 1000, or 0 if parsing fails.
                    expireDate = account.getAuthTime() + Long.parseLong(account.getExpires()) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acc.setExpireDate(new Date(expireDate));
                acc.setSnsToken(account.getToken());
                acc.setSnsUid(account.getUnionid());
            }
        }
        if (null != acc) {
            acc.setUid(BTEngine.singleton().getUserMgr().getUID());
            acc.setSnsType(snsType);
            BTEngine.singleton().getUserMgr().bindSns(acc, false, 0L);
            return true;
        }
        return false;
    }

    /**
     * Sends only the uid, type, id and token. With no stored account nothing is sent and no wait
     * dialog appears.
     */
    private void unbindSns(int snsType) {
        SnsAccount acc = null;
        Config cf = BTEngine.singleton().getConfig();
        if (snsType == 2) {
            QQAccount account = cf.getQQAccount();
            if (null != account) {
                acc = new SnsAccount();
                acc.setSnsUid(account.getOpenId());
                acc.setSnsToken(account.getToken());
            }
        } else if (snsType == 1) {
            SinaAccount account = cf.getSinaAccount();
            if (null != account) {
                acc = new SnsAccount();
                acc.setSnsUid(account.getUnionId());
                acc.setSnsToken(account.getToken());
            }
        } else if (snsType == 4) {
            WeiXinAccount account = cf.getWechatAccount();
            if (null != account) {
                acc = new SnsAccount();
                acc.setSnsUid(account.getUnionid());
                acc.setSnsToken(account.getToken());
            }
        }
        if (null != acc) {
            acc.setUid(BTEngine.singleton().getUserMgr().getUID());
            acc.setSnsType(snsType);
            BTEngine.singleton().getUserMgr().unBindSns(acc);
            showWaitDialog();
        }
    }

    /**
     * The row is usable only when the password state is known, a password exists, a user is
     * cached, and a phone or email is bound. When usable, the title gets the normal colour and a
     * right arrow, and the text shows the gesture state. When the state is known but a condition
     * fails, the row is cleared and the gesture lock is switched off. With pwdSetFlag false
     * nothing on screen changes and lockEnabled becomes false.
     */
    private void updateLockState() {
        boolean f = false;
        if (pwdSetFlag) {
            f = true;
            UserData user = UserDataMgr.getInstance().getUser();
            if (!pwdIsSet) {
                f = false;
            } else {
                if (null == user) {
                    f = false;
                } else {
                    if (TextUtils.isEmpty(user.getPhone()) && TextUtils.isEmpty(user.getEmail())) {
                        f = false;
                    }
                }
            }
            if (f) {
                if (null != lockTitle) {
                    lockTitle.setTextColor(getResources().getColor(R.color.text_normal));
                }
                if (null != lockText) {
                    if (TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                        lockText.setText(R.string.str_lock_pwd_not_set);
                    } else {
                        if (GesturePWDUtils.isGesturePWDOpen()) {
                            lockText.setText(R.string.str_lock_pwd_on);
                        } else {
                            lockText.setText(R.string.str_lock_pwd_off);
                        }
                    }

                    Drawable arrow = getResources().getDrawable(R.drawable.ic_list_more);
                    // setCompoundDrawables uses the bounds already set on the drawable, so they
                    // are set here, unlike the WithIntrinsicBounds calls used elsewhere.
                    arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                    //在textview的右边画一个图标
                    lockTitle.setCompoundDrawables(null, null, arrow, null);
                }
            } else {
                if (null != lockTitle) {
                    lockTitle.setTextColor(getResources().getColor(R.color.text_assist));
                }
                if (null != lockText) {
                    lockText.setText("");
                    lockTitle.setCompoundDrawables(null, null, null, null);
                }
                // Keeps a gesture lock from staying on while this row cannot be used to manage it.
                GesturePWDUtils.setGesturePWDOpen(false);
            }
        }
        lockEnabled = f;
    }

    private void confirmLogoutAll() {
        // Confirming sends logoutAllDevice. The /user/logout/all/devices receiver then hides the
        // wait dialog and shows the done tip on success.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_privacy_logout_prompt,
                R.layout.bt_custom_hdialog, false, R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().logoutAllDevice();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Returns null when there is no phone. A number in the form "44-12345" splits into two parts
     * and becomes "+44 12345". Any other split count, such as "1-2-3", goes to the area code path.
     * There, a non-empty area code that differs from the str_area_code_china string gives "+code
     * phone", and otherwise the raw phone is returned.
     */
    private String formatPhone(UserData user) {
        if (null == user || TextUtils.isEmpty(user.getPhone())) {
            return null;
        }
        String[] phones = user.getPhone().split("-");
        if (null != phones && phones.length == 2) {
            return "+" + phones[0] + " " + phones[1];
        } else {
            if (!TextUtils.isEmpty(user.getAreaCode()) && !user.getAreaCode().equals(getString(R.string.str_area_code_china))) {
                return "+" + user.getAreaCode() + " " + user.getPhone();
            } else {
                return user.getPhone();
            }
        }
    }

    @Override
    public String getPageName() {
        // Fixed page identifier returned to the base activity.
        return "Account_Info";
    }
}
