/*
 * Turns course chapters, TreasuryAudioItem objects and LibAudio objects into BBMusicItem player
 * entries. Each single-item builder copies ids, names, cover, url and secret, and replaces null
 * numbers with 0. It marks the entry with a bbType: 2 for chapters and 1 for audios. It then
 * derives cachedFile with the inherited generateCachedChapterPath, so url, setId, musicId and
 * secret must be set first. The list builders skip null elements and return null, not an empty
 * list, for null or empty input. Extra per-item data goes into the string keys of extMap.
 */
package com.dw.btime.treasury.helper;

import android.text.TextUtils;

import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BaseMusicItemFactory;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.treasury.item.TreasuryAudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentMusicItemFactory extends BaseMusicItemFactory {
    public static BBMusicItem bbMusicItem(ParentingCourseChapter chapter) {
        return bbMusicItem(chapter, null);
    }

    public static BBMusicItem bbMusicItem(ParentingCourseChapter chapter, String courseCover) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        // A null chapter id becomes 0. Course id and duration below get the same fallback.
        bbMusicItem.musicId = chapter.getChapterId() == null ? 0 : chapter.getChapterId().longValue();
        bbMusicItem.musicName = chapter.getName();
        // A non-empty course cover overrides the chapter's own cover; an empty or null one falls
        // back to it.
        bbMusicItem.cover = TextUtils.isEmpty(courseCover) ? chapter.getCover() : courseCover;
        // The decoded url is stored and is also the url used for the cachedFile path.
        bbMusicItem.url = PwdMakerUtils.decode(chapter.getUrl());
        bbMusicItem.secret = chapter.getSecret();
        bbMusicItem.setId = chapter.getCourseId() != null ? chapter.getCourseId().longValue() : 0;
        bbMusicItem.setName = chapter.getCourseName();
        bbMusicItem.bbSource = BBSource.Chapter;
        bbMusicItem.bbType = 2;
        bbMusicItem.duration = chapter.getDuration() == null ? 0 : chapter.getDuration().intValue();
        // allowTry is true only when the chapter's value is exactly 0. A null value counts as 1,
        // so 0 gives true while 1 or null gives false.
        bbMusicItem.allowTry = (chapter.getAllowTry() == null ? 1 : chapter.getAllowTry().intValue()) == 0;
        // This must come after url, setId, musicId and secret are assigned, since the path is
        // built from them.
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        bbMusicItem.setExtValue("key_log_track_info", chapter.getLogTrackInfo());
        return bbMusicItem;
    }

    /**
     * Null or empty input returns null. A list holding only nulls returns an empty list.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithChapter(List<ParentingCourseChapter> chapters, String courseCover) {
        List<BBMusicItem> items = null;
        if (chapters != null && !chapters.isEmpty()) {
            items = new ArrayList<>();
            for (ParentingCourseChapter chapter : chapters) {
                if (chapter == null) {
                    continue;
                }
                items.add(bbMusicItem(chapter, courseCover));
            }
        }
        return items;
    }

    /**
     * An empty cover or album name falls back to the item's picture and albumTitle. localFile is
     * derived from audId, url and title.
     */
    public static BBMusicItem bbMusicItem(TreasuryAudioItem item, String cover, String albumName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.status = item.status;
        bbMusicItem.musicId = item.audId;
        bbMusicItem.musicName = item.title;
        bbMusicItem.cover = TextUtils.isEmpty(cover) ? item.picture : cover;
        bbMusicItem.url = item.url;
        bbMusicItem.secret = item.secret;
        bbMusicItem.setId = item.albumId;
        bbMusicItem.setName = TextUtils.isEmpty(albumName) ? item.albumTitle : albumName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = item.duration;
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = MusicUtils.getAudioFilename(item.audId, item.url, item.title);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        // extMap is created here when still null, so the puts below always have a map.
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put("key_log_track_info", item.logTrackInfoV2);
        bbMusicItem.extMap.put("key_music_lrc", item.lrc);
        bbMusicItem.extMap.put("key_music_source_code", String.valueOf(item.source));
        // The liked flag is stored as the string "True" or "False".
        bbMusicItem.extMap.put("key_music_item_liked", item.liked ? "True" : "False");
        bbMusicItem.setExtObjValue("key_track_api_list", item.adTrackApiListV2);
        return bbMusicItem;
    }

    /**
     * Passes setId 0, so each item's setId comes from its own album id.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(List<LibAudio> audios, String setCover, String setName) {
        return generateBBMusicItemListWithLibAudio(0, audios, setCover, setName, BBSource.None);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(long setId, List<LibAudio> audios,
                                                                      String setCover, String setName, BBSource bbSource) {
        List<BBMusicItem> items = null;
        if (audios != null && !audios.isEmpty()) {
            items = new ArrayList<>();
            for (LibAudio audio : audios) {
                if (audio == null) {
                    continue;
                }
                // An empty setName falls back to each audio's own album name in bbMusicItem. For
                // example, with an empty setName and albums "A" then "B", the items get "A" and "B".
                items.add(bbMusicItem(setId, audio, setCover, setName, bbSource));
            }
        }
        return items;
    }

    /**
     * Wraps one audio in a one-element list with setId 0; a null audio gives null.
     */
    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(LibAudio audio, String setCover, String setName, BBSource bbSource) {
        if (audio == null) {
            return null;
        }
        List<BBMusicItem> items = new ArrayList<>();
        items.add(bbMusicItem(0, audio, setCover, setName, bbSource));
        return items;
    }

    public static BBMusicItem bbMusicItem(long setId, LibAudio audio, String setCover, String setName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();
        bbMusicItem.status = audio.getStatus() == null ? 0 : audio.getStatus().intValue();
        // The id goes through intValue, so musicId holds an int-range value; it is cast back to
        // int for localFile.
        bbMusicItem.musicId = audio.getId() == null ? 0 : audio.getId().intValue();
        bbMusicItem.musicName = audio.getTitle();
        bbMusicItem.cover = TextUtils.isEmpty(setCover) ? audio.getPicture() : setCover;
        bbMusicItem.url = audio.getUrl();
        bbMusicItem.secret = audio.getSecret();
        // A positive setId overrides the audio's album; 0 or less uses the audio's album id, or 0
        // when that is null. For example, setId 0 with album 7 gives 7.
        if (setId > 0) {
            bbMusicItem.setId = setId;
        } else {
            bbMusicItem.setId = audio.getAlbumId() != null ? audio.getAlbumId().intValue() : 0;
        }
        bbMusicItem.setName = TextUtils.isEmpty(setName) ? audio.getAlbumName() : setName;
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;
        bbMusicItem.duration = audio.getDuration() == null ? 0 : audio.getDuration().intValue();
        bbMusicItem.allowTry = true;
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int) bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = generateCachedChapterPath(bbMusicItem.url, bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        // A null liked value counts as false.
        final boolean isLiked = audio.getLiked() == null ? false : audio.getLiked();
        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put("key_log_track_info", audio.getLogTrackInfo());
        bbMusicItem.extMap.put("key_music_lrc", audio.getLrc());
        // The source key is written only when source is non-null. The TreasuryAudioItem builder
        // always writes it.
        if (audio.getSource() != null) {
            bbMusicItem.extMap.put("key_music_source_code", String.valueOf(audio.getSource()));
        }
        bbMusicItem.extMap.put("key_music_item_liked", isLiked ? "True" : "False");
        bbMusicItem.setExtObjValue("key_track_api_list", audio.getTrackApiList());
        return bbMusicItem;
    }
}
