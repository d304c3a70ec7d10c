/*
 * Builds the header row of a task detail page from the detail response. The detail and mall card
 * objects are kept as they are, and taskId, title and description are copied only when non-empty.
 * The repeat type and mode are copied only when present, so a missing value leaves -1 and 0
 * respectively. sourceFrom, needRefreshVideoAndAvatar and pageName are set even when the response
 * or its detail is null.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.parenting.PtInteractionTaskDetail;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDone;
import com.dw.btime.dto.parenting.PtInteractiveTaskDetailMallCard;

public class ParentTaskHeadItem extends BaseItem {

    public PtInteractionTaskDetail taskDetail;
    public PtInteractiveTaskDetailMallCard taskDetailMallCard;
    public String taskId;
    /**
     * -1 stays when the detail gives no repeat type.
     */
    public int repeatType = -1;
    public String taskTitle;
    public String taskDesc;
    public int taskMode;
    public int sourceFrom;
    public boolean needRefreshVideoAndAvatar = true;
    public VideoModule videoModule;
    public PtInteractionTaskDone taskDone;
    public String pageName;

    public ParentTaskHeadItem(int itemType, PtInteractionTaskDetailRes taskDetailRes, int sourceFrom, boolean needRefreshVideoAndAvatar, String pageName) {
        super(itemType);
        this.sourceFrom = sourceFrom;
        this.needRefreshVideoAndAvatar = needRefreshVideoAndAvatar;
        this.pageName = pageName;
        // Without a detail, the mall card is not read either, so every task field keeps its
        // default.
        if (taskDetailRes != null && taskDetailRes.getDetail() != null){
            taskDetail = taskDetailRes.getDetail();
            taskDetailMallCard = taskDetailRes.getMallCard();
            if (!TextUtils.isEmpty(taskDetail.getTaskId())){
                taskId = taskDetail.getTaskId();
            }
            if (taskDetail.getRepeatType() != null){
                repeatType = taskDetail.getRepeatType();
            }
            if (!TextUtils.isEmpty(taskDetail.getTitle())){
                taskTitle = taskDetail.getTitle();
            }
            if (!TextUtils.isEmpty(taskDetail.getContent())){
                taskDesc = taskDetail.getContent();
            }
            if (taskDetail.getMode() != null){
                taskMode = taskDetail.getMode();
            }
            videoModule = taskDetail.getVideoModule();

        }
    }
}
