/*
 * Reads framed replies from the device socket and sends requests one at a time: one HdBleRequest
 * is current and the rest wait in pendingRequests. Writing a command arms a 60-second timeout on
 * the handler. processReceivedData then moves to the next command, retries, or completes the
 * request and posts the response as message 2. Message 3 goes out when reading starts, and message
 * 4 when the socket is missing, reaches end of stream or a write fails. On a timeout or a closed
 * page, the next pending request goes back through WifiCommunicationMgr instead of being written
 * here.
 */
package com.dw.btime.hd.connect.wifi.communication;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.HexUtil;
import com.dw.btime.hd.connect.ble.HdBleCmdItem;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.connect.config.HdBleRequest;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * socket 连接线程
 */
public class SocketConnectThread extends Thread {

    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;
    private Handler handler;

    /**
     * Created on the first enqueue and used first in, first out through index 0; it is changed
     * only inside synchronized methods.
     */
    private List<HdBleRequest> pendingRequests;
    /**
     * Null means idle, so the next sendRequest writes at once instead of queueing.
     */
    private HdBleRequest currentRequest;
    /**
     * 60000 ms per written command; each write restarts the wait.
     */
    private final static long REQUEST_TIME_OUT = 60 * 1000;

    /**
     * Posts an rc 1 response as message 2 (null obj if nothing is in flight), logs the
     * timed-out command and hands the next pending request on.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = buildResponse(1);
                handler.sendMessage(msg);
            }

            // add  ali analytics
            if (currentRequest != null) {
                List<HdBleCmdItem> list = currentRequest.cmdList;
                if (list != null && !list.isEmpty()) {
                    HdBleCmdItem cmdItem = list.get(0);
                    if (cmdItem != null) {
                        // Rebuilds the head command's bytes only to log them; nothing is resent
                        // here.
                        byte[] writeBytes = WifiDataHandleHelper.generateWriteOrder(cmdItem.type, cmdItem.subclass, cmdItem.value, currentRequest.requestId);
                        logSocketEvent("Socket_Write_TimeOut", buildLogMap(HexUtil.encodeHexStr(writeBytes), currentRequest.sendCount, currentRequest.requestId));
                    }
                }
            }
            sendNextRequestLater();
        }
    };

    SocketConnectThread(Socket socket, Handler handler) {
        super("ConnectThread");
        this.socket = socket;
        this.handler = handler;
    }

    Socket getSocket() {
        return socket;
    }

    @Override
    public void run() {
        // handler is used without a null check from here on, so it must be set when the thread
        // starts.
        if (socket == null) {
            handler.sendEmptyMessage(4);
            return;
        }
        handler.sendEmptyMessage(3);
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            if (inputStream == null || outputStream == null) {
                handler.sendEmptyMessage(4);
                return;
            }
            // Collects one frame; index is the number of bytes stored so far.
            byte[] buffer = new byte[1024];
            int index = 0;
            while (!isInterrupted()) {
                if (inputStream != null){
                    // Blocks for one byte at a time; -1 means the peer closed the stream.
                    int v = inputStream.read();
                    if (v == -1) {
                        Handler h = handler;
                        if (h != null) h.sendEmptyMessage(4);
                        break;
                    }
                    // Bytes are skipped until a 0xFE start byte arrives, and then every byte is
                    // kept. For input 01 02 FE 05, the first two are dropped and FE lands at index
                    // 0.
                    if (index != 0 || ((byte) v) == (byte) 0xFE) {
                        buffer[index++] = (byte) v;

                        // When 1024 bytes gather without a complete frame, the buffer is wiped
                        // unparsed and the search for a start byte begins again.
                        if (index >= 1024){
                            Arrays.fill(buffer,(byte)0);
                            index=0;
                            continue;
                        }
                    }else {
                        continue;
                    }


                    // Parsing is tried after every stored byte: true means the frame was consumed
                    // or ignored and the buffer resets, and false keeps adding bytes.
                    if (processReceivedData(buffer, index))  {
                        Arrays.fill(buffer,(byte)0);
                        index = 0;
                    }
                }

            }
        } catch (IOException e) {
            // An IOException ends the read loop; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns false only while checkReceiverBytes rejects the bytes so far; any accepted frame
     * returns true, even a heartbeat, an unsolicited frame or a failed parse.
     */
    private boolean processReceivedData(byte[] buffer,int count) {
        if (WifiDataHandleHelper.checkReceiverBytes(buffer, count)) {

            if(WifiDataHandleHelper.isHeartData(buffer, count)){
                return true;
            }
            HDResponse response = buildResponse(0);
            // buildResponse returns null when no request is current, so a frame with nothing
            // waiting on it is dropped.
            if (response == null) return true;

            int checkResult = WifiDataHandleHelper.parseReceiverOrder(response, buffer, count);

            // add ali analytics
            try {
                String parseHexStr = HexUtil.formatHexString(buffer, true);
                BTLog.i(WifiAutoConnectManager.TAG, "接收数据:" + parseHexStr);
                if (currentRequest != null) {
                    HashMap<String, String> map = buildLogMap(parseHexStr, currentRequest.sendCount, currentRequest.requestId);
                    map.put("dataLength", String.valueOf(count));
                    map.put("verifyResult", String.valueOf(checkResult));
                    logSocketEvent("Socket_Parse_Data", map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Results 0, 1 and 6 stop here without posting a response, and the timeout stays
            // armed.
            switch (checkResult) {
                case 0:
                case 1:
                case 6:
                    return true;
            }
            // With several commands, each success removes the head and sends the next, ending
            // processing there. For three commands, replies one and two each advance the list;
            // reply three finds one command left and goes on to the status check.
            if (response.rc == 0) {
                // 成功,数据向下走

                //有多条命令需要发送
                if (!advanceCommand()) {
                    return true;
                }

            } else {

                // sendCount counts every write of the request across all its commands. For a
                // single command, the first write makes it 1, two error replies resend at 2 and 3,
                // and the third error falls through.
                if (retryRequest()) {
                    return true;
                }

            }

            //获取响应状态码
            if (hasReadStatus()) {
                if (matchesReadStatus(response.contentBytes)) {
                    //返回正确的读取状态码，算请求成功
                    completeRequest();
                } else if (isErrorStatus(response.contentBytes)) {
                    // 出现高位１，直接算为错误
                    completeRequest();
                }
            } else {
                //无读取拉取码，算一条数据返回，即处理完成
                completeRequest();
            }

            // Posted whether or not the request completed; completeRequest may already have
            // written the next request's command before this.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = response;
                handler.sendMessage(msg);
            }
            return true;
        }
        return false;
    }

    //当前请求完成，向下继续执行
    private synchronized void completeRequest() {
        if (handler != null) handler.removeCallbacks(timeoutTask);

        advanceToNextRequest();
        sendCurrentCommand();

    }

    //发送命令，此时为对外的请求命令接口。
    synchronized void sendRequest(HdBleRequest requestItem) {
        if (requestItem == null) return;
        if (isIdle()) {
            setCurrentRequest(requestItem);
            sendCurrentCommand();
        } else {
            enqueueRequest(requestItem);
        }
    }

    //如果一条请求有多条命令时，完成了当前命令，把当前命令删除
    private boolean advanceCommand() {
        if (currentRequest != null) {
            List<HdBleCmdItem> list = currentRequest.cmdList;
            if (list != null && !list.isEmpty()) {
                if (list.size() > 1) {
                    list.remove(0);
                    sendCurrentCommand();
                    return false;
                }
            }
        }
        return true;
    }

    private boolean retryRequest() {
        if (currentRequest != null) {
            List<HdBleCmdItem> list = currentRequest.cmdList;
            if (list != null && !list.isEmpty()) {
                if (currentRequest.sendCount < 3) {
                    sendCurrentCommand();
                    return true;
                }
            }
        }
        return false;
    }


    private boolean hasReadStatus() {
        return currentRequest != null && currentRequest.readStatusCode != -1;
    }


    /**
     * The int code is compared with the signed first byte, so codes from 128 up never match; such
     * bytes are caught by isErrorStatus instead.
     */
    private boolean matchesReadStatus(byte[] content) {
        return currentRequest != null && currentRequest.readStatusCode != -1 && content != null && content.length != 0 && currentRequest.readStatusCode == content[0];
    }

    /**
     * 错误码－高位,1表示ｅｒｒｏｒ
     * @param content
     * @return
     */
    private boolean isErrorStatus(byte[] content) {
        // Masking with 0xff makes the byte unsigned, so 0x80 to 0xFF give 128 to 255 and count as
        // errors.
        return currentRequest != null && content != null && content.length != 0 && ((int) content[0] & 0xff) >= 128;
    }

    /**
     * Sends the head command. The timeout is armed before the write; arming it afterwards could
     * let a fast reply's cancel run first and leave a stale timeout behind.
     */
    private void sendCurrentCommand() {
        if (currentRequest != null) {
            List<HdBleCmdItem> list = currentRequest.cmdList;
            if (list != null && !list.isEmpty()) {
                HdBleCmdItem cmdItem = list.get(0);
                // A null head command writes nothing and arms no timeout, and the request stays
                // current.
                if (cmdItem == null) return;
                if (outputStream != null) {
                    byte[] writeBytes = WifiDataHandleHelper.generateWriteOrder(cmdItem.type, cmdItem.subclass, cmdItem.value, currentRequest.requestId);
                    currentRequest.sendCount++;
                    // ali analytics
                    logSocketEvent("Socket_Write", buildLogMap(HexUtil.encodeHexStr(writeBytes), currentRequest.sendCount, currentRequest.requestId));
                    scheduleTimeout();
                    writeBytes(writeBytes);
                }
            }
        }
    }

    //发送心跳命令
    public void sendHeartData() {
        if (outputStream != null) {
            byte[] writeBytes = WifiDataHandleHelper.generateWriteOrder((byte) 16, (byte) 1, null, 0);
            writeBytes(writeBytes);
        }
    }

    /**
     * 同步写入数据
     *
     * @param bytes
     */
    private synchronized void writeBytes(byte[] bytes)  {
        try {
            BTLog.i(WifiAutoConnectManager.TAG,"发送数据:"+ HexUtil.formatHexString(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (outputStream != null) {
                outputStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            BTLog.i(WifiAutoConnectManager.TAG,"发送失败:");
            Handler h = handler;
            if (h != null) h.sendEmptyMessage(4);
        }
    }


    //socket 请求超时
    private void scheduleTimeout() {
        // Removing first keeps at most one timeout pending.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, REQUEST_TIME_OUT);
    }

    private HDResponse buildResponse(int rc) {
        if (currentRequest != null) {
            HDResponse response = new HDResponse();
            response.requestId = currentRequest.requestId;
            response.rc = rc;
            return response;
        }
        return null;
    }

    //当前是否处于空闲状态
    private boolean isIdle() {
        return currentRequest == null;
    }

    private void setCurrentRequest(HdBleRequest request) {
        if (request == null) return;
        currentRequest = request;
    }

    private synchronized void enqueueRequest(HdBleRequest request) {
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
        }
        pendingRequests.add(request);
    }

    /**
     * Takes index 0, so queued requests keep their arrival order; with an empty queue
     * currentRequest stays null.
     */
    private synchronized void advanceToNextRequest() {
        currentRequest = null;
        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            currentRequest = pendingRequests.get(0);
            pendingRequests.remove(0);
        }
    }

    //根据关闭的page退出发送的命令
    synchronized void removeRequestsByPage(String pageNameId) {
        if (TextUtils.isEmpty(pageNameId)) {
            return;
        }
        if (handler != null) handler.removeCallbacks(timeoutTask);
        currentRequest = null;

        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return;
        }
        List<HdBleRequest> retained = new ArrayList<>();
        for (HdBleRequest request : pendingRequests) {
            if (request == null) continue;
            if (pageNameId.equals(request.pageNameId)) {
                continue;
            }
            retained.add(request);
        }
        pendingRequests = retained;
        sendNextRequestLater();
    }

    /**
     * Runs on the main thread (timeout, page close), so the next pending request is handed to the
     * socket handler thread instead of being written here.
     */
    private synchronized void sendNextRequestLater() {
        // Clearing currentRequest first means the later sendRequest on the handler thread finds
        // this thread idle and writes at once.
        currentRequest = null;
        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            WifiCommunicationMgr.getInstance().processSendRequest(pendingRequests.remove(0));
        }
    }

    private synchronized void clearPendingRequests() {
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
    }

    /**
     * Each stream and the socket are nulled even when closing throws. Closing the socket makes a
     * blocked read throw, which ends run. With the handler null, later writes and timeouts post
     * nothing.
     */
    public void release() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.outputStream = null;
            }
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.inputStream = null;
            }
        }

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.socket = null;
            }
        }
        interrupt();
        clearPendingRequests();
        currentRequest = null;

        if (handler != null) {
            handler = null;
        }
    }

    private void logSocketEvent(String eventName, HashMap<String, String> extInfo) {
        AliAnalytics.logAiV3("Ai_Socket_Manager", eventName, null, extInfo);
    }

    /**
     * The key "commend" is kept as is, and retryCount carries sendCount.
     */
    private HashMap<String, String> buildLogMap(String commend, int retryCount, int requestId) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("commend", commend);
        extInfo.put("retryCount", String.valueOf(retryCount));
        extInfo.put("requestId", String.valueOf(requestId));
        return extInfo;
    }

}
