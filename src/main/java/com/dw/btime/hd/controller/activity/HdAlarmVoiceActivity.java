/*
 * Lets the user choose an alarm sound for the device identified by hdUid, and add, rename or
 * delete custom text rings, then hands the chosen id back to the caller. initIntent reads the
 * preselected id, initViewsV1 wires the list and its click handlers, and initDataV1 asks hdMgr for
 * the ring list. The "/hd/ring/list/get" reply builds mItems through showRingList and
 * addModuleRings. Add, update and delete replies are matched to the stored request ids; on success
 * the list is patched in place and a JSON command is pushed to the device. The checked flag on
 * ring rows holds the selection that finishWithResult returns.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.OnSimpleBBMusicPlayStateListener;
import com.dw.btime.dto.hardware.ring.AISRingPushData;
import com.dw.btime.dto.hardware.ring.Ring;
import com.dw.btime.dto.hardware.ring.RingListModule;
import com.dw.btime.dto.hardware.ring.RingListModuleRes;
import com.dw.btime.dto.hardware.ring.RingRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.dialog.BTHdTipDialog;
import com.dw.btime.hd.item.HDAlarmRingItem;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class HdAlarmVoiceActivity extends HdBaseActivity{

    private RecyclerListView recyclerView;
    private HdAlarmAudioAdapter adapter;
    private BTHdTipDialog tipDialog;
    /**
     * Kept from the delete click until the delete reply, so the reply can drop the row and push
     * its rid and title to the device.
     */
    private HDAlarmRingItem deletingItem;

    private HdMgr hdMgr;
    private long hdUid;
    /**
     * rid to preselect when the list arrives; compared against every ring row in addModuleRings.
     */
    private int audioId;
    /**
     * Only read and advanced inside musicPlayListener.onPlay.
     */
    private int playStep;
    /**
     * Each request id holds the value returned by the last hdMgr call of that kind; replies
     * carrying any other id are ignored, and 0 never matches.
     */
    private int addOrUpdateRequestId = 0;
    private int listRequestId = 0;
    private int deleteRequestId = 0;

    /**
     * The extras written here are read back in initIntent, and the result comes back through
     * onActivityResult with requestCode.
     */
    public static void actionStart(Activity activity, long hdUid, int audioId, int ringId, int alarmId, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmVoiceActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("audioId", audioId);
        intent.putExtra("ringId", ringId);
        intent.putExtra("alarm_id", alarmId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = HdMgr.getInstance();
        hdUid = intent.getLongExtra("hdUid", -1);
        audioId = intent.getIntExtra("audioId", -1);
        int ringId = intent.getIntExtra("ringId", -1);
        // Falls back to ringId when audioId is missing or not positive, e.g. audioId 0 and ringId
        // 12 preselect rid 12; both kinds of id are matched against the same rid field.
        if (audioId <= 0) {
            audioId = ringId;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_audio;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_alarm_voice_remind);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // The title bar's back arrow and the system back both go through finishWithResult,
                // so the selection is returned either way.
                finishWithResult();
            }
        });

        recyclerView = findViewById(R.id.recycler);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HdAlarmAudioAdapter(recyclerView, new HdAlarmAudioAdapter.OnCustomRingClickListener() {
            @Override
            public void onDelClick(HDAlarmRingItem item) {
                // Nothing is sent while offline; a tip is shown instead.
                if (!DWNetWorkUtils.networkIsAvailable(HdAlarmVoiceActivity.this)) {
                    BTLog.d("network_error", this.getClass().getName());
                    HDCommonUtils.showTipInfo(HdAlarmVoiceActivity.this, R.string.err_network);
                    return;
                }
                if (item != null) {
                    // Stored before the request goes out so the reply handler can still find the
                    // item.
                    deletingItem = item;
                    showBTWaittingDialog();
                    deleteRequestId = hdMgr.delAlarmRing(hdUid, item.ring);
                }
            }

            @Override
            public void onRingLongClick(HDAlarmRingItem item) {
                if (item != null) {
                    // Only server-side custom rings (custom == 1 and not soft) can be renamed;
                    // passing their rid makes the dialog send an update rather than an add.
                    if (!item.isSoft && item.custom == 1) {
                        showAddRingDialog(item.rid, item.title);
                    }
                }
            }
        });
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions after the list has been rebuilt or shortened.
                if (position < 0 || mItems == null || position >= mItems.size()) {
                    return;
                }
                int type = mItems.get(position).itemType;
                // Type 3 rows are rings built in addModuleRings or updateRing; type 5 is the add
                // row that showRingList puts after a type-2 module.
                if (type == 3) {
                    HDAlarmRingItem item = (HDAlarmRingItem) mItems.get(position);
                    if (item == null) {
                        return;
                    }
                    // Pauses any running preview before a new one may start.
                    BBMusicHelper.bbPause();
                    // Only non-custom rings with a url are previewed, as a one-item playlist
                    // starting at index 0; custom rings are selected without preview.
                    if (item.custom != 1 && !TextUtils.isEmpty(item.url)) {
                        List<HDAlarmRingItem> items = new ArrayList<>();
                        items.add(item);
                        BBMusicHelper.initBBMusicItem(HDMusicItemFactory.generateBBMusicItemListWithHdAlarmRingItem(items, 0), item.rid, true);
                        BBMusicHelper.bbPlay();
                    }
                    // Selection happens whether or not a preview was started.
                    selectRing(item.rid);
                } else if (type == 5) {
                    int customCount = countCustomRings();
                    // Custom rings are capped at 7; at the cap a tip dialog appears instead of the
                    // add dialog. The dialog is built lazily once and reused.
                    if (customCount >= 7) {
                        if (tipDialog == null) {
                            createTipDialog();
                        }
                        tipDialog.show();
                        return;
                    }
                    // rid -1 makes showAddRingDialog leave the rid unset, so the server adds a new
                    // ring.
                    showAddRingDialog(-1, "");
                }
            }
        });

        // Paired with unBindHelper in onDestroy.
        BBMusicHelper.bindHelper(musicPlayListener, null, null);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Shows the loading state; the list reply handler clears it whatever the outcome.
        setState(1, false, false, false);
        listRequestId = hdMgr.requestAlarmRingList(hdUid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/ring/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // requestId stays 0 when the message has no bundle, which the check below rejects.
                int requestId = 0;
                Bundle data = message.getData();
                if (data != null) {
                    requestId = data.getInt("requestId");
                }
                if (requestId == 0 || requestId != listRequestId) {
                    return;
                }
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(message)) {
                    RingListModuleRes res = (RingListModuleRes) message.obj;
                    if (res != null) {
                        showRingList(res);
                    } else {
                        setEmptyVisible(true, false, null);
                    }
                } else {
                    setEmptyVisible(true, true, null);
                }
            }
        });

        registerMessageReceiver("/hd/ring/add/or/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = 0;
                Bundle data = message.getData();
                if (data != null) {
                    requestId = data.getInt("requestId");
                }
                if (requestId == 0 || requestId != addOrUpdateRequestId) {
                    return;
                }
                // Closes the waiting dialog opened in showAddRingDialog.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(message)) {
                    RingRes res = (RingRes) message.obj;
                    // The rid must be present because both updateRing and the device push key on
                    // it.
                    if (res != null && res.getRing() != null && res.getRing().getRid() != null) {
                        // The local list is patched first; the device is told afterwards with a
                        // Gson-serialized command carrying rid, title and ctrl.
                        updateRing(res.getRing());
                        AISRingPushData pushData = new AISRingPushData();
                        pushData.setRid(res.getRing().getRid());
                        pushData.setText(res.getRing().getTitle());
                        pushData.setCtrl(1);//add or update
                        String pushStr = GsonUtil.createGsonWithoutFormat().toJson(pushData);
                        hdMgr.sendSetAlarmRing(hdUid, pushStr);
                    }
                } else {
                    String errorInfo = BaseActivity.getErrorInfo(message);
                    HDCommonUtils.showError(HdAlarmVoiceActivity.this, errorInfo);
                }
            }
        });

        registerMessageReceiver("/hd/ring/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = 0;
                Bundle data = message.getData();
                if (data != null) {
                    requestId = data.getInt("requestId");
                }
                if (requestId == 0 || requestId != deleteRequestId) {
                    return;
                }
                // Closes the waiting dialog opened in onDelClick.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(message)) {
                    // deletingItem supplies the rid and title for the delete command sent to the
                    // device.
                    if (deletingItem != null) {
                        removeDeletedRing();
                        AISRingPushData pushData = new AISRingPushData();
                        pushData.setRid(deletingItem.rid);
                        pushData.setText(deletingItem.title);
                        pushData.setCtrl(2);//delete
                        String pushStr = GsonUtil.createGsonWithoutFormat().toJson(pushData);
                        hdMgr.sendSetAlarmRing(hdUid, pushStr);
                    }
                } else {
                    String errorInfo = BaseActivity.getErrorInfo(message);
                    HDCommonUtils.showError(HdAlarmVoiceActivity.this, errorInfo);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through finishWithResult so the chosen ring is returned instead of
        // finishing plainly.
        finishWithResult();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any preview when the screen leaves view.
        BBMusicHelper.bbStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(musicPlayListener);
    }

    /**
     * Playback callbacks bound in initViewsV1. In onPlay, playStep 1 advances to 2, any value
     * above 1 stops playback, and 0 does nothing.
     */
    OnSimpleBBMusicPlayStateListener musicPlayListener = new OnSimpleBBMusicPlayStateListener() {
        @Override
        public void onPlay(BBMusicItem bbMusicItem) {
            super.onPlay(bbMusicItem);
            if (playStep == 1) {
                playStep++;
            } else if (playStep > 1) {
                BBMusicHelper.bbStop();
            }
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }

        @Override
        public void onPaused() {
            super.onPaused();
        }
    };

    /**
     * With no rows the activity finishes without setResult. Otherwise every checked ring row calls
     * setResult, so the last checked row wins. The starting intent is reused as result data, so
     * its extras go back along with the new ones.
     */
    private void finishWithResult() {
        if (mItems == null || mItems.isEmpty()) {
            finish();
        } else {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 3) {
                    HDAlarmRingItem audioItem = (HDAlarmRingItem) item;
                    if (audioItem.checked) {
                        Intent data = getIntent();
                        int audioId = 0, ringId = 0;
                        // Soft rings are returned as ringId and other rings as audioId, with the
                        // other id left at 0. Long.intValue keeps only the low 32 bits of the rid.
                        if (audioItem.isSoft) {
                            ringId = Long.valueOf(audioItem.rid).intValue();
                        } else {
                            audioId = Long.valueOf(audioItem.rid).intValue();
                        }
                        data.putExtra("audioId", audioId);
                        data.putExtra("ringId", ringId);
                        data.putExtra("audioTitle", audioItem.title);
                        setResult(RESULT_OK, data);
                    }
                }
            }
            finish();
        }
    }

    /**
     * Counts every type-3 row with custom == 1; the onItemClick limit of 7 is checked against this
     * total.
     */
    private int countCustomRings() {
        int count = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 3 && ((HDAlarmRingItem)item).custom == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    private void createTipDialog() {
        tipDialog = new BTHdTipDialog(this,
                R.layout.dialog_hd_habit_tip, getString(R.string.str_hd_alarm_ring_text_over_tip));
        // The confirm button only dismisses the dialog; tipDialog stays set for reuse.
        tipDialog.setOnConfirmClickListener(new BTHdTipDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    /**
     * One dialog serves both add and rename, prefilled with title. A positive rid is set on the
     * Ring so the server updates that ring; otherwise the rid stays unset and a ring is added.
     * Empty text and offline state are rejected before any request is sent.
     */
    private void showAddRingDialog(final long rid, String title) {
        BTDialogHd.showAddSecretDialog(this, new BTDialogHd.OnAddSecretClickListener() {
            @Override
            public void onAddSecretClick(String text) {
                if (!DWNetWorkUtils.networkIsAvailable(HdAlarmVoiceActivity.this)) {
                    BTLog.d("network_error", this.getClass().getName());
                    HDCommonUtils.showTipInfo(HdAlarmVoiceActivity.this, R.string.err_network);
                    return;
                }
                if (TextUtils.isEmpty(text)) {
                    HDCommonUtils.showTipInfo(HdAlarmVoiceActivity.this, getString(R.string.str_hd_alarm_add_ring_tip));
                    return;
                }
                showBTWaittingDialog();
                Ring ring = new Ring();
                ring.setTitle(text);
                ring.setCustom(1);
                if (rid > 0) {
                    ring.setRid(rid);
                }
                addOrUpdateRequestId = hdMgr.updateOrAddAlarmRing(hdUid, ring);
            }
        }, true, title);
    }

    /**
     * Flattens the modules into rows. Each type-1 or type-2 module adds a title row (type 4) and
     * then its rings, and a type-2 module also adds an add row (type 5); other or null types are
     * skipped. Example: a type-1 module with 3 rings and a type-2 module with 2 rings, where
     * audioId matches the second custom ring, give title 0, rings 1–3, title 4, rings 5–6, add row
     * 7 and footer 8, so selectedIndex is 6.
     */
    private void showRingList(RingListModuleRes res) {
        if (res == null) {
            return;
        }
        if (res.getList() == null || res.getList().isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        List<RingListModule> modules = res.getList();
        List<BaseItem> items = new ArrayList<>();
        int selectedIndex = -1;
        for (int i = 0; i < modules.size(); i++) {
            RingListModule module = modules.get(i);
            if (module == null || module.getType() == null) {
                continue;
            }
            if (module.getType() == 2 || module.getType() == 1) {
                TitleItem titleItem = createTitleItem(module.getModuleTitle());
                items.add(titleItem);
                int moduleId = addModuleRings(items, module);
                if (module.getType() == 2) {
                    BaseItem addItem = new BaseItem(5);
                    items.add(addItem);
                }
                // When several modules contain a match, the later module's index wins.
                if (moduleId != -1) {
                    selectedIndex = moduleId;
                }
            }
        }
        // select default ring
        if (selectedIndex == -1 && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 3 && ((HDAlarmRingItem)item).isSoft) {
                    ((HDAlarmRingItem)item).checked = true;
                    selectedIndex = i;
                    break;
                }
            }
        }

        // A type-1 row is always appended after all modules.
        BaseItem addItem = new BaseItem(1);
        items.add(addItem);

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        if (!items.isEmpty()) {
            mItems.addAll(items);
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            // The adapter is attached again on every list reply so it shows the rebuilt rows.
            adapter.setItems(mItems);
            recyclerView.setAdapter(adapter);
            if (selectedIndex != -1) {
                // Scrolls so the checked ring is visible.
                recyclerView.scrollToPosition(selectedIndex);
            }
        }
    }

    /**
     * Adds one type-3 row for each non-null ring and marks it soft when the module type is 1. It
     * returns the list index (the size before adding) of the row whose rid equals audioId, or -1;
     * with duplicate rids the last index is returned.
     */
    private int addModuleRings(List<BaseItem> items, RingListModule module) {
        if (module.getType() == null) {
            return -1;
        }
        if (module.getRingList() == null || module.getRingList().isEmpty()) {
            return -1;
        }
        List<Ring> ringList = module.getRingList();
        int selectIndex = -1;
        for (int j = 0; j < ringList.size(); j++) {
            Ring ring = ringList.get(j);
            if (ring == null) {
                continue;
            }
            HDAlarmRingItem ringItem = new HDAlarmRingItem(ring, 3);
            ringItem.isSoft = module.getType() == 1;
            if (ringItem.rid == audioId) {
                ringItem.checked = true;
                selectIndex = items.size();
            }
            items.add(ringItem);
        }
        return selectIndex;
    }

    private TitleItem createTitleItem(String title) {
        return new TitleItem(4, title);
    }

    /**
     * Walks the rows in order. A ring row with the same rid is updated in place. If the add row
     * (type 5) is reached first, a new row is inserted just before it, at the end of the custom
     * module. The resulting row is then made the only checked one.
     */
    private void updateRing(Ring ring) {
        if (ring == null || ring.getRid() == null || mItems == null || mItems.isEmpty()) {
            return;
        }
        HDAlarmRingItem updatedItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 3) {
                HDAlarmRingItem ringItem = (HDAlarmRingItem)item;
                // Set on every ring row visited, so if the loop ends without a match or an add
                // row, the last ring row visited is the one selected.
                updatedItem = ringItem;
                if (ring.getRid() != null && ringItem.rid == ring.getRid()) {
                    ringItem.update(ring);
                    adapter.notifyDataSetChanged();
                    break;
                }
            } else if (item.itemType == 5) {
                HDAlarmRingItem ringItem = new HDAlarmRingItem(ring, 3);
                mItems.add(i, ringItem);
                updatedItem = ringItem;
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (updatedItem != null) {
            selectRing(updatedItem.rid);
        }
    }

    /**
     * Removes the first row whose rid matches the deleted ring. The loop breaks right after the
     * removal, so the shifted indices are never used. If the removed row was checked, the first
     * soft ring becomes checked, the same default that showRingList uses.
     */
    private void removeDeletedRing() {
        if (deletingItem == null) {
            return;
        }
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        boolean selected = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 3) {
                HDAlarmRingItem ringItem = (HDAlarmRingItem)item;
                if (ringItem.rid == deletingItem.rid) {
                    selected = ringItem.checked;
                    mItems.remove(ringItem);
                    break;
                }
            }
        }
        // select default ring
        if (selected) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 3) {
                    HDAlarmRingItem ringItem = (HDAlarmRingItem)item;
                    if (ringItem.isSoft) {
                        ringItem.checked = true;
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks every row with the given rid and unchecks all other ring rows; if no row matches,
     * nothing is left checked.
     */
    private void selectRing(long rid) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 3) {
                HDAlarmRingItem ringItem = (HDAlarmRingItem)item;
                if (ringItem.rid == rid) {
                    ringItem.checked = true;
                } else {
                    ringItem.checked = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
