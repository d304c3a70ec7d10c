package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnRecyclerTouchListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.im.AIQuestionAnswer;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMRoomUserRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.im.IMUserDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MsgHandlingCenter.BaseMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.RoomMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.ServiceMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.UserMsgRunnable;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.im.adapter.MessageRecyclerAdapter;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.IMBTRecyclerView;
import com.dw.btime.im.view.IMBaseVoiceItemView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.IMShareUtils;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ImChatEmojiKeyBar;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen for three kinds of conversation, chosen by chatType. 1 is a room keyed by roomId, 0
 * is one-to-one keyed by targetUid, and 2 is the service chat keyed by the fixed id -9999. mItems
 * holds every row shown: message rows, time tips (type 9), the head "more" row (8), the tail
 * "more" row (25) and the share link row (23).
 */
public class ChatActivity extends BTListBaseActivity implements AudioPlayerHelper.OnAudioStatusListener,
        AudioRecordHelper.OnAudioRecordListener, OnAlbumSelectedListener, OnMediaParamsSelectedListener,
        PlayVideoUtils.OnPlayVideoCustomIntent {
    protected static final int MSG_UPDATE_AUDIO_COUNT = 23;
    protected static final int MSG_HIDE_HANDSET_TIPS = 24;
    private long targetUid, selfUid, roomId;
    private int roomType;
    private int maxTextLength = 2000, chatType;
    private int serviceType;
    private String title, draftContent, qContent, extInfo;
    private MessageRecyclerAdapter messageAdapter;
    private ImChatEmojiKeyBar emojiKeyBar;
    private MonitorEditText inputEdit;
    private TextView unreadCountView;
    private Button audioRecordButton;
    private View audioRecordingView, audioCancelView;
    private View audioShortView;
    private ImageButton recordingImage;
    private TextView recordingTipView;
    /**
     * audioMode 0 starts the bar in voice input, 1 in text input.
     */
    private int audioMode = 1;
    private boolean recording = false, audioStopped = false, hasChanges, fromContact,
            fromShare, fromQbb6Url, firstResume = true, rationaleShown, backKeyDown;
    private boolean paused;
    private IMUsualContactV1 usualContact;
    private boolean pendingNicknameSave;
    private HeadsetReceiver headsetReceiver;
    private AudioManager audioManager;
    private LinearLayoutManager layoutManager;
    private SoftKeyInputHelper softKeyHelper;
    private IMAtStyleSpan[] atSpans;
    /**
     * canAddMessages is false only while the unread jump shows a slice that does not reach the
     * newest message.
     */
    private boolean canAddMessages = true, deleteKeyPressed = false, touchDown = false, unreadLocating;
    private int expressionBarHeight;
    /**
     * unreadOffset counts unread messages newer than the loaded rows while locating. It is kept at
     * 0 or above. requestId is the last older page's (onUpMore), newerRequestId the last newer page's
     * (onBTMore): each direction's answer is told apart from the other's.
     */
    private int unreadCount, unreadOffset, requestId, newerRequestId;
    private MediaSaveHelper mediaSaveHelper;
    private AudioPlayerHelper audioPlayerHelper;
    private AudioRecordHelper audioRecordHelper;
    private View titleBar;
    private RecordStartTask recordStartTask;
    private MonitorTextView groupSizeView, titleView;
    private MonitorTextView leftTitleView;
    private ImageView rightIcon;
    private MonitorTextView handsetTipsView;
    private long msgId;
    private List<PermissionObj> permissions;
    private PermissionObj recordPermission;
    private AddPhotoHelper addPhotoHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        if (savedInstanceState != null) {
            // Share data lives in a static field, so it is restored before anything reads it.
            IMShareUtils.shareDataV1 = (IMShareV1.IMShareDataV1) savedInstanceState
                    .getSerializable("shareData");
        }
        initIntentData(getIntent());
        ConfigSp.getInstance().getSoftInputHeight(this);
        expressionBarHeight = getResources().getDimensionPixelOffset(R.dimen.expression_bar_default_height);
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, true);
        addPhotoHelper.setOnAlbumSelectedListener(this);
        addPhotoHelper.setOnMediaParamsSelectedListener(this);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        setContentView(R.layout.activity_im_chat);
        if (mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }
        initChatViews();
        softKeyHelper = new SoftKeyInputHelper(this);
        // The key bar must exist before the soft input helper attaches to it, so initChatViews
        // runs first.
        softKeyHelper.attach(false, emojiKeyBar);
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        groupSizeView = (MonitorTextView) findViewById(R.id.tv_group_size);
        leftTitleView = (MonitorTextView) findViewById(R.id.tv_titlebar_left);
        rightIcon = (ImageView) findViewById(R.id.iv_titlebar_right);
        showChatTitle(title);
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishChat();
            }
        });
        if (!fromQbb6Url) {
            updateBackTitle();
        }
        initTitleRight();
        initAudioHelpers();
        initBarAudioState();
        updateBarAudioState();
        loadChatData();
        initDraft();
        registerHeadsetReceiver();
        permissions = new ArrayList<>();
        recordPermission = new PermissionObj("android.permission.RECORD_AUDIO", getString(R.string.audio_record_des));
        permissions.add(recordPermission);
    }

    private void loadChatData() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        boolean hasCloseSessionMsg = false;
        if (chatType == 1) {
            List<IMRoomMessageV1> roomList = imMgr.getIMRoomMessageList(roomId, 0, 0L);
            if (roomList != null && !roomList.isEmpty()) {
                imMgr.updateRecordWhenEnterRoom(chatType, roomId, roomList.get(0));
                setMessageList(roomList, null, null, false, true, true);
            } else {
                imMgr.requestRoomMsgList(roomId, 0, false, 0L);
            }
        } else if (chatType == 0) {
            ArrayList<IMUserMessageV1> userList = imMgr.getIMUserMessageList(selfUid, targetUid, 0, 0L);
            if (userList != null && !userList.isEmpty()) {
                imMgr.updateRecordWhenEnterRoom(chatType, targetUid, userList.get(0));
                setMessageList(null, userList, null, false, true, true);
            } else {
                imMgr.requestUserMsgList(selfUid, targetUid, 0, false, 0L);
            }
        } else if (chatType == 2) {
            List<IMServiceMessageV1> serviceList = imMgr.getIMServiceMessageList(0, 0L);
            if (serviceList != null && !serviceList.isEmpty()) {
                IMServiceMessageV1 item = serviceList.get(0);
                // Type 17 as the newest service message suppresses the start-of-conversation tip
                // below.
                if (item != null && item.getType() == 17) {
                    hasCloseSessionMsg = true;
                }
                setMessageList(null, null, serviceList, false, true, true);
                imMgr.updateRecordWhenEnterRoom(chatType, targetUid, item);
            }
        }
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateUnreadCountTip();
            }
        });
        if (chatType == 1) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType, roomId);
        } else if (chatType == 0) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType, targetUid);
        } else if (chatType == 2) {
            imMgr.clearUnreadCount(chatType, targetUid);
            if (Utils.DEBUG) {
                BTLog.e("MAJI", "initData: mIMServiceType ==> " + serviceType + ", mExtInfo== > " + extInfo);
            }
            ImMgr.currentServiceType = serviceType;
            boolean needSendStartConversationTip = false;
            // Only these single-bit service types set the mall flags. Any other value, including
            // 0, clears them in the else branch.
            if (serviceType == 1 ||
                    serviceType == 2 ||
                    serviceType == 4 ||
                    serviceType == 8 ||
                    serviceType == 16 ||
                    serviceType == 32 ||
                    serviceType == 64) {
                // These ImMgr fields are static, so every opening overwrites the values left by
                // the previous chat.
                if (IMUtils.isAfterSale(serviceType)) {
                    ImMgr.needSendOrderMsg = true;
                    ImMgr.needSendYouPinMsg = false;
                    ImMgr.mallExtInfo = extInfo;
                } else if (IMUtils.isPreSale(serviceType)) {
                    ImMgr.needSendOrderMsg = false;
                    ImMgr.needSendYouPinMsg = true;
                    ImMgr.mallExtInfo = extInfo;
                } else {
                    ImMgr.needSendOrderMsg = false;
                    ImMgr.needSendYouPinMsg = false;
                    ImMgr.mallExtInfo = null;
                }
                // The start tip is added only for an assigned agent, meaning an id above 0 that is
                // not 13000.
                if (!hasCloseSessionMsg && imMgr.getAgentId() > 0L && imMgr.getAgentId() != 13000L) {
                    String tips = imMgr.getIMServiceTip(serviceType);
                    if (!TextUtils.isEmpty(tips)) {
                        needSendStartConversationTip = true;
                        IMServiceMessageV1 item = imMgr.generateYouPinTipMsg(tips);
                        imMgr.updateRecordAfterAdd(item, null);
                        addMsgItem(item);
                    }
                }
                if (IMUtils.isPreSale(serviceType)) {
                    // The share link row is appended 400 ms later. By then the initial rows are in
                    // place and the row lands after them.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addShareLinkItem();
                            notifyMessagesChanged();
                            smoothScrollListToBottom();
                        }
                    }, 400);
                }
                if (needSendStartConversationTip) {
                    notifyMessagesChanged();
                }
            } else {
                ImMgr.needSendOrderMsg = false;
                ImMgr.needSendYouPinMsg = false;
                ImMgr.mallExtInfo = null;
            }
            if (imMgr.getAgentId() == 13000L) {
                long latestAutoQaMsgTime = imMgr.getLastSendAutoQaMessageTime(serviceType);
                long now = System.currentTimeMillis();
                // send the automatic QA message at most once every two hours
                if (now - latestAutoQaMsgTime >= 2 * 60 * 60 * 1000) {
                    ImMgr tempMgr = imMgr;
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.DEBUG) {
                                BTLog.e("MAJI", "initData: sendAutoRootQaMessage ==> ");
                            }
                            // The timestamp is stored before sending, so even a failed send waits
                            // the full two hours before the next try.
                            tempMgr.setLastSendAutoQaMessageTime(System.currentTimeMillis(), serviceType);
                            tempMgr.sendAutoRootQaMessage(serviceType, qContent);
                        }
                    });
                }
            }
        }
    }

    private void smoothScrollListToBottom() {
        if (mRecyclerView != null && messageAdapter != null) {
            int position = messageAdapter.getItemCount() - 1;
            if (position >= 0 && position < messageAdapter.getItemCount()) {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }
    }

    private void addShareLinkItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        ImMessageItem item = ImMgr.makeImMessageItem(23);
        mItems.add(item);
    }

    private void initIntentData(Intent intent) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        selfUid = BTEngine.singleton().getUserMgr().getUID();
        if (intent != null) {
            chatType = intent.getIntExtra("type", 0);
            // The service chat never takes the stored voice-input preference. It keeps the current
            // audioMode, which is 1 on first creation.
            if (chatType != 2) {
                audioMode = BTEngine.singleton().getImMgr().isIMAudioState() ? 0 : 1;
            }
            // Reads getIntent(), so onNewIntent must call setIntent first.
            fromShare = getIntent().getBooleanExtra("im_share", false);
            String usualContactInfo = getIntent().getStringExtra("im_usual_contact");
            if (!TextUtils.isEmpty(usualContactInfo)) {
                try {
                    usualContact = GsonUtil.createGson().fromJson(usualContactInfo, IMUsualContactV1.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                usualContact = null;
            }
            // fromContact is sticky. Once true it stays true across onNewIntent, so finishing
            // still returns to the main tab.
            if (!fromContact) {
                fromContact = getIntent().getBooleanExtra("im_from_contact", false);
            }
            msgId = intent.getLongExtra("im_msg_id", 0L);
            title = intent.getStringExtra("im_chat_title");
            // The service chat always shows the fixed service title, whatever the intent carried.
            if (chatType == 2) {
                title = getResources().getString(R.string.str_im_service);
            }
            qContent = intent.getStringExtra("qContent");
            serviceType = intent.getIntExtra("im_service_type", 0);
            fromQbb6Url = intent.getBooleanExtra("is_from_qbb6url", false);
            extInfo = intent.getStringExtra("extInfo");
            roomId = intent.getLongExtra("room_id", 0L);
            targetUid = intent.getLongExtra("uid", 0L);
            if (chatType == 1) {
                // Unread count is read and then zeroed in the store right away. The local copy
                // drives the "N unread" tip and the locating jump.
                draftContent = imMgr.getDraftContent(chatType, roomId);
                unreadCount = imMgr.getIMUnReadCount(1, roomId);
                imMgr.setIMUnReadCount(1, roomId, 0);
                if (imMgr.getAtMe(1, roomId)) {
                    hasChanges = true;
                    imMgr.setAtMe(1, roomId, false);
                }
                IMRoom room = imMgr.getIMRoom(roomId);
                if (room != null) {
                    if (room.getType() != null) {
                        roomType = room.getType();
                    }
                } else {
                    imMgr.requestIMRoom(roomId, false);
                }
                List<IMRoomUser> list = imMgr.getRoomUserList(roomId);
                if (list == null || list.isEmpty()) {
                    imMgr.requestUserList(roomId);
                }
            } else if (chatType == 0) {
                draftContent = imMgr.getDraftContent(chatType, targetUid);
                unreadCount = imMgr.getIMUnReadCount(0, targetUid);
                imMgr.setIMUnReadCount(0, targetUid, 0);
                if (usualContact != null) {
                    if (!TextUtils.isEmpty(usualContact.nickname)) {
                        imMgr.saveIMUsualContact(usualContact);
                    } else {
                        // A contact without a nickname is saved later by updateUsualContact, once
                        // the user's screen name is known.
                        pendingNicknameSave = true;
                    }
                }
                IMUser target = imMgr.getIMUserById(targetUid);
                if (target == null) {
                    imMgr.requestUserById(targetUid);
                } else {
                    if (TextUtils.isEmpty(title)) {
                        title = target.getScreenName();
                    }
                    updateUsualContact(target);
                }
                IMUser self = imMgr.getIMUserById(selfUid);
                if (self == null) {
                    imMgr.requestUserById(selfUid);
                }
            } else if (chatType == 2) {
                // -9999 is the single key under which drafts, unread counts and last read ids of
                // the service chat are stored.
                draftContent = imMgr.getDraftContent(chatType, -9999L);
                IMUser self = imMgr.getIMUserById(selfUid);
                if (self == null) {
                    imMgr.requestUserById(selfUid);
                }
                unreadCount = imMgr.getIMUnReadCount(2, -9999L);
                imMgr.setIMUnReadCount(2, -9999L, 0);
            }
            imMgr.postRedCountUpdateNotification();
            if (unreadCount > 0) {
                hasChanges = true;
            }
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!mIsScroll) {
            startFileLoad();
        }
        clearCurUnreadCount();
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the screen off during playback, the activity is not treated as paused, so the voice
        // keeps playing and paused stays false.
        if (audioPlayerHelper != null && audioPlayerHelper.isScreenOff()) {
            return;
        }
        paused = true;
        if (audioPlayerHelper != null) {
            audioPlayerHelper.stopPlayAudio();
        }
        hideInputKeyBoard(inputEdit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("shareData", IMShareUtils.shareDataV1);
    }

    private void toCollectionList() {
        Intent intent = new Intent(this, CollectionListActivity.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_COLLECTION);
    }

    private void toCamera() {
        if (!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if (isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        File videoCacheDir = new File(FileConfig.getVideoCacheDir());
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs();
        }
        CameraCompatActivity.startCameraActivity(this, 212, 1, false, 0, true, false, true);
    }

    public void saveVideo(boolean local, Object fileObj) {
        if (mediaSaveHelper != null) {
            mediaSaveHelper.saveVideo(this, local, fileObj);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initIntentData. That method reads im_share, im_usual_contact
        // and im_from_contact through getIntent(), not through its argument.
        setIntent(intent);
        initIntentData(intent);
        showChatTitle(title);
        initTitleRight();
        if (!fromShare && !fromQbb6Url) {
            updateBackTitle();
        }
        initBarAudioState();
        updateBarAudioState();
        canAddMessages = true;
        unreadLocating = false;
        unreadOffset = 0;
        // Clears the previous chat's rows before the new chat loads. Without this, a new chat with
        // no cached messages would show the old list until the request returns.
        setMessageList(null, null, null, false, true, false);
        loadChatData();
        initDraft();
    }

    private void checkUnreadTipVisible() {
        if (unreadCountView == null) {
            return;
        }
        if (unreadCountView.getVisibility() == View.VISIBLE) {
            boolean needHide = false;
            long id = 0;
            if (chatType == 2) {
                id = -9999L;
            } else if (chatType == 1) {
                id = roomId;
            } else if (chatType == 0) {
                id = targetUid;
            }
            long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(chatType, id);
            // The tip hides once the last read message is on screen or the list reaches its top.
            if (hasLastItem(lastReadMsgId)) {
                needHide = true;
            } else if (isListAtTop()) {
                needHide = true;
            }
            if (needHide) {
                BTViewUtils.setViewGone(unreadCountView);
            }
        }
    }

    private boolean isListAtTop() {
        return messageAdapter != null && messageAdapter.isTop(layoutManager);
    }

    private boolean hasLastItem(long lastReadMsgId) {
        return ChatHelpUtils.hasLastItem(lastReadMsgId, layoutManager, mItems);
    }

    private void toUserOper() {
        Intent intent = new Intent(this, UserOperActivity.class);
        intent.putExtra("uid", targetUid);
        intent.putExtra("type", chatType);
        startActivity(intent);
    }

    private void initChatViews() {
        titleBar = findViewById(R.id.title_bar);
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);
                return true;
            }
        });
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        handsetTipsView = (MonitorTextView) findViewById(R.id.tv_handset_tips);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        unreadCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BTViewUtils.setViewGone(unreadCountView);
                // 20 is the page size used throughout this class. A backlog larger than one page
                // is shown by reloading from the last read message instead of scrolling the
                // current list.
                if (unreadCount > 20) {
                    // While locating, the list does not end at the newest message. Live arrivals
                    // and our own sends are therefore kept off screen until bottom paging reaches
                    // the end, in addTailMore.
                    canAddMessages = false;
                    unreadLocating = true;
                    if (chatType == 1) {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        long localLastReadMsgId = imMgr.getLastReadMsgId(1, roomId);
                        List<IMRoomMessageV1> list = imMgr.getIMRoomMessageListAsc(roomId, localLastReadMsgId);
                        if (list != null && !list.isEmpty()) {
                            // unreadOffset is the number of unread messages newer than the loaded
                            // slice. For example, 50 unread with 30 returned leaves 20. It is
                            // clamped at 0 when the store returns more than the counter says.
                            unreadOffset = Math.max(unreadCount - list.size(), 0);
                            setMessageList(list, null, null, true, false, false);
                        }
                    } else if (chatType == 0) {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        long localLastReadMsgId = imMgr.getLastReadMsgId(0, targetUid);
                        List<IMUserMessageV1> list = imMgr.getIMUserMessageListAsc(selfUid, targetUid, localLastReadMsgId);
                        if (list != null && !list.isEmpty()) {
                            unreadOffset = Math.max(unreadCount - list.size(), 0);
                            setMessageList(null, list, null, true, false, false);
                        }
                    } else if (chatType == 2) {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        long localLastReadMsgId = imMgr.getLastReadMsgId(2, -9999L);
                        List<IMServiceMessageV1> list = imMgr.getIMServiceMessageListAsc(localLastReadMsgId);
                        if (list != null && !list.isEmpty()) {
                            unreadOffset = Math.max(unreadCount - list.size(), 0);
                            setMessageList(null, null, list, true, false, false);
                        }
                    }
                } else {
                    long localLastReadMsgId = 0;
                    if (chatType == 1) {
                        localLastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(1, roomId);
                    } else if (chatType == 0) {
                        localLastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, targetUid);
                    } else if (chatType == 2) {
                        localLastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
                    }
                    int position = ChatHelpUtils.findItemPositionByMsgId(mItems, localLastReadMsgId);
                    // If the last read message is not in the list, the marker goes after the first
                    // row and the list jumps to the top.
                    if (position == -1) {
                        addLatestItem(1);
                        scrollListToPosition(0, false);
                    } else {
                        addLatestItem(position + 1);
                        scrollListToPosition(position, true);
                    }
                }
            }
        });
        initEmojiKeyBar();
        mRecyclerView = (IMBTRecyclerView) findViewById(R.id.im_list);
        layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setOnRecyclerTouchListener(new OnRecyclerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDown = true;
                    resetBarInputState();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (touchDown) {
                        resetBarInputState();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchDown = false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchDown = false;
                }
            }
        });
        mRecyclerView.setAllowUpMore(true);
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                setState(3, false, false, false);
                long lastMsgId = ChatHelpUtils.getLastMsgId(mItems);
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if (chatType == 1) {
                    newerRequestId = imMgr.requestRoomMsgListAsc(roomId, lastMsgId, false);
                } else if (chatType == 0) {
                    newerRequestId = imMgr.requestUserMsgListAsc(selfUid, targetUid, lastMsgId, false);
                } else if (chatType == 2) {
                    newerRequestId = imMgr.requestServiceMsgListAsc(lastMsgId, false);
                }
            }

            @Override
            public void onUpMore() {
                setState(3, false, false, false);
                int offset = 0;
                if (mItems != null) {
                    // The upward page offset counts from the newest message. While unread
                    // locating, the unreadOffset newer messages were never loaded, so they are
                    // added to the loaded count. Example: unreadCount 50 and 30 messages loaded
                    // from the last read one gives offset 30 + 20 = 50.
                    offset = ChatHelpUtils.getRealMsgItems(mItems) + unreadOffset;
                }
                long firstMsgId = ChatHelpUtils.getFirstMsgId(mItems);
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if (chatType == 1) {
                    requestId = imMgr.requestRoomMsgList(roomId, offset, false, firstMsgId);
                } else if (chatType == 0) {
                    requestId = imMgr.requestUserMsgList(selfUid, targetUid, offset, false, firstMsgId);
                } else {
                    requestId = imMgr.requestServiceMsgList(offset, false, firstMsgId);
                }
            }
        });
        mRecyclerView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int dx, int dy, int type) {
                checkUnreadTipVisible();
            }

            @Override
            public void onIdea() {
            }
        });
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (messageAdapter == null) return;
                if (position >= 0 && position < messageAdapter.getItemCount()) {
                    BaseItem item = messageAdapter.getItem(position);
                    if (item == null || item.itemType != 23) {
                        return;
                    }
                    ImMessageItem messageData = (ImMessageItem) item;
                    if (messageData.shareData != null) {
                        onQbb6Click(messageData.shareData.shareQBBData);
                    }
                }
            }
        });
    }

    private void addLatestItem(int position) {
        if (messageAdapter != null) {
            messageAdapter.addLastestItem(position);
        }
    }

    private int getItemType(IMBaseMsgV1 msg) {
        return ChatHelpUtils.getItemType(msg);
    }

    private void setMessageList(List<IMRoomMessageV1> roomList, List<IMUserMessageV1> userList, List<IMServiceMessageV1> serviceList, boolean haveMore,
                   boolean top, boolean more) {
        ArrayList<BaseItem> items = new ArrayList<>();
        if (chatType == 1) {
            if (roomList != null) {
                ChatHelpUtils.updateList(this, top, items, roomList);
                // A full page of 20 means older messages may exist, so the head "more" row can be
                // offered.
                boolean isHaveMore = roomList.size() >= 20;
                ChatHelpUtils.checkTopAndMore(haveMore, more, items, isHaveMore);
            }
        } else if (chatType == 0) {
            if (userList != null) {
                ChatHelpUtils.updateList(this, top, items, userList);
                boolean isHaveMore = userList.size() >= 20;
                ChatHelpUtils.checkTopAndMore(haveMore, more, items, isHaveMore);
            }
        } else if (chatType == 2) {
            if (serviceList != null) {
                ChatHelpUtils.updateList(this, top, items, serviceList);
                boolean isHaveMore = serviceList.size() >= 20;
                ChatHelpUtils.checkTopAndMore(haveMore, more, items, isHaveMore);
            }
        }
        if (mItems == null) {
            mItems = items;
        } else {
            mItems.clear();
            mItems.addAll(items);
        }
        stopFileLoad();
        notifyMessagesChanged();
        // haveMore is set only by the unread jump. That list starts at the last read message, so
        // it is shown from the top, while normal loads are shown from the bottom.
        if (haveMore) {
            scrollListToPosition(0, true);
        } else {
            scrollListToBottom(false);
        }
        scrollToTargetMsg();
    }

    private void scrollListToBottom(boolean deferred) {
        if (messageAdapter == null) return;
        int position = messageAdapter.getItemCount() - 1;
        scrollListToPosition(position, deferred);
    }

    private void scrollToTargetMsg(){
        if(msgId <= 0){
            return;
        }
        // If msgId is not found, the list scrolls to position 0.
        int index = 0;
        if(mItems != null && !mItems.isEmpty()){
            for(int i=0; i<mItems.size(); i++){
                BaseItem temp = mItems.get(i);
                if(temp != null && ChatHelpUtils.isMessageType(temp)
                        && ((ImMessageItem) temp).mid == msgId){
                    index = i;
                    break;
                }
            }
        }else{
            return;
        }
        if(mRecyclerView != null) {
            mRecyclerView.scrollToPosition(index);
        }
    }

    private void onUpMoreList(List<IMRoomMessageV1> roomList, List<IMUserMessageV1> userList, List<IMServiceMessageV1> serviceList) {
        boolean isHaveMore = false;
        int moreCount = 0;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 8) {
                    // The old head "more" row is removed before older messages are prepended.
                    // addHeadMore adds a new one if this page is full.
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (chatType == 1) {
            if (roomList != null) {
                isHaveMore = roomList.size() < 20 ? false : true;
                moreCount = roomList.size();
                ChatHelpUtils.onMoreList(this, mItems, roomList);
                addHeadMore(isHaveMore);
            }
        } else if (chatType == 0) {
            if (userList != null) {
                isHaveMore = userList.size() < 20 ? false : true;
                moreCount = userList.size();
                ChatHelpUtils.onMoreList(this, mItems, userList);
                addHeadMore(isHaveMore);
            }
        } else if (chatType == 2) {
            if (serviceList != null) {
                moreCount = serviceList.size();
                ChatHelpUtils.onMoreList(this, mItems, serviceList);
                isHaveMore = serviceList.size() < 20 ? false : true;
                addHeadMore(isHaveMore);
            }
        }
        stopFileLoad();
        notifyMessagesChanged();
        if (layoutManager != null) {
            // Scrolling to the number of prepended messages keeps the reader near the rows they
            // were looking at, instead of leaving them at the new top.
            layoutManager.scrollToPositionWithOffset(moreCount, 0);
        }
    }

    private void addHeadMore(boolean up) {
        if (up) {
            mItems.add(0, new BaseItem(8));
        }
        // The first upward page during unread locating appends a tail "more" row if none exists,
        // so downward paging can still fetch the newer unread messages. It then clears
        // unreadLocating so this happens only once.
        if (!hasTailMore() && unreadLocating) {
            unreadLocating = false;
            mItems.add(new BaseItem(25));
        }
    }

    private void onBottomMoreList(List<IMRoomMessageV1> roomList, List<IMUserMessageV1> userList, List<IMServiceMessageV1> serviceList) {
        boolean isHaveMore = false;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                // The tail "more" row is searched from the end and removed before the newer page
                // is appended.
                if (item != null && item.itemType == 25) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (chatType == 1) {
            if (roomList != null) {
                // Every downward page shrinks the gap of unloaded newer messages that onUpMore
                // adds to its offset. It never goes below 0.
                unreadOffset -= roomList.size();
                if (unreadOffset < 0) {
                    unreadOffset = 0;
                }
                ChatHelpUtils.updateList(this, false, mItems, roomList);
                addTailMore(roomList.size() < 20 ? false : true);
            }
        } else if (chatType == 0) {
            if (userList != null) {
                unreadOffset -= userList.size();
                if (unreadOffset < 0) {
                    unreadOffset = 0;
                }
                ChatHelpUtils.updateList(this, false, mItems, userList);
                addTailMore(userList.size() < 20 ? false : true);
            }
        } else if (chatType == 2) {
            if (serviceList != null) {
                unreadOffset -= serviceList.size();
                if (unreadOffset < 0) {
                    unreadOffset = 0;
                }
                ChatHelpUtils.updateList(this, false, mItems, serviceList);
                isHaveMore = serviceList.size() < 20 ? false : true;
                addTailMore(isHaveMore);
            }
        }
        stopFileLoad();
        notifyMessagesChanged();
    }

    private void addTailMore(boolean down) {
        if (down) {
            mItems.add(new BaseItem(25));
        } else {
            // A short last page (fewer than 20) means the newest message is now loaded, so live
            // messages may be appended again.
            canAddMessages = true;
        }
    }

    private boolean hasTailMore() {
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        BaseItem item = mItems.get(mItems.size() - 1);
        if (item != null && item.itemType == 25) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (audioPlayerHelper != null) {
            audioPlayerHelper.stopPlayAudio();
        }
        if (audioRecordHelper != null) {
            audioRecordHelper.detach();
        }
        if (audioPlayerHelper != null) {
            audioPlayerHelper.detach();
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        hideInputKeyBoard(inputEdit);
        // The headset receiver is unregistered before super.onDestroy.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        super.onDestroy();
        if (messageAdapter != null) {
            BTMovementMethod.getInstance().removeOnBTMovementListener(messageAdapter);
        }
        if (atSpans != null) {
            atSpans = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            messageAdapter = null;
        }
        IMShareUtils.shareDataV1 = null;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            // On leaving, the newest stored message of this chat becomes the last read one, so the
            // next opening starts with no unread tip.
            long lastReadMsgId = BTEngine.singleton().getImMgr().getLastMsgIdByRoomId(roomId);
            imMgr.setLastReadMsgId(1, roomId, lastReadMsgId);
        } else if (chatType == 0) {
            long lastReadMsgId = BTEngine.singleton().getImMgr().getLastMsgIdByToUid(selfUid, targetUid);
            imMgr.setLastReadMsgId(0, targetUid, lastReadMsgId);
        } else if (chatType == 2) {
            long lastReadMsgId = BTEngine.singleton().getImMgr().getLastMsgIdByService();
            imMgr.setLastReadMsgId(2, -9999L, lastReadMsgId);
        }
    }

    private void scrollListToPosition(final int position, boolean deferred) {
        if (mRecyclerView != null && messageAdapter != null) {
            if (position >= 0 && position < messageAdapter.getItemCount()) {
                // A deferred jump does not animate. It waits until after
                // the pending layout, so rows just added through notify already exist.
                if (deferred) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(position);
                        }
                    });
                } else {
                    mRecyclerView.scrollToPosition(position);
                }
            }
        }
    }

    private void addSendingMsg(IMBaseMsgV1 msg, int type) {
        // While unread locating, sent messages are not shown locally. The callers still hand them
        // to ImMgr.addMsg.
        if (!canAddMessages) return;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        initAdapter();
        messageAdapter.updateAfterAddMedia(msg, type);
        moveListToBottom(true);
        HashMap<String, String> param = new HashMap<String, String>();
        String msgStr = GsonUtil.createGson().toJson(msg);
        param.put("Info", msgStr);
        AliAnalytics.logAppMonitor("im_click_send", getPageNameWithId(), param);
    }

    private void moveListToBottom(boolean smooth) {
        if (mRecyclerView != null && messageAdapter != null) {
            int position = messageAdapter.getItemCount() - 1;
            // An empty adapter gives -1, which is clamped to 0.
            if (position < 0) position = 0;
            // The immediate scroll after the smooth one ends at the same row, so the list is at
            // the bottom even if the animation is cut short.
            if (smooth) {
                mRecyclerView.smoothScrollToPosition(position);
            }
            mRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onMediaParamsSelected(PickerParams params) {
        if (params != null && params.size() > 0) {
            resetBarInputState();
            ArrayList<MediaParam> paramList = params.getMediaParams();
            for (int i = 0; i < paramList.size(); i++) {
                MediaParam param = paramList.get(i);
                if (param != null) {
                    sendMediaParam(param);
                }
            }
            checkChatingMsgDelay();
            BTViewUtils.setViewGone(unreadCountView);
        }
    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> urlList) {
        sendCloudMedia(urlList);
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams params) {

    }

    @Override
    public void onSelectedCloudVideo(String url) {

    }

    private void sendCloudMedia(List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) return;
        resetBarInputState();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (chatType == 1) {
                IMRoomMessageV1 msg = ChatHelpUtils.createRoomMsgByCloudMedia(url, selfUid, roomId);
                if (msg == null) continue;
                // Only types 2 and 6 get a local sending row. Other types are still passed to
                // addMsg.
                if (msg.getType() == 2) {
                    addSendingMsg(msg, 2);
                } else if (msg.getType() == 6) {
                    addSendingMsg(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            } else if (chatType == 0) {
                IMUserMessageV1 msg = ChatHelpUtils.createUserMsgByCloudMedia(url, selfUid, targetUid);
                if (msg == null) continue;
                if (msg.getType() == 2) {
                    addSendingMsg(msg, 2);
                } else if (msg.getType() == 6) {
                    addSendingMsg(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            } else if (chatType == 2) {
                IMServiceMessageV1 msg = ChatHelpUtils.createServiceMsgByCloudMedia(url, selfUid);
                if (msg == null) continue;
                if (msg.getType() == 2) {
                    addSendingMsg(msg, 2);
                } else if (msg.getType() == 6) {
                    addSendingMsg(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            }
        }
        checkChatingMsgDelay();
        BTViewUtils.setViewGone(unreadCountView);
    }

    @Override
    public void onVideoClip(int fromType, int threadType, int id, int babyId, int uid, int width, int height, int duration) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    private void checkChatingMsgDelay() {
        if (paused) return;
        // The check runs 500 ms after a send and is not scheduled while paused.
        sendMessageOnBase(new Runnable() {
            @Override
            public void run() {
                postCheckChatingMsg();
            }
        }, 500);
    }

    private void postCheckChatingMsg(){
        // The check is posted only when the chat was opened with a target message or from a share.
        if(msgId == 0 && !fromShare) return;
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("im_check_chating_msg", msg);
    }

    private void reloadMsgList() {
        // Reload is skipped when the chat was opened both with a target message and from a share.
        // The service chat is never reloaded here.
        if(msgId != 0 && fromShare) return;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            List<IMRoomMessageV1> list = imMgr.getIMRoomMessageList(roomId, 0, 0L);
            if (list != null && !list.isEmpty()) {
                setMessageList(list, null, null, false, true, false);
            } else {
                imMgr.requestRoomMsgList(roomId, 0, false, 0L);
            }
        } else if (chatType == 0) {
            ArrayList<IMUserMessageV1> list = imMgr.getIMUserMessageList(selfUid, targetUid, 0, 0L);
            if (list != null && !list.isEmpty()) {
                setMessageList(null, list, null, false, true, false);
            } else {
                imMgr.requestUserMsgList(selfUid, targetUid, 0, false, 0L);
            }
        }
    }

    private void updateUserAvatar(long uid, String avatar, long babyBirth) {
        boolean hasUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && ChatHelpUtils.isMessageType(item)) {
                    if (item instanceof ImMessageItem) {
                        ImMessageItem imItem = (ImMessageItem) item;
                        if (imItem.userItem != null && imItem.userItem.uid == uid) {
                            imItem.updateAvatar(avatar);
                            // A baby birth of 0 means none was sent, and the room user data is
                            // left unchanged.
                            if(babyBirth != 0){
                                imItem.updateRoomUser(new Date(babyBirth));
                            }
                            hasUpdate = true;
                        }
                    }
                }
            }
        }
        if (hasUpdate) {
            notifyMessagesChanged();
        }
    }

    private void updateUserBabyInfo(long uid, Date babyBirth, Integer babyType){
        // Both birth date and type are needed. If either is missing, nothing changes.
        if(babyBirth == null || babyType == null) return;
        boolean hasUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && ChatHelpUtils.isMessageType(item)) {
                    if (item instanceof ImMessageItem) {
                        ImMessageItem imItem = (ImMessageItem) item;
                        if (imItem.userItem != null && imItem.userItem.uid == uid) {
                            imItem.updateRoomUser(babyBirth, babyType.intValue());
                            hasUpdate = true;
                        }
                    }
                }
            }
        }
        if (hasUpdate) {
            notifyMessagesChanged();
        }
    }

    private void updateRoomUsers(final List<Long> uids) {
        boolean hasUpdate = false;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        for (int j = 0; j < uids.size(); j++) {
            long uid = uids.get(j);
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && ChatHelpUtils.isMessageType(item)) {
                        ImMessageItem imItem = (ImMessageItem) item;
                        // updateRoomUsers runs on the looper thread, so the adapter is notified
                        // through runOnUiThread.
                        if (imItem.uid == uid) {
                            IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
                            imItem.updateRoomUser(roomUser);
                            hasUpdate = true;
                        }
                    }
                }
            }
        }
        if (hasUpdate) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyMessagesChanged();
                }
            });
        }
    }

    private void updateRoomUser(long uid) {
        if (mItems == null) return;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
        // No cached room user means nothing to apply yet.
        if (roomUser == null) {
            return;
        }
        boolean hasUpdate = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && ChatHelpUtils.isMessageType(item)) {
                ImMessageItem imItem = (ImMessageItem) item;
                if (imItem.uid == uid) {
                    imItem.updateRoomUser(roomUser);
                    hasUpdate = true;
                }

            }
        }
        if (hasUpdate) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyMessagesChanged();
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("update_agent_status_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        if (imMgr.getAgentId() > 0 && imMgr.getAgentId() != 13000L) {
                            String tips = imMgr.getIMServiceTip(serviceType);
                            if (!TextUtils.isEmpty(tips)) {
                                IMServiceMessageV1 item = imMgr.generateYouPinTipMsg(tips);
                                imMgr.updateRecordAfterAdd(item, null);
                                addMsgItem(item);
                                notifyMessagesChanged();
                                scrollListToBottom(false);
                            }
                            // In the service chat, an assigned agent hides the manual service
                            // icon.
                            if (chatType == 2) {
                                BTViewUtils.setViewGone(rightIcon);
                                scrollListToBottom(false);
                            }
                        }
                    }
                });

            }
        });
        registerMessageReceiver("human_service_end_session", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chatType == 2) {
                            BTViewUtils.setViewVisible(rightIcon);
                        }
                    }
                });
            }

        });

        registerMessageReceiver("human_message_send_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!paused) {
                    int tips = msg.arg1;
                    requestHumanService(tips);
                }
                if (chatType == 2) {
                    BTViewUtils.setViewGone(rightIcon);
                    scrollListToBottom(false);
                }
            }
        });
        registerMessageReceiver("ai_message_send_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The fake question row is added only while visible, and the question is sent on a
                // worker thread.
                if (!paused) {
                    AIQuestionAnswer questionAnswer = (AIQuestionAnswer) msg.obj;
                    if (questionAnswer != null) {
                        addFakeServiceText(questionAnswer.getQa_content());
                    }
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            BTEngine.singleton().getImMgr().sendQAAIServiceMessage(questionAnswer, serviceType);
                        }
                    });

                }
            }
        });
        registerMessageReceiver("im_room_info_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!fromShare && !fromQbb6Url) {
                            updateChatTitle(1, roomId);
                            initTitleRight();
                        }
                    }
                });
            }
        });
        registerMessageReceiver("im_room_user_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long id = data.getLong("id", 0L);
                long uid = data.getLong("uid", 0L);
                if (id == roomId) {
                    updateRoomUser(uid);
                }
            }
        });

        registerMessageReceiver("im_join_room_id_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long id = data.getLong("id", 0L);
                List<Long> list = (List<Long>) message.obj;
                if (id == roomId && list != null && !list.isEmpty()) {
                    updateRoomUsers(list);
                }
            }
        });

        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (message.obj != null) {
                    final long uid = (Long) message.obj;
                    final String imAvatar = message.getData().getString("im_user_avatar", null);
                    final String title = message.getData().getString("im_chat_title", null);
                    final long babyBirth = message.getData().getLong("im_room_user_baby_birth");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (title != null) {
                                updateUserTitle(title);
                            }
                            updateUserAvatar(uid, imAvatar, babyBirth);
                        }
                    });

                }
            }
        });
        registerMessageReceiver("im_check_chating_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The reload runs only if the user has left the screen by the time the check
                // arrives.
                if (paused) {
                    reloadMsgList();
                }
            }
        });
        registerMessageReceiver("im_unread_msg_list_arrived", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // arg1 carries the chat kind of the list: 1 room, 0 one-to-one, 2 service.
                        // Only the list matching this chat is applied.
                        if (msg.arg1 == 1) {
                            List<IMRoomMessageV1> list = (List<IMRoomMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 1) {
                                // Bottom is measured before rows are added. Only a reader already
                                // near the end is carried down to the new messages.
                                boolean bottom = isListAtBottom();
                                for (IMRoomMessageV1 v1 : list) {
                                    if (v1 != null && v1.getRoomId() == roomId) {
                                        // A message already present is updated in place: type and
                                        // content are replaced, so edits or revokes arrive without
                                        // duplicating rows.
                                        ImMessageItem item = ChatHelpUtils.getItemByMsgId(mItems, v1.getMsgId());
                                        if (item == null) {
                                            addMsgItem(v1);
                                        } else {
                                            item.itemType = getItemType(v1);
                                            item.content = v1.getContent();
                                        }
                                    }
                                }
                                notifyMessagesChanged();
                                if (bottom) {
                                    moveListToBottom(false);
                                }
                            }
                        } else if (msg.arg1 == 0) {
                            List<IMUserMessageV1> list = (List<IMUserMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 0) {
                                boolean bottom = isListAtBottom();
                                for (IMUserMessageV1 v1 : list) {
                                    if (v1 != null && v1.getFromUid() == targetUid) {
                                        ImMessageItem item = ChatHelpUtils.getItemByMsgId(mItems, v1.getMsgId());
                                        if (item == null) {
                                            addMsgItem(v1);
                                        } else {
                                            item.itemType = getItemType(v1);
                                            item.content = v1.getContent();
                                        }
                                    }
                                }
                                notifyMessagesChanged();
                                if (bottom) {
                                    moveListToBottom(false);
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            List<IMServiceMessageV1> list = (List<IMServiceMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 2) {
                                boolean bottom = isListAtBottom();
                                for (IMServiceMessageV1 v1 : list) {
                                    if (v1 != null) {
                                        ImMessageItem item = ChatHelpUtils.getItemByMsgId(mItems, v1.getMsgId());
                                        if (item == null) {
                                            addMsgItem(v1);
                                        } else {
                                            item.itemType = getItemType(v1);
                                            item.content = v1.getContent();
                                        }
                                    }
                                }
                                notifyMessagesChanged();
                                if (bottom) {
                                    moveListToBottom(false);
                                }
                            }
                        }
                    }
                });
            }
        });
        registerMessageReceiver("im_message_arrived", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                boolean notify = true;
                boolean tips = false;
                if (m.arg1 == 1) {
                    IMRoomMessageV1 msg = (IMRoomMessageV1) m.obj;
                    if (msg != null && msg.getRoomId() == roomId) {
                        // notify stays true only when the message belongs to a different chat.
                        // That chat's count then changes the back title badge.
                        notify = false;
                        tips = BaseMsgRunnable.isTips(msg.getType());
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                            BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                            // While visible, the newest arrived message is stored as the last read
                            // one, so it is not counted as unread after leaving.
                            BTEngine.singleton().getImMgr().setLastReadMsgId(1, roomId, msg.getMsgId());
                        }
                    }
                } else if (m.arg1 == 0) {
                    IMUserMessageV1 msg = (IMUserMessageV1) m.obj;
                    if (msg != null && msg.getFromUid() == targetUid) {
                        notify = false;
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, targetUid, 0);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(0, targetUid, msg.getMsgId());
                        }
                    }
                } else if (m.arg1 == 2) {
                    IMServiceMessageV1 msg = (IMServiceMessageV1) m.obj;
                    if (msg != null && chatType == 2) {
                        notify = false;
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(2, -9999L, msg.getMsgId());
                        }
                    }
                }
                BTEngine.singleton().getImMgr().postRedCountUpdateNotification();
                // Unread counters and the last read id are updated above even while canAddMessages
                // is off. Only the on-screen append is skipped.
                if (!canAddMessages) {
                    return;
                }
                final boolean notifyFinal = notify;
                final boolean isTips = tips;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m.arg1 == 1) {
                            IMRoomMessageV1 msg = (IMRoomMessageV1) m.obj;
                            if (msg != null && msg.getRoomId() == roomId) {
                                boolean isBottom = isListAtBottom();
                                addMsgItem(msg);
                                notifyMessagesChanged();
                                if (isBottom) {
                                    moveListToBottom(false);
                                }
                                initTitleRight();
                            }
                        } else if (m.arg1 == 0) {
                            IMUserMessageV1 msg = (IMUserMessageV1) m.obj;
                            if (msg != null && msg.getFromUid() == targetUid) {
                                boolean isBottom = isListAtBottom();
                                addMsgItem(msg);
                                notifyMessagesChanged();
                                if (isBottom) {
                                    moveListToBottom(false);
                                }
                            }
                        } else if (m.arg1 == 2) {
                            IMServiceMessageV1 msg = (IMServiceMessageV1) m.obj;
                            if (msg != null && chatType == 2) {
                                boolean isBottom = isListAtBottom();
                                addMsgItem(msg);
                                notifyMessagesChanged();
                                if (isBottom) {
                                    moveListToBottom(false);
                                }
                            }
                        }
                        // Back title and room title are left alone when the screen was opened from
                        // a share or a qbb6 url, the same rule as in onCreate.
                        if (!fromShare && !fromQbb6Url) {
                            if (notifyFinal) {
                                updateBackTitle();
                            }
                            if (isTips) {
                                updateChatTitle(m.arg1, roomId);
                            }
                        }

                    }
                });
            }
        });
        registerMessageReceiver("im_message_revoke", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                boolean notify = true;
                if (m.arg1 == 1) {
                    IMRoomMessageV1 msg = (IMRoomMessageV1) m.obj;
                    if (msg != null && msg.getRoomId() == roomId) {
                        notify = false;
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                            BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                        }
                    }
                } else if (m.arg1 == 0) {
                    IMUserMessageV1 msg = (IMUserMessageV1) m.obj;
                    if (msg != null && msg.getFromUid() == targetUid) {
                        notify = false;
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, targetUid, 0);
                        }
                    }
                } else if (m.arg1 == 2) {
                    IMServiceMessageV1 msg = (IMServiceMessageV1) m.obj;
                    if (msg != null && chatType == 2) {
                        notify = false;
                        if (!paused) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                        }
                    }
                }
                // The badge count is refreshed before the UI update, whether or not the revoked
                // message is in this chat.
                BTEngine.singleton().getImMgr().postRedCountUpdateNotification();
                final boolean finalNotify = notify;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m.arg1 == 1) {
                            IMRoomMessageV1 msg = (IMRoomMessageV1) m.obj;
                            if (msg != null && msg.getRoomId() == roomId) {
                                if (messageAdapter != null) {
                                    messageAdapter.revokeItem(msg.getMsgId(), msg.getContent());
                                }
                            }
                        } else if (m.arg1 == 0) {
                            IMUserMessageV1 msg = (IMUserMessageV1) m.obj;
                            if (msg != null) {
                                if (messageAdapter != null) {
                                    messageAdapter.revokeItem(msg.getMsgId(), msg.getContent());
                                }
                            }
                        } else if (m.arg1 == 2) {
                            IMServiceMessageV1 msg = (IMServiceMessageV1) m.obj;
                            if (msg != null && chatType == 2) {
                                if (messageAdapter != null) {
                                    messageAdapter.revokeItem(msg.getMsgId(), msg.getContent());
                                }
                            }
                        }
                        if (finalNotify) {
                            updateBackTitle();
                        }

                    }
                });
            }
        });
        registerMessageReceiver("im_chat_red_count_clear", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.arg1 == 1) {
                    long id = (Long) msg.obj;
                    if (id == roomId) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                        BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                    }
                } else if (msg.arg1 == 0) {
                    long id = (Long) msg.obj;
                    // The red count is cleared only for the chat this screen shows.
                    if (targetUid == id) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(0, targetUid, 0);
                    }
                } else if (msg.arg1 == 2) {
                    if (chatType == 2)
                        BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                }
                BTEngine.singleton().getImMgr().postRedCountUpdateNotification();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!fromShare && !fromQbb6Url) {
                            updateBackTitle();
                        }
                    }
                });
            }

        });
        registerMessageReceiver("IM.MSG.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int progress = data.getInt("upload_progress", 0);
                long uid = data.getLong("id", 0L);
                updateItemProgress(uid, progress);
            }
        });
        registerMessageReceiver("IM.MSG.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int status = data.getInt("status", 0);
                long uid = data.getLong("id", 0L);
                // Upload status 10 sets item state 0 and status 3 sets item state 3. Other
                // statuses are ignored.
                if (status == 10) {
                    updateItemState(uid, 0);
                } else if (status == 3) {
                    updateItemState(uid, 3);
                }
            }
        });
        registerMessageReceiver("im_message_not_in_contact", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = msg.getData();
                        int status = data.getInt("status", 0);
                        int imLoadId = data.getInt("im_local_id", 0);
                        long mid = data.getLong("im_remote_id", 0L);
                        ImMessageItem item = ChatHelpUtils.getItemByMsgId(mItems, mid);
                        if (item != null) {
                            item.status = status;
                            // The row's mid is set back to the local id, so later status updates
                            // sent by local id find it.
                            item.mid = imLoadId;
                            item.localId = imLoadId;
                            item.isInFailedList = false;
                            notifyMessagesChanged();
                        }
                    }
                });

            }
        });
        registerMessageReceiver("im_message_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = msg.getData();
                        int status = data.getInt("status", 0);
                        int imLoadId = data.getInt("im_local_id", 0);
                        long mid = data.getLong("im_remote_id", 0L);
                        boolean isRemoteId = data.getBoolean("im_use_remote_id", false);
                        boolean isNotifyLocalMsg = data.getBoolean("im_show_field_icon", false);
                        ImMessageItem item = null;
                        // The row is found by server id or by local id, depending on which one the
                        // sender set.
                        if (isRemoteId) {
                            item = ChatHelpUtils.getItemByMsgId(mItems, mid);
                        } else {
                            item = ChatHelpUtils.getItemById(mItems, imLoadId);
                        }
                        if (item != null) {
                            item.status = status;
                            // Status 2, or the show-field-icon flag, takes the server id and
                            // clears the failed mark. Any other status marks the row as failed.
                            if (status == 2 || isNotifyLocalMsg) {
                                item.mid = mid;
                                item.isInFailedList = false;
                            } else {
                                item.isInFailedList = true;
                            }
                            notifyMessagesChanged();
                        }
                    }
                });

            }
        });
        registerMessageReceiver("/im/message/collect/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(ChatActivity.this, getResources().getString(R.string.favorite_add));
                    }
                } else {
                    if (!paused) {
                        CommonUI.showError(ChatActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("im_room_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                // Replies flagged from_largeView are ignored here, but setState above has already
                // cleared the loading state.
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < requestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                // requestId holds the id of the last older-page request from onUpMore. A
                // reply carrying that id is merged as a page; one to an earlier request is dropped
                // above. Any later reply, including the first load whose id is never stored,
                // replaces the whole list. A stored 0 never matches.
                if (requestId != 0 && requestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        if (isMore) {
                            onUpMoreList(list, null, null);
                        } else {
                            setMessageList(list, null, null, false, true, false);
                        }
                    }
                } else {
                    // On failure an empty list shows the empty view. A failed page still runs
                    // onUpMoreList with no data, so the stale head "more" row is removed and no
                    // new one is added.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onUpMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_room_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < newerRequestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                if (newerRequestId != 0 && newerRequestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        if (isMore) {
                            onBottomMoreList(list, null, null);
                        } else {
                            setMessageList(list, null, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onBottomMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < requestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                if (requestId != 0 && requestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMUserMessageV1> list = res.getUserMsgList();
                        if (isMore) {
                            onUpMoreList(null, list, null);
                        } else {
                            setMessageList(null, list, null, false, true, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onUpMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < newerRequestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                if (newerRequestId != 0 && newerRequestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMUserMessageV1> list = res.getUserMsgList();
                        if (isMore) {
                            onBottomMoreList(null, list, null);
                        } else {
                            setMessageList(null, list, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onBottomMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < requestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                if (requestId != 0 && requestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMServiceMessageV1> list = res.getServiceMsgList();
                        if (isMore) {
                            onUpMoreList(null, null, list);
                        } else {
                            setMessageList(null, null, list, false, true, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onUpMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                boolean isNotify = bundle.getBoolean("from_largeView", false);
                if(isNotify){
                    return;
                }
                int reqId = bundle.getInt("requestId", 0);
                if (reqId < newerRequestId) {
                    return; // a page this chat asked for again since: the later answer brings it
                }
                boolean isMore = false;
                if (newerRequestId != 0 && newerRequestId == reqId) {
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMServiceMessageV1> list = res.getServiceMsgList();
                        if (isMore) {
                            onBottomMoreList(null, null, list);
                        } else {
                            setMessageList(null, null, list, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (isMore) {
                            onBottomMoreList(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_msg_clear", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMessageList(null, null, null, false, true, false);
                    }
                });
            }
        });
        registerMessageReceiver("/im/room/user/nickname/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    IMRoomUserRes res = (IMRoomUserRes) msg.obj;
                    if (res != null) {
                        IMRoomUser user = res.getRoomUser();
                        updateRoomUserNickname(user);
                    }
                }
            }
        });
        registerMessageReceiver("/im/room/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    updateChatTitle(1, roomId);
                }
            }
        });
        registerMessageReceiver("/im/user/detail/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
                    if(room != null && room.getType() != null){
                        roomType = room.getType();
                    }
                    updateChatTitle(0, targetUid);
                    IMUserDetailRes res = (IMUserDetailRes) msg.obj;
                    if(res != null){
                        IMUserDetail userDetail = res.getUserDetail();
                        if(userDetail != null && userDetail.getUid() != null){
                            updateUserBabyInfo(userDetail.getUid().longValue(), userDetail.getBabyBirth(), userDetail.getBabyType());
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/im/room/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    initTitleRight();
                    updateAllRoomUsers();
                }
            }
        });
        registerMessageReceiver("/im/user/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    IMUser target = BTEngine.singleton().getImMgr().getIMUserById(targetUid);
                    if (target != null && !TextUtils.isEmpty(target.getScreenName())) {
                        String title = target.getScreenName();
                        updateUserTitle(title);
                        updateUsualContact(target);
                    }
                }
            }
        });
        registerMessageReceiver("/im/message/revoke", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (!BaseActivity.isMessageOK(msg)) {
                    BTDialog.showCommonDialog(ChatActivity.this, R.string.str_prompt, R.string.str_im_revoke_msg_failed,
                            R.layout.bt_custom_hdialog, true,
                            R.string.str_ok, 0, new DWDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            }
        });
    }

    private void requestHumanService(int tips) {
        final int agentType = tips;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                // Returns early when an agent other than 13000 is already assigned.
                if (imMgr.getAgentId() > 0 && imMgr.getAgentId() != 13000L) {
                    return;
                }
                imMgr.updateAgentId(0L);
                boolean isCheckSuccess = false;
                if (IMUtils.isPreSale(agentType)) {
                    isCheckSuccess = imMgr.checkIfNeedSendYouPinMsg(ChatHelpUtils.generateLocalId(2));
                } else if (IMUtils.isAfterSale(agentType)) {
                    isCheckSuccess = imMgr.checkIfNeedSendOrder();
                }
                // When neither the pre-sale nor the after-sale check succeeds, a plain
                // manual-service message is sent.
                if (!isCheckSuccess) {
                    imMgr.sendQAHumanServiceMessage(agentType);
                }
            }
        });
    }

    private void updateRoomUserNickname(IMRoomUser roomUser) {
        if (roomUser == null) return;
        if (mItems == null) return;
        // One-to-one chats have no room members, so room nicknames do not apply.
        if (chatType == 0) return;
        long uid = 0;
        if (roomUser.getUserId() != null) {
            uid = roomUser.getUserId();
        }
        boolean hasUpdate = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && ChatHelpUtils.isMessageType(item)) {
                ImMessageItem imItem = (ImMessageItem) item;
                if (imItem.uid == uid) {
                    imItem.updateRoomUser(roomUser);
                    hasUpdate = true;
                }
            }
        }
        if (hasUpdate) {
            notifyMessagesChanged();
        }
    }

    private void updateItemProgress(final long mid, final int progress) {
        initAdapter();
        messageAdapter.updateItemProgress(mid, progress);
    }

    private void updateItemState(final long mid, final int state) {
        initAdapter();
        messageAdapter.updateItemState(mid, state);
    }

    private void initAdapter() {
        if (messageAdapter == null) {
            messageAdapter = new MessageRecyclerAdapter(mRecyclerView, mItems, getPageNameWithId());
            messageAdapter.setCurRoomType(chatType, roomId, targetUid);
            // Item animations are off, so the frequent notifyDataSetChanged calls do not cause
            // flicker.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(messageAdapter);
        } else {
            messageAdapter.setCurRoomType(chatType, roomId, targetUid);
            // The adapter is created once. Later calls only pass the current list and chat
            // identity again, which matters after onNewIntent switches chats.
            messageAdapter.setItems(mItems);
        }
        messageAdapter.setRoomType(roomType);
    }

    private void finishChat() {
        hideInputKeyBoard(inputEdit);
        saveDraft();
        saveAtSpans();
        if (fromContact) {
            // Opened from the contact list, leaving always returns to the main tab. Otherwise
            // RESULT_OK is set only when a draft or read state changed.
            backToMain();
        } else {
            if (hasChanges) {
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    private void saveAtSpans() {
        if (chatType == 1) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            // An empty span array is stored as null, which clears any mentions saved with an
            // earlier draft.
            if (atSpans != null && atSpans.length > 0) {
                imMgr.setAtSpans(chatType, roomId, atSpans);
            } else {
                imMgr.setAtSpans(chatType, roomId, null);
            }
        }
    }

    private void saveDraft() {
        if (inputEdit == null || inputEdit.getText() == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        String content = inputEdit.getText().toString();
        IMRecordV1 record = null;
        // A whitespace-only draft is stored as "". Clearing a previous draft sets hasChanges but
        // updates no record.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            content = "";
        }
        if (chatType == 1) {
            String lastContent = imMgr.getDraftContent(chatType, roomId);
            if (TextUtils.isEmpty(lastContent)) {
                if (!TextUtils.isEmpty(content)) {
                    imMgr.setDraft(chatType, roomId, content);
                    hasChanges = true;
                    record = imMgr.getRecordByRoomId(roomId);
                    if (record == null) {
                        IMRoom room = imMgr.getIMRoom(roomId);
                        record = RoomMsgRunnable.generateIMRecord(this, room);
                    }
                }
            } else {
                if (!lastContent.equals(content)) {
                    imMgr.setDraft(chatType, roomId, content);
                    hasChanges = true;
                    if (!TextUtils.isEmpty(content)) {
                        record = imMgr.getRecordByRoomId(roomId);
                        if (record == null) {
                            IMRoom room = imMgr.getIMRoom(roomId);
                            record = RoomMsgRunnable.generateIMRecord(this, room);
                        }
                    }
                }
            }
        } else if (chatType == 0) {
            String lastContent = imMgr.getDraftContent(chatType, targetUid);
            if (TextUtils.isEmpty(lastContent)) {
                if (!TextUtils.isEmpty(content)) {
                    imMgr.setDraft(chatType, targetUid, content);
                    hasChanges = true;
                    record = imMgr.getRecordByUid(targetUid);
                    if (record == null) {
                        IMUser target = imMgr.getIMUserById(targetUid);
                        record = UserMsgRunnable.generateIMRecord(this, target);
                    }
                }
            } else {
                if (!lastContent.equals(content)) {
                    imMgr.setDraft(chatType, targetUid, content);
                    hasChanges = true;
                    if (!TextUtils.isEmpty(content)) {
                        record = imMgr.getRecordByUid(targetUid);
                        if (record == null) {
                            IMUser target = imMgr.getIMUserById(targetUid);
                            record = UserMsgRunnable.generateIMRecord(this, target);
                        }
                    }
                }

            }
        } else if (chatType == 2) {
            String lastContent = imMgr.getDraftContent(chatType, -9999L);
            if (TextUtils.isEmpty(lastContent)) {
                if (!TextUtils.isEmpty(content)) {
                    imMgr.setDraft(chatType, -9999L, content);
                    hasChanges = true;
                    record = imMgr.getServiceRecord();
                    if (record == null) {
                        record = ServiceMsgRunnable.generateIMRecord(this);
                    }
                }
            } else {
                if (!lastContent.equals(content)) {
                    imMgr.setDraft(chatType, -9999L, content);
                    hasChanges = true;
                    if (!TextUtils.isEmpty(content)) {
                        record = imMgr.getServiceRecord();
                        if (record == null) {
                            record = ServiceMsgRunnable.generateIMRecord(this);
                        }
                    }
                }
            }

        }
        if (record != null) {
            record.updateTime = System.currentTimeMillis();
            // The record is written with an update first and inserted only when no row was
            // changed. The cache follows the same pattern.
            int count = IMRecordV1Dao.Instance().update(record);
            if (count <= 0) {
                IMRecordV1Dao.Instance().insert(record);
            }
            if (!imMgr.updateRecordCache(record)) {
                imMgr.addRecord2Cache(record);
            }
            // Only when opened from the contact list is a record status notification posted.
            if (fromContact) {
                imMgr.postRecordStatusNotification(false);
            }
        }
    }

    private void toRoomInfo() {
        Intent intent = new Intent(this, RoomInfoActivity.class);
        intent.putExtra("room_id", roomId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_ROOMINFO);
    }

    private void initEmojiKeyBar() {
        emojiKeyBar = (ImChatEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        inputEdit = emojiKeyBar.getContentEt();
        if (inputEdit != null) {
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (atSpans != null && atSpans.length > 0) {
                        for (IMAtStyleSpan atSpan : atSpans) {
                            Editable spannable = inputEdit.getEditableText();
                            if (spannable == null || atSpan == null)
                                continue;
                            int spanStart = spannable.getSpanStart(atSpan);
                            int spanEnd = spannable.getSpanEnd(atSpan);
                            // editing inside an @ mention breaks it into plain text
                            if (start > spanStart && start < spanEnd && inputEdit.getText() != null) {
                                inputEdit.getText().removeSpan(atSpan);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Whitespace-only text counts as empty. The send button shows only when there
                    // is something besides spaces.
                    if (editable != null && editable.length() != 0 && !TextUtils.isEmpty(editable.toString().trim())) {
                        if (emojiKeyBar != null) {
                            emojiKeyBar.setAddVisible(false);
                            emojiKeyBar.setSendVisible(true);
                        }
                        // Text longer than maxTextLength (2000) is cut down and the caret is moved
                        // to the end. A tip is shown each time this happens.
                        if (editable.length() > maxTextLength) {
                            int selectionStart = inputEdit.getSelectionStart();
                            String content = Utils.afterBeyondMaxText(selectionStart,
                                    maxTextLength, editable.toString());
                            inputEdit.setBTText(content);
                            inputEdit.setSelection(content.length());
                            CommonUI.showTipInfo(ChatActivity.this, R.string.str_comment_text_count_limit);
                        }
                        // Only room chats track @ mentions, so the span refresh and the picker
                        // below are skipped elsewhere.
                        if (chatType != 1) return;
                        if (inputEdit.getText() != null) {
                            try {
                                // atSpans is re-read from the editor after every change, so its
                                // spans follow the text as it shifts.
                                atSpans = inputEdit.getText().getSpans(0, inputEdit.length(), IMAtStyleSpan.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String content = editable.toString();
                        if (!TextUtils.isEmpty(content)) {
                            if (!deleteKeyPressed) {
                                boolean isAt = true;
                                String tmp = content.substring(0, inputEdit.getSelectionStart());
                                // The picker opens only when the text before the caret ends with
                                // "@".
                                if (!TextUtils.isEmpty(tmp) && tmp.endsWith("@")) {
                                    // an "@" right after a letter or digit is not a mention
                                    if (!content.equals("@")) {
                                        int tmpIdx = content.lastIndexOf("@");
                                        int start = tmpIdx - 1;
                                        if (start >= 0) {
                                            String lastWord = content.substring(start, tmpIdx);
                                            if (!TextUtils.isEmpty(lastWord) && RegexUtils.LETTER_NUMBER.matcher(lastWord).matches()) {
                                                isAt = false;
                                            }
                                        }
                                    }
                                    if (isAt) {
                                        Intent intent = new Intent(ChatActivity.this, SelectUserActivity.class);
                                        intent.putExtra("room_id", roomId);
                                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_AT_PEOPLE);
                                    }
                                }
                            }
                        }
                    } else {
                        if (emojiKeyBar != null) {
                            emojiKeyBar.setSendVisible(false);
                            emojiKeyBar.setAddVisible(true);
                        }
                        // Empty input drops all mentions, so a later draft save stores none.
                        if (atSpans != null) {
                            atSpans = null;
                        }
                    }
                    deleteKeyPressed = false;
                }
            });

            inputEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                        if (inputEdit.getText() != null && inputEdit.getText().length() > 0) {
                            // Marks the next text change as a deletion, so erasing back to an "@"
                            // does not reopen the member picker.
                            deleteKeyPressed = true;
                        }
                        int position = inputEdit.getSelectionStart();
                        if (atSpans != null && atSpans.length > 0) {
                            for (IMAtStyleSpan atSpan : atSpans) {
                                Editable spannable = inputEdit.getEditableText();
                                if (spannable == null || atSpan == null)
                                    continue;
                                int spanStart = spannable.getSpanStart(atSpan);
                                int spanEnd = spannable.getSpanEnd(atSpan);
                                // deleting at the end of a mention removes the whole mention
                                if (position == spanEnd) {
                                    // Only spanStart+1 to spanEnd is removed here. Returning false
                                    // lets the editor apply the same DEL, which removes the
                                    // remaining first character. For "@Tom " spanning 0 to 5, this
                                    // leaves "@", and the key then deletes it.
                                    spannable.delete(spanStart + 1, spanEnd);
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
        audioRecordButton = emojiKeyBar.getBtnAudioRecord();
        if (audioRecordButton != null) {
            audioRecordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Permissions are checked on every press. Returning false on DOWN means
                        // this gesture gets no MOVE or UP, so nothing is recorded until the
                        // permission is granted.
                        permissions = PermissionTool.checkPermissions(ChatActivity.this, permissions);
                        if (permissions != null) {
                            rationaleShown = false;
                            PermissionTool.requestPermissions(ChatActivity.this, 6000, permissions);
                            return false;
                        }
                        if (audioRecordHelper != null && audioRecordHelper.isRecording()) {
                            return false;
                        }
                        audioStopped = false;
                        // Recording starts 100 ms after the press. An UP before that goes through
                        // cancelAudioRecord, which removes the pending start.
                        startAudioRecordDelay();
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && audioRecordHelper != null) {
                            int curState = audioRecordHelper.getCurState();
                            // The cancel preview is toggled only in states 1 and 2, so it never
                            // overrides state 0 or the too-short state 3.
                            if (curState == 1 || curState == 2) {
                                if (isOutOfRecordButton(x, y)) {
                                    updateAudioState(2);
                                } else {
                                    updateAudioState(1);
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        stopAudioRecord();
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        // On the device this check matches, a cancelled gesture finishes the
                        // recording normally. Elsewhere the recording is stopped, reset and its
                        // file deleted.
                        if (BTDeviceInfoUtils.isXiaomi9()) {
                            stopAudioRecord();
                        } else if (!audioStopped) {
                            if (recording) {
                                if (audioRecordHelper != null) {
                                    audioRecordHelper.stopRecord(true);
                                }
                                updateAudioState(0);
                                recording = false;
                            } else {
                                cancelAudioRecord();
                                updateAudioState(0);
                            }
                            if (audioRecordHelper != null) {
                                audioRecordHelper.deleteCurAudioFile();
                            }
                        }
                    }

                    return true;
                }
            });
        }
        emojiKeyBar.bindEt(maxTextLength);
        emojiKeyBar.setCallback(new ImChatEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickSend(String emoji) {
                sendText(emoji);
                checkChatingMsgDelay();
            }

            @Override
            public void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        toCamera();
                        break;
                    case 1:
                        if (addPhotoHelper != null) {
                            // Gallery selection allows up to 9 items.
                            addPhotoHelper.selectPhotoFromGallery(9, true, 0L, false, true);
                        }
                        break;
                    case 2:
                        //云相册
                        long curBabyId = ChatHelpUtils.getLastViewBaby();
                        // Without a last viewed baby (id 0), the cloud album does not open.
                        if (curBabyId != 0) {
                            if (addPhotoHelper != null) {
                                addPhotoHelper.setAllMediaType(true);
                                addPhotoHelper.selectPhotoFromCloudAlbum(curBabyId, 9, false, false, true, true);
                            }
                        }
                        break;
                    case 3:
                        toCollectionList();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean checkAudioRecordState() {
                // Returning true tells the key bar that a recording is in progress.
                if (audioRecordHelper != null && audioRecordHelper.getCurState() != 0) {
                    //already doing processing
                    return true;
                }
                return false;
            }
        });
        if (chatType == 2 && emojiKeyBar != null) {
            emojiKeyBar.setVoiceIvVisible(false);
        }
    }

    private void stopAudioRecord() {
        if (!audioStopped) {
            if (recording) {
                if (audioRecordHelper != null) {
                    audioRecordHelper.toStopRecord();
                }
                recording = false;
            } else {
                cancelAudioRecord();
                updateAudioState(0);
                if (audioRecordHelper != null) {
                    audioRecordHelper.deleteCurAudioFile();
                }
            }
        }
    }

    private void startAudioRecordDelay() {
        if (mStaticHandler != null) {
            if (recordStartTask == null) {
                recordStartTask = new RecordStartTask();
            }
            sendMessageOnBase(recordStartTask, 100);
        }
    }

    private void cancelAudioRecord() {
        if (mStaticHandler != null) {
            mStaticHandler.removeCallbacks(recordStartTask);
            recording = false;
            if (audioRecordHelper != null && audioRecordHelper.isRecording()) {
                audioRecordHelper.stopRecord(true);
            }
        }
    }

    /**
     * States: 0 idle, 1 recording, 2 release to cancel, 3 too short. State 3 disables the button
     * until the state changes back to 0.
     */
    private void updateAudioState(int newState) {
        if (audioRecordHelper == null) return;
        // Setting the current state again is ignored, so the button and views are not redrawn on
        // every MOVE.
        if (audioRecordHelper.getCurState() == newState) return;
        audioRecordHelper.setCurState(newState);
        switch (newState) {
            case 0:
                audioRecordButton.setEnabled(true);
                audioRecordButton.setText(getResources().getString(R.string.str_im_audio_speak));
                audioRecordButton.setBackgroundResource(R.drawable.bg_im_audio_record);
                updateAudioViews(0);
                break;
            case 1:
                audioRecordButton.setText(getResources().getString(R.string.str_im_audio_speak_end));
                audioRecordButton.setBackgroundResource(R.drawable.bg_im_audio_record_pre);
                updateAudioViews(1);
                break;
            case 2:
                audioRecordButton.setText(getResources().getString(R.string.str_im_audio_cancel));
                updateAudioViews(2);
                break;
            case 3:
                audioRecordButton.setEnabled(false);
                audioRecordButton.setText(getResources().getString(R.string.str_im_audio_speak));
                audioRecordButton.setBackgroundResource(R.drawable.bg_im_audio_record);
                updateAudioViews(3);
                break;
            default:
                break;
        }
    }

    private void updateAudioViews(int newState) {
        switch (newState) {
            case 0:
                showCancelView(false);
                showRecordingView(false);
                showShortView(false);
                break;
            case 1:
                showCancelView(false);
                showRecordingView(true);
                showShortView(false);
                break;
            case 2:
                showCancelView(true);
                showRecordingView(false);
                showShortView(false);
                break;
            case 3:
                showCancelView(false);
                showRecordingView(false);
                showShortView(true);
                break;

        }
    }

    private boolean isOutOfRecordButton(int x, int y) {
        // Horizontally the finger must stay on the button. Vertically there are 100 px of slack
        // above and below before the gesture counts as cancel.
        return x > audioRecordButton.getWidth() || x < 0 || y < -100 || y > audioRecordButton.getHeight() + 100;
    }

    public void longClickAvatar(long uid) {
        if (chatType == 0) {
            if (audioRecordHelper != null && audioRecordHelper.getCurState() != 0) {
                //already doing record
                return;
            }
            // Long-pressing your own avatar does nothing.
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user == null) return;
            String nickName = user.getScreenName();
            if (TextUtils.isEmpty(nickName)) return;
            if (inputEdit == null) return;
            String content = "";
            if (inputEdit.getText() != null) {
                content = inputEdit.getText().toString();
            }
            // In a one-to-one chat, the name is appended as plain text with no mention span.
            content += nickName;
            inputEdit.setBTText(content);
            inputEdit.requestFocus();
            try {
                inputEdit.setSelection(content.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Coming from voice mode switches the bar to text and stores that choice, then shows
            // the keyboard.
            if (audioRecordButton != null && audioRecordButton.getVisibility() == View.VISIBLE) {
                changeBarAudioState();
                BTEngine.singleton().getImMgr().setIMAudioState(false);
                updateBarAudioState();
            } else {
                showInputKeyBoard(inputEdit);
            }
        } else if (chatType == 1) {
            if (audioRecordHelper != null && audioRecordHelper.getCurState() != 0) {
                //already doing record
                return;
            }
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            IMRoomUser roomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (roomUser == null) return;
            insertAtUser(roomUser.getNickname(), uid, true);
        }
    }

    public void sendLink(ImMessageItem item) {
        if (item != null) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            removeShareLinkItem();
            notifyMessagesChanged();
            final int localId = ChatHelpUtils.generateLocalId(2);
            // A new local id is used as both localId and mid until the server assigns a real id.
            item.localId = localId;
            item.mid = localId;
            boolean connected;
            final boolean connectedFlag;
            // Status 1 when the network and the IM connection are both up, otherwise 3. With
            // status 3, sendShareMsg records the message as failed.
            if (BTNetWorkUtils.networkIsAvailable(this) && imMgr.isConnected()) {
                item.status = 1;
                connected = true;
            } else {
                item.status = 3;
                connected = false;
            }
            connectedFlag = connected;
            sendShareMsg(item);
            boolean agentOk;
            final boolean agentFlag;
            // A negative agent id, or 13000, resets the agent and requests manual service on a
            // worker thread.
            if (imMgr.getAgentId() >= 0 && imMgr.getAgentId() != 13000L) {
                agentOk = true;
            } else {
                agentOk = false;
            }
            agentFlag = agentOk;
            final ImMgr tempMgr = imMgr;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (!agentFlag) {
                        tempMgr.updateAgentId(0L);
                        tempMgr.sendQAHumanServiceMessage(serviceType);
                    }
                    if (connectedFlag) {
                        tempMgr.checkIfNeedSendYouPinMsg(localId);
                    }

                }
            });
            if (!agentOk && chatType == 2) {
                BTViewUtils.setViewGone(rightIcon);
            }
        }
    }

    private void updateBarAudioState() {
        if (emojiKeyBar != null) {
            emojiKeyBar.setAudioState();
        }
    }

    private void initBarAudioState() {
        if (emojiKeyBar != null) {
            emojiKeyBar.initAudioState(audioMode == 0);
        }
    }

    private void changeBarAudioState() {
        if (emojiKeyBar != null) {
            emojiKeyBar.changeAudioState();
        }
    }

    private void hideInputKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    private void showInputKeyBoard(final EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftKeyBoard(editText);
                }
            });
        }
    }

    private void addMsgItem(IMBaseMsgV1 msg) {
        if (msg == null) return;
        int type = getItemType(msg);
        // Messages whose type maps to -1 have no row and are dropped.
        if (type == -1) {
            return;
        }
        // Deduplicates by message id. A repeated message updates the existing row instead of
        // adding a second one.
        ImMessageItem item = ChatHelpUtils.getItemByMsgId(mItems, msg.getMsgId());
        if (item != null) {
            item.update(msg);
        } else {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // A time tip row is inserted right before the message when its timeStatus is 1.
            if (msg.getTimeStatus() == 1) {
                ImTimeTipItem tipItem = new ImTimeTipItem(this, 9, msg.getCreateDate());
                mItems.add(tipItem);
            }
            item = new ImMessageItem(type, msg);
            mItems.add(item);
        }
    }

    private void notifyMessagesChanged() {
        initAdapter();
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg != null) {
            switch (msg.what) {
                case MSG_UPDATE_AUDIO_COUNT:
                    int time = msg.arg1;
                    if (time > 0) {
                        // arg1 holds the remaining ms, shown in whole seconds. 7,500 shows 7 and
                        // anything under 1,000 shows 0. Non-positive values leave the text
                        // unchanged.
                        String tmp = getResources().getString(R.string.str_im_audio_count_down, time / 1000);
                        recordingTipView.setText(tmp);
                    }
                    break;
                case MSG_HIDE_HANDSET_TIPS:
                    showHandsetTips(false, false);
                    break;
                default:
                    break;
            }
        }
    }

    private void initAudioHelpers() {
        audioRecordingView = findViewById(R.id.view_audio_recording);
        recordingTipView = (TextView) findViewById(R.id.recording_tv);
        audioCancelView = findViewById(R.id.view_audio_cancel);
        audioShortView = findViewById(R.id.view_audio_short);
        recordingImage = (ImageButton)findViewById(R.id.im_recording_ib);
        audioPlayerHelper = new AudioPlayerHelper();
        audioPlayerHelper.attach(this, true);
        audioPlayerHelper.initAudio();
        audioPlayerHelper.setOnAudioStatusListener(this);

        audioRecordHelper = new AudioRecordHelper();
        audioRecordHelper.attach(this);
        audioRecordHelper.initAudio();
        audioRecordHelper.setOnAudioRecordListener(this);
    }

    @Override
    public void onPlayStateChanged(int status, AudioHolder ah) {

        updateVoiceItemState(ah, status);
    }

    @Override
    public void onAudioStatueChanged(int state) {
        updateAudioState(state);
    }

    @Override
    public void onAudioStopRecord(boolean success, String fileName, boolean cancel) {
        if (success) {
            // audioStopped stops a later UP or CANCEL from discarding a recording that was already
            // sent.
            audioStopped = true;
            sendAudio(fileName);
            checkChatingMsgDelay();
            if (!cancel) {
                audioRecordButton.setBackgroundResource(R.drawable.bg_im_audio_record_nor);
            }
        }
        if (!cancel) {
            if (recordingTipView != null) {
                recordingTipView.setText(getResources().getString(R.string.str_im_audio_recording));
            }
        }
    }

    /**
     * Returns the next voice row after the one that just finished whose audioPlayState is 1, or
     * null when there is none.
     */
    @Override
    public ImMessageItem onAutoPlayNext(long curLocalId) {
        if (mItems == null || mItems.isEmpty()) return null;
        int findIdx = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            if (baseItem.itemType == 2 ||
                    baseItem.itemType == 6) {
                ImMessageItem item = (ImMessageItem) baseItem;
                if (item.mid == curLocalId) {
                    findIdx = i;
                    break;
                }
            }
        }

        if (findIdx == -1) return null;
        for (int j = findIdx + 1; j < mItems.size(); j++) {
            BaseItem baseItem = mItems.get(j);
            if (baseItem == null) continue;
            if (baseItem.itemType == 2 ||
                    baseItem.itemType == 6) {
                ImMessageItem item = (ImMessageItem) baseItem;
                if (item.audioPlayState == 1) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onVolume(int volume) {
        updateVolume(volume);
    }

    @Override
    public void onTimer(long time) {
        // time is the elapsed recording time in ms and recording stops at 60,000. With 52,500
        // elapsed, arg1 becomes 7,500.
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_AUDIO_COUNT;
        //最大60s
        msg.arg1 = (int) (60 * 1000 - time);
        sendMessageOnBase(msg, 0);
    }

    @Override
    public void showTipsOnChanged(boolean newSet, boolean fromTouch) {
        showHandsetTips(newSet, fromTouch);
    }

    private void updateVolume(int volume) {
        if(recordingImage != null){
            if(volume == 0){
                volume = 1;
            }
            // The drawable level is kept within 1 to 13. A volume of 0 still shows the lowest bar.
            if (volume > 13) {
                volume = 13;
            }
            if(recordingImage.getDrawable() != null) {
                recordingImage.getDrawable().setLevel(volume);
            }
        }
    }

    private void showRecordingView(boolean visible) {
        if (audioRecordingView != null) {
            if (visible) {
                audioRecordingView.setVisibility(View.VISIBLE);
            } else {
                audioRecordingView.setVisibility(View.GONE);
            }
        }
    }

    private void showCancelView(boolean visible) {
        if (audioCancelView != null) {
            if (visible) {
                audioCancelView.setVisibility(View.VISIBLE);
            } else {
                audioCancelView.setVisibility(View.GONE);
            }
        }
    }

    private void showShortView(boolean visible) {
        if (audioShortView != null) {
            if (visible) {
                audioShortView.setVisibility(View.VISIBLE);
            } else {
                audioShortView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == 6000) {
            CommonUI.showTipInfo(this, getString(R.string.already_get_permission));
        } else if (requestCode == 8000) {
            //video save
            if (messageAdapter != null) {
                messageAdapter.saveVideoAfterPermissionGranted();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean never) {
        super.onPermissionsDenied(requestCode, perms, never);
        if (requestCode == 6000) {
            //no permission
            if (permissions != null && !permissions.isEmpty()) {
                permissions = PermissionTool.checkPermissions(ChatActivity.this, permissions);
                if (permissions != null && !never && !rationaleShown) {
                    //提示权限申请理由
                    rationaleShown = true;
                    PermissionTool.showRationalesDialog(ChatActivity.this, requestCode, permissions, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored completely, including by addPhotoHelper.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_IM_ROOMINFO:
                if (data != null) {
                    // Leaving the room closes this screen too and passes the leave flag on to the
                    // caller.
                    boolean leaveRoom = data.getBooleanExtra("im_leave_room", false);
                    if (leaveRoom) {
                        Intent intent = new Intent();
                        intent.putExtra("im_leave_room", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    boolean titleChanged = data.getBooleanExtra("im_chat_title_changed", false);
                    boolean refreshRoomInfo = data.getBooleanExtra("im_show_baby_birth_changed", false);
                    if (titleChanged) {
                        String tmp = data.getStringExtra("im_chat_title");
                        showChatTitle(tmp);
                    }
                    if (refreshRoomInfo) {
                        notifyMessagesChanged();
                    }
                }
                break;
            case CommonUI.REQUEST_CODE_TO_SELECT_AT_PEOPLE:
                if (data != null) {
                    long uid = data.getLongExtra("uid", 0L);
                    String name = data.getStringExtra("im_room_user_nickname");
                    insertAtUser(name, uid, false);
                }
                break;
            case CommonUI.REQUEST_CODE_TO_IM_COLLECTION:
                if (data != null) {
                    long id = data.getLongExtra("id", 0L);
                    IMMessageCollection item = BTEngine.singleton().getImMgr().getCollectionById(id);
                    sendCollection(item);
                }
                break;
            case 212:
                // Camera results are read from the shared temporary storage, not from the intent.
                onMediaParamsSelected(MediaTmpStorage.getInstance().getTmpStorage());
                break;
        }
    }

    private void sendCollection(IMMessageCollection collection) {
        if (collection == null) {
            return;
        }
        int mediaType = 1;
        // A collection without a type is sent as media type 1.
        if (collection.getType() != null) {
            mediaType = collection.getType();
        }
        IMBaseMsgV1 msg = null;
        if (chatType == 0) {
            msg = ChatHelpUtils.createUserMsgFromCollection(collection, selfUid, targetUid);
        } else if (chatType == 1) {
            msg = ChatHelpUtils.createRoomMsgFromCollection(collection, selfUid, roomId);
        } else if (chatType == 2) {
            msg = ChatHelpUtils.createServiceMsgFromCollection(collection, selfUid);
        }
        if (msg == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        addSendingMsg(msg, mediaType);
        imMgr.addMsg(msg, usualContact);
        BTViewUtils.setViewGone(unreadCountView);
    }

    private void sendMediaParam(MediaParam param) {
        if (param == null) return;
        int tmpType = 0;
        // Mime type 0 is sent as type 1, 1 as type 3, and anything else as 0.
        if (param.getMineType() == 0) {
            tmpType = 1;
        } else if (param.getMineType() == 1) {
            tmpType = 3;
        }
        sendMedia(tmpType, param, null);
    }

    private void sendAudio(String path) {
        if (TextUtils.isEmpty(path)) return;
        int tmpType = BTFileUtils.getMediaType(path);
        sendMedia(tmpType, null, path);
    }

    private void sendMedia(int tmpType, MediaParam param, String filePath) {
        if (param == null && TextUtils.isEmpty(filePath))
            return;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMBaseMsgV1 msg = null;
        if (chatType == 1) {
            msg = ChatHelpUtils.createRoomMsg(filePath, tmpType, param, selfUid, roomId);
        } else if (chatType == 0) {
            msg = ChatHelpUtils.createUserMsg(filePath, tmpType, param, selfUid, targetUid);
        } else if (chatType == 2) {
            msg = ChatHelpUtils.createServiceMsg(filePath, tmpType, param, selfUid);
        }
        if (msg != null) {
            int type = ChatHelpUtils.getTypeByMediaType(tmpType);
            addSendingMsg(msg, type);
            imMgr.addMsg(msg, usualContact);
        }
    }

    private void sendText(String content) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            IMRoomMessageV1 msg = ChatHelpUtils.createRoomTxtMsg(content,
                    com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber(), selfUid, roomId, atSpans);
            addSendingMsg(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if (chatType == 0) {
            IMUserMessageV1 msg = ChatHelpUtils.createUserTxtMsg(content,
                    com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber(), selfUid, targetUid);
            addSendingMsg(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if (chatType == 2) {
            IMServiceMessageV1 msg = ChatHelpUtils.createServiceTxtMsg(content,
                    com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber(), selfUid);
            addSendingMsg(msg, 1);
            imMgr.addMsg(msg, usualContact);
        }
        BTViewUtils.setViewGone(unreadCountView);
    }

    private void insertAtUser(String nickname, long uid, boolean atEnd) {
        if (!TextUtils.isEmpty(nickname)) {
            if (inputEdit == null) return;
            Editable buffer = inputEdit.getText();
            if (buffer == null) return;
            int position = inputEdit.getSelectionStart();
            String tmp = getResources().getString(R.string.aite) + nickname + " ";
            try {
                // A long press on an avatar inserts the mention at the caret. Coming back from the
                // picker replaces the "@" the user typed, so position moves back by one to where
                // the mention now starts.
                if (atEnd) {
                    buffer.insert(position, tmp);
                } else {
                    // replace the typed "@" with the full mention
                    if (position > 0) {
                        buffer.replace(position - 1, position, tmp);
                        position = position - 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setBTText replaces the whole text, so every existing mention span is copied onto the
            // new builder and the new one is added at position.
            SpannableStringBuilder ssb = buildAtContent(position, tmp, inputEdit.getText().toString(), uid);
            if (ssb == null) return;
            inputEdit.setBTText(ssb);
            inputEdit.requestFocus();
            try {
                inputEdit.setSelection(inputEdit.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioRecordButton != null && audioRecordButton.getVisibility() == View.VISIBLE) {
                changeBarAudioState();
                BTEngine.singleton().getImMgr().setIMAudioState(false);
                updateBarAudioState();
            } else {
                showInputKeyBoard(inputEdit);
            }
        }
    }

    private SpannableStringBuilder buildAtContent(int position, String aiteName, String lastContent, long uid) {
        if (TextUtils.isEmpty(lastContent)) return null;
        try {
            if (lastContent.length() > 0) {
                // A trailing "@" left over from typing is dropped before the spans are rebuilt.
                if (lastContent.endsWith("@")) {
                    lastContent = lastContent.substring(0, lastContent.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpannableStringBuilder ssb = copyAtSpans(lastContent);
        if (ssb == null) return null;
        if (!TextUtils.isEmpty(aiteName)) {
            ssb.setSpan(new IMAtStyleSpan(uid, position, position + aiteName.length()), position, position + aiteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private SpannableStringBuilder copyAtSpans(String content) {
        if (TextUtils.isEmpty(content)) return null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);
        if (atSpans != null && atSpans.length > 0) {
            for (IMAtStyleSpan span : atSpans) {
                Editable spannable = inputEdit.getEditableText();
                if (span == null || spannable == null) continue;
                // Offsets come from the live editor, not from the values stored in the span,
                // because edits may have moved the mention since it was created.
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                IMAtStyleSpan clone = new IMAtStyleSpan(span.getUid(), start, end);
                ssb.setSpan(clone, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    private void restoreDraftAtSpans() {
        if (chatType == 1) {
            if (!TextUtils.isEmpty(draftContent)) {
                atSpans = BTEngine.singleton().getImMgr().getAtSpans(chatType, roomId);
                if (atSpans != null && atSpans.length > 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(draftContent);
                    for (IMAtStyleSpan span : atSpans) {
                        if (span == null) continue;
                        try {
                            // Restores each span at the start and end stored inside it. The draft
                            // text must match the text the spans were saved with, and a span whose
                            // offsets no longer fit is skipped by the catch.
                            ssb.setSpan(span, span.getStart(), span.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    inputEdit.setBTText(ssb);
                    inputEdit.requestFocus();
                    inputEdit.setSelection(inputEdit.length());
                }
            }
        }
    }

    public void playVideo(ImMessageItem item) {
        // fileData is built from the stored JSON on first play and kept on the item for later
        // plays.
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty()) return;
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) return;
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) return;
        startPlayVideo(fileItem.local, fileItem.fileData, false);
    }

    private void startPlayVideo(boolean local, Object fileData, boolean fullScreen) {
        PlayVideoUtils.playVideo(this, 0L, 0L, local, fileData, fullScreen, false, false, this);
    }

    private void updateUnreadCountTip() {
        if (unreadCountView == null || layoutManager == null) return;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int visibleCount = layoutManager.getItemCount();
        int visible = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (ChatHelpUtils.isMessageType(item)) {
                    if (i >= firstPosition + 0 && i < firstPosition + 0 + visibleCount) {
                        visible++;
                    }
                }
            }
        }
        if (unreadCount > 0) {
            // The tip shows only when some messages are on screen but fewer than the unread count.
            // With 30 unread and 12 messages visible, it reads 30.
            if (visible > 0 && visible < unreadCount) {
                BTViewUtils.setViewVisible(unreadCountView);
                unreadCountView.setText(getResources().getString(R.string.str_im_unread_count_tips,
                        String.valueOf(unreadCount)));

            } else {
                BTViewUtils.setViewGone(unreadCountView);
            }
        } else {
            BTViewUtils.setViewGone(unreadCountView);
        }
    }

    /**
     * Posted 100 ms after the record button is pressed. It is removed again if the finger lifts
     * first.
     */
    class RecordStartTask implements Runnable {

        private RecordStartTask() {
        }

        @Override
        public void run() {
            // recording is set before starting, so MOVE and UP treat the gesture as a recording
            // even if startup is still in progress.
            recording = true;
            if (audioPlayerHelper != null) {
                audioPlayerHelper.stopPlayAudio();
            }
            if (audioRecordHelper != null) {
                audioRecordHelper.startRecord();
            }
            //停止后台音乐
            pauseMusicService();
        }
    }

    class HeadsetReceiver extends BroadcastReceiver {
        private HeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                }
                int state = intent.getIntExtra("state", 0);
                // Unplugging goes back to the earpiece in handset mode and to the speaker
                // otherwise.
                if (state == 0) {
                    //拔出耳机
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
                        if (audioPlayerHelper != null) {
                            audioPlayerHelper.updateSpeakerOnModeAsyn(false);
                            audioPlayerHelper.updateAudioStreamType(false);
                        }
                    } else {
                        if (audioPlayerHelper != null) {
                            audioPlayerHelper.updateSpeakerOnModeAsyn(true);
                            audioPlayerHelper.updateAudioStreamType(true);
                        }
                    }
                } else if (state == 1) {
                    //插入耳机
                    if (audioPlayerHelper != null) {
                        audioPlayerHelper.updateSpeakerOnModeAsyn(false);
                        audioPlayerHelper.updateAudioStreamType(false);
                    }
                }
            }
        }
    }

    private void updateUserTitle(String name) {
        if (chatType == 0) {
            showChatTitle(name);
        }
    }

    private void updateChatTitle(int type, long id) {
        if (type == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(id);
            if (room != null) {
                if (!TextUtils.isEmpty(room.getName())) {
                    // The default room name here is never used, because this line runs only when
                    // the room has a name. Without one, the previous title stays.
                    String name = TextUtils.isEmpty(room.getName()) ? getResources().getString(R.string.str_im_room_name_default) : room.getName();
                    title = name;
                }
            }
        } else if (type == 0) {
            IMUser target = BTEngine.singleton().getImMgr().getIMUserById(id);
            if (target != null) {
                String nickname;
                if (!TextUtils.isEmpty(target.getScreenName())) {
                    nickname = target.getScreenName();
                } else {
                    nickname = target.getNickname();
                }
                if (!TextUtils.isEmpty(nickname)) {
                    title = nickname;
                }
            }
        }

        showChatTitle(title);
    }

    private void showChatTitle(String title) {
        // An empty title leaves the title, group size and handset icon as they were.
        if (TextUtils.isEmpty(title)) return;
        if (titleView != null) {
            titleView.setBTText(title);
        }
        int size = 0;
        if (chatType == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            if (room != null && room.getSize() != null) {
                size = room.getSize();
            }
        }
        if (groupSizeView != null) {
            if (size > 0) {
                groupSizeView.setBTText("(" + size + ")");
            } else {
                groupSizeView.setBTText("");
            }
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                groupSizeView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_chat_titlebar_drawable_padding));
                // In handset mode, an earpiece icon is shown beside the group size.
                groupSizeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_im_chat_title_handset, 0);
            } else {
                groupSizeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private boolean isListAtBottom() {
        if (mRecyclerView != null && layoutManager != null && messageAdapter != null) {
            int last = layoutManager.findLastVisibleItemPosition();
            // Within 5 rows of the end counts as at the bottom. With 100 rows, a last visible
            // position of 95 passes because 95 + 5 >= 100.
            if (last + 5 >= messageAdapter.getItemCount()) {
                return true;
            }
        }
        return false;
    }

    private void initTitleRight() {
        if ((chatType == 1) &&
                !BTEngine.singleton().getImMgr().isInRoom(roomId)) {
            // A room the user is not in gets no title action.
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            if (chatType == 1) {
                rightIcon.setImageResource(R.drawable.ic_titlebar_more_black);
            } else if (chatType == 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
                params.setMargins(0, 0, BTScreenUtils.dp2px(this, 4.0F), 0);
                rightIcon.setLayoutParams(params);
                rightIcon.setImageResource(R.drawable.ic_im_personal_service);
                // In the service chat, the manual service icon stays visible only while the agent
                // id is 13000.
                if(BTEngine.singleton().getImMgr().getAgentId() != 13000L) {
                    BTViewUtils.setViewGone(rightIcon);
                }
            } else {
                rightIcon.setImageResource(R.drawable.ic_titlebar_more_black);
            }

            rightIcon.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime;

                @Override
                public void onClick(View v) {
                    // While a recording is in progress, the title icon does nothing.
                    if (audioRecordHelper != null && audioRecordHelper.getCurState() != 0) {
                        return;
                    }
                    long currTime = SystemClock.elapsedRealtime();
                    // Taps less than 800 ms apart are ignored. initTitleRight installs a new
                    // listener each time, which resets this timer.
                    if (currTime - lastClickTime < 800) {
                        return;
                    }
                    lastClickTime = currTime;
                    if (chatType == 1) {
                        if (emojiKeyBar != null && emojiKeyBar.isBottomHaveShown()) {
                            toRoomInfoAfterReset();
                        } else {
                            toRoomInfo();
                        }
                    } else if (chatType == 0) {
                        if (emojiKeyBar != null && emojiKeyBar.isBottomHaveShown()) {
                            toUserOperAfterReset();
                        } else {
                            toUserOper();
                        }
                    } else if (chatType == 2) {
                        // Asking for manual service hides the icon until the
                        // "human_service_end_session" message shows it again.
                        requestHumanService(serviceType);
                        if (chatType == 2) {
                            BTViewUtils.setViewGone(rightIcon);
                        }
                        scrollListToBottom(false);
                    }
                }
            });
        }
    }

    private void toRoomInfoAfterReset() {
        resetBarInputState();
        if (mStaticHandler != null) {
            // When the bottom panel is open, it is reset first and the new screen opens 230 ms
            // later.
            sendMessageOnBase(new Runnable() {
                @Override
                public void run() {
                    onRoomInfoDelayed();
                }
            }, 230L);
        } else {
            toRoomInfo();
        }
    }

    private void onRoomInfoDelayed() {
        toRoomInfo();
    }

    private void toUserOperAfterReset() {
        resetBarInputState();
        if (mStaticHandler != null) {
            sendMessageOnBase(new Runnable() {
                @Override
                public void run() {
                    onUserOperDelayed();
                }
            }, 230L);
        } else {
            toUserOper();
        }
    }

    private void onUserOperDelayed() {
        toUserOper();
    }


    private void updateBackTitle() {
        if (leftTitleView != null) {
            int count = MsgUtils.getMsgCount();
            // Counts above 999 show the capped text instead of the number.
            if (count > 999) {
                leftTitleView.setBTText(getResources().getString(R.string.str_chat_count_max));
            } else if (count > 0) {
                leftTitleView.setBTText(getResources().getString(R.string.str_chat_count, count));
            } else {
                if (fromQbb6Url) {
                    leftTitleView.setBTText(getResources().getString(R.string.str_title_bar_lbtn_back));
                } else {
                    leftTitleView.setBTText(getResources().getString(R.string.str_chat));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back action needs the matching key down to have reached this screen. A key up alone,
        // such as one carried over from the previous screen, does not close the chat.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            finishChat();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void backToMain() {
        // CLEAR_TOP with BROUGHT_TO_FRONT brings back the existing main tab instead of stacking a
        // new one, and hasChanges tells it to refresh.
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_from_share_need_refresh", hasChanges);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    private void initDraft() {
        if (inputEdit == null) return;
        if (!TextUtils.isEmpty(draftContent)) {
            inputEdit.requestFocus();
            inputEdit.setBTText(draftContent);
            inputEdit.setSelection(draftContent.length());
            // In text mode (audioMode 1), the keyboard opens 400 ms later, after the window can
            // take input focus.
            if (audioMode == 1) {
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputKeyBoard(inputEdit);
                    }
                }, 400);
            }
            restoreDraftAtSpans();
        } else {
            // An empty draft clears the input, so a chat switch through onNewIntent does not keep
            // the previous text.
            inputEdit.setBTText("");
        }
    }

    private void updateAllRoomUsers() {
        if (mItems == null) {
            return;
        }
        // One-to-one chats have no room users to refresh.
        if (chatType == 0) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        boolean hasUpdate = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && ChatHelpUtils.isMessageType(item)) {
                ImMessageItem imItem = (ImMessageItem) item;
                // Every message row is refreshed from the room user cache of its own roomId.
                imItem.updateRoomUser(imMgr.getRoomUser(imItem.roomId, imItem.uid));
                hasUpdate = true;
            }
        }
        if (hasUpdate) {
            notifyMessagesChanged();
        }
    }


    private void updateUsualContact(IMUser target) {
        if (target == null) {
            return;
        }
        if (pendingNicknameSave && usualContact != null && TextUtils.isEmpty(usualContact.nickname)) {
            if (!TextUtils.isEmpty(target.getScreenName())) {
                usualContact.nickname = target.getScreenName();
                BTEngine.singleton().getImMgr().saveIMUsualContact(usualContact);
            }
        }
        // The pending save is cleared even when the screen name is empty, so only the first loaded
        // user is tried.
        pendingNicknameSave = false;
    }

    public void clickVoice(ImMessageItem item) {
        BTEngine.singleton().getImMgr().updateAudioPlayState(item.mid, item.convertType);
        if (BTEngine.singleton().getConfig().isHandsetMode()) {
            //听筒模式
            if (audioPlayerHelper != null) {
                audioPlayerHelper.updateSpeakerOnModeAsyn(false);
                audioPlayerHelper.updateAudioStreamType(false);
            }
        } else {
            //耳机模式
            if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                if (audioPlayerHelper != null) {
                    audioPlayerHelper.updateSpeakerOnModeAsyn(false);
                    audioPlayerHelper.updateAudioStreamType(false);
                }
            } else {
                //扬声器模式
                if (audioPlayerHelper != null) {
                    audioPlayerHelper.updateSpeakerOnModeAsyn(true);
                    audioPlayerHelper.updateAudioStreamType(true);
                }
            }
        }
        if (audioPlayerHelper != null) {
            audioPlayerHelper.playAudio(item, false);
        }
    }

    private void showHandsetTips(boolean tips, boolean clearEvent) {
        if (handsetTipsView == null) return;
        if (tips) {
            if (handsetTipsView.getVisibility() != View.VISIBLE) {
                handsetTipsView.setVisibility(View.VISIBLE);
                startAlphaAnimation(handsetTipsView, true);
            }
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                //听筒模式
                handsetTipsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_handset_mode, 0, 0, 0);
                handsetTipsView.setBTText(getResources().getString(R.string.str_im_chat_handset_tips));
            } else {
                //扬声器模式
                handsetTipsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_speaker_mode, 0, 0, 0);
                handsetTipsView.setBTText(getResources().getString(R.string.str_im_chat_speakerphone_tips));
            }
            hideHandsetTipsDely();
        } else {
            if (handsetTipsView.getVisibility() == View.VISIBLE) {
                if (!clearEvent) {
                    startAlphaAnimation(handsetTipsView, false);
                } else {
                    handsetTipsView.clearAnimation();
                }
                handsetTipsView.setVisibility(View.GONE);
            }
        }
    }

    public void hideHandsetTipsDely() {
        if (mStaticHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_HIDE_HANDSET_TIPS;
            // The pending hide is removed first, so the tip always stays 3 s after it was last
            // shown.
            if (mStaticHandler.hasMessages(MSG_HIDE_HANDSET_TIPS)) {
                removeMessagesOnBase(MSG_HIDE_HANDSET_TIPS);
            }
            sendMessageOnBase(msg, 3000L);
        }
    }

    public void startAlphaAnimation(View view, boolean in) {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        AlphaAnimation outAnim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        outAnim.setDuration(500);
        // fillAfter keeps the final alpha, so a faded-in view stays opaque. A fade-out is followed
        // at once by GONE.
        anim.setFillAfter(true);
        outAnim.setFillAfter(true);
        if (in) {
            view.startAnimation(anim);
        } else {
            view.startAnimation(outAnim);
        }
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The headset plug broadcast is sticky, so registering delivers the current state at once
        // and sets audioManager.
        registerReceiver(headsetReceiver, intentFilter);
    }

    private void resetBarInputState() {
        if (emojiKeyBar != null) {
            emojiKeyBar.resetInputState();
        }
    }


    public void checkIfNeedStopAudio(long localId) {
        if (audioPlayerHelper != null) {
            audioPlayerHelper.checkIfNeedStopAudio(localId);
        }
    }

    @Override
    public String getPageName() {
        if (chatType == 1) {
            return "IM_Room";
        }
        if (chatType == 0) {
            // Any chatType other than 1 or 0 reports the service page name.
            return "IM_P2P";
        }
        return "IM_Service";
    }

    private void removeShareLinkItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 23) {
                    mItems.remove(i);
                    break;
                }
            }
        } else {
            return;
        }
    }

    private void sendShareMsg(ImMessageItem item) {
        if (item != null && item.shareData != null) {
            // The share message carries the mall extInfo from the intent that opened this chat.
            item.shareData.mallExtInfo = extInfo;
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMServiceMessageV1 msg = BTShareUtils.sendServiceShareMsg(item);
            if (item.status == 3) {
                imMgr.addFailedLocalId2List(msg);
            }
            addSendingMsg(msg, 7);
        }
    }

    private void addFakeServiceText(String content) {
        IMServiceMessageV1 msg = ChatHelpUtils.createServiceTxtMsg(content,
                com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber(), selfUid);
        // The fake answer is stored as already sent (status 2) in the service list only, and is
        // not sent to the server.
        msg.setFakeMsg(true);
        msg.setSendStatus(2);
        msg.setLocal(0);
        addSendingMsg(msg, 1);
        BTEngine.singleton().getImMgr().addServiceMsgOnly(msg);
    }

    private void clearCurUnreadCount() {
        // The first resume is skipped because initIntentData has already zeroed the count.
        if(firstResume){
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            imMgr.setIMUnReadCount(1, roomId, 0);
        } else if (chatType == 0) {
            imMgr.setIMUnReadCount(0, targetUid, 0);
        } else if (chatType == 2) {
            imMgr.setIMUnReadCount(2, -9999L, 0);
        }
    }

    public int getCurState() {
        if (audioRecordHelper != null) {
            return audioRecordHelper.getCurState();
        }
        return 0;
    }

    public long getCurUid() {
        return selfUid;
    }

    public AudioPlayer getAudioPlayer() {
        if (audioPlayerHelper != null) {
            return audioPlayerHelper.getAudioPlayer();
        } else {
            return null;
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    private void updateVoiceItemState(AudioHolder ah, int status) {
        if (mItems == null) return;
        int findIdx = -1;
        ImMessageItem imItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            if (baseItem.itemType == 2 ||
                    baseItem.itemType == 6) {
                imItem = (ImMessageItem) baseItem;
                if (imItem.mid == ah.audioId) {
                    findIdx = i;
                    break;
                }
            }
        }

        if (findIdx == -1) return;
        int topCount = 0;
        int fvp = layoutManager.findFirstVisibleItemPosition();
        int visit = layoutManager.getItemCount();
        int startViewPosition = fvp + topCount;
        int listCount = visit;
        int netPosition = findIdx;
        int childCount = listCount;
        if (netPosition >= startViewPosition && netPosition < (startViewPosition + childCount)) {
            // The child index is the list position minus the first visible position. With the
            // first visible at 10 and the item at 13, child 3 is updated.
            IMBaseVoiceItemView view = (IMBaseVoiceItemView) mRecyclerView.getChildAt(netPosition - fvp + topCount);
            if (view == null || imItem == null) return;
            view.stateChanged(status, imItem.itemType, imItem.audioPlayState);
        }
    }

}
