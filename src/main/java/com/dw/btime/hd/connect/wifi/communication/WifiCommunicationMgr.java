/*
 * Singleton that owns a HandlerThread named SocketThread plus the socket reader and heartbeat
 * threads. init stops old threads, starts a new handler thread and posts REQUEST_SOCKET_INIT. On
 * that thread it takes the socket from WifiAutoConnectManager and starts SocketConnectThread and
 * HeartThread, which report to the caller's handler. processSendRequest posts each request as
 * REQUEST_SOCKET_DATA, so sendRequest always runs on the handler thread. destroy quits the handler
 * thread and releases both worker threads.
 */
package com.dw.btime.hd.connect.wifi.communication;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dw.btime.hd.connect.config.HdBleRequest;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;

import java.net.Socket;

/**
 * socket连接管理
 */
public class WifiCommunicationMgr {

    /**
     * Created on the first call to getInstance.
     */
    private static WifiCommunicationMgr instance;

    //专门处理线程
    private HandlerThread handlerThread;
    /**
     * Null before init and after destroy; processSendRequest drops requests while it is null.
     */
    private Handler handler;

    //socket 读写线程
    private SocketConnectThread socketThread;
    private Thread heartThread;

    private final static int REQUEST_SOCKET_INIT = 100;

    private final static int REQUEST_SOCKET_DATA = 101;


    private WifiCommunicationMgr() {
    }

    public static WifiCommunicationMgr getInstance() {
        if (instance == null) {
            instance = new WifiCommunicationMgr();
        }
        return instance;
    }

    private void initHandlerThread() {
        handlerThread = new HandlerThread("SocketThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REQUEST_SOCKET_INIT:
                        //创建socket连接，初始化当前的读写线程以及心跳包线程
                        if (msg.obj instanceof Handler) {
                            Handler msgHandler = (Handler) msg.obj;
                            Socket socket = WifiAutoConnectManager.getInstance().getSocket();
                            if (socket == null) {
                                msgHandler.sendEmptyMessage(4);
                                return;
                            }
                            socketThread = new SocketConnectThread(socket, msgHandler);
                            socketThread.start();

                            // Starts right after the reader. sendHeartData skips while the output
                            // stream is null, and run sets it, so early heartbeats send nothing.
                            heartThread= new HeartThread(socketThread);
                            heartThread.start();

                        }
                        break;
                    case REQUEST_SOCKET_DATA:
                        // Requests that arrive before the socket thread exists are dropped.
                        if (socketThread != null) {
                            if (msg.obj instanceof HdBleRequest) {
                                HdBleRequest request = (HdBleRequest) msg.obj;
                                socketThread.sendRequest(request);
                            }
                        }
                        break;
                }

            }
        };
    }


    /**
     * 连接后调用
     *
     * @param msgHandler
     */
    public void init(Handler msgHandler) {

        // Threads are stopped only if still alive; a finished thread is left as is.
        if (socketThread != null && socketThread.isAlive() ) {
            socketThread.release();
        }

        if ( heartThread!=null && heartThread.isAlive()) {
            heartThread.interrupt();
        }

        initHandlerThread();

        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = REQUEST_SOCKET_INIT;
            msg.obj = msgHandler;
            handler.sendMessage(msg);
        }

    }

    public void processSendRequest(HdBleRequest request) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = REQUEST_SOCKET_DATA;
            msg.obj = request;
            handler.sendMessage(msg);
        }
    }


    /**
     * Null when there is no socket thread or it has already finished.
     */
    public Socket getSocket() {
        if (socketThread != null && socketThread.isAlive()) return socketThread.getSocket();
        return null;
    }

    /**
     * release closes the socket, which ends the reader, and the heartbeat loop ends through its
     * interrupt.
     */
    public void destroy() {

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (socketThread != null) {
            socketThread.release();
            socketThread = null;
        }
        if (heartThread != null) {
            heartThread.interrupt();
            heartThread = null;
        }

    }


    /**
     * Does nothing when no socket thread exists.
     */
    public void removeWaitingRequestByPage(String page) {
        if (socketThread != null) {
            socketThread.removeRequestsByPage(page);
        }
    }

}
