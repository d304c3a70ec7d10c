/*
 * Serializable set of inputs for producing one video: output size, source clips, music path,
 * stickers, filter id, intensity and file, plus both volume levels.
 */
package com.dranoria.videoedit;

import java.io.Serializable;
import java.util.List;

public class ProduceData implements Serializable {

    /** 视频宽高 */
    public int videoWidth, videoHeight;
    /** 背景音乐本地路径*/
    public String musicPath;
    /** 视频源列表*/
    public List<String> videoList;
    public List<StickerUI> stickerList;
    /** 滤镜算法Id */
    public int filterAlgId;
    /** 滤镜默认的强度*/
    public int defaultIntensity;
    public String filterFile;
    /** 视频音量*/
    public int videoVolume;
    /** 音乐音量*/
    public int musicVolume;
}
