/*
 * Shows and edits the settings of one chat room, looked up through the `room_id` intent extra.
 * `onCreate` copies room type, member count and creator from the IM manager into fields. It then
 * builds the member grid, toggles and action rows from those fields. Broadcast receivers re-read
 * the manager when room info, users, disturb or leave results change. Edits made in child
 * activities come back through `onActivityResult`. On exit, `exitWithResult` reports a changed
 * title or baby-birth setting to the caller as the activity result.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMRoomUserGridView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the member grid's listener: add, delete and thumbnail taps arrive through
 * `onAdd`, `onDel` and `onThumbClick`.
 */
public class RoomInfoActivity extends BaseActivity implements IMRoomUserGridView.OnThumbClickListener {

    private IMRoomUserGridView photoZoneView;
    private View transferHostView;
    /**
     * Set by any name edit and by every room-info broadcast; once true, `exitWithResult` returns a
     * result even if nothing visible differs.
     */
    private boolean infoChanged;
    private TextView allMembersText;
    private ImageView allMembersDivider;
    private long roomId;
    private View rootView;

    private MonitorTextView roomNameText;
    private String roomName;
    private IMRoom room;
    private List<IMRoomUser> roomUsers;
    private ToggleButtonH disturbToggle;
    private ToggleButtonH saveToggle;

    private String nickname;
    private MonitorTextView nicknameText;

    private long currentUid;
    private int memberCount;
    private TitleBarV1 titleBar;
    private int roomType = 0;
    /**
     * Records that the back key-down reached this activity, so `onKeyUp` only exits for a press
     * that started here.
     */
    private boolean backKeyDown = false;
    private long creatorUid;
    /**
     * True between `onPause` and `onResume`; the leave-room receiver checks it to skip tips and
     * errors while the screen is not in front.
     */
    private boolean paused;

    /**
     * Values sent as `im_edit_type` to `RoomInfoInputActivity` and read back from its result to
     * decide which field the returned name belongs to.
     */
    public static final int EDIT_NICKNAME = 0;
    public static final int EDIT_ROOMNAME = 1;
    /**
     * Snapshot of the manager's show-baby-birth value taken in `initViews`; `exitWithResult`
     * compares it with the current value to see if the toggle changed it.
     */
    private int showBabyBirth;
    /**
     * Runs the delayed hide of the waiting dialog in `clearMessages`; `onDestroy` clears its
     * queue.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_room_info);
        currentUid = BTEngine.singleton().getUserMgr().getUID();
        // A missing extra gives 0, which is looked up like any other id; a null room ends the
        // activity before any view is bound.
        roomId = getIntent().getLongExtra("room_id", 0);
        room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
        if(room == null) {
            finish();
            return;
        }
        // Type, size and creator are boxed and may be null; each keeps its field default (type 0,
        // count 0, creator 0) in that case. They must be set before the init calls below, which
        // read them.
        if(room.getType() != null) {
            roomType = room.getType();
        }

        if(room.getSize() != null) {
            memberCount = room.getSize();
        }

        if(room.getCreatedBy() != null) {
            creatorUid = room.getCreatedBy();
        }
        roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(roomId);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitWithResult();
            }
        });
        updateTitleText();
        initPhotoZone();
        initViews();

        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    private void openUserDetail(long uid) {
        Intent intent = new Intent(RoomInfoActivity.this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_from_p2p", false);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_PERSONINFO);
    }

    private void exitWithResult(){
        // For example, a snapshot of 0 and a stored value of 1 after switching the toggle on gives
        // true. Without any change, no result is set and the caller gets its default.
        boolean babyBirthChanged = showBabyBirth != BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(roomId);
        if(babyBirthChanged || infoChanged) {
            Intent intent = new Intent();
            // An empty room name falls back to the default room name string, so the caller always
            // receives a non-empty title.
            intent.putExtra("im_chat_title", TextUtils.isEmpty(roomName) ? getResources().getString(R.string.str_im_room_name_default) : roomName);
            intent.putExtra("im_chat_title_changed", infoChanged);
            intent.putExtra("im_show_baby_birth_changed", babyBirthChanged);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so the base class does not finish the activity before
        // `onKeyUp` can set the result.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            exitWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void updateTitleText() {
        if(titleBar == null) return;
        // The title string is formatted with `memberCount`, so it must be called again after
        // `reloadRoomInfo` changes the count.
        titleBar.setTitleText(getResources().getString(R.string.str_room_info_title, memberCount));
    }

    private void initPhotoZone() {
        photoZoneView = (IMRoomUserGridView) findViewById(R.id.photo_zone);
        // The grid shows at most 40 users.
        photoZoneView.setMaxPhotoCount(40);
        // When `roomType` is 1, nobody gets add or delete. Otherwise only the creator may delete.
        // Adding is limited to the creator when the manager's host-only flag is 1, and open to
        // everyone otherwise.
        if(roomType == 1) {
            photoZoneView.setNeedDel(false);
            photoZoneView.setNeedAdd(false);
        }else{
            if(creatorUid == currentUid){
                photoZoneView.setNeedDel(true);
            }else{
                photoZoneView.setNeedDel(false);
            }
            if(BTEngine.singleton().getImMgr().getRoomHostOnly() == 1){
                if(creatorUid == currentUid){
                    photoZoneView.setNeedAdd(true);
                }else{
                    photoZoneView.setNeedAdd(false);
                }
            }else{
                photoZoneView.setNeedAdd(true);
            }
        }
        // This visibility is overridden just below: a null or empty user list hides the grid.
        photoZoneView.setVisibility(View.VISIBLE);
        photoZoneView.setListener(this);
        if (roomUsers != null && !roomUsers.isEmpty()) {
            photoZoneView.setVisibility(View.VISIBLE);
            photoZoneView.updateList(roomUsers, creatorUid);
        } else {
            photoZoneView.setVisibility(View.GONE);
        }
    }

    private void focusRootView() {
        if(rootView == null) return;
        rootView.requestFocus();
    }

    private void initViews(){
        rootView = findViewById(R.id.root);
        roomNameText = (MonitorTextView) findViewById(R.id.tv_room_name);
        nicknameText = (MonitorTextView) findViewById(R.id.tv_nickname);
        // Names longer than 20 characters are cut for display. A 25-character name shows its first
        // 20; an 8-character name shows whole. `roomName` itself keeps the full text for editing
        // and the exit result.
        roomName = room.getName();
        if(TextUtils.isEmpty(roomName)){
            roomNameText.setText(getString(R.string.str_im_room_name_default));
        }else if(!TextUtils.isEmpty(roomName)){
            String subString;
            subString = roomName.substring(0, Math.min(roomName.length(), 20));
            roomNameText.setBTTextSmall(subString);
        }
        // The nickname comes from the current user's own room entry. If there is no entry or the
        // nickname is empty, the label keeps its layout text.
        IMRoomUser roomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId, currentUid);
        if(roomUser != null){
            nickname = roomUser.getNickname();
        }
        if(!TextUtils.isEmpty(nickname)) {
            nicknameText.setText(nickname);
        }
        findViewById(R.id.ll_room_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomInfoActivity.this, RoomInfoInputActivity.class);
                intent.putExtra("im_edit_type", EDIT_ROOMNAME);
                // The current value is passed so the input screen starts from it; the edited value
                // returns through `onActivityResult`.
                intent.putExtra("im_edit_name", roomName);
                intent.putExtra("room_id", roomId);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_EDIT);
            }
        });
        findViewById(R.id.ll_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomInfoActivity.this, RoomInfoInputActivity.class);
                intent.putExtra("im_edit_type", EDIT_NICKNAME);
                intent.putExtra("im_edit_name", nickname);
                intent.putExtra("room_id", roomId);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_EDIT);
            }
        });
        View llExit = findViewById(R.id.ll_exit);
        TextView tvExit = (TextView) findViewById(R.id.tv_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            BTDialog.showCommonDialog(RoomInfoActivity.this, R.string.str_prompt, R.string.str_im_user_leave_room_tip,
                    R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The waiting dialog stays up until the `/im/room/user/leave` receiver
                            // hides it, on success or failure.
                            showBTWaittingDialog();
                            BTEngine.singleton().getImMgr().requestLeaveRoom(roomId);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            }
        });

        findViewById(R.id.tv_find_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchMessages();
            }
        });

        findViewById(R.id.tv_clear_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearRecordDialog();
            }
        });

        transferHostView = findViewById(R.id.view_transfer_host);
        TextView tvTransferHost = (TextView) findViewById(R.id.tv_transfer_host);
        tvTransferHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransferHost();
            }
        });

        allMembersDivider = (ImageView) findViewById(R.id.div_all_user_iv);
        allMembersText = (TextView) findViewById(R.id.tv_all_members);
        allMembersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomInfoActivity.this, SelectedContactActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("from_im_user_view", true);
                startActivity(intent);
            }
        });
        // Must run after the divider and text views are bound above, since it dereferences both.
        updateAllMembersVisibility();
        disturbToggle = (ToggleButtonH) findViewById(R.id.tg_msg_quiet);
        disturbToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // The toggle state is sent to the manager as 1 for on and 0 for off; a failure is
                // handled by the `/im/message/room/disturb` receiver.
                BTEngine.singleton().getImMgr().requestDisturbRoom(roomId, on ? 1 : 0);
            }
        });
        // The first argument 1 is passed unchanged to the manager alongside the room id; only a
        // stored value of 1 checks the toggle.
        boolean disturb = BTEngine.singleton().getImMgr().getIMDisturb(1, roomId) == 1;
        disturbToggle.setChecked(disturb);

        saveToggle = (ToggleButtonH) findViewById(R.id.tg_save_room);
        saveToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                ImMgr mgr = BTEngine.singleton().getImMgr();
                if(on){
                    // Switching on calls `requestSaveRoom`; switching off calls
                    // `requestDeleteRoom`, both keyed by this room.
                    mgr.requestSaveRoom(roomId);
                }else{
                    mgr.requestDeleteRoom(roomId);
                }
            }
        });
        boolean isSave = BTEngine.singleton().getImMgr().getRoomSave(roomId) == 1;
        saveToggle.setChecked(isSave);
        View rlShowBabyBirth = findViewById(R.id.rl_show_baby_birth);
        // When `roomType` is 1, the baby-birth row and the exit row are hidden; all other types
        // show both.
        if(roomType == 1) {
            rlShowBabyBirth.setVisibility(View.GONE);
            llExit.setVisibility(View.GONE);
        } else {
            rlShowBabyBirth.setVisibility(View.VISIBLE);
            llExit.setVisibility(View.VISIBLE);
        }
        updateTransferHostVisibility();
        ToggleButtonH tgShowBabyBirth = (ToggleButtonH) findViewById(R.id.tg_show_baby_birth);
        tgShowBabyBirth.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                ImMgr mgr = BTEngine.singleton().getImMgr();
                if(on){
                    // Stored as 1 or 0 at once. `exitWithResult` later compares the stored value
                    // with the `showBabyBirth` snapshot.
                    mgr.setImRoomShowBabyBirth(roomId, 1);
                }else{
                    mgr.setImRoomShowBabyBirth(roomId, 0);
                }
            }
        });
        // The snapshot is read after the listener is attached. `setChecked` here is the initial
        // state that later comparisons start from.
        showBabyBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(roomId);
        boolean showBabyBirthBln = showBabyBirth == 1;
        tgShowBabyBirth.setChecked(showBabyBirthBln);
    }

    private void openSearchMessages() {
        Intent intent = new Intent(RoomInfoActivity.this, SearchMsgListActivity.class);
        // Passes 1 as the search `type` along with this room id.
        intent.putExtra("type", 1);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
    }

    private void showClearRecordDialog() {
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(IListDialogConst.S_TYPE_IM_CLEAT_CHAT_RECORD, IListDialogConst.S_TYPE_CANCEL)
                        .withValues(getResources().getStringArray(R.array.im_clear_msg_list))
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Only the clear-record entry acts; the cancel entry just closes the list.
                        if(type == IListDialogConst.S_TYPE_IM_CLEAT_CHAT_RECORD) {
                            clearMessages();
                        }
                    }
                });
    }

    private void clearMessages() {
        // The elapsed time covers the manager's clear call, which runs on this thread. For
        // example, a 400 ms clear posts the hide 1100 ms later, while a 1600 ms clear hides at
        // once.
        long start = System.currentTimeMillis();
        showBTWaittingDialog();
        BTEngine.singleton().getImMgr().clearIMRoomMessageList(roomId);
        long end = System.currentTimeMillis() - start;
        // keep the waiting dialog visible for at least 1.5 seconds
        if(end < 1500) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBTWaittingDialog();
                }
            }, 1500 - end);
        } else {
            hideBTWaittingDialog();
        }
    }

    private void updateAllMembersVisibility() {
        // The "all members" link and its divider appear only above 20 members. For example, 20
        // members hides them and 21 shows them.
        if (memberCount <= 20) {
            allMembersDivider.setVisibility(View.GONE);
            allMembersText.setVisibility(View.GONE);
        } else {
            allMembersDivider.setVisibility(View.VISIBLE);
            allMembersText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the ids passed to `CreateRoomActivity` as already selected. It skips null users,
     * users without an id, and users whose status is 1. It returns null only when the user list
     * itself is null, and may return an empty list.
     */
    private ArrayList<String> getUserIdList() {
        if(roomUsers != null){
            ArrayList<String> uidList = new ArrayList<String>();
            for(IMRoomUser user : roomUsers){
                if(user == null) continue;
                if(user.getUserId() == null) continue;
                if(user.getStatus() != null){
                    if(user.getStatus() == 1){
                        continue;
                    }
                }
                uidList.add(String.valueOf(user.getUserId()));
            }
            return uidList;
        }
        return null;
    }

    private void refreshRoomUsers() {
        // Only the delete flag is recomputed, using the possibly new `creatorUid` from
        // `reloadRoomInfo`. The add flag keeps the value set in `initPhotoZone`.
        if(roomType != 1) {
            photoZoneView.setNeedDel(creatorUid == currentUid);
        }else{
            photoZoneView.setNeedDel(false);
        }
        roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(roomId);
        // A null list leaves the grid as it was; an empty list updates it without making it
        // visible.
        if (roomUsers != null) {
            if (!roomUsers.isEmpty()) {
                photoZoneView.setVisibility(View.VISIBLE); // hidden while the page had no users
            }
            photoZoneView.updateList(roomUsers, creatorUid);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against a message arriving after the activity is finishing or
                        // before the grid is bound. The list comes from `getRefreshRoomUserList`,
                        // and grid visibility and flags are left unchanged.
                        if (isFinishing() || photoZoneView == null) return;
                        roomUsers = BTEngine.singleton().getImMgr().getRefreshRoomUserList(roomId);
                        if (roomUsers != null) {
                            photoZoneView.updateList(roomUsers, creatorUid);
                        }
                    }
                });
            }
        });
        registerMessageReceiver("im_room_info_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || photoZoneView == null) return;
                        // Order matters: `reloadRoomInfo` updates `creatorUid` and `memberCount`
                        // first, then the grid, transfer-host row and title read the new values.
                        reloadRoomInfo();
                        refreshRoomUsers();
                        updateTransferHostVisibility();
                        updateTitleText();
                        focusRootView();
                    }
                });
            }
        });
        registerMessageReceiver("/im/message/room/disturb", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a failed request is handled: the toggle is reset from the value the manager
                // currently holds, undoing the optimistic toggle state on screen.
                if(!isMessageOK(msg)){
                    boolean disturb = BTEngine.singleton().getImMgr().getIMDisturb(1, roomId) == 1;
                    disturbToggle.setChecked(disturb);
                }
            }
        });
        registerMessageReceiver("/im/room/user/leave", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // On success, the tip is skipped while paused, but the result carrying
                    // `im_leave_room` is still set and the activity still finishes.
                    if(!paused){
                        CommonUI.showTipInfo(RoomInfoActivity.this, R.string.str_im_user_leave_room_success);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("im_leave_room", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if(!paused) {
                        // Network errors are shown from the numeric code in `arg1`; other failures
                        // show the text from `getErrorInfo`.
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(RoomInfoActivity.this, msg.arg1);
                        }else{
                            CommonUI.showError(RoomInfoActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void reloadRoomInfo(){
        // If the room is gone, the previous name, count and creator stay in place.
        room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
        if(room != null){
            roomName = room.getName();
            if(room.getSize() != null) {
                memberCount = room.getSize();
            }
            if(room.getCreatedBy() != null) {
                creatorUid = room.getCreatedBy();
            }
        }
        // An empty name leaves the label showing its previous text, unlike `initViews`, which
        // shows the default name.
        if(!TextUtils.isEmpty(roomName)){
            String subString;
            subString = roomName.substring(0, Math.min(roomName.length(), 20));
            roomNameText.setBTTextSmall(subString);
        }
        updateAllMembersVisibility();
        // Set on every reload, whether or not anything changed, so the caller is always told the
        // title may have changed.
        infoChanged = true;
    }

    @Override
    public void onAdd() {
        Intent intent = new Intent(RoomInfoActivity.this, CreateRoomActivity.class);
        // A null list leaves out the `im_selected_uid_list` extra entirely.
        ArrayList<String> uidList = getUserIdList();
        if(uidList != null) {
            intent.putStringArrayListExtra("im_selected_uid_list", uidList);
        }
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
    }

    @Override
    public void onThumbClick(long uid) {
        openUserDetail(uid);
    }

    @Override
    public void onDel() {
        // Deletion happens in `SelectedContactActivity`; the grid here refreshes only when the
        // room-info or user-update broadcasts arrive.
        Intent intent = new Intent(this, SelectedContactActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("from_im_user_del", true);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Cancels a pending delayed hide from `clearMessages` so it cannot run after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == CommonUI.REQUEST_CODE_TO_IM_EDIT) {
            if(data != null) {
                // A missing type reads as -1, which matches neither edit constant, so the result
                // is ignored.
                int type = data.getIntExtra("im_edit_type", -1);
                String name = data.getStringExtra("im_edit_name");

                if(type == EDIT_NICKNAME) {
                    nickname = name;
                    infoChanged = true;
                    if(nicknameText != null) {
                        nicknameText.setBTTextSmall(name);
                    }
                    // Re-reads the room user list from the manager and redraws the grid after the
                    // nickname change.
                    refreshRoomUsers();
                } else if(type == EDIT_ROOMNAME) {
                    roomName = name;
                    infoChanged = true;
                    // An empty returned name leaves the label as it was. `roomName` still becomes
                    // empty, so `exitWithResult` sends the default room name.
                    if(roomNameText != null && !TextUtils.isEmpty(roomName)){
                        String subString = roomName.substring(0, Math.min(roomName.length(), 20));
                        roomNameText.setBTTextSmall(subString);
                    }
                }
            }
        }
    }

    private void openTransferHost(){
        Intent intent = new Intent(RoomInfoActivity.this, SelectUserActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_from_transfer_room_master", true);
        startActivity(intent);
    }

    private void updateTransferHostVisibility(){
        // The transfer row is shown only to the current creator, and never when `roomType` is 1.
        // It is re-evaluated after each room-info broadcast because the creator can change.
        if(roomType != 1 && creatorUid == currentUid){
            transferHostView.setVisibility(View.VISIBLE);
        }else{
            transferHostView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        // Returns the constant page name string for this screen.
        return "IM_Room_Info";
    }
}
