/*
 * Turns a theme preview record into a list item that holds its name, template id, photo-count
 * limits, video link and images. Null numeric fields keep the field defaults (-1, 3 and 20), and a
 * null info leaves every field at its default. The thumbnail and the corner mark become file
 * entries with index 0 and 1 in the inherited file list, which is how TemplateItemHolder tells
 * them apart. The video cover becomes a separate entry kept out of that list.
 */
package com.dranoria.bbstory.themestore;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfo;

import java.util.ArrayList;

public class ThemeItem extends BaseItem {

    public String mName;
    public long mTemplateId = -1;
    public int mMinPhotoCount = 3;
    public int mMaxPhotoCount = 20;
    public String mVideoUrl;
    public String mVideoCover;
    public FileItem mCoverItem;
    public boolean isSelected = false;

    public ThemeItem(int type, BBStoryThemePreviewInfo info) {
        super(type);
        if (info != null){
            logTrackInfoV2 = info.getLogTrackInfo();

            mName = info.getName();
            if (info.getTmpId() != null){
                mTemplateId = info.getTmpId();
            }
            if (info.getMinFileCount() != null){
                mMinPhotoCount = info.getMinFileCount();
            }
            if (info.getMaxFileCount() != null){
                mMaxPhotoCount = info.getMaxFileCount();
            }
            mVideoUrl = info.getVideoResources();
            mVideoCover = info.getVideoCover();
            // The cover entry also uses index 0, but because it stays in mCoverItem and not in
            // fileItemList, the grid holder never sees it.
            if (!TextUtils.isEmpty(mVideoCover)){
                mCoverItem = new FileItem(type, 0, String.valueOf(System.currentTimeMillis()));
                mCoverItem.setData(mVideoCover);
                mCoverItem.fitType = 1;
            }
            String thumb = info.getThumb();
            // The list is created lazily, so it stays null when there is neither a thumb nor a
            // mark. When both exist, the thumb is added before the mark.
            if (!TextUtils.isEmpty(thumb)){
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(type, 0, String.valueOf(System.currentTimeMillis()));
                fileItem.setData(thumb);
                fileItem.fitType = 1;
                fileItemList.add(fileItem);
            }
            String markThumb = info.getVideoCornerMark();
            if (!TextUtils.isEmpty(markThumb)){
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(type, 1, String.valueOf(System.currentTimeMillis()));
                fileItem.setData(markThumb);
                fileItem.fitType = 1;
                fileItemList.add(fileItem);
            }
        }
    }
}
