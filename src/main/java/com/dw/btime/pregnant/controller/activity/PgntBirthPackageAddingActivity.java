/*
 * Screen for creating, renaming or deleting a custom childbirth-package entry for one baby, chosen
 * by the is_edit, bid, title and birth_package_id intent extras. savePackage, updatePackageTitle
 * and deletePackage each build a ChildbirthPackage and send it through the same PregnantMgr
 * request, storing the returned id in pendingRequestId. The single message receiver accepts only
 * the reply whose requestId matches that id. On success it returns RESULT_OK with the returned
 * package; on failure it shows an error.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class PgntBirthPackageAddingActivity extends BaseActivity {
    /**
     * Names are limited to 12 characters. The text watcher truncates longer input, and savePackage
     * checks the length again before sending.
     */
    public static final int CUSTOM_MAX_SIZE = 12;
    private MonitorEditText addingEditText;
    private boolean isEdit;
    private long birthPackageId;
    private long babyId;
    private String initialTitle;
    private int pendingRequestId;

    @Override
    public void initIntent(Intent intent) {
        // The title and package id are read only in edit mode. In add mode birthPackageId stays 0,
        // and deletePackage and updatePackageTitle refuse to send anything.
        isEdit = intent.getBooleanExtra("is_edit", false);
        if (isEdit) {
            initialTitle = intent.getStringExtra("title");
            birthPackageId = intent.getLongExtra("birth_package_id", 0L);
        }
        babyId = intent.getLongExtra("bid", 0L);
        // A missing or zero bid ends the screen, because every request needs a baby id.
        if (babyId == 0) {
            finish();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_birth_package_adding;
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_package_add_custom);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Right button saves. In edit mode it renames; otherwise
                // savePackage sends the add request.
                if(isEdit) {
                    updatePackageTitle();
                } else {
                    savePackage();
                }
            }
        });

        MonitorTextView deleteBtn = (MonitorTextView) findViewById(R.id.btn_delete);
        addingEditText = (MonitorEditText) findViewById(R.id.et_adding);
        addingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText re-enters this callback, but the new text is exactly 12
                // characters long, so it does not truncate again. For example, pasting 15
                // characters keeps the first 12, shows the toast once and puts the cursor at the
                // end.
                if (s.length() > CUSTOM_MAX_SIZE) {
                    ConfigCommonUtils.showTipInfo(PgntBirthPackageAddingActivity.this, getResources().getString(R.string.str_pgnt_more_package_custom_toast2), Toast.LENGTH_SHORT);
                    // 大于指定长度删除尾部字符串
                    addingEditText.setText(s.toString().substring(0, CUSTOM_MAX_SIZE));
                    addingEditText.setSelection(CUSTOM_MAX_SIZE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only edit mode shows the delete button and prefills the old title, with the cursor
        // placed after its last character.
        if (!isEdit) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            if(!TextUtils.isEmpty(initialTitle)) {
                addingEditText.setText(initialTitle);
                addingEditText.setSelection(addingEditText.getText().length());
            }
            deleteBtn.setVisibility(View.VISIBLE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first; deletePackage sends the request on OK.
                showDeleteDialog();
            }
        });

        // Focuses the field and asks for the soft keyboard to stay visible, so typing can start
        // right away. onDestroy hides the keyboard again.
        addingEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    @Override
    public void onRegisterMessageReceiver() {
        // All three operations post their result to this one path, because each of them calls
        // requestAddOrEditBirthPackage.
        registerMessageReceiver("/pregnant/childbirth/package/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is dismissed for every message on this path, including
                // replies that the requestId check below then ignores.
                hideBTWaittingDialog();
                int qId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId != qId) {
                    return;
                }
                // The pending id is cleared right away, so a second delivery of the same reply is
                // ignored.
                pendingRequestId = 0;
                if (isMessageOK(msg)) {
                    ChildbirthPackageRes res = (ChildbirthPackageRes) msg.obj;
                    ChildbirthPackage childbirthPackage = null;
                    if(res != null)
                        childbirthPackage = res.getChildbirthPackage();
                    // The caller always receives RESULT_OK. The birth_package_data extra is added
                    // only when the response carries a package.
                    Intent intent = new Intent();
                    if(childbirthPackage != null)
                        intent.putExtra("birth_package_data", childbirthPackage);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Network failures are reported by their arg1 code. Other failures show the
                    // error text that BaseActivity.getErrorInfo pulls from the message.
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(PgntBirthPackageAddingActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(PgntBirthPackageAddingActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * An empty name or one over 12 characters shows a short tip and sends nothing. The package
     * gets only a title and bid, with no pkgId, which is how this request differs from a rename or
     * delete.
     */
    private void savePackage() {
        String name = addingEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ConfigCommonUtils.showFastTipInfo(PgntBirthPackageAddingActivity.this, getResources().getString(R.string.str_pgnt_more_package_custom_toast1));
            return;
        }
        if (name.length() > CUSTOM_MAX_SIZE) {
            ConfigCommonUtils.showFastTipInfo(PgntBirthPackageAddingActivity.this, getResources().getString(R.string.str_pgnt_more_package_custom_toast2));
            return;
        }
        ChildbirthPackage tmpBirthPackage = new ChildbirthPackage();
        tmpBirthPackage.setTitle(name);
        tmpBirthPackage.setBid(babyId);
        showBTWaittingDialog();
        pendingRequestId = PregnantMgr.getInstance().requestAddOrEditBirthPackage(tmpBirthPackage);
    }
    private void showDeleteDialog() {
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.birth_package_delete_custom), R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deletePackage();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Runs only after the dialog's OK. It does nothing outside edit mode or when no package id was
     * passed in, so nothing reaches the receiver in those cases.
     */
    private void deletePackage() {
        if (!isEdit) {
            return;
        }
        if (birthPackageId != 0) {
            ChildbirthPackage tmpBirthPackage = new ChildbirthPackage();
            tmpBirthPackage.setPkgId(birthPackageId);
            tmpBirthPackage.setBid(babyId);
            // status 1 marks the package as deleted
            tmpBirthPackage.setStatus(1);
            showBTWaittingDialog();
            pendingRequestId = PregnantMgr.getInstance().requestAddOrEditBirthPackage(tmpBirthPackage);
        }
    }

    /**
     * Unlike savePackage, an empty name returns without showing a tip. There is no length check
     * here; the text watcher already keeps the field at 12 characters or fewer.
     */
    private void updatePackageTitle() {
        String name = addingEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (isEdit && birthPackageId != 0) {
            ChildbirthPackage tmpBirthPackage = new ChildbirthPackage();
            tmpBirthPackage.setPkgId(birthPackageId);
            tmpBirthPackage.setBid(babyId);
            tmpBirthPackage.setTitle(name);
            showBTWaittingDialog();
            pendingRequestId = PregnantMgr.getInstance().requestAddOrEditBirthPackage(tmpBirthPackage);
        }
    }

    private void hideKeyboard() {
        if (addingEditText != null) {
            KeyBoardUtils.hideSoftKeyBoard(PgntBirthPackageAddingActivity.this, addingEditText);
        }
    }

    /**
     * The keyboard is hidden before super.onDestroy(), while addingEditText still belongs to a
     * live window.
     */
    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }
}
