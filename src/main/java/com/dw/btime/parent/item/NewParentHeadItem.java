/*
 * Header card of the parenting page. The constructor copies the remind card's texts. updateTaskStr
 * scans the page's items to build a task summary in taskContent. updateGreetings builds an
 * addressee greeting only when the card supplied none. Both update methods read and write this
 * item's public fields, so callers re-read those fields after calling them.
 */
package com.dw.btime.parent.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.common.item.ParentingBaseCardItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.parenting.PtRemindCard;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.btime.parent.utils.ParentingUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.List;

public class NewParentHeadItem extends ParentingBaseCardItem {
    public String time;
    public String greetings;
    public boolean custom = false;
    public String content;
    public String taskContent;
    public String background;
    public String forceContent;
    public NewParentHeadItem(int itemType, PtRemindCard remindCard) {
        super(itemType);
        if (remindCard != null) {
            logTrackInfoV2 = remindCard.getLogTrackInfo();
            greetings = remindCard.getGreetings();
            forceContent = remindCard.getForceContent();
            content = remindCard.getContent();
            background = remindCard.getBackground();
        }
    }

    /**
     * Counts only items of type 21 whose taskBrandType is 0, and casts each to
     * NewParentTaskPlanItem. Any type-21 item must therefore be that class. A task with status 1
     * counts as finished.
     */
    public void updateTaskStr(Context context, List<BaseItem> items, BabyData babyData) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int taskTotalCount = 0;
        int taskUnFinishCount = 0;
        // Stays true only when no counted task exists; in that case taskContent is left as it was
        // rather than cleared.
        boolean taskFinish = true;
        BaseItem itemObj;
        for (int i = 0; i < items.size(); i++) {
            itemObj = items.get(i);
            // 21: task plan item
            if (itemObj.itemType == 21) {
                NewParentTaskPlanItem taskPlanItem = (NewParentTaskPlanItem) itemObj;
                if (taskPlanItem.taskBrandType == 0) {
                    taskTotalCount++;
                    if (taskPlanItem.status != 1) {
                        taskUnFinishCount++;
                    }
                    taskFinish = false;
                }
            }
        }

        if (taskFinish) {
            return;
        }

        if (taskTotalCount <= 0) {
            taskContent = "";
        } else {
            StringBuilder sb = new StringBuilder();

            // Example with 5 counted tasks: if all have status 1, the "done" string is used; if
            // none do, the "none" string gets 5; if 2 do not, the "some" string gets 2. Each time
            // the _six_mon variant is picked when PTUtils.isOldThanThreeMonth(babyData) returns
            // true.
            if (taskUnFinishCount <= 0) {
                //已完成
                if(PTUtils.isOldThanThreeMonth(babyData)){
                    sb.append(context.getResources().getString(R.string.str_parenting_head_task_done_six_mon));
                } else {
                    sb.append(context.getResources().getString(R.string.str_parenting_head_task_done));
                }
            } else if (taskUnFinishCount == taskTotalCount) {
                //未完成任务
                if(PTUtils.isOldThanThreeMonth(babyData)){
                    sb.append(context.getResources().getString(R.string
                            .str_parenting_head_task_done_none_six_mon, taskUnFinishCount));
                } else {
                    sb.append(context.getResources().getString(R.string
                            .str_parenting_head_task_done_none, taskUnFinishCount));
                }
            } else {
                //有未完成任务
                if(PTUtils.isOldThanThreeMonth(babyData)){
                    sb.append(context.getResources().getString(R.string
                            .str_parenting_head_task_done_some_six_mon, taskUnFinishCount));
                } else {
                    sb.append(context.getResources().getString(R.string
                            .str_parenting_head_task_done_some, taskUnFinishCount));
                }

            }

            taskContent = sb.toString();
        }
    }

    /**
     * Runs only while greetings is empty, so once a non-empty text is built, later calls change
     * nothing.
     */
    public void updateGreetings(BabyData babyData, Relative relative, Context context) {
        if (TextUtils.isEmpty(greetings)) {
            custom = true;
            String relativeTitle = null;
            StringBuilder stringBuilder = new StringBuilder();
            // For relationship 1000 the greeting addresses the signed-in user's screen name. If
            // that name is empty, greetings stays empty and a later call rebuilds it.
            if(relative != null && V.ti(relative.getRelationship()) == 1000){
                UserData userData = UserDataMgr.getInstance().getUser();
                relativeTitle = userData != null ? userData.getScreenName() : "";
                if(!TextUtils.isEmpty(relativeTitle)){
                    stringBuilder.append(relativeTitle);
                    stringBuilder.append(", ");
                }
            }
            else {
                if(babyData != null){
                    stringBuilder.append(babyData.getNickName());
                    if(relative != null && relative.getRelationship() != null){
                        relativeTitle = ConfigUtils.getTitleByRelationship(relative.getRelationship());
                        if(!TextUtils.isEmpty(relativeTitle)){
                            // In English the title becomes a possessive appended to the nickname,
                            // e.g. "Amy" and "Mom" give "Amy's mom, ". Otherwise the title follows
                            // the nickname directly.
                            if(LanguageConfig.isEnglish()){
                                relativeTitle = "'s " + relativeTitle.toLowerCase();
                            }
                        }
                    }
                }
                if(!TextUtils.isEmpty(relativeTitle)){
                    stringBuilder.append(relativeTitle);
                    stringBuilder.append(", ");
                }
                else {
                    // With no title, for example when babyData is null, the greeting is just the
                    // nickname (or nothing) followed by ", ".
                    stringBuilder.append(", ");
                }
            }

            // time holds the phrase from ParentingUtils.getGreetings, kept apart from the
            // addressee text in greetings.
            time = ParentingUtils.getGreetings(context);
            greetings = stringBuilder.toString();
        }
    }
}
