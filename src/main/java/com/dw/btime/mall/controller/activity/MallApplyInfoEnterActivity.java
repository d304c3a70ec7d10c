/*
 * Collects the return-shipment details for an after-sale goods item and submits them through
 * MallMgr: carrier, tracking number, send date and an optional remark. onCreate reads the goods
 * and order ids from the intent, builds the views and requests the carrier list. The list reply
 * arrives on a registered message, is pruned of blank entries and then feeds the carrier choice
 * dialog. submitLogistics checks the fields in a fixed order, fills a Logistics object and asks
 * MallMgr to add it. The add reply either closes the page with RESULT_OK or shows an error, and
 * companyName, companyCode and logisticsTime carry the user's choices from the dialogs to the
 * submit.
 */
package com.dw.btime.mall.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.afterSale.Logistics;
import com.dw.btime.dto.mall.afterSale.LogisticsCompany;
import com.dw.btime.dto.mall.afterSale.LogisticsCompanyRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.core.utils.KeyBoardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MallApplyInfoEnterActivity extends BaseActivity {
    /**
     * Upper bound on the remark length. afterTextChanged shortens any longer text and shows a
     * limit tip.
     */
    private final static int CHAR_MAX_NUM = 200;
    private EditText logisticsNumView;
    private EditText logisticsTimeView;
    private EditText remarkView;
    private EditText companyView;
    private TextView submitView;
    private View progressView;
    private View emptyView;
    private View timeButton;
    private TextView numCountView;
    private View chooseLayout;
    /**
     * Read from its edit text only when submit is pressed, not as the user types.
     */
    private String logisticsNum;
    /**
     * Set only by the date picker callback. Null means no date has been picked, and submit is
     * blocked until one is.
     */
    private Date logisticsTime;
    private String remarkText;
    /**
     * Both ids come from intent extras and default to 0 when missing. orderId goes with the add
     * request, and goodsId goes into the Logistics body.
     */
    private long orderId;
    private long goodsId;
    /**
     * Carrier list from the server reply, with null and unnamed entries removed. It stays null
     * until that reply arrives, so the carrier dialog does not open before then.
     */
    private List<LogisticsCompany> logisticsCompanies;
    /**
     * Derived from companyName by findCompanyCode. It stays null when no list entry has that name.
     */
    private String companyCode;
    private String companyName;
    private BTDatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getIntent().getLongExtra("mall_goods_id", 0L);
        orderId = getIntent().getLongExtra("mall_order_id", 0L);
        setContentView(R.layout.mall_apply_info_enter);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_return_apply_server);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        initViews();
        // The progress view stays up until onLogisticsListReceived runs, on success or failure.
        setProgressVisible(true);
        MallMgr.getInstance().requestGetLogistics();
        // The dialog is built once here and reused each time it is shown.
        initDatePickerDialog();
    }

    /**
     * 创建日期选择框
     */
    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this,
                    true, 0, System.currentTimeMillis());
        }
    }

    private void showDatePickerDialog() {
        if (datePickerDialog != null) {
            Calendar c = Calendar.getInstance();
            // The picker opens on the date already picked, or on today when none has been picked
            // yet.
            if (logisticsTime == null) {
                c.setTime(new Date());
            } else {
                c.setTime(logisticsTime);
            }
            // Calendar.MONTH is zero-based, so 1 is added before the month is passed to the
            // picker.
            datePickerDialog.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            // A fresh listener is set on every show. Each one writes both logisticsTime and the
            // visible text.
            datePickerDialog
                    .setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                        @Override
                        public void onBTDateSet(int year, int month, int day) {
                            if (logisticsTimeView != null) {
                                Calendar c = Calendar.getInstance();
                                c.set(year, month, day);
                                // The time fields are zeroed so logisticsTime holds midnight of
                                // the chosen day in the default time zone.
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.set(Calendar.SECOND, 0);
                                c.set(Calendar.MINUTE, 0);
                                c.set(Calendar.MILLISECOND, 0);
                                logisticsTime = c.getTime();
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        getResources().getString(R.string.data_format_1));
                                logisticsTimeView.setText(formatter.format(logisticsTime));
                            }
                        }
                    });
            datePickerDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the date picker created in initDatePickerDialog.
        destroyDatePickerDialog();
    }

    private void destroyDatePickerDialog() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        chooseLayout = findViewById(R.id.choose_ll);
        logisticsNumView = findViewById(R.id.logistics_num);
        timeButton = findViewById(R.id.time_btn);
        logisticsTimeView = findViewById(R.id.logi_time);
        remarkView = findViewById(R.id.remark);
        submitView = findViewById(R.id.submit_tv);
        companyView = findViewById(R.id.company);
        numCountView = findViewById(R.id.num_tv);
        setListeners();
        SimpleDateFormat formatter = new SimpleDateFormat(
                getResources().getString(R.string.data_format_2));
        // The hint shows today's date in the data_format_2 pattern until a date is picked.
        logisticsTimeView.setHint(formatter.format(new Date()));
        updateCharNumTip(0);
    }

    private void updateCharNumTip(int charNum) {
        // Negative counts are ignored, so the counter keeps its previous text.
        if ((numCountView != null) && (charNum >= 0)) {
            numCountView.setText(getResources().getString(
                    R.string.str_return_char_num_tip, charNum));
        }
    }

    private void setListeners() {
        remarkView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keeps the counter in step with the raw length while typing. afterTextChanged may
                // still trim the text afterwards.
                if (!TextUtils.isEmpty(s)) {
                    updateCharNumTip(s.length());
                } else {
                    updateCharNumTip(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Past 200 characters, DWUtils.afterBeyondMaxText builds the shortened text
                    // from the cursor position and the limit. setText then fires this watcher
                    // again with the new text, which refreshes the counter.
                    if (s.length() > CHAR_MAX_NUM) {
                        String text = DWUtils.afterBeyondMaxText(
                                remarkView.getSelectionStart(), CHAR_MAX_NUM, s.toString());
                        remarkView.setText(text);
                        // Moves the cursor to the end, because setText would otherwise leave it at
                        // the start.
                        remarkView.setSelection(text.length());
                        DWCommonUtils.showTipInfo(MallApplyInfoEnterActivity.this,
                                R.string.str_comment_text_count_limit);
                    } else {
                        updateCharNumTip(s.length());
                    }
                } else {
                    updateCharNumTip(0);
                }
            }
        });
        submitView.setOnClickListener(view -> onSubmitClick(view));
        // The company field and chooseLayout open the same carrier dialog. The time button and the
        // time field open the same date picker.
        companyView.setOnClickListener(this::onCompanyClick);
        chooseLayout.setOnClickListener(this::onChooseClick);
        timeButton.setOnClickListener(this::onTimeButtonClick);
        logisticsTimeView.setOnClickListener(this::onLogisticsTimeClick);
    }

    private void onCompanyClick(View view) {
        showCompanyDialog();
    }

    private void onChooseClick(View view) {
        showCompanyDialog();
    }

    private void onTimeButtonClick(View view) {
        showDatePickerDialog();
    }

    private void onLogisticsTimeClick(View view) {
        showDatePickerDialog();
    }

    private void onSubmitClick(View view) {
        submitLogistics();
    }

    /**
     * Checks run in order: company, tracking number not empty, tracking number passes
     * isLetterOrDigital, then send date. The first failing check shows its tip and returns without
     * sending anything. The remark is optional.
     */
    private void submitLogistics() {
        if (TextUtils.isEmpty(companyName)) {
            DWCommonUtils.showTipInfo(this, R.string.str_return_logi_company_dlg_tip);
            return;
        }
        if (logisticsNumView != null) {
            // The text is trimmed, so a number made only of spaces counts as empty.
            logisticsNum = logisticsNumView.getText().toString().trim();
        }
        if (TextUtils.isEmpty(logisticsNum)) {
            DWCommonUtils.showTipInfo(this, R.string.str_return_logi_num_empty);
            return;
        }
        if (!DWUtils.isLetterOrDigital(logisticsNum)) {
            DWCommonUtils.showTipInfo(this, R.string.str_return_logi_num_empty1);
            return;
        }
        if (logisticsTime == null) {
            DWCommonUtils.showTipInfo(this, R.string.str_return_logi_sendtime_empty);
            return;
        }
        if (remarkView != null) {
            remarkText = remarkView.getText().toString().trim();
        }
        Logistics logistics = new Logistics();
        logistics.setEpcnCode(companyCode);
        logistics.setLogisticsCompany(companyName);
        logistics.setInvoiceNo(logisticsNum);
        logistics.setSendTime(logisticsTime);
        logistics.setRemark(remarkText);
        logistics.setGid(goodsId);

        // The wait dialog is hidden again in onLogisticsAddResult, whatever the outcome.
        showWaitDialog();
        MallMgr.getInstance().requestAddLogistics(logistics, orderId);
    }


    /**
     * Walks from the end so that removing index i only shifts entries already checked. With
     * entries [A, null, B], index 2 keeps B, then index 1 removes the null, leaving [A, B].
     */
    private void removeEmptyCompanies() {
        if (logisticsCompanies == null) {
            return;
        }
        for (int i = logisticsCompanies.size() - 1; i >= 0; i--) {
            LogisticsCompany company = logisticsCompanies.get(i);
            if (company == null || TextUtils.isEmpty(company.getCompany())) {
                logisticsCompanies.remove(i);
            }
        }
    }

    /**
     * The array has one slot per list entry, and slots for null or unnamed entries stay null.
     * After removeEmptyCompanies there are none, so array index i names list entry i.
     */
    private String[] getCompanyNames() {
        if (logisticsCompanies == null) {
            return null;
        }
        String[] typeArray = new String[logisticsCompanies.size()];
        for (int i = 0; i < logisticsCompanies.size(); i++) {
            LogisticsCompany company = logisticsCompanies.get(i);
            if (company != null && !TextUtils.isEmpty(company.getCompany())) {
                typeArray[i] = company.getCompany();
            }
        }
        return typeArray;
    }

    private void showCompanyDialog() {
        if (logisticsCompanies == null || logisticsCompanies.isEmpty()) {
            return;
        }
        final String[] typeArray = getCompanyNames();
        if (typeArray == null || typeArray.length <= 0) {
            return;
        }
        // The types are just 0 to n-1, so the selected type the dialog hands back doubles as an
        // index into typeArray.
        int[] type = new int[typeArray.length];
        for (int i = 0; i < typeArray.length; i++) {
            type[i] = i;
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_return_logi_company_dlg_tip))
                .withCanCancel(true)
                .withTypes(type)
                .withValues(typeArray)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int selectedType) {
                if (selectedType < typeArray.length) {
                    selectCompany(typeArray[selectedType]);
                }
            }
        });
    }

    /**
     * An empty name is ignored, which keeps the previous selection and code.
     */
    private void selectCompany(String name) {
        if (companyView == null) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            companyView.setText(name);
            companyName = name;
            companyCode = findCompanyCode(name);
        }
    }

    /**
     * Matches on the display name and returns the first entry's code. If two carriers share a
     * name, the later code is never chosen.
     */
    private String findCompanyCode(String name) {
        if (logisticsCompanies == null) {
            return null;
        }
        for (int i = 0; i < logisticsCompanies.size(); i++) {
            LogisticsCompany company = logisticsCompanies.get(i);
            if (company != null) {
                if (TextUtils.equals(company.getCompany(), name)) {
                    return company.getCode();
                }
            }
        }
        return null;
    }

    private void showEmptyTip(boolean showEmpty, boolean tip) {
        DWViewUtils.setEmptyViewVisible(emptyView, this, showEmpty, tip,
                getResources().getString(R.string.str_return_no_relative_info));
    }

    /**
     * 显示/隐藏进度
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            int visibility = progressView.getVisibility();
            if (visible) {
                // Visibility is only written when it actually changes.
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Leaves the result unset, so the caller gets no RESULT_OK. Only onLogisticsAdded reports
     * success.
     */
    private void exitPage() {
        hideKeyboard(remarkView);
        finish();
    }

    private void onLogisticsAdded() {
        setResult(RESULT_OK);
        hideKeyboard(remarkView);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each path matches a MallMgr request made by this page: the list request in onCreate and
        // the add request in submitLogistics.
        registerMessageReceiver("/mall/v4/afterSale/logistics/list", msg -> onLogisticsListReceived(msg));
        registerMessageReceiver("/mall/v4/afterSale/user/logistics/add", (msg) -> onLogisticsAddResult(msg));
    }

    private void onLogisticsListReceived(Message msg) {
        setProgressVisible(false);
        if (isMessageOK(msg)) {
            LogisticsCompanyRes res = (LogisticsCompanyRes) msg.obj;
            // A successful reply with a null body leaves logisticsCompanies null, so the carrier
            // dialog stays closed.
            if (res != null) {
                logisticsCompanies = res.getLogisticsCompanies();
                removeEmptyCompanies();
            }
            showEmptyTip(false, false);
        } else {
            // On failure the empty view is shown with its tip, and the carrier list is never
            // loaded.
            showEmptyTip(true, true);
        }
    }

    private void onLogisticsAddResult(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            onLogisticsAdded();
        } else {
            ConfigCommonUtils.showError(this, msg);
        }
    }

    @Override
    public void hideWaitDialog() {
        super.hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        super.showBTWaittingDialog(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused inputs and outside submit hides the keyboard, clears focus
        // and consumes the event, so that tap does nothing else. Presses on submit pass through,
        // so a submit still works while typing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInputFocused() && !isTouchInInputs(ev)
                    && !DWViewUtils.isTouchInView(ev, submitView)) {
                hideKeyboard(logisticsNumView);
                clearInputFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A touch counts as inside only if it lands on an input that has focus. Touching the other,
     * unfocused input counts as outside, so the keyboard closes and that touch is consumed.
     */
    private boolean isTouchInInputs(MotionEvent ev) {
        if (logisticsNumView == null || remarkView == null) {
            return false;
        }
        if ((DWViewUtils.isTouchInView(ev, logisticsNumView) && logisticsNumView.hasFocus())
                || (DWViewUtils.isTouchInView(ev, remarkView) && remarkView.hasFocus())) {
            return true;
        }
        return false;
    }

    private boolean isInputFocused() {
        if (logisticsNumView == null || remarkView == null) {
            return false;
        }
        if (logisticsNumView.hasFocus() || remarkView.hasFocus()) {
            return true;
        }
        return false;
    }

    private void clearInputFocus() {
        if (logisticsNumView == null || remarkView == null) {
            return;
        }
        if (logisticsNumView.hasFocus()) {
            logisticsNumView.clearFocus();
        }
        if (remarkView.hasFocus()) {
            remarkView.clearFocus();
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
}
