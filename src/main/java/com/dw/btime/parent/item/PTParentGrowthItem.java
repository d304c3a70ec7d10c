/*
 * Builds a growth-chart list item from a ParentingGrowthCard. The constructor drops records whose
 * status is 1, sorts the rest by record time and works out whether the baby is past three years
 * old. It then splits the records into weight, height and head point lists and picks which chart
 * shows first. The add, update and delete methods edit the card's own record list and rebuild the
 * three point lists from it, so that list is the shared source of truth. Add inserts by record
 * time to keep the order the constructor set up.
 */
package com.dw.btime.parent.item;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.dto.parenting.GrowthData;
import com.dw.btime.dto.parenting.ParentingGrowthCard;
import com.dw.btime.dto.parenting.ParentingPretermModule;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PTParentGrowthItem extends BaseItem {

    /**
     * Values for currentShowType; updateShowType only ever assigns these three.
     */
    public static final int TYPE_WEIGHT = 1;
    public static final int TYPE_HEIGHT = 2;
    public static final int TYPE_HEAD = 3;

    /**
     * Refilled by rebuildGrowthPoints from the card's records. Once created, these lists are
     * cleared and reused rather than replaced, so other holders of the same list objects see the
     * new points.
     */
    public ArrayList<GrowthPoint> weights;
    public ArrayList<GrowthPoint> heights;
    public ArrayList<GrowthPoint> hwidths;
    public String historyUrl;
    public String historyBtnTitle;
    public String recordUrl;
    public String recordBtnTitle;
    /**
     * Kept so the update methods can edit its list; it stays null when the constructor got a null
     * card, which makes every update method do nothing.
     */
    private ParentingGrowthCard growthCard;
    public BabyData babyData;
    /**
     * Chart shown first, chosen by updateShowType after the point lists are built; it stays 0 if
     * the card was null.
     */
    public int currentShowType;
    public boolean male;
    public boolean preterm;
    public ParentingPretermModule pretermModule;

    /**
     * 是否超过3岁
     */
    public boolean overlay3YearsOld;

    public PTParentGrowthItem(int itemType, ParentingGrowthCard growthCard, BabyData babyData) {
        super(itemType);
        // A null card returns early, so every field keeps its default and the point lists stay
        // null.
        if (growthCard == null) {
            return;
        }
        this.growthCard = growthCard;
        this.logTrackInfoV2 = growthCard.getLogTrackInfo();
        this.recordUrl = growthCard.getRecordUrl();
        this.recordBtnTitle = growthCard.getRecordBtnTitle();
        this.historyUrl = growthCard.getHistoryUrl();
        this.historyBtnTitle = growthCard.getHistoryBtnTitle();
        this.preterm = growthCard.getPretermModule() != null;
        this.pretermModule = growthCard.getPretermModule();
        this.babyData = babyData;
        List<GrowthData> list = growthCard.getList();
        if (ArrayUtils.isNotEmpty(list)) {
            // Walks backwards so that removing index i does not shift the next element to be
            // checked into a slot the loop has already passed.
            for (int i = list.size() - 1; i >= 0; i--) {
                GrowthData item = list.get(i);
                if (isInvalidRecord(item)) {
                    list.remove(i);
                }
            }
        }
        // Sorts ascending by record time only when there are two or more records. A record with a
        // null time throws inside the comparator; the exception is caught and printed, and the
        // list is used in whatever order it then has.
        if (list != null && list.size() > 1) {
            try {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareRecordTime((GrowthData) o1, (GrowthData) o2);
                    }

                    public int compareRecordTime(GrowthData g1, GrowthData g2) {
                        // Returns only the sign of the difference, so two times that are far apart
                        // can never overflow an int result.
                        long time = g1.getRecordTime().getTime() - g2.getRecordTime().getTime();
                        if (time > 0) {
                            return 1;
                        } else if (time < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overlay3YearsOld = false;
        // For a preterm baby the flag comes from the module's year, month and day, and only stage
        // 1 can set it. For example, 2y11m gives false, exactly 3y0m0d gives false, and 3y0m1d
        // gives true.
        if (pretermModule != null) { // 早产宝宝
            int pretermStage = 0;
            if (pretermModule.getPretermStage() != null) {
                pretermStage = pretermModule.getPretermStage();
            }

            if (pretermStage == 1) {
                int ty = V.ti(pretermModule.getYear());
                int tm = V.ti(pretermModule.getMonth());
                int td = V.ti(pretermModule.getDay());
                if (ty < 3) {
                    overlay3YearsOld = false;
                } else if (isThirdBirthday(ty, tm, td)) {
                    overlay3YearsOld = false;
                } else {
                    overlay3YearsOld = true;
                }
            } else {
                overlay3YearsOld = false;
            }
        } else if (babyData != null) { // 如果是普通宝宝
            long birthday = 0;
            if (babyData.getBirthday() != null) {
                birthday = ParentDateUtils.getCustomTimeInMillis(babyData.getBirthday());
            }
            float deltaTimeInMillis = ParentDateUtils.getCustomTimeInMillis(new Date()) - birthday;
            float threeYeardeltaTime = 9.469543E10F; // 约三年
            if (deltaTimeInMillis > threeYeardeltaTime) {
                overlay3YearsOld = true;
            }
        }
        // Order matters here: updateShowType reads both the point lists built by this call and the
        // overlay3YearsOld flag set above.
        rebuildGrowthPoints(list);
        updateShowType();
        // male is true only when gender is exactly "m"; a null or any other gender leaves it
        // false.
        if (babyData != null) {
            if (babyData.getGender() != null) {
                male = babyData.getGender().equals("m");
            }
        }
    }

    /**
     * Weight is shown whenever there are weight points. Otherwise height wins if there are height
     * points, and head is shown only when head points alone exist and the baby is not past three.
     * For example, with no weights or heights, some head points and overlay3YearsOld true, the
     * choice is TYPE_WEIGHT even though that list is empty.
     */
    private void updateShowType() {
        if (ArrayUtils.isEmpty(weights)) {
            if (ArrayUtils.isNotEmpty(hwidths)) {
                if (ArrayUtils.isNotEmpty(heights)) {
                    currentShowType = TYPE_HEIGHT;
                } else {
                    if(overlay3YearsOld) {
                        currentShowType = PTParentGrowthItem.TYPE_WEIGHT;
                    }else {
                        currentShowType = PTParentGrowthItem.TYPE_HEAD;
                    }
                }
            } else {
                if (ArrayUtils.isEmpty((heights))) {
                    currentShowType = TYPE_WEIGHT;
                } else {
                    currentShowType = TYPE_HEIGHT;
                }
            }
        } else {
            currentShowType = PTParentGrowthItem.TYPE_WEIGHT;
        }
    }

    /**
     * A status of 1 marks a record to drop; null records and null statuses are kept here and
     * skipped later by rebuildGrowthPoints.
     */
    private boolean isInvalidRecord(GrowthData growth) {
        return growth != null && growth.getStatus() != null
                && growth.getStatus() == 1;
    }

    /**
     * Inserts before the first record whose time is later, otherwise appends. Equal times go after
     * existing ones: with times 10, 20, 30, adding 20 lands just before 30. A growth without a
     * record time is ignored, and a card with no list gets a new list attached.
     */
    public void updateGrowthDataAdd(GrowthData growth) {
        if (growthCard != null && growth != null && growth.getRecordTime() != null) {
            List<GrowthData> list = growthCard.getList();
            if (list == null) {
                list = new ArrayList<>();
                growthCard.setList(list);
            }
            if (!list.isEmpty()) {
                boolean has = false;
                for(int i = 0; i < list.size(); i++) {
                    GrowthData item = list.get(i);
                    if (item != null && item.getRecordTime() != null &&
                            item.getRecordTime().getTime() > growth.getRecordTime().getTime()) {
                        list.add(i, growth);
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    list.add(growth);
                }
            } else {
                list.add(growth);
            }
            rebuildGrowthPoints(list);
        }
    }

    /**
     * Copies time, weight, height, head and status onto the first record with the same actid,
     * comparing int values. With no match the points are still rebuilt from the unchanged list.
     */
    public void updateGrowthDataUpdate(GrowthData growth) {
        if (growthCard != null && growth != null && growth.getActid() != null) {
            List<GrowthData> list = growthCard.getList();
            if (list == null) {
                list = new ArrayList<>();
            }
            GrowthData item;
            for(int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item.getActid() != null && item.getActid().intValue() == growth.getActid().intValue()) {
                    item.setRecordTime(growth.getRecordTime());
                    item.setWeight(growth.getWeight());
                    item.setHeight(growth.getHeight());
                    item.setHead(growth.getHead());
                    item.setStatus(growth.getStatus());
                    break;
                }
            }
            rebuildGrowthPoints(list);
        }
    }

    /**
     * Removes only the first record whose actid matches and then rebuilds the points; with no
     * match the list is left unchanged.
     */
    public void updateGrowthDataDelete(GrowthData growth) {
        if (growthCard != null && growth != null && growth.getActid() != null) {
            List<GrowthData> list = growthCard.getList();
            if (list == null) {
                list = new ArrayList<>();
            }
            for(int i = 0; i < list.size(); i++) {
                GrowthData item = list.get(i);
                if (item.getActid() != null && item.getActid().intValue() == growth.getActid().intValue()) {
                    list.remove(i);
                    break;
                }
            }
            rebuildGrowthPoints(list);
        }
    }


    /**
     * Rebuilds all three point lists from scratch, in list order. Each point carries its scaled
     * value, bday and the raw record time in ms. bday is the gap in seconds between the record day
     * and the birthday day, as normalised by ParentDateUtils, and it stays 0 when the baby has no
     * birthday.
     */
    private void rebuildGrowthPoints(List<GrowthData> list) {
        if(heights == null) {
            heights = new ArrayList<>();
        } else {
            heights.clear();
        }
        if(weights == null) {
            weights = new ArrayList<>();
        } else {
            weights.clear();
        }
        if(hwidths == null) {
            hwidths = new ArrayList<>();
        } else {
            hwidths.clear();
        }
        if (list != null && !list.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            long bday = 0;
            long recordTime;
            for(GrowthData item : list) {
                if (item != null && item.getRecordTime() != null) {
                    recordTime = item.getRecordTime().getTime();
                    if(babyData != null && babyData.getBirthday() != null) {
                        long birthday = babyData.getBirthday().getTime();
                        long recordDay = ParentDateUtils.getCustomTimeInMillis(item.getRecordTime().getTime());
                        long birthdayDay = ParentDateUtils.getCustomTimeInMillis(birthday);
                        bday = (recordDay - birthdayDay) / 1000;
                    }
                    calendar.setTimeInMillis(recordTime);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    float height = 0;
                    float weight = 0;
                    float head = 0;
                    // Only positive values make a point, and each measure is added on its own, so
                    // one record can feed one, two or three lists. Height and head are scaled by
                    // 0.1 and weight by 0.001, so a stored weight of 3500 becomes 3.5.
                    if (item.getHeight() != null && item.getHeight() > 0) {
                        height = item.getHeight() * 0.1f;
                        heights.add(new GrowthPoint(height, bday, recordTime));
                    }
                    if (item.getWeight() != null && item.getWeight() > 0) {
                        weight = item.getWeight() * 0.001f;
                        weights.add(new GrowthPoint(weight, bday, recordTime));
                    }
                    if (item.getHead() != null && item.getHead() > 0) {
                        head = item.getHead() * 0.1f;
                        hwidths.add(new GrowthPoint(head, bday, recordTime));
                    }
                }
            }
        }
    }

    /**
     * True only for exactly 3 years, 0 months and 0 days, which the constructor still counts as
     * not past three.
     */
    private boolean isThirdBirthday(int y, int m, int d) {
        return y == 3 && m == 0 && d == 0;
    }
}
