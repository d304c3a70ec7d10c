/*
 * Search screen for IM groups, relatives, fans, contacts or room members, with mSearchType
 * choosing which list is searched. Every edit of the key field runs doSearch, which filters cached
 * data synchronously into mItems and refreshes the shared ContactAdapter. All search helpers read
 * mKey, so doSearch stores the trimmed key before calling them. Tapping a result shares it, opens
 * a user or room, returns a picked member to the caller, or asks to transfer the room host. The
 * reply to a host transfer arrives later as a "/im/room/host/transfer" message handled in
 * onRegisterMessageReceiver.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactItemView;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchListActivity extends ContactBaseListActivity {
    /**
     * The search field; its text is the only source of mKey, and its watcher starts every search.
     */
    private MonitorEditText keyEditText;
    private ImageView cleanButton;
    /**
     * onTextChanged re-applies smiley spans to the live Editable, and afterTextChanged then
     * toggles the clean button and searches, so a search runs on each keystroke; doSearch itself
     * skips keys it has already handled.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (keyEditText != null) {
                SmileyParser.getInstance().addSmileySpans(ContactSearchListActivity.this, keyEditText.getText());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setCleanVisible(!TextUtils.isEmpty(s));
            doSearch();
        }
    };
    /**
     * Read once from the launch intent and checked only for search type 5, where it turns a tap on
     * a member into a host-transfer prompt instead of returning a result.
     */
    private boolean fromTransferRoom;
    /**
     * Set on every contact or room tap and read by isGroup, so isGroup also reports true after a
     * room tap on a screen whose search type is not 1.
     */
    private boolean lastClickIsRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_fans_search_list);

        if (getIntent() != null) {
            fromTransferRoom = getIntent().getBooleanExtra("im_from_transfer_room_master", false);
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);

        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEditText != null) {
                    // Clearing the text fires afterTextChanged, which hides this button and runs
                    // doSearch with an empty key, so the list empties with no further call.
                    keyEditText.setText("");
                    keyEditText.requestFocus();
                    KeyBoardUtils.showSoftKeyBoard(keyEditText);
                }
            }
        });

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Hides the keyboard as soon as the list is touched or dragged; returning false leaves the
        // event to the list, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftKeyBoard(keyEditText);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mAdapter == null || mListView == null) return;
                // The click position counts header views, so it is shifted to an adapter index;
                // with one header, position 3 maps to item 2, and taps on headers fall outside the
                // range check.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0 && pos < mAdapter.getCount()) {
                    BaseItem baseItem = (BaseItem) mAdapter.getItem(pos);
                    if (baseItem == null) {
                        return;
                    }
                    // Contact results have itemType 1 and room results itemType 5; section titles
                    // are built with type 2 and match neither branch, so tapping one does nothing.
                    if (baseItem.itemType == 1) {
                        lastClickIsRoom = false;
                        IMContactItem item = (IMContactItem) baseItem;
                        if (mFromShare) {
                            // The second share argument marks the target kind: 0 for a user here
                            // and 1 for a room below.
                            showShareDlg(item.nickname, 0, item.userId, item.nickname,
                                    item.avatar, getDefAvatarWidthGender(item.userId));
                        } else if (mSearchType == 2 || mSearchType == 4) {
                            toUserDetail((IMContactItem) baseItem);
                        } else if (mSearchType == 5) {
                            if (fromTransferRoom) {
                                showTransferDialog(item.nickname, item.userId);
                            } else {
                                // Hands the chosen member back to the caller as "uid" and
                                // "im_room_user_nickname" with RESULT_OK, then closes.
                                Intent intent = new Intent();
                                intent.putExtra("uid", item.userId);
                                intent.putExtra("im_room_user_nickname", item.nickname);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            toUserDetail(item.userId);
                        }
                    } else if (baseItem.itemType == 5) {
                        lastClickIsRoom = true;
                        IMRoomItem item = (IMRoomItem) baseItem;
                        // Rooms with no name get the default room name for chat, but the share
                        // dialog title still receives the raw item.name.
                        String roomName = TextUtils.isEmpty(item.name) ?
                                getResources().getString(R.string.str_im_room_name_default) : item.name;
                        if (mFromShare) {
                            showShareDlg(item.name, 1, item.roomId, roomName,
                                    item.avatar, 0);
                        } else {
                            toRoomChat(item.roomId, roomName);
                        }
                    }
                }
            }
        });

        TextView searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });

        keyEditText = (MonitorEditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL (a hardware enter key) or IME_ACTION_NONE only hides the keyboard and
                // consumes the event; other editor actions return false and are left to the
                // default handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE) {
                    hideSoftKeyBoard(keyEditText);
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(textWatcher);
        keyEditText.requestFocus();
        setState(0, false, false, false);
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);//search
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyEditText != null) {
            keyEditText.removeTextChangedListener(textWatcher);
            // The watcher is removed before the field is cleared, because removal needs the same
            // instance that was added.
            textWatcher = null;
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean forceGone, String text) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mEmpty, ContactSearchListActivity.this, visible, forceGone, text);
    }

    @Override
    protected void setContactSearchTv(IMContactItemView itemView, IMContactItem item) {
        // Passes the current search key together with the item to the row view.
        itemView.setContactSearchTv(mKey, item);
    }

    @Override
    protected void setRoomSearchTv(IMContactItemView itemView, IMRoomItem item) {
        itemView.setRoomSearchTv(mKey, item);
    }

    /**
     * The raw text is compared with the trimmed mKey; for example, with mKey "abc", typing a space
     * gives "abc ", which differs, so the same search runs again on the trimmed "abc".
     */
    private void doSearch() {
        String key = keyEditText.getText().toString();
        if (TextUtils.equals(key, mKey)) {
            // 如果和之前的关键词相同，不重复查询
            return;
        }

        //添加选区
        try {
            // Moves the cursor to the end of the text; any exception is only printed, so a failed
            // selection never stops the search.
            keyEditText.setSelection(key.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be assigned before the branches below, since every search helper reads mKey rather
        // than taking the key as an argument.
        mKey = key.trim();
        if (!TextUtils.isEmpty(mKey)) {
            // A search type outside 1 to 5 leaves mItems at its previous value.
            if (mSearchType == 1) {
                mItems = refreshUpdateTimes();
            } else if (mSearchType == 2) {
                mItems = searchRelative(false);
            } else if (mSearchType == 3) {
                mItems = searchFans(false);
            } else if (mSearchType == 4) {
                mItems = buildSearchItems();
            } else if (mSearchType == 5) {
                mItems = searchRoomUsers();
            }
            // 刷新列表
            if (mItems == null || mItems.isEmpty()) {
                DWViewUtils.setEmptyViewVisibleV2(mEmpty, this, true, false,
                        getResources().getString(R.string.str_im_search_empty), R.drawable.ic_search_empty_top_img);
            } else {
                setEmptyVisible(false, false, null);
            }
        } else {
            // A key that is blank after trimming, such as a few spaces, clears the results instead
            // of searching.
            mItems = null;
            setEmptyVisible(false, false, getResources().getString(R.string.str_im_search_empty));
        }
        // The adapter is created and attached on the first search, and only notified of changes
        // after that.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void hideKeyboardAndFinish() {
        hideSoftKeyBoard(keyEditText);
        finish();
    }

    /**
     * Changes visibility only when the button's current state differs from the requested one.
     */
    private void setCleanVisible(boolean visible) {
        if (cleanButton == null) {
            return;
        }
        int visibility = cleanButton.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                cleanButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                cleanButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        // Each search type has its own page name for analytics; any other type yields null.
        if (mSearchType == 1) {
            return "IM_Group_Search";
        } else if (mSearchType == 2) {
            return "IM_Relative_Search";
        } else if (mSearchType == 3) {
            return "IM_Community_Fans_Search";
        } else if (mSearchType == 4) {
            return "IM_Contact_Search";
        } else if (mSearchType == 5) {
            return "IM_Room_User_Search";
        }
        return null;
    }

    @Override
    protected boolean isSearch() {
        return true;
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }

    /**
     * Returns null when the room, baby and community caches are all empty. Otherwise it lists
     * matching rooms under a group title, then one contact section made of usual contacts followed
     * by relatives and fans whose ids are not already listed. A section with no entries gets no
     * title.
     */
    private List<BaseItem> buildSearchItems() {
        List<IMRoom> roomList = BTEngine.singleton().getImMgr().getIMRoomCache();
        List<BabyData> babyDatas = BTEngine.singleton().getImMgr().getIMBabyDatas();
        List<IMContactCommunity> communityList = BTEngine.singleton().getImMgr().getCommunityCache();
        if ((roomList != null && !roomList.isEmpty())
                || (babyDatas != null && !babyDatas.isEmpty())
                || (communityList != null && !communityList.isEmpty())) {
            List<BaseItem> items = new ArrayList<>();
            // A key containing Chinese characters also lets canAdd match, in addition to the plain
            // substring test.
            boolean haveChinese = RegexUtils.CHINESE.matcher(mKey).find();
            List<BaseItem> roomData = buildRoomItems(haveChinese, roomList);
            if (roomData != null && !roomData.isEmpty()) {
                IMContactTitleItem roomTitle = new IMContactTitleItem(
                        2, getResources().getString(R.string.str_im_contact_group));
                items.add(roomTitle);
                items.addAll(roomData);
            }
            List<BaseItem> contactList = searchInUsualContact(false);
            if (contactList != null && !contactList.isEmpty()) {
                // Copies the list so the addAll calls below grow this copy and not the list
                // returned by searchInUsualContact.
                contactList = new ArrayList<>(contactList);
            }
            List<BaseItem> relativeList = searchRelative(false);
            // Drops relatives whose userId is already among the usual contacts; for example,
            // contacts [7] and relatives [7, 9] leave [9] to append.
            relativeList = addBabyData(relativeList, contactList);
            if (relativeList != null && !relativeList.isEmpty()) {
                if (contactList == null) {
                    contactList = new ArrayList<>();
                }
                contactList.addAll(relativeList);
            }
            List<BaseItem> fansData = searchFans(false);
            // Fans are checked against contactList after relatives were added, so a user found as
            // both relative and fan appears once.
            fansData = addBabyData(fansData, contactList);
            if (fansData != null && !fansData.isEmpty()) {
                if (contactList == null) {
                    contactList = new ArrayList<>();
                }
                contactList.addAll(fansData);
            }
            if (contactList != null && !contactList.isEmpty()) {
                IMContactTitleItem contactTitle = new IMContactTitleItem(
                        2, getResources().getString(R.string.str_im_contact));
                items.add(contactTitle);
                items.addAll(contactList);
            }
            return items;
        }
        return null;
    }

    /**
     * Keeps the type-1 entries of dataList whose userId does not occur in baseList. An empty or
     * null baseList returns dataList unchanged, and a null or empty dataList then returns null.
     * When filtering runs, entries of any other type are dropped. The scan is nested, so its cost
     * grows with the product of both sizes.
     */
    private List<BaseItem> addBabyData(List<BaseItem> dataList, List<BaseItem> baseList) {
        if (baseList == null || baseList.isEmpty()) return dataList;
        List<BaseItem> addItems = null;
        if (dataList != null && !dataList.isEmpty()) {
            addItems = new ArrayList<>();
            for (BaseItem baseItem : dataList) {
                if (baseItem == null) continue;
                if (baseItem.itemType == 1) {
                    IMContactItem item = (IMContactItem) baseItem;
                    boolean hasBaby = false;
                    for (int i = 0; i < baseList.size(); i++) {
                        BaseItem base = baseList.get(i);
                        if (base.itemType == 1) {
                            IMContactItem contactItem = (IMContactItem) base;
                            if (contactItem.userId == item.userId) {
                                hasBaby = true;
                                break;
                            }
                        }
                    }
                    if (!hasBaby) {
                        addItems.add(baseItem);
                    }
                }
            }
        }
        return addItems;
    }

    /**
     * Rooms without a name, or whose userRoomSaved is null or 0, are skipped. A room matches when
     * its name contains the key ignoring case, or, for a Chinese key, when canAdd accepts it;
     * canAdd's result is stored on the item.
     */
    private List<BaseItem> buildRoomItems(boolean hasChinese, List<IMRoom> rooms) {
        if (rooms == null || rooms.isEmpty()) return null;
        List<BaseItem> items = new ArrayList<>();
        for (IMRoom room : rooms) {
            if (room == null || TextUtils.isEmpty(room.getName())
                    || room.getUserRoomSaved() == null || room.getUserRoomSaved() == 0) {
                continue;
            }
            boolean contain = room.getName().toLowerCase().contains(mKey.toLowerCase());
            if (hasChinese) {
                boolean contain1 = canAdd(room.getName(), mKey);
                if (contain || contain1) {
                    IMRoomItem item = new IMRoomItem(5, room);
                    item.canAdd = contain1;
                    items.add(item);
                }
            } else {
                if (contain) {
                    items.add(new IMRoomItem(5, room));
                }
            }
        }
        return items;
    }

    //刷新查询
    private List<BaseItem> refreshUpdateTimes() {
        List<IMRoom> rooms = BTEngine.singleton().getImMgr().getIMRoomCache();
        if (rooms == null || rooms.isEmpty()) return null;
        List<BaseItem> items = new ArrayList<>();
        boolean hasChinese = RegexUtils.CHINESE.matcher(mKey).find();
        for (IMRoom room : rooms) {
            if (room == null || TextUtils.isEmpty(room.getName())
                    || room.getUserRoomSaved() == null || room.getUserRoomSaved() == 0) {
                continue;
            }
            boolean contain = room.getName().toLowerCase().contains(mKey.toLowerCase());
            if (hasChinese) {
                boolean contain1 = canAdd(room.getName(), mKey);
                if (contain || contain1) {
                    IMRoomItem item = new IMRoomItem(5, room);
                    item.canAdd = contain1;
                    items.add(item);
                }
            } else {
                if (contain) {
                    items.add(new IMRoomItem(5, room));
                }
            }
        }
        // Only the final row gets last set to true; with three matches, rows 0 and 1 are false and
        // row 2 is true.
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem != null && baseItem.itemType == 5) {
                IMRoomItem roomItem = (IMRoomItem) baseItem;
                roomItem.last = (i == items.size() - 1);
            }
        }
        return items;
    }

    private List<BaseItem> searchRoomUsers() {
        // Members of mRoomId pass through filterRemovedList and then filterOwner before the
        // nickname test.
        List<IMRoomUser> users = filterOwner(filterRemovedList(BTEngine.singleton().getImMgr().getRoomUserList(mRoomId)));
        if (users == null || users.isEmpty()) return null;
        List<BaseItem> items = new ArrayList<>();
        boolean hasChinese = RegexUtils.CHINESE.matcher(mKey).find();
        for (IMRoomUser user : users) {
            // Members without a nickname can never match and are skipped.
            if (user == null || TextUtils.isEmpty(user.getNickname())) continue;
            boolean contain = user.getNickname().toLowerCase().contains(mKey.toLowerCase());
            if (hasChinese) {
                boolean canAdd = canAdd(user.getNickname(), mKey);
                if (contain || canAdd) {
                    IMContactItem item = new IMContactItem(1, user);
                    // For a Chinese key the canAdd result is kept on the item, as with rooms;
                    // without one the flag is left at its default.
                    item.canAdd = canAdd;
                    items.add(item);
                }
            } else {
                if (contain) {
                    IMContactItem item = new IMContactItem(1, user);
                    items.add(item);
                }
            }
        }
        // Flags the last member row the same way refreshUpdateTimes flags the last room.
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem != null && baseItem.itemType == 1) {
                IMContactItem contactItem = (IMContactItem) baseItem;
                contactItem.last = (i == items.size() - 1);
            }
        }
        return items;
    }

    @Override
    protected boolean isGroup() {
        // True for group search, or when the latest tap was on a room.
        return mSearchType == 1 || lastClickIsRoom;
    }

    /**
     * An empty name returns without any prompt. On confirm it sends the transfer request for
     * mRoomId and shows a waiting dialog, which stays up until the transfer message arrives.
     */
    private void showTransferDialog(String name, final long uid) {
        if (TextUtils.isEmpty(name)) return;
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_im_transfer_prompt, name),
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getImMgr().requestHostTransfer(mRoomId, uid);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The waiting dialog is hidden on either outcome; success shows a tip and closes the
        // screen, while failure shows a tip and keeps it open so another member can be chosen.
        registerMessageReceiver("/im/room/host/transfer", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(message)) {
                    CommonUI.showTipInfo(ContactSearchListActivity.this, R.string.str_im_transfer_success);
                    finish();
                } else {
                    CommonUI.showTipInfo(ContactSearchListActivity.this, R.string.str_im_transfer_failed);
                }
            }
        });
    }
}
