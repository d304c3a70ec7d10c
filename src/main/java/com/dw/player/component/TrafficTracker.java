/*
 * Adds video traffic sizes to a running total kept in MMKV under the key traffic_size. addTraffic
 * queues a Traffic entry, marked auto or manual by the static autoPlay flag at call time, wakes
 * the worker and starts it on first use. The background thread pops one entry at a time and adds
 * it to the stored total. The queue is guarded by lock, while every read-modify-write of the
 * stored total synchronizes on the tracker instance.
 */
package com.dw.player.component;

import com.dw.player.Logger;
import com.tencent.mmkv.MMKV;

import java.util.LinkedList;

/**
 * 记录视频流量：
 *      手动播放流量：视频大小
 *      自动播放流量：视频大小
 */
public class TrafficTracker {
    private static TrafficTracker instance;

    /**
     * Read when addTraffic is called, not when the worker processes the entry.
     */
    public static boolean autoPlay;

    private MMKV storage;

    /**
     * 线程锁
     */
    private final Object lock = new Object();

    /**
     * 负责收集流量的线程
     */
    private Thread worker = null;

    /**
     * 流量信息集合
     */
    private LinkedList<Traffic> traffics;

    /**
     * 工作线程的执行任务
     */
    private Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            while(true){
                try{
                    Traffic traffic = null;
                    synchronized (lock) {
                        if(null == traffics || traffics.isEmpty()) {
                            try {
                                // Waits only when the queue is empty. After waking, the queue is
                                // checked again, and if it is still empty traffic stays null.
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        Logger.d("trafficWorker==>" + "trafficList size : " + (null == traffics ? 0 : traffics.size()));

                        if(null != traffics && !traffics.isEmpty()) {
                            // Takes from the head while add appends at the tail, so entries are
                            // processed in arrival order.
                            traffic = traffics.pop();
                        }
                    }
                    // 处理流量数据
                    accumulateTraffic(traffic);
                }catch (Exception e){
                    // Exceptions are caught on each pass so the worker loop keeps running. The
                    // accumulation runs outside lock, so addTraffic is not blocked while storage
                    // is written.
                    e.printStackTrace();
                }
            }
        }
    };

    private TrafficTracker(){
        storage = MMKV.mmkvWithID("Video_TrafficTracker");
    }

    public static TrafficTracker getInstance(){
        if(null == instance){
            instance = new TrafficTracker();
        }
        return instance;
    }

    /**
     * 当前累计视频流量使用
     * @return Traffic对象
     */
    public Traffic getVideoTraffic(){
        Traffic traffic = null;
        try{
            // Null when nothing has been stored yet or when decoding fails.
            traffic = storage.decodeParcelable("traffic_size", Traffic.class);
        }catch (Exception e){e.printStackTrace();}
        return traffic;
    }

    /**
     * 记录视频流量
     * @param trafficSize 流量大小
     */
    void addTraffic(long trafficSize){
        try{
            // 数据加入链表
            synchronized (lock) {
                if (traffics == null) {
                    traffics = new LinkedList<>();
                }
                Traffic traffic = new Traffic();
                // Exactly one field is set and the other stays 0; accumulateTraffic relies on this
                // to tell the two kinds apart.
                if(autoPlay){
                    traffic.autoSize = trafficSize;
                }else{
                    traffic.normalSize = trafficSize;
                }
                traffics.add(traffic);
                lock.notifyAll(); // 通知线程add
            }
            Logger.d("notifyAll");

            // 启动线程
            startWorker();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 重置视频流量
     */
    public synchronized void resetVideoTraffic(){
        try{
            // Entries still in the queue are added to a new total after the reset.
            storage.remove("traffic_size").apply();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 线程启动
     */
    private synchronized void startWorker(){
        // Created once and never cleared. The thread loops for as long as the process runs.
        if(null == worker){
            worker = new Thread(null, workerTask, "trafficWorker");
            worker.start();
        }
    }

    /**
     * 在子线程中将流量累加到已保存的数据上
     * @param traffic 新增流量
     */
    private synchronized void accumulateTraffic(Traffic traffic){
        try{
            Traffic traffic1 = getVideoTraffic();
            if(null == traffic1){
                traffic1 = new Traffic();
            }
            // A positive autoSize counts as auto-play; anything else adds normalSize. A manual
            // entry of 500 adds 500 to normalSize.
            if(traffic.autoSize > 0){
                traffic1.autoSize += traffic.autoSize;
            }else {
                traffic1.normalSize += traffic.normalSize;
            }
            // Reading and saving happen under the instance monitor that resetVideoTraffic also
            // takes, so a reset cannot fall between the read and the save.
            saveVideoTraffic(traffic1);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 保存流量信息
     * @param traffic 流量对象
     */
    private synchronized void saveVideoTraffic(Traffic traffic){
        try {
            storage.encode("traffic_size", traffic);
        }catch (Exception e){e.printStackTrace();}
    }
}
