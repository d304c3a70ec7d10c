/*
 * Displays the audios of one sleep album, chosen by the id passed through newInstance, and
 * highlights the audio the device reports as playing. The album list comes from HdMgr's cache, and
 * the device status comes from HdMgr's status cache, which is wrapped in deviceStatusItem. A tap
 * on an unselected row records selectedItem and hands it to the theme listener. Three message
 * receivers then drive the highlight: a successful set-album response marks selectedItem while the
 * device is online, a status push re-highlights whatever the device plays, and a matching timeout
 * shows a failure tip. All three share items, selectedItem, pendingCmd and hdUid, and all run on
 * the message looper.
 */
package com.dw.btime.hd.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSleepMusicAdapter;
import com.dw.btime.hd.item.HdSleepAudioItem;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class HdSleepAlbumFragment extends BaseFragment {
    private RecyclerListView recyclerListView;

    /**
     * -1 means no id was supplied in the arguments, and onCreate keeps that value.
     */
    private long albumId = -1;
    private View emptyView;
    private HdSleepMusicAdapter musicAdapter;
    private List<BaseItem> items;
    private View progressView;
    private HdSleepAlbumSelectFragment.OnThemeSelectListener themeSelectListener;
    private HdAisDeviceStatusItem deviceStatusItem;
    /**
     * The timeout receiver reports a failure only for a command equal to this value, then resets
     * it to 0.
     */
    private int pendingCmd = 0;
    private long hdUid;

    // Item the user just clicked on, waiting for the set-album result
    private HdSleepAudioItem selectedItem;

    public void setOnThemeSelectListener(HdSleepAlbumSelectFragment.OnThemeSelectListener listener) {
        this.themeSelectListener = listener;
    }

    /**
     * The id is stored under "extra_album_id", the same key onCreate reads back.
     */
    public static HdSleepAlbumFragment newInstance(long albumId) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_album_id", albumId);
        HdSleepAlbumFragment fragment = new HdSleepAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumId = bundle.getLong("extra_album_id", -1);
        }
        // hdUid is read once, and every receiver drops messages whose sender uid differs from it.
        hdUid = HdMgr.getInstance().getHdUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation and detached from any old parent below,
        // because a view that still has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hd_sleep_album, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        recyclerListView = (RecyclerListView) findViewById(R.id.listview);
        recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyDataSetChanged rebinds the selection change without change
        // animations.
        recyclerListView.setItemAnimator(null);
        recyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items == null || items.isEmpty()) {
                    return;
                }
                if (position < 0 || position >= items.size()) {
                    return;
                }
                // The cast is valid because showAudioList only ever adds HdSleepAudioItem entries.
                HdSleepAudioItem item = (HdSleepAudioItem) items.get(position);
                // Tapping the row that is already selected does nothing, so no second set request
                // is sent for the playing audio.
                if (themeSelectListener != null && item != null && !item.isSelected) {
                    selectedItem = item;
                    themeSelectListener.onThemeAudioSelected(item);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // deviceStatusItem is built first so that the set-album receiver's online check has status
        // to read.
        updateDeviceStatusUI();
        List<HDSleepAlbum> sleepAlbums = HdMgr.getInstance().getSleepAlbumsCache(hdUid);
        HDSleepAlbum matchedAlbum = null;
        if (sleepAlbums != null && !sleepAlbums.isEmpty()) {
            // This is a linear search: albums with a null id are skipped and the first id match
            // wins.
            for (int i = 0; i < sleepAlbums.size(); i++) {
                HDSleepAlbum sleepAlbum = sleepAlbums.get(i);
                if (sleepAlbum != null) {
                    if (sleepAlbum.getId() != null && sleepAlbum.getId().longValue() == albumId) {
                        matchedAlbum = sleepAlbum;
                        break;
                    }
                }
            }
        }
        // If no album matches, or the matching album has no audios, showAudioList(null) runs and
        // shows the empty view because no rows exist yet.
        if (matchedAlbum != null && matchedAlbum.getAudios() != null && !matchedAlbum.getAudios().isEmpty()) {
            showAudioList(matchedAlbum.getAudios());
        } else {
            showAudioList(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg obj = (AISBaseMsg) msg.obj;
                int cmd = msg.what;
                int errno = msg.arg1;
                // A missing sender uid becomes -1 before it is compared with hdUid.
                long recvUid = obj.getSendUid() == null ? -1 : obj.getSendUid();
                // msg.what carries the command and arg1 the error number, and only nonzero
                // commands are considered.
                if (cmd != 0) {
                    if (hdUid != recvUid) {
                        return;
                    }
                    if (errno != 1) {
                        return;
                    }
                    if (pendingCmd != cmd) {
                        return;
                    }
                    HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_setting_failure);
                    // Clearing pendingCmd means a later duplicate timeout for the same command
                    // shows no second tip.
                    pendingCmd = 0;
                }
            }
        });
        registerMessageReceiver("/hd/sleep/album/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Responses whose requestId is 0, the default when the key is absent, are ignored,
                // but selectedItem is still cleared below.
                if (requestId != 0) {
                    if (isMessageOK(msg)) {
                        // Mark the clicked audio as selected while the device is online
                        if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                            if (selectedItem != null) {
                                updateSelection(selectedItem.albumId, selectedItem.aid);
                            } else {
                                // Passing 0 and 0 deselects every row unless some row has album id
                                // 0 and aid 0.
                                updateSelection(0, 0);
                            }
                        }
                    } else {
                        HDCommonUtils.showError(getContext(), getErrorInfo(msg));
                    }
                }
                // Clear the selectedItem whenever we got a response
                selectedItem = null;
            }
        });
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg obj = (AISBaseMsg) msg.obj;
                int result = msg.what;
                long recvUid = obj.getSendUid() == null ? -1 : obj.getSendUid();
                // A result of 0 in msg.what, or a push from another device, is ignored.
                if (result == 0 || recvUid != hdUid) {
                    return;
                }
                updateDeviceStatusUI();
                // In play mode 8 the current highlight is kept. Otherwise the device's album and
                // aid are highlighted, which clears every row when the device plays a different
                // album.
                if (deviceStatusItem.getPlayMode() != 8) {
                    updateSelection(deviceStatusItem.getAlbumId(), deviceStatusItem.getaId());
                }
            }
        });
    }


    /**
     * The progress and empty views are reset first, so only the branches below can show the empty
     * view again.
     */
    private void showAudioList(List<HDAudioFull> audioFulls) {
        DWViewUtils.displayLoading(progressView, false);
        DWViewUtils.setViewGone(emptyView);
        int selectedIndex = 0;
        if (audioFulls == null || audioFulls.isEmpty()) {
            // Empty input keeps any rows already shown and shows the empty view only when there
            // are none.
            if (items == null || items.isEmpty()) {
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false, null);
            }
            return;
        }
        // The list is refilled in place, so the items field keeps the instance first given to the
        // adapter's setItems.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < audioFulls.size(); i++) {
            HDAudioFull audioFull = audioFulls.get(i);
            if (audioFull == null) {
                continue;
            }
            // Each row gets this fragment's albumId, and updateSelection later compares against
            // that value.
            HdSleepAudioItem audioItem = new HdSleepAudioItem(1, audioFull, albumId);
            audioItem.isSelected = isAudioPlaying(audioItem.albumId, audioItem.aid);
            if (audioItem.isSelected) {
                // The index counts only non-null rows. For audios [null, a, b] with b playing,
                // selectedIndex is 1. With no playing match it stays 0 and the list scrolls to the
                // top.
                selectedIndex = items.size();
            }
            items.add(audioItem);
        }
        if (!items.isEmpty()) {
            if (musicAdapter == null) {
                musicAdapter = new HdSleepMusicAdapter(recyclerListView, this);
                musicAdapter.setItems(items);
                recyclerListView.setAdapter(musicAdapter);
            } else {
                musicAdapter.notifyDataSetChanged();
            }
            recyclerListView.scrollToPosition(selectedIndex);
        } else {
            // This branch is reached when every entry in audioFulls was null.
            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false, null);
        }
    }

    private void updateSelection(long pendingAlbumId, int pendingAid) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int j = 0; j < items.size(); j++) {
            HdSleepAudioItem audioItem = (HdSleepAudioItem) items.get(j);
            // Every row matching both ids is selected, so duplicate audios would all be
            // highlighted.
            audioItem.isSelected = (audioItem.albumId == pendingAlbumId && audioItem.aid == pendingAid);
        }
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    private boolean isAudioPlaying(long pendingAlbumId, int pendingAid) {
        HdMgr mgr = HdMgr.getInstance();
        // The status is looked up with HdMgr's current uid rather than the hdUid field.
        AISDeviceStatusRespData statusRespData = mgr.getAisDeviceStatusCache(mgr.getHdUid());
        // Each boxed value is null-checked before unboxing. A row counts as playing only when the
        // device is online, in play mode 4, and reporting this row's album id and aid.
        return statusRespData != null
                && statusRespData.getOnLine() != null
                && statusRespData.getOnLine()
                && statusRespData.getPlayMode() != null
                && statusRespData.getPlayMode() == 4
                && statusRespData.getAlbumId() != null
                && statusRespData.getAlbumId() == pendingAlbumId
                && statusRespData.getaId() != null
                && statusRespData.getaId() == pendingAid;
    }

    public void updateDeviceStatusUI() {
        AISDeviceStatusRespData statusRespData = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        // The item is created once and updated in place afterwards, and a null cache entry is
        // passed through as is.
        if (deviceStatusItem == null) {
            deviceStatusItem = new HdAisDeviceStatusItem(statusRespData);
        } else {
            deviceStatusItem.update(statusRespData);
        }
    }

    @Override
    public String getPageName() {
        // For example, album 12 yields "AI_SLEEP_12", and a fragment created without arguments
        // yields "AI_SLEEP_-1".
        return "AI_SLEEP_" + albumId;
    }

}
