/*
 * LibBaseItem subclass that adds only a list of LibAudio. Its getter and setter store the list
 * reference as given.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.library.LibBaseItem;

import java.util.List;

public class LibFM extends LibBaseItem{
    private static final long serialVersionUID = 1L;
    private List<LibAudio> audioList;

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<LibAudio> audioList) {
        this.audioList = audioList;
    }

}
