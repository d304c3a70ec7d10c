/*
 * Copies the parts of an HDAudioFull that a favorite-audio row shows and keeps the full record in
 * mAudioFull; the playback flags and modes are left for callers to set.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;

public class HdFavAudioItem extends BaseItem{
    public HDAudioFull mAudioFull;
    public String title;
    public int status;
    public int audioId;
    public int duration;

    //状态
    public boolean isPaused;
    public boolean isPlaying;
    public int playMode;
    public int subMode;

    public HdFavAudioItem(int itemType, HDAudioFull audioFull) {
        super(itemType);
        if(audioFull != null) {
            mAudioFull = audioFull;
            // A missing aid leaves audioId at 0; status and duration likewise fall back to 0.
            if(audioFull.getAid() != null) {
                audioId = audioFull.getAid();
            }
            title = audioFull.getTitle();
            status = audioFull.getStatus() == null ? 0 : audioFull.getStatus();
            duration = audioFull.getDuration() == null ? 0 : audioFull.getDuration();
            this.logTrackInfoV2 = audioFull.getLogTrackInfo();
        }
    }
}
