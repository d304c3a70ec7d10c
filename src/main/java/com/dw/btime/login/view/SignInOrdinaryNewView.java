/*
 * A phone sign-in screen built as a LinearLayout that inflates its layout, finds its child views
 * and wires click, touch, focus and text listeners, all in the constructor. It hands sign-in,
 * registration, area choice, help and third-party login actions to an OnSignInClickListener. The
 * boolean passwordLogin selects password sign-in or SMS-code sign-in: switchLoginType flips it and
 * rearranges the views, and attemptSignIn reads it to pick the checks and the type code passed to
 * onLogin. The area code text is shared state that getAreaCode, attemptSignIn and
 * updateCcTipVisibility each read with any "+" removed.
 */
package com.dw.btime.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.utils.OnSignInClickListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtPackageUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTPrivacyPolicyView;
import com.dw.core.utils.KeyBoardUtils;

import java.util.HashMap;

/**
 * Implements OnTouchListener so that a touch on the root, the help text, the inputs or the sign-in
 * button can decide whether to hide the soft keyboard.
 */
public class SignInOrdinaryNewView extends LinearLayout implements View.OnTouchListener {
    private Context context;
    private int pageId;
    private EditText usernameInput;
    private TextView loginTypeView;
    private EditText passwordInput;
    private ImageView usernameClearView;
    private Button signInButton;
    private TextView questionView;
    private MonitorTextView registerTopView;
    private TextView changeServerView;
    private View passwordLayout;
    private View passwordLineLayout;
    private ImageView passwordClearView;
    private MonitorTextView areaCodeView;
    private TextView ccTipView;
    private ImageView qqButton;
    private ImageView sinaButton;
    private ImageView wechatButton;
    private TextView thirdTitle;
    private BTPrivacyPolicyView privacyPolicyView;
    private OnSignInClickListener signInListener;
    /**
     * False means SMS-code login and true means password login. The constructor sets it to false
     * but never calls switchLoginType, so the first look of the password rows comes from the
     * layout file.
     */
    private boolean passwordLogin;

    /**
     * Fields are looked up before any listener or helper uses them. updateThirdPartyVisibility
     * needs the three buttons and the title found first. updateCcTipVisibility runs last because
     * it reads areaCodeView, ccTipView and passwordLayout.
     */
    public SignInOrdinaryNewView(Context context, int pageId, OnSignInClickListener signInListener) {
        super(context);
        this.pageId = pageId;
        this.passwordLogin = false;
        this.context = context;
        this.signInListener = signInListener;
        View view = LayoutInflater.from(context).inflate(R.layout.view_sign_in_ordinary_new, this, true);
        TextView title = view.findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
        // The cast requires the title's parent to be a RelativeLayout. The margin is the status
        // bar height plus 64dp; for example, a 72px status bar and 64dp at density 3 (192px) give
        // 264px.
        titleLayoutParams.topMargin = BTScreenUtils.getStatusBarHeight(context) + BTScreenUtils.dp2px(context, 64.0F);
        title.setLayoutParams(titleLayoutParams);
        thirdTitle = view.findViewById(R.id.tv_third_title);
        qqButton = view.findViewById(R.id.qq_btn);
        sinaButton = view.findViewById(R.id.sina_btn);
        wechatButton = view.findViewById(R.id.wechat_btn);
        updateThirdPartyVisibility();
        privacyPolicyView = view.findViewById(R.id.privacy_policy_view);
        // The page name has the form "Login##" followed by pageId, and the same value is used for
        // every analytics event from this view.
        privacyPolicyView.setPage(getPageNameWithId());

        areaCodeView = view.findViewById(R.id.tv_area_code);
        // The default area code is set before the tip visibility is first computed at the end of
        // the constructor.
        areaCodeView.setBTText(getResources().getString(R.string.str_china_phone1));
        ccTipView = findViewById(R.id.login_cc_tip);

        usernameClearView = view.findViewById(R.id.iv_clear);
        usernameInput = view.findViewById(R.id.et_username);
        passwordInput = view.findViewById(R.id.et_psw);
        passwordClearView = view.findViewById(R.id.iv_psw_clear);
        signInButton = view.findViewById(R.id.btn_signin);
        questionView = view.findViewById(R.id.tv_question);
        loginTypeView = view.findViewById(R.id.tv_login_type);
        passwordLayout = view.findViewById(R.id.layout_psw);
        passwordLineLayout = view.findViewById(R.id.layout_psw_line);
        usernameInput.requestLayout();

        view.setOnTouchListener(this);
        loginTypeView.setOnClickListener(clickListener);
        questionView.setOnTouchListener(this);
        questionView.setOnClickListener(clickListener);
        usernameInput.setOnTouchListener(this);
        usernameInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnTouchListener(this);
        passwordInput.setOnFocusChangeListener(focusListener);
        signInButton.setOnTouchListener(this);
        // Only the sign-in button goes through the BTViewUtils wrapper; every other view uses
        // clickListener directly.
        signInButton.setOnClickListener(BTViewUtils.createInternalClickListener(clickListener));
        qqButton.setOnClickListener(clickListener);
        sinaButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);

        areaCodeView.setOnClickListener(clickListener);
        usernameClearView.setOnClickListener(clickListener);
        passwordClearView.setOnClickListener(clickListener);
        // The clear icon follows the text: visible when non-empty, gone when empty. setText calls,
        // such as those from setUserName or the clear buttons, also trigger this, even while the
        // field has no focus.
        usernameInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (usernameClearView == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    usernameClearView.setVisibility(VISIBLE);
                } else {
                    usernameClearView.setVisibility(GONE);
                }
            }
        });
        passwordInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (passwordClearView == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    passwordClearView.setVisibility(VISIBLE);
                } else {
                    passwordClearView.setVisibility(GONE);
                }
            }
        });
        registerTopView = view.findViewById(R.id.tv_register_top);
        registerTopView.setOnClickListener(clickListener);
        changeServerView = findViewById(R.id.tv_change_server);
        // The change-server entry appears only when Utils.DEBUG is set; otherwise it is gone and
        // has no click listener.
        if (Utils.DEBUG) {
            changeServerView.setVisibility(VISIBLE);
            changeServerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SignInOrdinaryNewView.this.signInListener != null) {
                        SignInOrdinaryNewView.this.signInListener.onChangeServer();
                    }
                }
            });
        } else {
            changeServerView.setVisibility(GONE);
        }

        updateCcTipVisibility();
    }

    /**
     * Acts only on the Google channel; on other channels the three buttons and the title stay as
     * the layout defines them. If at least one app is installed, each missing one is set GONE; for
     * example, with only QQ installed, the WeChat and Sina buttons disappear. If none is
     * installed, the title and all three buttons become INVISIBLE, so they keep their space.
     */
    private void updateThirdPartyVisibility() {
        if (!BTDeviceInfoUtils.isGoogleChannel(getContext())) {
            return;
        }
        boolean isQQInstall = BtPackageUtils.isQQInstall(getContext());
        boolean isWechatInstall = BtPackageUtils.isWechatInstall(getContext());
        boolean isSinaInstall = BtPackageUtils.isSinaInstall(getContext());
        // The double negation is true when at least one of the three apps is installed.
        if (!(!isQQInstall && !isWechatInstall && !isSinaInstall)){
            if (!isQQInstall) {
                BTViewUtils.setViewGone(qqButton);
            }
            if (!isWechatInstall) {
                BTViewUtils.setViewGone(wechatButton);
            }
            if (!isSinaInstall) {
                BTViewUtils.setViewGone(sinaButton);
            }
        } else {
            BTViewUtils.setViewInVisible(thirdTitle);
            BTViewUtils.setViewInVisible(qqButton);
            BTViewUtils.setViewInVisible(wechatButton);
            BTViewUtils.setViewInVisible(sinaButton);
        }
    }

    /**
     * Logs Click_Secret or Click_Code for the new mode before changing any view. In code mode the
     * help text is made invisible, so it keeps its space, while the password rows are removed.
     * Entering password mode empties the password field. The cc tip is refreshed last because it
     * depends on the password row visibility set just above.
     */
    public void switchLoginType(boolean isPassword) {
        passwordLogin = isPassword;
        AliAnalytics.logLoginV3(getPageNameWithId(), passwordLogin? "Click_Secret" : "Click_Code", null, null);
        if (!passwordLogin) {
            BTViewUtils.setViewInVisible(questionView);
            BTViewUtils.setViewGone(passwordLayout);
            BTViewUtils.setViewGone(passwordLineLayout);
            BTViewUtils.setTextView(loginTypeView, getResources().getString(R.string.str_psw_login));
            BTViewUtils.setTextView(signInButton, getResources().getString(R.string.str_get_check_code));
        } else {
            BTViewUtils.setViewVisible(questionView);
            BTViewUtils.setViewVisible(passwordLayout);
            BTViewUtils.setViewVisible(passwordLineLayout);
            BTViewUtils.setTextView(signInButton, getResources().getString(R.string.sign_in));
            BTViewUtils.setTextView(passwordInput, "");
            BTViewUtils.setTextView(loginTypeView, getResources().getString(R.string.str_code_login));
        }
        updateCcTipVisibility();
    }

    /**
     * Dispatches by view id. Every listener call is null-checked, so with no OnSignInClickListener
     * only the two clear buttons and the mode toggle do anything.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_psw_clear:
                    if (passwordInput != null) {
                        passwordInput.setText("");
                    }
                    break;
                case R.id.iv_clear:
                    if (usernameInput != null) {
                        usernameInput.setText("");
                    }
                    break;
                case R.id.tv_login_type:
                    // False表示是验证码登录
                    switchLoginType(!passwordLogin);
                    break;
                case R.id.btn_signin:
                    attemptSignIn();
                    break;
                case R.id.tv_question:
                    if (signInListener != null) {
                        signInListener.onOptions();
                    }
                    break;
                case R.id.qq_btn:
                    if (signInListener != null) {
                        signInListener.onLoginByQQ();
                    }
                    break;
                case R.id.sina_btn:
                    if (signInListener != null) {
                        signInListener.onLoginBySina();
                    }
                    break;
                case R.id.wechat_btn:
                    if (signInListener != null) {
                        signInListener.onLoginByWechat();
                    }
                    break;
                case R.id.tv_register_top:
                    if (signInListener != null) {
                        signInListener.onRegister();
                    }
                    break;
                case R.id.tv_area_code:
                    if (signInListener != null) {
                        signInListener.onChooseArea();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On gaining focus, a field shows its clear icon only if it already has text; on losing focus,
     * the icon is hidden whatever the text. Together with the text watchers, this means focus loss
     * is the only way to hide an icon over a non-empty field.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int i = v.getId();
            if (i == R.id.et_username) {
                if (hasFocus) {
                    if (usernameInput != null) {
                        String val = usernameInput.getText().toString();
                        if (!TextUtils.isEmpty(val)) {
                            if (usernameClearView != null) {
                                usernameClearView.setVisibility(VISIBLE);
                            }
                        }
                    }
                } else {
                    if (usernameClearView != null) {
                        usernameClearView.setVisibility(GONE);
                    }
                }
            } else if (i == R.id.et_psw) {
                if (hasFocus) {
                    if (passwordInput != null) {
                        String val = passwordInput.getText().toString();
                        if (!TextUtils.isEmpty(val)) {
                            if (passwordClearView != null) {
                                passwordClearView.setVisibility(VISIBLE);
                            }
                        }
                    }

                } else {
                    if (passwordClearView != null) {
                        passwordClearView.setVisibility(GONE);
                    }
                }
            }
        }
    };

    /**
     * Analytics fire before any check, so failed attempts are logged too. The checks are: an empty
     * trimmed phone number shows a tip and stops; in password mode, an empty password shows
     * another tip. A password shorter than 6 characters goes to onPasswordsInvalid instead of
     * onLogin. When every check passes, onLogin gets 12 in password mode or 21 in code mode, with
     * a null password in code mode.
     */
    private void attemptSignIn() {
        if (passwordLogin) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("Item_Type", "Sns_Type_Phone");
            AliAnalytics.logLoginV3(getPageNameWithId(), "Login", null, properties);
        } else {
            AliAnalytics.logLoginV3(getPageNameWithId(), "Send_Sms", null, null);
        }
        String username = usernameInput.getText().toString().trim();
        String areaCode = areaCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            CommonUI.showTipInfo(context, R.string.str_mall_create_address_phone_tip, 0);
            return;
        }

        String pwd = null;
        if (passwordLogin) {
            pwd = passwordInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                CommonUI.showTipInfo(context, R.string.str_sign_in_please_input_pwd, 0);
                return;
            }
            // Length is counted on the untrimmed password, so "12345" goes to onPasswordsInvalid
            // while "123456" continues to onLogin. Without a listener the method still returns
            // here and never logs in.
            if (pwd.length() < 6) {
                if (signInListener != null) {
                    String phone = usernameInput.getText().toString().trim();
                    String area = areaCodeView.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        CommonUI.showTipInfo(context, R.string.err_phone_number_empty);
                        return;
                    }
                    // onPasswordsInvalid gets the same "+"-free area code that onLogin would
                    // receive.
                    if (!TextUtils.isEmpty(area)) {
                        area = area.replace("+", "");
                    }
                    signInListener.onPasswordsInvalid(phone, area);
                }
                return;
            }
        }

        // For example, " +86 " is trimmed to "+86" and then becomes "86" before it reaches the
        // listener.
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        if (signInListener != null) {
            signInListener.onLogin(passwordLogin ? 12 : 21, username, pwd, areaCode);
        }
        // The mode is saved once validation passes, even when no listener is set to act on it.
        BTEngine.singleton().getSpMgr().setLoginTypeIsPassword(passwordLogin);
    }

    /**
     * Returns the trimmed field text, or an empty string when the field or its text is null.
     */
    public String getPhoneNum() {
        if (usernameInput != null && usernameInput.getText() != null) {
            return usernameInput.getText().toString().trim();
        }
        return "";
    }

    /**
     * Uses the same steps as attemptSignIn: trim, then drop every "+". For example, " +852 " gives
     * "852"; a missing view gives an empty string.
     */
    public String getAreaCode() {
        if (areaCodeView != null && areaCodeView.getText() != null) {
            String areaCode = areaCodeView.getText().toString().trim();
            if (!TextUtils.isEmpty(areaCode)) {
                areaCode = areaCode.replace("+", "");
            }
            return areaCode;
        }
        return "";
    }


    /**
     * On ACTION_DOWN, a touch on any registered view other than the inputs, the sign-in button or
     * tv_forget_pwd hides the keyboard. Returning false lets click and focus handling go on
     * normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int i = v.getId();
                if (i != R.id.et_username && i != R.id.et_psw && i != R.id.btn_signin && i != R.id.tv_forget_pwd) {
                    KeyBoardUtils.hideSoftKeyBoard(getContext(), usernameInput);
                }
                break;
        }
        return false;
    }

    /**
     * True while in password mode, matching the last value given to switchLoginType.
     */
    public boolean isInputPwd() {
        return passwordLogin;
    }

    private String getPageNameWithId() {
        return "Login" + "##" + pageId;
    }

    /**
     * Tries to hide the keyboard once for each input, whichever of them holds focus.
     */
    public void hideSoftInput(){
        if (usernameInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), usernameInput);
        }
        if (passwordInput != null) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), passwordInput);
        }
    }

    /**
     * Null or empty names are ignored, so existing text stays. A non-empty name fires the text
     * watcher, which shows the clear icon.
     */
    public void setUserName(String userName) {
        if (usernameInput != null && !TextUtils.isEmpty(userName)) {
            usernameInput.setText(userName);
        }
    }

    /**
     * An empty cc leaves the current area code text unchanged, but the tip is refreshed either
     * way.
     */
    public void setIntelInfo(String cc) {
        if (!TextUtils.isEmpty(cc)) {
            areaCodeView.setBTText(context.getResources().getString(R.string.str_area_code, cc));
        }
        updateCcTipVisibility();
    }

    /**
     * The tip shows only when the stripped code is not "86" and the password rows are not visible.
     * For example, "+852" in code mode shows the tip, "+86" hides it, and any code in password
     * mode hides it.
     */
    private void updateCcTipVisibility() {
        if (areaCodeView == null) {
            return;
        }
        String areaCode = areaCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(areaCode)) {
            areaCode = areaCode.replace("+", "");
        }
        DWViewUtils.setViewVisibleOrGone(ccTipView, !("86".equals(areaCode)) && !DWViewUtils.isViewVisible(passwordLayout));
    }

    /**
     * A no-op TextWatcher, so the anonymous watchers above only need to override afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
