/*
 * Shows an existing account that a phone number or SNS account is already tied to, with that
 * account's avatar and screen name, and offers two choices. readIntentExtras fills the fields
 * first. The fromSnsBind, fromBanding/isModify and plain-login cases then decide both the button
 * labels and what each button does. The primary button starts an SNS bind, a phone rebind or a
 * code login through the user manager, and the receivers registered in onRegisterMessageReceiver
 * close the screen or show the error. The avatar comes from a local cache file when one exists,
 * otherwise from the image loader, with requestTag used to drop stale callbacks.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.login.LoginBaseActivity;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class AlreadyVertify extends LoginBaseActivity {
    private TextView userInfoView;
    private TextView bandView;
    private Button continueButton;
    private Button loginButton;
    private String avatar;
    private long uid;
    private String code;
    private String phone;
    private String intelCode;
    private String screenName;
    private String gender;
    /**
     * Read from "existPwd" and 0 when absent. Only the value 1 lets the primary button continue
     * binding directly; every other value goes through RegisterFinish instead.
     */
    private int existPwd;
    private boolean fromBanding;
    private boolean isModify;
    private boolean fromSnsBind; //是否sns绑定
    /**
     * Selects the pending SNS account in Config: 2 is the QQ account, 4 the WeChat account and 1
     * the Sina account, in every branch below. Other values build no account and clear nothing.
     */
    private int snsType;

    /**
     * Avatar progress: 0 before any load, 1 while a download is pending or no avatar is given, 2
     * once a real bitmap is shown, and 3 once a gender default icon is shown.
     */
    private int avatarState = 0;
    /**
     * Tag of the latest loadAvatar call. Loader callbacks carrying a different tag are ignored, so
     * a slower earlier request cannot replace a newer avatar.
     */
    private int requestTag = 0;
    /**
     * Receives the loader's outcome for the download started in loadAvatar. A result goes to
     * applyAvatar with the drawable, and an error goes with null, which makes applyAvatar fall
     * back to the gender default icon.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int requestTag) {
            setResultDrawable(result, requestTag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            if (AlreadyVertify.this.requestTag == requestTag) {
                applyAvatar(0, null, gender);
            }
        }

        // Placeholders are ignored, so nothing is drawn here until the result or the error
        // arrives.
        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

        }

        public void setResultDrawable(Drawable drawable, int requestTag) {
            if (AlreadyVertify.this.requestTag == requestTag) {
                applyAvatar(0, drawable, gender);
            }
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.already_vertify);

        // Must run before the views are wired, because the flags read here choose the click
        // behaviour, the labels and the avatar passed to loadAvatar below.
        readIntentExtras();

        userInfoView = (TextView) findViewById(R.id.tv_user_info);
        loginButton = (Button) findViewById(R.id.btn_login);
        bandView = (TextView) findViewById(R.id.tv_band);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SNS case: builds an SnsAccount from the pending account stored in Config for
                // snsType and binds it to the existing uid.
                if (fromSnsBind) {
                    SnsAccount account = null;
                    if (snsType == 2) {
                        QQAccount qqAccount = BTEngine.singleton().getConfig().getQQAccount();
                        if (qqAccount != null) {
                            account = new SnsAccount();

                            // Expiry in ms is expires seconds times 1000 plus authTime. For
                            // example, "7200" with authTime 1000000 gives 8200000. If parsing
                            // throws, expireTime stays 0 and the date becomes the epoch.
                            long expireTime = 0;
                            try {
                                long authTime = qqAccount.getAuthTime();
                                long expires = Long.parseLong(qqAccount.getExpires());
                                expireTime = expires * 1000 + authTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            account.setExpireDate(new Date(expireTime));
                            account.setSnsToken(qqAccount.getToken());
                            account.setSnsUid(qqAccount.getUnionId());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }
                    } else if (snsType == 4) {
                        WeiXinAccount wxAccount = BTEngine.singleton().getConfig().getWechatAccount();
                        if (wxAccount != null) {
                            account = new SnsAccount();

                            long expireTime = 0;
                            try {
                                long authTime = wxAccount.getAuthTime();
                                long expires = Long.parseLong(wxAccount.getExpires());
                                expireTime = expires * 1000 + authTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            account.setExpireDate(new Date(expireTime));
                            account.setSnsToken(wxAccount.getToken());
                            account.setSnsUid(wxAccount.getUnionid());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }
                    } else if (snsType == 1) {
                        SinaAccount sinaAccount = BTEngine.singleton().getConfig().getSinaAccount();
                        if (sinaAccount != null) {
                            account = new SnsAccount();
                            // Unlike the QQ and WeChat branches, the Sina expires value is used
                            // directly as milliseconds with no authTime added, and it stays 0 when
                            // it is not a number.
                            long expires = 0;
                            try {
                                expires = Long.parseLong(sinaAccount.getExpires());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            account.setExpireDate(new Date(expires));
                            account.setSnsToken(sinaAccount.getToken());
                            account.setSnsUid(sinaAccount.getUnionId());
                            account.setUid(BTEngine.singleton().getUserMgr().getUID());
                            account.setSnsType(snsType);
                        }
                    }
                    // A null account means Config had no pending account for this type, and then
                    // no bind request is sent.
                    if (account != null) {
                        // The reply is handled by the "/user/bind/sns" receiver, which reads the
                        // type back from the message's "sns_type".
                        BTEngine.singleton().getUserMgr().bindSns(account, true, uid);
                    }
                } else if (fromBanding || isModify) {
                    // Phone binding or modify: with existPwd 1 the binding continues here. The
                    // "/identification/phone/rebind" receiver only reacts to replies carrying
                    // isFromVertify true.
                    if (existPwd == 1) {
                        //此处进行绑定
                        mState = 10;
                        BTEngine.singleton().getUserMgr().continueBinding(code, phone, null, null, true, intelCode);
                    } else {
                        // Without existPwd 1 the flow moves to RegisterFinish with rebind set.
                        // onActivityResult passes its OK result on to this screen's caller.
                        Intent intent = new Intent(AlreadyVertify.this, RegisterFinish.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("intel_code", intelCode);
                        intent.putExtra("code", code);
                        intent.putExtra("notme", true);
                        intent.putExtra("ismodify", isModify);
                        intent.putExtra("frombanding", fromBanding);
                        intent.putExtra("rebind", true);
                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                    }
                } else {
                    //此处进行login
                    mState = 1;
                    // Reset so the login receiver finishes the screen on success instead of
                    // marking the user logged out. The returned id is cleared again when the reply
                    // arrives.
                    mLoginRequest.cancelled = false;
                    mLoginRequest.requestId = BTEngine.singleton().getUserMgr().loginImmediately(phone
                            , code, intelCode, false);
                }
                // Shown in every branch, including the RegisterFinish launch. The receivers hide
                // it, and onActivityResult hides it on a non-OK result.
                showWaitDialog();
            }
        });
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Secondary button. In the SNS case it drops the pending account and closes
                // without setting a result. In the binding case it returns "back" true. In the
                // login case it opens RegisterFinish with notme true and no rebind flags.
                if (fromSnsBind) {
                    clearSnsAccount();
                    finish();
                } else if (fromBanding || isModify) {
                    Intent data = new Intent();
                    data.putExtra("back", true);
                    // Same result shape as the title-bar back and onBackPressed: RESULT_OK plus
                    // "back" true.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent intent = new Intent(AlreadyVertify.this, RegisterFinish.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("intel_code", intelCode);
                    intent.putExtra("code", code);
                    intent.putExtra("notme", true);
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_REGISTER_FINISH);
                }
            }
        });

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.bg_card_item));
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.app_name);
        // Back in the title bar mirrors onBackPressed: it clears any pending SNS account and then
        // returns "back" true.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                if (fromSnsBind) {
                    clearSnsAccount();
                }
                Intent intent = new Intent();
                intent.putExtra("back", true);
                AlreadyVertify.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Labels follow the same three cases as the click handlers. An snsType other than 2, 4 or
        // 1 leaves bandView with its layout text but still relabels the buttons.
        if (fromSnsBind) {
            if (snsType == 2) {
                bandView.setText(getResources().getString(R.string.str_already_sns_bind_error,
                        getResources().getString(R.string.str_account_info_tencent)));
            } else if (snsType == 4) {
                bandView.setText(getResources().getString(R.string.str_already_sns_bind_error,
                        getResources().getString(R.string.str_account_info_wechat)));
            } else if(snsType == 1) {
                bandView.setText(getResources().getString(R.string.str_already_sns_bind_error,
                        getResources().getString(R.string.str_account_info_sina)));
            }
            loginButton.setText(getResources().getString(R.string.str_continue_banding));
            continueButton.setText(getResources().getString(R.string.str_cancel));
        } else {
            if (fromBanding || isModify) {
                bandView.setText(getResources().getString(R.string.str_already_banding_error));
                loginButton.setText(getResources().getString(R.string.str_continue_banding));
                continueButton.setText(getResources().getString(R.string.str_cancel));
                titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.bg_card_item));
                titleBar.setBtLineVisible(false);
            } else {
                bandView.setText(getResources().getString(R.string.str_already_band));
                loginButton.setText(getResources().getString(R.string.str_its_me_login));
                continueButton.setText(getResources().getString(R.string.str_not_me_continue));
            }
        }
        // Runs after userInfoView is bound, because setAvatarDrawable writes to it without a null
        // check.
        loadAvatar(avatar, uid, gender);
    }

    // Reads the launch parameters from the intent
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            avatar = intent.getStringExtra("avatar");
            screenName = intent.getStringExtra("screenName");
            gender = intent.getStringExtra("gender");
            uid = intent.getLongExtra("uid", 0);
            code = intent.getStringExtra("code");
            phone = intent.getStringExtra("phone");
            intelCode = intent.getStringExtra("intel_code");
            existPwd = intent.getIntExtra("existPwd", 0);
            fromBanding = intent.getBooleanExtra("frombanding", false);
            isModify = intent.getBooleanExtra("ismodify", false);
            fromSnsBind = intent.getBooleanExtra("from_sns_bind", false);
            snsType = intent.getIntExtra("sns_type", 0);
        }
    }

    private void loadAvatar(String avatar, long uid, String gender) {
        // A fresh tag for each call makes any callback from an earlier call fail the tag
        // comparison in avatarTarget.
        requestTag = RequestManager.generateRequestTag();
        String path = null;
        String avatarUrl = null;
        if (!TextUtils.isEmpty(avatar)) {
            int width = getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            // The cached avatar file is looked up in this directory, and for a download the loader
            // is given a path inside it, so the directory is created first.
            File file = new File(FileConfig.getThumbnailCacheDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            // URL avatar: the cache file is named after the MD5 of uid followed by the URL, e.g.
            // uid 42 and avatar "a" hash the string "42a". If the digest is unavailable, the name
            // falls back to "<uid>.jpg".
            if (FileItem.isUrlRes(avatar)) {
                MD5Digest md5Digest;
                String md5 = null;
                try {
                    md5Digest = new MD5Digest();
                    md5 = md5Digest.md5crypt(uid + avatar);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(md5)) {
                    path = FileConfig.getThumbnailCacheDir() + File.separator
                            + uid + ".jpg";
                } else {
                    path = FileConfig.getThumbnailCacheDir() + File.separator + md5 + ".jpg";
                }
                avatarUrl = avatar;
            } else {
                // Otherwise the string is parsed as file data. If parsing yields null, the method
                // returns with no icon, no screen name and avatarState unchanged.
                FileData fileData = FileDataUtils.createFileData(avatar);
                if (fileData == null) {
                    return;
                }
                long fId = 0;
                if (fileData.getFid() != null) {
                    fId = fileData.getFid();
                }
                // Returns the fitted download URL at index 0 and the local cache path at index 1.
                // A null array leaves path null, so neither the cache nor the loader is used.
                String[] str = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                if (str != null) {
                    avatarUrl = str[0];
                    path = str[1];
                }
            }
            // Cache hit: the file is decoded synchronously to the head size, cropped round and
            // shown, and the method returns before any download.
            if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                // Only a pending state 1 is promoted to 2 here. A state of 0 stays 0 even though a
                // bitmap is shown.
                if (avatarState == 1) {
                    avatarState = 2;
                }
                try {
                    if (userInfoView != null) {
                        Bitmap bm = BTBitmapUtils.loadFitOutBitmap(path, width, height, true);
                        if (bm != null) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), DWBitmapUtils.getCircleCornerBitmap(bm, 0));
                            setAvatarDrawable(drawable);
                        } else {
                            // Decoding gave no bitmap, so a default icon is picked by gender:
                            // ConfigUtils.isMan gets the male icon, and "f", any other value or an
                            // empty gender get the female one.
                            if (!TextUtils.isEmpty(gender)) {
                                if (ConfigUtils.isMan(gender)) {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_m));
                                } else if ("f".equals(gender)) {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                                } else {
                                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                                }
                            } else {
                                setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                            }
                        }
                    }

                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Cache miss: the loader fetches avatarUrl into path and reports back to avatarTarget
            // with this call's requestTag.
            if (!TextUtils.isEmpty(path)) {
                avatarState = 1;
                BTImageLoader.loadImage(this, avatarUrl, path, 2, width, height, avatarTarget, requestTag);
            }

        } else {
            // No avatar string at all: the default icon is applied at once, and applyAvatar moves
            // the state on to 3.
            avatarState = 1;
            applyAvatar(0, null, gender);
        }
    }

    /**
     * Bitmap drawables are cropped round and shown (state 2). Any other drawable, including null
     * from a load error, gets the gender default icon (state 3). Errors from the crop are only
     * logged.
     */
    private void applyAvatar(int requestTag, Drawable drawable,
                             String gender) {
        if (drawable instanceof BitmapDrawable) {
            try {
                if (userInfoView != null) {
                    BitmapDrawable bDrawable = new BitmapDrawable(getResources(), DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) drawable).getBitmap(), 0));
                    setAvatarDrawable(bDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            avatarState = 2;
        } else {
            if (userInfoView != null) {
                if (!TextUtils.isEmpty(gender)) {
                    if (ConfigUtils.isMan(gender)) {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_m));
                    } else if ("f".equals(gender)) {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                    } else {
                        setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                    }
                } else {
                    setAvatarDrawable(getResources().getDrawable(R.drawable.ic_relative_default_f));
                }
            }
            avatarState = 3;
        }
    }

    /**
     * Puts the icon above the text. The screen name is written only here, together with the icon.
     */
    private void setAvatarDrawable(Drawable drawable) {
        userInfoView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        userInfoView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.user_info_avator_padding));
        userInfoView.setText(screenName);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Login reply. On success the screen closes with RESULT_OK, unless the request was
        // cancelled, in which case the user is marked logged out. Errors show the message text, or
        // the code in arg1 when there is no text.
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // Cleared before the result is checked, so later taps start from an idle state
                // whether the login succeeded or not.
                mLoginRequest.requestId = 0;
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    if (!mLoginRequest.cancelled) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        UserDataMgr.getInstance().setLogout(true);
                    }
                } else {
                    String error = BaseActivity.getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(AlreadyVertify.this, error);
                    } else {
                        CommonUI.showError(AlreadyVertify.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Replies without isFromVertify are ignored entirely, including the wait dialog,
                // and are left to other screens.
                Bundle bundle = msg.getData();
                boolean isPhone = bundle.getBoolean("isFromVertify", false);
                if (!isPhone) {
                    return;
                }
                hideWaitDialog();
                mState = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String error = BaseActivity.getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(AlreadyVertify.this, error);
                    } else {
                        CommonUI.showError(AlreadyVertify.this, msg.arg1);
                    }
                }
            }
        });

        // SNS bind reply. On success, when the platform's state is 1, the pending account is
        // copied into an auth info object stored in Config, and then the screen closes with
        // RESULT_OK.
        registerMessageReceiver("/user/bind/sns", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                // -1 when the bundle has no type, which matches no branch. On success nothing is
                // copied but the screen still closes; on failure only the error is shown.
                int type = bundle.getInt("sns_type", -1);
                Config config = BTEngine.singleton().getConfig();
                if (BaseActivity.isMessageOK(msg)) {
                    if (type == 2) {
                        if (Utils.getTencentState() == 1) {
                            QQAccount qqAccount = config.getQQAccount();
                            if (qqAccount != null) {
                                QQAuthInfo authInfo = new QQAuthInfo();
                                // Copies token, expiry, auth time and openId. The WeChat branch
                                // below stores the account's unionid in the openId field.
                                authInfo.setToken(qqAccount.getToken());
                                authInfo.setExpires(qqAccount.getExpires());
                                authInfo.setAuthTime(qqAccount.getAuthTime());
                                authInfo.setOpenId(qqAccount.getOpenId());
                                config.setQQAuthInfo(authInfo);
                            }
                        }
                    }  else if (type == 1) {
                        if (Utils.getSinaState() == 1) {
                            SinaAccount sinaAccount = config.getSinaAccount();
                            if (sinaAccount != null) {
                                SinaAuthInfo authInfo = new SinaAuthInfo();
                                authInfo.setToken(sinaAccount.getToken());
                                authInfo.setExpires(sinaAccount.getExpires());
                                authInfo.setAuthTime(sinaAccount.getAuthTime());
                                authInfo.setSnsUid(sinaAccount.getUnionId());
                                config.setSinaAuthInfo(authInfo);
                            }
                        }
                    } else if (type == 4) {
                        if (Utils.getWeiXinState() == 1) {
                            WeiXinAccount weixinAccount = config.getWechatAccount();
                            if (weixinAccount != null) {
                                WeiXinAuthInfo authInfo = new WeiXinAuthInfo();
                                authInfo.setToken(weixinAccount.getToken());
                                authInfo.setExpires(weixinAccount.getExpires());
                                authInfo.setAuthTime(weixinAccount.getAuthTime());
                                authInfo.setOpenId(weixinAccount.getUnionid());
                                config.setWeiXinAuthInfo(authInfo);
                            }
                        }
                    }

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the pending account of that type is dropped, the same way the
                    // cancel and back paths drop it through clearSnsAccount.
                    if (type == 2) {
                        config.setQQAccount(null);
                    } else if (type == 1) {
                        config.setSinaAccount(null);
                    } else if (type == 4) {
                        config.setWechatAccount(null);
                    }
                    CommonUI.showError(AlreadyVertify.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 115 is acted on. Its data is forwarded unchanged to this
        // activity's caller, and any other result only hides the wait dialog.
        if (resultCode != RESULT_OK) {
            hideWaitDialog();
            return;
        }
        // data is passed through as it is, so RegisterFinish's extras reach this activity's
        // caller.
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_REGISTER_FINISH:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same path as the title-bar back, so a pending SNS account
        // never outlives this screen on a back exit.
        if (fromSnsBind) {
            clearSnsAccount();
        }
        Intent data = new Intent();
        data.putExtra("back", true);
        setResult(RESULT_OK, data);
        finish();
    }

    // Clears the stored account of the current SNS type
    private void clearSnsAccount() {
        Config config = BTEngine.singleton().getConfig();
        // Any other snsType leaves all three stored accounts untouched.
        if (snsType == 2) {
            config.setQQAccount(null);
        } else if (snsType == 1) {
            config.setSinaAccount(null);
        } else if (snsType == 4) {
            config.setWechatAccount(null);
        }
    }
}
