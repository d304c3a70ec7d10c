/*
 * Edits one property of a single baby record, either its nickname or its blood type, chosen by the
 * "babyinfo_edit_type" intent extra (0 or 1) and looked up by the "bid" extra. Only the matching
 * ViewStub is inflated. Text and click listeners keep canSave current by comparing the user's
 * choice with the stored BabyData. The save button either sends an update on a Gson copy of the
 * record through the baby manager or simply closes when nothing changed. The "/baby/info/update"
 * message whose requestId matches the stored one ends the flow with success or an error tip.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

public class BabyInfoEditActivity extends BabyInfoBaseActivity{
    /**
     * Cached record from BabyDataMgr; it is only read here, and saves go through a copy made by
     * copyBaby.
     */
    private BabyData baby = null;
    private EditText nicknameEdit = null;

    /**
     * Id returned by the last updateBabyData call; 0 means no request is pending, so update
     * messages are ignored until a save happens.
     */
    private int requestId = 0;
    /**
     * Set between onPause and onResume so that failed-update errors are not shown while the page
     * is not in front.
     */
    private boolean isPaused = false;
    /**
     * Currently selected blood type, using the codes listed in initBlood; 0 means nothing chosen
     * yet, which the save button treats as "please pick one".
     */
    private int bloodType = 0;
    /**
     * Recomputed by the nickname watcher and every blood-type click; true only when isDataChanged
     * sees a real difference from the stored record.
     */
    private boolean canSave = false;
    // 0: nickname, 1: blood type
    private int editType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long bId = intent.getLongExtra("bid", 0);
        // Defaults to -1 when the extra is missing; then neither section is inflated, no title is
        // set and the save button does nothing.
        editType = intent.getIntExtra("babyinfo_edit_type", -1);

        baby = BabyDataMgr.getInstance().getBaby(bId);
        // Checked before setContentView, so an unknown bid closes the page without building any
        // views.
        if(baby == null){
            finish();
            return;
        }

        setContentView(R.layout.baby_info_edit);

        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(nicknameEdit);
                closeActivity();
            }
        });
        titleBarV1.addRightButton(R.string.str_save);
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Nickname save: with a change, save if the trimmed text is at most 20 chars; with
                // no change, an empty field shows the hint, otherwise the page just closes.
                // Example: stored "Tom", typed "Tommy" saves; typed back to "Tom" closes with no
                // request.
                if (editType == 0){
                    hideKeyboard(nicknameEdit);
                    String nick = nicknameEdit.getText().toString().trim();
                    if(canSave){
                        if(nick.length() <= 20){
                            saveBaby(editType);
                        }else{
                            CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_babyinfo_nick_length_over);
                        }
                    }else{
                        // Reached when isDataChanged returned false, which also happens for an
                        // empty field, so emptiness is checked here to prompt rather than close.
                        if(TextUtils.isEmpty(nick)){
                            CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_babyinfo_nickname_hint);
                        }else{
                            closeActivity();
                        }
                    }
                }else if (editType == 1) {
                    // Blood-type save: a changed choice is saved; otherwise bloodType 0 (never set
                    // from the record or a click) shows an error, and any other value closes the
                    // page.
                    if(canSave){
                        saveBaby(editType);
                    }else{
                        if(bloodType == 0){
                            CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.error_babyinfo_no_blood);
                        }else{
                            closeActivity();
                        }
                    }
                }
            }
        });

        if (editType == 0) {
            titleBarV1.setTitleText(getString(R.string.str_babyinfo_title_nickname));
            initNickname();
        } else if (editType == 1) {
            titleBarV1.setTitleText(getString(R.string.str_babyinfo_title_blood_type));
            initBlood();
        }
    }

    private void initNickname(){
        ViewStub vs = findViewById(R.id.vs_nickname);
        View view = vs.inflate();
        nicknameEdit = view.findViewById(R.id.et_nickname);
        // Registered before setText below, so filling in the stored nickname runs isDataChanged on
        // identical text and leaves canSave false.
        nicknameEdit.addTextChangedListener(new NicknameWatcher());
        if(!TextUtils.isEmpty(baby.getNickName())){
            nicknameEdit.setText(baby.getNickName());
            nicknameEdit.setSelection(baby.getNickName().length());
        }
        // Second watcher caps the field at 20 characters; the delete re-enters the watchers with
        // the shortened text, so canSave is recomputed on the truncated value.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxLength = 20;
                if (!TextUtils.isEmpty(s) && s.length() > maxLength) {
                    try {
                        // Removes everything past index 20; for a 23-char paste, chars 20..22 are
                        // dropped and the tip is shown once.
                        s.delete(maxLength, s.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }
    /**
     * Inflates the blood-type stub and wires five rows, each showing only its own check icon,
     * setting bloodType to its code and recomputing canSave.
     */
    private void initBlood(){
        ViewStub vs = findViewById(R.id.vs_blood);
        View view = vs.inflate();
        View bloodOLayout = view.findViewById(R.id.layout_blood_o);
        View bloodALayout = view.findViewById(R.id.layout_blood_a);
        View bloodBLayout = view.findViewById(R.id.layout_blood_b);
        View bloodABLayout = view.findViewById(R.id.layout_blood_ab);
        View bloodUnknow = view.findViewById(R.id.layout_blood_unknow);

        // Looked up on the activity after the stub is inflated, since the icons only exist in the
        // view tree once inflate has run.
        final ImageView ivBloodO = (ImageView) findViewById(R.id.iv_blood_o);
        final ImageView ivBloodA = (ImageView) findViewById(R.id.iv_blood_a);
        final ImageView ivBloodB = (ImageView) findViewById(R.id.iv_blood_b);
        final ImageView ivBloodAb = (ImageView) findViewById(R.id.iv_blood_ab);
        final ImageView ivBloodUnknow = (ImageView) findViewById(R.id.iv_blood_unknow);

        // blood type values: A = 1, B = 2, AB = 3, O = 4, unknown = 1000
        bloodOLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.VISIBLE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);

                bloodType = 4;
                // Picking the type already stored yields canSave false, so saving then just closes
                // the page.
                canSave = isDataChanged(baby, null);
            }
        });
        bloodALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.VISIBLE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);

                bloodType = 1;
                canSave = isDataChanged(baby, null);
            }
        });

        bloodBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.VISIBLE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);

                bloodType = 2;
                canSave = isDataChanged(baby, null);
            }
        });

        bloodABLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.VISIBLE);
                ivBloodUnknow.setVisibility(View.GONE);

                bloodType = 3;
                canSave = isDataChanged(baby, null);
            }
        });

        bloodUnknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.VISIBLE);

                bloodType = 1000;
                canSave = isDataChanged(baby, null);
            }
        });

        // A null stored blood type leaves bloodType at 0, so no row is checked and the save button
        // asks for a choice until one is clicked.
        if(baby.getBlood() != null){
            bloodType = baby.getBlood();
        }
        // Mirrors the click handlers to show the stored selection at start; canSave is not
        // touched, so it stays false until the user clicks.
        switch (bloodType){
            case 4:
                ivBloodO.setVisibility(View.VISIBLE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);
                break;
            case 1:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.VISIBLE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);
                break;
            case 2:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.VISIBLE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.GONE);
                break;
            case 3:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.VISIBLE);
                ivBloodUnknow.setVisibility(View.GONE);
                break;
            case 1000:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknow.setVisibility(View.VISIBLE);
                break;
            // Any stored code outside the five known values leaves the icons as the layout defines
            // them.
            default:
                break;
        }
    }

    private void closeActivity(){
        finish();
    }

    /**
     * Compares the edited value with the stored record, for the mode in editType only. For
     * nicknames it reports a change only when both the new text and the stored nickname are
     * non-empty and differ; for blood type, when the stored value is null or differs from
     * bloodType.
     */
    private boolean isDataChanged(BabyData baby, String newNickname){
        boolean changed = false;
        if(baby != null){
            if(editType == 0 && !TextUtils.isEmpty(newNickname)){
                if(!TextUtils.isEmpty(baby.getNickName())
                        && !baby.getNickName().equals(newNickname)){
                    changed = true;
                }
            }
            // The nickname branch never runs for editType 1, so the blood check alone decides that
            // mode.
            if(!changed && editType == 1){
                if(baby.getBlood() == null
                        || baby.getBlood() != bloodType){
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Runs on every edit, before the length-cap watcher since it was added first, and keeps
     * canSave in step with the untrimmed text.
     */
    class NicknameWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String nickname = editable.toString();
            canSave = isDataChanged(baby, nickname);
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Deep-copies baby by a Gson round trip so edits land on a separate object; returns null if
     * serialization throws.
     */
    private BabyData copyBaby() {
        BabyData newBaby = null;
        try {
            Gson gson = GsonUtil.createGson();
            String toFrom = gson.toJson(baby);
            newBaby =  gson.fromJson(toFrom, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBaby;
    }

    /**
     * Builds the updated copy for the given mode and starts the network update; a failed copy
     * returns silently with no request.
     */
    private void saveBaby(int type){
        BabyData newBaby = copyBaby();
        if (newBaby == null) return;
        if (type == 0) {
            if (nicknameEdit != null) {
                String nick = nicknameEdit.getText().toString().trim();
                // Re-checked here because the caller reaches this method on canSave alone, and the
                // trimmed text may still be empty.
                if (TextUtils.isEmpty(nick)) {
                    CommonUI.showTipInfo(this, R.string.str_babyinfo_nickname_hint);
                    return;
                }
                newBaby.setNickName(nick);
            }
        } else if (type == 1) {
            newBaby.setBlood(bloodType);
        }
        showWaitDialog();
        // The returned id is what the "/baby/info/update" listener matches against to recognise
        // this page's request.
        requestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for every update message, even ones for other requests
                // that fail the id check below.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                // requestId 0 means this page never saved, so messages from other screens updating
                // babies are ignored.
                if (BabyInfoEditActivity.this.requestId != 0
                        && requestId == BabyInfoEditActivity.this.requestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_add_relationship_update_succeed);
                        // RESULT_OK tells the caller the record changed before the page finishes.
                        setResult(RESULT_OK);
                        finish();
                    } else if (!isPaused) {
                        ConfigCommonUtils.showError(BabyInfoEditActivity.this, msg);
                    }
                }
            }
        });
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        // Returning false leaves the key event unconsumed after closing the page.
        return false;
    }

    @Override
    public String getPageName() {
        return "Qbb_Baby_Info_Edit";
    }
}
