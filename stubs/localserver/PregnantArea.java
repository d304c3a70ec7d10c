// Part of the stand-in for the app's servers (see ApiServer): the pregnancy assistant (/pregnant/*).
// It keeps a pregnancy's weight records: the pre-pregnancy height and weight (type 1, which gives the
// BMI) and the weights measured during the pregnancy (type 0), each of which also becomes a record on
// the baby's timeline. The weight ranges suggested for each week follow from the BMI.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightListRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PregnantArea extends Area {
    /** the rc for a pregnancy the user is no relative of, or a record that isn't there */
    public static final int RC_NO_BABY = 7001;
    /** weight record types: measured during the pregnancy, and the pre-pregnancy height and weight */
    public static final int WEIGHT = 0, BEFORE = 1;
    /** a record's status: kept, or deleted (sent once more so clients drop it) */
    public static final int KEPT = 0, DELETED = 1;

    /** wid -> weight record */
    public final Map<Long, PregnantWeight> weights = new ConcurrentHashMap<>();

    PregnantArea(ApiServer server) {
        super(server, "/pregnant/");
    }

    /** the pregnancy's weight records that are kept, oldest first */
    public List<PregnantWeight> weightsOf(long bid) {
        List<PregnantWeight> list = new ArrayList<>();
        for (PregnantWeight weight : weights.values()) {
            if (weight.getBid() == bid && weight.getStatus() == KEPT) {
                list.add(weight);
            }
        }
        list.sort(Comparator.comparing(PregnantWeight::getUpdateTime));
        return list;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/pregnant/weight/add": {
                PregnantWeight posted = call.body(PregnantWeight.class);
                BabyData baby = pregnancy(posted.getBid(), call.uid);
                if (baby == null || !valid(posted)) {
                    return Call.error(RC_NO_BABY);
                }
                PregnantWeight weight = ParentingArea.copy(posted, PregnantWeight.class);
                weight.setWid(newId());
                weight.setUid(call.uid);
                weight.setCreateTime(new Date());
                PregnantWeightRes res = new PregnantWeightRes();
                res.setWeight(keep(weight, baby, call.uid));
                res.setActivity(weight.getActid() == null ? null : server.actis.activities.get(weight.getActid()));
                return res;
            }
            case "/pregnant/weight/update": {
                PregnantWeight posted = call.body(PregnantWeight.class);
                PregnantWeight stored = posted.getWid() == null ? null : weights.get(posted.getWid());
                BabyData baby = stored == null ? null : pregnancy(stored.getBid(), call.uid);
                if (baby == null || !valid(posted)) {
                    return Call.error(RC_NO_BABY);
                }
                stored.setWeight(posted.getWeight());
                stored.setHeight(posted.getHeight());
                if (posted.getRecordTime() != null) {
                    stored.setRecordTime(posted.getRecordTime());
                }
                PregnantWeightRes res = new PregnantWeightRes();
                res.setWeight(keep(stored, baby, call.uid));
                res.setActivity(stored.getActid() == null ? null : server.actis.activities.get(stored.getActid()));
                return res;
            }
            case "/pregnant/weight/status/update": {
                PregnantWeight stored = weights.get(call.param("wid", 0L));
                if (stored == null || pregnancy(stored.getBid(), call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                stored.setStatus(call.param("status", DELETED));
                stored.setUpdateTime(System.currentTimeMillis());
                if (stored.getActid() != null && server.actis.activities.containsKey(stored.getActid())) {
                    server.actis.activities.get(stored.getActid()).setStatus(IActivity.ACTIVITY_STATUS_DELETE);
                }
                PregnantWeightRes res = new PregnantWeightRes();
                res.setWeight(stored);
                return res;
            }
            case "/pregnant/weight/list/get": {
                long bid = call.param("bid", 0L);
                if (pregnancy(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                // the records changed after updateTime (deleted ones too), in the order they changed
                long since = call.param("updateTime", 0L);
                List<PregnantWeight> changed = new ArrayList<>();
                for (PregnantWeight weight : weights.values()) {
                    if (weight.getBid() == bid && weight.getUpdateTime() > since) {
                        changed.add(weight);
                    }
                }
                changed.sort(Comparator.comparing(PregnantWeight::getUpdateTime));
                int start = call.param("startIndex", 0);
                int count = call.param("count", changed.size());
                PregnantWeightListRes res = new PregnantWeightListRes();
                res.setWeights(new ArrayList<>(changed.subList(Math.min(start, changed.size()), Math.min(start + count, changed.size()))));
                res.setStartIndex(start + res.getWeights().size());
                return res;
            }
            case "/pregnant/weight/suggest/range/list/get": {
                long bid = call.param("bid", 0L);
                if (pregnancy(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                PregnantWeightSuggestRangeListRes res = new PregnantWeightSuggestRangeListRes();
                res.setRanges(ranges(bid));
                return res;
            }
            default:
                return null;
        }
    }

    /** the pregnancy as the user sees it, or null when it is none of the user's or not a pregnancy */
    private BabyData pregnancy(Long bid, long uid) {
        BabyData baby = bid == null ? null : server.babies.view(bid, uid);
        return baby != null && BabyDataUtils.isPregnancy(baby) ? baby : null;
    }

    /** a weight in grams from 30 to 150 kg; a pre-pregnancy record also has a height (tenths of cm) */
    static boolean valid(PregnantWeight weight) {
        int type = weight.getType() == null ? WEIGHT : weight.getType();
        boolean grams = weight.getWeight() != null && weight.getWeight() >= 30000 && weight.getWeight() <= 150000;
        return type == BEFORE ? grams && weight.getHeight() != null && weight.getHeight() >= 500 && weight.getHeight() <= 3000
                : grams && weight.getRecordTime() != null;
    }

    /** keeps the record: a pre-pregnancy record gets its BMI, a weight its record on the timeline */
    private PregnantWeight keep(PregnantWeight weight, BabyData baby, long uid) {
        int type = weight.getType() == null ? WEIGHT : weight.getType();
        weight.setType(type);
        weight.setStatus(KEPT);
        weight.setUpdateTime(System.currentTimeMillis());
        if (type == BEFORE) {
            double meters = weight.getHeight() / 1000.0;
            double bmi = weight.getWeight() / 1000.0 / (meters * meters);
            weight.setBmi(Math.round(bmi * 10) / 10.0);
            weight.setBmiRange(bmi < 18.5 ? "underweight" : bmi < 25 ? "normal" : bmi < 30 ? "overweight" : "obese");
        } else {
            Activity act = weight.getActid() == null ? null : server.actis.activities.get(weight.getActid());
            String des = String.format(Locale.US, "%.1f kg", weight.getWeight() / 1000.0);
            if (act == null) {
                // a record of the baby's timeline holding the weight as its one item
                act = server.actis.addText(baby.getBID(), uid, des, weight.getRecordTime());
                ActivityItem item = new ActivityItem();
                item.setActid(act.getActid());
                item.setItemid(newId());
                item.setType(IActivity.ITEM_TYPE_PREWEIGHT);
                act.getItemList().add(item);
                act.setItemNum(1);
                weight.setActid(act.getActid());
            }
            act.setActiTime(weight.getRecordTime());
            act.setDes(des);
            act.getItemList().get(0).setData(GsonUtil.createGson().toJson(weight));
            act.setUpdateTime(new Date());
        }
        weights.put(weight.getWid(), weight);
        return weight;
    }

    /**
     * The weight to reach in each week from 1 to 40, from the pre-pregnancy weight and BMI: the
     * total gain suggested for the BMI (in kg: under 18.5 12.5-18, to 25 11.5-16, to 30 7-11.5, then
     * 5-9), 0.5 to 2 kg of it by week 13 and the rest evenly to week 40. Empty without a
     * pre-pregnancy record.
     */
    List<PregnantWeightSuggestRange> ranges(long bid) {
        PregnantWeight before = null;
        for (PregnantWeight weight : weightsOf(bid)) {
            if (weight.getType() == BEFORE) {
                before = weight;
            }
        }
        List<PregnantWeightSuggestRange> ranges = new ArrayList<>();
        if (before == null) {
            return ranges;
        }
        double bmi = before.getBmi();
        double low = bmi < 18.5 ? 12.5 : bmi < 25 ? 11.5 : bmi < 30 ? 7 : 5;
        double high = bmi < 18.5 ? 18 : bmi < 25 ? 16 : bmi < 30 ? 11.5 : 9;
        for (int week = 1; week <= 40; week++) {
            double share = week <= 13 ? week / 13.0 : (week - 13) / 27.0;
            double lowGain = week <= 13 ? 0.5 * share : 0.5 + (low - 0.5) * share;
            double highGain = week <= 13 ? 2 * share : 2 + (high - 2) * share;
            PregnantWeightSuggestRange range = new PregnantWeightSuggestRange();
            range.setWeek(week);
            range.setLowWeight((int) Math.round(before.getWeight() + lowGain * 1000));
            range.setHighWeight((int) Math.round(before.getWeight() + highGain * 1000));
            ranges.add(range);
        }
        return ranges;
    }
}
