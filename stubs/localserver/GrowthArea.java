// Part of the stand-in for the app's servers (see ApiServer): a baby's growth records (/growth/*), height
// and weight (and head) by date. Each record has an id and an update time; a deleted record stays as a
// tombstone (status 1) so that /growth/get/v1, which gives the records changed after the app's
// startUpdateTime in update order, tells the app to drop it. The baby's growthTime follows the last
// change, as the app compares it with the time of its last sync.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.btime.dto.growth.GrowthDataRes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GrowthArea extends Area {
    /** bid -> the baby's growth records, deleted ones with status 1 */
    public final Map<Long, List<GrowthData>> records = new ConcurrentHashMap<>();
    private long lastUpdate;

    GrowthArea(ApiServer server) {
        super(server, "/growth/");
        server.babies.onMerge.add((from, to) -> {
            for (GrowthData record : records.getOrDefault(from, new ArrayList<>())) {
                record.setBid(to);
                record.setUpdateTime(nextUpdate(to));
                list(to).add(record);
            }
            records.remove(from);
        });
    }

    /** the baby's records that are not deleted, by date */
    public List<GrowthData> current(long bid) {
        List<GrowthData> list = new ArrayList<>();
        for (GrowthData record : list(bid)) {
            if (record.getStatus() == null || record.getStatus() == 0) {
                list.add(record);
            }
        }
        list.sort(Comparator.comparing(GrowthData::getRecordTime));
        return list;
    }

    private List<GrowthData> list(long bid) {
        return records.computeIfAbsent(bid, key -> new CopyOnWriteArrayList<>());
    }

    private GrowthData find(long bid, long id) {
        for (GrowthData record : list(bid)) {
            if (record.getId() == id && (record.getStatus() == null || record.getStatus() == 0)) {
                return record;
            }
        }
        return null;
    }

    /** a new update time, later than every earlier one, also kept as the baby's growthTime */
    private synchronized Date nextUpdate(long bid) {
        lastUpdate = Math.max(lastUpdate + 1, System.currentTimeMillis());
        BabyData baby = server.babies.babies.get(bid);
        if (baby != null) {
            baby.setGrowthTime(new Date(lastUpdate));
        }
        return new Date(lastUpdate);
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/growth/get/v1": {
                long bid = call.param("bid", 0L);
                if (server.babies.relative(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                long after = call.param("startUpdateTime", 0L);
                List<GrowthData> changed = new ArrayList<>();
                for (GrowthData record : list(bid)) {
                    if (record.getUpdateTime().getTime() > after) {
                        changed.add(record);
                    }
                }
                changed.sort(Comparator.comparing(GrowthData::getUpdateTime));
                GrowthDataListRes res = new GrowthDataListRes();
                res.setList(new ArrayList<>(page(changed, call)));
                return res;
            }
            case "/growth/add": {
                GrowthData posted = call.body(GrowthData.class);
                long bid = posted.getBid() == null ? 0 : posted.getBid();
                if (server.babies.relative(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                posted.setId(newId());
                posted.setOwnerid(call.uid);
                posted.setStatus(0);
                if (posted.getRecordTime() == null) {
                    posted.setRecordTime(new Date());
                }
                posted.setUpdateTime(nextUpdate(bid));
                list(bid).add(posted);
                return reply(posted);
            }
            case "/growth/update": {
                GrowthData posted = call.body(GrowthData.class);
                long bid = posted.getBid() == null ? 0 : posted.getBid();
                GrowthData record = posted.getId() == null ? null : find(bid, posted.getId());
                if (record == null || server.babies.relative(bid, call.uid) == null) {
                    return Call.error(record == null ? IActivity.ERR_ACT_NOT_EXIST : BabyArea.RC_NOT_RELATIVE);
                }
                record.setHeight(posted.getHeight());
                record.setWeight(posted.getWeight());
                record.setHead(posted.getHead());
                record.setRecordTime(posted.getRecordTime() != null ? posted.getRecordTime() : record.getRecordTime());
                record.setUpdateTime(nextUpdate(bid));
                return reply(record);
            }
            case "/growth/delete": {
                long bid = call.param("bid", 0L);
                GrowthData record = find(bid, call.param("id", 0L));
                if (record == null || server.babies.relative(bid, call.uid) == null) {
                    return Call.error(record == null ? IActivity.ERR_ACT_NOT_EXIST : BabyArea.RC_NOT_RELATIVE);
                }
                record.setStatus(1);
                record.setUpdateTime(nextUpdate(bid));
                return reply(record);
            }
            default:
                return null;
        }
    }

    private static GrowthDataRes reply(GrowthData record) {
        GrowthDataRes res = new GrowthDataRes();
        res.setGrowthData(copy(record, GrowthData.class));
        return res;
    }
}
