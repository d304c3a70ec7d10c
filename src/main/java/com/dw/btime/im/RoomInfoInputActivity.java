/*
 * Lets the user edit either their nickname in a chat room (edit type 0) or the room's name (edit
 * type 1), taking the starting name, edit type and room id from the launching intent. A text
 * watcher shows the clear button, cuts input past 20 characters and keeps the done button disabled
 * while the field is empty or still equals the starting name. Pressing done, or Save in the leave
 * dialog, checks the trimmed text, shows a waiting dialog and sends an update through the IM
 * manager. The reply arrives later as a message on one of two registered channels: success returns
 * the new name to the caller, failure shows an error unless the page is paused.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class RoomInfoInputActivity extends BaseActivity {
    private ImageView clearButton;
    private MonitorEditText personInput;
    private TextView doneButton;
    /**
     * Selects the mode: 0 edits the nickname, 1 edits the room name; any other value matches
     * neither branch in onCreate or the done handler.
     */
    private int editType = 0;
    /**
     * Starting name, cut to 20 characters in onCreate; the watcher and the back button compare the
     * field against it to tell whether anything changed.
     */
    private String originalName;
    /**
     * Name that was sent in the last update request; finishWithResult returns it once the reply
     * succeeds.
     */
    private String editedName;
    /**
     * True between onPause and onResume; the reply listeners skip their tips and errors while it
     * is set.
     */
    private boolean paused;
    private long roomId;
    /**
     * Copied from the cached room when editing the room name and sent back unchanged in each
     * update; stays 0 if the room has no creator.
     */
    private long creatorId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        originalName = intent.getStringExtra("im_edit_name");
        // Defaults to -1 when the extra is missing, which matches neither mode.
        editType = intent.getIntExtra("im_edit_type", -1);
        roomId = intent.getLongExtra("room_id", 0);
        setContentView(R.layout.im_room_info_inout);
        personInput = (MonitorEditText) findViewById(R.id.person_input);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        if (editType == 0) {
            titleBarV1.setTitleText(getResources().getString(R.string.str_im_edit_nickname));
            titleBarV1.addLeftText(R.string.str_cancel,
                    getResources().getColor(R.color.text_Y1));
            titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    hideKeyboard(personInput);
                    finish();
                }
            });
        } else if (editType == 1){
            // Room name editing needs the cached room; if it is absent the page closes and the
            // return skips the rest of onCreate.
            IMRoom imRoom = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            if(imRoom == null){
                finish();
                return;
            }
            titleBarV1.setTitleText(getResources().getString(R.string.str_im_edit_roomname));
            if(imRoom.getCreatedBy() != null)
                creatorId = imRoom.getCreatedBy();
            titleBarV1.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    String name = personInput.getText().toString().trim();
                    // Compares trimmed text, so trailing spaces alone do not count as a change:
                    // with original "Team" and field "Team  " the page closes without asking.
                    if(TextUtils.equals(name, originalName)){
                        hideKeyboard(personInput);
                        finish();
                    }else{
                        showSaveDialog();
                    }
                }
            });
        }
        doneButton = titleBarV1.addRightText(R.string.str_title_bar_rbtn_done, getResources().getColor(R.color.text_Y1));
        doneButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = personInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_name_null);
                } else {
                    // Same 20-character limit as the watcher, applied to the trimmed text.
                    if(text.length() > 20){
                        CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_too_long);
                    }else{
                        // The waiting dialog stays up until one of the reply listeners hides it.
                        showBTWaittingDialog();
                        if(editType == 0){
                            BTEngine.singleton().getImMgr().updateRoomNickname(roomId, text);
                        }else if(editType == 1){
                            // A new IMRoom carrying only id, name and creator is sent rather than
                            // the cached room.
                            IMRoom room = new IMRoom();
                            room.setRoomId(roomId);
                            room.setName(text);
                            room.setCreatedBy(creatorId);
                            BTEngine.singleton().getImMgr().requestRoomUpdate(room);
                        }
                        // Recorded before the reply arrives so finishWithResult can return the
                        // name that was sent.
                        editedName = text;
                        hideKeyboard(personInput);
                    }
                }
            }
        }));
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (personInput != null) {
                    personInput.setText("");
                }
                // The watcher never hides the clear button, so it is hidden here after the field
                // is emptied.
                setViewVisibility(clearButton, false);
            }
        });
        personInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    setViewVisibility(clearButton, true);
                    // Compares the untrimmed text, so adding a trailing space to the starting name
                    // enables the done button.
                    if (TextUtils.equals(originalName, editable)) {
                        setDoneButtonEnabled(false);
                    } else {
                        setDoneButtonEnabled(true);
                    }
                } else {
                    setDoneButtonEnabled(false);
                }
                // When the text passes 20 characters, afterBeyondMaxText shortens it using the
                // cursor position; the result is set back with smiley spans, the cursor moves to
                // its end and a limit tip is shown. setText runs this watcher again with the new
                // text.
                if (editable.length() > 20) {
                    String newStr = Utils.afterBeyondMaxText(
                            personInput.getSelectionStart(), 20,
                            editable.toString());
                    personInput.setText(SmileyParser.getInstance().addSmileySpans(
                            RoomInfoInputActivity.this, newStr, false));
                    personInput.setSelection(newStr.length());
                    CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        if (!TextUtils.isEmpty(originalName)) {
            // A 25-character starting name becomes its first 20 characters, so the later
            // comparisons use this shortened form.
            originalName = originalName.substring(0, Math.min(originalName.length(), 20));
            personInput.setBTText(originalName);
            personInput.setSelection(originalName.length());
        }
        TextView textViewRoom = (TextView) findViewById(R.id.room_tip);
        TextView textViewNick = (TextView) findViewById(R.id.nick_tip);
        // Only one of the two tip texts is shown, matching the mode; other modes leave both as the
        // layout sets them.
        if(editType == 0){
            textViewRoom.setVisibility(View.GONE);
            textViewNick.setVisibility(View.VISIBLE);
        }else if(editType == 1){
            textViewRoom.setVisibility(View.VISIBLE);
            textViewNick.setVisibility(View.GONE);
        }
    }



    // Asks whether to save the changed room name before leaving.
    private void showSaveDialog() {
        // Guard before the dialog's callbacks read the field.
        if (personInput == null) {
            return;
        }
        BTDialog.showCommonDialog(RoomInfoInputActivity.this, R.string.str_prompt, R.string.str_im_room_edit_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_save, R.string.str_not_save, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // This name is trimmed before it is checked and sent, the same as the
                        // done button does.
                        String newName = personInput.getText().toString().trim();
                        // Same empty and length checks as the done button, so Save cannot send a
                        // name the done button would reject.
                        if (TextUtils.isEmpty(newName)) {
                            CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_name_null);
                        } else {
                            if (newName.length() > 20) {
                                CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_too_long);
                            } else {
                                // Unlike the done button this path always sends a room update,
                                // since the dialog is only opened from the room-name back button.
                                showBTWaittingDialog();
                                IMRoom room = new IMRoom();
                                room.setRoomId(roomId);
                                room.setName(newName);
                                room.setCreatedBy(creatorId);
                                BTEngine.singleton().getImMgr().requestRoomUpdate(room);
                                hideKeyboard(personInput);
                                editedName = newName;
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // Not Save leaves without sending anything and without a result.
                        hideKeyboard(personInput);
                        finish();
                    }
                });
    }
    /**
     * Resets the label on every call, Save for nickname mode and Done otherwise, then sets the
     * enabled state and a matching color.
     */
    private void setDoneButtonEnabled(boolean enabled) {
        if (doneButton == null) {
            return;
        }
        if (editType == 0) {
            doneButton.setText(R.string.str_save);
        } else {
            doneButton.setText(R.string.str_title_bar_rbtn_done);
        }
        doneButton.setEnabled(enabled);
        if (enabled) {
            doneButton.setTextColor(getResources().getColor(R.color.text_Y1));
        } else {
            doneButton.setTextColor(getResources().getColor(
                    R.color.textcolor_title_bar_yellow_dis));
        }
    }
    /**
     * Treats INVISIBLE the same as GONE when showing, and hides with GONE; the view is only
     * touched when its state differs.
     */
    private void setViewVisibility(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(RoomInfoInputActivity.this, editText);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to updateRoomNickname; it is handled the same way as the room update reply below.
        registerMessageReceiver("/im/room/user/nickname/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                // On success the page finishes with the result even while paused; only the tip is
                // skipped.
                if (isMessageOK(message)) {
                    hideKeyboard(personInput);
                    if (!paused) {
                        CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_add_relationship_update_succeed);
                    }
                    finishWithResult();
                } else {
                    if (!paused) {
                        // Network failures are shown by the code in arg1, other failures by the
                        // text from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(RoomInfoInputActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(RoomInfoInputActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Reply to requestRoomUpdate, sent from both the done button and the save dialog.
        registerMessageReceiver("/im/room/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    hideKeyboard(personInput);
                    if (!paused) {
                        CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_add_relationship_update_succeed);
                    }
                    finishWithResult();
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(RoomInfoInputActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(RoomInfoInputActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables tips and errors from the reply listeners.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies that arrive while the page is not in front still finish it, but show nothing.
        paused = true;
    }

    // Returns the edited name and type to the caller and closes the page.
    private void finishWithResult() {
        Intent intent = new Intent();
        // Uses the same extra keys the page was started with, so the caller reads the name and
        // mode back by those keys.
        intent.putExtra("im_edit_name", editedName);
        intent.putExtra("im_edit_type", editType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getPageName() {
        // Fixed name by which the base activity identifies this page.
        return "Im_Room_Input";
    }
}
