/*
 * Builds a list row model for one piece of music from an AuthoringMusic response. The constructor
 * copies id, title, thumbnail and tracking info, and resolves a playable propertyFile. When a
 * thumbnail exists, it adds a FileItem keyed by mid to the inherited fileItemList, which is
 * created on first use. A null music leaves every field at its default, with loadState 1.
 */
package com.dranoria.videoedit;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dranoria.videoedit.mgr.VEMgr;

import java.util.ArrayList;

public class MusicItem extends BaseItem {

    // 音频对应的mid
    public long mid;
    public String title;
    public String propertyFile;
    public String cacheFile;
    public String thumbnail;
    public String logTrackInfo;

    // 加载状态 1-none, 2-loading, 3-finished
    public int loadState = 1;
    // 下载进度
    public int progress;

    public boolean isOriginal;

    // 列表是否被选中
    public boolean selected;


    public MusicItem(int itemType, AuthoringMusic music) {
        super(itemType);
        if (music != null) {
            // A missing mid becomes 0, and the FileItem key is built from that value.
            this.mid = music.getMid() == null ? 0 : music.getMid();
            this.title = music.getTitle();
            this.thumbnail = music.getThumbnail();
            FileData fileData = FileDataUtils.createFileData(music.getPropertyFile());
            this.logTrackInfo = music.getLogTrackInfo();
            // When the raw property file cannot be turned into FileData it is decoded by VEMgr;
            // otherwise the first URL from ImageUrlImpl is used, and a null URL array leaves
            // propertyFile null.
            if (fileData == null) {
                this.propertyFile = VEMgr.getInstance().decode(music.getPropertyFile());
            } else {
                String[] urls = ImageUrlImpl.getInstance().getFileUrl(fileData);
                if (urls != null) {
                    this.propertyFile = urls[0];
                }
            }

            if (!TextUtils.isEmpty(thumbnail)) {
                FileItem fileItem = new FileItem(0, 0, BaseItem.createKey(mid));
                fileItem.setData(thumbnail);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>(1);
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
