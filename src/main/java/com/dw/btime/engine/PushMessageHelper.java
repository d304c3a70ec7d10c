/*
 * Turns raw push payloads from several vendor channels into app actions. Each entry point parses
 * its own wire shape into PushMessageData and then applies the same gate: the uid must match the
 * logged-in user, msgType must be 0, and type must be present. A message that passes becomes one
 * of three things: a system notification through showNotification, an analytics reach event, or,
 * on a click, an activity start through processPushMessageData. A static set of track-info hashes
 * lets processGetuiXgMsg drop repeats until clearIds empties it.
 */
package com.dw.btime.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.push.HWHMSPushMessageBody;
import com.dw.btime.dto.push.PushMessageData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHelper {

    /**
     * Keyed by String.hashCode of a message's log track info; a true entry means that track info
     * was already handled. It is shared by every caller and emptied only by clearIds.
     */
    private static SparseArrayCompat<Boolean> processedTrackHashes = new SparseArrayCompat<>();

    /**
     * A null message or a null uid does nothing. A uid that does not match the current user, a
     * msgType other than 0, or a missing type returns early. Any exception while building or
     * showing the notification is printed and swallowed.
     */
    public static void showNotification(Context context, PushMessageData pushMsg, String pushTag) {
        try {
            if(pushMsg != null && pushMsg.getUid() != null) {
                if (pushMsg.getUid() != BTEngine.singleton().getUserMgr().getUID()) {
                    return;
                }
                if (pushMsg.getMsgType() == null || pushMsg.getMsgType() != 0) {
                    return;
                }
                if (pushMsg.getType() == null) {
                    return;
                }

                //根据透传消息展示通知
                PushMessageItem pmi = new PushMessageItem(context, pushMsg, pushTag);
                BTEngine.singleton().getNotifyMgr().showNotification(context, pmi);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only records that a message reached the device on this channel; it shows nothing. A payload
     * that fails to parse leaves pushMsg null and is ignored.
     */
    public static void processXIAOMIMsg(String jsonData){
        if(TextUtils.isEmpty(jsonData)){
            return;
        }
        PushMessageData pushMsg = null;
        Gson gson = GsonUtil.createGson();
        try {
            pushMsg = gson.fromJson(jsonData, PushMessageData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(pushMsg != null && pushMsg.getUid() != null) {
            if (pushMsg.getUid() != BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            if (pushMsg.getMsgType() == null || pushMsg.getMsgType() != 0) {
                return;
            }
            if (pushMsg.getType() == null) {
                return;
            }

            int type = pushMsg.getType();
            int action = 0;
            if(pushMsg.getAction()!=null){
                action = pushMsg.getAction();
            }
            String qbb6url = pushMsg.getQbb6Url();
            // A qbb6 url replaces whatever action the payload carried with 10000, the same value
            // processPushMessageData puts in the click intent, so reach and click events report
            // the same action.
            if (!TextUtils.isEmpty(qbb6url)) {
                action = 10000;
            }

            AliAnalytics.logPushV3("System_Message", "Reach", pushMsg.getLogTrackInfo(), AliAnalytics.getPushLogExtInfo("Xiaomi", String.valueOf(type), String.valueOf(action)));
        }
    }

    public static void processXIAOMIMsgClick(Context context, String jsonData){
        if(TextUtils.isEmpty(jsonData)){
            return;
        }
        // The foreground activity is used in preference to the passed context; with no top
        // activity, the caller's context is kept.
        Activity activity = ActivityStack.getTopActivity();
        if(null != activity){
            context = activity;
        }
        processPushMessageData(context, jsonData, "Xiaomi");
    }

    /**
     * The message arrives wrapped in a body object, and only its content is forwarded, tagged
     * Huawei.
     */
    public static void processHWMsg(Context context, String jsonData){
        if(TextUtils.isEmpty(jsonData)){
            return;
        }

        HWHMSPushMessageBody hwMsg = null;
        Gson gson = GsonUtil.createGson();
        try {
            hwMsg = gson.fromJson(jsonData, HWHMSPushMessageBody.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hwMsg != null && hwMsg.getContent() != null) {
            showNotification(context, hwMsg.getContent(), "Huawei");
        }
    }

    public static void clearIds(){
        if(null != processedTrackHashes){
            try {
                processedTrackHashes.clear();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The channel tag comes from the caller. Repeats are detected before the user and type checks,
     * so a message is marked as handled even when showNotification later drops it.
     */
    public static void processGetuiXgMsg(Context context, String jsonData, String pushTag) {
        if(TextUtils.isEmpty(jsonData)){
            return;
        }

        PushMessageData pushMsg = null;
        Gson gson = GsonUtil.createGson();
        try {
            pushMsg = gson.fromJson(jsonData, PushMessageData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pushMsg != null) {
            String trackinfo = pushMsg.getLogTrackInfo();
            // Messages with no track info are never recorded, so they are never treated as
            // repeats.
            if (!TextUtils.isEmpty(trackinfo)) {
                Boolean pTracked = processedTrackHashes.get(trackinfo.hashCode());
                if (pTracked != null && pTracked) {
                    return;
                } else {
                    try {
                        processedTrackHashes.put(trackinfo.hashCode(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A null pushMsg from a failed parse still reaches here, and showNotification ignores it.
        showNotification(context, pushMsg, pushTag);
    }

    /**
     * The real payload travels as a JSON string under body.custom. A missing body, a missing
     * custom field or a JSON error leaves custom null, and nothing is processed.
     */
    public static void processUMMsg(Context context, JSONObject msg){
        if(msg == null){
            return;
        }

        BTLog.i(PushMgr.TAG, "dealWithCustomAction: "+msg.toString());

        JSONObject bodyJObj = null;
        String custom = null;
        if(msg.has("body")){
            try {
                bodyJObj = msg.getJSONObject("body");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(bodyJObj != null){
            if(bodyJObj.has("custom")){
                try {
                    custom = bodyJObj.getString("custom");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(!TextUtils.isEmpty(custom)) {
            processPushMessageData(context, custom, "UM");
        }
    }

    /**
     * Handles a notification click. After the same gate as showNotification, it starts
     * MainHomeTabActivity with the message's group, type and action as extras. A missing action,
     * gid or groupType defaults to 0.
     */
    public static void processPushMessageData(Context context, String jsonData, String pushTag){

        PushMessageData pushMsg = null;
        Gson gson = GsonUtil.createGson();
        try {
            pushMsg = gson.fromJson(jsonData, PushMessageData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(pushMsg != null && pushMsg.getUid() != null) {
            if (pushMsg.getUid() != BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            if (pushMsg.getMsgType() == null || pushMsg.getMsgType() != 0) {
                return;
            }
            if (pushMsg.getType() == null) {
                return;
            }

            int type = pushMsg.getType();
            int action = 0;
            if(pushMsg.getAction() != null){
                action = pushMsg.getAction();
            }
            long gid = 0;
            if (pushMsg.getGid() != null) {
                gid = pushMsg.getGid();
            }
            int gType = 0;
            if (pushMsg.getGroupType() != null) {
                gType = pushMsg.getGroupType();
            }

            // With no context and no top activity nothing is started.
            if(null == context){
                context = ActivityStack.getTopActivity();
            }
            if(null == context){
                return;
            }
            Intent dstIntent = new Intent(context, MainHomeTabActivity.class);
            dstIntent.putExtra("msg_group_id", gid);
            dstIntent.putExtra("msg_group_type", gType);
            // NEW_TASK is required when context is not an activity, such as the application
            // context. CLEAR_TOP removes any activities above an existing MainHomeTabActivity in
            // its task.
            dstIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A timestamp action gives each intent an action string distinct from earlier ones.
            dstIntent.setAction(String.valueOf(System.currentTimeMillis()));
            dstIntent.putExtra("fromnotification", true);
            dstIntent.putExtra("push_channel", pushTag);
            dstIntent.putExtra("push_logtrackinfo", pushMsg.getLogTrackInfo());
            String qbb6url = pushMsg.getQbb6Url();
            if (!TextUtils.isEmpty(qbb6url)) {
                action = 10000;
                dstIntent.putExtra("notification_qbb6url", qbb6url);
            }
            // Holds 10000 whenever a qbb6 url was found just above; otherwise it holds the
            // payload's action, or 0.
            dstIntent.putExtra("action_type", action);
            dstIntent.putExtra("type", type);
            if(null != context){
                context.startActivity(dstIntent);
            }
        }
    }

}
