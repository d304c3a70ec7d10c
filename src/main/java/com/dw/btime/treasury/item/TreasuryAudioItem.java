/*
 * Holds one audio track of an album for display and playback. It is built from a LibAudio plus the
 * album picture, id and title supplied by the caller. The cover falls back to the album picture
 * when the track has none, and whichever picture is chosen becomes the single FileItem in
 * fileItemList. Two derived file names are stored: a cache name from ImageUrlUtil and a local name
 * from MusicUtils. update refreshes the item in place, recomputing both names and rebuilding the
 * FileItem only when the chosen picture string differs; isDown reports the delisted status.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class TreasuryAudioItem extends BaseItem {
    /**
     * Values of status; any other value counts as not delisted in isDown.
     */
    public static final int STATUS_NORMAL = 0; //正常
    public static final int STATUS_DOWN = 1; //下架

    public boolean first; // 是否是第一个item
    public boolean last; // 是否是最后一个item

    /**
     * Not set by this class.
     */
    public boolean isPlaying = false;

    /**
     * The raw DTO is kept next to the copied fields; update replaces it, even with null.
     */
    public LibAudio audio;
    public int source;
    public int audId; //音频id
    public int audType;//音频类型
    public int status;// 音频状态 0普通 1下架
    public String title; //音频标题
    public String url; //音频链接
    public String des; //音频描述
    public String picture; //音频封面
    public boolean liked; //是否喜欢
    public String secret;
    public int duration; //时长
    public int playNum; //已播放次数

    public String localFilename; //本地音频的路径
    public String cacheFilename; //缓存的音频的路径

    public String lrc; //歌词信息

    public int albumId; //所属的专辑Id
    public String albumTitle; //所属的专辑标题

    public TreasuryAudioItem(LibAudio audio, String albumPicture, int albumId, String albumTitle, int itemType) {
        // albumId and albumTitle are stored only when audio is non-null; a null audio leaves every
        // field at its default.
        super(itemType);
        this.audio = audio;
        if (this.audio != null) {
            logTrackInfoV2 = audio.getLogTrackInfo();
            source = V.ti(audio.getSource());
            audId = V.ti(audio.getId());
            // The key comes from audId and must exist before the cover FileItem is built.
            key = createKey(audId);
            audType = V.ti(audio.getType());
            status = V.ti(audio.getStatus());
            title = audio.getTitle();
            des = audio.getDes();
            // Example: track picture empty and album picture "A" gives picture "A"; if both are
            // empty, no FileItem is made and the list stays null.
            if (!TextUtils.isEmpty(audio.getPicture())) {
                picture = audio.getPicture();
            } else {
                picture = albumPicture;
            }
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(this.itemType, 0, key);
                fileItem.setData(picture);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            url = audio.getUrl();
            liked = V.tb(audio.getLiked());
            secret = audio.getSecret();
            duration = V.ti(audio.getDuration());
            playNum = V.ti(audio.getPlayNum());
            cacheFilename = ImageUrlUtil.getAudioCacheFilename(audio);
            lrc = audio.getLrc();
            // The local file name depends on audId, url and title, which is why update recomputes
            // it after those fields change.
            localFilename = MusicUtils.getAudioFilename(audId, audio.getUrl(), audio.getTitle());

            this.albumId = albumId;
            this.albumTitle = albumTitle;
            adTrackApiListV2 = audio.getTrackApiList();
        }
    }

    /**
     * this.audio is replaced first, even with null; with null nothing else changes.
     */
    public void update(LibAudio audio, String albumPicture, String albumTitle, int alId) {
        this.audio = audio;
        if (this.audio != null) {
            logTrackInfoV2 = audio.getLogTrackInfo();
            source = V.ti(audio.getSource(), source);
            audId = V.ti(audio.getId(), audId);
            audType = V.ti(audio.getType(), audType);
            status = V.ti(audio.getStatus(), status);
            title = audio.getTitle();
            des = audio.getDes();
            // The track picture wins. The album picture is used only when the track has none. If
            // both are empty, the current picture and file list are kept. An equal string skips
            // the rebuild.
            if (!TextUtils.isEmpty(audio.getPicture())) {
                if (!TextUtils.equals(picture, audio.getPicture())) {
                    picture = audio.getPicture();
                    FileItem fileItem;
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        // Clearing keeps the list at one cover entry instead of growing on each
                        // update.
                        fileItemList.clear();
                    }
                    fileItem = new FileItem(itemType, 0, key);
                    fileItem.setData(picture);
                    fileItemList.add(fileItem);
                }
            } else if (!TextUtils.isEmpty(albumPicture)) {
                if (!TextUtils.equals(picture, albumPicture)) {
                    picture = albumPicture;
                    FileItem fileItem;
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    fileItem = new FileItem(itemType, 0, key);
                    fileItem.setData(picture);
                    fileItemList.add(fileItem);
                }
            }
            url = audio.getUrl();
            liked = V.tb(audio.getLiked(), liked);
            secret = audio.getSecret();
            duration = V.ti(audio.getDuration(), duration);
            playNum = V.ti(audio.getPlayNum(), playNum);
            cacheFilename = ImageUrlUtil.getAudioCacheFilename(audio);
            lrc = audio.getLrc();
            // Album id and title are overwritten from the arguments on every non-null update.
            albumId = alId;
            this.albumTitle = albumTitle;
            localFilename = MusicUtils.getAudioFilename(audId, audio.getUrl(), audio.getTitle());
            adTrackApiListV2 = audio.getTrackApiList();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }

    /**
     * True only when status equals STATUS_DOWN.
     */
    public boolean isDown() {
        return status == STATUS_DOWN;
    }
}
