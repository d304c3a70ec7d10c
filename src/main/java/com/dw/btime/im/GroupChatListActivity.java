/*
 * Lists the user's saved group chat rooms under a search header, using the IM manager's room cache
 * and refreshing it when the "/im/room/get" message arrives. onCreate builds the views, keeps only
 * the cached rooms whose userRoomSaved equals 1, and either shows them at once or shows the
 * loading state and requests the room list. updateRoomItems turns rooms into list items, reusing
 * existing items by room id, and switches the group-specific empty view on or off. Tapping a room
 * opens its chat, or a share dialog when the screen was opened for sharing. The search header
 * opens a search screen, and an OK result from it finishes this screen with OK as well.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListActivity extends ContactBaseListActivity {
    private boolean             needRefresh = true;
    private int                 loadState = 0;
    private int pageIndex = 0;
    private int requestType = 0;
    private boolean pendingRequest = false;
    /**
     * Group-specific empty view. onCreate hides the inherited mEmpty, and setEmptyVisible is
     * overridden to drive only this view.
     */
    private View imEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // The update time stored for type 1 is the one passed to every requestRoomList call made
        // by this screen.
        mUpdateTime =
                imMgr.getUpdateTimeByType(1);
        setContentView(R.layout.im_refresh_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_contact_group);
        titleBar.setOnDoubleClickTitleListener(
                new TitleBarV1.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View v) {
                        BTViewUtils.moveListViewToTop(mListView);
                    }
                });
        titleBar.setOnLeftItemClickListener(
                new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        back();
                    }
                });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        imEmptyView = findViewById(R.id.im_empty);
        mEmpty.setVisibility(View.GONE);
        imEmptyView.setVisibility(View.VISIBLE);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // The list positions count the search header added in initSearchHeader,
                // so the header count is subtracted to index the adapter; clicks on the header
                // give a negative pos and are ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0 && pos < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(pos);
                    if (item == null) {
                        return;
                    }
                    // Only type 5 items are rooms; the trailing type 6 spacer added by
                    // updateRoomItems falls through and does nothing.
                    if (item.itemType == 5) {
                        IMRoomItem imRoomItem = (IMRoomItem) item;
                        logItemClick(imRoomItem.logTrackInfoV2);
                        // An empty room name falls back to the default room name for the chat
                        // title, while the share dialog still receives the raw name as its first
                        // argument.
                        String name = TextUtils.isEmpty(imRoomItem.name) ?
                                getResources().getString(R.string.str_im_room_name_default) : imRoomItem.name;
                        if (mFromShare) {
                            showShareDlg(imRoomItem.name,1,imRoomItem.roomId, name,imRoomItem.avatar,0);
                        } else {
                            toRoomChat(imRoomItem.roomId, name);
                        }
                    }
                }
            }
        });
        initSearchHeader();
        // This local variable hides the field of the same name and only decides whether a second
        // request is needed. With an empty cache, the loading state is shown and the list is
        // requested. With cached rooms, they are shown at once and refetched only when
        // mNewUpdateTime is newer than mUpdateTime.
        int requestType = 1;
        List<IMRoom> list = BTEngine.singleton().getImMgr().getIMRoomCache();
        list = filterSavedRooms(list);
        if (list == null || list.isEmpty()) {
            setState(1, false, true, false);
            requestType = 1;
            BTEngine.singleton().getImMgr().requestRoomList(mUpdateTime);
        } else {
            setState(0, false, false, false);
            updateRoomItems(list);
            requestType = 0;
        }
        if (requestType == 0) {
            if (mNewUpdateTime > mUpdateTime) {
                BTEngine.singleton().getImMgr().requestRoomList(mUpdateTime);
            }
        }
        // A touch listener that returns true consumes touches landing on the empty overlays.
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
        if(imEmptyView!=null){
            BTViewUtils.setOnTouchListenerReturnTrue(imEmptyView);
        }
    }

    @Override
    protected void back() {
        finish();
    }

    /**
     * Returns null for null or empty input, otherwise a new list that may itself be empty. For
     * example, rooms with userRoomSaved of 1, null and 0 yield a list holding only the first.
     * onCreate treats null and an empty result alike and goes to the loading path.
     */
    private List<IMRoom> filterSavedRooms(List<IMRoom> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<IMRoom> rooms = new ArrayList<>();
        for (IMRoom room : list) {
            if (room == null) {
                continue;
            }
            // The null test must come first, because comparing with 1 unboxes the value and would
            // throw on null.
            if (room.getUserRoomSaved() == null ||
                    room.getUserRoomSaved() != 1) {
                continue;
            }
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * Shows or hides the empty view; net marks a network failure,
     * emptyPromptStr replaces the default prompt when the network is fine.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean net, String emptyPromptStr) {
        // With net true, the network-unavailable text is shown and the group tips are hidden.
        // Otherwise the no-data text is shown with the tips. A non-empty emptyPromptStr replaces
        // the text only when net is false, using the assist colour and the spec padding. For
        // example, updateRoomItems passes the empty-group tip with net false, while a failed room
        // message passes (true, true, null).
        if (imEmptyView == null) {
            return;
        }
        if (visible) {
            TextView tvEmptyPrompt = (TextView)imEmptyView.findViewById(R.id.tv_empty_prompt);
            TextView tvGroupTips = (TextView)imEmptyView.findViewById(R.id.tv_chat_group_tips);
            if (tvEmptyPrompt != null && tvGroupTips != null) {
                String showText = null;
                if (net) {
                    showText = getResources().getString(R.string.str_net_not_avaliable);
                    tvGroupTips.setVisibility(View.GONE);
                } else {
                    showText = getResources().getString(R.string.empty_prompt_no_data);
                    tvGroupTips.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(emptyPromptStr) && !net) {
                    tvEmptyPrompt.setTextColor(getResources().getColor(R.color.text_assist));
                    tvEmptyPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_group_empty_drawable_padding_spec));
                    showText = emptyPromptStr;
                } else {
                    tvEmptyPrompt.setTextColor(getResources().getColor(R.color.text_prompt_2));
                    tvEmptyPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_group_empty_drawable_padding_nor));
                }
                tvEmptyPrompt.setText(showText);
                imEmptyView.setVisibility(View.VISIBLE);
            } else {
                // If either text view is missing from the layout, the view is still shown, just
                // without the prompt text being set.
                if (visible) {
                    imEmptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh item list in roomList order. A room whose id matches an existing type 5 item
     * reuses that item after update(room); otherwise a new type 5 item is created. A null room id
     * is treated as 0. Only the item at the final index of roomList gets last set to true.
     */
    private void updateRoomItems(List<IMRoom> roomList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (roomList != null) {
            for (int i = 0; i < roomList.size(); i++) {
                IMRoom room = roomList.get(i);
                if (room == null) {
                    continue;
                }
                long roomId = 0;
                if (room.getRoomId() != null) {
                    roomId = room.getRoomId();
                }
                IMRoomItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem != null && baseItem.itemType == 5) {
                            IMRoomItem roomItem = (IMRoomItem) baseItem;
                            if (roomItem.roomId == roomId) {
                                item = roomItem;
                                item.update(room);
                                // Removing the matched item from the old list means each old item
                                // is reused at most once, so duplicate room ids never share one
                                // item.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new IMRoomItem(5, room);
                }
                if (i == roomList.size() - 1) {
                    item.last = true;
                } else {
                    item.last = false;
                }
                items.add(item);
            }
        }
        // The spacer is added only after at least one room, so an empty room list leaves mItems
        // empty and shows the empty view below.
        if(!items.isEmpty()) {
            items.add(new Custom20PxItem(6, false, false));
        }
        mItems = items;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_empty_group_tip));
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created and attached on the first call; later calls only notify it,
        // because the adapter reads the replaced mItems.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The loading state is cleared on every reply. On success the filtered cache is shown
        // again. On failure the network empty view appears only when nothing is listed, so rooms
        // already shown stay visible.
        registerMessageReceiver("/im/room/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    List<IMRoom> roomList = BTEngine.singleton().getImMgr().getIMRoomCache();
                    roomList = filterSavedRooms(roomList);
                    updateRoomItems(roomList);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    protected boolean isGroup() {
        return true;
    }


    /**
     * Called in onCreate before updateRoomItems sets the adapter, so the header is added before
     * any adapter. It shifts every list position by one, which the item click handler subtracts.
     */
    private void initSearchHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.im_search_top_view, null);
        View searchParent = headerView.findViewById(R.id.search_ll);
        searchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logUserMsgV3(getPageNameWithId(), "IM_Search_User", null);
                Intent intent = new Intent(GroupChatListActivity.this, ContactSearchListActivity.class);
                if(mFromShare) {
                    intent.putExtra("im_share", true);
                    DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, null, mFlurryType);
                }
                // Search type 1 asks the search screen for groups, the same type 1 used for this
                // screen's update time.
                intent.putExtra("im_contact_search_type", 1);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
            }
        });
        MonitorTextView monitorTextView = (MonitorTextView) headerView.findViewById(R.id.search_icon);
        monitorTextView.setText(R.string.str_search);
        mListView.addHeaderView(headerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; an OK from the search screen finishes this screen with OK
        // in both branches, so the caller sees the share or selection as done.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_SEARCH_LIST: {
                if(mFromShare){
                    setResult(RESULT_OK);
                    finish();
                }else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }


    private void logItemClick(String trackInfo) {
        // Logs a "Click" event for this page with the tapped room's tracking info.
        AliAnalytics.logUserMsgV3(getPageNameWithId(), "Click", trackInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            needRefresh = true;
        }
    }

    @Override
    public String getPageName() {
        return "IM_Room_List";
    }
}
