/*
 * Turns a ParentingCourseChapter into a list row holding ids, media URLs, names and a cover
 * avatar. The constructor fills every field from the chapter and builds the row key from the
 * chapter id. update reads the same data again but keeps the key it already has. It rebuilds the
 * avatar only when the cover actually changes, and clears it when the new cover is empty. Duration
 * comes from ParentAstMgr rather than straight from the chapter. The progress fields isLastListen,
 * playedTime, last and completed are not filled by this class.
 */
package com.dw.btime.course.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.parent.mgr.ParentAstMgr;

public class CourseChapterItem extends BaseItem {
    public long chapterId;
    public long courseId;
    public int allowTry;
    public String name;
    public String cover;
    public int duration;
    public String secret;
    public String url;
    public String courseName;
    public String videoUrl;
    public String contentUrl;
    public String qbb6Url;
    public boolean hasBought;
    public boolean isLastListen = false;
    public int playedTime;
    public boolean last;
    public int completed;

    /**
     * A null chapter leaves every field at its Java default, and the key and avatar stay unset.
     */
    public CourseChapterItem(int itemType, ParentingCourseChapter chapter) {
        super(itemType);
        if (chapter != null) {
            logTrackInfoV2 = chapter.getLogTrackInfo();
            // Missing ids become 0, while a missing allowTry becomes 1, so a chapter without that
            // flag is treated like one whose flag is 1.
            chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
            allowTry = chapter.getAllowTry() == null ? 1 : chapter.getAllowTry();
            duration = ParentAstMgr.getInstance().getChapterDuration(chapter);
            secret = chapter.getSecret();
            cover = chapter.getCover();
            url = chapter.getUrl();
            videoUrl = chapter.getMediaUrl();
            contentUrl = chapter.getContentUrl();
            courseName = chapter.getCourseName();
            qbb6Url = chapter.getQbb6Url();
            name = chapter.getName();
            // The key depends only on chapterId, so two chapters with the same id get equal keys,
            // and the avatar built below shares that key.
            key = createKey(chapterId);
            // An avatar is made only when the cover is non-empty, so a null or "" cover leaves
            // avatarItem null.
            if (!TextUtils.isEmpty(cover)) {
                avatarItem = new  FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(cover);
            }
        }
    }

    /**
     * Reloads fields from a newer chapter but keeps the original key, even if chapterId changes
     * here; a null chapter changes nothing.
     */
    public void update(ParentingCourseChapter chapter) {
        if (chapter != null) {
            logTrackInfoV2 = chapter.getLogTrackInfo();
            chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
            allowTry = chapter.getAllowTry() == null ? 1 : chapter.getAllowTry();
            duration = ParentAstMgr.getInstance().getChapterDuration(chapter);
            secret = chapter.getSecret();
            url = chapter.getUrl();
            videoUrl = chapter.getMediaUrl();
            contentUrl = chapter.getContentUrl();
            courseName = chapter.getCourseName();
            qbb6Url = chapter.getQbb6Url();
            name = chapter.getName();
            if (!TextUtils.isEmpty(chapter.getCover())) {
                // Example: if the cover was "a.jpg" and arrives as "a.jpg" again, the existing
                // avatar is kept; if it arrives as "b.jpg", a new FileItem is built with the old
                // key.
                if (!TextUtils.equals(chapter.getCover(), cover)) {
                    cover = chapter.getCover();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(cover);
                }
            } else {
                // An empty cover clears both the stored cover and the avatar, so a later non-empty
                // cover always differs and builds a fresh avatar.
                cover = "";
                avatarItem = null;
            }
        }
    }
}
