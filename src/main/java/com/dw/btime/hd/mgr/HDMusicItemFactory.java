/*
 * Converts several audio record types (library audio, full audio, daily-listen albums, alarm rings
 * and AIS audio data) into BBMusicItem objects for playback. Each list builder loops over its
 * input, skips null entries, calls the matching bbMusicItem overload and then sets list-level
 * fields such as playMode and playCount. Every overload first fills the id, URL, name and secret.
 * It then derives localFile and cachedFile from those values, so the derived fields must stay
 * after the assignments they read. Album id and name come from either the caller or the record,
 * and which one wins differs by overload.
 */
package com.dw.btime.hd.mgr;

import android.text.TextUtils;

import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BaseMusicItemFactory;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDLibAudio;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.hd.item.HDAlarmRingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HDMusicItemFactory extends BaseMusicItemFactory {

    /**
     * Passes album id 0 and BBSource.None, so each item's set id is taken from its own audio
     * record.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(List<HDLibAudio> hdLibAudioList,
                                                                        String cover, String albumName) {
        return generateBBMusicItemListWithLibAudio(0, hdLibAudioList, cover, albumName, BBSource.None);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(long albumId, List<HDLibAudio> hdLibAudioList,
                                                                        String cover, String albumName, BBSource bbSource) {
        // Stays null when the input list is null or empty. Callers of this builder therefore get
        // null, while the HDAudioFull, alarm-ring and AIS builders return an empty list.
        List<BBMusicItem> bbMusicItemList = null;
        if (hdLibAudioList != null && !hdLibAudioList.isEmpty()) {
            bbMusicItemList = new ArrayList<>();
            for (HDLibAudio hdLibAudio : hdLibAudioList) {
                if (hdLibAudio == null) {
                    continue;
                }
                // An empty albumName falls back to each audio's own album name in bbMusicItem.
                bbMusicItemList.add(bbMusicItem(albumId, hdLibAudio, cover, albumName, bbSource));
            }
        }
        return bbMusicItemList;
    }

    /**
     * hdLibAudio must be non-null; the list builder filters nulls before calling. Caller values
     * win over the record: a non-empty cover replaces the audio picture, a positive albumId
     * replaces the audio's album id, and a non-empty albumName replaces the audio's album name.
     */
    public static BBMusicItem bbMusicItem(long albumId, HDLibAudio hdLibAudio, String cover, String albumName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        Integer status = hdLibAudio.getStatus();
        // A null status becomes 0. The same null-to-0 guard is used for id, album id and duration
        // below, so unboxing in the ternary never throws a NullPointerException.
        bbMusicItem.status = status == null ? 0 : hdLibAudio.getStatus();
        Integer aidValue = hdLibAudio.getId();
        bbMusicItem.musicId = aidValue == null ? 0 : hdLibAudio.getId();
        bbMusicItem.musicName = hdLibAudio.getTitle();
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? hdLibAudio.getPicture() : cover;
        bbMusicItem.url = hdLibAudio.getUrl();
        bbMusicItem.secret = hdLibAudio.getSecret();
        // Example: albumId 12 gives setId 12 for every item. albumId 0 uses the record's album id,
        // or 0 if it has none.
        if (albumId > 0) {
            bbMusicItem.setId = albumId;
        } else {
            bbMusicItem.setId = hdLibAudio.getAlbumId() == null ? 0 : hdLibAudio.getAlbumId();
        }
        bbMusicItem.setName = TextUtils.isEmpty(albumName) ? hdLibAudio.getAlbumName() : albumName;
        bbMusicItem.bbSource = bbSource;
        // Every record-based overload sets bbType 1; only the alarm-ring list builder changes it
        // afterwards.
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = hdLibAudio.getDuration() == null ? 0 : hdLibAudio.getDuration();
        bbMusicItem.allowTry = true;
        // localFile and cachedFile are computed from musicId, url, musicName, setId and secret, so
        // these two lines must follow those assignments. musicId is narrowed to int for the file
        // name.
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        // A null liked flag counts as not liked.
        boolean liked = hdLibAudio.getLiked() != null && hdLibAudio.getLiked();
        // Creates extMap if the new item has none, before the extra keys are written.
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put("key_log_track_info", hdLibAudio.getLogTrackInfo());
        bbMusicItem.extMap.put("key_music_lrc", hdLibAudio.getLrc());
        // The source-code key is written only when the record has a source, so readers must handle
        // its absence. The log and lyric keys are always written, possibly with null values.
        if (hdLibAudio.getSource() != null) {
            bbMusicItem.extMap.put("key_music_source_code", String.valueOf(hdLibAudio.getSource()));
        }
        // Liked state is stored as the string "True" or "False", not as a boolean.
        bbMusicItem.extMap.put("key_music_item_liked", liked ? "True" : "False");
        // The track API list is stored through setExtObjValue rather than extMap; only this
        // overload writes it.
        bbMusicItem.setExtObjValue("key_track_api_list", hdLibAudio.getTrackApiList());
        return bbMusicItem;
    }

    /**
     * Unlike the HDLibAudio overload, album fields have no record fallback. A non-positive albumId
     * leaves setId at BBMusicItem's default, and albumName is used as given, even when empty.
     * Cover still falls back to the record picture when empty. Status and the track API list are
     * not copied.
     */
    public static BBMusicItem bbMusicItem(long albumId, HDAudioFull hdAudioFull, String cover, String albumName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        Integer aidValue = hdAudioFull.getAid();
        bbMusicItem.musicId = aidValue == null ? 0 : hdAudioFull.getAid();
        bbMusicItem.musicName = hdAudioFull.getTitle();
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? hdAudioFull.getPicture() : cover;
        bbMusicItem.url = hdAudioFull.getUrl();
        bbMusicItem.secret = hdAudioFull.getSecret();
        if (albumId > 0) {
            bbMusicItem.setId = albumId;
        }
        bbMusicItem.setName = albumName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = hdAudioFull.getDuration() == null ? 0 : hdAudioFull.getDuration();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        boolean liked = hdAudioFull.getLiked() != null && hdAudioFull.getLiked();
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put("key_log_track_info", hdAudioFull.getLogTrackInfo());
        bbMusicItem.extMap.put("key_music_lrc", hdAudioFull.getLrc());
        if (hdAudioFull.getSource() != null) {
            bbMusicItem.extMap.put("key_music_source_code", String.valueOf(hdAudioFull.getSource()));
        }
        bbMusicItem.extMap.put("key_music_item_liked", liked ? "True" : "False");
        return bbMusicItem;
    }

    /**
     * Passes albumId 0, so setId is left unassigned, and uses BBSource.None.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(List<HDAudioFull> hdAudioFullList,
                                                                           String cover, String albumName,
                                                                           int centerType) {
        return generateBBMusicItemListWithHdAudioFull(0, hdAudioFullList, cover, albumName, BBSource.None, centerType);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(long albumId, List<HDAudioFull> hdAudioFullList,
                                                                           String cover, String albumName, BBSource bbSource,
                                                                           int centerType) {
        List<BBMusicItem> bbMusicItemList = null;
        if (hdAudioFullList != null && !hdAudioFullList.isEmpty()) {
            bbMusicItemList = new ArrayList<>();
            for (HDAudioFull hdAudioFull : hdAudioFullList) {
                if (hdAudioFull == null) {
                    continue;
                }
                BBMusicItem bbMusicItem = bbMusicItem(albumId, hdAudioFull, cover, albumName, bbSource);
                // playMode and playCount are set only here, so an item built directly with
                // bbMusicItem has neither.
                bbMusicItem.playMode = centerType;
                bbMusicItem.playCount = hdAudioFull.getPlayCount() == null ? 0 : hdAudioFull.getPlayCount();
                bbMusicItemList.add(bbMusicItem);
            }
        }
        // Null or empty input yields an empty list, never null.
        return bbMusicItemList != null ? bbMusicItemList : new ArrayList<BBMusicItem>();
    }

    /**
     * Same as the full builder, but keeps the caller's albumId and uses BBSource.None.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithHdAudioFull(long albumId, List<HDAudioFull> hdAudioFullList,
                                                                           String cover, String albumName,
                                                                           int centerType) {
        return generateBBMusicItemListWithHdAudioFull(albumId, hdAudioFullList, cover, albumName, BBSource.None, centerType);
    }

    /**
     * The daily-listen item's theme id acts as the album id, and its cover and title act as cover
     * and album name for every track. Returns null when hdAlbum is null; a null audio list inside
     * it yields an empty list.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithAlbum(HDHomeDailyListenItem hdAlbum, int centerType) {
        if (hdAlbum != null) {
            List<HDAudioFull> hdAudioFullList = hdAlbum.getAudios();
            // A null theme id becomes 0, which leaves setId unassigned on each item.
            long themeId = hdAlbum.getThemeId() != null ? hdAlbum.getThemeId() : 0;
            return generateBBMusicItemListWithHdAudioFull(themeId, hdAudioFullList, hdAlbum.getCover(), hdAlbum.getTitle(), centerType);
        }
        return null;
    }

    /**
     * ring must be non-null. Only id, title, URL, duration and log-track info are copied. setId
     * and secret are never assigned, so cachedFile is generated from their default values, and no
     * cover or set name is set.
     */
    public static BBMusicItem bbMusicItem(HDAlarmRingItem ring) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.musicId = ring.rid;
        bbMusicItem.musicName = ring.title;
        bbMusicItem.url = ring.url;
        bbMusicItem.bbSource = BBSource.None;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = ring.duration;
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        // Only the log-track key is written; the liked, lyric and source keys are absent for
        // rings.
        bbMusicItem.extMap.put("key_log_track_info", ring.logTrackInfoV2);
        return bbMusicItem;
    }

    public static List<BBMusicItem> generateBBMusicItemListWithHdAlarmRingItem(List<HDAlarmRingItem> alarmRingItemList,
                                                                               int centerType) {
        List<BBMusicItem> bbMusicItems = null;
        if (alarmRingItemList != null && !alarmRingItemList.isEmpty()) {
            bbMusicItems = new ArrayList<>();
            for (HDAlarmRingItem alarmRingItem : alarmRingItemList) {
                if (alarmRingItem == null) {
                    continue;
                }
                BBMusicItem bbMusicItem = bbMusicItem(alarmRingItem);
                // Overwrites the bbType 1 set by bbMusicItem(ring). Rings built through this list
                // carry bbType 3, while a ring converted on its own keeps 1.
                bbMusicItem.bbType = 3;
                bbMusicItem.playMode = centerType;
                bbMusicItems.add(bbMusicItem);
            }
        }
        return bbMusicItems != null ? bbMusicItems : new ArrayList<BBMusicItem>();
    }

    /**
     * Precedence is the reverse of the HDLibAudio overload: the record's own album id and album
     * title win, and the albumId and albumName parameters are used only when those are null.
     * Example: a record album id of 7 with albumId 3 gives setId 7; a null record album id gives
     * 3. Only an empty extMap is ensured; no extra keys are written.
     */
    public static BBMusicItem bbMusicItem(long albumId, AISAudioData aisAudioData, String cover, String albumName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        Integer aidValue = aisAudioData.getaId();
        bbMusicItem.musicId = aidValue == null ? 0 : aisAudioData.getaId();
        bbMusicItem.musicName = aisAudioData.getTitle();
        bbMusicItem.url = aisAudioData.getUrl();
        bbMusicItem.secret = aisAudioData.getSecret();
        if (aisAudioData.getAlbumId() != null) {
            bbMusicItem.setId = aisAudioData.getAlbumId().longValue();
        } else {
            bbMusicItem.setId = albumId;
        }
        if (aisAudioData.getAlbumTitle() != null) {
            bbMusicItem.setName = aisAudioData.getAlbumTitle();
        } else {
            bbMusicItem.setName = albumName;
        }
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = aisAudioData.getDuration() == null ? 0 : aisAudioData.getDuration();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        return bbMusicItem;
    }


    public static List<BBMusicItem> generateBBMusicItemListWithAisAudio(long albumId, List<AISAudioData> aisDetailAudioList,
                                                                        String cover, String albumName, BBSource bbSource,
                                                                        int centerType) {
        List<BBMusicItem> bbMusicItemList = null;
        if (aisDetailAudioList != null && !aisDetailAudioList.isEmpty()) {
            bbMusicItemList = new ArrayList<>();
            for (AISAudioData aisDetailAudio : aisDetailAudioList) {
                if (aisDetailAudio == null) {
                    continue;
                }
                BBMusicItem musicItem = bbMusicItem(albumId, aisDetailAudio, cover, albumName, bbSource);
                // A null play count becomes 0; play count and play mode are set only by this list
                // builder.
                musicItem.playCount = aisDetailAudio.getPlayCount() == null ? 0 : aisDetailAudio.getPlayCount();
                musicItem.playMode = centerType;
                bbMusicItemList.add(musicItem);
            }
        }
        // Returns an empty list rather than null for null or empty input.
        return bbMusicItemList != null ? bbMusicItemList : new ArrayList<BBMusicItem>();
    }
}
