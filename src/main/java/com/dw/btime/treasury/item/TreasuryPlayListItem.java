/*
 * Builds a playlist card from a LibPlaylist. It copies the text, the album name and id, the link,
 * the audio list and tracking data, and wraps a non-empty cover as one FileItem. updateKey moves
 * that cover FileItem to a new key along with the item, and getAllFileList returns the live list.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class TreasuryPlayListItem extends BaseItem{

    /**
     * Not set by this class.
     */
    public boolean isFirst; // 是否是第一个item
    public String suitableAge; // 适用年龄

    // ---原DTO数据---
    public String title;    //标题
    public String des;    //描述
    public String url;    //跳转链接
    public String picture;    //封面
    public String libAlbumName;    //专辑名称
    public int libAlbumId; //专辑ID
    /**
     * Held as returned by the DTO.
     */
    public List<LibAudio> audioList; // 音频列表
    public String secret;
    // ---原DTO数据---

    public TreasuryPlayListItem(int itemType, LibPlaylist libPlaylist) {
        super(itemType);
        if (libPlaylist != null) {
            title = libPlaylist.getTitle();
            des = libPlaylist.getDes();
            libAlbumId = V.ti(libPlaylist.getLibAlbumId());
            url = libPlaylist.getUrl();
            libAlbumName = libPlaylist.getLibAlbumName();

            picture = libPlaylist.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                // This constructor does not compute a key, so the cover is created with the key
                // BaseItem holds; updateKey later rewrites it.
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.setData(picture);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            suitableAge = libPlaylist.getSuitableAge();
            audioList = libPlaylist.getAudioList();

            logTrackInfoV2 = libPlaylist.getLogTrackInfo();
            // The secret comes from the playlist's album.
            secret = libPlaylist.getLibAlbumSecret();
            adTrackApiListV2 = libPlaylist.getTrackApiList();
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
