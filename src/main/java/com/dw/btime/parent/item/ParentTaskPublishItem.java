/*
 * Prepares the publish row of a task page: it notes whether the response already holds any
 * comments and copies the share title and content when they are non-empty.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskShare;

public class ParentTaskPublishItem extends BaseItem {

    public String commentTitle;
    public String commentContent;
    public boolean isExistComment;
    public String pageName;

    public ParentTaskPublishItem(int itemType, PtInteractionTaskDetailRes taskDetailRes, String pageName) {
        super(itemType);
        this.pageName = pageName;
        if (taskDetailRes != null){
            // isExistComment is true only when the comment list wrapper and its inner list are
            // both non-null and the inner list has at least one entry.
            if (taskDetailRes.getCommentList() != null &&
                    taskDetailRes.getCommentList().getCommentList() != null &&
                    !taskDetailRes.getCommentList().getCommentList().isEmpty()){
                isExistComment = true;
            }else {
                isExistComment = false;
            }
            PtInteractionTaskShare taskShare = taskDetailRes.getShare();
            if (taskShare != null){
                // Empty share texts are skipped, so these fields stay null rather than becoming
                // "".
                if (!TextUtils.isEmpty(taskShare.getTitle())){
                    commentTitle = taskShare.getTitle();
                }
                if (!TextUtils.isEmpty(taskShare.getContent())){
                    commentContent = taskShare.getContent();
                }
            }
        }
    }
}
