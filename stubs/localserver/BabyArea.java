// Part of the stand-in for the app's servers (see ApiServer): babies and their relatives (/baby/*).
// A baby is kept once; each user who may see it has a Relative record (right, relationship, title).
// A user's view of a baby is the baby with that user's right and relationship filled in.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.dto.IBabyConfig;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.core.utils.GsonUtil;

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

    /** bid -> the baby (right and relationship are kept per user in relatives) */
    public final Map<Long, BabyData> babies = new ConcurrentHashMap<>();
    /** bid -> the baby's relatives, the creator first */
    public final Map<Long, List<Relative>> relatives = new ConcurrentHashMap<>();

    BabyArea(ApiServer server) {
        super(server, "/baby/");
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
            default:
                return null;
        }
    }

    static <T> T copy(Object value, Class<T> type) {
        return GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(value), type);
    }
}
