// Part of the stand-in for the app's servers (see ApiServer): the class space (/litclass/*). A
// teacher makes a class (/litclass/class/init) and becomes its first teacher; others join as
// parents with the class's invite code (its cid followed by its secret); the class's members post
// activities to its feed (/litclass/acti/new), which is read back by time window and counted by
// month. A class is answered as the asking user sees it: right 1 for its creator, 2 for another
// teacher, 3 for a parent. The options the class pages offer (class types, teacher jobs and
// subjects) are content the test puts in.
package localserver;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.LitClassTypeListRes;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LitClassArea extends Area {
    /** the rc of a class that is not there or that the user is not in */
    public static final int RC_NO_CLASS = 4001;
    /** the rc of an invite code no class has */
    public static final int RC_WRONG_INVITE_CODE = 4002;
    /** the rc of a user already in the class (AcceptInvite shows its own prompt for it) */
    public static final int RC_ALREADY_IN = 7001;

    public final List<LitClassType> types = new CopyOnWriteArrayList<>();
    public final List<TeacherJob> jobs = new CopyOnWriteArrayList<>();
    public final List<TeacherSubject> subjects = new CopyOnWriteArrayList<>();
    /** cid -> the class */
    public final Map<Long, LitClass> classes = new ConcurrentHashMap<>();
    /** cid -> its teachers */
    public final Map<Long, List<Teacher>> teachers = new ConcurrentHashMap<>();
    /** cid -> its parents */
    public final Map<Long, List<Parent>> parents = new ConcurrentHashMap<>();
    /** cid -> its activities, newest first */
    public final Map<Long, List<Activity>> activities = new ConcurrentHashMap<>();
    private final Random random = new Random();

    LitClassArea(ApiServer server) {
        super(server, "/litclass/");
    }

    /** the code a teacher hands out for parents to join */
    public String inviteCode(long cid) {
        LitClass litClass = classes.get(cid);
        return litClass.getCid() + litClass.getSecret();
    }

    /** 1 creator, 2 teacher, 3 parent, 0 not in the class */
    public int right(long cid, long uid) {
        for (Teacher teacher : teachers.getOrDefault(cid, new ArrayList<>())) {
            if (teacher.getUid() == uid) {
                return teacher.getRight();
            }
        }
        for (Parent parent : parents.getOrDefault(cid, new ArrayList<>())) {
            if (parent.getUid() == uid) {
                return 3;
            }
        }
        return 0;
    }

    /** the classes the user is in, as the user sees them (for /baby/and/litclass/list/get) */
    public List<LitClass> classesOf(long uid) {
        List<LitClass> list = new ArrayList<>();
        for (LitClass litClass : classes.values()) {
            if (right(litClass.getCid(), uid) > 0) {
                list.add(view(litClass.getCid(), uid));
            }
        }
        return list;
    }

    /** the class as the user sees it, or null when the user is not in it */
    public LitClass view(long cid, long uid) {
        LitClass base = classes.get(cid);
        int right = base == null ? 0 : right(cid, uid);
        if (right == 0) {
            return null;
        }
        LitClass view = GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(base), LitClass.class);
        view.setRight(right);
        view.setRelShipWithClass(right == 3 ? 2 : 1);
        view.setTeacherNum(teachers.get(cid).size());
        view.setActiNum(activities.get(cid).size());
        return view;
    }

    @Override
    protected Object answer(Call call) {
        if (call.uid <= 0) {
            return Call.error(ImArea.RC_INVALID_TOKEN);
        }
        switch (call.path) {
            // the options are the server's own (serverDefinate 1), as against ones a user adds
            case "/litclass/class/type/list/get": {
                types.forEach(option -> option.setServerDefinate(1));
                LitClassTypeListRes res = new LitClassTypeListRes();
                res.setLitClassTypes(new ArrayList<>(types));
                return res;
            }
            case "/litclass/teacher/job/list/get": {
                jobs.forEach(option -> option.setServerDefinate(1));
                TeacherJobListRes res = new TeacherJobListRes();
                res.setTeacherJobs(new ArrayList<>(jobs));
                return res;
            }
            case "/litclass/teacher/subject/list/get": {
                subjects.forEach(option -> option.setServerDefinate(1));
                TeacherSubjectListRes res = new TeacherSubjectListRes();
                res.setTeacherSubjects(new ArrayList<>(subjects));
                return res;
            }
            case "/litclass/class/init": {
                LitClassInitData data = call.body(LitClassInitData.class);
                LitClass litClass = data.getLitClass();
                long cid = newId();
                litClass.setCid(cid);
                litClass.setSecret(String.valueOf(1000 + random.nextInt(9000)));
                litClass.setCreator(call.uid);
                litClass.setCreateTime(new Date());
                litClass.setUpdateTime(new Date());
                litClass.setStatus(0);
                litClass.setStudentNum(0);
                Teacher teacher = data.getTeacher();
                teacher.setTid(newId());
                teacher.setCid(cid);
                teacher.setUid(call.uid);
                teacher.setRight(1);
                teacher.setStatus(0);
                teacher.setCreateTime(new Date());
                classes.put(cid, litClass);
                teachers.put(cid, new CopyOnWriteArrayList<>(java.util.Collections.singletonList(teacher)));
                parents.put(cid, new CopyOnWriteArrayList<>());
                activities.put(cid, new CopyOnWriteArrayList<>());
                LitClassRes res = new LitClassRes();
                res.setLitClass(view(cid, call.uid));
                return res;
            }
            case "/litclass/class/get/by/cid": {
                LitClass view = view(call.param("cid", 0L), call.uid);
                if (view == null) {
                    return Call.error(RC_NO_CLASS);
                }
                LitClassRes res = new LitClassRes();
                res.setLitClass(view);
                return res;
            }
            case "/litclass/parent/add/with/invitecode": {
                String code = call.param("inviteCode");
                LitClass litClass = null;
                for (LitClass each : classes.values()) {
                    if ((each.getCid() + each.getSecret()).equals(code)) {
                        litClass = each;
                    }
                }
                if (litClass == null) {
                    return Call.error(RC_WRONG_INVITE_CODE);
                }
                long cid = litClass.getCid();
                if (right(cid, call.uid) > 0) {
                    return Call.error(RC_ALREADY_IN);
                }
                UserData user = server.users.users.get(call.uid);
                Parent parent = new Parent();
                parent.setPid(newId());
                parent.setCid(cid);
                parent.setUid(call.uid);
                parent.setRight(3);
                parent.setStatus(0);
                parent.setInviter(litClass.getCreator());
                parent.setNickName(user == null ? null : user.getScreenName());
                parents.get(cid).add(parent);
                BindParentRes res = new BindParentRes();
                res.setLitClass(view(cid, call.uid));
                return res;
            }
            case "/litclass/member/visited": {
                // a member opened the class: counted on the member's record
                long cid = call.param("cid", 0L);
                for (Teacher teacher : teachers.getOrDefault(cid, new ArrayList<>())) {
                    if (teacher.getUid() == call.uid) {
                        teacher.setVisitNum((teacher.getVisitNum() == null ? 0 : teacher.getVisitNum()) + 1);
                        teacher.setVisitTime(new Date());
                    }
                }
                for (Parent parent : parents.getOrDefault(cid, new ArrayList<>())) {
                    if (parent.getUid() == call.uid) {
                        parent.setVisitNum((parent.getVisitNum() == null ? 0 : parent.getVisitNum()) + 1);
                        parent.setVisitTime(new Date());
                    }
                }
                return new com.dw.btime.dto.commons.CommonRes();
            }
            case "/litclass/acti/new": {
                Activity activity = call.body(Activity.class);
                long cid = activity.getCid() == null ? 0 : activity.getCid();
                if (view(cid, call.uid) == null) {
                    return Call.error(RC_NO_CLASS);
                }
                long now = System.currentTimeMillis();
                activity.setActid(newId());
                activity.setOwner(call.uid);
                UserData user = server.users.users.get(call.uid);
                activity.setOwnerName(user == null ? null : user.getScreenName());
                activity.setCreateTime(now);
                activity.setUpdateTime(now);
                if (activity.getActiTime() == null || activity.getActiTime() <= 0) {
                    activity.setActiTime(now);
                }
                activity.setSecret(String.valueOf(1000 + random.nextInt(9000)));
                activity.setLocal(0);
                activity.setCommentNum(0);
                activities.get(cid).add(0, activity);
                ActivityRes res = new ActivityRes();
                res.setActivity(activity);
                return res;
            }
            case "/litclass/acti/list/get": {
                long cid = call.param("cid", 0L);
                LitClass view = view(cid, call.uid);
                if (view == null) {
                    return Call.error(RC_NO_CLASS);
                }
                long start = call.param("start", 0L);
                long end = call.param("end", Long.MAX_VALUE);
                List<Activity> list = new ArrayList<>();
                for (Activity activity : activities.get(cid)) {
                    if (activity.getActiTime() >= start && activity.getActiTime() <= end) {
                        list.add(activity);
                    }
                }
                // start and end are times here, not a page's index: the newest count of the window
                int count = call.param("count", Integer.MAX_VALUE);
                ActivityListRes res = new ActivityListRes();
                res.setActivities(new ArrayList<>(list.subList(0, Math.min(list.size(), count))));
                res.setLitClass(view);
                return res;
            }
            case "/litclass/acti/statis/get": {
                // the class's activities counted by month (date is yyyyMM), newest month first
                long cid = call.param("cid", 0L);
                LitClass view = view(cid, call.uid);
                if (view == null) {
                    return Call.error(RC_NO_CLASS);
                }
                Map<Integer, ActivityStatis> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
                Calendar calendar = Calendar.getInstance();
                for (Activity activity : activities.get(cid)) {
                    calendar.setTimeInMillis(activity.getActiTime());
                    int date = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
                    ActivityStatis statis = months.computeIfAbsent(date, d -> {
                        ActivityStatis s = new ActivityStatis();
                        s.setCid(cid);
                        s.setDate(d);
                        s.setCount(0);
                        s.setPhotoNum(0);
                        s.setVideoNum(0);
                        s.setUpdateTime(new Date());
                        return s;
                    });
                    statis.setCount(statis.getCount() + 1);
                }
                ActivityStatisListRes res = new ActivityStatisListRes();
                res.setList(new ArrayList<>(months.values()));
                res.setLitClass(view);
                return res;
            }
            default:
                return null;
        }
    }
}
