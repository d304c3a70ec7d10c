/*
 * Holds the share card for a tag page: title, description, icon image, share and inner links, and
 * the tag id. It can be filled from a bare PostTagShareItem or from a PostTag, and the two
 * update() overloads can be called again to refresh it in place. Each successful update leaves
 * exactly one icon FileItem in fileItemList.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagShareItem;

import java.util.ArrayList;

public class CommunityPostTagShareItem extends BaseItem {
    private String title;
    private String des;
    private String shareIcon;
    private String shareUrl;
    private String innerUrl;
    private long tid;

    public CommunityPostTagShareItem(int type, PostTagShareItem shareItem) {
        super(type);
        update(shareItem);
    }

    public CommunityPostTagShareItem(int type, PostTag postTag) {
        super(type);
        update(postTag);
    }

    /**
     * Returns early, keeping the old values, if the tag or its share item is missing. Otherwise
     * the text comes from the share item, while the links, log info and tid come from the tag
     * itself.
     */
    public void update(PostTag postTag) {
        if (postTag == null) {
            return;
        }
        PostTagShareItem shareItem = postTag.getShareItem();
        if (shareItem == null) {
            return;
        }
        // Cleared before the new icon is added, so repeated updates keep a single icon entry.
        if (fileItemList != null) {
            fileItemList.clear();
        }
        title = shareItem.getTitle();
        des = shareItem.getDes();
        shareIcon = shareItem.getShareIcon();
        shareUrl = postTag.getShareUrl();
        innerUrl = postTag.getInnerUrl();
        logTrackInfoV2 = postTag.getLogTrackInfo();
        // tid is changed only when the tag carries one, so a refresh without an id keeps the
        // previous tid.
        if (postTag.getTid() != null) {
            tid = postTag.getTid();
        }
        // The icon FileItem is added even when shareIcon is null or empty.
        FileItem fileItem = new FileItem(itemType, 0, 1, key);
        fileItem.setData(shareIcon);
        if (fileItemList == null) {
            ArrayList<FileItem> list = new ArrayList<FileItem>();
            fileItemList = list;
        }
        fileItemList.add(fileItem);
    }

    /**
     * Fills only title, description and icon; shareUrl, innerUrl, tid and log info keep their old
     * values, which are empty for an item built this way.
     */
    public void update(PostTagShareItem shareItem) {
        if (shareItem == null) {
            return;
        }
        if (fileItemList != null) {
            fileItemList.clear();
        }
        title = shareItem.getTitle();
        des = shareItem.getDes();
        shareIcon = shareItem.getShareIcon();
        FileItem fileItem = new FileItem(itemType, 0, 1, key);
        fileItem.setData(shareIcon);
        if (fileItemList == null) {
            ArrayList<FileItem> list = new ArrayList<FileItem>();
            fileItemList = list;
        }
        fileItemList.add(fileItem);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }
}
