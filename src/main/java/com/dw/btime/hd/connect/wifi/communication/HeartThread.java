/*
 * Background loop that asks the socket thread to send a heartbeat and then sleeps three seconds,
 * until interrupted. An interrupt during the sleep throws and ends the thread through the catch.
 */
package com.dw.btime.hd.connect.wifi.communication;

/**
 * 心跳线程
 */
public class HeartThread extends Thread {

    private SocketConnectThread connectThread;

    public HeartThread(SocketConnectThread connectThread) {
        super();
        this.connectThread = connectThread;
    }

    @Override
    public void run() {
        super.run();
        try {
            while (!isInterrupted()) {
                if (connectThread != null) {
                    connectThread.sendHeartData();
                }
                Thread.sleep(3000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
