/*
 * Mutable result holder; fields start at Java defaults, so success stays false until set.
 */
package com.dw.btime.config.music;

import java.util.List;

public class BBApiResponse {
    public BBSource bbSource;
    public List<BBMusicItem> bbMusicItemList;
    public boolean playFM;
    public boolean isNext;
    public boolean success;
    public long playId;
    public String playUrl;
}
