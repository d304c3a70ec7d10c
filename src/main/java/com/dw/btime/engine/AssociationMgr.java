/*
 * Sends association requests through the RPC client inherited from BaseMgr: one fetches an
 * association by id and secret over GET, and the other joins it over POST. A successful join
 * stores the returned IM room in the local database. When the response does not mark the user as
 * already joined, it also refreshes ImMgr's room cache and queues a join tip message in
 * MsgHandlingCenter.
 */
package com.dw.btime.engine;

import android.os.Bundle;

import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.msg.association.AssociationRes;
import com.dw.btime.dto.msg.association.UserAssociationRoomRes;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.ext.IMRoomDao;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class AssociationMgr extends BaseMgr {

    /**
     * Package-private, so only code in this package creates the manager.
     */
    AssociationMgr() {
        super("AssociationMgr");
    }

    /**
     * Both listener callbacks are empty, so no handler here processes the response; the method
     * returns the value from runGetHttps.
     */
    public int requestAssociation(long aid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object res) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object res, Bundle param) {

            }
        };
        return mRPCClient.runGetHttps("/association/get/by/id", params, AssociationRes.class, listener, null);
    }

    public int requestAssociationJoin(long aid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object res) {
                if (errorCode == 0) {
                    UserAssociationRoomRes roomRes = (UserAssociationRoomRes) res;
                    if (roomRes != null) {
                        IMRoom room = roomRes.getImRoom();
                        if (room != null) {
                            // Updates the existing room row first and inserts only when no row was
                            // affected, so the room is stored once.
                            int rows = IMRoomDao.Instance().update(room);
                            if (rows <= 0) {
                                IMRoomDao.Instance().insert(room);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object res, Bundle param) {
                if (errorCode == 0) {
                    UserAssociationRoomRes roomRes = (UserAssociationRoomRes) res;
                    // A null joined flag is treated like false, so the cache update and the tip
                    // message happen unless the server reports true.
                    if (roomRes != null && (roomRes.getJoined() == null || !roomRes.getJoined())) {
                        IMRoom room = roomRes.getImRoom();
                        if (room != null) {
                            ImMgr imMgr = BTEngine.singleton().getImMgr();
                            imMgr.updateRoomInCache(room);
                            MqttMessage msg = imMgr.generateJoinRoomInitiativeTipMsg(room);
                            if (msg != null) {
                                MsgHandlingCenter.Instance().addMessage(String.valueOf(2), msg);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/association/join", params, null, UserAssociationRoomRes.class, listener);
    }
}
