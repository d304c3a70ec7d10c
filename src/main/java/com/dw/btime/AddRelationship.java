/*
 * Lets the user view or set one account's relationship to a baby: a relationship code (with an
 * optional custom name), a nickname shown as the title, and an access right level. onCreate reads
 * the baby id, user id and mode flags from the Intent, loads a working copy of the existing
 * Relative when editing, and enables or locks each row from the current user's right on the baby
 * and on whether the edited account is the current user. Three child screens (relationship code
 * list, nickname input, right list) report back through onActivityResult, which updates
 * relationship, customRsName, hasNick and rightLevel and recomputes hasUnsavedChanges.
 * saveRelationship either edits the copy or builds a new Relative and sends it through the baby
 * manager. The reply arrives as the "/baby/relative/info/update" message, which closes the page or
 * opens the timeline.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;

import java.util.HashMap;

public class AddRelationship extends BaseActivity {
    /**
     * Working copy of the stored relative. It stays null when the page is not in modify mode or
     * the copy fails, and saveRelationship then creates a new record instead of updating one.
     */
    private Relative relative;
    /**
     * Selected relationship id; -1 means none is chosen yet and blocks saving. The value 1000 is
     * used for a custom relationship whose display text is held in rsName.
     */
    private int relationship = -1;
    /**
     * Access level of the edited account: 1, 0 and 2 map to the all, write and read-only labels.
     * onCreate replaces the default with the level read from relative, and the right list can
     * change it.
     */
    private int rightLevel = 2;
    private long babyId = 0;
    private long uid;
    /**
     * True when the edited uid is the logged-in user.
     */
    private boolean isSelf = false;

    private TextView relationshipInfoView, guanxiView, guardianView;
    private View descView;
    private ImageView arrowView, infoArrowView, guardianArrowView;

    /**
     * True after the code list returned a negative id, or when the loaded custom relationship
     * has an rsName. Then guanxiView's text is saved as rsName.
     */
    private boolean customRsName = false;
    /**
     * Set only in onActivityResult from isRelativeChanged, and read by promptUnsavedChanges to
     * decide whether leaving needs confirmation.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * True once relationshipInfoView holds a real nickname rather than hint text; saveRelationship
     * treats the nickname as empty while this is false.
     */
    private boolean hasNick = false;
    private boolean isModify = false;
    /**
     * Finish-profile mode; buildIntent always sets it, and it changes the titles, the page name
     * used in analytics and the extra argument passed when creating a relative.
     */
    private boolean fromFinish = false;
    /**
     * When true, a successful save opens the baby timeline instead of returning a result to the
     * caller.
     */
    private boolean needJumpTimeline = false;
    private String from ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        uid = intent.getLongExtra("uid", 0);
        from = intent.getStringExtra("from");

        isModify = intent.getBooleanExtra("is_modify_relative", false);
        needJumpTimeline = intent.getBooleanExtra("need_jump_timeline", false);
        fromFinish = intent.getBooleanExtra("from_need_to_finish_rela_info", false);
        
        // baby may be null; it is only used for the right lookup and the nickname shown in the
        // finish-mode heading.
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        UserData userData = null;
        UserMgr user = BTEngine.singleton().getUserMgr();
        if (user.getUID() == uid) {
            isSelf = true;
        }
        userData = user.getUserDataByUID(uid);
        // With no cached data for this uid, a profile request is started. The page does not wait
        // for it, so the screen-name fallback in onActivityResult may still find nothing.
        if (userData == null) {
            user.getProfile(uid, false);
        }
        
        setContentView(R.layout.add_relationship);
        
        descView = findViewById(R.id.tv_edit_relationship_des);
        // The description row is only shown for Chinese.
        if (!LanguageConfig.isChinese()) {
            BTViewUtils.setViewGone(descView);
        } else {
            BTViewUtils.setViewVisible(descView);
        }
        
        final View guardianLayout = findViewById(R.id.guardian);
        
        if (isModify) {
            // In modify mode the record is read from the baby manager's cache, then copied through
            // a Gson round trip.
            Relative relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
            try {
                // work on a copy so the cached relative stays untouched until saved
                String data = GsonUtil.createGson().toJson(relative);
                this.relative= GsonUtil.createGson().fromJson(data, Relative.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // babyRight is the current user's right on the baby; rightLevel comes from the edited
        // record.
        int babyRight = BabyDataUtils.getBabyRight(baby);
        this.rightLevel = Utils.getRelativeRight(relative);
        
        boolean canTransfer = false;
        // Only a current user with right 1 on the baby may change other members' levels, which
        // later also decides whether the save button exists.
        if (babyRight == 1) {
            canTransfer = true;
        } else {
            canTransfer = false;
        }

        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        // An existing relative with a relationship gets a Cancel text, a missing relative gets a
        // back icon; a relative whose relationship is null gets no left item at all. Both
        // listeners route through exitPage so unsaved changes are confirmed.
        if (relative != null && relative.getRelationship() != null) {
            titleBar.addLeftText(R.string.cancel, getResources().getColor(R.color.text_assist));
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View view) {
                    exitPage();
                }
            });
        } else if (relative == null) {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View view) {
                    exitPage();
                }
            });
        }

        relationshipInfoView = (TextView) findViewById(R.id.tv_relationship_info_value);
        relationshipInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this, RelativeInfoNickInput.class);
                String nickValue = relationshipInfoView.getText().toString().trim();
                // The current text is only passed on as a real nickname; hint text is never
                // prefilled into the input screen.
                if (hasNick) {
                    intent.putExtra("title", nickValue);
                }
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELA_NICK_INPUT);
            }
        });
        TextView relationshipTextView = (TextView) findViewById(R.id.tv_relationship);

        // Finish mode with a named baby uses a heading that includes the baby's nickname and a
        // different placeholder.
        if (fromFinish && baby != null && !TextUtils.isEmpty(baby.getNickName())) {
            relationshipTextView.setText(this.getResources().getString(R.string.str_add_relationship_title_4,
                    baby.getNickName()));
            relationshipInfoView.setText(R.string.str_add_your_nickname);
            relationshipInfoView.setTextColor(getResources().getColor(R.color.text_assist));
        } else {
            relationshipInfoView.setText(R.string.str_add_relationship_info_hint);
            relationshipInfoView.setTextColor(getResources().getColor(R.color.text_assist));
            relationshipTextView.setText(R.string.str_add_relationship_title_1);
        }
        
        arrowView = (ImageView) findViewById(R.id.arrow);
        infoArrowView = (ImageView) findViewById(R.id.iv_info_arrow);

        guanxiView = (TextView) findViewById(R.id.tv_relationship_guanxi);
        guanxiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this, RelativeCodeList.class);
                // The list receives the current custom name so it can show it as selected.
                if (relative != null && !TextUtils.isEmpty(relative.getRsName())) {
                    intent.putExtra("relative_code_rsname", relative.getRsName());
                }
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
            }
        });

        View guardianRel = findViewById(R.id.rl_guardian);
        guardianRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this, GuardianList.class);
                // The right list gets the currently shown level label and returns the chosen
                // label, which onActivityResult maps back to a number.
                intent.putExtra("code", guardianView.getText().toString().trim());
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_GUARDIAN_LIST);
            }
        });

        guardianView = (TextView) findViewById(R.id.tv_guardian);
        guardianArrowView = (ImageView) findViewById(R.id.iv_guardian_arrow);

        if (isModify) {
            titleBar.setTitleText(getResources().getString(R.string.str_edit_relation_title));
        } else if (fromFinish) {
            titleBar.setTitleText(R.string.str_finish_relationship_rela);
        } else {
            titleBar.setTitleText(R.string.str_relationshiplist_rela);
        }
        TextView guardianText = (TextView) findViewById(R.id.tv_guardian_title);
        // A current user with full rights edits everything for other members, but the right row of
        // their own record is greyed and disabled.
        if (canTransfer) {
            if (isSelf) {
                guardianLayout.setVisibility(View.VISIBLE);
                relationshipInfoView.setEnabled(true);
                guanxiView.setEnabled(true);
                guardianRel.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.text_assist));
                guardianText.setTextColor(getResources().getColor(R.color.text_assist));
                guardianArrowView.setVisibility(View.GONE);
            } else {
                guardianLayout.setVisibility(View.VISIBLE);
                relationshipInfoView.setEnabled(true);
                guanxiView.setEnabled(true);
                guardianRel.setEnabled(true);
                guardianView.setTextColor(getResources().getColor(R.color.text_normal));
                guardianText.setTextColor(getResources().getColor(R.color.text_normal));
                guardianArrowView.setVisibility(View.VISIBLE);
            }
        }

        // Without full baby rights, editing one's own record shows the level read-only when it is
        // 1 and hides the row otherwise. INVISIBLE keeps the row's space in the layout.
        if (!canTransfer && isSelf && relative != null) {
            if (this.rightLevel == 1) {
                guardianLayout.setVisibility(View.VISIBLE);
                guardianRel.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.text_assist));
                guardianText.setTextColor(getResources().getColor(R.color.text_assist));
                guardianArrowView.setVisibility(View.GONE);
            } else {
                guardianLayout.setVisibility(View.INVISIBLE);
            }
            relationshipInfoView.setEnabled(true);
            guanxiView.setEnabled(true);
        }

        // Editing someone else without full baby rights depends on the current user's own relative
        // record: level 1 unlocks every row, anything else makes the whole page read-only.
        if (!canTransfer && !isSelf) {
            Relative r = BTEngine.singleton().getBabyMgr().getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());
            if (r != null && Utils.getRelativeRight(r) == 1) {
                guardianLayout.setVisibility(View.VISIBLE);
                relationshipInfoView.setEnabled(true);
                guanxiView.setEnabled(true);
                guardianRel.setEnabled(true);
                guardianView.setTextColor(getResources().getColor(R.color.text_normal));
                guardianText.setTextColor(getResources().getColor(R.color.text_normal));
                guardianArrowView.setVisibility(View.VISIBLE);
            } else {
                guardianLayout.setVisibility(View.INVISIBLE);
                relationshipInfoView.setEnabled(false);
                relationshipInfoView.setFocusable(false);
                relationshipInfoView.setTextColor(getResources().getColor(R.color.text_assist));
                guanxiView.setEnabled(false);
                guanxiView.setFocusable(false);
                guanxiView.setTextColor(getResources().getColor(R.color.text_assist));
                guardianRel.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.text_assist));
                guardianText.setTextColor(getResources().getColor(R.color.text_assist));
                guardianArrowView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                infoArrowView.setVisibility(View.GONE);
            }
        }

        // Fill the rows from the existing record. Relationship 1000 with a stored rsName shows
        // that name and marks it custom, so a save without changes keeps it.
        if (relative != null) {
            if (!TextUtils.isEmpty(relative.getTitle())) {
                relationshipInfoView.setText(relative.getTitle());
                relationshipInfoView.setTextColor(getResources().getColor(R.color.text_normal));
                hasNick = true;
            }
            if (relative.getRelationship() != null) {
                relationship = relative.getRelationship();
                if (relationship == 1000) {
                    if (!TextUtils.isEmpty(relative.getRsName())) {
                        guanxiView.setText(relative.getRsName());
                        customRsName = true;
                    } else {
                        guanxiView.setText(ConfigUtils.getTitleByRelationship(relationship));
                    }
                } else {
                    guanxiView.setText(ConfigUtils.getTitleByRelationship(relationship));
                }
            }
        }

        // The save button exists only when the current user has full baby rights or edits their
        // own record.
        if (canTransfer || isSelf) {
            titleBar.addRightButton(R.string.str_save);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    saveRelationship(uid, isSelf);
                }
            });
        }

        // Other rightLevel values leave the layout's default text in place.
        if (rightLevel == 1) {
            guardianView.setText(R.string.str_relationshiplist_right_all);
        } else if (rightLevel == 0) {
            guardianView.setText(R.string.str_relationshiplist_right_write);
        } else if (rightLevel == 2) {
            guardianView.setText(R.string.str_relationshiplist_right_read_only);
        }
        updateRelationshipColor();
    }
    
    // Colors the relationship text as hint or normal, depending on whether one is chosen.
    private void updateRelationshipColor() {
        if (guanxiView != null) {
            if (relationship < 0) {
                guanxiView.setTextColor(getResources().getColor(R.color.text_assist));
            } else {
                guanxiView.setTextColor(getResources().getColor(R.color.text_normal));
            }
        }
    }

    // Shows a leave prompt when there are unsaved changes; returns whether it was shown.
    private boolean promptUnsavedChanges() {
        if (hasUnsavedChanges) {
            // Confirming finishes the page without saving; cancelling does nothing and keeps the
            // page open.
            BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_relative_back_prompt,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok,
                    R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
        return hasUnsavedChanges;
    }

    // Handles going back: closes directly unless the leave prompt is shown.
    private void exitPage() {
        if (promptUnsavedChanges()) {
            return;
        }
        finish();
    }

    /**
     * Compares the picked values with the stored record. With a stored relationship, any of these
     * counts as a change: a different relationship id; for 1000, a non-empty rsName that differs;
     * a new nickname when the stored title is non-empty; a different right level. Example: stored
     * id 3, title "A", level 2; choosing level 1 in the right list gives true.
     */
    private boolean isRelativeChanged(Relative relative, int newRelationship, String newNick, int newRight, String rsName) {
        boolean ret = false;
        if (relative != null) {
            if (relative.getRelationship() != null) {
                if (newRelationship != relative.getRelationship()) {
                    ret = true;
                }
                // rsName is only passed from the relationship list, so the nickname and right
                // paths pass null and skip this check.
                if (!ret && newRelationship == 1000) {
                    if (!TextUtils.isEmpty(rsName) && (TextUtils.isEmpty(relative.getRsName())
                            || !rsName.equals(relative.getRsName()))) {
                        ret = true;
                    }
                }
                if (!ret) {
                    if (!TextUtils.isEmpty(relative.getTitle())) {
                        if (!relative.getTitle().equals(newNick)) {
                            ret = true;
                        }
                    }
                }
                if (!ret && Utils.getRelativeRight(relative) != newRight) {
                    ret = true;
                }
            } else {
                // A record without a relationship counts as changed only once a relationship is
                // chosen and a nickname is present.
                if (newRelationship >= 0 && hasNick) {
                    if (!TextUtils.isEmpty(newNick)) {
                        ret = true;
                    }
                }
            }
        } else {
            // Without a record, the method reads the relationship field and the nickname view
            // directly instead of its parameters.
            String nickName = relationshipInfoView.getText().toString().trim();
            if (relationship >= 0 && hasNick) {
                if (!TextUtils.isEmpty(nickName)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void saveRelationship(long riUid, boolean selfReset) {
        // The nickname is read from the view, and any hint text there is discarded through
        // hasNick.
        String nick = relationshipInfoView.getText().toString().trim();
        if (!hasNick) {
            nick = "";
        }
        // Nicknames longer than 32 characters are rejected before any other check.
        if (nick.length() > 32) {
            CommonUI.showTipInfo(AddRelationship.this,
                    R.string.str_relationship_info_nick_too_long_toast);
            return;
        }
        if (relative != null) {
            if (relationship < 0) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_babyinfo_no_relationship);
                return;
            }
            // Update path: the work is only sent when something differs from the stored copy;
            // otherwise the page just closes.
            boolean hasChanged = false;
            if (relative.getRelationship() != null) {
                if (relationship >= 0 && relationship != relative.getRelationship()) {
                    hasChanged = true;
                }
            } else if (relationship >= 0) {
                hasChanged = true;
            }
            // For an unchanged custom relationship 1000, a differing custom name counts as a
            // change. Example: stored rsName "Y", view text "X" gives true. Switching to a
            // predefined 1000 title also counts when a name is stored, since the save clears
            // rsName.
            if (!hasChanged
                    && relationship == 1000) {
                if (customRsName) {
                    String rsName = guanxiView.getText().toString();
                    if (!TextUtils.isEmpty(rsName)
                            && (TextUtils.isEmpty(relative.getRsName())
                            || !rsName.equals(relative.getRsName()))) {
                        hasChanged = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(relative.getRsName())) {
                        hasChanged = true;
                    }
                }
            }
            if (!TextUtils.isEmpty(nick)) {
                if (!hasChanged) {
                    if (!nick.equals(relative.getTitle())) {
                        hasChanged = true;
                    }
                }
            } else if (ConfigUtils.isOlder(relationship)) {
                nick = ConfigUtils.getTitleByRelationship(relationship);
                if (!hasChanged) {
                    if (!nick.equals(relative.getTitle())) {
                        hasChanged = true;
                    }
                }
            } else {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_add_relationship_nick);
                return;
            }
            if (!hasChanged) {
                if (rightLevel != Utils.getRelativeRight(relative)) {
                    hasChanged = true;
                }
            }
            if (hasChanged) {
                showWaitDialog();
                // The working copy is changed only after every check has passed, then sent as an
                // update; the wait dialog is hidden by the update message handler.
                relative.setRelationship(relationship);
                if (relationship == 1000) {
                    if (customRsName) {
                        relative.setRsName(guanxiView.getText().toString());
                    } else {
                        relative.setRsName(null);
                    }
                }
                relative.setTitle(nick);
                relative.setRight(rightLevel);

                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Save",
                        null, null);

                BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
            } else {
                finish();
            }
        } else {
            // Create path: the same relationship and nickname rules apply, but no comparison is
            // made because there is no stored record.
            if (relationship < 0) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_babyinfo_no_relationship);
                return;
            }
            if (TextUtils.isEmpty(nick) && !ConfigUtils.isOlder(relationship)) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_add_relationship_nick);
                return;
            } else if (TextUtils.isEmpty(nick)) {
                nick = ConfigUtils.getTitleByRelationship(relationship);
            }

            showWaitDialog();
            // The new record carries the baby id, relationship, optional custom name, nickname and
            // uid; rightLevel is not set here.
            Relative relative = new Relative();
            relative.setBID(babyId);
            relative.setRelationship(relationship);
            if (relationship == 1000) {
                if (customRsName) {
                    relative.setRsName(guanxiView.getText().toString());
                } else {
                    relative.setRsName(null);
                }
            }
            relative.setTitle(nick);
            relative.setUID(riUid);
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Save",
                    null, null);
            // The extra fromFinish argument is passed only when creating; the result comes back
            // through the registered update message.
            BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, true, false, fromFinish);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release through exitPage, so unsaved changes are confirmed before
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Answers the update request sent by saveRelationship, both on success and on failure.
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // On success the caller receives RESULT_OK with the baby id and the page
                    // finishes, unless timeline mode is set; then only the timeline is opened
                    // here.
                    if (!needJumpTimeline) {
                        CommonUI.showTipInfo(AddRelationship.this,
                                R.string.str_add_relationship_update_succeed);
                        Intent intent = new Intent();
                        intent.putExtra("bid", babyId);
                        setResult(RESULT_OK, intent);
                        AddRelationship.this.finish();
                    } else {
                        BTUrl.jumpToTimeline(AddRelationship.this, babyId);
                    }
                    // After a finish-mode save, the notification dialog is told where the user
                    // came from.
                    if (fromFinish) {
                        DWNotificationDialog.setFrom(DWNotificationDialog.FROM_COMPLETE_RELATION);
                    }
                } else {
                    // Server error text is preferred; otherwise the error code in arg1 is shown.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(AddRelationship.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(AddRelationship.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST) {
            if (data == null) {
                return;
            }
            String code = data.getStringExtra("select_relative_code");
            // A negative id from the code list marks a custom relationship. Example: id -1 with
            // code "X" gives relationship 1000, customRsName true, and "X" shown as the
            // relationship.
            relationship = data.getIntExtra("result_data_relation_ship_id", -1);
            if (relationship < 0) {
                customRsName = true;
                relationship = 1000;
            } else {
                customRsName = false;
            }
            guanxiView.setText(code);
            // For relationships accepted by isOlder, the relationship text also becomes the
            // nickname. Otherwise the account's screen name is used, unless it is empty or equals
            // the placeholder text for a missing nickname.
            if (ConfigUtils.isOlder(relationship)) {
                relationshipInfoView.setText(code);
                relationshipInfoView.setTextColor(getResources().getColor(R.color.text_normal));
                hasNick = true;
            } else {
                UserData userData = null;
                if (isSelf) {
                    userData = BTEngine.singleton().getUserMgr().getMyUserData();
                } else {
                    userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
                }
                if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                    if (!getString(R.string.str_account_info_nick_null).equals(userData.getScreenName())) {
                        relationshipInfoView.setText(userData.getScreenName());
                        relationshipInfoView.setTextColor(getResources().getColor(R.color.text_normal));
                        hasNick = true;
                    }
                }
            }
            // The code is passed as rsName even for predefined relationships; isRelativeChanged
            // only looks at it for id 1000.
            hasUnsavedChanges = isRelativeChanged(relative, relationship, relationshipInfoView
                    .getText().toString().trim(), rightLevel, code);
            updateRelationshipColor();
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_GUARDIAN_LIST) {
            if (data == null) {
                return;
            }
            String guardian = data.getStringExtra("select_guardian_item");
            if (!TextUtils.isEmpty(guardian)) {
                // The returned label is matched against the three level strings. An unknown label
                // keeps the old level, but its text is still shown.
                if (getResources().getString(R.string.str_relationshiplist_right_all).equals(guardian)) {
                    rightLevel = 1;
                } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(guardian)) {
                    rightLevel = 0;
                } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(guardian)) {
                    rightLevel = 2;
                }
                if (guardianView != null) {
                    guardianView.setText(guardian);
                }
                hasUnsavedChanges = isRelativeChanged(relative, relationship, relationshipInfoView
                        .getText().toString().trim(), rightLevel, null);
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_RELA_NICK_INPUT) {
            if (data == null) {
                return;
            }
            String titleValue = data.getStringExtra("title");
            // An empty title leaves the previous nickname and change flag untouched.
            if (!TextUtils.isEmpty(titleValue)) {
                hasNick = true;
                relationshipInfoView.setText(titleValue);
                relationshipInfoView.setTextColor(getResources().getColor(R.color.text_normal));
                hasUnsavedChanges = isRelativeChanged(relative, relationship, titleValue, rightLevel, null);
            }
        }
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public String getPageName() {
        return fromFinish ? "Finish_RelationShip" : "Edit_RelationShip";
    }

    @Override
    public void onResume() {
        super.onResume();
        // from may be null; the map is logged as is.
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("Type1","from");
        map.put("Id1",from);
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "pageView",
                null, map);
    }

    /**
     * Builds an intent for finish-profile mode. The modify flag is never set here, so the page
     * always creates a new relative rather than editing one.
     */
    public static Intent buildIntent(Context context, long bid, long uid, boolean needJumpTimeline,String from) {
        Intent intent = new Intent(context, AddRelationship.class);
        intent.putExtra("bid", bid);
        intent.putExtra("uid", uid);
        intent.putExtra("from_need_to_finish_rela_info", true);
        intent.putExtra("from", from);
        intent.putExtra("need_jump_timeline", needJumpTimeline);
        return intent;
    }
}
