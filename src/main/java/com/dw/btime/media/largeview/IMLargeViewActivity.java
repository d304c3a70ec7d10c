/*
 * Shows the images and videos of an IM chat in a full-screen pager, and loads more chat media when
 * scrolling settles on either end. A settle on the first or last page sends a request for older or
 * newer messages of the current user, room or service chat through ImMgr. The replies arrive on
 * message receivers, and the append methods turn image and video messages into FileItems, add them
 * to the shared mFileItemList and move the two message-id cursors. A long press offers to save the
 * current item, and the pending fields carry that save across a storage permission request.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class IMLargeViewActivity extends BaseLargeViewActivity {
    /**
     * ID of the signed-in user, read from the user manager; user-chat requests pair it with uid.
     */
    private long myUid;
    private long uid;
    private long roomId;
    /**
     * Cursor for loading older messages: starts from the intent's im_msg_first_id and moves to the
     * last entry of each older batch.
     */
    private long imMsgFirstId;
    /**
     * Cursor for loading newer messages: starts from im_msg_id and moves to the last entry of each
     * ascending batch.
     */
    private long imMsgId;
    /**
     * Chat kind from the intent; a value other than 0, 1 or 2 makes edge scrolling request
     * nothing.
     */
    private int type;
    private MediaSaveHelper mediaSaveHelper;
    /**
     * Save request held while storage permission is pending; the dialog sets it and
     * onStoragePermissionGranted consumes it.
     */
    private String pendingFilePath;
    private boolean pendingIsVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF000000);
        if (mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }
        this.mNeedAlphaOut = true;
        myUid = BTEngine.singleton().getUserMgr().getUID();
        // Missing extras default to 0, so a caller that omits them gets zero ids and type 0 (user
        // chat).
        roomId = getIntent().getLongExtra("room_id", 0);
        uid = getIntent().getLongExtra("uid", 0);
        type = getIntent().getIntExtra("type", 0);
        imMsgFirstId = getIntent().getLongExtra("im_msg_first_id", 0);
        imMsgId = getIntent().getLongExtra("im_msg_id", 0);
        changeIndicatorState(false);
    }

    @Override
    protected void onScrollStateChanged(int state) {
        // 0: scroll idle
        if (state == 0) {
            // Only the outer pages trigger loading; with a single page, index 0 matches first, so
            // only older messages are requested.
            if (mViewPager.getCurrentItem() == 0) {
                setIndicatorVisible(false);
            } else if (mViewPager.getCurrentItem() == getAdapterCount() - 1) {
                setIndicatorVisible(true);
            }
        }
    }

    // type: 0 user chat, 1 room chat, 2 service chat
    private void setIndicatorVisible(boolean endIndicator) {
        // Only sends a request for another batch: true continues ascending from imMsgId, false
        // loads from imMsgFirstId with 0 as the preceding argument; the results come back through
        // the receivers registered in onRegisterMessageReceiver.
        ImMgr mgr = BTEngine.singleton().getImMgr();
        if (type == 0) {
            if (endIndicator) {
                mgr.requestUserMsgListAsc(myUid, uid, imMsgId, true);
            } else {
                mgr.requestUserMsgList(myUid, uid, 0, true, imMsgFirstId);
            }
        } else if (type == 1) {
            if (endIndicator) {
                mgr.requestRoomMsgListAsc(roomId, imMsgId, true);
            } else {
                mgr.requestRoomMsgList(roomId, 0, true, imMsgFirstId);
            }
        } else if (type == 2) {
            if (endIndicator) {
                mgr.requestServiceMsgListAsc(imMsgId, true);
            } else {
                mgr.requestServiceMsgList(0, true, imMsgFirstId);
            }
        }
    }

    // message type 6 is video, 2 is image
    private void appendRoomMessages(List<IMRoomMessageV1> msgList, boolean asc) {
        // A null or empty batch changes nothing, not even the cursors.
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        // Either cursor moves to the batch's last entry whatever its type: the newer-message
        // cursor for asc, otherwise the older-message cursor (that entry is the batch's oldest),
        // so the next request continues from there.
        IMRoomMessageV1 last = msgList.get(msgList.size() - 1);
        if (last != null) {
            if (asc) {
                imMsgId = last.getMsgId();
            } else {
                imMsgFirstId = last.getMsgId();
            }
        }
        // Counts only the items prepended to the list, which is how far the pager must shift to
        // stay on the same item.
        int addCount = 0;
        for (int i = 0; i < msgList.size(); i++) {
            IMRoomMessageV1 message = msgList.get(i);
            // Messages of other types still move the cursor above but add no page.
            if (message != null && (message.getType() == 6
                    || message.getType() == 2)) {
                String gsonData = message.getContent();
                if (!TextUtils.isEmpty(gsonData)) {
                    LargeViewParam param = new LargeViewParam();
                    // mineType 1 marks video; makeFileItem receives i, the position in this batch,
                    // not the position in mFileItemList.
                    int mineType = message.getType() == 6 ? 1 : 0;
                    param.gsonData = gsonData;
                    param.mineType = mineType;
                    FileItem item = makeFileItem(param, i);
                    if (mFileItemList == null) {
                        mFileItemList = new ArrayList<>();
                    }
                    if (asc) {
                        // Newer items go to the end, so the positions of the pages already shown
                        // do not change.
                        mFileItemList.add(item);
                    } else {
                        addCount++;
                        // An older batch comes newest first, so inserting each item at index 0
                        // reverses it. For example, a batch c, b, a leaves the list as a, b, c
                        // followed by the old items.
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Prepending shifts every old page right by addCount, so the pager jumps there without
        // animation to keep the same item on screen. For example, viewing page 0 and prepending 3
        // items moves to page 3, the item that was page 0. The guard keeps the index below
        // getAdapterCount().
        if (!asc && addCount < getAdapterCount()) {
            mViewPager.setCurrentItem(addCount, false);
        }
    }

    /**
     * Same steps as appendRoomMessages for user-chat messages: cursor move, type filter, prepend
     * or append, and reposition after prepending.
     */
    private void appendUserMessages(List<IMUserMessageV1> msgList, boolean asc) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        IMUserMessageV1 last = msgList.get(msgList.size() - 1);
        if (last != null) {
            if (asc) {
                imMsgId = last.getMsgId();
            } else {
                imMsgFirstId = last.getMsgId();
            }
        }
        int addCount = 0;
        for (int i = 0; i < msgList.size(); i++) {
            IMUserMessageV1 message = msgList.get(i);
            if (message != null && (message.getType() == 6
                    || message.getType() == 2)) {
                String gsonData = message.getContent();
                if (!TextUtils.isEmpty(gsonData)) {
                    LargeViewParam param = new LargeViewParam();
                    int mineType = message.getType() == 6 ? 1 : 0;
                    param.gsonData = gsonData;
                    param.mineType = mineType;
                    FileItem item = makeFileItem(param, i);
                    if (mFileItemList == null) {
                        mFileItemList = new ArrayList<>();
                    }
                    if (asc) {
                        mFileItemList.add(item);
                    } else {
                        addCount++;
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (!asc && addCount < getAdapterCount()) {
            mViewPager.setCurrentItem(addCount, false);
        }
    }

    /**
     * Service-chat counterpart of appendRoomMessages, with the same cursor, filtering and
     * reposition rules.
     */
    private void appendServiceMessages(List<IMServiceMessageV1> msgList, boolean asc) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        IMServiceMessageV1 last = msgList.get(msgList.size() - 1);
        if (last != null) {
            if (asc) {
                imMsgId = last.getMsgId();
            } else {
                imMsgFirstId = last.getMsgId();
            }
        }
        int addCount = 0;
        for (int i = 0; i < msgList.size(); i++) {
            IMServiceMessageV1 message = msgList.get(i);
            if (message != null && (message.getType() == 6
                    || message.getType() == 2)) {
                String gsonData = message.getContent();
                if (!TextUtils.isEmpty(gsonData)) {
                    LargeViewParam param = new LargeViewParam();
                    int mineType = message.getType() == 6 ? 1 : 0;
                    param.gsonData = gsonData;
                    param.mineType = mineType;
                    FileItem item = makeFileItem(param, i);
                    if (mFileItemList == null) {
                        mFileItemList = new ArrayList<>();
                    }
                    if (asc) {
                        mFileItemList.add(item);
                    } else {
                        addCount++;
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (!asc && addCount < getAdapterCount()) {
            mViewPager.setCurrentItem(addCount, false);
        }
    }

    @Override
    public void onImageViewLongClick() {
        // A long press does nothing when the list is missing or mSelectedPosition is not a valid
        // index.
        if (mFileItemList == null || mSelectedPosition < 0 || mSelectedPosition >= mFileItemList.size()) {
            return;
        }
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item != null) {
            // The item's gsonData is the file-data string that FileDataUtils parses later, even
            // though the receiving parameter is named path.
            showSaveDialog(item.gsonData, item.isVideo);
        }
    }

    private void saveMedia(String filePath, boolean isVideo) {
        boolean isLocal = false;
        // Tries the server FileData form first; a string that does not parse that way is retried
        // as LocalFileData and saved as a local file.
        Object fileData = FileDataUtils.createFileData(filePath);
        if (fileData == null) {
            isLocal = true;
            fileData = FileDataUtils.createLocalFileData(filePath);
        }
        if (mediaSaveHelper != null) {
            if (isVideo) {
                mediaSaveHelper.saveVideo(this, isLocal, fileData);
            } else {
                mediaSaveHelper.savePhoto(this, isLocal, fileData);
            }
        }
    }

    private void showSaveDialog(final String path, final boolean isVideo) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Index 0 is the save entry whose label may be rewritten below.
        String[] values = getResources().getStringArray(R.array.im_large_view_save_list);
        // Only images on a mobile network get a size in the save label, built from calSize;
        // videos, other networks, unknown sizes and an empty calSize result keep the default
        // label.
        if (!isVideo && BTNetWorkUtils.isMobileNetwork(this)) {
            FileData fileData = FileDataUtils.createFileData(path);
            if (fileData != null && fileData.getSize() != null) {
                String strSize = BTFileUtils.calSize(this, fileData.getSize());
                if (!TextUtils.isEmpty(strSize)) {
                    values[0] = getResources().getString(R.string.str_save_to_phone)
                            + getResources().getString(R.string.str_file_size_save_suffix, strSize);
                }
            }
        }
        String title = getString(R.string.str_operation);
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true).withTitle(title)
                        .withTypes(IListDialogConst.S_TYPE_SAVE_TO_PHONE, IListDialogConst.S_TYPE_CANCEL)
                        .withValues(values)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // This type is the chosen dialog entry, not the chat type field.
                        if (type == IListDialogConst.S_TYPE_SAVE_TO_PHONE) {
                            // The request is stored before the permission check so a later grant
                            // can finish it; saveMedia runs at once only when
                            // checkStoragePermission returns false.
                            pendingFilePath = path;
                            pendingIsVideo = isVideo;
                            if (!PermissionHelper.checkStoragePermission(IMLargeViewActivity.this)) {
                                saveMedia(path, isVideo);
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Copies and clears the stored request before saving, so it is not left behind for a later
        // grant.
        String path = pendingFilePath;
        boolean isVideo = pendingIsVideo;
        pendingFilePath = null;
        pendingIsVideo = false;
        saveMedia(path, isVideo);
    }

    @Override
    public void onVideoClick() {
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item != null) {
            playVideoItem(item);
        }
    }

    private void playVideoItem(FileItem item) {
        // Images and items without parsed file data are ignored; item.local is passed on together
        // with the file data.
        if (item.isVideo && item.fileData != null) {
            PlayVideoUtils.playVideo(this, 0, 0, item.local,
                    item.fileData, false, false, true, this);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        super.putCustomExtras(intent);
        // Marks the intent built by the base class as coming from IM.
        intent.putExtra("from_im", true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The base receivers are registered first; the six below handle the replies to the
        // requests sent from setIndicatorVisible.
        super.onRegisterMessageReceiver();

        // Descending replies bring older messages, which are prepended through the append methods
        // with asc false.
        registerMessageReceiver("im_room_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies to requests not marked from_largeView are skipped, so they never alter
                // this pager's list or cursors.
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                // A failed response is dropped without moving the cursors, so the same request is
                // sent again the next time the pager settles on that edge.
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        appendRoomMessages(list, false);
                    }
                }
            }
        });

        registerMessageReceiver("im_user_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMUserMessageV1> list = res.getUserMsgList();
                        appendUserMessages(list, false);
                    }
                }
            }
        });

        registerMessageReceiver("im_service_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMServiceMessageV1> list = res.getServiceMsgList();
                        appendServiceMessages(list, false);
                    }
                }
            }
        });

        // Ascending replies bring newer messages, which are appended with asc true.
        registerMessageReceiver("im_room_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        appendRoomMessages(list, true);
                    }
                }
            }
        });

        registerMessageReceiver("im_user_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMUserMessageV1> list = res.getUserMsgList();
                        appendUserMessages(list, true);
                    }
                }
            }
        });

        registerMessageReceiver("im_service_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!msg.getData().getBoolean("from_largeView", false)) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMServiceMessageV1> list = res.getServiceMsgList();
                        appendServiceMessages(list, true);
                    }
                }
            }
        });
    }
}
