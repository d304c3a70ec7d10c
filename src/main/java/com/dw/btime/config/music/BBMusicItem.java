/*
 * Mutable description of one playable track and its album. It has two lazily created side maps for
 * extra string and object values, keyed for example by the BBMusicMap keys. The getters return
 * null when a map was never created or lacks the key. The setters create the map on first write
 * and replace any existing value for that key.
 */
package com.dw.btime.config.music;

import java.util.HashMap;

public class BBMusicItem {
    public long setId; //音乐集ID
    public String setName; //音乐集名称
    public long musicId; //单个音乐ID
    public String musicName; //单个音乐名称
    public String cover; //音乐封面
    public BBSource bbSource; //音乐来源
    public int playMode; //播放模式
    public int duration; //音乐时长
    public boolean allowTry; //是否允许试听
    public String localFile; //本地缓存地址
    public String cachedFile; //缓存地址
    public String url; //音乐地址
    public String secret;///秘钥
    public int status; //0-普通，1-不可播放
    public int playCount;//播放数量
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DOWN = 1;
    public boolean downloadWhenPlaying = false;
    public int bbType;
    public HashMap<String, String> extMap;
    private HashMap<String, Object> extObjMap;

    public String getExtValue(String key) {
        if (extMap != null) {
            return extMap.get(key);
        } else {
            return null;
        }
    }

    public void setExtValue(String key, String value) {
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put(key, value);
    }

    public Object getExtObjValue(String key) {
        if (extObjMap != null) {
            return extObjMap.get(key);
        } else {
            return null;
        }
    }

    public void setExtObjValue(String key, Object value) {
        if (extObjMap == null) {
            extObjMap = new HashMap<>();
        }
        extObjMap.put(key, value);
    }

    /**
     * Only STATUS_DOWN counts as down. Any other status, even an unlisted value such as 5, is
     * treated as playable by canPaly.
     */
    public boolean isDown() {
        return status == STATUS_DOWN;
    }

    public boolean canPaly() {
        return !isDown();
    }
}
