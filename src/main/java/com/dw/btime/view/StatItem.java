/*
 * Builds the list item for one activity statistics record: an id and key, up to three FileItems
 * for pictures, videos and welcome slots, and, only when no FileItem was added, a text
 * description. The first constructor takes baby records and can build the description from height,
 * weight and head data in measurement items before falling back to an activity's des. The second
 * takes class records, uses des alone, marks isLitClass and keys on the class id. Both walk the
 * activities in order, and files from later activities fill whatever room the earlier ones left.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatItem extends BaseItem {
    /**
     * Key given to FileItems made from welcome-type items (type 4 for baby records, 5 for class
     * records) in place of this item's key.
     */
    public final static String KEY_WELCOME = "key_welcome";
    public int dateType;
    /**
     * Filled only when no FileItem was collected, with the welcome text the constructor built.
     */
    public String des;
    public int year;
    public int month;
    /**
     * The constructors count files in a local variable of the same name, so this field keeps its
     * default here.
     */
    public int count;
    public int relativeYear;  //相对构造时间的年
    public int relativeMonth; //相对构造时间的月
    public boolean isYun;                   //记录台宝宝
    public String yuntitle;                 //记录台标题
    public String yunDate;                  //记录台时间
    public Date birth;                      //记录台宝宝生日
    public long bid;
    /**
     * bid is set only by the first constructor; sid is bid or cid plus the date converted by
     * V.toInt, e.g. 5000 and 12 give 5012, and feeds createKey.
     */
    public long sid;
    /**
     * Set by the second constructor even when its stat is null.
     */
    public boolean isLitClass;
    public long cid;
    /**
     * Only the super call runs when stat is null, so fileItemList, key and des keep their prior
     * values.
     */
    public StatItem(Context ctx, ActivityStatis stat, int type) {
        super(type);
        if(stat != null){
            bid = V.toLong(stat.getBid());
            sid = bid + V.toInt(stat.getDate());
            key = createKey(sid);

            String welcome = "";
            // A fresh list replaces fileItemList whenever stat is present, even if it yields no
            // files.
            fileItemList = new ArrayList<FileItem>();

            // Items without a server id get -100, -101 and so on, in the order they are collected,
            // so the temporary ids differ from each other.
            long tempId = -100L;
            List<Activity> actList = stat.getActList();
            int count = 0;
            if (ArrayUtils.isNotEmpty(actList)){
                // The count <= 3 bound still lets later activities be visited at count 3, but the
                // inner loop's break stops more files being added, so at most three are kept.
                for (int i = 0; i < actList.size() && count <= 3; i++) {
                    Activity act = actList.get(i);
                    if (act != null){
                        // This check is made once per activity, so all of that activity's items
                        // are read: a later measurement item with a height replaces the text,
                        // while one with only weight or head appends to it.
                        if(TextUtils.isEmpty(welcome)) {
                            List<ActivityItem> itemList = act.getItemList();
                            if(itemList != null) {
                                for(int k = 0; k < itemList.size(); k++) {
                                    ActivityItem it = itemList.get(k);
                                    if(it != null) {
                                        // Type 3 items carry GrowthData JSON with height, weight
                                        // and head; type 8 items carry PregnantWeight JSON with
                                        // height and weight. Items of other types add nothing to
                                        // the text.
                                        int actType = V.ti(it.getType(), 0);
                                        Resources rs = ctx.getResources();
                                        if(actType == 3) { //身高体重
                                            // space separates label, value and unit; spaceH
                                            // separates one measurement from the next.
                                            String space = rs.getString(
                                                    R.string.growth_height_weight_space_1);
                                            String spaceH = rs.getString(
                                                    R.string.growth_height_weight_space);
                                            String data = it.getData();
                                            if(data != null) {
                                                GrowthData growth = GsonUtil.convertJsonToObj(data,
                                                        GrowthData.class);
                                                if(growth != null) {
                                                    float height = V.ti(growth.getHeight());
                                                    float weight = V.ti(growth.getWeight());
                                                    float hw = V.ti(growth.getHead());
                                                    // Example with all three values set: the height
                                                    // part, spaceH, the weight part, a line break, then
                                                    // the head part. With only height and head they
                                                    // share one line joined by spaceH; with only weight
                                                    // the text starts with the weight part and no
                                                    // separator. Values of zero or below are left out.
                                                    if(height > 0) {
                                                        welcome = rs.getString(
                                                                R.string.str_babyinfo_height) + space
                                                                + ConfigUtils.height2String(height) + space
                                                                + rs.getString(
                                                                R.string.growth_height_unit);
                                                    }
                                                    if(weight > 0) {
                                                        if(!TextUtils.isEmpty(welcome)) {
                                                            welcome += spaceH;
                                                        }
                                                        welcome += rs.getString(
                                                                R.string.str_babyinfo_weight)
                                                                + space
                                                                + ConfigUtils.weight2String(weight)
                                                                + space
                                                                + rs.getString(
                                                                R.string.growth_weight_unit);
                                                    }
                                                    if(hw > 0) {
                                                        if(height > 0 && weight > 0) {
                                                            welcome += "\n";
                                                        } else {
                                                            if(!TextUtils.isEmpty(welcome)) {
                                                                welcome += spaceH;
                                                            }
                                                        }
                                                        welcome += rs.getString(
                                                                R.string.str_babyinfo_hwidth)
                                                                + space
                                                                + ConfigUtils.height2String(hw)
                                                                + space
                                                                + rs.getString(
                                                                R.string.growth_height_unit);
                                                    }
                                                }
                                            }
                                        } else if(actType == 8) { //产检
                                            String space = rs.getString(
                                                    R.string.growth_height_weight_space_1);
                                            String spaceH = rs.getString(
                                                    R.string.growth_height_weight_space);
                                            String data = it.getData();
                                            if(data != null) {
                                                PregnantWeight growth = GsonUtil.convertJsonToObj(data,
                                                        PregnantWeight.class);
                                                if(growth != null) {
                                                    float height = V.ti(growth.getHeight());
                                                    float weight = V.ti(growth.getWeight());
                                                    // Same layout as the growth case without a head
                                                    // measurement: height, then spaceH and weight when
                                                    // both are positive.
                                                    if(height > 0) {
                                                        welcome = rs.getString(
                                                                R.string.str_babyinfo_height) + space
                                                                + ConfigUtils.height2String(height) + space
                                                                + rs.getString(
                                                                R.string.growth_height_unit);
                                                    }
                                                    if(weight > 0) {
                                                        if(!TextUtils.isEmpty(welcome)) {
                                                            welcome += spaceH;
                                                        }
                                                        welcome += rs.getString(
                                                                R.string.str_babyinfo_weight)
                                                                + space
                                                                + ConfigUtils.weight2String(weight)
                                                                + space
                                                                + rs.getString(
                                                                R.string.growth_weight_unit);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // An activity's des is used only when its items gave no measurement text;
                        // once welcome is set, later activities are not scanned for text.
                        if(TextUtils.isEmpty(welcome) && !TextUtils.isEmpty(act.getDes())) {
                            welcome = act.getDes();
                        }

                        // File collection runs for every activity independently of the text
                        // search, reading the item list a second time.
                        List<ActivityItem> itemList = act.getItemList();
                        if (itemList != null && !itemList.isEmpty()) {
                            for (int j = 0; j < itemList.size(); j++) {
                                if (count >= 3) break;
                                ActivityItem item = itemList.get(j);
                                // Items with no type are skipped without counting.
                                if (item != null && item.getType() != null) {
                                    // Type 0 is a picture and type 1 a video; either is added only
                                    // with non-empty data, positioned by the running count and
                                    // sharing this item's key, while empty ones are skipped and
                                    // not counted.
                                    if (item.getType() == 0) {
                                        if (!TextUtils.isEmpty(item.getData())) {
                                            FileItem fileItem = new FileItem(itemType, count, key);
                                            fileItem.isVideo = false;
                                            fileItem.local = ActivityMgr.isLocal(item);
                                            fileItem.setData(item.getData());
                                            if (item.getItemid() != null) {
                                                fileItem.id = item.getItemid();
                                            } else {
                                                fileItem.id = tempId;
                                                tempId--;
                                            }
                                            fileItemList.add(fileItem);
                                            count++;
                                        }
                                    } else if (item.getType() == 1) {
                                        if (!TextUtils.isEmpty(item.getData())) {
                                            FileItem fileItem = new FileItem(itemType, count, key);
                                            fileItem.isVideo = true;
                                            fileItem.local = ActivityMgr.isLocal(item);
                                            fileItem.setData(item.getData());
                                            if (item.getItemid() != null) {
                                                fileItem.id = item.getItemid();
                                            } else {
                                                fileItem.id = tempId;
                                                tempId--;
                                            }
                                            fileItemList.add(fileItem);
                                            count++;
                                        }
                                    } else if (item.getType() == 4) {
                                        // A welcome slot carries no data or id, takes KEY_WELCOME
                                        // as its key and counts toward the three-file limit.
                                        FileItem fileItem = new FileItem(itemType, count, KEY_WELCOME);
                                        fileItemList.add(fileItem);
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // des is assigned only when no FileItem was added, welcome slots included, so the
            // welcome text is kept only for an empty list.
            if(count <= 0) {
                this.des = welcome;
            }
        }
    }

    /**
     * Class-record version: the item is keyed on cid plus the date, the description is the first
     * non-empty des of any activity, type 5 marks a welcome slot, and LitClassUtils.isLocal
     * decides local. Example: cid 3000 and date 7 give sid 3007.
     */
    public StatItem(com.dw.btime.dto.litclass.ActivityStatis stat, int type) {
        super(type);
        isLitClass = true;
        if(stat != null){
            cid = V.toLong(stat.getCid());
            sid = cid + V.toInt(stat.getDate());
            key = createKey(sid);

            String welcome = "";
            fileItemList = new ArrayList<FileItem>();

            long tempId = -100L;
            List<com.dw.btime.dto.litclass.Activity> actList = stat.getActList();
            int count = 0;
            if (ArrayUtils.isNotEmpty(actList)){
                for (int i = 0; i < actList.size() && count <= 3; i++) {
                    com.dw.btime.dto.litclass.Activity act = actList.get(i);
                    if (act != null){
                        // Once one activity has supplied a des, later ones are not consulted, even
                        // though their files are still collected.
                        if(TextUtils.isEmpty(welcome) && !TextUtils.isEmpty(act.getDes())) {
                            welcome = act.getDes();
                        }

                        List<com.dw.btime.dto.litclass.ActivityItem> itemList = act.getItemList();
                        if (ArrayUtils.isNotEmpty(itemList)){
                            for (int j = 0; j < itemList.size(); j++) {
                                // Same cap of three as the first constructor, across all
                                // activities.
                                if (count >= 3) break;
                                com.dw.btime.dto.litclass.ActivityItem item = itemList.get(j);
                                if (item != null && item.getType() != null) {
                                    if (item.getType() == 0) {
                                        if (!TextUtils.isEmpty(item.getData())) {
                                            FileItem fileItem = new FileItem(itemType, count, key);
                                            fileItem.isVideo = false;
                                            fileItem.local = LitClassUtils.isLocal(item);
                                            fileItem.setData(item.getData());
                                            if (item.getItemid() != null) {
                                                fileItem.id = item.getItemid();
                                            } else {
                                                fileItem.id = tempId;
                                                tempId--;
                                            }
                                            fileItemList.add(fileItem);
                                            count++;
                                        }
                                    } else if (item.getType() == 1) {
                                        if (!TextUtils.isEmpty(item.getData())) {
                                            FileItem fileItem = new FileItem(itemType, count, key);
                                            fileItem.isVideo = true;
                                            fileItem.local = LitClassUtils.isLocal(item);
                                            fileItem.setData(item.getData());
                                            if (item.getItemid() != null) {
                                                fileItem.id = item.getItemid();
                                            } else {
                                                fileItem.id = tempId;
                                                tempId--;
                                            }
                                            fileItemList.add(fileItem);
                                            count++;
                                        }
                                    } else if (item.getType() == 5) {
                                        // Type 5 is the welcome slot for class records, keyed
                                        // KEY_WELCOME and counted like a file.
                                        FileItem fileItem = new FileItem(itemType, count, KEY_WELCOME);
                                        fileItemList.add(fileItem);
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // As in the first constructor, des is set only when no FileItem was added.
            if(count <= 0) {
                this.des = welcome;
            }
        }
    }
}
