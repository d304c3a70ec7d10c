/*
 * Fetches a playable URL for one audio by id and passes the result to an OnBBApiResponseListener.
 * requestAudioUrlById starts a request through TreasuryMgr and keeps its id. The receiver
 * registered for the audio-url message matches replies by that id, clears it, and sends a
 * BBApiResponse tagged with the configured source. A failed pending request also shows the
 * server's error text as a toast when the top activity is resumed. unInit unregisters the receiver
 * and drops the listener.
 */
package com.dw.btime.common.music;

import android.app.Activity;
import android.os.Message;

import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.music.BBApiResponse;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.OnBBApiResponseListener;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioUrlRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;

public class BBAudioController {
    /**
     * 0 means no request is pending; any other value is the id of the request in flight.
     */
    private int requestId = 0;
    private BBSource bbSource = BBSource.None;
    private BTMessageLooper.OnMessageListener messageListener;
    private OnBBApiResponseListener listener;

    public BBAudioController(OnBBApiResponseListener listener) {
        this.listener = listener;
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Each reply carries the id of the request that produced it, or 0 when that extra
                // is absent.
                int id = msg.getData().getInt("requestId", 0);
                // arg1 of 0 marks success; any other value is a failure.
                boolean success = msg.arg1 == 0;
                boolean returnSuccess;
                LibAudio dto = null;
                if (success) {
                    LibAudioUrlRes res = (LibAudioUrlRes) msg.obj;
                    // A successful reply with no payload still reports success, just without an
                    // audio.
                    if (res != null) {
                        dto = res.getAudio();
                    }
                    returnSuccess = true;
                } else {
                    returnSuccess = false;
                    Activity activity = ActivityStack.getTopActivity();
                    if (requestId != 0 && id == requestId && activity != null && AppUtils.isAppResume(activity)) {
                        ToastUtils.show(activity, extractErrorInfo(msg));
                    }
                }
                // Replies to other requests are dropped without clearing requestId. Only the
                // matching reply frees the controller for its next request.
                if (id == requestId) {
                    requestId = 0;
                    notifyResponse(dto, returnSuccess);
                }
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/lib/audio/url/get/by/id", messageListener);
    }

    /**
     * Reads the error text from a CommonRes payload. A payload of another type makes the cast
     * throw, which is swallowed, giving null.
     */
    private static String extractErrorInfo(Message msg) {
        String errorInfo = null;
        if (msg != null) {
            try {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    errorInfo = res.getErrorInfo();
                }
            } catch (Exception ignored) {}
        }
        return errorInfo;
    }

    public void setBbSource(BBSource bbSource) {
        this.bbSource = bbSource;
    }

    public void requestAudioUrlById(long id, String secret) {
        // A call made while a request is pending is ignored, not queued.
        if (requestId == 0) {
            requestId = TreasuryMgr.getInstance().requestAudioUrlById(id, secret);
        }
    }

    public void unInit() {
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
        this.listener = null;
    }

    private void notifyResponse(LibAudio dto, boolean success) {
        if (listener == null) {
            return;
        }
        BBApiResponse response = new BBApiResponse();
        if (dto != null) {
            response.playId = dto.getId() == null ? 0 : dto.getId().intValue();
            response.playUrl = dto.getUrl();
        }
        response.bbSource = bbSource;
        // Only the FM source sets playFM.
        if (bbSource == BBSource.FM) {
            response.playFM = true;
        }
        response.success = success;
        listener.onResponse(response);
    }
}
