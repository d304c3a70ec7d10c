// Part of the stand-in for the app's servers (see ApiServer): vaccines (/vaccine/*). The schedule (which
// vaccines, due at what age in months) is content a real server's editors make: tests put it in with
// addVaccine, and the vaccines a parent may add beyond it (the options) with addOption. A baby's list
// (/vaccine/list/v2) is the schedule grouped by age, each vaccine with the baby's own record of it (item id,
// status, date) where there is one, and the baby's own vaccines (options added, or added by name) after it,
// with the options (adding one the baby has again changes the baby's record of it); the baby's record of a scheduled vaccine is made when it is first listed. Add, update, change and remove keep those records and move the baby's
// vaccTime, which the app compares with the time of its last list.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.vaccine.BabyVaccineListRes;
import com.dw.btime.dto.vaccine.IVaccine;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.dto.vaccine.VaccineGroup;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VaccineArea extends Area {
    /** vaccId -> the vaccine of the schedule */
    public final Map<Integer, VaccineDetail> schedule = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** vaccId -> a vaccine a parent may add to a baby's schedule */
    public final Map<Integer, VaccineDetail> options = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** bid -> the baby's vaccine records (each with its item id) */
    public final Map<Long, List<VaccineDetail>> records = new ConcurrentHashMap<>();

    VaccineArea(ApiServer server) {
        super(server, "/vaccine/");
        server.babies.onMerge.add((from, to) -> {
            for (VaccineDetail record : records.getOrDefault(from, new ArrayList<>())) {
                if (record.getVaccId() == null || record(to, record.getVaccId(), 0) == null) {
                    records(to).add(record);
                }
            }
            records.remove(from);
            changed(to);
        });
    }

    /** Puts a vaccine into the schedule: due at startMonth (of age), dose times of allTimes. */
    public void addVaccine(int vaccId, String name, int startMonth, int times, int allTimes) {
        VaccineDetail vaccine = new VaccineDetail();
        vaccine.setVaccId(vaccId);
        vaccine.setName(name);
        vaccine.setStartTime(startMonth);
        vaccine.setEndTime(startMonth + 1);
        vaccine.setTimes(times);
        vaccine.setAllTimes(allTimes);
        vaccine.setStatus(IVaccine.VACCINE_STATE_NONE);
        schedule.put(vaccId, vaccine);
    }

    /** Offers a vaccine a parent may add (beyond the schedule), due at startMonth (of age). */
    public void addOption(int vaccId, String name, int startMonth) {
        VaccineDetail vaccine = new VaccineDetail();
        vaccine.setVaccId(vaccId);
        vaccine.setName(name);
        vaccine.setStartTime(startMonth);
        vaccine.setEndTime(startMonth + 1);
        vaccine.setStatus(IVaccine.VACCINE_STATE_NONE);
        options.put(vaccId, vaccine);
    }

    /** the baby's record of a vaccine of the schedule (vaccId) or of its own (itemId), or null */
    public VaccineDetail record(long bid, int vaccId, long itemId) {
        for (VaccineDetail record : records(bid)) {
            if (itemId > 0 ? record.getItemId() == itemId : record.getVaccId() != null && record.getVaccId() == vaccId) {
                return record;
            }
        }
        return null;
    }

    private List<VaccineDetail> records(long bid) {
        return records.computeIfAbsent(bid, key -> new CopyOnWriteArrayList<>());
    }

    private void changed(long bid) {
        BabyData baby = server.babies.babies.get(bid);
        if (baby != null) {
            baby.setVaccTime(new Date());
        }
    }

    @Override
    protected Object answer(Call call) {
        long bid = call.param("bid", 0L);
        if (call.path.startsWith("/vaccine/") && server.babies.relative(bid, call.uid) == null) {
            return Call.error(BabyArea.RC_NOT_RELATIVE);
        }
        switch (call.path) {
            case "/vaccine/list/v2": {
                TreeMap<Integer, VaccineGroup> groups = new TreeMap<>();
                for (VaccineDetail vaccine : schedule.values()) {
                    VaccineDetail item = copy(vaccine, VaccineDetail.class);
                    VaccineDetail record = record(bid, vaccine.getVaccId(), 0);
                    if (record == null) {
                        // the baby's schedule: each vaccine of it gets the baby's record on first listing
                        record = new VaccineDetail();
                        record.setItemId(newId());
                        record.setVaccId(vaccine.getVaccId());
                        record.setStatus(IVaccine.VACCINE_STATE_UNCOMPLETEED);
                        records(bid).add(record);
                    }
                    item.setItemId(record.getItemId());
                    item.setStatus(record.getStatus());
                    item.setVaccDate(record.getVaccDate());
                    group(groups, vaccine.getStartTime()).getVaccineList().add(item);
                }
                List<VaccineGroup> list = new ArrayList<>(groups.values());
                List<VaccineDetail> own = new ArrayList<>();
                for (VaccineDetail record : records(bid)) {
                    VaccineDetail option = record.getVaccId() == null ? null : options.get(record.getVaccId());
                    if (option != null) { // an option the baby has: the option with the baby's record of it
                        VaccineDetail item = copy(option, VaccineDetail.class);
                        item.setItemId(record.getItemId());
                        item.setStatus(record.getStatus());
                        item.setVaccDate(record.getVaccDate());
                        item.setDesc(record.getDesc());
                        own.add(item);
                    } else if (record.getVaccId() == null || !schedule.containsKey(record.getVaccId())) {
                        own.add(record);
                    }
                }
                if (!own.isEmpty()) {
                    VaccineGroup group = new VaccineGroup();
                    group.setTitle("Optional vaccines");
                    group.setTime(groups.isEmpty() ? 0 : groups.lastKey());
                    group.setVaccineList(own);
                    list.add(group);
                }
                BabyVaccineListRes res = new BabyVaccineListRes();
                res.setList(list);
                res.setOptionList(new ArrayList<>(options.values()));
                return res;
            }
            case "/vaccine/baby/item/add/v2": {
                List<VaccineDetail> posted = call.body(new TypeToken<List<VaccineDetail>>() {}.getType());
                for (VaccineDetail detail : posted) {
                    VaccineDetail record = detail.getVaccId() == null ? null : record(bid, detail.getVaccId(), 0);
                    if (record == null) {
                        record = new VaccineDetail();
                        record.setItemId(newId());
                        record.setVaccId(detail.getVaccId());
                        records(bid).add(record);
                    }
                    apply(record, detail);
                }
                changed(bid);
                return answer(new Call("GET", "/vaccine/list/v2", call.query, new byte[0], call.uid));
            }
            case "/vaccine/baby/item/update/v2":
            case "/vaccine/baby/item/change": {
                List<VaccineDetail> posted = call.body(new TypeToken<List<VaccineDetail>>() {}.getType());
                for (VaccineDetail detail : posted) {
                    VaccineDetail record = record(bid, detail.getVaccId() == null ? 0 : detail.getVaccId(),
                            detail.getItemId() == null ? 0 : detail.getItemId());
                    if (record == null) {
                        return Call.error(IActivity.ERR_ACT_NOT_EXIST);
                    }
                    apply(record, detail);
                }
                changed(bid);
                return new CommonRes();
            }
            case "/vaccine/baby/item/remove/v2": {
                VaccineDetail record = record(bid, call.param("vaccId", 0), call.param("itemId", 0L));
                if (record == null) {
                    return Call.error(IActivity.ERR_ACT_NOT_EXIST);
                }
                records(bid).remove(record);
                changed(bid);
                return new CommonRes();
            }
            default:
                return null;
        }
    }

    /** writes the fields the app posts for a baby's vaccine into its record */
    private static void apply(VaccineDetail record, VaccineDetail posted) {
        record.setStatus(posted.getStatus() != null ? posted.getStatus() : record.getStatus());
        record.setVaccDate(posted.getVaccDate() != null ? posted.getVaccDate() : record.getVaccDate());
        record.setName(posted.getName() != null ? posted.getName() : record.getName());
        record.setDesc(posted.getDesc() != null ? posted.getDesc() : record.getDesc());
        record.setChangeType(posted.getChangeType() != null ? posted.getChangeType() : record.getChangeType());
    }

    private static VaccineGroup group(TreeMap<Integer, VaccineGroup> groups, Integer month) {
        int age = month == null ? 0 : month;
        VaccineGroup group = groups.get(age);
        if (group == null) {
            group = new VaccineGroup();
            group.setTime(age);
            group.setTitle(age == 0 ? "At birth" : age == 1 ? "1 month" : age + " months");
            group.setVaccineList(new ArrayList<>());
            groups.put(age, group);
        }
        return group;
    }
}
