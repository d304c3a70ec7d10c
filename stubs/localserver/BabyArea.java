// Part of the stand-in for the app's servers (see ApiServer): babies and their relatives (/baby/*, and
// the per-baby invitation templates of /commons/baby/). A baby is kept once; each user who may see it
// has a Relative record (right, relationship, title). A user's view of a baby is the baby with that
// user's right and relationship filled in. A baby's creator invites with the baby's code (9-12
// digits, as the app checks it); a user who sends the code becomes a relative who may add records.
// A merge moves one baby's relatives and records (growth, vaccines, timeline records, and whatever other
// areas hold for it through onMerge) into another and removes the first.
// A relative leaves (or the creator removes one); the creator leaves only by handing the baby to another
// relative, or, as its last relative, deletes it. Each user's babies on top are kept as the user's order
// of them; a baby's QR code (reset by the creator) adds the user who scans it; a new baby's creator is
// offered the relatives of the creator's other babies (kept until the creator adds them).
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.dto.IBabyConfig;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.InvitationRelativeRes;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.baby.InviteContentListRes;
import com.dw.btime.dto.baby.InviteTempRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.QrCode;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.RelationshipCodeListRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BabyArea extends Area {
    /** the rc the app takes for a user who is not the baby's relative (ERR_RELATIONSHIP_NOT_EXISTED) */
    public static final int RC_NOT_RELATIVE = 7002;
    /** the rc for a change only the baby's creator may make (ERR_MUST_OPERATED_BY_OWNER) */
    public static final int RC_NOT_OWNER = 3002;
    /** the rc for a user who is the baby's relative already (ERR_RELATIONSHIP_EXISTED) */
    public static final int RC_RELATIONSHIP_EXISTED = 7001;
    /** the rc for an invitation code that no baby has (ERR_INVITATION_INVALID) */
    public static final int RC_INVITATION_INVALID = 7006;

    /** bid -> the baby (right and relationship are kept per user in relatives) */
    public final Map<Long, BabyData> babies = new ConcurrentHashMap<>();
    /** bid -> the baby's relatives, the creator first */
    public final Map<Long, List<Relative>> relatives = new ConcurrentHashMap<>();
    /** invitation code -> bid */
    public final Map<String, Long> inviteCodes = new ConcurrentHashMap<>();
    /** bid -> the invitation templates the app fills in (content a real server's editors make) */
    public final Map<Long, InviteTempRes> inviteTemplates = new ConcurrentHashMap<>();
    /** the relationships a relative may choose (content a real server's editors make; empty: the app's own list) */
    public final List<RelationshipCode> relationshipCodes = new CopyOnWriteArrayList<>();
    /** "uid-from-to" -> the merge's status (IBaby.MERGE_BABY_STATUS_*) */
    public final Map<String, Integer> merges = new ConcurrentHashMap<>();
    /** "uid/bid" -> the order of a baby the user put on top of the list (the highest first) */
    public final Map<String, Integer> orders = new ConcurrentHashMap<>();
    /** QR code -> bid */
    public final Map<String, Long> qrCodes = new ConcurrentHashMap<>();
    /** bid -> the invitation texts the app shares (content a real server's editors make) */
    public final Map<Long, List<InviteContentInfo>> inviteContents = new ConcurrentHashMap<>();
    /** a relative offered to a new baby's creator (offerKey) -> the relative's uid */
    public final Map<String, Long> offers = new ConcurrentHashMap<>();
    /** what other areas do when a merge moves baby "from" into baby "to" (from, to) */
    public final List<java.util.function.BiConsumer<Long, Long>> onMerge = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    BabyArea(ApiServer server) {
        super(server, "/baby/", "/commons/baby/");
    }

    /** Adds a born baby that uid created (as mother); gives its bid. gender is "m" or "f". */
    public long addBaby(long uid, String name, Date birthday, String gender) {
        BabyData baby = new BabyData();
        baby.setNickName(name);
        baby.setBirthday(birthday);
        baby.setGender(gender);
        baby.setRelationship(10);
        return create(uid, baby, null).getBID();
    }

    /** Adds a pregnancy baby due at edc that uid created (as mother); gives its bid. */
    public long addPregnancy(long uid, Date edc) {
        BabyData baby = new BabyData();
        baby.setNickName("pregnancy");
        baby.setBirthday(edc);
        baby.setEdcTime(edc);
        baby.setGender("n");
        baby.setRelationship(10);
        return create(uid, baby, null).getBID();
    }

    /** the user's relative record of the baby, or null when the user is none of its relatives */
    public Relative relative(long bid, long uid) {
        for (Relative relative : relatives.getOrDefault(bid, new ArrayList<>())) {
            if (relative.getUID() == uid) {
                return relative;
            }
        }
        return null;
    }

    /** the babies the user is a relative of, as that user sees them */
    public List<BabyData> babiesOf(long uid) {
        List<BabyData> list = new ArrayList<>();
        for (Long bid : babies.keySet()) {
            BabyData baby = view(bid, uid);
            if (baby != null) {
                list.add(baby);
            }
        }
        list.sort((a, b) -> Long.compare(a.getBID(), b.getBID()));
        return list;
    }

    /**
     * The user's stage, as the app reads babyBirthday and babyType where a user posts or is shown: the
     * user's youngest baby (the latest date) with its type, the date a born baby's birthday and a
     * pregnancy's (type 1) due date; both null for a user with no baby. set takes (date, type).
     */
    public void stage(long uid, java.util.function.BiConsumer<Date, Integer> set) {
        java.util.function.Function<BabyData, Date> date = baby -> Integer.valueOf(IBabyConfig.BABY_TYPE_PREGNANT).equals(baby.getBabyType()) ? baby.getEdcTime() : baby.getBirthday();
        BabyData baby = babiesOf(uid).stream().filter(b -> date.apply(b) != null).max(java.util.Comparator.comparing(date)).orElse(null);
        set.accept(baby == null ? null : date.apply(baby), baby == null ? null : baby.getBabyType());
    }

    /** the baby as the user sees it (a copy with the user's right and relationship), or null */
    public BabyData view(long bid, long uid) {
        BabyData stored = babies.get(bid);
        Relative relative = relative(bid, uid);
        if (stored == null || relative == null) {
            return null;
        }
        BabyData baby = copy(stored, BabyData.class);
        baby.setRight(relative.getRight());
        baby.setRelationship(relative.getRelationship());
        baby.setRelativesNum(relatives.get(bid).size());
        baby.setBabyOrder(orders.get(uid + "/" + bid));
        return baby;
    }

    /** keeps a new baby with uid as its creator (right 1); title is the creator's name for the relation */
    private BabyData create(long uid, BabyData posted, String title) {
        BabyData baby = copy(posted, BabyData.class);
        long bid = newId();
        baby.setBID(bid);
        baby.setCreator(uid);
        baby.setRegTime(new Date());
        baby.setActiNum(0);
        boolean pregnancy = baby.getEdcTime() != null && baby.getEdcTime().after(new Date()) && "n".equals(baby.getGender());
        baby.setBabyType(pregnancy ? IBabyConfig.BABY_TYPE_PREGNANT : IBabyConfig.BABY_TYPE_NORMAL);
        baby.setSecret(Long.toString(bid, 36).toUpperCase());
        babies.put(bid, baby);
        relatives.put(bid, new CopyOnWriteArrayList<>());
        addRelative(bid, uid, posted.getRelationship(), title, IBabyConfig.RELATIVE_RIGHT_ALL);
        return baby;
    }

    /** makes uid a relative of the baby with the given right */
    public Relative addRelative(long bid, long uid, Integer relationship, String title, int right) {
        Relative relative = new Relative();
        relative.setID(newId());
        relative.setBID(bid);
        relative.setUID(uid);
        relative.setRelationship(relationship);
        relative.setTitle(title);
        relative.setRight(right);
        relative.setCreateTime(new Date());
        relative.setVisitNum(0);
        relatives.get(bid).add(relative);
        return relative;
    }

    /** the baby's invitation code, made on first use */
    public synchronized String inviteCode(long bid) {
        for (Map.Entry<String, Long> entry : inviteCodes.entrySet()) {
            if (entry.getValue() == bid) {
                return entry.getKey();
            }
        }
        return resetInviteCode(bid);
    }

    /** gives the baby a new invitation code; the old one no longer works */
    public synchronized String resetInviteCode(long bid) {
        inviteCodes.values().removeIf(value -> value == bid);
        String code;
        do {
            code = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
        } while (inviteCodes.containsKey(code));
        inviteCodes.put(code, bid);
        return code;
    }

    /** moves baby from's relatives and records into baby to and removes from (uid must create both) */
    public void merge(long from, long to) {
        for (Relative relative : relatives.get(from)) {
            if (relative(to, relative.getUID()) == null) {
                relative.setBID(to);
                relatives.get(to).add(relative);
            }
        }
        for (java.util.function.BiConsumer<Long, Long> action : onMerge) {
            action.accept(from, to);
        }
        babies.remove(from);
        relatives.remove(from);
        inviteCodes.values().removeIf(value -> value == from);
    }

    private boolean canEdit(long bid, long uid) {
        Relative relative = relative(bid, uid);
        return relative != null && relative.getRight() != null && relative.getRight() != IBabyConfig.RELATIVE_RIGHT_READ_ONLY;
    }

    boolean isCreator(long bid, long uid) {
        Relative relative = relative(bid, uid);
        return relative != null && relative.getRight() != null && relative.getRight() == IBabyConfig.RELATIVE_RIGHT_ALL;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/baby/new": {
                BabyData baby = create(call.uid, call.body(BabyData.class), call.encodedParam("title"));
                NewBabyRes res = new NewBabyRes();
                res.setBID(baby.getBID());
                res.setBabyData(view(baby.getBID(), call.uid));
                res.setRelative(relative(baby.getBID(), call.uid));
                res.setRelativeInfos(offer(baby.getBID(), call.uid));
                return res;
            }
            case "/baby/and/litclass/list/get": {
                LitClassAndBabyListRes res = new LitClassAndBabyListRes();
                res.setBabyDatas(new ArrayList<>(babiesOf(call.uid)));
                res.setLitClasses(server.litclass.classesOf(call.uid));
                return res;
            }
            case "/baby/info/get": {
                BabyData baby = view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                BabyDataRes res = new BabyDataRes();
                res.setBabyData(baby);
                res.setRelatives(new ArrayList<>(relatives.get(baby.getBID())));
                return res;
            }
            case "/baby/info/update": {
                BabyData posted = call.body(BabyData.class);
                long bid = posted.getBID() == null ? 0 : posted.getBID();
                if (!canEdit(bid, call.uid)) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                BabyData baby = babies.get(bid);
                baby.setNickName(posted.getNickName() != null ? posted.getNickName() : baby.getNickName());
                baby.setBirthday(posted.getBirthday() != null ? posted.getBirthday() : baby.getBirthday());
                baby.setGender(posted.getGender() != null ? posted.getGender() : baby.getGender());
                baby.setAvatar(posted.getAvatar() != null ? posted.getAvatar() : baby.getAvatar());
                baby.setCover(posted.getCover() != null ? posted.getCover() : baby.getCover());
                baby.setBlood(posted.getBlood() != null ? posted.getBlood() : baby.getBlood());
                baby.setEdcTime(posted.getEdcTime() != null ? posted.getEdcTime() : baby.getEdcTime());
                BabyDataRes res = new BabyDataRes();
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            case "/baby/relative/list/get": {
                long bid = call.param("bid", 0L);
                if (relative(bid, call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                RelativeListRes res = new RelativeListRes();
                res.setList(new ArrayList<>(relatives.get(bid)));
                return res;
            }
            case "/baby/relative/visited": {
                Relative relative = relative(call.param("bid", 0L), call.uid);
                if (relative == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                relative.setVisitNum((relative.getVisitNum() == null ? 0 : relative.getVisitNum()) + 1);
                relative.setVisitTime(new Date());
                return new CommonRes();
            }
            case "/baby/relative/code/list": {
                if (relative(call.param("bid", 0L), call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                RelationshipCodeListRes res = new RelationshipCodeListRes();
                res.setList(new ArrayList<>(relationshipCodes));
                return res;
            }
            case "/baby/relative/info/update": {
                Relative posted = call.body(Relative.class);
                Relative relative = posted.getBID() == null ? null : relative(posted.getBID(), posted.getUID() == null ? 0 : posted.getUID());
                if (relative == null || (relative.getUID() != call.uid && !isCreator(relative.getBID(), call.uid))) {
                    return Call.error(relative == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                relative.setRelationship(posted.getRelationship() != null ? posted.getRelationship() : relative.getRelationship());
                relative.setTitle(posted.getTitle() != null ? posted.getTitle() : relative.getTitle());
                relative.setRsName(posted.getRsName()); // the name of a relationship of his own (1000), as the app posts it
                RelativeRes res = new RelativeRes();
                res.setRelative(relative);
                return res;
            }
            case "/baby/info/inviteCode/get":
            case "/baby/v1/invitation/code/reset": {
                long bid = call.param("bid", 0L);
                if (!isCreator(bid, call.uid)) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                StringRes res = new StringRes();
                res.setValue(call.path.endsWith("reset") ? resetInviteCode(bid) : inviteCode(bid));
                return res;
            }
            case "/baby/invitecode/send":
                return isCreator(call.param("bid", 0L), call.uid) ? new CommonRes() : Call.error(RC_NOT_OWNER);
            case "/commons/baby/invite/temp/get": {
                long bid = call.param("bid", 0L);
                if (relative(bid, call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                InviteTempRes template = inviteTemplates.get(bid);
                return template != null ? copy(template, InviteTempRes.class) : new InviteTempRes();
            }
            case "/baby/relative/add/current_user": {
                Long bid = inviteCodes.get(String.valueOf(call.encodedParam("inviteCode")).trim());
                if (bid == null) {
                    return Call.error(RC_INVITATION_INVALID);
                }
                if (relative(bid, call.uid) != null) {
                    return Call.error(RC_RELATIONSHIP_EXISTED);
                }
                BindRelativeRes res = new BindRelativeRes();
                res.setRelative(addRelative(bid, call.uid, null, null, IBabyConfig.RELATIVE_RIGHT_WRITE));
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            case "/baby/meger/start": {
                long from = call.param("from", 0L);
                long to = call.param("to", 0L);
                if (from == to || !isCreator(from, call.uid) || !isCreator(to, call.uid)) {
                    return Call.error(RC_NOT_OWNER);
                }
                String key = call.uid + "-" + from + "-" + to;
                merges.put(key, IBaby.MERGE_BABY_STATUS_DOING);
                merge(from, to);
                merges.put(key, IBaby.MERGE_BABY_STATUS_DONE);
                BabyMegerRes res = new BabyMegerRes();
                res.setStatus(merges.get(key));
                return res;
            }
            case "/baby/meger/check": {
                BabyMegerRes res = new BabyMegerRes();
                res.setStatus(merges.getOrDefault(call.uid + "-" + call.param("from") + "-" + call.param("to"),
                        IBaby.MERGE_BABY_STATUS_NO_TASK));
                return res;
            }
            case "/baby/born": {
                // the creator's pregnancy becomes a born baby with its name, gender, birthday and birth data
                BabyData posted = call.body(BabyData.class);
                long bid = posted.getBID() == null ? 0 : posted.getBID();
                if (!isCreator(bid, call.uid)) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                BabyData baby = babies.get(bid);
                baby.setNickName(posted.getNickName());
                baby.setGender(posted.getGender());
                baby.setBirthday(posted.getBirthday());
                baby.setDeliveryWay(posted.getDeliveryWay());
                baby.setWeight(posted.getWeight());
                baby.setBabyType(IBabyConfig.BABY_TYPE_NORMAL);
                BabyDataRes res = new BabyDataRes();
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            case "/baby/info/list/get": {
                // the user's born babies, for a tool
                List<BabyInfo> list = new ArrayList<>();
                for (BabyData baby : babiesOf(call.uid)) {
                    if (baby.getBabyType() == null || baby.getBabyType() != IBabyConfig.BABY_TYPE_PREGNANT) {
                        BabyInfo info = new BabyInfo();
                        info.setBabyData(baby);
                        list.add(info);
                    }
                }
                BabyInfoListRes res = new BabyInfoListRes();
                res.setList(list);
                res.setType(call.param("type", 0));
                return res;
            }
            case "/baby/top/set": {
                long bid = call.param("bid", 0L);
                if (relative(bid, call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                if ("true".equals(call.param("top"))) {
                    int top = 0;
                    for (BabyData baby : babiesOf(call.uid)) {
                        top = Math.max(top, baby.getBabyOrder() == null ? 0 : baby.getBabyOrder());
                    }
                    orders.put(call.uid + "/" + bid, top + 1);
                } else {
                    orders.remove(call.uid + "/" + bid);
                }
                BabyDataRes res = new BabyDataRes();
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            case "/baby/pcare/data/visible/update": {
                long bid = call.param("bid", 0L);
                if (!canEdit(bid, call.uid)) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                babies.get(bid).setpCareVisible(call.param("uids"));
                return new CommonRes();
            }
            case "/baby/invite/temp/get": {
                long bid = call.param("bid", 0L);
                if (relative(bid, call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                InviteContentListRes res = new InviteContentListRes();
                res.setInviteContentInfos(new ArrayList<>(inviteContents.getOrDefault(bid, new ArrayList<>())));
                return res;
            }
            case "/baby/relative/get/specified_user": {
                long bid = call.param("bid", 0L);
                Relative relative = relative(bid, call.param("uid", 0L));
                if (relative(bid, call.uid) == null || relative == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                RelativeRes res = new RelativeRes();
                res.setRelative(relative);
                return res;
            }
            case "/baby/relative/remove/check": {
                // a relative by id (removed by the creator or itself), or the user uid (the caller when absent) leaving
                long bid = call.param("bid", 0L);
                if (relative(bid, call.uid) == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                long id = call.param("id", 0L);
                Relative leaving = null;
                for (Relative relative : relatives.get(bid)) {
                    if (id > 0 ? relative.getID() == id : relative.getUID() == call.param("uid", call.uid)) {
                        leaving = relative;
                    }
                }
                if (leaving == null) {
                    return Call.error(RC_NOT_RELATIVE);
                }
                if (leaving.getUID() != call.uid && !isCreator(bid, call.uid) || id > 0 && isCreator(bid, leaving.getUID())) {
                    return Call.error(RC_NOT_OWNER);
                }
                BabyDataRes res = new BabyDataRes();
                if (isCreator(bid, leaving.getUID())) {
                    List<Relative> others = new ArrayList<>(relatives.get(bid));
                    others.remove(leaving);
                    if (!others.isEmpty()) { // the creator hands the baby to one of them first
                        res.setRelatives(others);
                        return res;
                    }
                    babies.remove(bid);
                    relatives.remove(bid);
                    inviteCodes.values().removeIf(value -> value == bid);
                    qrCodes.values().removeIf(value -> value == bid);
                    return res;
                }
                relatives.get(bid).remove(leaving);
                if ("true".equals(call.param("secretReset"))) {
                    babies.get(bid).setSecret(Long.toString(newId(), 36).toUpperCase());
                }
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            case "/baby/relative/remove/and/transfer/manager": {
                // the creator leaves and another relative becomes the baby's creator
                long bid = call.param("bid", 0L);
                long uid = call.param("uid", 0L);
                if (uid != call.uid || !isCreator(bid, uid)) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                Relative heir = relative(bid, call.param("transferUid", 0L));
                List<Relative> others = new ArrayList<>(relatives.get(bid));
                others.remove(relative(bid, uid));
                if (heir == null || heir.getUID() == uid) { // no such relative: the app lets the user choose again
                    BabyDataRes res = new BabyDataRes();
                    res.setRc(IBaby.ERR_REMOVE_RELATIVE);
                    res.setRelatives(others);
                    return res;
                }
                heir.setRight(IBabyConfig.RELATIVE_RIGHT_ALL);
                babies.get(bid).setCreator(heir.getUID());
                relatives.get(bid).remove(relative(bid, uid));
                return new BabyDataRes();
            }
            case "/baby/relative/add/batch": {
                // relatives that /baby/new offered its creator join the new baby
                List<RelativeInfo> posted = call.body(new com.google.gson.reflect.TypeToken<List<RelativeInfo>>() {}.getType());
                for (RelativeInfo info : posted) {
                    if (info.getBid() == null || !isCreator(info.getBid(), call.uid)) {
                        return Call.error(RC_NOT_OWNER);
                    }
                    if (!offers.containsKey(offerKey(info))) {
                        return Call.error(RC_INVITATION_INVALID);
                    }
                }
                for (RelativeInfo info : posted) {
                    long uid = offers.remove(offerKey(info));
                    if (relative(info.getBid(), uid) == null) {
                        addRelative(info.getBid(), uid, info.getRelationship(), info.getTitle(), IBabyConfig.RELATIVE_RIGHT_WRITE).setRsName(info.getRsName());
                    }
                }
                return new CommonRes();
            }
            case "/baby/qr/code/get":
            case "/baby/qr/code/reset": {
                // the link of the baby's QR code, which the scanner opens (QRCodeBabyInfoActivity)
                long bid = call.param("bid", 0L);
                boolean reset = call.path.endsWith("reset");
                if (reset ? !isCreator(bid, call.uid) : relative(bid, call.uid) == null) {
                    return Call.error(relative(bid, call.uid) == null ? RC_NOT_RELATIVE : RC_NOT_OWNER);
                }
                String code = null;
                for (Map.Entry<String, Long> entry : qrCodes.entrySet()) {
                    code = entry.getValue() == bid && !reset ? entry.getKey() : code;
                }
                if (code == null) {
                    qrCodes.values().removeIf(value -> value == bid);
                    code = Long.toString(newId(), 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                    qrCodes.put(code, bid);
                }
                StringRes res = new StringRes();
                res.setValue("qbb6url://module?module=baby&sub_module=scanqrcode&qrCode=" + code);
                return res;
            }
            case "/baby/qr/code/scan": {
                // what a scanned code stands for: 1 the user's baby, 2 the user's baby without a relationship, 4 a baby to follow
                QrCode posted = call.body(QrCode.class);
                Long bid = posted == null ? null : qrCodes.get(String.valueOf(posted.getQrCode()));
                if (bid == null) {
                    return Call.error(IBaby.ERR_INVITATION_QRCODE_IS_OVERDUE);
                }
                Relative relative = relative(bid, call.uid);
                InvitationRelativeRes res = new InvitationRelativeRes();
                res.setBabyData(relative != null ? view(bid, call.uid) : copy(babies.get(bid), BabyData.class));
                res.setType(relative == null ? 4 : relative.getRelationship() == null ? 2 : 1);
                res.setRelative(relative);
                return res;
            }
            case "/baby/scan/qr/code/add/relative": {
                // the user who scanned the code becomes (or stays) a relative, with the relationship given
                InvitationRelative posted = call.body(InvitationRelative.class);
                Long bid = posted == null ? null : qrCodes.get(String.valueOf(posted.getQrCode()));
                if (bid == null) {
                    return Call.error(IBaby.ERR_INVITATION_QRCODE_IS_OVERDUE);
                }
                Relative relative = relative(bid, call.uid);
                if (relative == null) {
                    relative = addRelative(bid, call.uid, posted.getRelationship(), posted.getTitle(), IBabyConfig.RELATIVE_RIGHT_WRITE);
                    relative.setRsName(posted.getRsName());
                } else if (posted.getRelationship() != null) {
                    relative.setRelationship(posted.getRelationship());
                    relative.setTitle(posted.getTitle());
                    relative.setRsName(posted.getRsName());
                }
                InvitationRelativeRes res = new InvitationRelativeRes();
                res.setRelative(relative);
                res.setBabyData(view(bid, call.uid));
                return res;
            }
            default:
                return null;
        }
    }

    /** the relatives of uid's other babies (created by uid) offered to uid's new baby, once each; kept in offers */
    private List<RelativeInfo> offer(long bid, long uid) {
        List<RelativeInfo> list = new ArrayList<>();
        List<Long> offered = new ArrayList<>();
        for (BabyData other : babiesOf(uid)) {
            if (other.getBID() == bid || !isCreator(other.getBID(), uid)) {
                continue;
            }
            for (Relative relative : relatives.get(other.getBID())) {
                long rUid = relative.getUID();
                if (rUid != uid && !offered.contains(rUid) && relative(bid, rUid) == null) {
                    offered.add(rUid);
                    RelativeInfo info = new RelativeInfo();
                    info.setBid(bid);
                    info.setBabyName(other.getNickName());
                    info.setNickName(server.users.users.containsKey(rUid) ? server.users.users.get(rUid).getScreenName() : null);
                    info.setAvatar(server.users.users.containsKey(rUid) ? server.users.users.get(rUid).getAvatar() : null);
                    info.setRsName(relative.getRsName());
                    info.setRelationship(relative.getRelationship());
                    info.setTitle(relative.getTitle());
                    offers.put(offerKey(info), rUid);
                    list.add(info);
                }
            }
        }
        return list;
    }

    private static String offerKey(RelativeInfo info) {
        return info.getBid() + "/" + info.getBabyName() + "/" + info.getNickName() + "/" + info.getRelationship() + "/" + info.getTitle();
    }

}
