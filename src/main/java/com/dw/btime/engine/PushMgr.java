/*
 * Keeps the app's push channels in step with the server's supported list and the user's login.
 * init must run first: it opens the MMKV store for client ids, installs the BTPush callback and
 * creates the pushClients map. Until then, the settings helpers do nothing. compareSupportSenders
 * compares the supported sender ids with those of the live clients to decide which to close and
 * which to open. openCloudPushChannel and closeCloudPushService post to the server and record the
 * outcome through the sp manager, while logout and clearAll tear down clients and stored state.
 */
package com.dw.btime.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.push.BTPushCallback;
import com.dw.btime.util.Utils;
import com.dw.push.BTPush;
import com.dw.push.PushType;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PushMgr extends BaseMgr {
    public static final String TAG = "PushMgr";

    private Context appContext;
    /**
     * Held weakly, so the manager does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activity;

    /**
     * Guards the destroy-and-clear loop in logout.
     */
    private final Object lock = new Object();
    /**
     * Maps each PushType to its live client. It is created empty in init, so it is null before
     * init.
     */
    private ArrayMap<PushType, BTPush> pushClients;

    /**
     * Null before init; the client-id helpers check for this and skip their work.
     */
    private MMKV settings;

    public PushMgr() {
        super("RPC-PushMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);

        appContext = context;
        settings = MMKV.mmkvWithID("btime_push_setting");
        BTPush.setPushCallback(new BTPushCallback(appContext));
        pushClients = new ArrayMap<>();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    private void clearGetuiClientId(){
        if(settings != null) {
            settings.remove("getui_client_id").apply();
        }
    }

    private String getXgClientId(){
        String clientId = null;
        if(settings != null) {
            clientId = settings.getString("xg_client_id", null);
        }
        return clientId;
    }

    /**
     * An empty or null id removes the stored one instead of saving it.
     */
    private void saveXgClientId(String clientId){
        if(settings == null){
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if(!TextUtils.isEmpty(clientId)) {
            editor.putString("xg_client_id", clientId);
        }else{
            editor.remove("xg_client_id");
        }
        editor.apply();
    }

    private void clearXiaomiClientId(){
        if(settings != null) {
            settings.remove("xiaomi_client_id").apply();
        }
    }

    private void clearHuaweiClientId(){
        if(settings != null) {
            settings.remove("huawei_client_id").apply();
        }
    }


    public void removeXgClientId() {
        if(settings != null){
            settings.remove("xg_client_id").apply();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pushClients == null || pushClients.isEmpty()) {
            return;
        }
        // Forwards the result to every non-null client.
        for (int i = pushClients.size() - 1; i >= 0; i--) {
            BTPush push = pushClients.valueAt(i);
            if (push != null) {
                push.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void registerPushService() {
        compareSupportSenders(ConfigSp.getInstance().getPushChannels());
    }

    public boolean isXiaomiModel() {
        return BTDeviceInfoUtils.isXIAOMI();
    }

    /**
     * Returns early for an empty id or one equal to the stored id, so only a changed id goes any
     * further. The new id is saved first, and the channel is opened with sender 9 only when the
     * user is logged in.
     */
    public void boundXgPushService(String clientId) {
        try {
            if (TextUtils.isEmpty(clientId)) {
                return;
            }
            String oldClientId = getXgClientId();
            if (clientId.equals(oldClientId)) {
                return;
            }
            saveXgClientId(clientId);
            if(isLoggedIn()) {
                openCloudPushChannel(clientId, 9);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isLoggedIn(){
        return BTEngine.singleton().getUserMgr().isLogin();
    }

    /**
     * Returns 0 without sending a request when logged out; otherwise it returns the value from
     * runPostHttps. A server result of 0 marks cloud push as open in the sp manager.
     */
    private int openCloudPushChannel(String deviceToken, final int sender) {
        if (! isLoggedIn()) {
            return 0;
        }
        BTLog.i(TAG, "push on 打开通道：" +sender);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskCode, int result, Object request) {
                if(result == 0){
                    BTEngine.singleton().getSpMgr().setCloudPushOpen(true);
                }
            }

            @Override
            public void afterResponse(int taskCode, int errorCode, Object response, Bundle responseData) {
                if (errorCode == 0) {
                    if(Utils.DEBUG) {
                        BTLog.d(TAG, "openCloudPushService sender = " + sender);
                    }
                }
            }
        };
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("deviceToken", deviceToken);
        paramMap.put("sender", sender);
        return mRPCClient.runPostHttps("/push/union/on", paramMap, null, CommonRes.class, listener);
    }

    public int closeCloudPushService() {
        return closeCloudPushService(-1);
    }

    /**
     * A negative sender sends no sender parameter, which is the close-all form; the no-argument
     * overload passes -1. Only that form sets the cloud-push flag to false on success. Closing a
     * single sender, for example 4, leaves the flag as it was.
     */
    public int closeCloudPushService(final int sender) {
        HashMap<String, Object> paramMap = new HashMap<>();
        if(sender>=0) {
            paramMap.put("sender", sender);
            BTLog.i(TAG, "push off 关闭通道:"+sender);
        }else{
            BTLog.i(TAG, "push off 关闭所有通道");
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskCode, int errorCode, Object responseObj) {
                if (errorCode == 0 && sender < 0) {
                    BTEngine.singleton().getSpMgr().setCloudPushOpen(false);
                }
            }

            @Override
            public void afterResponse(int taskCode, int errorCode, Object responseObj, Bundle responseData) {
                if (errorCode == 0) {
                    if(Utils.DEBUG) {
                        BTLog.d(TAG, "APIPATH_PUSH_UNION_OFF");
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/push/union/off", paramMap, null, CommonRes.class, listener);
    }

    /**
     * Wipes every key in the push store, not just the client ids, and also the track-info hashes
     * PushMessageHelper uses to skip repeats.
     */
    public void clearAll() {
        if(settings != null){
            settings.edit().clear().apply();
        }
        PushMessageHelper.clearIds();
    }

    /**
     * Destroys each client and empties the map, so getActiveSenders then returns an empty set.
     * Nothing is sent to the server.
     */
    public void logout(){
        if (pushClients != null && !pushClients.isEmpty()) {
            synchronized (lock) {
                for (int i = pushClients.size() - 1; i >= 0; i--) {
                    BTPush push = pushClients.valueAt(i);
                    if (push != null) {
                        push.destroyPush();
                    }
                }
                pushClients.clear();
            }
        }
        BTLog.i(TAG, "退出登陆，关闭所有通道");
    }

    public void checkXingePush() {
        if (pushClients == null || pushClients.isEmpty()) {
            return;
        }
        // Only the XINGE client is turned on, and it uses the application context.
        BTPush push = pushClients.get(PushType.XINGE);
        if (push != null) {
            push.turnOnPush(appContext);
        }
    }

    public void compareSupportSenders(List<Integer> supportSenders) {
        compareSupportSenders(supportSenders, false);
    }

    /**
     * A null list is treated as empty, and 9 is always added, so that sender is in every support
     * set. With refreshClientId set, each sender that is both supported and active is refreshed
     * first. For example, supported [3, 4] and active {3, 6} give support {3, 4, 9}, close {6} and
     * open {4, 9}.
     */
    public synchronized void compareSupportSenders(List<Integer> supportSenders, boolean refreshClientId) {
        if (supportSenders == null) {
            supportSenders = new ArrayList<>();
        }
        supportSenders.add(9); //必选的信鸽
        ArraySet<Integer> supportSet = new ArraySet<>(supportSenders);

        Set<Integer> canUse = getActiveSenders();
        if (refreshClientId) {
            Set<Integer> intersectionSet = new ArraySet<>(supportSet);
            intersectionSet.retainAll(canUse);
            for (Integer sender : intersectionSet) {
                if (null != sender) {
                    refreshSender(sender);
                }
            }
        }

        Set<Integer> shouldClose = new ArraySet<>(canUse);
        shouldClose.removeAll(supportSet);
        closeSenders(shouldClose);
        Set<Integer> shouldOpen = new ArraySet<>(supportSet);
        shouldOpen.removeAll(canUse);
        openSenders(shouldOpen);
    }

    /**
     * Collects the sender ids of the live clients by mapping each key through toSenderId. Types
     * that map to -1 are left out.
     */
    private Set<Integer> getActiveSenders() {
        Set<Integer> senders = new ArraySet<>();
        if (pushClients == null || pushClients.isEmpty()) {
            return senders;
        }
        for (int i = pushClients.size() - 1; i >= 0; i--) {
            // Skips an index that is no longer inside the map.
            if (i < pushClients.size()) {
                PushType type = pushClients.keyAt(i);
                if (type != null) {
                    int sender = toSenderId(type);
                    if (sender >= 0) {
                        senders.add(sender);
                    }
                }
            }
        }
        return senders;
    }

    /**
     * Only GETUI, XIAOMI and HUAWEI have ids here (3, 4 and 6). Any other type, XINGE included,
     * gives -1.
     */
    private static int toSenderId(PushType type) {
        if (type == PushType.GETUI) return 3;
        if (type == PushType.XIAOMI) return 4;
        if (type == PushType.HUAWEI) return 6;
        return -1;
    }

    private void refreshSender(int sender) {
    }

    /**
     * Reads the configured list, not the live clients. It returns true only when the list contains
     * 9; a null or empty list gives false.
     */
    public boolean isSupportXG() {
        List<Integer> supportSenders = ConfigSp.getInstance().getPushChannels();
        if (supportSenders == null || supportSenders.isEmpty()) {
            return false;
        }
        return supportSenders.contains(9);
    }

    public void clearAllClientIds(){
        removeXgClientId();
        clearGetuiClientId();
        clearXiaomiClientId();
        clearHuaweiClientId();
    }

    private void openSenders(Set<Integer> senders){
    }

    private void closeSenders(Set<Integer> senders){
    }

    public void syncOpenCloudPushService() {
    }
    
}
