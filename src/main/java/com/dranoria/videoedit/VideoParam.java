/*
 * A serializable set of settings for building an edited video: source clips, edit path, music and
 * both volumes, the chosen filter file with its type and intensity, stickers, and a produce flag.
 */
package com.dranoria.videoedit;

import com.dw.babystory.TMusicInfo;

import java.io.Serializable;
import java.util.List;

public class VideoParam implements Serializable {
    public List<String> videoList;
    public String videoEditPath;
    public TMusicInfo musicInfo;
    public String filterFile;
    public int filterAlgId;
    public int defaultIntensity;
    public List<StickerUI> stickerList;
    public boolean produce;
    //视频音量
    public int videoVolume;
    //背景音音量大小
    public int musicVolume;
}
