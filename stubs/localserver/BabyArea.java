// Part of the stand-in for the app's servers (see ApiServer): babies and their relatives (/baby/*, and
// the per-baby invitation templates of /commons/baby/). A baby is kept once; each user who may see it
// has a Relative record (right, relationship, title). A user's view of a baby is the baby with that
// user's right and relationship filled in. A baby's creator invites with the baby's code (9-12
// digits, as the app checks it); a user who sends the code becomes a relative who may add records.
// A merge moves one baby's relatives and records (growth, vaccines, timeline records, and whatever other
// areas hold for it through onMerge) into another and removes the first.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.dto.IBabyConfig;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.InviteTempRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.RelationshipCodeListRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.core.utils.GsonUtil;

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
        if (server.users.users.containsKey(uid)) {
            relative.setRsName(server.users.users.get(uid).getScreenName());
        }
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
                BabyData baby = create(call.uid, call.body(BabyData.class), call.param("title"));
                NewBabyRes res = new NewBabyRes();
                res.setBID(baby.getBID());
                res.setBabyData(view(baby.getBID(), call.uid));
                res.setRelative(relative(baby.getBID(), call.uid));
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
                Long bid = inviteCodes.get(String.valueOf(call.param("inviteCode")).trim());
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
            default:
                return null;
        }
    }

    static <T> T copy(Object value, Class<T> type) {
        return GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(value), type);
    }
}
