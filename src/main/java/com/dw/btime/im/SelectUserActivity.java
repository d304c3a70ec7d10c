/*
 * Lists the members of one chat room so the user can pick one, either to return them as a mention
 * result or to hand over the host role. onCreate reads the room id and the transfer flag from the
 * intent, builds the title bar and a search header, and fills the list from the IM manager's room
 * users after the base class's filterRemovedList and filterOwner run. In pick mode a tap, or a
 * result from the search screen, is returned to the caller as "uid" and "im_room_user_nickname".
 * In transfer mode a tap asks for confirmation and sends a host-transfer request, and the
 * "/im/room/host/transfer" message decides whether the screen closes.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class SelectUserActivity extends ContactBaseListActivity {
    /**
     * Set once in onCreate and read later by the title, the tap handler, getPageName, the search
     * launch and onActivityResult.
     */
    private boolean transferMode;
    /**
     * Stays 0 when the intent lacks "room_id"; it is used for the room user lookup, the transfer
     * request and the search screen.
     */
    private long roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent both fields keep their defaults, so the screen runs in pick mode for room
        // 0.
        if(intent != null){
            roomId = intent.getLongExtra("room_id", 0);
            transferMode = intent.getBooleanExtra("im_from_transfer_room_master", false);
        }
        setContentView(R.layout.list);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        if(transferMode){
            titleBar.setTitleText(R.string.str_im_transfer_title);
        }else {
            titleBar.setTitleText(R.string.str_im_select_at_title);
        }
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // Cancel finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((mAdapter == null) || mListView == null) return;
                // Adapter indexes exclude the search header added by initSearchHeader. With one
                // header, a tap at position 1 gives pos 0, the first user, and a tap on the header
                // gives pos -1, which the next check rejects.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos < 0 || pos >= mAdapter.getCount()) return;
                BaseItem item = (BaseItem) mAdapter.getItem(pos);
                if (item == null) return;
                // Type 1 is the only item type loadUserItems creates.
                if (item.itemType == 1) {
                    IMContactItem imContactItem = (IMContactItem) item;
                    if(transferMode) {
                        // No result is set here; closing depends on the confirm dialog and then
                        // the transfer message.
                        transferHost(imContactItem.nickname, imContactItem.userId);
                    }else {
                        // The caller reads these two keys; onActivityResult sends the same keys,
                        // so a direct tap and a search pick look alike to the caller.
                        Intent intent = new Intent();
                        intent.putExtra("uid", imContactItem.userId);
                        intent.putExtra("im_room_user_nickname", imContactItem.nickname);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // Runs after mListView is assigned because it calls addHeaderView, and before
        // loadUserItems calls setAdapter.
        initSearchHeader();
        //noinspection unchecked
        List<IMRoomUser> list = filterRemovedList(BTEngine.singleton().getImMgr().getRoomUserList(roomId));
        setState(0, false, false, false);
        loadUserItems(list);
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    /**
     * Rebuilds mItems as type 1 contact items from the filtered list and creates the adapter or
     * refreshes it. Null entries are skipped. "last" is set by index in the filtered list, so a
     * null final entry leaves no item flagged last.
     */
    private void loadUserItems(List<IMRoomUser> userList) {
        List<BaseItem> itemList = new ArrayList<>();
        userList = filterOwner(userList);
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                IMRoomUser item = userList.get(i);
                if (item == null) continue;
                IMContactItem imContactItem = new IMContactItem(1, item);
                // With three users, only i == 2 gets last = true.
                imContactItem.last = i == userList.size() - 1;
                itemList.add(imContactItem);
            }
        }
        mItems = itemList;
        stopFileLoad();
        // On an empty list the empty view shows str_im_select_user and no adapter is attached.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_select_user));
        } else {
            setEmptyVisible(false, false, null);
            // The adapter is created once; later calls only notify it, because it reads mItems.
            if (mAdapter == null) {
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the reply to requestHostTransfer. The waiting dialog is hidden in every case.
        // Success shows a tip and closes the screen. Failure shows a tip and keeps the list open
        // for another try.
        registerMessageReceiver("/im/room/host/transfer", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(SelectUserActivity.this, R.string.str_im_transfer_success);
                    finish();
                }else {
                    CommonUI.showTipInfo(SelectUserActivity.this, R.string.str_im_transfer_failed);
                }
            }
        });
    }

    private void transferHost(String nickname, final long uid) {
        // An empty nickname makes the tap do nothing, because the prompt needs a name.
        if(TextUtils.isEmpty(nickname)) return;
        String message = getResources().getString(R.string.str_im_transfer_prompt, nickname);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // The waiting dialog shown next is hidden only by the "/im/room/host/transfer"
                // receiver.
                BTEngine.singleton().getImMgr().requestHostTransfer(roomId, uid);
                showBTWaittingDialog();
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    @Override
    public String getPageName() {
        // The value depends on transferMode, so pick and transfer are logged under different page
        // names.
        return transferMode?"IM_New_Host_List":"IM_At_List";
    }

    /**
     * Builds the search row as a list header. Tapping it logs the event and opens
     * ContactSearchListActivity for this room and mode, and waits for its result.
     */
    private void initSearchHeader() {
        final View topView = LayoutInflater.from(this).inflate(R.layout.im_search_top_view,null);
        final View btn = topView.findViewById(R.id.search_ll);
        btn.setBackgroundResource(R.drawable.bg_im_search_selector);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logUserMsgV3(getPageNameWithId(), "IM_Search_User", null);
                Intent intent = new Intent(SelectUserActivity.this, ContactSearchListActivity.class);
                // The room id and the transfer flag are passed on so the search covers the same
                // room and the same action.
                intent.putExtra("im_contact_search_type", 5);
                intent.putExtra("room_id", roomId);
                intent.putExtra("im_from_transfer_room_master", transferMode);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
            }
        });
        MonitorTextView txt = (MonitorTextView) topView.findViewById(R.id.search_icon);
        txt.setText(R.string.str_search);
        mListView.addHeaderView(topView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves this list open and unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == CommonUI.REQUEST_CODE_TO_SEARCH_LIST && data != null) {
            String nickname = data.getStringExtra("im_room_user_nickname");
            // uid falls back to 0 when the search result lacks it.
            long uid = data.getLongExtra("uid", 0);
            // In transfer mode the uid and nickname that come back are not used; the screen just
            // closes.
            if (transferMode) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("im_room_user_nickname", nickname);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
