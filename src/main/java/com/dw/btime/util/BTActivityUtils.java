/*
 * Decides which actions the current user may take on a timeline activity, with overloads for baby
 * activities and for class (litclass) activities. Permission comes from ownership (the activity's
 * owner equals the logged-in uid), from the right value returned for the linked baby or class,
 * from the item types in the activity, and from whether the activity is still local. Local
 * activities, those with a positive local flag, are refused deletion except in the owner-only
 * branch for special item types. For editing, a local activity is always editable.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.core.utils.V;

import java.util.List;

public class BTActivityUtils {

    public static boolean isAllowActivityDel(Activity act) {
        if (act == null) {
            return false;
        }
        boolean isAllow = false;

        boolean canNotEdit = false;
        // Any item of type 4, 3 or 7 limits deletion to the activity's owner, whatever the class
        // right, and even if the activity is still local.
        boolean isTemperature = Utils.getlitActiItemCount(act.getItemList(), 4) > 0;
        boolean isGrowth = Utils.getlitActiItemCount(act.getItemList(), 3) > 0;
        boolean isGrowthDescribe = Utils.getlitActiItemCount(act.getItemList(), 7) > 0;

        if (isTemperature || isGrowth || isGrowthDescribe) {
            canNotEdit = true;
        }

        if (canNotEdit) {
            isAllow = isActivityOwner(act);
        } else {

            // Otherwise deletion needs a class id, ownership or a class right of 1 or 2, and an
            // activity that is not local; without a class id it is refused.
            if (act.getCid() != null) {
                // 如果删除的动态属于学堂动态
                int right = LitClassUtils.getLitClassRight(BTEngine.singleton().getLitClassMgr()
                        .getLitClass(act.getCid()));
                if (isActivityOwner(act)
                        || right == 1
                        || right == 2) {
                    if (!isLocalActivity(act)) {
                        isAllow = true;
                    }
                }
            }
        }

        return isAllow;
    }

    public static boolean isAllowActivityDelInLargeView(Activity act) {
        if (act == null) {
            return false;
        }
        boolean isAllow = false;

        boolean canNotEdit = false;
        boolean isTemperature = Utils.getlitActiItemCount(act.getItemList(), 4) > 0;
        boolean isGrowth = Utils.getlitActiItemCount(act.getItemList(), 3) > 0;
        boolean isGrowthDescribe = Utils.getlitActiItemCount(act.getItemList(), 7) > 0;

        // Unlike isAllowActivityDel, only type-3 items fall back to the owner check here. An
        // activity holding type 4 or 7 items but no type 3 is never deletable in this view,
        // because the branch below requires both to be absent.
        if (isGrowth) {
            canNotEdit = true;
        }

        if (canNotEdit) {
            isAllow = isActivityOwner(act);
        } else {

            if (!isTemperature && !isGrowthDescribe && act.getCid() != null) {
                // 如果删除的动态属于学堂动态
                int right = LitClassUtils.getLitClassRight(BTEngine.singleton().getLitClassMgr()
                        .getLitClass(act.getCid()));
                if (isActivityOwner(act)
                        || right == 1
                        || right == 2) {
                    if (!isLocalActivity(act)) {
                        isAllow = true;
                    }
                }
            }
        }

        return isAllow;
    }

    public static boolean isAllowActivityFavor(com.dw.btime.dto.activity.Activity act) {
        if (act == null) {
            return false;
        }
        boolean isAllow = false;

        if (act.getBID() != null) {
            int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(act.getBID()));
            // Only right 1 may favor, and a missing baby id refuses.
            if (right == 1) {
                isAllow = true;
            }
        }

        return isAllow;
    }


    public static boolean isForbidActivityEdit(com.dw.btime.dto.activity.Activity act){
        if(act == null){
            return false;
        }
        // A null flag counts as not forbidden, so only an explicit true blocks editing.
        if(act.getForbidEdit() != null){
            if(act.getForbidEdit()){
                return true;
            }
        }
        return false;
    }



    /**
     * 学堂动态点赞
     */
    public static boolean isAllowActivityFavor(Activity act) {
        if (act == null) {
            return false;
        }
        boolean isAllow = false;

        if (act.getCid() != null) {
            int right = LitClassUtils.getLitClassRight(BTEngine.singleton().getLitClassMgr()
                    .getLitClass(act.getCid()));
            // A class right of 1 or 2 allows favoring, one more value than the baby overload
            // accepts; a missing class id refuses.
            if (right == 1
                    || right == 2) {
                isAllow = true;
            }
        }
        return isAllow;
    }


    /**
     * 动态是否允许删除
     *
     * @return true 可删除, false 不可删除
     */
    public static boolean isAllowActivityDel(com.dw.btime.dto.activity.Activity act) {
        if (act == null) {
            return false;
        }
        boolean isAllow = false;

        // Requires a baby id; then the owner or a baby right of 1 may delete, but only if the
        // activity is not local.
        if (act.getBID() != null) {
            int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(act.getBID()));
            if (isActivityOwner(act)
                || right == 1) {
                if (!isLocalActivity(act)) {
                    isAllow = true;
                }
            }
        }
        return isAllow;
    }

    /**
     * 当前用户是否动态的所有者
     */
    private static boolean isActivityOwner(com.dw.btime.dto.activity.Activity act) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        boolean isOwner = false;
        // An unset owner never matches, so activities without an owner are treated as not owned.
        if (act != null && act.getOwner() != null
                && act.getOwner() == uid) {
            isOwner = true;
        }
        return isOwner;
    }

    private static boolean isLocalActivity(com.dw.btime.dto.activity.Activity act) {
        //未设置时默认0
        return act == null || (act.getLocal() == null || act.getLocal() > 0) && act.getLocal()!=null;
    }


    private static boolean isActivityOwner(Activity act) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        boolean isOwner = false;
        if (act != null && act.getOwner() != null
                && act.getOwner() == uid) {
            isOwner = true;
        }
        return isOwner;
    }

    private static boolean isLocalActivity(Activity act) {
        //未设置时默认0
        return act == null || (act.getLocal() == null || act.getLocal() > 0) && act.getLocal()!=null;
    }

    /**
     * 动态是否可编辑
     */
    public static boolean isActiEditable(com.dw.btime.dto.activity.Activity activity){
        boolean editable=false;
        if (activity == null) {
            return false;
        }
        // A local activity is editable at once, before any ownership or item checks.
        boolean isLocal= V.ti(activity.getLocal())>0;
        if(isLocal)
            return true;
        int type=-1;
        boolean hasGrowth=false;
        String growthDesc="";
        String weightDesc="";
        List<ActivityItem> activityItems = activity.getItemList();
        if (activityItems != null) {
            for (int i = 0; i < activityItems.size(); i++) {
                ActivityItem item = activityItems.get(i);
                if (item == null) {
                    continue;
                }
                // type keeps the type of the last non-null item when the loop ends, so the type 3
                // and type 8 checks below look only at that last item.
                type = V.ti(item.getType(),0);
                // A type-4 item anywhere blocks editing; type-3 and type-8 items hand over their
                // JSON data for parsing below, with later items of the same type overwriting
                // earlier ones.
                if(type==4)
                    hasGrowth=true;
                else if(type==3)
                    growthDesc=item.getData();
                else if(type==8)
                    weightDesc=item.getData();

            }
        }
        // 仅宝宝主人或动态创建者可编辑
        long babyId= V.tl(activity.getBID());
        int babyRight= BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId));
        long currentUserId= V.tl(activity.getOwner(),-1L);
        boolean isCurrentOwnerCreate=(currentUserId== BTEngine.singleton().getUserMgr().getUID());
        GrowthData growthData=null;
        if(!TextUtils.isEmpty(growthDesc)){
            growthData= GsonUtil.convertJsonToObj(growthDesc, GrowthData.class);
        }
        PregnantWeight weight=null;
        if (!TextUtils.isEmpty(weightDesc)) {
            weight = GsonUtil.convertJsonToObj(weightDesc, PregnantWeight.class);
        }
        // Editing needs a baby right of 1 or authorship, and no type-4 item. When the last item is
        // type 3 or 8, its parsed data must also carry an id (GrowthData id or PregnantWeight
        // wid). For example, a last item of type 3 whose JSON has no id leaves the activity
        // uneditable.
        if((babyRight==1||isCurrentOwnerCreate)
                &&!hasGrowth&&(type!=3||(growthData!=null&&growthData.getId()!=null))
                &&(type!=8||(weight!=null&&weight.getWid()!=null)))
            editable=true;
        return editable;
    }
}
