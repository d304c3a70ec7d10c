/*
 * Shows a remembered phone number with its avatar and lets the user sign in with either a password
 * or an SMS code. initView inflates the layout, binds one shared click listener and two text
 * watchers, and picks the starting mode from the SpMgr flag. switchInputType slides the two input
 * containers past each other and flips inputPwdMode, which doLogin reads to decide what to check
 * and which login type to report to the OnSignInClickListener. A resend countdown, driven by the
 * application handler re-posting a runnable, disables and relabels the recheck text. setAvatar
 * shows a cached thumbnail file or requests the image through the image loader, falling back to a
 * gender default icon.
 */
package com.dw.btime.login.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BTPrivacyPolicyView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * Callers are expected to call setPhone and setOnSignInClickListener; without a phone number
 * doLogin only shows an error tip, and without a listener validated input goes nowhere.
 */
public class SignInRememberedView extends RelativeLayout {
    private ImageView avatarImage;
    private MonitorTextView phoneText;
    private MonitorTextView switchTypeText;
    private MonitorTextView moreOptionsText;

    private RelativeLayout pwdContainer;
    private ImageView pwdClearIcon;
    private EditText pwdInput;
    
    private RelativeLayout verifyContainer;
    private EditText verifyInput;
    private MonitorTextView recheckText;
    private ImageView verifyClearIcon;
    private Button loginButton;

    private BTPrivacyPolicyView privacyPolicyView;
    private OnSignInClickListener signInClickListener;
    private String phoneNum;
    private String areaCode;

    private int pageId;

    /**
     * True while the password container is the active input; doLogin saves it back to SpMgr after
     * a validated attempt.
     */
    private boolean inputPwdMode;
    /**
     * Guards the countdown so the start and stop entry points never post or cancel the runnable
     * twice.
     */
    private boolean counting;

    /**
     * Seconds left before a resend is allowed; decremented once per tick and reset to 60 by
     * stopCountDown.
     */
    private int countDown = 60;
    /**
     * Pending image-loader request; it is cancelled before a new load or before a cached file is
     * shown, so an older result cannot overwrite a newer avatar.
     */
    private Request2 avatarRequest;
    /**
     * Returns false so the touch still reaches normal handling after the keyboard is hidden.
     */
    private View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInput();
            return false;
        }
    };

    public SignInRememberedView(Context context) {
        this(context, null);
    }

    public SignInRememberedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInRememberedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SignInRememberedView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sign_in_remembered,
                this, true);

        avatarImage = findViewById(R.id.iv_sign_in_avatar);
        phoneText = findViewById(R.id.tv_sign_in_phone);
        moreOptionsText = findViewById(R.id.tv_sign_in_more_options);
        switchTypeText = findViewById(R.id.tv_sign_in_switch_type);
        pwdContainer = findViewById(R.id.ll_sign_in_pwd_input_container);
        pwdClearIcon = findViewById(R.id.iv_sign_in_pwd_clear);
        pwdInput = findViewById(R.id.et_sign_in_pwd);

        privacyPolicyView = findViewById(R.id.privacy_policy_view);
        // pageId is still 0 during construction, so the policy view is given "Login_Fast##0". A
        // later setPageId() updates it.
        privacyPolicyView.setPage(getPageNameWithId());

        verifyContainer = findViewById(R.id.ll_sign_in_input_verify_container);
        verifyInput = findViewById(R.id.et_sign_in_verify_code);
        recheckText = findViewById(R.id.tv_sign_in_repull);
        verifyClearIcon = findViewById(R.id.iv_sign_in_verify_clear);
        loginButton = findViewById(R.id.btn_sign_in_login);

        bindListeners();
        // In code mode the layout swap is posted because pwdContainer has width 0 until laid out,
        // and resetInputLayout needs that width to park it off-screen to the left.
        inputPwdMode = BTEngine.singleton().getSpMgr().loginTypeIsPassword();
        if(!inputPwdMode) {
            pwdInput.setText("");
            verifyInput.setText("");
            switchTypeText.setText(R.string.str_sign_in_with_pwd);
            pwdContainer.post(() -> resetInputLayout());

        }
    }

    /**
     * Puts both containers in the end state animateSwitch(pwdContainer, verifyContainer) would
     * leave, without animating.
     */
    private void resetInputLayout() {
        DWViewUtils.setViewInVisible(pwdContainer);
        DWViewUtils.setViewVisible(verifyContainer);

        pwdContainer.setTranslationX(-pwdContainer.getWidth());
        verifyContainer.setTranslationX(0);
    }

    private void bindListeners() {
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guard against fields not yet assigned.
                if (pwdInput == null) {
                    return;
                }
                if (pwdClearIcon == null) {
                    return;
                }

                // The clear icon shows only while there is text; the clear buttons call
                // setText(""), which comes back through here and hides the icon again.
                if (!TextUtils.isEmpty(s)) {
                    pwdClearIcon.setVisibility(VISIBLE);
                } else {
                    pwdClearIcon.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        switchTypeText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        verifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verifyInput == null) {
                    return;
                }
                if (verifyClearIcon == null) {
                    return;
                }

                if (!TextUtils.isEmpty(s)) {
                    verifyClearIcon.setVisibility(VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        moreOptionsText.setOnClickListener(clickListener);
        recheckText.setOnClickListener(clickListener);
        pwdClearIcon.setOnClickListener(clickListener);
        verifyClearIcon.setOnClickListener(clickListener);
        // Touches on this view's own area, outside the inputs, dismiss the keyboard.
        setOnTouchListener(hideKeyboardTouchListener);

    }

    private void doLogin() {
        // Logged before any check, so rejected taps are counted too.
        AliAnalytics.logAppMonitor("Login_Enter", getPageNameWithId(),
                inputPwdMode ? "Sns_Type_Phone" : "Sns_Type_Code");

        if (TextUtils.isEmpty(phoneNum)) {
            CommonUI.showTipInfo(SignInRememberedView.this.getContext(),
                    R.string.err_user_invalid_account_pwd, 0);
            return;
        }

        String pwd = "";
        if (inputPwdMode) {
            pwd = pwdInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                CommonUI.showTipInfo(SignInRememberedView.this.getContext(),
                        R.string.str_sign_in_please_input_pwd, 0);
                return;
            }

            // Passwords under 6 characters are never sent to onLogin; the listener gets the area
            // code with '+' removed, e.g. "+852" becomes "852", or "" when none is set.
            if(pwd.length() < 6) {
                if (signInClickListener != null) {
                    String code = "";
                    if (!TextUtils.isEmpty(areaCode)) {
                        code = areaCode.replace("+", "");
                    }

                    signInClickListener.onPasswordsInvalid(phoneNum, code);
                }
                return;
            }
        } else {
            pwd = verifyInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                CommonUI.showTipInfo(SignInRememberedView.this.getContext(),
                        R.string.str_sign_in_please_input_verify_code, 0);
                return;
            }
        }

        if (signInClickListener != null) {
            // 12: phone + password, 21: phone + verify code
            int type = inputPwdMode ? 12 : 21;
            // onLogin receives areaCode as stored, so any '+' is kept, unlike the other callbacks,
            // which get it stripped.
            signInClickListener.onLogin(type, phoneNum, pwd, areaCode);
        }
        // Reached only after validation passed, so the mode is saved even when no listener is set.
        BTEngine.singleton().getSpMgr().setLoginTypeIsPassword(inputPwdMode);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * Same stripping as the callbacks: "+1" gives "1", and null or empty gives "".
     */
    public String getAreaCode() {
        String code = "";
        if (!TextUtils.isEmpty(areaCode)) {
            code = areaCode.replace("+", "");
        }
        return code;
    }

    public boolean isInputPwd() {
        return inputPwdMode;
    }

    /**
     * One listener serves every clickable child and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_sign_in_more_options:
                    if (signInClickListener != null) {
                        signInClickListener.onOptions();
                    }
                    break;
                case R.id.btn_sign_in_login:
                    doLogin();
                    break;
                case R.id.tv_sign_in_switch_type:
                    switchInputType();
                    break;
                case R.id.tv_sign_in_repull:
                    // Asks the listener to send a code but does not start the countdown; callers
                    // do that through startCountIfNotCounting.
                    if (signInClickListener != null && !TextUtils.isEmpty(phoneNum)) {
                        String code = "";
                        if (!TextUtils.isEmpty(areaCode)) {
                            code = areaCode.replace("+", "");
                        }
                        signInClickListener.onSendSms(phoneNum, code);
                    }
                    break;
                case R.id.iv_sign_in_pwd_clear:
                    pwdInput.setText("");
                    break;
                case R.id.iv_sign_in_verify_clear:
                    verifyInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    private void switchInputType() {
        if (inputPwdMode) {
            switchToVerifyInput();
        } else {
            switchToPwdInput();
        }
    }

    /**
     * With pageId 5 this gives "Login_Fast##5"; used for analytics and the privacy policy view.
     */
    private String getPageNameWithId() {
        return "Login_Fast##" + pageId;
    }

    /**
     * Re-sends the page name so the privacy view no longer shows the construction-time id.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
        if (privacyPolicyView != null) {
            privacyPolicyView.setPage(getPageNameWithId());
        }
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Both inputs are cleared so text typed in one mode never carries into the other.
     */
    private void switchToPwdInput() {
        logLoginEvent(getPageNameWithId(), "Click_Secret");

        pwdInput.setText("");
        verifyInput.setText("");
        switchTypeText.setText(R.string.str_sign_in_with_verify_code);
        animateSwitch(verifyContainer, pwdContainer);
        inputPwdMode = true;
    }

    /**
     * Public, so a caller can force code mode; it always animates, even if code mode is already
     * showing.
     */
    public void switchToVerifyInput() {
        logLoginEvent(getPageNameWithId(), "Click_Code");

        pwdInput.setText("");
        verifyInput.setText("");
        switchTypeText.setText(R.string.str_sign_in_with_pwd);
        animateSwitch(pwdContainer, verifyContainer);
        inputPwdMode = false;
    }

    /**
     * False while the countdown runs, because setRecheckBtnState(false) disables and makes
     * unclickable the recheck text.
     */
    public boolean isSendSmsEnable() {
        return recheckText != null && recheckText.isEnabled() && recheckText.isClickable();
    }

    /**
     * The outgoing view slides from 0 to minus its width and the incoming one from plus its width
     * to 0, both over 330 ms. switchTypeText stays disabled while they run, so a second tap cannot
     * start overlapping animations.
     */
    private void animateSwitch(final View outView, final View inView) {
        if (outView == null || inView == null) {
            return;
        }
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(outView, "translationX", 0, -outView.getWidth());
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                outView.setEnabled(false);
                switchTypeText.setEnabled(false);
                outView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the view's size, so its width is still valid
                // for the next switch.
                outView.setVisibility(INVISIBLE);
                outView.setEnabled(true);
                switchTypeText.setEnabled(true);
                if (animation != null) {
                    animation.removeAllListeners();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        outAnimator.setDuration(330);

        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(inView,
                "translationX", inView.getWidth(), 0);
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                switchTypeText.setEnabled(false);
                inView.setVisibility(VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The incoming view stays visible at translation 0 as the new active input.
                inView.setVisibility(VISIBLE);
                switchTypeText.setEnabled(true);
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation != null) {
                    animation.removeAllListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        inAnimator.setDuration(330);
        inAnimator.start();
        outAnimator.start();
    }

    /**
     * Disabled shows the countdown text with the current countDown in the assist colour; enabled
     * shows the plain recheck text in the description colour.
     */
    private void setRecheckBtnState(boolean enable) {
        if (recheckText == null) {
            return;
        }
        recheckText.setEnabled(enable);
        recheckText.setClickable(enable);
        if(!enable) {
            recheckText.setTextColor(getResources().getColor(R.color.text_assist));
            recheckText.setText(getResources().getString(R.string.str_recheck_conut_down, countDown));
        } else {
            recheckText.setTextColor(getResources().getColor(R.color.text_desc));
            recheckText.setText(R.string.str_recheck);
        }
    }

    /**
     * The first tick runs one second after the start.
     */
    private void startCountDown() {
        counting = true;
        MyApplication.mHandler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * Removing pending callbacks ends the tick chain; resetting to 60 makes the next start show
     * 60.
     */
    private void stopCountDown() {
        counting = false;
        MyApplication.mHandler.removeCallbacks(countDownRunnable);
        countDown = 60;
    }

    private void decrementCountDown() {
        countDown = countDown - 1;
    }

    private void updateRecheckText() {
        if (recheckText == null) {
            return;
        }
        recheckText.setText(getResources().getString(R.string.str_recheck_conut_down, countDown));
    }

    /**
     * Lets a caller end the wait early, for example when sending failed, and re-enables resend at
     * once.
     */
    public void stopCountIfCounting() {
        if (!counting) {
            return;
        }

        stopCountDown();
        setRecheckBtnState(true);
    }

    /**
     * startCountDown runs first, so setRecheckBtnState(false) shows the reset value 60.
     */
    public void startCountIfNotCounting() {
        if (counting) {
            return;
        }

        startCountDown();
        setRecheckBtnState(false);
    }

    /**
     * Trace from 60: at 1 s it shows 59, at 59 s it shows 1, and at 60 s countDown is 1, so the
     * button is re-enabled and the chain stops without re-posting.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDown <= 1) {
                setRecheckBtnState(true);
                stopCountDown();
            } else {
                decrementCountDown();
                updateRecheckText();
                MyApplication.mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * An empty pair of paths, or no image view, goes straight to the gender default.
     */
    public void setAvatar(String originAvatar, String downloadAvatar, long avatarId, String gender) {
        if (avatarImage != null
                && (!TextUtils.isEmpty(downloadAvatar) || !TextUtils.isEmpty(originAvatar))) {
            loadAvatar(originAvatar, downloadAvatar, avatarId, gender);
            return;
        }
        setAvatarDrawable(null, gender);
    }

    /**
     * Only avatarPath decides whether anything is loaded; with it empty the default is shown even
     * when thumbnailPath is set. The derived thumbnail path replaces thumbnailPath only when it is
     * non-empty.
     */
    private void loadAvatar(String avatarPath, String thumbnailPath, long avatarId, final String gender) {
        if (!TextUtils.isEmpty(avatarPath)) {
            String url = avatarPath;
            String thumbnailPun = thumbnailPath;
            String[] urls;
            int width = getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            // The thumbnail cache directory is created if absent, before any path inside it is
            // built.
            File dir = new File(FileConfig.getThumbnailCacheDir());
            if (!dir.exists()){
                dir.mkdirs();
            }
            // For a URL the cache name is the MD5 of avatarId joined to the path, e.g. id 42 and
            // path p hash "42p"; if hashing fails the name falls back to "42.jpg".
            if (FileItem.isUrlRes(avatarPath)){
                String key = null;
                try {
                    key = new MD5Digest().md5crypt(avatarId + avatarPath);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(key)){
                    thumbnailPun = FileConfig.getThumbnailCacheDir() + File.separator + avatarId + ".jpg";
                }else {
                    thumbnailPun = FileConfig.getThumbnailCacheDir() + File.separator + key + ".jpg";
                }
            }else {
                // A path that cannot be turned into FileData returns without touching the image.
                // Otherwise urls[0] is used as the load URL and urls[1] as the thumbnail path; a
                // null result leaves url null.
                FileData fd = FileDataUtils.createFileData(avatarPath);
                if (fd == null) {
                    return;
                }
                urls = ImageUrlUtil.getFitInImageUrl(fd, width, height, true, true);
                if (urls != null) {
                    url = urls[0];
                    thumbnailPun = urls[1];
                } else {
                    url = null;
                }
            }

            if (!TextUtils.isEmpty(thumbnailPun)) {
                thumbnailPath = thumbnailPun;
            }

            // An existing thumbnail file is decoded directly at the head size and no network
            // request is made.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                File file = new File(thumbnailPath);
                if (file.exists()) {
                    if (avatarRequest != null && avatarRequest.isRunning()) {
                        avatarRequest.setCancelled(true);
                        avatarRequest = null;
                    }
                    if (avatarImage != null) {
                        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(thumbnailPath, width, height, true);
                        if (bitmap != null) {
                            avatarImage.setImageBitmap(bitmap);
                        } else {
                            // When decoding fails the male icon is used only when
                            // ConfigUtils.isMan holds; every other gender, and empty, gets the
                            // female icon.
                            if (!TextUtils.isEmpty(gender)){
                                if (ConfigUtils.isMan(gender))
                                    avatarImage.setImageResource(R.drawable.ic_relative_default_m);
                                else if ("f".equals(gender)) {
                                    avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                                } else {
                                    avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                                }
                            } else {
                                avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                            }

                        }
                    }
                    return;
                }
            }

            // Any earlier request is cancelled first, whether running or not.
            if (avatarRequest != null) {
                avatarRequest.setCancelled(true);
                avatarRequest = null;
            }
            Request2 request = SimpleImageLoader.with(this)
                    .load(url)
                    .fitOut(width, height);
            request.into(new ITarget() {
                @Override
                public void loadResult(Object o, int i) {
                    // The loader result is cast to Drawable before it is shown.
                    applyDrawable((Drawable) o, i);
                }

                @Override
                public void loadPlaceholder(Drawable drawable, int i) {

                }

                @Override
                public void loadError(Drawable drawable, int i) {
                    setAvatarDrawable(null, gender);
                }

                public void applyDrawable(Drawable drawable,
                                          int transition) {
                    setAvatarDrawable(drawable, gender);
                }
            });
            // Kept so a later load can cancel it; setAvatarDrawable clears it when the result or
            // error arrives.
            avatarRequest = request;

        } else {
            setAvatarDrawable(null, gender);
        }
    }

    /**
     * Also used as the load callback, so it always drops avatarRequest. A null drawable shows the
     * male icon only when ConfigUtils.isMan holds, otherwise the female icon.
     */
    private void setAvatarDrawable(Drawable drawable, String gender) {
        avatarRequest = null;
        if (drawable != null) {
            if (avatarImage != null) {
                avatarImage.setImageDrawable(drawable);
            }
        } else {
            if (avatarImage != null) {
                if (!TextUtils.isEmpty(gender)){
                    if (ConfigUtils.isMan(gender))
                        avatarImage.setImageResource(R.drawable.ic_relative_default_m);
                    else {
                        avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    /**
     * An empty phone is ignored and the previous number is kept. Area code "86" or none shows the
     * bare number; ("852", "12345678") shows "+852 12345678".
     */
    public void setPhone(String areaCode, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        this.areaCode = areaCode;
        this.phoneNum = phone;
        if (phoneText != null) {
            if (TextUtils.isEmpty(areaCode)) {
                phoneText.setText(phone);
            } else {
                if (this.areaCode.equals("86")) {
                    phoneText.setText(phone);
                } else {
                    phoneText.setText(String.format("+%s %s", areaCode, phone));
                }
            }
        }
    }

    /**
     * Both inputs are asked, since either may hold the focus.
     */
    public void hideSoftInput() {
        if(pwdInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), pwdInput);
        }

        if(verifyInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), verifyInput);
        }

    }

    public void setOnSignInClickListener(OnSignInClickListener signInClickListener) {
        this.signInClickListener = signInClickListener;
    }

    /**
     * className receives the page name with id, not a Java class name.
     */
    private static void logLoginEvent(String className, String action) {
        AliAnalytics.logLoginV3(className, action, null, null);
    }
}
