/*
 * Maps an album record onto a list item with its metadata, audio list and a single cover picture
 * kept as the only FileItem in fileItemList. The constructor copies everything and builds the key
 * from the album id. update refreshes from a newer record and rebuilds the cover entry only when
 * the picture URL changes. setPicture forces a new cover, updateKey pushes a new key to the item
 * and every file entry, and getAllFileList hands out fileItemList itself.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryAlbumItem extends BaseItem {
    public int source;
    public String keywords;
    public String constant;
    public int albId;
    public int albType;
    public int status;
    public int songNum;
    public String title;
    public String des;
    public Date publishTime;
    public String picture;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public boolean liked;
    public int playNum;
    public String secret;
    public int showTag;
    public List<LibAudio> audioList;
    public String innerUrl;
    public TreasuryAlbumAdItem adItem = null;
    public boolean isFavAlbum = false; //收藏专辑

    public int displayWidth; //封面图片显示的宽度
    public int displayHeight; //封面图片显示的高度
    public int topOrder = 0; //置顶排序

    public TreasuryAlbumItem(LibAlbum libAlbum, int itemType) {
        super(itemType);
        if(libAlbum == null) {
            return;
        }

        innerUrl = libAlbum.getInnerUrl();
        logTrackInfoV2 = libAlbum.getLogTrackInfo();
        source = V.ti(libAlbum.getSource());
        keywords = libAlbum.getKeywords();
        constant = libAlbum.getConstant();
        albId = V.ti(libAlbum.getId());
        // The key is built from albId right after it is set, so the cover FileItem below shares
        // it.
        key = createKey(albId);
        albType = V.ti(libAlbum.getType());
        status = V.ti(libAlbum.getStatus());
        songNum = V.ti(libAlbum.getSongNum());
        title = libAlbum.getTitle();
        des = libAlbum.getDes();
        publishTime = libAlbum.getPublishTime();
        picture = libAlbum.getPicture();
        if(!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.setData(picture);
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
        startMonth = V.ti(libAlbum.getStartMonth());
        endMonth = V.ti(libAlbum.getEndMonth());
        likeNum = V.ti(libAlbum.getLikeNum());
        liked = V.tb(libAlbum.getLiked());
        playNum = V.ti(libAlbum.getPlayNum());
        secret = libAlbum.getSecret();
        showTag = V.ti(libAlbum.getShowTag());
        audioList = libAlbum.getAudioList();
    }

    public void update(LibAlbum album) {
        if(album == null) {
            return;
        }
        // keywords and constant are not refreshed here, and publishTime is kept when the new
        // record has none.
        logTrackInfoV2 = album.getLogTrackInfo();
        innerUrl = album.getInnerUrl();
        source = V.ti(album.getSource(), source);
        albId = V.ti(album.getId(), albId);
        albType = V.ti(album.getType(), albType);
        status = V.ti(album.getStatus(), status);
        title = album.getTitle();
        des = album.getDes();
        if(album.getPublishTime() != null)
            publishTime = album.getPublishTime();
        songNum = V.ti(album.getSongNum(), songNum);

        // Any change of URL, including a change to null or empty, clears the list and adds one
        // entry with index 0, so afterwards the list holds exactly one cover entry.
        if(!TextUtils.equals(picture, album.getPicture())) {
            picture = album.getPicture();
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.setData(picture);
            fileItemList.add(fileItem);
        }

        startMonth = V.ti(album.getStartMonth(), startMonth);
        endMonth = V.ti(album.getEndMonth(), endMonth);

        likeNum = V.ti(album.getLikeNum(), likeNum);
        liked = V.tb(album.getLiked(), liked);

        playNum = V.ti(album.getPlayNum(), playNum);

        secret = album.getSecret();
        showTag = V.ti(album.getShowTag(), showTag);

        audioList = album.getAudioList();
    }

    /**
     * Replaces whatever file entries exist with a single cover entry for url at index 0, without
     * checking whether url is empty.
     */
    public void setPicture(String url){
        picture = url;
        if(fileItemList == null) {
            fileItemList = new ArrayList<>();
        } else {
            fileItemList.clear();
        }
        FileItem fileItem = new FileItem(itemType, 0, key);
        fileItem.setData(picture);
        fileItemList.add(fileItem);
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        // Each non-null file entry gets the new key, and null entries are skipped.
        if(fileItemList != null) {
            for(FileItem fileItem : fileItemList) {
                if(fileItem == null) {
                    continue;
                }

                fileItem.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList(){
        // Returns the live list rather than a copy, and returns null when no cover was ever set.
        // Callers must check for null, and any changes they make affect this item.
        return fileItemList;
    }
}
