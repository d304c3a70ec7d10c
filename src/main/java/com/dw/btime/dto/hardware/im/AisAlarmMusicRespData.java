/*
 * Wraps a list of AISAudioData entries and extends AISBaseRespData, and the list is passed in when
 * the object is built.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AisAlarmMusicRespData extends AISBaseRespData {

    private List<AISAudioData> list;

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance is
     * created with a list, which may be null.
     */
    public AisAlarmMusicRespData(List<AISAudioData> list) {
        this.list = list;
    }

    public List<AISAudioData> getList() {
        return list;
    }

    public void setList(List<AISAudioData> list) {
        this.list = list;
    }
}
