/*
 * Holds an in-memory map from a button type, stored as its decimal string, to a local timestamp,
 * with ConfigSp used to load and persist it. Reads and writes first ask ConfigSp to load the map
 * whenever it is null. Each put saves the whole map back through ConfigSp. clear drops the
 * in-memory copy, so the next access triggers a reload.
 */
package com.dw.btime.config.helper;

import java.util.HashMap;

public class MineHelper {
    private static MineHelper instance;
    private HashMap<String, Long> mineButtonLocalTimeMap = null;

    public static MineHelper getInstance(){
        if (instance == null){
            synchronized (MineHelper.class){
                if (instance == null){
                    instance = new MineHelper();
                }
            }
        }
        return instance;
    }

    public HashMap<String, Long> getMineButtonLocalTimeMap() {
        return mineButtonLocalTimeMap;
    }

    public void setMineButtonLocalTimeMap(HashMap<String, Long> mineButtonLocalTimeMap) {
        this.mineButtonLocalTimeMap = mineButtonLocalTimeMap;
    }

    /**
     * The second null check covers a load that left the map unset, so the put always has a map.
     * For example, type 3 is stored under the key "3".
     */
    public void putMineButtonLocalTime(int type, long time) {
        if (mineButtonLocalTimeMap == null) {
            ConfigSp.getInstance().initMineButtonMap();
        }
        if (mineButtonLocalTimeMap == null) {
            mineButtonLocalTimeMap = new HashMap<>();
        }
        mineButtonLocalTimeMap.put(String.valueOf(type), time);
        ConfigSp.getInstance().saveMineButtonMapToSp();
    }

    /**
     * Returns -1 both when no map could be loaded and when the type has no entry, so callers can't
     * tell these cases apart.
     */
    public long getMineButtonLocalTime(int type) {
        if (this.mineButtonLocalTimeMap == null) {
            ConfigSp.getInstance().initMineButtonMap();
        }
        long time = -1L;
        if (this.mineButtonLocalTimeMap != null) {
            Long timeStamp = mineButtonLocalTimeMap.get(String.valueOf(type));
            if (timeStamp == null) {
                return -1L;
            }
            return timeStamp;
        }
        return time;
    }

    public void clear() {
        if (mineButtonLocalTimeMap != null) {
            mineButtonLocalTimeMap.clear();
            mineButtonLocalTimeMap = null;
        }
    }
}
