/*
 * Card item that holds an album's audio list together with the audio that is currently playing.
 * Outside callers move that playing pointer with updatePlayAudio, which keeps currentAudio and
 * playAudioId in step.
 */
package com.dw.btime.common.item;

import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAudio;

import java.util.Iterator;
import java.util.List;

public class ParentingAlbumBaseItem extends ParentingBaseCardItem {

    public LibAlbum album;
    public String parentingAlbumTitle;//专辑title
    public int albumId;//专辑id
    public List<LibAudio> audios;
    public long playAudioId;//当前播放的audioId
    public LibAudio currentAudio;//当前播放的audio

    public ParentingAlbumBaseItem(int viewType) {
        super(viewType);
    }

    //由外部更新当前播放的audio
    public void updatePlayAudio(long audioId) {
        if (audios != null) {
            for (LibAudio audio : audios) {
                // Each id is compared as an int against the long argument, so an audioId outside
                // int range never matches. When nothing matches, or audios is null, both fields
                // keep their old values.
                if (audio != null && audio.getId() != null && audio.getId().intValue() == audioId) {
                    currentAudio = audio;
                    playAudioId = audioId;//内部同步更新
                    return;
                }
            }
        }
    }
}
