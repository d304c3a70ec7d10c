// Part of the stand-in for the app's servers (see ApiServer): the pregnancy assistant (/pregnant/*).
// It keeps a pregnancy's weight records: the pre-pregnancy height and weight (type 1, which gives the
// BMI) and the weights measured during the pregnancy (type 0), each of which also becomes a record on
// the baby's timeline. The weight ranges suggested for each week follow from the BMI. It keeps the
// prenatal care visits a family records (ParentingArea lists them), with the checks and measurements
// the editors offer for a visit; and the birth packages: the editors' ones and a family's own, each
// pregnancy's list of those it chose, ticked off as they are packed, and the community category the
// editors give the packages' posts.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.ChildbirthPackagePostListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.parenting.ParentBabyDataRes;
import com.dw.btime.dto.pregnant.ChildPackageListBottomItem;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListBean;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.dto.pregnant.NewPrenatalCareDataRes;
import com.dw.btime.dto.pregnant.PregnantCareDataUpdateExam;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightListRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PregnantArea extends Area {
    /** the rc for a pregnancy the user is no relative of, or a record that isn't there */
    public static final int RC_NO_BABY = 7001;
    /** weight record types: measured during the pregnancy, and the pre-pregnancy height and weight */
    public static final int WEIGHT = 0, BEFORE = 1;
    /** a record's status: kept, or deleted (sent once more so clients drop it) */
    public static final int KEPT = 0, DELETED = 1;

    /** a birth package's type: the editors', or one a family added itself */
    public static final int PACKAGE_EDITORS = 0, PACKAGE_OWN = 1;

    /** wid -> weight record */
    public final Map<Long, PregnantWeight> weights = new ConcurrentHashMap<>();
    /** careId -> a prenatal care visit */
    public final Map<Long, PrenatalCareData> careData = new ConcurrentHashMap<>();
    /** the checks and the measurements the editors offer for a visit */
    public final List<PrenatalCareItem> careItems = new CopyOnWriteArrayList<>();
    public final List<PrenatalCareIndex> careIndexes = new CopyOnWriteArrayList<>();
    /** pkgId -> birth package (a family's own has its bid; status 1 once deleted) */
    public final Map<Long, ChildbirthPackage> packages = new ConcurrentHashMap<>();
    /** bid -> the packages on the pregnancy's list: pkgId -> ticked off */
    public final Map<Long, Map<Long, Boolean>> packageLists = new ConcurrentHashMap<>();
    /** the community category of the packages' posts, and the words its entry shows (the editors') */
    public volatile long packageTopicCid;
    public volatile String packageTopicTitle;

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

    /** Adds a check a visit may hold (its page at url, or null); gives its id. */
    public int addCareItem(String name, String url) {
        PrenatalCareItem item = new PrenatalCareItem();
        item.setId((int) newId());
        item.setName(name);
        item.setUrl(url);
        item.setStatus(0);
        careItems.add(item);
        return item.getId();
    }

    /** Adds a measurement a visit may hold, in the units it may be given in; gives its id. */
    public int addCareIndex(String name, String... units) {
        PrenatalCareIndex index = new PrenatalCareIndex();
        index.setId((int) newId());
        index.setName(name);
        index.setSuffixList(new ArrayList<>(Arrays.asList(units)));
        index.setSuffix(units.length > 0 ? units[0] : null);
        careIndexes.add(index);
        return index.getId();
    }

    /** Adds an editors' birth package (amount: how much of it, as shown); gives its id. */
    public long addBirthPackage(String title, String amount, String desc) {
        ChildbirthPackage pkg = new ChildbirthPackage();
        pkg.setPkgId(newId());
        pkg.setType(PACKAGE_EDITORS);
        pkg.setTitle(title);
        pkg.setAmount(amount);
        pkg.setDesc(desc);
        pkg.setStatus(KEPT);
        packages.put(pkg.getPkgId(), pkg);
        return pkg.getPkgId();
    }

    /** Names the community category of the birth packages' posts, and the words its entry shows. */
    public void setPackageTopic(long cid, String title) {
        packageTopicCid = cid;
        packageTopicTitle = title;
    }

    /** the pregnancy's prenatal care visits, by exam date */
    public List<PrenatalCareData> careOf(long bid) {
        List<PrenatalCareData> list = new ArrayList<>();
        for (PrenatalCareData data : careData.values()) {
            if (data.getBid() == bid) {
                list.add(data);
            }
        }
        list.sort(Comparator.comparing(PrenatalCareData::getExamDate));
        return list;
    }

    /** the birth packages a pregnancy may choose from: its family's own first, then the editors' */
    List<ChildbirthPackage> packagesFor(long bid) {
        List<ChildbirthPackage> list = new ArrayList<>();
        for (ChildbirthPackage pkg : packages.values()) {
            if (pkg.getStatus() == KEPT && (pkg.getType() == PACKAGE_EDITORS || pkg.getBid() == bid)) {
                list.add(seenFor(pkg, bid));
            }
        }
        list.sort(Comparator.comparing((ChildbirthPackage pkg) -> pkg.getType() == PACKAGE_OWN ? -pkg.getPkgId() : pkg.getPkgId()));
        return list;
    }

    /** a package as a pregnancy sees it: on its list or not, ticked off or not, how many lists hold it */
    ChildbirthPackage seenFor(ChildbirthPackage pkg, long bid) {
        ChildbirthPackage copy = copy(pkg, ChildbirthPackage.class);
        Boolean ticked = packageLists.getOrDefault(bid, Map.of()).get(pkg.getPkgId());
        copy.setBid(bid);
        copy.setIsAdd(ticked == null ? 0 : 1);
        copy.setIsCheck(ticked != null && ticked ? 1 : 0);
        int lists = 0;
        for (Map<Long, Boolean> list : packageLists.values()) {
            lists += list.containsKey(pkg.getPkgId()) ? 1 : 0;
        }
        copy.setPrepareNum(lists);
        return copy;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/pregnant/baby/item/add": {
                PrenatalCareData posted = call.body(PrenatalCareData.class);
                if (pregnancy(posted.getBid(), call.uid) == null || posted.getExamDate() == null) {
                    return Call.error(RC_NO_BABY);
                }
                PrenatalCareData data = copy(posted, PrenatalCareData.class);
                data.setId(newId());
                data.setCreateTime(new Date());
                return keep(data);
            }
            case "/pregnant/baby/data/update": {
                PrenatalCareData posted = call.body(PrenatalCareData.class);
                PrenatalCareData stored = posted.getId() == null ? null : careData.get(posted.getId());
                if (stored == null || pregnancy(stored.getBid(), call.uid) == null || posted.getExamDate() == null) {
                    return Call.error(RC_NO_BABY);
                }
                PrenatalCareData data = copy(posted, PrenatalCareData.class);
                data.setBid(stored.getBid());
                data.setLid(stored.getLid());
                data.setCreateTime(stored.getCreateTime());
                return keep(data);
            }
            case "/pregnant/baby/data/update/examdate": {
                PregnantCareDataUpdateExam exam = call.body(PregnantCareDataUpdateExam.class);
                PrenatalCareData stored = exam.careDataId == null ? null : careData.get(exam.careDataId);
                BabyData baby = stored == null ? null : pregnancy(stored.getBid(), call.uid);
                if (baby == null || exam.examTime == null) {
                    return Call.error(RC_NO_BABY);
                }
                stored.setExamDate(exam.examTime);
                // its week label follows the new date (the pregnancy's week on that day)
                stored.setName(ParentingArea.pregnancyWeek(ParentingArea.daysLeft(baby, exam.examTime.getTime())));
                // a visit only planned (status 0) is marked as held on its new date, as the app marks it
                if (stored.getStatus() == null || stored.getStatus() == 0) {
                    stored.setStatus(2);
                }
                return keep(stored);
            }
            case "/pregnant/baby/data/delete": {
                PrenatalCareData stored = careData.get(call.param("itemid", 0L));
                if (stored == null || stored.getBid() != call.param("bid", 0L) || pregnancy(stored.getBid(), call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                careData.remove(stored.getId());
                return new CommonRes();
            }
            case "/pregnant/care/items/get": {
                PrenatalCareItemListRes res = new PrenatalCareItemListRes();
                res.setList(new ArrayList<>(careItems));
                return res;
            }
            case "/pregnant/care/indexs/get": {
                PrenatalCareIndexListRes res = new PrenatalCareIndexListRes();
                res.setList(new ArrayList<>(careIndexes));
                return res;
            }
            case "/pregnant/setting/baby/get": {
                // the baby named (a pregnancy, or a baby born early, whose settings hold its due date), else the last pregnancy
                BabyData baby = call.param("bid") != null ? server.babies.view(call.param("bid", 0L), call.uid) : lastPregnancy(call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                ParentBabyDataRes res = new ParentBabyDataRes();
                res.setBabyData(baby);
                return res;
            }
            default:
                return answerPackages(call);
        }
    }

    /** keeps a visit as the server holds it: uploaded, its chosen checks the ones its row shows */
    private NewPrenatalCareDataRes keep(PrenatalCareData data) {
        data.setLocal(0);
        data.setUpdateTime(new Date());
        data.setShowItem(data.getItems());
        if (data.getReportList() != null) {
            for (PrenatalCareReportItem report : data.getReportList()) {
                report.setLocal(0);
            }
        }
        careData.put(data.getId(), data);
        NewPrenatalCareDataRes res = new NewPrenatalCareDataRes();
        res.setData(data);
        return res;
    }

    /** the user's last pregnancy (the one the app means when it names none), or null */
    BabyData lastPregnancy(long uid) {
        BabyData last = null;
        for (BabyData baby : server.babies.babiesOf(uid)) {
            last = BabyDataUtils.isPregnancy(baby) ? baby : last;
        }
        return last;
    }

    /** the birth packages: the lists, a family's own packages, choosing and ticking them off, their posts */
    private Object answerPackages(Call call) {
        switch (call.path) {
            case "/pregnant/childbirth/package/list/get":
            case "/pregnant/childbirth/package/list/for/baby/get": {
                long bid = call.param("bid", 0L);
                BabyData baby = call.param("bid") != null ? pregnancy(bid, call.uid) : lastPregnancy(call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                boolean chosen = call.path.endsWith("/for/baby/get");
                List<ChildbirthPackage> all = new ArrayList<>();
                int ticked = 0;
                for (ChildbirthPackage pkg : packagesFor(baby.getBID())) {
                    if (!chosen || pkg.getIsAdd() == 1) {
                        all.add(pkg);
                        ticked += pkg.getIsCheck();
                    }
                }
                int start = Math.min(call.param("startIndex", 0), all.size());
                ChildbirthPackageListRes res = new ChildbirthPackageListRes();
                res.setBabyData(baby);
                res.setPackages(new ArrayList<>(all.subList(start, (int) Math.min(all.size(), (long) start + call.param("count", all.size())))));
                res.setStartIndex(start + res.getPackages().size());
                res.setCount(all.size());
                res.setCheckCount(ticked);
                if (chosen && packageTopicTitle != null) {
                    ChildPackageListBottomItem topic = new ChildPackageListBottomItem();
                    topic.setTitle(packageTopicTitle);
                    topic.setAvatars(new ArrayList<>());
                    for (User user : packageTopicPosts(call.uid, 0, Integer.MAX_VALUE).getUsers()) {
                        if (user.getAvatar() != null) {
                            topic.getAvatars().add(user.getAvatar());
                        }
                    }
                    res.setBottomItem(topic);
                }
                return res;
            }
            case "/pregnant/childbirth/package/add": {
                // a family's own package: a new one (no pkgId), renamed, or deleted (status 1)
                ChildbirthPackage posted = call.body(ChildbirthPackage.class);
                long bid = posted.getBid() == null ? 0 : posted.getBid();
                if (pregnancy(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                ChildbirthPackage pkg;
                if (posted.getPkgId() == null) {
                    if (posted.getTitle() == null || posted.getTitle().trim().isEmpty()) {
                        return Call.error(RC_NO_BABY);
                    }
                    pkg = new ChildbirthPackage();
                    pkg.setPkgId(newId());
                    pkg.setType(PACKAGE_OWN);
                    pkg.setBid(bid);
                    pkg.setStatus(KEPT);
                    pkg.setTitle(posted.getTitle().trim());
                    packages.put(pkg.getPkgId(), pkg);
                } else {
                    pkg = packages.get(posted.getPkgId());
                    if (pkg == null || pkg.getType() != PACKAGE_OWN || pkg.getBid() != bid || pkg.getStatus() != KEPT) {
                        return Call.error(RC_NO_BABY);
                    }
                    if (posted.getStatus() != null && posted.getStatus() == DELETED) {
                        pkg.setStatus(DELETED);
                        packageLists.getOrDefault(bid, new ConcurrentHashMap<>()).remove(pkg.getPkgId());
                    } else if (posted.getTitle() != null && !posted.getTitle().trim().isEmpty()) {
                        pkg.setTitle(posted.getTitle().trim());
                    }
                }
                ChildbirthPackageRes res = new ChildbirthPackageRes();
                res.setChildbirthPackage(seenFor(pkg, bid));
                res.getChildbirthPackage().setStatus(pkg.getStatus());
                return res;
            }
            case "/pregnant/childbirth/package/list/operate": {
                // each package put on the pregnancy's list (isAdd 1), taken off it (0), ticked off or not (isCheck)
                ChildbirthPackageListBean bean = call.body(ChildbirthPackageListBean.class);
                List<ChildbirthPackage> posted = bean == null || bean.getPackages() == null ? new ArrayList<>() : bean.getPackages();
                for (ChildbirthPackage one : posted) {
                    long bid = one.getBid() == null ? 0 : one.getBid();
                    ChildbirthPackage pkg = one.getPkgId() == null ? null : packages.get(one.getPkgId());
                    if (pregnancy(bid, call.uid) == null || pkg == null || pkg.getStatus() != KEPT
                            || (pkg.getType() == PACKAGE_OWN && pkg.getBid() != bid)) {
                        return Call.error(RC_NO_BABY);
                    }
                }
                for (ChildbirthPackage one : posted) {
                    Map<Long, Boolean> list = packageLists.computeIfAbsent(one.getBid(), k -> new ConcurrentHashMap<>());
                    if (one.getIsAdd() != null && one.getIsAdd() == 1) {
                        list.putIfAbsent(one.getPkgId(), false);
                    } else if (one.getIsAdd() != null) {
                        list.remove(one.getPkgId());
                    }
                    if (one.getIsCheck() != null && list.containsKey(one.getPkgId())) {
                        list.put(one.getPkgId(), one.getIsCheck() == 1);
                    }
                }
                return new CommonRes();
            }
            case "/pregnant/childbirth/package/post/list/get": {
                int start = call.param("startIndex", 0);
                return packageTopicPosts(call.uid, start, call.param("count", 20));
            }
            default:
                return answerWeights(call);
        }
    }

    /** a page of the posts of the packages' category, newest first, with their authors */
    ChildbirthPackagePostListRes packageTopicPosts(long uid, int start, int count) {
        List<Post> all = packageTopicCid == 0 ? new ArrayList<>() : server.community.postsOf(packageTopicCid);
        List<Post> posts = new ArrayList<>();
        Set<Long> authors = new LinkedHashSet<>();
        for (Post post : all.subList(Math.min(start, all.size()), (int) Math.min(all.size(), (long) start + count))) {
            posts.add(server.community.seenBy(post, uid));
            authors.add(post.getUid());
        }
        List<User> users = new ArrayList<>();
        for (long author : authors) {
            users.add(server.community.user(author, uid));
        }
        ChildbirthPackagePostListRes res = new ChildbirthPackagePostListRes();
        res.setPosts(posts);
        res.setUsers(users);
        res.setStartIndex(start + posts.size());
        return res;
    }

    /** the weight records */
    private Object answerWeights(Call call) {
        switch (call.path) {
            case "/pregnant/weight/add": {
                PregnantWeight posted = call.body(PregnantWeight.class);
                BabyData baby = pregnancy(posted.getBid(), call.uid);
                if (baby == null || !valid(posted)) {
                    return Call.error(RC_NO_BABY);
                }
                PregnantWeight weight = copy(posted, PregnantWeight.class);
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
