/*
 * Collects up to ten phone numbers in a column of input rows and sends them a class invite by SMS.
 * contentLayout holds the phone rows first, then the add button while fewer than ten rows exist,
 * then the send button; itemCount tracks the rows so new ones go just before the add button. On
 * send, the rows' numbers are read into phoneItems in row order, checked for format and repeats,
 * and the non-empty ones go out with the invite template text. The send button is enabled only
 * while some row has text, which also decides whether leaving asks for confirmation.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.InputPhoneItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputPhoneInviteActivity extends BaseActivity implements InputPhoneItemView.OnCheckInputListener, InputPhoneItemView.OnRemoveListener {
    private LinearLayout contentLayout;
    private View addButton;
    private MonitorTextView sendButton;
    private ScrollView scroller;
    /**
     * Number of phone rows now in contentLayout; also the insert index for the next row.
     */
    private int itemCount = 0;
    /**
     * Top padding and row height, used to compute how far to scroll to a bad row.
     */
    private int itemPaddingTop;
    private int itemHeight;
    /**
     * Row position of the first invalid or repeated number from the last send attempt, or -1.
     */
    private int errorIndex = -1;
    /**
     * Row view to its number, in row order; filled by collectPhones and pruned in onRemove.
     */
    private LinkedHashMap<InputPhoneItemView, String> phoneItems;
    /**
     * Set on back key down so onKeyUp only acts on a back press whose key down was seen here.
     */
    private boolean backPressed = false;
    private long litClassId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        litClassId = getIntent().getLongExtra("lit_class_id",0);
        itemPaddingTop = getResources().getDimensionPixelSize(R.dimen.lit_class_input_phone_content_padding_top);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_input_phone_item_height);
        setContentView(R.layout.input_phone_invite);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_input_phone_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleBack();
            }
        });
        scroller = (ScrollView) findViewById(R.id.scroller);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (phoneItems != null) {
            phoneItems.clear();
            phoneItems = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/invite/sms/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Result of requestSendSms: network failures go to the standard error display,
                // other failures show the text from getErrorInfo.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(InputPhoneInviteActivity.this, R.string.str_input_phone_success_send);
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(InputPhoneInviteActivity.this, msg.arg1);
                    } else {
                        CommonUI.showTipInfo(InputPhoneInviteActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    private void handleBack() {
        boolean isEnable = false;
        if(sendButton!= null){
            isEnable = sendButton.isEnabled();
        }
        // An enabled send button means at least one row has text, so the user confirms before it
        // is discarded.
        if (isEnable) {
            showBackTipDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is acted on at key up; returning true keeps the default back handling from also
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showBackTipDialog(){
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_lit_class_input_phone_back_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_confirm,
                R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        InputPhoneInviteActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private InputPhoneItemView createPhoneItem() {
        // Inflated against contentLayout for its layout params but not attached; callers add it at
        // the right index.
        InputPhoneItemView item = (InputPhoneItemView) LayoutInflater.from(this).inflate(R.layout.input_phone_item, contentLayout, false);
        item.setOnRemoveListener(this);
        item.setOnCheckInputListener(this);
        return item;
    }

    private void initViews() {

        InputPhoneItemView phoneItem = createPhoneItem();
        contentLayout.addView(phoneItem);
        // Starts with one row, so itemCount is 1 and the add button sits at index 1.
        itemCount++;

        addButton = LayoutInflater.from(this).inflate(R.layout.input_phone_add, contentLayout, false);
        // Tag lets hasAddButton find this view when deciding whether to re-add it.
        addButton.setTag("tag_add");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoneItem();
            }
        });
        contentLayout.addView(addButton);

        View btnItem = LayoutInflater.from(this).inflate(R.layout.input_phone_btn, contentLayout, false);
        btnItem.setTag("tag_send");
        sendButton = (MonitorTextView) btnItem.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvites();
            }
        });
        contentLayout.addView(btnItem);
    }

    private void sendInvites() {
        KeyBoardUtils.hideSoftKeyBoard(contentLayout);
        // Refreshes phoneItems from the rows; it stays null only if no row exists.
        collectPhones();
        if(null == phoneItems){
            return;
        }
        Collection<String> phones = phoneItems.values();
        // Copy in the same order as the loop below, so list index i is row i and containsPhone can
        // look at earlier rows only.
        List<String> phoneList = new ArrayList<String>(phones);

        errorIndex = -1;
        int index = 0;
        boolean hasPhone = false;
        boolean noError = true;
        for (Map.Entry<InputPhoneItemView, String> entry : phoneItems.entrySet()) {
            if (entry == null)
                continue;
            InputPhoneItemView view = entry.getKey();
            String phone = entry.getValue();
            boolean itemError = false;
            // Empty rows are skipped: they are neither errors nor counted as numbers.
            if (!TextUtils.isEmpty(phone)) {
                if (!RegexUtils.isValidPhoneNum(phone)) {
                    itemError = true;
                    noError = false;
                    view.setError();
                }

                // Only earlier rows are compared, so the first copy stays valid and each later
                // copy is marked; e.g. A, B, A marks the third row and errorIndex becomes 2.
                if (containsPhone(phoneList, phone, index)) {
                    itemError = true;
                    noError = false;
                    view.setError();
                }
                hasPhone = true;
            }

            // Rows that pass are reset to normal so marks from an earlier attempt are cleared.
            if (itemError) {
                if (errorIndex < 0) {
                    errorIndex = index;
                }
            } else {
                view.setNormal();
            }
            index++;
        }
        // Blocks sending when every row is empty or any row failed; with all rows empty errorIndex
        // is -1 and no scroll happens.
        if (!hasPhone || !noError) {
            scrollToError();
            CommonUI.showTipInfo(this, R.string.str_input_phone_error_tip);
            return;
        }
        List<String> phoneSend = new ArrayList<String>();
        // Non-empty numbers in row order; at this point each is valid and unique.
        for (String p : phones) {
            if (!TextUtils.isEmpty(p)) {
                phoneSend.add(p);
            }
        }
        showBTWaittingDialog();
        LitClassInviteSMSData data = new LitClassInviteSMSData();
        // Uses the same type value 1 as the template lookup in getInviteContent.
        data.setType(1);
        // May be null when no template text is available.
        data.setContent(getInviteContent());
        data.setPhones(phoneSend);
        data.setCid(litClassId);
        showBTWaittingDialog();
        BTEngine.singleton().getLitClassMgr().requestSendSms(data);
    }

    private void collectPhones() {
        if (contentLayout == null)
            return;
        int childCount = contentLayout.getChildCount();
        View child;
        for (int i = 0; i < childCount; ++i) {
            child = contentLayout.getChildAt(i);
            if (child instanceof InputPhoneItemView) {
                InputPhoneItemView item = (InputPhoneItemView) child;
                if (phoneItems == null) {
                    phoneItems = new LinkedHashMap<InputPhoneItemView, String>();
                }
                // put on an existing row updates its number and keeps its place in insertion
                // order.
                phoneItems.put(item, item.getPhone());
            }
        }
    }

    private void scrollToError() {
        if (errorIndex >= 0) {
            // Assumes all rows share one height; e.g. padding 20, height 50 and errorIndex 2 give
            // 120 pixels.
            int cY = itemPaddingTop + errorIndex * itemHeight;
            if (scroller != null) {
                // Posted so the scroll runs after any pending layout of the rows.
                scroller.post(new Runnable() {
                    @Override
                    public void run() {
                        scroller.smoothScrollTo(0, cY);
                    }
                });
            }
        }
    }

    /**
     * Reads the class's invite template and returns the description field of its JSON object; null
     * when the template, its JSON or that key is missing, or parsing fails.
     */
    private String getInviteContent(){
        InviteTempRes inviteTemp = BTEngine.singleton().getLitClassMgr().getInviteTemp(litClassId, 1);
        if (inviteTemp == null) {
            return null;
        }
        String json = inviteTemp.getMmsLitClassContent();
        if(TextUtils.isEmpty(json)){
            return null;
        }
        String content = null;
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> contentMap = null;
        try {
            contentMap = GsonUtil.createGson().fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(null != contentMap){
            content = contentMap.get("description");
        }
        return content;
    }

    /**
     * Checks indexes 0 to end-1 only.
     */
    private boolean containsPhone(List<String> phoneList, String phone, int end) {
        for (int i = 0; i < end; i++) {
            if (phoneList.get(i).equals(phone))
                return true;
        }
        return false;
    }

    private void addPhoneItem() {
        if (contentLayout == null)
            return;
        InputPhoneItemView phoneItem = createPhoneItem();
        // Index itemCount is right after the last row, which keeps the new row above the add
        // button.
        contentLayout.addView(phoneItem, itemCount);
        itemCount++;
        // At ten rows the add button is taken out so no more rows can be added; onRemove puts it
        // back.
        if (itemCount >= 10) {
            contentLayout.removeView(addButton);
        }
    }

    private boolean hasAddButton() {
        if (contentLayout == null)
            return false;
        int childCount = contentLayout.getChildCount();
        View child;
        String tag;
        for (int i = 0; i < childCount; ++i) {
            child = contentLayout.getChildAt(i);
            if (child != null) {
                tag = null;
                try {
                    // Cast inside try because a tag that is not a String would throw
                    // ClassCastException.
                    tag = (String) child.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(tag) && tag.equals("tag_add"))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onRemove(InputPhoneItemView view) {
        // Dropping the row from the map keeps removed rows out of the next send.
        if (phoneItems != null && phoneItems.containsKey(view)) {
            phoneItems.remove(view);
        }
        if (contentLayout == null)
            return;
        contentLayout.removeView(view);
        // Clamped at zero so the count cannot go negative.
        itemCount--;
        if (itemCount < 0)
            itemCount = 0;

        // Puts the add button back before the last child, the send button row, once there are
        // fewer than ten rows.
        if (itemCount < 10 && !hasAddButton()) {
            int index = contentLayout.getChildCount() - 1;
            if (index >= 0)
                contentLayout.addView(addButton, index);
        }
        // The removed row may have been the only one with text.
        updateSendButton();
    }

    @Override
    public void onCheck(String phone) {
        // Row callback with the entered phone; the value is not used, the button state is
        // recomputed from all rows.
        updateSendButton();
    }

    /**
     * Enabled as soon as one row has any text, valid or not; validity is checked only at send.
     */
    private void updateSendButton() {
        boolean enabled = false;
        if(contentLayout != null) {
            int childCount = contentLayout.getChildCount();
            View child;
            for (int i = 0; i < childCount; ++i) {
                child = contentLayout.getChildAt(i);
                if (child != null && child instanceof InputPhoneItemView) {
                    InputPhoneItemView item = (InputPhoneItemView) child;
                    String phone = item.getPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        enabled = true;
                        break;
                    }
                }
            }
        }
        if(sendButton != null){
            sendButton.setEnabled(enabled);
        }
    }
}
