/*
 * Models one daily-listening theme card on the home page from HDHomeDailyListenItem. update copies
 * the theme data, queues the cover as an image through BaseItem.addFileItem, and asks the shared
 * HdMusicController whether this theme is the one playing now. updateIsPlaying later keeps that
 * flag in step with playback changes, and getFirstAid gives the id of the theme's first audio.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.hd.helper.HdMusicController;

import java.util.List;

public class HdHomeDailyListenItem extends BaseLogItem {
    public long themeId; //听单ID
    public int themeType; //听单类型
    public String themeTypeStr;
    public String title;
    public String subhead;
    public String desc;
    private List<String> tags;
    public List<String> showTags;

    public List<HDAudioFull> audios; //内容列表

    public boolean isPlaying;

    public boolean isBottom;

    public int listenType;

    public int maxTitleTvLines;
    public boolean isDetail;

    public HdHomeDailyListenItem(int itemType, HDHomeDailyListenItem dailyListenItem, int maxTitleTvLines) {
        super(itemType);
        update(dailyListenItem, maxTitleTvLines);
    }

    public void update(HDHomeDailyListenItem dailyListenItem, int maxTitleTvLines) {
        if(dailyListenItem == null) {
            return;
        }

        if(!TextUtils.isEmpty(dailyListenItem.getCover())) {
            // Runs only for a non-empty cover, so a card without a cover queues no image.
            BaseItem.addFileItem(dailyListenItem.getCover(), this, 2);
        }

        audios = dailyListenItem.getAudios();
        themeId = dailyListenItem.getThemeId() == null ? 0 : dailyListenItem.getThemeId();
        title = dailyListenItem.getTitle();
        subhead = dailyListenItem.getSubhead();
        desc = dailyListenItem.getDesc();
        themeTypeStr = dailyListenItem.getThemeTypeStr();
        if(dailyListenItem.getThemeType() != null) {
            themeType = dailyListenItem.getThemeType();
        }
        // Labels replace tags only when non-empty, so an empty or null list keeps any earlier
        // tags; showTags is never filled here.
        if(dailyListenItem.getLabels() != null && !dailyListenItem.getLabels().isEmpty()) {
            tags = dailyListenItem.getLabels();
        }
        this.logTrackInfoV2 = dailyListenItem.getLogTrackInfo();

        // 当前正在播放的就是这个听单时标记为播放中
        BBMusicItem bbMusicItem = HdMusicController.getInstance().getCurMusicItem();
        // isPlaying becomes true only when the controller's current item has this theme's id as
        // setId and the controller reports play mode 1 and play status 1; otherwise update leaves
        // the flag as it was.
        if(bbMusicItem != null
                && bbMusicItem.setId == themeId
                && HdMusicController.getInstance().getCurPlayMode() == 1
                && HdMusicController.getInstance().getCurPlayStatus() == 1) {
            isPlaying = true;
        }

    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getShowTags() {
        return showTags;
    }

    public void setShowTags(List<String> showTags) {
        this.showTags = showTags;
    }

    /**
     * A setId of 0 never matches; example: with themeId 42, setId 42 takes the given isPlaying,
     * while setId 7 or 0 forces false.
     */
    public void updateIsPlaying(long setId, boolean isPlaying) {
        if(setId != 0 && setId == themeId) {
            this.isPlaying = isPlaying;
        }else {
            this.isPlaying = false;
        }
    }

    /**
     * Returns 0 when there are no audios or the first one has no aid; only the first element is
     * read.
     */
    public int getFirstAid() {
        int aid = 0;
        if(audios == null || audios.isEmpty()) {
           return aid;
        }
        HDAudioFull firstAudioFull = audios.get(0);
        if(firstAudioFull.getAid() != null) {
            aid = firstAudioFull.getAid();
        }
        return aid;
    }
}
