/*
 * Converts LibAudio records into BBMusicItem playback entries. The list method walks the audios,
 * fills in a shared album name and hands each audio to bbMusicItem. bbMusicItem copies fields with
 * null-to-zero defaults and derives the local and cached file paths. The shorter overload only
 * supplies BBSource.None.
 */
package com.dw.btime.parent.utils;

import android.text.TextUtils;

import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BaseMusicItemFactory;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.dto.audio.LibAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PregBBMusicItemFactory {

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(
            long firstLastAudioSetId, List<LibAudio> retAudioList,
            String coverPic, String defaultSetName) {
        return generateBBMusicItemListWithLibAudio(firstLastAudioSetId,
            retAudioList, coverPic, defaultSetName, BBSource.None);
    }

    public static List<BBMusicItem> generateBBMusicItemListWithLibAudio(
            long firstLastAudioSetId, List<LibAudio> retAudioList,
            String coverPic, String defaultSetName, BBSource bbSource) {
        // Returns null, not an empty list, for a null or empty input. Null audios are skipped, so
        // the result may be shorter than the input.
        if (retAudioList != null && !retAudioList.isEmpty()) {
            List<BBMusicItem> bbmList = new ArrayList<>();
            for (LibAudio audio : retAudioList) {
                if (audio == null) {
                    continue;
                }
                // 未指定专辑名时沿用首个音频的专辑名
                if (TextUtils.isEmpty(defaultSetName)) {
                    // Once filled, the name sticks for all later items; while album names are
                    // empty, the next audio is tried.
                    defaultSetName = audio.getAlbumName();
                }
                bbmList.add(bbMusicItem(firstLastAudioSetId, audio, coverPic, defaultSetName, bbSource));
            }
            return bbmList;
        }
        return null;
    }

    /**
     * audio must be non-null, since it is dereferenced without a check.
     */
    public static BBMusicItem bbMusicItem(
            long firstLastAudioSetId, LibAudio audio, String defCover,
            String defaultSetName, BBSource bbSource) {
        BBMusicItem bbMusicItem = new BBMusicItem();

        // Null boxed numbers become 0.
        bbMusicItem.status = audio.getStatus() == null? 0 : audio.getStatus().intValue();
        bbMusicItem.musicId = audio.getId() == null? 0 : audio.getId().intValue();
        bbMusicItem.musicName = audio.getTitle();

        // A non-empty defCover overrides each audio's own picture.
        if (TextUtils.isEmpty(defCover)) {
            bbMusicItem.cover = audio.getPicture();
        } else {
            bbMusicItem.cover = defCover;
        }
        bbMusicItem.url = audio.getUrl();
        bbMusicItem.secret = audio.getSecret();

        // A positive firstLastAudioSetId overrides the audio's album id for every item.
        if (firstLastAudioSetId > 0) {
            bbMusicItem.setId = firstLastAudioSetId;
        } else {
            bbMusicItem.setId = audio.getAlbumId() == null? 0 : audio.getAlbumId().intValue();
        }

        if (TextUtils.isEmpty(defaultSetName)) {
            bbMusicItem.setName = audio.getAlbumName();
        } else {
            bbMusicItem.setName = defaultSetName;
        }
        bbMusicItem.bbSource = bbSource;
        bbMusicItem.bbType = 1;

        bbMusicItem.duration = audio.getDuration() == null? 0 : audio.getDuration().intValue();
        bbMusicItem.allowTry = true;
        // These two paths read url, musicId, musicName, setId and secret, so they must stay after
        // those fields are assigned.
        bbMusicItem.localFile = MusicUtils.getAudioFilename((int)bbMusicItem.musicId, bbMusicItem.url, bbMusicItem.musicName);
        bbMusicItem.cachedFile = BaseMusicItemFactory.generateCachedChapterPath(bbMusicItem.url,
            bbMusicItem.setId, bbMusicItem.musicId, bbMusicItem.secret);
        // A null liked flag counts as false and is stored as the string True or False.
        boolean liked = audio.getLiked() != null && audio.getLiked();

        if (bbMusicItem.extMap == null) {
            bbMusicItem.extMap = new HashMap<>();
        }
        bbMusicItem.extMap.put("key_log_track_info", audio.getLogTrackInfo());
        bbMusicItem.extMap.put("key_music_lrc", audio.getLrc());
        // The source code key is only written when a source exists, while the track info and lyric
        // keys are put even when null.
        if (audio.getSource() != null) {
            bbMusicItem.extMap.put("key_music_source_code", String.valueOf(audio.getSource()));
        }
        bbMusicItem.extMap.put("key_music_item_liked", liked ? "True" : "False");
        bbMusicItem.setExtObjValue("key_track_api_list", audio.getTrackApiList());
        return bbMusicItem;
    }
}
