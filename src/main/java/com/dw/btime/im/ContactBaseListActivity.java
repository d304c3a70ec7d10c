/*
 * Backs a contact list that can pick members for a new or existing group chat, pick a share
 * target, or search the locally cached relatives, class members, community fans and usual
 * contacts. onCreate reads the mode flags and share payload from the launching intent, and
 * subclasses fill mItems and turn on behaviour through the boolean hooks, which all return false
 * here. The live selection sits in mSelectedUids and is mirrored in ImMgr's selected-contact
 * store, and updateSelectBar and updateAvatarView refresh the title button and avatar strip from
 * it. confirm sends a create or join request, whose reply returns through the receivers registered
 * in onRegisterMessageReceiver and is matched by request id.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactGroup;
import com.dw.btime.dto.im.IMContactGroupListRes;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomRes;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMBabyItem;
import com.dw.btime.im.view.IMBabyRelativeView;
import com.dw.btime.im.view.IMContactAvatarView;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactItemView;
import com.dw.btime.im.view.IMContactSelectItemView;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.view.BTShareDlg;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.Custom20pxDiv;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * As the avatar listener it deselects a contact when its avatar in the search-bar strip is tapped.
 * As the share dialog's send listener it performs the share and then closes the screen.
 */
public class ContactBaseListActivity extends BTListBaseActivity implements IMContactAvatarView.OnAvatarClickListener, BTShareDlg.OnSendClickListener {
    /**
     * Row view types run without gaps from 0 to 9 because getViewTypeCount returns TYPE_SPACE + 1,
     * and a list adapter must report every view type inside zero to that count minus one. A new
     * type therefore needs the count raised too. TYPE_SPACE is never stored on an item;
     * getItemViewType reports it for contact rows whose visible flag is false.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_CONTACT = 1;
    protected static final int TYPE_CONTACT_TITLE = 2;
    protected static final int TYPE_CONTACT_EMPTY = 3;
    protected static final int TYPE_BABY = 4;
    protected static final int TYPE_GROUP = 5;
    protected static final int TYPE_DIV = 6;
    protected static final int TYPE_SELECT_CONTACT = 7;
    protected static final int TYPE_CLASS = 8;
    protected static final int TYPE_SPACE = 9;

    /**
     * Search scopes arrive in mSearchType from the "im_contact_search_type" extra, defaulting to 0
     * when absent. The numbers do not follow declaration order: SEARCH_TYPE_ALL is 4 and
     * SEARCH_TYPE_ROOM_USER is 5.
     */
    protected static final int SEARCH_TYPE_GROUP = 1;
    protected static final int SEARCH_TYPE_RELATIVE = 2;
    protected static final int SEARCH_TYPE_FANS = 3;
    protected static final int SEARCH_TYPE_ROOM_USER = 5;
    protected static final int SEARCH_TYPE_ALL = 4;

    /**
     * mRequestId is cancelled in onDestroy. mCreateRequestId and mJoinRequestId are non-zero only
     * while a create or join request is in flight, which stops confirm from sending a second one
     * and lets the receivers ignore replies meant for other requests.
     */
    protected int mRequestId;
    private int mCreateRequestId;
    private int mJoinRequestId;
    protected int mMoreRequestId;

    protected boolean mFromUserAdd;
    protected boolean mFromUserOper;
    protected boolean mSelected;

    protected long mUid;
    protected long mRoomId;
    /**
     * The live selection is created lazily by setCurSelectedToSet or updateSelectBar, so it may
     * still be null; getSelectedUidSize counts null as zero. mCurUidList is the selection passed
     * in through the intent as strings, and setCurSelectedToSet merges it into this set.
     */
    protected Set<Long> mSelectedUids;
    protected ArrayList<String> mCurUidList;

    protected boolean mFromShare;
    protected String mShareTitle;
    protected String mShareDes;
    protected String mQbb6Url;

    /**
     * This starts one below the engine's room member maximum. onCreate lowers it further when
     * members are being added to an existing room.
     */
    protected int mMaxContact = BTEngine.singleton().getImMgr().getMaxRoomMember() - 1;
    protected String mSharePic;
    protected String mFlurryType;
    protected int mShareType;
    protected int mShareMediaType;

    protected long mGroupUpdateTime;
    protected long mNewUpdateTime;
    protected long mRelativeUpdateTime;
    protected long mCommunityUpdateTime;
    protected long mUpdateTime;

    /**
     * These uids are already fixed when the screen opens. Search results show them as selected but
     * disabled, and in add mode they are subtracted from mMaxContact.
     */
    protected ArrayList<String> mSelectedUidList;

    protected int mSearchType;

    protected boolean mPause;

    protected Button mTitleRightBtn;

    protected BTShareDlg mBTShareDlg;
    /**
     * deleteSelectContact sets this whenever a contact is removed from the selection by an avatar
     * tap or by backspace.
     */
    protected boolean mDataChanged = false;

    protected ContactAdapter mAdapter;

    protected MonitorEditText mSearchEt;

    private ImageView mSearchIcon;

    protected LinearLayout mAvatarGroupView;

    private HorizontalScrollView mSearchAvatarScroll;

    /**
     * getView gives the empty-state row this height when it inflates it.
     */
    protected int mEmptyHeight;

    protected View mSearchBar;
    protected View mSearchEmpty;

    /**
     * Set true only in onSend on share-to screens, just before back() is called.
     */
    protected boolean mSucceed = false;

    private boolean mInitialized = false;

    /**
     * The current search keyword, read by searchRelative, searchFans, searchInUsualContact and the
     * select-row highlighting. A null or empty key makes all three search methods return null.
     */
    protected String mKey;

    /**
     * Used only to post the delayed scroll of the avatar strip in updateAvatarView.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every mode flag and share field is read once here, and missing extras fall back to
        // false, null, -1 or 0. mUid is the signed-in user and is used to leave that user out of
        // member lists.
        Intent intent = getIntent();
        mFromShare = intent.getBooleanExtra("im_share", false);
        mShareTitle = intent.getStringExtra("im_share_title");
        mShareDes = intent.getStringExtra("im_share_des");
        mSharePic = intent.getStringExtra("im_share_picture");
        mQbb6Url = intent.getStringExtra("im_share_qbb6url");
        mFlurryType = intent.getStringExtra("flurry_type");
        mShareType = intent.getIntExtra("im_share_type", -1);
        mShareMediaType = intent.getIntExtra("im_share_media_type", -1);
        mRoomId = intent.getLongExtra("room_id", 0);
        mFromUserAdd = intent.getBooleanExtra("from_im_user_add", false);
        mFromUserOper = intent.getBooleanExtra("from_im_user_oper", false);
        mSelected = intent.getBooleanExtra("im_view_select", false);
        mUid = BTEngine.singleton().getUserMgr().getUID();
        mCurUidList = intent.getStringArrayListExtra("im_uid_list");
        mSelectedUidList = intent.getStringArrayListExtra("im_selected_uid_list");
        mNewUpdateTime = intent.getLongExtra("im_tab_detail_updateTime", 0);
        mSearchType = intent.getIntExtra("im_contact_search_type", 0);

        // In add mode the cap becomes the room maximum minus the preset members: with a maximum of
        // 100 and 3 preset uids, 100 - 1 - 3 + 1 = 97 more contacts can be picked.
        if (mFromUserAdd) {
            mMaxContact = BTEngine.singleton().getImMgr().getMaxRoomMember() - 1 - getDefSelectedSize() + 1;
        }

    }

    /**
     * Overridable mode hook. When true, a successful create or join reply finishes the screen
     * plainly instead of through finishWithResult.
     */
    protected boolean isCreate() {
        return false;
    }

    /**
     * Called by the search text watcher after every edit; it does nothing here.
     */
    protected void searchContact() {

    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * Empty here. TYPE_MORE rows only show or hide their progress bar depending on mIsGetMore.
     */
    @Override
    public void onBTMore() {
    }

    protected boolean isGroup() {
        return false;
    }

    /**
     * Picks the male default avatar only when the cached IM user detail exists and reports a male
     * gender; an unknown user or gender gets the female default.
     */
    protected int getDefAvatarWidthGender(long uid) {
        IMUserDetail imUserDetail = BTEngine.singleton().getImMgr().getIMUserDetail(uid);
        if (imUserDetail != null && ConfigUtils.isMan(imUserDetail.getGender())) {
            return R.drawable.ic_relative_default_m;
        }
        return R.drawable.ic_relative_default_f;
    }

    /**
     * One dialog is created lazily and reused for later shares. When mShareType is 3 the share
     * description is also used as the title, so the dialog receives mShareDes twice.
     */
    protected void showShareDlg(String pic, int type, long id, String name, String provider, int mediaType) {
        if (mBTShareDlg == null) {
            mBTShareDlg = new BTShareDlg(this, this, false);
        }
        String title;
        if (mShareType == 3) {
            title = mShareDes;
        } else {
            title = mShareTitle;
        }
        mBTShareDlg.showShareDlg(pic, title, mShareDes, provider, type, id, name, mediaType);
    }

    protected boolean needGetUpdateTime() {
        return false;
    }

    protected boolean needUpdateUserInfo() {
        return false;
    }

    protected boolean isSearch() {
        return false;
    }

    protected boolean isContact() {
        return false;
    }

    /**
     * Converts mCurUidList to Longs and skips empty entries. A null or empty input gives null
     * rather than an empty list, and every other entry must parse as a long, or Long.valueOf
     * throws NumberFormatException.
     */
    protected ArrayList<Long> convertLong() {
        if (mCurUidList == null || mCurUidList.isEmpty()) {
            return null;
        }
        ArrayList<Long> list = new ArrayList<>();
        for (String uid : mCurUidList) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            list.add(Long.valueOf(uid));
        }
        return list;
    }

    /**
     * Same conversion for any string list, used for mSelectedUidList. A list of only empty strings
     * yields an empty, non-null list.
     */
    protected ArrayList<Long> convertLong(ArrayList<String> uidList) {
        if (uidList == null || uidList.isEmpty()) {
            return null;
        }
        ArrayList<Long> list = new ArrayList<>();
        for (String uid : uidList) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }

            list.add(Long.valueOf(uid));
        }
        return list;
    }

    /**
     * Merges the selection passed in through the intent into the live set. Because it is a set,
     * uids already present collapse into one entry.
     */
    protected void setCurSelectedToSet() {
        ArrayList<Long> curList = convertLong();
        if (curList == null) {
            return;
        }
        if (mSelectedUids == null) {
            mSelectedUids = new HashSet<>();
        }
        mSelectedUids.addAll(curList);
    }

    /**
     * Returns null for a missing or empty selection, and otherwise a new string list in the
     * HashSet's iteration order, which is unspecified.
     */
    protected ArrayList<String> convertString() {
        if (mSelectedUids == null || mSelectedUids.isEmpty()) {
            return null;
        }

        ArrayList<String> list = null;
        Iterator<Long> iterator = mSelectedUids.iterator();
        if (iterator != null && iterator.hasNext()) {
            list = new ArrayList<>();
            while (iterator.hasNext()) {
                Long uid = iterator.next();
                if (uid == null) {
                    continue;
                }
                list.add(String.valueOf(uid));
            }
        }
        return list;
    }

    /**
     * Takes a snapshot copy of the selection, so later changes to mSelectedUids do not show in a
     * list already returned. Empty gives null.
     */
    protected ArrayList<Long> getCurSelectedList() {
        if (mSelectedUids == null || mSelectedUids.isEmpty()) {
            return null;
        }

        ArrayList<Long> list = null;
        Iterator<Long> iterator = mSelectedUids.iterator();
        if (iterator != null && iterator.hasNext()) {
            list = new ArrayList<>();
            while (iterator.hasNext()) {
                Long uid = iterator.next();
                if (uid == null) {
                    continue;
                }
                list.add(uid);
            }
        }
        return list;
    }

    /**
     * Re-marks every select row as selected if its uid is in the live selection or in the preset
     * list, and as unselected otherwise. It leaves the enable flag alone and ignores rows of other
     * types.
     */
    protected void updateListAfterSelected() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        ArrayList<Long> selectedList = getCurSelectedList();
        ArrayList<Long> list = convertLong(mSelectedUidList);
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_SELECT_CONTACT) {
                IMContactItem contactItem = (IMContactItem) item;
                boolean selected = containUid(selectedList, contactItem.userId) || containUid(list, contactItem.userId);
                contactItem.selected = selected;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that unboxes each non-null entry for the comparison; a null or empty list never
     * contains anything.
     */
    protected boolean containUid(ArrayList<Long> uidList, long uid) {
        if (uidList == null || uidList.isEmpty()) {
            return false;
        }
        boolean result = false;
        for (Long curUid : uidList) {
            if (curUid == null) {
                continue;
            }
            if (curUid == uid) {
                result = true;
                break;
            }
        }

        return result;
    }

    protected void updateTitle(int n) {

    }

    /**
     * This only adds to the selection: each select row that is selected and enabled goes into
     * mSelectedUids and, unless fromDel() is true, into ImMgr's store when it is not already
     * there. Removals go through removeContact. Preset rows are disabled, so they are never
     * counted here.
     */
    protected void updateSelectBar() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_SELECT_CONTACT) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (mSelectedUids == null) {
                        mSelectedUids = new HashSet<>();
                    }
                    if (contactItem.selected && contactItem.enable) {
                        mSelectedUids.add(contactItem.userId);
                        if (!fromDel() && imMgr.getSelectedContact(contactItem.userId) == null) {
                            imMgr.addSelectedContact(contactItem);
                        }
                    }
                }
            }
        }

        // The button shows a plain OK with no selection, otherwise a count over the cap, e.g.
        // "3/99" with three picked and mMaxContact 99.
        int n = getSelectedUidSize();
        updateTitle(n);

        if (mTitleRightBtn != null) {
            if (n <= 0) {
                mTitleRightBtn.setText(R.string.str_ok);
                mTitleRightBtn.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                mTitleRightBtn.setText(getResources().getString(R.string.str_im_select_confirm_format, n + "/" + mMaxContact));
                mTitleRightBtn.setTextColor(getResources().getColor(R.color.text_white));
            }
        }
    }

    /**
     * Needs an item with an avatarItem and an initialised strip. The image is cleared before the
     * loader fills it, and this activity becomes the tap listener, so tapping the avatar calls
     * onAvatarClick.
     */
    protected void addAvatarView(IMContactItem item) {
        if (item == null || item.avatarItem == null || mAvatarGroupView == null) {
            return;
        }
        IMContactAvatarView itemView = new IMContactAvatarView(this, item.userId);
        itemView.setImage(null);
        BTImageLoader.loadImage(this, item.avatarItem, itemView);
        itemView.setOnAvatarClickListener(this);
        mAvatarGroupView.addView(itemView);
    }

    protected int getSelectedUidSize() {
        int n = 0;
        if (mSelectedUids != null) {
            n = mSelectedUids.size();
        }
        return n;
    }

    /**
     * Size of the preset list, or 0 when none was passed.
     */
    protected int getDefSelectedSize() {
        int size = 0;
        if (mSelectedUidList != null) {
            size = mSelectedUidList.size();
        }

        return size;
    }

    /**
     * Removes the uid from both the live set and ImMgr's selected-contact store. It stops at the
     * first match, which a set holds at most once.
     */
    protected void removeContact(long uid) {
        if (mSelectedUids == null) {
            return;
        }
        Iterator<Long> iterator = mSelectedUids.iterator();
        if (iterator != null && iterator.hasNext()) {
            while (iterator.hasNext()) {
                Long curLog = iterator.next();
                if (curLog == null) {
                    continue;
                }
                if (curLog == uid) {
                    BTEngine.singleton().getImMgr().removeSelectedContact(uid);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Preset rows, which are selected but not enabled, report as disabled so the list ignores taps
     * on them. Positions out of range, and every other row, count as enabled.
     */
    private boolean isItemEnabled(int position) {
        if (mListView != null && mAdapter != null) {
            if (position >= 0 && position < mAdapter.getCount()) {
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item != null && item.itemType == TYPE_SELECT_CONTACT) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (contactItem.selected && !contactItem.enable) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Network availability is checked first, then that something is selected. The selection is
     * then sent either as a new room or as a join to mRoomId.
     */
    protected void confirm() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        if (mSelectedUids == null || getSelectedUidSize() == 0) {
            CommonUI.showError(this, getString(R.string.str_no_select_contact));
            return;
        }
        List<Long> uidList = null;
        Iterator<Long> iterator = mSelectedUids.iterator();
        if (iterator != null && iterator.hasNext()) {
            uidList = new ArrayList<>();
            while (iterator.hasNext()) {
                Long uid = iterator.next();
                if (uid == null) {
                    continue;
                }
                uidList.add(uid);
            }
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // A room is created when the screen was not opened for adding, or was opened for a user
        // operation. Otherwise the selection is joined to the existing room.
        if ((!mFromUserAdd) || mFromUserOper) {
            if (mFromUserOper) {
                if (uidList.isEmpty()) {
                    CommonUI.showTipInfo(this, R.string.str_im_add_member_tip);
                    return;
                }
                // In the user-operation mode the first preset uid is added to the new room's list
                // as well, as long as it parsed to a positive value.
                long uid = getFirstSelectedUid();
                if (uid > 0) {
                    uidList.add(uid);
                }
            } else {
                // With exactly one contact picked in plain create mode, no room is made: a
                // one-to-one chat opens with that contact's stored item and the shared selection
                // store is cleared.
                if (uidList.size() == 1) {
                    long uid = uidList.get(0);

                    toP2pChat(imMgr.getSelectedContact(uid));
                    imMgr.clearSelectedContact();
                    return;
                }
            }

            // A second tap while a create request is still in flight does nothing; the create
            // receiver resets the id to 0 when the reply arrives.
            if (mCreateRequestId == 0) {
                showBTWaittingDialog();
                mCreateRequestId = BTEngine.singleton().getImMgr().createRoom(uidList);
            }
        } else {
            if (mJoinRequestId == 0) {
                showBTWaittingDialog();
                mJoinRequestId = BTEngine.singleton().getImMgr().joinRoom(mRoomId, uidList);
                // The join path clears ImMgr's selection store as soon as the request is sent,
                // while the create path leaves it in place.
                imMgr.clearSelectedContact();
            }
        }
    }

    /**
     * Returns 0 when there is no preset uid or when the first entry does not parse as a number.
     * confirm skips 0 because it appends only positive values.
     */
    private long getFirstSelectedUid() {
        if (mSelectedUidList == null || mSelectedUidList.isEmpty()) {
            return 0;
        }
        String uid = mSelectedUidList.get(0);
        long lid = 0;
        try {
            lid = Long.valueOf(uid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lid;
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before the pending request in mRequestId is cancelled.
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        BTEngine.singleton().getImMgr().cancelRequest(mRequestId);
    }

    @Override
    public void onResume() {
        // mPause is cleared so reply handlers show errors again, and file loading restarts unless
        // the list is in the middle of scrolling.
        super.onResume();
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Hooks for search-result highlighting on contact and room rows; both are empty here, while
     * select rows always go through setSelectContactSearchTv.
     */
    protected void setContactSearchTv(IMContactItemView v, IMContactItem item) {
    }

    protected void setRoomSearchTv(IMContactItemView v, IMRoomItem item) {
    }

    /**
     * Passes the current keyword so the select row can mark the matched text.
     */
    private void setSelectContactSearchTv(IMContactSelectItemView v, IMContactItem item) {
        v.setContactSearchTv(mKey, item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, create and join failures are not shown to the user.
        mPause = true;
    }

    protected boolean fromDel() {
        return false;
    }

    /**
     * On non-group screens the home tab activity is brought forward first with CLEAR_TOP and
     * SINGLE_TOP, which closes the activities above it. The chat is then started on top. On group
     * screens this screen instead returns RESULT_OK and finishes.
     */
    protected void toRoomChat(final long roomId, final String roomName) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_chat_title", roomName);
        intent.putExtra("type", 1);
        intent.putExtra("im_from_contact", true);
        if (!isGroup()) {
            Intent intentHome = new Intent(this, MainHomeTabActivity.class);
            intentHome.putExtra("im_share", true);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentHome);
        }
        startActivity(intent);
        if (isGroup()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The chat gets "type" 2 when the contact's userId is 0, otherwise 0, plus the contact
     * serialised as JSON with Gson. This screen then finishes with the auto-finish result.
     */
    protected void toP2pChat(IMContactItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", item.userId);
        intent.putExtra("im_chat_title", item.nickname);
        if (item.userId == 0) {
            intent.putExtra("type", 2);
        } else {
            intent.putExtra("type", 0);
        }
        IMUsualContactV1 usualContact = buildUsualContact(item);
        if (usualContact != null) {
            String contactJson = GsonUtil.createGson().toJson(usualContact);
            intent.putExtra("im_usual_contact", contactJson);
        }
        startActivity(intent);

        finishWithResult();
    }

    /**
     * The relative label is prefixed with the baby's nickname unless it already contains it. With
     * nickname "Tom", description "dad" gives "Tomdad", while "Tom's dad" is kept as is. The title
     * is used when the description is empty, and the label is "" when both are empty.
     */
    private IMUsualContactV1 buildUsualContact(IMContactItem item) {
        IMUsualContactV1 usualContact = new IMUsualContactV1();
        usualContact.uid = item.userId;
        usualContact.avatar = item.avatar;
        usualContact.nickname = item.nickname;
        usualContact.isService = item.isService;
        usualContact.logTrackInfo = item.logTrackInfoV2;
        String nickname = null;
        BabyData babyData = BTEngine.singleton().getImMgr().getIMBabyDataByBid(item.bid);
        if (babyData != null) {
            nickname = babyData.getNickName();
        }
        if (!TextUtils.isEmpty(nickname)) {
            if (!TextUtils.isEmpty(item.description)) {
                if (item.description.contains(nickname)){
                    usualContact.relative = item.description;
                }else {
                    usualContact.relative = nickname + item.description;
                }
            } else {
                if (!TextUtils.isEmpty(item.title)) {
                    if (item.title.contains(nickname)){
                        usualContact.relative = item.title;
                    }else {
                        usualContact.relative = nickname + item.title;
                    }
                } else {
                    usualContact.relative = "";
                }
            }
        } else {
            if (!TextUtils.isEmpty(item.description)) {
                usualContact.relative = item.description;
            } else {
                if (!TextUtils.isEmpty(item.title)) {
                    usualContact.relative = item.title;
                } else {
                    usualContact.relative = "";
                }
            }
        }
        return usualContact;
    }

    protected void toUserDetail(long uid) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("im_from_p2p", true);
        intent.putExtra("im_from_contact", true);
        startActivity(intent);
    }

    protected void toUserDetail(IMContactItem item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", item.userId);
        intent.putExtra("im_from_p2p", true);
        intent.putExtra("im_from_contact", true);
        intent.putExtra("im_from_relative", true);
        intent.putExtra("im_qin_nickname", item.nickname);
        intent.putExtra("im_qin_relative", item.description);
        startActivity(intent);
    }

    /**
     * Builds the same record as buildUsualContact, except that a non-empty baby nickname is always
     * prefixed without the contains check, then stores it through ImMgr.
     */
    protected void saveIMUsualContact(IMContactItem item) {
        IMUsualContactV1 usualContact = new IMUsualContactV1();
        usualContact.uid = item.userId;
        usualContact.avatar = item.avatar;
        usualContact.nickname = item.nickname;
        usualContact.isService = item.isService;
        usualContact.logTrackInfo = item.logTrackInfoV2;
        String nickname = null;
        BabyData babyData = BTEngine.singleton().getImMgr().getIMBabyDataByBid(item.bid);
        if (babyData != null) {
            nickname = babyData.getNickName();
        }
        if (!TextUtils.isEmpty(nickname)) {
            if (!TextUtils.isEmpty(item.description)) {
                usualContact.relative = nickname + item.description;
            } else {
                if (!TextUtils.isEmpty(item.title)) {
                    usualContact.relative = nickname + item.title;
                } else {
                    usualContact.relative = "";
                }
            }
        } else {
            if (!TextUtils.isEmpty(item.description)) {
                usualContact.relative = item.description;
            } else {
                if (!TextUtils.isEmpty(item.title)) {
                    usualContact.relative = item.title;
                } else {
                    usualContact.relative = "";
                }
            }
        }
        BTEngine.singleton().getImMgr().saveIMUsualContact(usualContact);
    }

    /**
     * The "im_auto_finish" extra travels with RESULT_OK back to whichever activity started this
     * one.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("im_auto_finish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the UI thread because the update can arrive from the message looper. Every
     * IMContactItem row with the uid gets the new avatar, since a uid can appear more than once.
     * The adapter is created on first need or else refreshed, and only when something matched.
     */
    protected void updateUserInfo(final String avatar, final String nickname, final long uid) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean found = false;
                    if (mItems == null) {
                        return;
                    }
                    for (BaseItem item : mItems) {
                        if (item == null) {
                            continue;
                        }
                        if (item instanceof IMContactItem) {
                            IMContactItem contactItem = (IMContactItem) item;
                            if (contactItem.userId == uid) {
                                found = true;
                                contactItem.updateAvatar(avatar);
                                // Nicknames are refreshed only on community or search screens;
                                // other rows keep the name they were built with.
                                if (isCommunity() || isSearch()) {
                                    contactItem.updateNick(nickname);
                                }
                            }
                        }
                    }
                    if (found) {
                        if (mAdapter == null) {
                            mAdapter = new ContactAdapter();
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    protected boolean isCommunity() {
        return false;
    }

    protected boolean isShareTo() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // On screens that ask for it, the server update times of three contact groups are
        // recorded, and refreshUpdateTimes then reloads any list whose local copy is older.
        if (needGetUpdateTime()) {
            registerMessageReceiver("/im/contact/list/updateTime", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (BaseActivity.isMessageOK(msg)) {
                        IMContactGroupListRes res = (IMContactGroupListRes) msg.obj;
                        List<IMContactGroup> gruopList = res.getList();
                        if (gruopList == null) {
                            return;
                        }
                        for (IMContactGroup imGroup : gruopList) {
                            // Groups with a missing type or update time are skipped; only types 1,
                            // 4 and 3 are recorded, into the group, community and relative fields.
                            if (imGroup == null || imGroup.getType() == null || imGroup.getUpdateTime() == null) {
                                continue;
                            }
                            if (imGroup.getType() == 1) {
                                mGroupUpdateTime = imGroup.getUpdateTime();
                            } else if (imGroup.getType() == 4) {
                                mCommunityUpdateTime = imGroup.getUpdateTime();
                            } else if (imGroup.getType() == 3) {
                                mRelativeUpdateTime = imGroup.getUpdateTime();
                            }
                        }
                        refreshUpdateTimes();
                    }
                }
            });
        }

        if (needUpdateUserInfo()) {
            registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    // The new avatar and nickname arrive in the message bundle, and either may be
                    // null.
                    String avatar = bundle.getString("im_user_avatar", null);
                    String nickname = bundle.getString("im_chat_title", null);

                    // When msg.obj is not a Long the uid stays 0, so only rows whose userId is 0
                    // are updated.
                    long uid = 0;
                    try {
                        uid = (Long) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateUserInfo(avatar, nickname, uid);
                }
            });
        }

        // Create and join replies are handled only on screens that are not share-to, contact or
        // search screens.
        if (!isShareTo() && !isContact() && !isSearch()) {
            registerMessageReceiver("/im/room/create", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // The waiting dialog is hidden for every reply on this channel, including
                    // replies to requests from elsewhere, before the request id is checked.
                    hideBTWaittingDialog();

                    Bundle data = msg.getData();
                    int requestId = data.getInt("requestId", 0);
                    // Only the reply to this screen's own request is acted on, and clearing the id
                    // allows confirm to send again.
                    if (requestId != 0 && mCreateRequestId == requestId) {
                        mCreateRequestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            // The screen finishes before the chat is opened, and toRoomChat still
                            // starts the chat activity. A room without a name gets the default
                            // name string.
                            if (isCreate()) {
                                finish();
                            } else {
                                finishWithResult();
                            }

                            IMRoomRes imRoomRes = (IMRoomRes) msg.obj;
                            if (imRoomRes != null) {
                                IMRoom room = imRoomRes.getRoom();
                                if (room == null || room.getRoomId() == null) {
                                    return;
                                }
                                String roomName;
                                if (TextUtils.isEmpty(room.getName())) {
                                    roomName = getResources().getString(R.string.str_im_room_name_default);
                                } else {
                                    roomName = room.getName();
                                }
                                toRoomChat(room.getRoomId(), roomName);
                            }
                        } else {
                            if (!mPause) {
                                // Network failures are shown from the error code in arg1, and
                                // other failures from the server's error text.
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(ContactBaseListActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(ContactBaseListActivity.this, BaseActivity.getErrorInfo(msg));
                                }
                            }
                        }
                    }
                }
            });

            registerMessageReceiver("/im/room/user/join", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    hideBTWaittingDialog();

                    Bundle data = msg.getData();
                    int requestId = data.getInt("requestId", 0);
                    if (requestId != 0 && mJoinRequestId == requestId) {
                        mJoinRequestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            if (isCreate()) {
                                finish();
                            } else {
                                finishWithResult();
                            }
                        } else {
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(ContactBaseListActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(ContactBaseListActivity.this, BaseActivity.getErrorInfo(msg));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSend(int type, long id, String name, String message) {
        IMUsualContactV1 usualContact = null;
        if (type == 0) {
            IMContactItem item = findItemByUid(id);
            if (item != null) {
                usualContact = buildUsualContact(item);
                saveIMUsualContact(item);
            }
        }
        BTShareUtils.sendIMShare(mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, type, id, usualContact, message);
        CommonUI.showTipInfo(this, R.string.str_already_send);
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("im_check_chating_msg", msg);
        if (isShareTo()) {
            mSucceed = true;
            back();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hook used to leave share-to screens after a send; empty here.
     */
    protected void back() {
    }

    /**
     * Looks only at TYPE_CONTACT rows, so a contact shown only as a select row is not found and
     * onSend sends no usual-contact record.
     */
    private IMContactItem findItemByUid(long uid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_CONTACT) {
                    IMContactItem contact = (IMContactItem) item;
                    if (contact.userId == uid) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Renders mItems directly, so any change to mItems must be followed by notifyDataSetChanged.
     * Each row's view depends on its itemType and, for contact rows, on the visible flag.
     */
    public class ContactAdapter extends BaseAdapter {
        protected ContactAdapter() {

        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions are the only way to tell rows apart.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_SPACE + 1;
        }

        /**
         * A contact or select row whose IMContactItem is not visible reports TYPE_SPACE, so the
         * list never recycles a zero-height Space into a visible contact row or the other way
         * round.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            BaseItem item = (BaseItem) getItem(position);
            if (item.itemType == TYPE_SELECT_CONTACT || item.itemType == TYPE_CONTACT) {
                if (item instanceof IMContactItem) {
                    if (((IMContactItem) item).visible) {
                        type = item.itemType;
                    } else {
                        type = TYPE_SPACE;
                    }
                } else {
                    type = item.itemType;
                }

                return type;
            }
            return item.itemType;
        }

        @Override
        public boolean isEnabled(int position) {
            return isItemEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Item types not covered below inflate nothing and return null.
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            // A view is inflated only when none is recycled; a recycled view already has the right
            // layout because getItemViewType separates the types.
            if (v == null) {
                if (item.itemType == TYPE_CONTACT || item.itemType == TYPE_GROUP) {
                    if (item instanceof IMContactItem) {
                        if (((IMContactItem) item).visible) {
                            v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.contact_item_view, parent, false);
                        } else {
                            // Hidden contacts become a zero-height Space and are returned at once,
                            // skipping binding and analytics.
                            Space space = new Space(ContactBaseListActivity.this);
                            space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                            return space;
                        }
                    } else {
                        v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.contact_item_view, parent, false);
                    }
                } else if (item.itemType == TYPE_BABY || item.itemType == TYPE_CLASS) {
                    v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.im_baby_relative_view, parent, false);
                } else if (item.itemType == TYPE_CONTACT_TITLE) {
                    v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.contact_title_view, parent, false);
                    TitleHolder holder = new TitleHolder();
                    holder.titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
                    v.setTag(holder);
                } else if (item.itemType == TYPE_CONTACT_EMPTY) {
                    // The empty layout depends on select mode and is replaced by the share-to
                    // layout on share-to screens. It is forced to full width and mEmptyHeight
                    // tall.
                    int layoutId = mSelected ? R.layout.im_empty_select_contact : R.layout.im_empty_contact;
                    if (isShareTo()) {
                        layoutId = R.layout.im_share_to_empty;
                    }
                    v = LayoutInflater.from(ContactBaseListActivity.this).inflate(layoutId, parent, false);
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mEmptyHeight);
                    } else {
                        layoutParams.height = mEmptyHeight;
                        layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
                    }
                    v.setLayoutParams(layoutParams);
                } else if (item.itemType == TYPE_MORE) {
                    v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (item.itemType == TYPE_DIV) {
                    v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.custom_20px_div, parent, false);
                } else if (item.itemType == TYPE_SELECT_CONTACT) {
                    if (item instanceof IMContactItem) {
                        if (((IMContactItem) item).visible) {
                            v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.im_select_contact_item_view, parent, false);
                        } else {
                            Space space = new Space(ContactBaseListActivity.this);
                            space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                            return space;
                        }
                    } else {
                        v = LayoutInflater.from(ContactBaseListActivity.this).inflate(R.layout.im_select_contact_item_view, parent, false);
                    }
                }
            }
            // Binding runs for both fresh and recycled views. Hidden contact rows skip it because
            // their view is a Space.
            if (v != null) {
                if (item.itemType == TYPE_CONTACT) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (contactItem.visible) {
                        IMContactItemView itemView = (IMContactItemView) v;
                        itemView.setInfo(contactItem);
                        setContactSearchTv(itemView, contactItem);
                        // The gender default is set as the thumb before the loader fetches the
                        // real avatar into the same view.
                        itemView.setThumb(getGenderAvatar(contactItem));
                        BTImageLoader.loadImage(ContactBaseListActivity.this, contactItem.avatarItem, itemView);
                    }
                } else if (item.itemType == TYPE_BABY) {
                    IMBabyItem babyItem = (IMBabyItem) item;
                    IMBabyRelativeView itemView = (IMBabyRelativeView) v;
                    itemView.setInfo(babyItem);
                } else if (item.itemType == TYPE_CLASS) {
                    LitClassItem litClassItem = (LitClassItem) item;
                    IMBabyRelativeView itemView = (IMBabyRelativeView) v;
                    itemView.setInfo(litClassItem);
                } else if (item.itemType == TYPE_GROUP) {
                    IMRoomItem imRoomItem = (IMRoomItem) item;
                    IMContactItemView itemView = (IMContactItemView) v;
                    itemView.setInfo(imRoomItem);
                    setRoomSearchTv(itemView, imRoomItem);
                    // Room rows get no default thumb.
                    itemView.setThumb(null);
                    BTImageLoader.loadImage(ContactBaseListActivity.this, imRoomItem.avatarItem, itemView);
                } else if (item.itemType == TYPE_CONTACT_TITLE) {
                    IMContactTitleItem titleItem = (IMContactTitleItem) item;
                    TitleHolder holder = (TitleHolder) v.getTag();
                    if (holder != null) {
                        if (!TextUtils.isEmpty(titleItem.title)) {
                            holder.titleTv.setBTTextSmall(titleItem.title);
                        } else {
                            holder.titleTv.setText("");
                        }
                    }
                } else if (item.itemType == TYPE_CONTACT_EMPTY) {
                    // the empty view needs no binding
                } else if (item.itemType == TYPE_SELECT_CONTACT) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (contactItem.visible) {
                        IMContactSelectItemView itemView = (IMContactSelectItemView) v;
                        itemView.setInfo(contactItem);
                        setSelectContactSearchTv(itemView, contactItem);
                        itemView.setThumb(getGenderAvatar(contactItem));
                        BTImageLoader.loadImage(ContactBaseListActivity.this, contactItem.avatarItem, itemView);
                    }
                } else if (item.itemType == TYPE_MORE) {
                    MoreItemHolder holder = (MoreItemHolder) v.getTag();
                    if (holder != null) {
                        // The spinner shows only while a "more" load is in flight.
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                } else if (item.itemType == TYPE_DIV) {
                    Custom20pxDiv div = (Custom20pxDiv) v;
                    div.setInfo((Custom20PxItem) item);
                }
            }

            // Contact and room rows are reported to analytics with their log track info each time
            // they are bound.
            if (item.itemType == TYPE_CONTACT || item.itemType == TYPE_GROUP) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                AliAnalytics.instance.monitorMsgView(v, getPageNameWithId(), logTrackInfo);
            }
            return v;
        }

        /**
         * One male default bitmap is shared by every row. The soft reference lets the system
         * reclaim it under memory pressure, and getGenderAvatar decodes it again when that
         * happens.
         */
        private SoftReference<Bitmap> mMaleAvatarCache;

        /**
         * The item's own gender is used first, falling back to the cached IM user. Only male
         * contacts get a bitmap, reusing the cached one unless it was reclaimed or recycled; every
         * other gender returns null.
         */
        private Bitmap getGenderAvatar(IMContactItem item) {
            if (item == null) {
                return null;
            }
            String gender = null;
            if (TextUtils.isEmpty(item.gender)) {
                IMUser user = BTEngine.singleton().getImMgr().getIMUserById(item.userId);
                if (user != null) {
                    gender = user.getGender();
                }
            } else {
                gender = item.gender;
            }

            Bitmap defaultMale = null;
            if (ConfigUtils.isMan(gender)) {
                if (mMaleAvatarCache != null && mMaleAvatarCache.get() != null && !mMaleAvatarCache.get().isRecycled()) {
                    defaultMale = mMaleAvatarCache.get();
                } else {
                    defaultMale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    mMaleAvatarCache = new SoftReference<>(defaultMale);
                }
            }
            return defaultMale;
        }
    }

    /**
     * Caches the title text view on title rows so recycled views skip findViewById.
     */
    class TitleHolder {
        public MonitorTextView titleTv;
    }

    /**
     * Holds either a baby or a class so both can be ordered in one list; isBaby tells which field
     * is set.
     */
    public class LocalData {
        public BabyData babyData;
        public LitClass litClass;
        public boolean isBaby;

        public LocalData(BabyData babyData) {
            this.babyData = babyData;
            this.isBaby = true;
        }

        public LocalData(LitClass litClass) {
            this.litClass = litClass;
            this.isBaby = false;
        }
    }

    @Override
    public void onAvatarClick(long uid) {
        deleteSelectContact(uid);
    }

    /**
     * Unselects every matching select row, removes the uid from both selection stores, then
     * refreshes the button and avatar strip and flags that the data changed.
     */
    protected void deleteSelectContact(long uid) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_SELECT_CONTACT) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (contactItem.userId == uid) {
                        contactItem.selected = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        removeContact(uid);
        updateSelectBar();
        updateAvatarView();
        mDataChanged = true;
    }

    /**
     * Needs a layout with the search bar ids. It must run before updateAvatarView, which uses the
     * scroll view and the search icon found here.
     */
    protected void initSearchBar() {
        mSearchBar = findViewById(R.id.search_bar);
        mSearchBar.setVisibility(View.VISIBLE);

        mSearchAvatarScroll = (HorizontalScrollView) mSearchBar.findViewById(R.id.hs_avatar);
        mAvatarGroupView = (LinearLayout) mSearchBar.findViewById(R.id.ll_avatar);

        mSearchIcon = (ImageView) mSearchBar.findViewById(R.id.iv_search);

        mSearchEt = (MonitorEditText) mSearchBar.findViewById(R.id.search_et);

        mSearchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setCursorVisible(true);

            }
        });

        // Backspace on an empty search box works on the avatar strip: the first press marks the
        // last avatar and the next press removes that contact.
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = mSearchEt.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        removeLastAvatar();
                        return true;
                    }
                }
                return false;
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_NULL or IME_ACTION_NONE, such as a hardware enter key, hides the
                // keyboard. Other actions are left to the system.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    hideSoftKeyBoard(mSearchEt);
                    return true;
                }
                return false;
            }
        });

        mSearchEt.addTextChangedListener(mSearchTextWatcher);

        // Focus goes to the search box as soon as the bar is set up.
        mSearchEt.requestFocus();

    }

    /**
     * Brings the avatar strip in line with mSelectedUids: stale avatars are removed, missing ones
     * are added from ImMgr's selected store, and the search icon is toggled.
     */
    protected void updateAvatarView() {
        if (mAvatarGroupView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchAvatarScroll.getLayoutParams();
        // From 7 selected contacts on, the strip is capped at a fixed width and scrolls; below
        // that it wraps its content.
        if (mSelectedUids != null && mSelectedUids.size() >= 7) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.im_contact_search_view_max_width);
        } else {
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        mSearchAvatarScroll.setLayoutParams(layoutParams);

        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = mAvatarGroupView.getChildCount() - 1; i >= 0; i--) {
            View childAt = mAvatarGroupView.getChildAt(i);
            if (childAt != null && childAt instanceof IMContactAvatarView) {
                long uid = ((IMContactAvatarView) childAt).getUid();
                if (mSelectedUids == null || !mSelectedUids.contains(uid))
                    mAvatarGroupView.removeViewAt(i);
            }
        }
        // A selected uid with no avatar yet gets one only if ImMgr still holds its contact item;
        // otherwise it stays selected without an avatar.
        if (mSelectedUids != null) {
            Iterator<Long> iterator = mSelectedUids.iterator();
            while (iterator.hasNext()) {
                Long curLong = iterator.next();
                if (curLong == null) {
                    continue;
                }
                boolean exist = false;
                for (int i = 0; i < mAvatarGroupView.getChildCount(); i++) {
                    View childAt = mAvatarGroupView.getChildAt(i);
                    if (childAt != null && childAt instanceof IMContactAvatarView) {
                        if (curLong == ((IMContactAvatarView) childAt).getUid()) {
                            exist = true;
                            break;
                        }
                    }
                }

                if (!exist) {
                    IMContactItem contactItem = BTEngine.singleton().getImMgr().getSelectedContact(curLong);
                    if (contactItem != null) {
                        addAvatarView(contactItem);
                    }
                }
            }
        }

        // The search icon is hidden once any avatar is shown and shown again when the strip
        // empties.
        if (mAvatarGroupView.getChildCount() > 0) {
            mSearchIcon.setVisibility(View.GONE);
        } else {
            mSearchIcon.setVisibility(View.VISIBLE);
        }
        // Scrolling to the right end keeps the newest avatar in view. It is posted 150 ms later so
        // that it runs after the child changes above.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchAvatarScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 150);
        }
    }

    /**
     * Two-step delete: an unmarked last avatar is only marked, and an already-marked one is
     * deselected through deleteSelectContact.
     */
    private void removeLastAvatar() {
        if (mAvatarGroupView == null || mAvatarGroupView.getChildCount() <= 0) {
            return;
        }
        View childView = mAvatarGroupView.getChildAt(mAvatarGroupView.getChildCount() - 1);
        if (childView instanceof IMContactAvatarView) {
            IMContactAvatarView avatarView = (IMContactAvatarView) childView;
            if (avatarView.isChoosed()) {
                deleteSelectContact(avatarView.getUid());
            } else {
                avatarView.setChoosed(true);
            }
        }

    }

    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    // true only when the key has spaces and every part of it occurs in source
    protected boolean canAdd(String source, String key) {
        // Example: source "Zhang San" and key "zh san" split into "zh" and "san", both found
        // without case, so true; key "zh" alone has no space and gives false. Empty parts from
        // repeated spaces are skipped, so a key of only spaces matches any non-empty source.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key) && key.contains(" ")) {
            String[] keyArray = key.split(" ");
            boolean match = true;
            for (String curKey : keyArray) {
                if (TextUtils.isEmpty(curKey)) {
                    continue;
                }
                if (source.toLowerCase().contains(curKey.toLowerCase())) {
                    continue;
                }
                match = false;
                break;
            }
            result = match;
        }

        return result;
    }

    /**
     * One watcher drives both smiley rendering and the search.
     */
    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Smiley spans are applied to the edit text's own Editable as the user types.
            if (mSearchEt != null) {
                SmileyParser.getInstance().addSmileySpans(
                        ContactBaseListActivity.this, mSearchEt.getText());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A new search runs after every change, including the change made by
            // clearSearchContent.
            searchContact();
        }
    };

    /**
     * Drops null members, members with no class relationship and the signed-in user. The rest are
     * grouped as relationship 1, then 2, then any other value, and each group is ordered by visit
     * count. A null input gives null, and everything filtered out gives an empty list.
     */
    protected List<IMContactMember> sortMemberList(List<IMContactMember> list) {
        if (list == null) {
            return null;
        }
        List<IMContactMember> firstList = new ArrayList<>();
        List<IMContactMember> secondList = new ArrayList<>();
        List<IMContactMember> otherList = new ArrayList<>();
        List<IMContactMember> sortList = new ArrayList<>();
        for (IMContactMember item : list) {
            if (item == null || item.getRelShipWithClass() == null) {
                continue;
            }
            if (item.getUid() != null && item.getUid() == mUid) {
                continue;
            }
            if (item.getRelShipWithClass() == 1) {
                firstList.add(item);
            } else if (item.getRelShipWithClass() == 2) {
                secondList.add(item);
            } else {
                otherList.add(item);
            }
        }
        sortMember(firstList);
        sortMember(secondList);
        sortMember(otherList);
        sortList.addAll(firstList);
        sortList.addAll(secondList);
        sortList.addAll(otherList);

        return sortList;
    }

    /**
     * Orders by visit count, highest first, with a missing count treated as 0. Collections.sort is
     * stable, so members with equal counts keep their earlier order.
     */
    protected void sortMember(List<IMContactMember> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVisitNum((IMContactMember) lhs, (IMContactMember) rhs);
            }

            public int compareVisitNum(IMContactMember lhs, IMContactMember rhs) {
                int lVisit = 0;
                int rVisit = 0;
                if (lhs != null && lhs.getVisitNum() != null) {
                    lVisit = lhs.getVisitNum();
                }
                if (rhs != null && rhs.getVisitNum() != null) {
                    rVisit = rhs.getVisitNum();
                }
                if (lVisit > rVisit) {
                    return -1;
                } else if (lVisit == rVisit) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Same scheme as sortMemberList for relatives: right 1 comes first and all other rights
     * follow. Entries without a right, and the signed-in user, are dropped.
     */
    protected List<IMContactQin> sortRelativeList(List<IMContactQin> list) {
        if (list == null) {
            return null;
        }
        List<IMContactQin> firstList = new ArrayList<>();
        List<IMContactQin> secondList = new ArrayList<>();
        List<IMContactQin> sortList = new ArrayList<>();
        for (IMContactQin item : list) {
            if (item == null || item.getRight() == null) {
                continue;
            }
            if (item.getUid() != null && item.getUid() == mUid) {
                continue;
            }
            if (item.getRight() == 1) {
                firstList.add(item);
            } else {
                secondList.add(item);
            }
        }
        sort(firstList);
        sort(secondList);
        sortList.addAll(firstList);
        sortList.addAll(secondList);
        return sortList;
    }

    /**
     * Visit-count ordering for relatives, highest first; a null count is 0 and ties keep their
     * order.
     */
    protected void sort(List<IMContactQin> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVisitNum((IMContactQin) lhs, (IMContactQin) rhs);
            }

            public int compareVisitNum(IMContactQin lhs, IMContactQin rhs) {
                int lVisit = 0;
                int rVisit = 0;
                if (lhs != null && lhs.getVisitNum() != null) {
                    lVisit = lhs.getVisitNum();
                }
                if (rhs != null && rhs.getVisitNum() != null) {
                    rVisit = rhs.getVisitNum();
                }
                if (lVisit > rVisit) {
                    return -1;
                } else if (lVisit == rVisit) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * True when the list already has a contact or select row for the member's uid. A member
     * without a uid never matches. Rows of those two types must be IMContactItem because of the
     * cast.
     */
    protected boolean isItemExist(List<BaseItem> list, IMContactMember item) {
        if (list == null || list.isEmpty() || item == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            BaseItem curItem = list.get(i);
            if (curItem.itemType == TYPE_SELECT_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getUid() != null && contactItem.userId == item.getUid()) {
                    result = true;
                    break;
                }
            } else if (curItem.itemType == TYPE_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getUid() != null && contactItem.userId == item.getUid()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    protected boolean isItemExist(List<BaseItem> list, IMContactQin item) {
        if (list == null || list.isEmpty() || item == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            BaseItem curItem = list.get(i);
            if (curItem.itemType == TYPE_SELECT_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getUid() != null && contactItem.userId == item.getUid()) {
                    result = true;
                    break;
                }
            } else if (curItem.itemType == TYPE_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getUid() != null && contactItem.userId == item.getUid()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Community entries are matched by friend id rather than by uid.
     */
    protected boolean isItemExist(List<BaseItem> list, IMContactCommunity item) {
        if (list == null || list.isEmpty() || item == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            BaseItem curItem = list.get(i);
            if (curItem.itemType == TYPE_SELECT_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getFriendId() != null && contactItem.userId == item.getFriendId()) {
                    result = true;
                    break;
                }
            } else if (curItem.itemType == TYPE_CONTACT) {
                IMContactItem contactItem = (IMContactItem) curItem;
                if (item.getFriendId() != null && contactItem.userId == item.getFriendId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Leaves out null users and users whose status is 1. An empty input gives null, otherwise a
     * new list, which may be empty.
     */
    protected List<IMRoomUser> filterRemovedList(List<IMRoomUser> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<IMRoomUser> filterList = new ArrayList<>();
        for (IMRoomUser item : list) {
            if (item == null) {
                continue;
            }
            if (item.getStatus() != null && item.getStatus() == 1) {
                continue;
            }
            filterList.add(item);
        }
        return filterList;
    }

    /**
     * Leaves out the signed-in user and users without an id. The result list is created only when
     * something is kept, so a null input or no survivors both give null.
     */
    protected List<IMRoomUser> filterOwner(List<IMRoomUser> list) {
        if (list == null) {
            return null;
        }
        List<IMRoomUser> filterList = null;
        for (int i = 0; i < list.size(); i++) {
            IMRoomUser roomUser = list.get(i);
            if (roomUser == null || roomUser.getUserId() == null) {
                continue;
            }
            if (roomUser.getUserId() == mUid) {
                continue;
            }
            if (filterList == null) {
                filterList = new ArrayList<>();
            }
            filterList.add(roomUser);
        }
        return filterList;
    }

    /**
     * Only a non-empty box is cleared, so an already empty box is not changed and no extra search
     * is triggered.
     */
    protected void clearSearchContent() {
        if (mSearchEt != null && !TextUtils.isEmpty(mSearchEt.getText().toString())) {
            mSearchEt.setBTText("");
        }
    }

    /**
     * Prefixes the baby's nickname to the description, or to the title when the description is
     * empty. Nickname "Tom" with description "dad" gives "Tomdad"; with no nickname the plain
     * description or title is used, and "" when neither exists.
     */
    protected String getRelativeDes(IMContactItem item) {
        if (item == null) {
            return null;
        }
        String description = "";
        String nickname = null;
        BabyData babyData = BTEngine.singleton().getImMgr().getIMBabyDataByBid(item.bid);
        if (babyData != null) {
            nickname = babyData.getNickName();
        }
        if (!TextUtils.isEmpty(nickname)) {
            if (!TextUtils.isEmpty(item.description)) {
                description = nickname + item.description;
            } else if (!TextUtils.isEmpty(item.title)) {
                description = nickname + item.title;
            }
        } else if (!TextUtils.isEmpty(item.description)) {
            description = item.description;
        } else if (!TextUtils.isEmpty(item.title)) {
            description = item.title;
        }
        return description;
    }

    /**
     * Prefixes the class name only when a description exists: class "A" with "teacher" gives
     * "Ateacher". A class name with no description gives "" and the title is never used.
     */
    protected String getMemberDes(IMContactItem item) {
        if (item == null) {
            return null;
        }
        String description = "";
        String cln = null;
        LitClass litClass = BTEngine.singleton().getImMgr().getIMLitClassByCid(item.cid);
        if (litClass != null) {
            cln = litClass.getName();
        }
        if (!TextUtils.isEmpty(cln)) {
            if (!TextUtils.isEmpty(item.description)) {
                description = cln + item.description;
            }
        } else if (!TextUtils.isEmpty(item.description)) {
            description = item.description;
        }
        return description;
    }

    private void refreshUpdateTimes() {
        // Each type's server time is compared with the local one, and the list is requested from
        // the local time only when the server is ahead: a local time of 1000 against 2000 requests
        // the room list from 1000.
        long curUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(1);
        if (mGroupUpdateTime > curUpdateTime) {
            BTEngine.singleton().getImMgr().requestRoomList(curUpdateTime);
        }
        curUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(3);
        if (mRelativeUpdateTime > curUpdateTime) {
            BTEngine.singleton().getImMgr().requestBabyRelativeList(curUpdateTime);
        }
        curUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(4);
        if (mCommunityUpdateTime > curUpdateTime) {
            BTEngine.singleton().getImMgr().requestCommunityFans(curUpdateTime, true);
        }
    }

    /**
     * Walks the babies and classes in sortBabyAndClass order and collects their relatives and
     * members whose fields contain the keyword without case. For a keyword with Chinese
     * characters, entries that pass canAdd also match. With select true, rows become select rows
     * carrying their selection state; otherwise they are plain contact rows.
     */
    protected List<BaseItem> searchRelative(boolean select) {
        if (TextUtils.isEmpty(mKey)) {
            return null;
        }
        List<BaseItem> list = new ArrayList<>();
        // isChinese turns on the extra canAdd matching and the canAdd flag on result rows.
        Matcher matcher = RegexUtils.CHINESE.matcher(mKey);
        boolean isChinese = false;
        if (matcher != null && matcher.find()) {
            isChinese = true;
        }
        ArrayList<Long> curList = null;
        ArrayList<Long> defList = null;
        if (select) {
            curList = getCurSelectedList();
            defList = convertLong(mSelectedUidList);
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        List<BabyData> babyList = imMgr.getIMBabyDatas();
        List<LitClass> classList = imMgr.getIMLitClassList();
        // Copies are passed because sortBabyAndClass removes entries from the lists it is given,
        // which keeps ImMgr's own lists intact.
        List<LocalData> localList = sortBabyAndClass(new ArrayList<>(babyList), new ArrayList<>(classList));
        if (localList == null || localList.isEmpty()) {
            return list;
        }
        for (int i = 0; i < localList.size(); i++) {
            LocalData localItem = localList.get(i);
            if (localItem == null) {
                continue;
            }

            if (localItem.isBaby) {
                BabyData babyData = localItem.babyData;
                if (babyData == null || babyData.getBID() == null) {
                    continue;
                }
                long bid = babyData.getBID();

                List<IMContactQin> relativeList = sortRelativeList(BTEngine.singleton().getImMgr().getQinListByBid(bid));
                if (relativeList == null || relativeList.isEmpty()) {
                    continue;
                }
                for (IMContactQin relativeItem : relativeList) {
                    if (relativeItem == null) {
                        continue;
                    }
                    // A person linked to several babies or classes is listed once, under the first
                    // one reached in the sorted order.
                    if (isItemExist(list, relativeItem)) {
                        continue;
                    }
                    boolean namePinyinMatch = false;
                    boolean relationMatch = false;
                    boolean nameMatch = false;
                    boolean ppy = false;
                    boolean qn = false;
                    boolean qr = false;
                    // ppy tests the baby's nickname, qn the relative's screen name and qr the
                    // relation, so a relative can match through the baby's name alone.
                    if (!TextUtils.isEmpty(babyData.getNickName())) {
                        ppy = babyData.getNickName().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (!TextUtils.isEmpty(relativeItem.getScreenName())) {
                        qn = relativeItem.getScreenName().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (!TextUtils.isEmpty(relativeItem.getRelative())) {
                        qr = relativeItem.getRelative().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (isChinese) {
                        if (!TextUtils.isEmpty(babyData.getNickName())) {
                            namePinyinMatch = canAdd(babyData.getNickName(), mKey);
                        }

                        if (!TextUtils.isEmpty(relativeItem.getScreenName())) {
                            nameMatch = canAdd(relativeItem.getScreenName(), mKey);
                        }
                        if (!TextUtils.isEmpty(relativeItem.getRelative())) {
                            relationMatch = canAdd(relativeItem.getRelative(), mKey);
                        }

                        if (!ppy && !qn && !qr && !namePinyinMatch && !nameMatch && !relationMatch) {
                            continue;
                        }

                        IMContactItem relativeViewItem;
                        if (select) {
                            relativeViewItem = new IMContactItem(TYPE_SELECT_CONTACT, relativeItem);
                            relativeViewItem.description = getRelativeDes(relativeViewItem);
                            relativeViewItem.canAdd = relationMatch || nameMatch || namePinyinMatch;
                            // Preset uids are shown selected and locked; uids in the live
                            // selection are selected but can still be changed.
                            if (containUid(defList, relativeViewItem.userId)) {
                                relativeViewItem.selected = true;
                                relativeViewItem.enable = false;
                            } else if (containUid(curList, relativeViewItem.userId)) {
                                relativeViewItem.selected = true;
                            } else {
                                relativeViewItem.selected = false;
                            }
                        } else {
                            relativeViewItem = new IMContactItem(TYPE_CONTACT, relativeItem);
                            relativeViewItem.description = getRelativeDes(relativeViewItem);
                            relativeViewItem.canAdd = relationMatch || nameMatch || namePinyinMatch;
                        }
                        list.add(relativeViewItem);
                    } else {
                        if (!ppy && !qn && !qr) {
                            continue;
                        }

                        IMContactItem relativeViewItem;
                        if (select) {
                            relativeViewItem = new IMContactItem(TYPE_SELECT_CONTACT, relativeItem);
                            relativeViewItem.description = getRelativeDes(relativeViewItem);
                            if (containUid(defList, relativeViewItem.userId)) {
                                relativeViewItem.selected = true;
                                relativeViewItem.enable = false;
                            } else if (containUid(curList, relativeViewItem.userId)) {
                                relativeViewItem.selected = true;
                            } else {
                                relativeViewItem.selected = false;
                            }
                        } else {
                            relativeViewItem = new IMContactItem(TYPE_CONTACT, relativeItem);
                            relativeViewItem.description = getRelativeDes(relativeViewItem);
                        }

                        list.add(relativeViewItem);
                    }
                }
            } else {
                LitClass litClass = localItem.litClass;
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                long cid = litClass.getCid();
                // Class members are matched the same way, against the class name, the member's
                // screen name and the member's title.
                List<IMContactMember> memberList = sortMemberList(BTEngine.singleton().getImMgr().getMemberListByCid(cid));

                if (memberList == null || memberList.isEmpty()) {
                    continue;
                }

                for (IMContactMember memberItem : memberList) {
                    if (memberItem == null) {
                        continue;
                    }
                    if (isItemExist(list, memberItem)) {
                        continue;
                    }
                    boolean namePinyinMatch = false;
                    boolean relationMatch = false;
                    boolean nameMatch = false;
                    boolean ppy = false;
                    boolean qn = false;
                    boolean qr = false;

                    if (!TextUtils.isEmpty(litClass.getName())) {
                        ppy = litClass.getName().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (!TextUtils.isEmpty(memberItem.getScreenName())) {
                        qn = memberItem.getScreenName().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (!TextUtils.isEmpty(memberItem.getTitle())) {
                        qr = memberItem.getTitle().toLowerCase().contains(mKey.toLowerCase());
                    }

                    if (isChinese) {
                        if (!TextUtils.isEmpty(litClass.getName())) {
                            namePinyinMatch = canAdd(litClass.getName(), mKey);
                        }

                        if (!TextUtils.isEmpty(memberItem.getScreenName())) {
                            nameMatch = canAdd(memberItem.getScreenName(), mKey);
                        }

                        if (!TextUtils.isEmpty(memberItem.getTitle())) {
                            relationMatch = canAdd(memberItem.getTitle(), mKey);
                        }

                        if (!ppy && !qn && !qr && !namePinyinMatch && !nameMatch && !relationMatch) {
                            continue;
                        }
                        IMContactItem memberViewItem;
                        if (select) {
                            memberViewItem = new IMContactItem(TYPE_SELECT_CONTACT, memberItem);
                            memberViewItem.description = getMemberDes(memberViewItem);
                            memberViewItem.canAdd = relationMatch || nameMatch || namePinyinMatch;
                            if (containUid(defList, memberViewItem.userId)) {
                                memberViewItem.selected = true;
                                memberViewItem.enable = false;
                            } else if (containUid(curList, memberViewItem.userId)) {
                                memberViewItem.selected = true;
                            } else {
                                memberViewItem.selected = false;
                            }
                        } else {
                            memberViewItem = new IMContactItem(TYPE_CONTACT, memberItem);
                            memberViewItem.description = getMemberDes(memberViewItem);
                            memberViewItem.canAdd = relationMatch || nameMatch || namePinyinMatch;
                        }
                        list.add(memberViewItem);

                    } else {
                        if (!ppy && !qn && !qr) {
                            continue;
                        }
                        IMContactItem memberViewItem;
                        if (select) {
                            memberViewItem = new IMContactItem(TYPE_SELECT_CONTACT, memberItem);
                            memberViewItem.description = getMemberDes(memberViewItem);
                            if (containUid(defList, memberViewItem.userId)) {
                                memberViewItem.selected = true;
                                memberViewItem.enable = false;
                            } else if (containUid(curList, memberViewItem.userId)) {
                                memberViewItem.selected = true;
                            } else {
                                memberViewItem.selected = false;
                            }
                        } else {
                            memberViewItem = new IMContactItem(TYPE_CONTACT, memberItem);
                            memberViewItem.description = getMemberDes(memberViewItem);
                        }
                        list.add(memberViewItem);
                    }
                }
            }
        }

        // Outside select mode, the last contact row is flagged last.
        if (!select && !list.isEmpty()) {
            BaseItem item = list.get(list.size() - 1);
            if (item != null && item.itemType == TYPE_CONTACT) {
                ((IMContactItem) item).last = true;
            }
        }
        return list;
    }

    /**
     * Matches only community entries with a screen name, against that name alone. An empty cache
     * gives an empty list, while an empty keyword gives null.
     */
    protected List<BaseItem> searchFans(boolean select) {
        if (TextUtils.isEmpty(mKey)) {
            return null;
        }
        Matcher matcher = RegexUtils.CHINESE.matcher(mKey);
        // The CHINESE pattern gets a single find; any Chinese character in the keyword enables
        // canAdd matching.
        boolean isChinese = matcher.find();
        List<IMContactCommunity> communities = BTEngine.singleton().getImMgr().getCommunityCache();
        ArrayList<Long> curList = null;
        ArrayList<Long> defList = null;
        if (select) {
            curList = getCurSelectedList();
            defList = convertLong(mSelectedUidList);
        }
        List<BaseItem> list = new ArrayList<>();
        if (communities == null || communities.isEmpty()) {
            return list;
        }
        for (IMContactCommunity community : communities) {
            if (community == null || TextUtils.isEmpty(community.getScreenName())) {
                continue;
            }
            boolean ppy = community.getScreenName().toLowerCase().contains(mKey.toLowerCase());

            if (isChinese) {
                boolean nameMatch = canAdd(community.getScreenName(), mKey);

                if (!ppy && !nameMatch) {
                    continue;
                }
                IMContactItem communityItem;
                if (select) {
                    communityItem = new IMContactItem(TYPE_SELECT_CONTACT, community);
                    communityItem.canAdd = nameMatch;

                    if (containUid(defList, communityItem.userId)) {
                        communityItem.selected = true;
                        communityItem.enable = false;
                    } else if (containUid(curList, communityItem.userId)) {
                        communityItem.selected = true;
                    } else {
                        communityItem.selected = false;
                    }
                } else {
                    communityItem = new IMContactItem(TYPE_CONTACT, community);
                    communityItem.canAdd = nameMatch;
                }
                list.add(communityItem);
            } else {
                if (!ppy) {
                    continue;
                }
                IMContactItem communityItem;
                if (select) {
                    communityItem = new IMContactItem(TYPE_SELECT_CONTACT, community);
                    if (containUid(defList, communityItem.userId)) {
                        communityItem.selected = true;
                        communityItem.enable = false;
                    } else if (containUid(curList, communityItem.userId)) {
                        communityItem.selected = true;
                    } else {
                        communityItem.selected = false;
                    }
                } else {
                    communityItem = new IMContactItem(TYPE_CONTACT, community);
                }
                list.add(communityItem);
            }
        }
        if (!select && !list.isEmpty()) {
            BaseItem item = list.get(list.size() - 1);
            if (item != null && item.itemType == TYPE_CONTACT) {
                ((IMContactItem) item).last = true;
            }
        }
        return list;
    }

    /**
     * Matches cached usual contacts on nickname (ppy) and relative label (qn). Unlike searchFans
     * it returns null when the cache is empty, so callers must handle null here too. It does not
     * flag the last row.
     */
    protected List<BaseItem> searchInUsualContact(boolean select) {
        if (TextUtils.isEmpty(mKey)) {
            return null;
        }
        Matcher matcher = RegexUtils.CHINESE.matcher(mKey);
        boolean isChinese = matcher.find();
        List<IMUsualContactV1> usualContactV1s = BTEngine.singleton().getImMgr().getIMUsualContactCache();
        ArrayList<Long> curList = null;
        ArrayList<Long> defList = null;
        if (select) {
            curList = getCurSelectedList();
            defList = convertLong(mSelectedUidList);
        }
        if (usualContactV1s == null || usualContactV1s.isEmpty()) {
            return null;
        }
        List<BaseItem> list = new ArrayList<>();
        for (IMUsualContactV1 contact : usualContactV1s) {
            if (contact == null) {
                continue;
            }
            boolean nameMatch = false;
            boolean relationMatch = false;
            boolean ppy = false;
            boolean qn = false;
            if (!TextUtils.isEmpty(contact.nickname)) {
                ppy = contact.nickname.toLowerCase().contains(mKey.toLowerCase());
            }
            if (!TextUtils.isEmpty(contact.relative)) {
                qn = contact.relative.toLowerCase().contains(mKey.toLowerCase());
            }

            if (isChinese) {
                if (!TextUtils.isEmpty(contact.nickname)) {
                    nameMatch = canAdd(contact.nickname, mKey);
                }
                if (!TextUtils.isEmpty(contact.relative)) {
                    relationMatch = canAdd(contact.relative, mKey);
                }

                if (!ppy && !qn && !nameMatch && !relationMatch) {
                    continue;
                }
                IMContactItem contactItem;
                if (select) {
                    contactItem = new IMContactItem(TYPE_SELECT_CONTACT, contact);
                    contactItem.canAdd = nameMatch || relationMatch;
                    if (containUid(defList, contactItem.userId)) {
                        contactItem.selected = true;
                        contactItem.enable = false;
                    } else if (containUid(curList, contactItem.userId)) {
                        contactItem.selected = true;
                    } else {
                        contactItem.selected = false;
                    }
                } else {
                    contactItem = new IMContactItem(TYPE_CONTACT, contact);
                    contactItem.canAdd = nameMatch || relationMatch;
                }
                list.add(contactItem);

            } else {
                if (!ppy && !qn) {
                    continue;
                }
                IMContactItem contactItem;
                if (select) {
                    contactItem = new IMContactItem(TYPE_SELECT_CONTACT, contact);
                    if (containUid(defList, contactItem.userId)) {
                        contactItem.selected = true;
                        contactItem.enable = false;
                    } else if (containUid(curList, contactItem.userId)) {
                        contactItem.selected = true;
                    } else {
                        contactItem.selected = false;
                    }
                } else {
                    contactItem = new IMContactItem(TYPE_CONTACT, contact);
                }
                list.add(contactItem);
            }
        }

        return list;
    }

    /**
     * Orders babies and classes for searchRelative. Babies with order above 0 come first, highest
     * order first, then classes with order above 0 the same way, then classes by right 1, 2 and 3
     * and the remaining classes. After them come babies created by the signed-in user, babies with
     * right 1, babies whose relationship isOlder accepts, and then the rest. Both input lists are
     * changed.
     */
    protected List<LocalData> sortBabyAndClass(List<BabyData> babyList, List<LitClass> classList) {
        List<LocalData> result = new ArrayList<>();

        List<BabyData> babies1 = new ArrayList<>();
        for (BabyData item : babyList) {
            if (item == null) {
                continue;
            }
            int order = 0;
            if (item.getBabyOrder() != null) {
                order = item.getBabyOrder();
            }

            if (order > 0) {
                babies1.add(item);
            }
        }
        // Each bucket is removed from the working list once taken, so later buckets, and the final
        // remainder, never pick the same entry twice.
        babyList.removeAll(babies1);
        if (babies1.size() > 1) {
            // Sorts by baby order from highest to lowest; every entry here has an order above 0.
            Collections.sort(babies1, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBabyOrder((BabyData) lhs, (BabyData) rhs);
                }

                public int compareBabyOrder(BabyData lhs, BabyData rhs) {
                    int l = 0;
                    int r = 0;
                    if (lhs.getBabyOrder() == null) {
                        l = 0;
                    } else {
                        l = lhs.getBabyOrder();
                    }
                    if (rhs.getBabyOrder() == null) {
                        r = 0;
                    } else {
                        r = rhs.getBabyOrder();
                    }
                    if (l > r) {
                        return -1;
                    } else if (l == r) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!babies1.isEmpty()) {
            addBabies(result, babies1);
        }

        List<LitClass> class1 = new ArrayList<>();
        int order = 0;
        for (LitClass item : classList) {
            if (item == null) {
                continue;
            }
            order = 0;
            if (item.getOrder() != null) {
                order = item.getOrder();
            }

            if (order > 0) {
                class1.add(item);
            }
        }
        classList.removeAll(class1);
        if (class1.size() > 1) {
            Collections.sort(class1, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareClassOrder((LitClass) lhs, (LitClass) rhs);
                }

                public int compareClassOrder(LitClass lhs, LitClass rhs) {
                    int l = 0;
                    int r = 0;
                    if (lhs.getOrder() == null) {
                        l = 0;
                    } else {
                        l = lhs.getOrder();
                    }
                    if (rhs.getOrder() == null) {
                        r = 0;
                    } else {
                        r = rhs.getOrder();
                    }
                    if (l > r) {
                        return -1;
                    } else if (l == r) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!class1.isEmpty()) {
            addClasses(result, class1);
        }

        // The right buckets skip classes without a right, so those classes, and null entries, end
        // up in the remainder added below.
        class1 = new ArrayList<>();
        for (LitClass classData : classList) {
            if (classData == null || classData.getRight() == null) {
                continue;
            }

            if (classData.getRight() == 1) {
                class1.add(classData);
            }
        }
        classList.removeAll(class1);
        if (!class1.isEmpty()) {
            addClasses(result, class1);
        }

        class1 = new ArrayList<>();
        for (LitClass classData : classList) {
            if (classData == null || classData.getRight() == null) {
                continue;
            }

            if (classData.getRight() == 2) {
                class1.add(classData);
            }
        }
        classList.removeAll(class1);
        if (!class1.isEmpty()) {
            addClasses(result, class1);
        }

        class1 = new ArrayList<>();
        for (LitClass classData : classList) {
            if (classData == null || classData.getRight() == null) {
                continue;
            }

            if (classData.getRight() == 3) {
                class1.add(classData);
            }
        }
        classList.removeAll(class1);
        if (!class1.isEmpty()) {
            addClasses(result, class1);
        }
        // Whatever is left, including null entries, is appended; null entries become LocalData
        // with a null payload, which searchRelative skips.
        if (!classList.isEmpty()) {
            addClasses(result, classList);
        }

        List<BabyData> babies = new ArrayList<>();
        for (BabyData item : babyList) {
            // Babies without a creator are not taken here and can still fall into a later bucket.
            if (item == null || item.getCreator() == null || item.getCreator() != BTEngine.singleton().getUserMgr().getUID()) {
                continue;
            }
            babies.add(item);
        }
        babyList.removeAll(babies);
        if (!babies.isEmpty()) {
            addBabies(result, babies);
        }

        babies = new ArrayList<>();
        for (BabyData item : babyList) {
            if (item == null || item.getRight() == null) {
                continue;
            }
            if (item.getRight() == 1) {
                babies.add(item);
            }
        }

        babyList.removeAll(babies);
        if (!babies.isEmpty()) {
            addBabies(result, babies);
        }

        babies = new ArrayList<>();
        for (BabyData item : babyList) {
            if (item == null || item.getRelationship() == null) {
                continue;
            }
            // Babies without a relationship are skipped here and end up in the remainder.
            if (ConfigUtils.isOlder(item.getRelationship())) {
                babies.add(item);
            }
        }

        babyList.removeAll(babies);
        if (!babies.isEmpty()) {
            addBabies(result, babies);
        }
        if (!babyList.isEmpty()) {
            addBabies(result, babyList);
        }

        return result;
    }

    /**
     * Wraps each baby as LocalData in list order; null or empty input adds nothing.
     */
    private void addBabies(List<LocalData> localList, List<BabyData> babyList) {
        if (babyList == null || babyList.isEmpty()) {
            return;
        }
        for (BabyData item : babyList) {
            LocalData localItem = new LocalData(item);
            localList.add(localItem);
        }
    }

    /**
     * Wraps each class as LocalData in list order; null or empty input adds nothing.
     */
    private void addClasses(List<LocalData> localList, List<LitClass> classList) {
        if (classList == null || classList.isEmpty()) {
            return;
        }
        for (LitClass item : classList) {
            LocalData localItem = new LocalData(item);
            localList.add(localItem);
        }
    }
}
