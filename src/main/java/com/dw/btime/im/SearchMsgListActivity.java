/*
 * Searches the text messages of one chat, which is a one-to-one chat, a room or the service chat,
 * chosen by the "type" intent extra, and lists the matches with the keyword highlighted.
 * searchMessages stores the keyword and sends a request through the engine's IM manager. A reply
 * comes back to one of three receivers registered in onRegisterMessageReceiver. That receiver
 * hands its list to updateResults, which keeps only text messages and refreshes SearchAdapter. The
 * adapter and the receivers share keyword, searchFailed and the inherited mItems. Tapping a row
 * opens ChatActivity at that message id.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchMsgListActivity extends BTListBaseActivity {
    private EditText keyEditText;
    private TextView searchView;

    private ImageView cleanButton;
    /**
     * Last keyword sent to the server; it is null until the first search. The adapter also reads
     * it to decide which part of each row to highlight.
     */
    private String keyword;
    /**
     * Set by each search reply. It is true when the last reply was not OK, which lets the same
     * keyword be sent again.
     */
    private boolean searchFailed;
    private SearchAdapter adapter;
    // 0: user chat, 1: room chat, 2: service chat
    private int type = 0;
    /**
     * Id of the chat partner, used for user and service chats, and sent as the target of the
     * user-chat search.
     */
    private long uid;
    private long roomId;
    /**
     * Signed-in user's id from the user manager, passed with every user-chat search.
     */
    private long myUid;

    /**
     * Room avatar and name are read once in onCreate; the avatar is put on every room result row.
     */
    private String roomAvatar;
    private String roomName;
    /**
     * Title handed to ChatActivity for user and service chats.
     */
    private String chatTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, so an intent without "type" is treated as a user chat.
        type = getIntent().getIntExtra("type", 0);
        uid = getIntent().getLongExtra("uid", 0);
        roomId = getIntent().getLongExtra("room_id", 0);
        myUid = BTEngine.singleton().getUserMgr().getUID();

        if (type == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            // If the room is not found, roomName stays null and the row click falls back to the
            // default room name string.
            if (room != null) {
                roomAvatar = room.getAvatar();
                roomName = room.getName();
            }
        } else if (type == 0) {
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                // The nickname is preferred; the screen name is used only when the nickname is
                // empty.
                chatTitle = TextUtils.isEmpty(user.getNickname()) ? user.getScreenName() : user.getNickname();
            }
        } else if (type == 2) {
            chatTitle = getResources().getString(R.string.str_im_service);
        }

        setContentView(R.layout.im_search_list);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view takes all touches so rows under it cannot be tapped.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);
        cleanButton = (ImageView)findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEditText != null) {
                    keyEditText.setText("");
                }
            }
        });

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press or drag on the list hides the keyboard; returning false leaves
                // scrolling and item clicks working.
                if (event.getAction() ==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // The list index counts header views, so it is shifted back into adapter range.
                // For example, with one header a tap at index 3 maps to item 2.
                int position = i - mListView.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    ImMessageItem item = (ImMessageItem) adapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (type == 1) {
                        startRoomChat(roomId, TextUtils.isEmpty(roomName) ?
                                getResources().getString(R.string.str_im_room_name_default) : roomName, item.mid);
                    } else if (type == 0 || type == 2) {
                        startUserChat(uid, chatTitle, item.mid);
                    }
                }
            }
        });
        searchView = (TextView) findViewById(R.id.search_tv);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMessages();
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSearch();
            }
        });

        keyEditText = (EditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search key runs the same search as tapping the search text view.
                if ((i == EditorInfo.IME_ACTION_SEARCH)) {
                    searchMessages();
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clean button is shown only while the field has text.
                setCleanVisible(!TextUtils.isEmpty(editable));
            }
        });
        keyEditText.requestFocus();

        // State 0 is the idle state with no request out; searchMessages sets 1 and every reply
        // sets 0 again.
        setState(0, false, false, false);
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        // Only startRoomChat uses request code 153, so only a return from a room chat can close
        // this screen. It closes when that chat reports im_leave_room as true.
        if (requestCode == 153) {
            if (data != null) {
                boolean leave = data.getBooleanExtra("im_leave_room", false);
                if (leave) {
                    finish();
                }
            }
        }
    }

    private void startRoomChat(long ri, String title, long msgId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("room_id", ri);
        intent.putExtra("im_msg_id", msgId);
        intent.putExtra("im_chat_title", title);
        intent.putExtra("type", 1);
        // A result is requested so that leaving the room from the chat also closes this search.
        startActivityForResult(intent, 153);
    }

    private void startUserChat(long ui, String title, long msgId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", ui);
        intent.putExtra("im_msg_id", msgId);
        intent.putExtra("im_chat_title", title);
        intent.putExtra("type", type);

        // No result is requested, so returning from a user or service chat keeps the search open.
        startActivity(intent);
    }

    private void searchMessages() {
        String str = keyEditText.getText().toString().trim();
        // An empty keyword, or one equal to the last search that did not fail, sends nothing. The
        // keyword is stored before the request goes out, so the same text is not requested again
        // unless the last request failed.
        if (TextUtils.isEmpty(str) || (TextUtils.equals(str, keyword) && !searchFailed)) {
            return;
        }
        // Cleared before the request goes out; the reply sets it again.
        searchFailed = false;
        try {
            keyEditText.setSelection(str.length());
        }catch (Exception e) {
            e.printStackTrace();
        }
        keyword = str;
        setState(1, false, false, false);
        // Only one of the three requests is sent, matching the chat type. Its reply arrives under
        // the matching receiver key.
        if (type == 0) {
            BTEngine.singleton().getImMgr().requestUserMsgSearch(myUid, uid, keyword);
        } else if (type == 1) {
            BTEngine.singleton().getImMgr().requestRoomMsgSearch(roomId, keyword);
        } else if (type == 2) {
            BTEngine.singleton().getImMgr().requestServiceMsgSearch(keyword);
        }
        hideKeyboard(keyEditText);
        if (mListView != null) {
            // Scrolls back to the first row so new results start at the top.
            mListView.setSelection(0);
        }
    }

    private void exitSearch() {
        hideKeyboard(keyEditText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Visibility is changed only when it differs from the wanted state, and hiding uses GONE.
     */
    private void setCleanVisible(boolean b) {
        if(cleanButton != null){
            int visibility = cleanButton.getVisibility();
            if(b){
                if ((visibility == View.INVISIBLE|| visibility == View.GONE)) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            }else{
                if(visibility == View.VISIBLE){
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener listener;
        listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                // A failed reply marks the keyword as retryable; see searchMessages.
                searchFailed = !isMessageOK(msg);
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        // updateResults reads only the list that matches type. A room reply
                        // received while type is 0 or 2 therefore yields an empty list and shows
                        // the empty view.
                        updateResults(res.getRoomMsgList(), null, null);
                    }
                }else if(mItems == null || mItems.isEmpty()){
                   setEmptyVisible(false, false, null);
                }
            }
        };
        registerMessageReceiver("im_room_msg_search", listener);

        listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                searchFailed = !isMessageOK(msg);
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        updateResults(null, res.getUserMsgList(), null);
                    }
                }else if(mItems == null || mItems.isEmpty()){
                    setEmptyVisible(false, false, null);
                }
            }
        };
        registerMessageReceiver("im_user_msg_search", listener);

        listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                searchFailed = !isMessageOK(msg);
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        updateResults(null, null, res.getServiceMsgList());
                    }
                }else if(mItems == null || mItems.isEmpty()){
                    setEmptyVisible(false, false, null);
                }
            }
        };
        registerMessageReceiver("im_service_msg_search", listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsScroll comes from the base class; file loading restarts on resume only when the list
        // is not scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaches the adapter so the list no longer holds it after the screen is destroyed.
            mListView.setAdapter(null);
        }
    }

    /**
     * Builds the rows from the list that matches type and ignores the other two arguments. Null
     * entries and any message whose type is not MT_TEXT are skipped. The last flag compares
     * against the source list's size. For example, with three messages where the third is an
     * image, the two text rows are both built with last set to false.
     */
    private void updateResults(List<IMRoomMessageV1>  roomItems, List<IMUserMessageV1> userItems, List<IMServiceMessageV1> serviceItems) {
        List<BaseItem> items = new ArrayList<>();
        if (type == 1) {
            if (roomItems != null) {
                for (int i = 0; i < roomItems.size(); i++) {
                    IMRoomMessageV1 msg = roomItems.get(i);
                    if (msg == null  || msg.getType() != com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                        continue;
                    }
                    ImMessageItem item = new ImMessageItem(0, msg);
                    item.last = (i == roomItems.size() - 1);
                    // Room messages carry no per-row avatar here, so the room's avatar is used for
                    // each one.
                    item.setAvatar(roomAvatar);
                    items.add(item);
                }
            }
        } else if (type == 0) {
            if (userItems != null) {
                for (int i = 0; i < userItems.size(); i++) {
                    IMUserMessageV1 msg = userItems.get(i);
                    if (msg == null || msg.getType() != com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                        continue;
                    }
                    ImMessageItem item = new ImMessageItem(0, msg);
                    item.last = (i == userItems.size() - 1);
                    items.add(item);
                }
            }
        } else if (type == 2) {
            if (serviceItems != null) {
                for (int i = 0; i < serviceItems.size(); i++) {
                    IMServiceMessageV1 msg = serviceItems.get(i);
                    if (msg == null || msg.getType() != com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                        continue;
                    }
                    ImMessageItem item = new ImMessageItem(0, msg);
                    item.last = (i == serviceItems.size() - 1);
                    items.add(item);
                }
            }
        }

        // The whole list is replaced, not appended. An empty result shows the search-empty text
        // and image instead of a blank list.
        mItems = items;
        if (mItems.isEmpty()) {
            DWViewUtils.setEmptyViewVisibleV2(mEmpty, this, true, false, getResources().getString(R.string.str_community_search_empty), R.drawable.ic_search_empty_top_img);
        } else {
            setEmptyVisible(false, false, null);
        }
        stopFileLoad();
        // The adapter is created and attached on the first results; later results only notify it,
        // because it reads mItems directly.
        if (adapter == null) {
            adapter = new SearchAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }
    @Override
    public String getPageName() {
        return "IM_Search";
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Reads the activity's mItems on every call, so mItems must change only together with
     * notifyDataSetChanged or setAdapter, as updateResults does.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // An out-of-range or missing list gives null, and getView then returns no row.
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View converView, ViewGroup viewGroup) {
            BaseItem item = (BaseItem) getItem(i);
            if (item == null) {
                return null;
            }
            View view;
            // New rows are inflated once and their views are cached in a ViewHolder2 stored as the
            // tag; recycled rows reuse that tag.
            if (converView == null) {
                view = LayoutInflater.from(SearchMsgListActivity.this).inflate(R.layout.im_search_item_view, viewGroup, false);
                ViewHolder2 holder = new ViewHolder2();
                holder.textTv = (MonitorTextView) view.findViewById(R.id.text_tv);
                holder.nameTv = (MonitorTextView) view.findViewById(R.id.name_tv);
                holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatar_iv);
                holder.lineView = (ImageView) view.findViewById(R.id.line);
                view.setTag(holder);
            } else {
                view = converView;
            }

            final ImMessageItem msgItem = (ImMessageItem) item;
            ViewHolder2 holder = (ViewHolder2) view.getTag();
            if (holder != null) {
                // Items with convertType 2 and send 1 show the service name and the bundled
                // service avatar. Every other item shows the sender's nickname and loaded avatar.
                if (msgItem.convertType ==2 && msgItem.send == 1 ) {
                    holder.nameTv.setText(getResources().getString(R.string.str_im_service));
                    SimpleImageLoader.with(SearchMsgListActivity.this).load(R.drawable.ic_im_avatar_service).into(holder.avatarIv);
                } else {
                    // The placeholder color is set first so a recycled row does not show the
                    // previous avatar while the new one loads.
                    holder.avatarIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                    if (msgItem.userItem != null) {
                        if (!TextUtils.isEmpty(msgItem.userItem.nickName)) {
                            holder.nameTv.setBTTextSmall(msgItem.userItem.nickName);
                        } else {
                            // Cleared because a recycled row may still hold the previous name.
                            holder.nameTv.setText("");
                        }
                        if (msgItem.userItem.avatarItem != null) {
                            // The display size is set to the list head dimensions before loading,
                            // so the loader is asked for that size.
                            msgItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                            msgItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                        }
                        BTImageLoader.loadImage(SearchMsgListActivity.this, msgItem.userItem.avatarItem, holder.avatarIv);
                    } else {
                        BTImageLoader.loadImage(SearchMsgListActivity.this, null, holder.avatarIv);
                    }
                }
                // The time text comes from createTime; an empty span clears the field so a
                // recycled row keeps no old time.
                CharSequence span = ConfigCommonUtils.getTimeSpan(SearchMsgListActivity.this, new Date(msgItem.createTime));
                if (!TextUtils.isEmpty(span)) {
                    holder.timeTv.setText(span);
                } else {
                    holder.timeTv.setText("");
                }
                String content = msgItem.content;
                if (!TextUtils.isEmpty(content)) {
                    // highlight the first occurrence of the keyword
                    int index = content.indexOf(keyword);
                    if (index >= 0) {
                        int len = keyword.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ForegroundColorSpan(0xffffa811),
                                index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.textTv.setBTText(spannableString);
                    } else {
                        holder.textTv.setBTText(content);
                    }
                } else {
                    holder.textTv.setText("");
                }

                // The last row's divider starts at the left edge; the other rows' dividers are
                // indented by the title margin.
                if (msgItem.last) {
                    holder.lineView.setPadding(0, 0, 0, 0);
                } else {
                    holder.lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_left), 0, 0, 0);
                }
            }
            return view;
        }
    }

    /**
     * Holds the views of one result row; it is stored as the row's tag and filled in on every
     * getView call.
     */
    static class ViewHolder2 {
        public MonitorTextView textTv, nameTv;
        public ImageView avatarIv;
        public ImageView lineView;
        public TextView timeTv;
    }
}
