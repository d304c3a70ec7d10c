/*
 * Shows a contact list in one of three modes chosen by intent flags: deleting room members
 * ("from_im_user_del"), viewing all room members ("from_im_user_view"), or, with neither flag,
 * reviewing the contacts already selected in the IM manager. onCreate uses the mode to choose the
 * title, the right and left buttons, and the data source, then builds items in addBabyData. In
 * delete and review modes a tap toggles an item's selected flag and updates the title through
 * updateTitle. In view mode a tap opens user details. Delete mode sends a kick request, and the
 * kick and join messages close the screen on success; review mode returns the uid list from
 * back().
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectedContactActivity extends ContactBaseListActivity {
    private boolean fromDelete;
    private TitleBarV1 titleBar;
    /**
     * Loaded only when mFromUserAdd, fromDelete or fromView is set; otherwise it stays null.
     */
    private List<IMRoomUser> roomUsers;
    private boolean fromView;
    /**
     * Set on back-key down and cleared on key up, so back() runs once per full press.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromDelete = getIntent().getBooleanExtra("from_im_user_del", false);
        fromView = getIntent().getBooleanExtra("from_im_user_view", false);
        // Only review mode calls setCurSelectedToSet before the selected list is read.
        if(!fromDelete && !fromView) {
            setCurSelectedToSet();
        }
        List<IMContactItem> contactItems = BTEngine.singleton().getImMgr().getSelectedContactList();
        setContentView(R.layout.im_refresh_list);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // size is 0 when the engine returns null or an empty list.
        int size = contactItems != null && !contactItems.isEmpty() ? contactItems.size() : 0;
        String title = "";
        if(mFromUserAdd || fromDelete || fromView) {
            roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(mRoomId);
            if(fromView){
                // In view mode the count is roomUsers.size(), which includes entries that
                // addBabyData later skips (nulls and status 1).
                size = roomUsers == null ? 0 : roomUsers.size();
            }
        }
        if(fromDelete){
            title = getResources().getString(R.string.str_im_delete_room_user);
        }else if(fromView){
            title = getResources().getString(R.string.str_im_all_member);
        }else{
            title = getResources().getString(R.string.str_im_selected_contact, size);
        }
        titleBar.setTitleText(title);
        if(fromDelete) {
            titleBar.addRightText(R.string.str_im_delete, getResources().getColor(R.color.text_Y1));
        }else if(fromView){
            // The add button is removed once the room is full. For example, with a maximum of 100
            // and 100 members, removeRight runs.
            if(size >= BTEngine.singleton().getImMgr().getMaxRoomMember()){
                titleBar.removeRight();
            }else {
                titleBar.addRightText(R.string.str_im_add, getResources().getColor(R.color.text_Y1));
            }
        }else {
            titleBar.addRightText(R.string.str_title_bar_rbtn_confirm, getResources().getColor(R.color.text_Y1));
        }
        // Review mode has no left button; it closes through confirm or the back key, and both go
        // through back().
        if(fromDelete || fromView) {
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    finish();
                }
            });
        }else {
            titleBar.removeLeft();
        }
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if(fromDelete){
                    kickSelectedUsers();
                }else if(fromView){
                    openAddUsers();
                }else {
                    back();
                }
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((mAdapter == null) || mListView == null) return;
                // Converts the ListView position to an adapter index by removing header views.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos < 0 || pos >= mAdapter.getCount()) return;
                BaseItem item = (BaseItem) mAdapter.getItem(pos);
                if (item == null) return;
                // Outside view mode only type 7 items toggle. findItemByUid flips them first, so
                // the selected check reads the new state. removeContact is called only when the
                // item ends up unselected.
                if (!fromView && item.itemType == 7) {
                    IMContactItem imContactItem = (IMContactItem) item;
                    // Makes back() return the updated uid list in review mode.
                    mDataChanged = true;
                    findItemByUid(imContactItem.userId);
                    mAdapter.notifyDataSetChanged();
                    if (!imContactItem.selected) {
                        removeContact(imContactItem.userId);
                    }
                    updateSelectBar();
                }else if(fromView && item.itemType == 1){
                    IMContactItem imContactItem = (IMContactItem) item;
                    toUserDetail(imContactItem.userId);
                }
            }
        });

        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        setState(0, false, false, false);
        // Delete and view modes build items from the room members; review mode builds them from
        // the manager's selected contacts.
        if(fromDelete || fromView){
            addBabyData(null, roomUsers);
        }else {
            //noinspection unchecked
            addBabyData(contactItems, null);
        }
        updateSelectBar();
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    /**
     * Sets a result only in review mode after a change. It sends "im_uid_list" from convertString
     * and "data_updated". In every other case it finishes with the default cancelled result.
     */
    @Override
    protected void back(){
        if (mDataChanged && !fromDelete && !fromView) {
            Intent data = new Intent();
            ArrayList<String> list = convertString();
            data.putStringArrayListExtra("im_uid_list", list);
            data.putExtra("data_updated", mDataChanged);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void toUserDetail(long uid) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        // Tells the detail screen this is a room member, not a one-to-one chat, and passes the
        // room id.
        intent.putExtra("im_from_p2p", false);
        intent.putExtra("room_id", mRoomId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_PERSONINFO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Consuming the down event keeps the default back handling from finishing the screen
       // without a result.
       if(keyCode == KeyEvent.KEYCODE_BACK){
           backPressed = true;
           return true;
       }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A key up with no down seen here falls through to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && backPressed){
            backPressed = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns null when no room users were loaded and a list otherwise; null entries and null ids
     * are skipped, and ids are returned as strings.
     */
    private ArrayList<String> getRoomUserIds() {
        if(roomUsers != null){
            ArrayList<String> list = new ArrayList<>();
            for(IMRoomUser roomUser : roomUsers){
                if(roomUser != null && roomUser.getUserId() != null) {
                    list.add(String.valueOf(roomUser.getUserId()));
                }
            }
            return list;
        }else {
            return null;
        }
    }

    private void openAddUsers() {
        Intent intent = new Intent(SelectedContactActivity.this, CreateRoomActivity.class);
        ArrayList<String> stringArrayList = getRoomUserIds();
        // With no room users the extra is left out.
        if (stringArrayList != null) {
            intent.putStringArrayListExtra("im_selected_uid_list", stringArrayList);
        }
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("room_id", mRoomId);
        // No result is awaited; a successful "/im/room/user/join" message closes this screen
        // instead.
        startActivity(intent);
    }

    private void kickSelectedUsers() {
        // Shows a tip and sends nothing when no uid is selected.
        if (mSelectedUids == null || getSelectedUidSize() == 0) {
            CommonUI.showTipInfo(this, R.string.str_im_kick_tip);
            return;
        }
        Iterator<Long> it = mSelectedUids.iterator();
        if (!it.hasNext()) {
            return;
        }
        List<Long> uidList = new ArrayList<>();
        Long uid;
        while (it.hasNext()) {
            uid = it.next();
            // Null uids are dropped, so the request carries only real ids.
            if (uid == null) continue;
            uidList.add(uid);
        }
        // Hidden again by the "/im/room/user/kick" receiver.
        showBTWaittingDialog();
        BTEngine.singleton().getImMgr().kickUsersFromRoom(mRoomId, uidList);
    }

    @Override
    protected boolean fromDel() {
        return fromDelete;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/im/room/user/kick", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Success closes the screen. On failure an error shows only while the screen is
                // not paused: network errors are shown from the code in arg1, and other errors
                // from getErrorInfo.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(message)) {
                    finish();
                } else if (!mPause) {
                    if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(SelectedContactActivity.this, message.arg1);
                    } else {
                        CommonUI.showError(SelectedContactActivity.this, BaseActivity.getErrorInfo(message));
                    }
                }
            }
        });

        registerMessageReceiver("/im/room/user/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if(BaseActivity.isMessageOK(message)) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void updateTitle(int size) {
        if(fromDelete){
            if(size > 0) {
                titleBar.setRightTextContent(getResources().getString(R.string.str_im_delete_format, size));
                titleBar.setRightTextEnable(true);
                titleBar.setRightTextColor(getResources().getColor(R.color.text_Y1));
            }else {
                titleBar.setRightTextContent(getResources().getString(R.string.str_im_delete));
                titleBar.setRightTextEnable(false);
                titleBar.setRightTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow_dis));
            }
        }else if(!fromView){
            titleBar.setTitleText(getResources().getString(R.string.str_im_selected_contact, size));
        }
    }

    /**
     * Flips selected on every type 7 item whose userId matches, so duplicate entries for one uid
     * toggle together.
     */
    private void findItemByUid(long uid) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 7) continue;
            IMContactItem imContactItem = (IMContactItem) item;
            if (imContactItem.userId == uid) {
                imContactItem.selected = !imContactItem.selected;
            }
        }
    }

    /**
     * Joins the selected contacts (itemList1) and the room members (itemList2) into mItems. Either
     * list may be null.
     */
    private void addBabyData(List<IMContactItem> itemList1, List<IMRoomUser> itemList2) {
        List<BaseItem> items = new ArrayList<>();
        if (itemList1 != null) {
            // Reverses the passed list in place, so the caller's list object changes order too.
            Collections.reverse(itemList1);
            for (int i = 0; i < itemList1.size(); i++) {
                IMContactItem item = itemList1.get(i);
                if (item == null) continue;
                // A contact item is flagged last only when no room-member items follow it.
                if((itemList2 == null || itemList2.isEmpty()) && i == itemList1.size() - 1){
                    item.last = true;
                }else {
                    item.last = false;
                }
                item.relative = false;
            }
            items.addAll(itemList1);
        }
        if (itemList2 != null) {
            for (int i = 0; i < itemList2.size(); i++) {
                IMRoomUser roomUser = itemList2.get(i);
                if (roomUser == null) continue;
                // Members with status 1 are left out of every mode.
                if (roomUser.getStatus() != null && roomUser.getStatus() == 1) continue;
                long uid = roomUser.getUserId() == null ? 0 : roomUser.getUserId();
                // In delete mode the current user (mUid) is left out, so it cannot be selected for
                // kicking.
                if (fromDelete && uid == mUid) continue;
                // Delete mode makes unselected type 7 items that can be toggled. View mode makes
                // type 1 items, marked selected, that open details.
                IMContactItem item = new IMContactItem(fromDelete ? 7 : 1, roomUser);
                item.selected = !fromDelete;
                // "last" follows the index in itemList2, so a skipped final member leaves no item
                // flagged last.
                if (i == itemList2.size() - 1) {
                    item.last = true;
                } else {
                    item.last = false;
                }
                items.add(item);
            }
        }
        mItems = items;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // Unlike the empty case in SelectUserActivity, the adapter is attached even when the list
        // is empty.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        // Delete and review modes share one page name; only view mode has its own.
        return fromView?"IM_Room_User_List":"IM_Create_Room_Selected_User";
    }
}
