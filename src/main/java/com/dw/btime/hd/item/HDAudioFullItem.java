/*
 * Adapts one HDAudioFull audio record into a list item, whether the record is given directly or
 * taken from a search-result HDThemeAudioLine. Both constructors funnel into update, which copies
 * the record into private fields with fixed defaults for missing values and queues the picture as
 * a FileItem for image loading. The remaining state (play status, play location, selection and the
 * bottom-line flag) is never filled by update and changes only through its setters.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.search.HDThemeAudioLine;

import java.util.ArrayList;

public class HDAudioFullItem extends BaseItem {
    /**
     * Possible values for playLocation; a new item starts at S_PLAY_LOCATION_NO until
     * setPlayLocation is called.
     */
    public static final int S_PLAY_LOCATION_NO = 0; //无
    public static final int S_PLAY_LOCATION_IN_MOBILE = 1; //在手机中
    public static final int S_PLAY_LOCATION_IN_AISTORY = 2; //在机器中

    public int listenType; //听单类型

    public String albumTitle; //专辑的标题
    public long albumId; //专辑ID

    private int aid; //音频ID
    private String title; //音频标题
    private String picture; //图片
    private boolean liked; //是否喜欢
    private String secret; //秘钥
    private int source; //来源
    private String url;//播放地址
    private int duration;//时长
    private String lrc;//歌词
    private int playCount; //播放次数
    private String algorithmId; //算法ID
    private int status; //状态

    public int subMode;

    public int playMode;

    public String tag;
    private int playStatus; //播放状态
    private boolean hasBottomLine; //是否有底部线条
    private boolean select; //是否选中

    private int playLocation = S_PLAY_LOCATION_NO; //播放位置

    public boolean isBottom; //是否是最后一条

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getPlayLocation() {
        return playLocation;
    }

    public void setPlayLocation(int playLocation) {
        this.playLocation = playLocation;
    }

    public HDAudioFullItem(int itemType, HDAudioFull audioFull) {
        super(itemType);
        // A null audioFull leaves all fields at their Java defaults, so aid is 0 here rather than
        // the -1 that update uses for a missing id.
        update(audioFull);
    }

    public HDAudioFullItem(int itemType, HDThemeAudioLine line) {
        super(itemType);
        // Only a line that carries an audio is copied; a null line, or one without an audio,
        // yields an item with every field at its default.
        if(line != null && line.getHdAudioFull() != null) {
            update(line.getHdAudioFull());
            // Runs after update so the line's tracking info replaces the one update copied from
            // the audio itself.
            this.logTrackInfoV2 = line.getLogTrackInfo();
        }
    }

    public void update(HDAudioFull audioFull) {
        if(audioFull == null) {
            return;
        }
        tag = audioFull.getTag();
        // Missing values map to fixed defaults: aid and source -1, liked false, duration 0,
        // playCount 1, status 0; string fields stay null when missing.
        aid = audioFull.getAid() == null ? -1 : audioFull.getAid();
        title = audioFull.getTitle();
        picture = audioFull.getPicture();
        liked = audioFull.getLiked() == null ? false : audioFull.getLiked();
        secret = audioFull.getSecret();
        source = audioFull.getSource() == null ? -1 : audioFull.getSource();
        url = audioFull.getUrl();
        duration = audioFull.getDuration() == null ? 0 : audioFull.getDuration();
        lrc = audioFull.getLrc();
        logTrackInfoV2 = audioFull.getLogTrackInfo();
        algorithmId = audioFull.getAlgorithmId();
        playCount = audioFull.getPlayCount() == null ? 1 : audioFull.getPlayCount();
        status = audioFull.getStatus() == null ? 0 : audioFull.getStatus();

        // Queues the picture for image loading as a FileItem appended to fileItemList, which is
        // created on first use.
        if(!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(itemType, 0, 2, key);
            fileItem.setData(picture);
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    /**
     * Exposes the inherited logTrackInfoV2 field under a plain name; the setter writes the same
     * field, so it also replaces whatever update or the line constructor stored.
     */
    public String getLogTrackInfo() {
        return logTrackInfoV2;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfoV2 = logTrackInfo;
    }

    public String getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(String algorithmId) {
        this.algorithmId = algorithmId;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
