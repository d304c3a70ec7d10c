// Part of the stand-in for the app's servers (see ApiServer): the class space (/litclass/*). A
// teacher makes a class (/litclass/class/init) and becomes its first teacher; other teachers are
// invited by phone; others join as parents with the class's invite code (its cid followed by its
// secret) and then name their child, a student of the class, or take a student's other parent's
// place. The class's members post activities to its feed (/litclass/acti/new, edited with
// /litclass/acti/update), which is read back by time window and counted by month, and comment on
// them and like them. A notice is confirmed per student, homework is handed in per student and
// remarked on by a teacher; the teachers see who has confirmed or handed in and remind the rest.
// A class is answered as the asking user sees it: right 1 for its creator, 2 for another teacher,
// 3 for a parent (with the parent's student). An activity is answered as the asking user sees it
// too: the items the user likes, and a notice's or homework's state for the class or for the
// user's student. The options the class pages offer (class types, teacher jobs and subjects,
// homework submit types) and the invite templates are content the test puts in. Check-in cards,
// invite SMS, check-ins and the class guides shown are kept as posted.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityRes;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.dto.litclass.HomeWorkSubmitTypeListRes;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.dto.litclass.LitClassMember;
import com.dw.btime.dto.litclass.LitClassMemberRes;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.LitClassTypeListRes;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfoListRes;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentListRes;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.QuickLikeRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.dto.litclass.StudentCardInfoListRes;
import com.dw.btime.dto.litclass.StudentListRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LitClassArea extends Area {
    /** the rc of a class that is not there or that the user is not in */
    public static final int RC_NO_CLASS = 4001;
    /** the rc of an invite code no class has */
    public static final int RC_WRONG_INVITE_CODE = 4002;
    /** the rc of a user already in the class (AcceptInvite shows its own prompt for it) */
    public static final int RC_ALREADY_IN = 7001;
    /** the rc of a record (activity, comment, member, student, hand-in, card) that is not there: the class pages' invalid record */
    public static final int RC_NO_RECORD = 22005;
    /** the rc of an action only the record's owner or the class's teachers may take */
    public static final int RC_NO_RIGHT = 3002;
    /** item types of an activity: photo, video, notice, homework */
    private static final int PHOTO = 0, VIDEO = 1, NOTICE = 4, HOMEWORK = 7;

    public final List<LitClassType> types = new CopyOnWriteArrayList<>();
    public final List<TeacherJob> jobs = new CopyOnWriteArrayList<>();
    public final List<TeacherSubject> subjects = new CopyOnWriteArrayList<>();
    /** the ways a homework may be handed in (content a real server's editors make) */
    public final List<HomeWorkSubmitType> submitTypes = new CopyOnWriteArrayList<>();
    /** "cid/type" -> the class's invite template (type 1 parents, 2 relatives, 3 teachers; content a real server's editors make) */
    public final Map<String, InviteTempRes> inviteTemplates = new ConcurrentHashMap<>();
    /** cid -> the class */
    public final Map<Long, LitClass> classes = new ConcurrentHashMap<>();
    /** cid -> its teachers */
    public final Map<Long, List<Teacher>> teachers = new ConcurrentHashMap<>();
    /** cid -> its parents (sid: the parent's student, none until the parent names one) */
    public final Map<Long, List<Parent>> parents = new ConcurrentHashMap<>();
    /** cid -> its students */
    public final Map<Long, List<Student>> students = new ConcurrentHashMap<>();
    /** cid -> its activities, newest first; their comments and quick likes are kept on them */
    public final Map<Long, List<Activity>> activities = new ConcurrentHashMap<>();
    /** uid -> actid -> the ids of the activity's items the user likes (favorites) */
    public final Map<Long, Map<Long, List<Long>>> likedItems = new ConcurrentHashMap<>();
    /** uid -> cid -> the place the user set the class to the top of the list at */
    public final Map<Long, Map<Long, Integer>> tops = new ConcurrentHashMap<>();
    /** actid -> sid -> a notice's confirmation and reminder for a student */
    public final Map<Long, Map<Long, NoticeReceiveInfo>> noticeReceipts = new ConcurrentHashMap<>();
    /** actid -> sid -> a homework's hand-in, remark and reminder state for a student */
    public final Map<Long, Map<Long, HomeWorkReceiveInfo>> homeworkReceipts = new ConcurrentHashMap<>();
    /** actid -> the students whose parents have read the homework */
    public final Map<Long, Set<Long>> homeworkReads = new ConcurrentHashMap<>();
    /** actid -> the homework handed in, one per student */
    public final Map<Long, List<HomeWorkSubmitData>> homeworks = new ConcurrentHashMap<>();
    /** hid -> a teacher's remark on a hand-in */
    public final Map<Long, HomeWorkRemarkData> remarks = new ConcurrentHashMap<>();
    /** the students' check-in cards (status 0 in use, 1 reported lost) */
    public final List<StudentCardInfo> cards = new CopyOnWriteArrayList<>();
    /** the invite SMS the members asked to have sent, as posted */
    public final List<LitClassInviteSMSData> smsInvites = new CopyOnWriteArrayList<>();
    /** the students' check-ins (cid, sid, uid) */
    public final List<long[]> checkIns = new CopyOnWriteArrayList<>();
    /** "uid/cid" of the class guides a teacher has been shown */
    public final List<String> overlaysShown = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    LitClassArea(ApiServer server) {
        super(server, "/litclass/", "/public/litclass/");
    }

    /** the code a teacher hands out for parents to join */
    public String inviteCode(long cid) {
        LitClass litClass = classes.get(cid);
        return litClass.getCid() + litClass.getSecret();
    }

    /** 1 creator, 2 teacher, 3 parent, 0 not in the class */
    public int right(long cid, long uid) {
        Teacher teacher = teacherOf(cid, uid);
        if (teacher != null) {
            return teacher.getRight();
        }
        return parentOf(cid, uid) != null ? 3 : 0;
    }

    private Teacher teacherOf(long cid, long uid) {
        for (Teacher teacher : teachers.getOrDefault(cid, new ArrayList<>())) {
            if (teacher.getUid() == uid) {
                return teacher;
            }
        }
        return null;
    }

    private Parent parentOf(long cid, long uid) {
        for (Parent parent : parents.getOrDefault(cid, new ArrayList<>())) {
            if (parent.getUid() == uid) {
                return parent;
            }
        }
        return null;
    }

    private Student studentOf(long cid, long sid) {
        for (Student student : students.getOrDefault(cid, new ArrayList<>())) {
            if (student.getSid() == sid) {
                return student;
            }
        }
        return null;
    }

    private Activity activity(long cid, long actid) {
        for (Activity activity : activities.getOrDefault(cid, new ArrayList<>())) {
            if (activity.getActid() == actid) {
                return activity;
            }
        }
        return null;
    }

    /** a member's name in the class: the teacher's name, or the parent's nickname, or the user's screen name */
    private String nameIn(long cid, long uid) {
        Teacher teacher = teacherOf(cid, uid);
        if (teacher != null && teacher.getName() != null) {
            return teacher.getName();
        }
        Parent parent = parentOf(cid, uid);
        if (parent != null && parent.getNickName() != null) {
            return parent.getNickName();
        }
        UserData user = server.users.users.get(uid);
        return user == null ? null : user.getScreenName();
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
        LitClass view = copy(base, LitClass.class);
        view.setRight(right);
        view.setRelShipWithClass(right == 3 ? 2 : 1);
        view.setTeacherNum(teachers.get(cid).size());
        view.setStudentNum(students.get(cid).size());
        view.setActiNum(activities.get(cid).size());
        view.setOrder(tops.getOrDefault(uid, new HashMap<>()).get(cid));
        Parent parent = parentOf(cid, uid);
        Student student = parent == null || parent.getSid() == null ? null : studentOf(cid, parent.getSid());
        if (student != null) {
            // the parent's child, with the notices not yet confirmed and the homework not yet read
            student = copy(student, Student.class);
            int notices = 0;
            int works = 0;
            for (Activity activity : activities.get(cid)) {
                if (item(activity, NOTICE) != null && !noticeReceipts.getOrDefault(activity.getActid(), new HashMap<>()).containsKey(student.getSid())) {
                    notices++;
                }
                if (item(activity, HOMEWORK) != null && receivers(activity).contains(student.getSid())
                        && !homeworkReads.getOrDefault(activity.getActid(), java.util.Collections.emptySet()).contains(student.getSid())) {
                    works++;
                }
            }
            student.setNoticeNum(notices);
            student.setHomeWorkNum(works);
            view.setStudent(student);
        }
        return view;
    }

    private static ActivityItem item(Activity activity, int type) {
        for (ActivityItem item : activity.getItemList() == null ? new ArrayList<ActivityItem>() : activity.getItemList()) {
            if (item.getType() != null && item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /** the students a homework is for: all of the class's, or the group chosen */
    private List<Long> receivers(Activity activity) {
        List<Long> sids = new ArrayList<>();
        ActivityItem item = item(activity, HOMEWORK);
        HomeWorkData data = item == null || item.getData() == null ? null : GsonUtil.createGson().fromJson(item.getData(), HomeWorkData.class);
        List<HomeWorkGroup> group = data == null || data.getGroupJson() == null ? null
                : GsonUtil.createGson().fromJson(data.getGroupJson(), new TypeToken<List<HomeWorkGroup>>() {}.getType());
        for (Student student : students.getOrDefault(activity.getCid(), new ArrayList<>())) {
            boolean chosen = group == null || (data.getAll() != null && data.getAll());
            for (HomeWorkGroup each : group == null ? new ArrayList<HomeWorkGroup>() : group) {
                chosen |= student.getSid().equals(each.getSid());
            }
            if (chosen) {
                sids.add(student.getSid());
            }
        }
        return sids;
    }

    /**
     * The activity as the user sees it: the items the user likes, a notice's confirmations (for a
     * parent, whether the parent's child confirmed it), a homework's hand-ins (for a parent, whether
     * the child handed it in, the parent read it and a teacher remarked on it).
     */
    private Activity view(Activity activity, long uid) {
        Activity view = copy(activity, Activity.class);
        List<Long> liked = likedItems.getOrDefault(uid, new HashMap<>()).get(activity.getActid());
        view.setLikeItems(liked == null || liked.isEmpty() ? null : GsonUtil.createGson().toJson(liked));
        Parent parent = parentOf(activity.getCid(), uid);
        Long sid = parent == null ? null : parent.getSid();
        ActivityItem notice = item(view, NOTICE);
        if (notice != null) {
            NoticeData data = notice.getData() == null ? new NoticeData() : GsonUtil.createGson().fromJson(notice.getData(), NoticeData.class);
            Map<Long, NoticeReceiveInfo> receipts = noticeReceipts.getOrDefault(activity.getActid(), new HashMap<>());
            data.setAllNum(students.get(activity.getCid()).size());
            data.setReceiveNum((int) receipts.values().stream().filter(r -> r.getStatus() == 0).count());
            if (sid != null) {
                NoticeReceiveInfo receipt = receipts.get(sid);
                data.setStatus(receipt != null && receipt.getStatus() == 0 ? 0 : 1);
            }
            notice.setData(GsonUtil.createGson().toJson(data));
        }
        ActivityItem homework = item(view, HOMEWORK);
        if (homework != null) {
            HomeWorkData data = homework.getData() == null ? new HomeWorkData() : GsonUtil.createGson().fromJson(homework.getData(), HomeWorkData.class);
            List<Long> sids = receivers(activity);
            Map<Long, HomeWorkReceiveInfo> receipts = homeworkReceipts.getOrDefault(activity.getActid(), new HashMap<>());
            data.setAllNum(sids.size());
            data.setCompleteNum((int) sids.stream().filter(s -> receipts.containsKey(s) && receipts.get(s).getCompleteStatus() == 0).count());
            data.setRemarkNum((int) sids.stream().filter(s -> receipts.containsKey(s) && receipts.get(s).getRemarkStatus() == 0).count());
            if (sid != null && sids.contains(sid)) {
                HomeWorkReceiveInfo receipt = receipts.get(sid);
                data.setCompleteStatus(receipt != null && receipt.getCompleteStatus() == 0 ? 0 : 1);
                data.setRemarkStatus(receipt != null && receipt.getRemarkStatus() == 0 ? 0 : 1);
                data.setReadStatus(homeworkReads.getOrDefault(activity.getActid(), java.util.Collections.emptySet()).contains(sid) ? 0 : 1);
            }
            homework.setData(GsonUtil.createGson().toJson(data));
        }
        return view;
    }

    /** keeps a posted activity (a new one, or an edit of old): ids for it and its new items, its comments and likes kept */
    private Activity keep(Activity posted, long uid, Activity old) {
        long now = System.currentTimeMillis();
        Activity activity = copy(posted, Activity.class);
        long actid = old == null ? newId() : old.getActid();
        activity.setActid(actid);
        activity.setOwner(old == null ? uid : old.getOwner());
        activity.setOwnerName(nameIn(activity.getCid(), activity.getOwner()));
        activity.setOwnerType(teacherOf(activity.getCid(), activity.getOwner()) != null ? 1 : 2);
        activity.setCreateTime(old == null ? now : old.getCreateTime());
        activity.setUpdateTime(now);
        if (activity.getActiTime() == null || activity.getActiTime() <= 0) {
            activity.setActiTime(now);
        }
        activity.setSecret(old == null ? String.valueOf(1000 + random.nextInt(9000)) : old.getSecret());
        activity.setLocal(0);
        activity.setIsEdit(null);
        activity.setRetryCount(null);
        activity.setCommentList(old == null ? new CopyOnWriteArrayList<>() : old.getCommentList());
        activity.setCommentNum(activity.getCommentList().size());
        activity.setLikeList(old == null ? new CopyOnWriteArrayList<>() : old.getLikeList());
        List<ActivityItem> items = activity.getItemList() == null ? new ArrayList<>() : activity.getItemList();
        for (ActivityItem item : items) {
            item.setActid(actid);
            if (item.getItemid() == null || item.getItemid() <= 0 || (item.getLocal() != null && item.getLocal() > 0)) {
                item.setItemid(newId());
            }
            item.setLocal(null);
        }
        activity.setItemList(items);
        activity.setItemNum(items.size());
        List<Activity> list = activities.get(activity.getCid());
        if (old == null) {
            list.add(0, activity);
        } else {
            list.set(list.indexOf(old), activity);
        }
        return activity;
    }

    /** the classes' months (yyyyMM) with the activities that hold the media asked for, newest first */
    private List<ActivityStatis> albumMonths(long cid, boolean photo, boolean video) {
        Map<Integer, ActivityStatis> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        Calendar calendar = Calendar.getInstance();
        for (Activity activity : activities.get(cid)) {
            int photos = 0;
            int videos = 0;
            for (ActivityItem item : activity.getItemList() == null ? new ArrayList<ActivityItem>() : activity.getItemList()) {
                photos += item.getType() != null && item.getType() == PHOTO ? 1 : 0;
                videos += item.getType() != null && item.getType() == VIDEO ? 1 : 0;
            }
            if ((photo ? photos : 0) + (video ? videos : 0) == 0) {
                continue;
            }
            calendar.setTimeInMillis(activity.getActiTime());
            int date = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
            ActivityStatis statis = months.computeIfAbsent(date, d -> {
                ActivityStatis s = new ActivityStatis();
                s.setCid(cid);
                s.setDate(d);
                s.setCount(0);
                s.setPhotoNum(0);
                s.setVideoNum(0);
                s.setUpdateTime(new Date(activity.getUpdateTime()));
                return s;
            });
            statis.setCount(statis.getCount() + 1);
            statis.setPhotoNum(statis.getPhotoNum() + (photo ? photos : 0));
            statis.setVideoNum(statis.getVideoNum() + (video ? videos : 0));
        }
        return new ArrayList<>(months.values());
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
            case "/litclass/homework/submit/type/list/get": {
                submitTypes.forEach(option -> option.setServerDefinate(1));
                HomeWorkSubmitTypeListRes res = new HomeWorkSubmitTypeListRes();
                res.setTypes(new ArrayList<>(submitTypes));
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
                students.put(cid, new CopyOnWriteArrayList<>());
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
            case "/litclass/class/info/update": {
                // a teacher changes the class's name, description, school, area, avatar or cover
                LitClass posted = call.body(LitClass.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                LitClass litClass = classes.get(cid);
                litClass.setName(posted.getName());
                litClass.setDes(posted.getDes());
                litClass.setSchoolName(posted.getSchoolName());
                litClass.setLocation(posted.getLocation());
                litClass.setAvatar(posted.getAvatar());
                litClass.setCover(posted.getCover());
                litClass.setLitClassType(posted.getLitClassType());
                litClass.setUpdateTime(new Date());
                return new CommonRes();
            }
            case "/litclass/class/top/set": {
                // the class at the top of the user's list (the highest place), or back in its place
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Map<Long, Integer> places = tops.computeIfAbsent(call.uid, u -> new ConcurrentHashMap<>());
                if (Boolean.parseBoolean(call.param("top"))) {
                    places.put(cid, places.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
                } else {
                    places.remove(cid);
                }
                LitClassRes res = new LitClassRes();
                res.setLitClass(view(cid, call.uid));
                return res;
            }
            case "/litclass/parent/add/with/invitecode": {
                String code = call.encodedParam("inviteCode");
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
            case "/litclass/student/init":
            case "/litclass/student/info/complete":
            case "/litclass/parent/new": {
                // a parent names their child (a new student, or completes the student's info), or
                // takes their place beside a student of the class as another parent
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right != 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                Parent posted;
                Student student;
                if (call.path.equals("/litclass/parent/new")) {
                    posted = call.body(Parent.class);
                    student = studentOf(cid, call.param("sid", 0L));
                } else {
                    LitClassStudentInitData data = call.body(LitClassStudentInitData.class);
                    posted = data.getParent();
                    Student info = data.getStudent();
                    student = call.path.equals("/litclass/student/init") ? new Student() : studentOf(cid, call.param("sid", 0L));
                    if (student != null) {
                        student.setName(info.getName());
                        student.setGender(info.getGender());
                        student.setBirthday(info.getBirthday());
                        student.setAvatar(info.getAvatar());
                        student.setHasComplemented(true);
                        student.setUpdateTime(new Date());
                    }
                    if (call.path.equals("/litclass/student/init")) {
                        student.setSid(newId());
                        student.setCid(cid);
                        student.setCreateTime(new Date());
                        student.setSecret(String.valueOf(1000 + random.nextInt(9000)));
                        students.get(cid).add(student);
                    }
                }
                if (student == null) {
                    return Call.error(RC_NO_RECORD);
                }
                Parent parent = parentOf(cid, call.uid);
                parent.setSid(student.getSid());
                parent.setRelationShip(posted.getRelationShip());
                parent.setRsName(posted.getRsName());
                Long sid = student.getSid();
                student.setParentNum((int) parents.get(cid).stream().filter(p -> sid.equals(p.getSid())).count());
                LitClassRes res = new LitClassRes();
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
                return new CommonRes();
            }
            case "/litclass/class/member/list/get": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                LitClassMember member = new LitClassMember();
                member.setTeachers(new ArrayList<>(teachers.get(cid)));
                member.setStudents(new ArrayList<>(students.get(cid)));
                LitClassMemberRes res = new LitClassMemberRes();
                res.setLitClassMember(member);
                return res;
            }
            case "/litclass/student/list/get": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                StudentListRes res = new StudentListRes();
                res.setStudents(new ArrayList<>(students.get(cid)));
                return res;
            }
            case "/litclass/class/parent/list/get": {
                // a student's parents
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Student student = studentOf(cid, call.param("sid", 0L));
                if (student == null) {
                    return Call.error(RC_NO_RECORD);
                }
                List<Parent> list = new ArrayList<>();
                for (Parent parent : parents.get(cid)) {
                    if (student.getSid().equals(parent.getSid())) {
                        list.add(parent);
                    }
                }
                ParentListRes res = new ParentListRes();
                res.setParents(list);
                res.setStudent(student);
                return res;
            }
            case "/litclass/class/teacher/get": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Teacher teacher = teacherOf(cid, call.param("uid", 0L));
                if (teacher == null) {
                    return Call.error(RC_NO_RECORD);
                }
                TeacherRes res = new TeacherRes();
                res.setTeacher(teacher);
                return res;
            }
            case "/litclass/class/parent/get": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Parent parent = parentOf(cid, call.param("uid", 0L));
                if (parent == null) {
                    return Call.error(RC_NO_RECORD);
                }
                ParentRes res = new ParentRes();
                res.setParent(parent);
                res.setStudent(parent.getSid() == null ? null : studentOf(cid, parent.getSid()));
                return res;
            }
            case "/litclass/teacher/info/update": {
                // a teacher's own name, job, subject and avatar, or the creator's change of them
                Teacher posted = call.body(Teacher.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Teacher teacher = teacherOf(cid, posted.getUid() == null ? 0 : posted.getUid());
                if (teacher == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (teacher.getUid() != call.uid && right(cid, call.uid) != 1) {
                    return Call.error(RC_NO_RIGHT);
                }
                teacher.setName(posted.getName());
                teacher.setJob(posted.getJob());
                teacher.setSubject(posted.getSubject());
                teacher.setAvatar(posted.getAvatar());
                teacher.setUpdateTime(new Date());
                return new CommonRes();
            }
            case "/litclass/parent/info/update": {
                // a parent's own relationship, nickname and avatar, or a teacher's change of them
                Parent posted = call.body(Parent.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Parent parent = parentOf(cid, posted.getUid() == null ? 0 : posted.getUid());
                if (parent == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (parent.getUid() != call.uid && right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                parent.setRelationShip(posted.getRelationShip());
                parent.setRsName(posted.getRsName());
                parent.setNickName(posted.getNickName());
                parent.setAvatar(posted.getAvatar());
                return new CommonRes();
            }
            case "/litclass/student/info/update": {
                // a student's name, gender, birthday and avatar, by a teacher or the student's parent
                Student posted = call.body(Student.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Student student = studentOf(cid, posted.getSid() == null ? 0 : posted.getSid());
                if (student == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (right == 3 && !student.getSid().equals(parentOf(cid, call.uid).getSid())) {
                    return Call.error(RC_NO_RIGHT);
                }
                student.setName(posted.getName());
                student.setGender(posted.getGender());
                student.setBirthday(posted.getBirthday());
                student.setAvatar(posted.getAvatar());
                student.setUpdateTime(new Date());
                return new CommonRes();
            }
            case "/litclass/teacher/quit":
            case "/litclass/parent/quit":
            case "/litclass/student/quit": {
                // a member leaves the class, or a teacher takes a member out of it (the creator a
                // teacher); a student leaves with the student's parents. secretReset: the class
                // gets a new invite code, so one taken out can't come back with the old one.
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                LitClass before = view(cid, call.uid);
                if (call.path.equals("/litclass/teacher/quit")) {
                    Teacher teacher = teacherOf(cid, call.param("uid", 0L));
                    if (teacher == null) {
                        return Call.error(RC_NO_RECORD);
                    }
                    if (teacher.getUid() != call.uid && (right != 1 || teacher.getRight() == 1)) {
                        return Call.error(RC_NO_RIGHT);
                    }
                    teachers.get(cid).remove(teacher);
                } else if (call.path.equals("/litclass/parent/quit")) {
                    Parent parent = parentOf(cid, call.param("uid", 0L));
                    if (parent == null) {
                        return Call.error(RC_NO_RECORD);
                    }
                    if (parent.getUid() != call.uid && right == 3) {
                        return Call.error(RC_NO_RIGHT);
                    }
                    parents.get(cid).remove(parent);
                } else {
                    Student student = studentOf(cid, call.param("sid", 0L));
                    if (student == null) {
                        return Call.error(RC_NO_RECORD);
                    }
                    if (right == 3 && !student.getSid().equals(parentOf(cid, call.uid).getSid())) {
                        return Call.error(RC_NO_RIGHT);
                    }
                    students.get(cid).remove(student);
                    parents.get(cid).removeIf(p -> student.getSid().equals(p.getSid()));
                }
                if (Boolean.parseBoolean(call.param("secretReset"))) {
                    classes.get(cid).setSecret(String.valueOf(1000 + random.nextInt(9000)));
                }
                LitClass after = view(cid, call.uid);
                LitClassRes res = new LitClassRes();
                res.setLitClass(after != null ? after : before);
                return res;
            }
            case "/litclass/teacher/invite/teacher/info/create": {
                // a teacher invites another by phone: the user with that phone joins as a teacher
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                UserData user = server.users.byPhone(UserArea.decode(call.param("phone"), call));
                if (user == null) {
                    return Call.error(UserArea.RC_NO_ACCOUNT);
                }
                if (right(cid, user.getUID()) > 0) {
                    return Call.error(RC_ALREADY_IN);
                }
                Teacher teacher = call.body(Teacher.class);
                teacher.setTid(newId());
                teacher.setCid(cid);
                teacher.setUid(user.getUID());
                teacher.setRight(2);
                teacher.setStatus(0);
                teacher.setInviter(call.uid);
                teacher.setCreateTime(new Date());
                teachers.get(cid).add(teacher);
                InviteTempRes template = inviteTemplates.get(cid + "/3");
                return template != null ? copy(template, InviteTempRes.class) : new InviteTempRes();
            }
            case "/litclass/invite/temp/get": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                InviteTempRes template = inviteTemplates.get(cid + "/" + call.param("type"));
                return template != null ? copy(template, InviteTempRes.class) : new InviteTempRes();
            }
            case "/litclass/invite/sms/send": {
                LitClassInviteSMSData data = call.body(LitClassInviteSMSData.class);
                if (right(data.getCid() == null ? 0 : data.getCid(), call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                smsInvites.add(data);
                return new CommonRes();
            }
            case "/litclass/has/shown/overlay": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                overlaysShown.add(call.uid + "/" + cid);
                return new CommonRes();
            }
            case "/public/litclass/student/sign": {
                long cid = call.param("cid", 0L);
                long sid = call.param("sid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (studentOf(cid, sid) == null) {
                    return Call.error(RC_NO_RECORD);
                }
                checkIns.add(new long[] {cid, sid, call.uid});
                return new CommonRes();
            }
            case "/litclass/student/card/bind":
            case "/litclass/student/card/infos/get":
            case "/litclass/student/card/lose": {
                // a student's check-in cards: bound by a card number, reported lost
                long sid = call.param("sid", 0L);
                Student student = null;
                for (List<Student> list : students.values()) {
                    for (Student each : list) {
                        student = each.getSid() == sid ? each : student;
                    }
                }
                if (student == null || right(student.getCid(), call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (call.path.endsWith("/bind")) {
                    StudentCardInfo card = new StudentCardInfo();
                    card.setCardID(newId());
                    card.setCardNum(call.encodedParam("cardNum"));
                    card.setCid(student.getCid());
                    card.setSid(sid);
                    card.setStatus(0);
                    cards.add(card);
                } else if (call.path.endsWith("/lose")) {
                    long cardId = call.param("cardID", 0L);
                    StudentCardInfo card = cards.stream().filter(c -> c.getCardID() == cardId && c.getSid() == sid).findFirst().orElse(null);
                    if (card == null) {
                        return Call.error(RC_NO_RECORD);
                    }
                    card.setStatus(1);
                }
                List<StudentCardInfo> list = new ArrayList<>();
                for (StudentCardInfo card : cards) {
                    if (card.getSid() == sid) {
                        list.add(card);
                    }
                }
                StudentCardInfoListRes res = new StudentCardInfoListRes();
                res.setCardInfos(list);
                return res;
            }
            case "/litclass/acti/new":
            case "/litclass/acti/update": {
                Activity posted = call.body(Activity.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                // an edit: of a record of the class, by its owner or a teacher; a notice edited is
                // confirmed anew
                boolean edit = call.path.equals("/litclass/acti/update");
                Activity old = edit ? activity(cid, posted.getActid() == null ? 0 : posted.getActid()) : null;
                if (edit && old == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (edit && old.getOwner() != call.uid && right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                if (edit && item(old, NOTICE) != null) {
                    noticeReceipts.remove(old.getActid());
                }
                ActivityRes res = new ActivityRes();
                res.setActivity(view(keep(posted, call.uid, old), call.uid));
                return res;
            }
            case "/litclass/acti/single/delete": {
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (activity.getOwner() != call.uid && right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                activities.get(cid).remove(activity);
                noticeReceipts.remove(activity.getActid());
                homeworkReceipts.remove(activity.getActid());
                homeworkReads.remove(activity.getActid());
                for (HomeWorkSubmitData work : homeworks.getOrDefault(activity.getActid(), new ArrayList<>())) {
                    remarks.remove(work.getHid());
                }
                homeworks.remove(activity.getActid());
                return new CommonRes();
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
                        list.add(view(activity, call.uid));
                    }
                }
                // start and end are times here, not a page's index: the newest count of the window
                int count = call.param("count", Integer.MAX_VALUE);
                ActivityListRes res = new ActivityListRes();
                res.setActivities(new ArrayList<>(list.subList(0, Math.min(list.size(), count))));
                res.setLitClass(view);
                return res;
            }
            case "/litclass/shared/acti/get": {
                // an activity opened from a message or a share: for the class's members, or with its secret
                long cid = call.param("cid", 0L);
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                int right = right(cid, call.uid);
                if (right == 0 && !activity.getSecret().equals(call.param("secret"))) {
                    return Call.error(RC_NO_CLASS);
                }
                ActivitySharedRes res = new ActivitySharedRes();
                res.setActivity(view(activity, call.uid));
                res.setClassName(classes.get(cid).getName());
                res.setRight(right);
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
            case "/litclass/acti/album/statis/get": {
                // the class album: months with photos or videos (from year/month on, back in time),
                // and on a first page the newest photo, video and liked activity
                long cid = call.param("cid", 0L);
                LitClass view = view(cid, call.uid);
                if (view == null) {
                    return Call.error(RC_NO_CLASS);
                }
                boolean photo = Boolean.parseBoolean(call.param("hasPhoto"));
                boolean video = Boolean.parseBoolean(call.param("hasVideo"));
                int from = call.param("year", 0) * 100 + call.param("month", 0);
                List<ActivityStatis> months = new ArrayList<>();
                for (ActivityStatis month : albumMonths(cid, photo, video)) {
                    if (from == 0 || month.getDate() <= from) {
                        months.add(month);
                    }
                }
                ActivityStatisListRes res = new ActivityStatisListRes();
                res.setList(new ArrayList<>(months.subList(0, Math.min(months.size(), call.param("count", Integer.MAX_VALUE)))));
                res.setLitClass(view);
                if (from == 0) {
                    Map<Long, List<Long>> liked = likedItems.getOrDefault(call.uid, new HashMap<>());
                    for (Activity activity : activities.get(cid)) {
                        if (res.getLatestPhotoAct() == null && item(activity, PHOTO) != null) {
                            res.setLatestPhotoAct(view(activity, call.uid));
                        }
                        if (res.getLatestVideoAct() == null && item(activity, VIDEO) != null) {
                            res.setLatestVideoAct(view(activity, call.uid));
                        }
                        if (res.getLatestLikeAct() == null && liked.containsKey(activity.getActid()) && !liked.get(activity.getActid()).isEmpty()) {
                            res.setLatestLikeAct(view(activity, call.uid));
                        }
                    }
                }
                return res;
            }
            case "/litclass/acti/item/like/add":
            case "/litclass/acti/item/like/del": {
                // a photo or video of an activity that the user likes (the user's favorites)
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                long itemid = call.param("itemid", 0L);
                if (activity == null || activity.getItemList().stream().noneMatch(i -> i.getItemid() == itemid)) {
                    return Call.error(RC_NO_RECORD);
                }
                List<Long> liked = likedItems.computeIfAbsent(call.uid, u -> new ConcurrentHashMap<>())
                        .computeIfAbsent(activity.getActid(), a -> new CopyOnWriteArrayList<>());
                liked.remove(itemid);
                if (call.path.endsWith("/add")) {
                    liked.add(itemid);
                }
                return new CommonRes();
            }
            case "/litclass/acti/comment/reply/add": {
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                Comment posted = call.body(Comment.class);
                if (posted == null || posted.getText() == null || posted.getText().trim().isEmpty()) {
                    return Call.error(com.dw.btime.dto.activity.IActivity.ERR_TEXT_REQUIRED);
                }
                Comment comment = new Comment();
                comment.setId(newId());
                comment.setActid(activity.getActid());
                comment.setOwner(call.uid);
                comment.setOwnerName(nameIn(cid, call.uid));
                comment.setOwnerType(teacherOf(cid, call.uid) != null ? 1 : 2);
                comment.setCreateTime(new Date());
                comment.setText(posted.getText());
                comment.setType(posted.getType() == null ? 0 : posted.getType());
                comment.setReplyto(posted.getReplyto());
                comment.setReplytoName(posted.getReplytoName());
                synchronized (activity) {
                    activity.getCommentList().add(comment);
                    activity.setCommentNum(activity.getCommentList().size());
                }
                CommentRes res = new CommentRes();
                res.setComment(comment);
                return res;
            }
            case "/litclass/acti/comment/delete": {
                // a comment, by its owner or a teacher
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                long id = call.param("id", 0L);
                for (Activity activity : activities.get(cid)) {
                    synchronized (activity) {
                        for (Comment comment : activity.getCommentList()) {
                            if (comment.getId() == id) {
                                if (comment.getOwner() != call.uid && right == 3) {
                                    return Call.error(RC_NO_RIGHT);
                                }
                                activity.getCommentList().remove(comment);
                                activity.setCommentNum(activity.getCommentList().size());
                                return new CommonRes();
                            }
                        }
                    }
                }
                return Call.error(RC_NO_RECORD);
            }
            case "/litclass/acti/comment/get": {
                // comments from the id "start" on, oldest first (or newest first with order DESC)
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                long start = call.param("start", 0L);
                List<Comment> comments = new ArrayList<>();
                for (Comment comment : activity.getCommentList()) {
                    if (comment.getId() >= start) {
                        comments.add(comment);
                    }
                }
                comments.sort((a, b) -> Long.compare(a.getId(), b.getId()));
                if ("DESC".equalsIgnoreCase(call.param("order"))) {
                    java.util.Collections.reverse(comments);
                }
                CommentListRes res = new CommentListRes();
                res.setComments(new ArrayList<>(comments.subList(0, Math.min(comments.size(), call.param("count", Integer.MAX_VALUE)))));
                return res;
            }
            case "/litclass/acti/quicklike/add":
            case "/litclass/acti/quicklike/remove": {
                // one quick like per member: a new one takes the place of the old
                long cid = call.param("cid", 0L);
                if (right(cid, call.uid) == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                QuickLike like = null;
                if (call.path.endsWith("/add")) {
                    like = call.body(QuickLike.class);
                    like.setId(newId());
                    like.setActid(activity.getActid());
                    like.setOwner(call.uid);
                    like.setOwnerName(nameIn(cid, call.uid));
                    like.setOwnerType(teacherOf(cid, call.uid) != null ? 1 : 2);
                }
                synchronized (activity) {
                    activity.getLikeList().removeIf(l -> l.getOwner() == call.uid);
                    if (like != null) {
                        activity.getLikeList().add(like);
                    }
                }
                QuickLikeRes res = new QuickLikeRes();
                res.setQuickLike(like);
                return res;
            }
            case "/litclass/acti/notice/receive/list/get":
            case "/litclass/acti/homework/receive/list/get": {
                // for the teachers: each student the notice or homework is for, and whether the
                // student's parents confirmed it or handed it in
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                if (activity == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (call.path.contains("/notice/")) {
                    List<NoticeReceiveInfo> infos = new ArrayList<>();
                    for (Student student : students.get(cid)) {
                        NoticeReceiveInfo info = noticeReceipt(activity, student.getSid());
                        info.setStudent(student);
                        infos.add(info);
                    }
                    NoticeReceiveInfoListRes res = new NoticeReceiveInfoListRes();
                    res.setInfos(infos);
                    return res;
                }
                List<HomeWorkReceiveInfo> infos = new ArrayList<>();
                for (long sid : receivers(activity)) {
                    HomeWorkReceiveInfo info = homeworkReceipt(activity, sid);
                    info.setStudent(studentOf(cid, sid));
                    infos.add(info);
                }
                HomeWorkReceiveInfoListRes res = new HomeWorkReceiveInfoListRes();
                res.setInfos(infos);
                return res;
            }
            case "/litclass/acti/notice/confirm": {
                // a parent confirms a notice for their child
                long cid = call.param("cid", 0L);
                Activity activity = activity(cid, call.param("actid", 0L));
                Parent parent = parentOf(cid, call.uid);
                long sid = call.param("sid", 0L);
                if (parent == null) {
                    return Call.error(RC_NO_CLASS);
                }
                if (activity == null || item(activity, NOTICE) == null || studentOf(cid, sid) == null) {
                    return Call.error(RC_NO_RECORD);
                }
                if (parent.getSid() == null || parent.getSid() != sid) {
                    return Call.error(RC_NO_RIGHT);
                }
                NoticeReceiveInfo info = noticeReceipt(activity, sid);
                info.setStatus(0);
                info.setReceiveTime(new Date());
                info.setReceiverTitle(nameIn(cid, call.uid));
                noticeReceipts.computeIfAbsent(activity.getActid(), a -> new ConcurrentHashMap<>()).put(sid, info);
                return new CommonRes();
            }
            case "/litclass/acti/notice/remind":
            case "/litclass/acti/homework/remind": {
                // a teacher reminds one student's parents (or all who haven't confirmed or handed in)
                long cid = call.param("cid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                Activity activity = activity(cid, call.param("actid", 0L));
                boolean notice = call.path.contains("/notice/");
                if (activity == null || item(activity, notice ? NOTICE : HOMEWORK) == null) {
                    return Call.error(RC_NO_RECORD);
                }
                boolean all = Boolean.parseBoolean(call.param("isAll"));
                List<Long> sids = new ArrayList<>();
                if (notice) {
                    students.get(cid).forEach(s -> sids.add(s.getSid()));
                } else {
                    sids.addAll(receivers(activity));
                }
                if (!all && !sids.contains(call.param("sid", 0L))) {
                    return Call.error(RC_NO_RECORD);
                }
                for (long sid : sids) {
                    if (!all && sid != call.param("sid", 0L)) {
                        continue;
                    }
                    if (notice) {
                        NoticeReceiveInfo info = noticeReceipt(activity, sid);
                        if (info.getStatus() != 0) {
                            info.setRemind(0);
                            noticeReceipts.computeIfAbsent(activity.getActid(), a -> new ConcurrentHashMap<>()).put(sid, info);
                        }
                    } else {
                        HomeWorkReceiveInfo info = homeworkReceipt(activity, sid);
                        if (info.getCompleteStatus() != 0) {
                            info.setRemind(0);
                            homeworkReceipts.computeIfAbsent(activity.getActid(), a -> new ConcurrentHashMap<>()).put(sid, info);
                        }
                    }
                }
                return new CommonRes();
            }
            case "/litclass/acti/homework/confirm/read": {
                // a parent has read the homework for their child
                long cid = call.param("cid", 0L);
                Parent parent = parentOf(cid, call.uid);
                Activity activity = activity(cid, call.param("actid", 0L));
                long sid = call.param("sid", 0L);
                if (parent == null) {
                    return Call.error(RC_NO_CLASS);
                }
                if (activity == null || !receivers(activity).contains(sid)) {
                    return Call.error(RC_NO_RECORD);
                }
                if (parent.getSid() == null || parent.getSid() != sid) {
                    return Call.error(RC_NO_RIGHT);
                }
                homeworkReads.computeIfAbsent(activity.getActid(), a -> ConcurrentHashMap.newKeySet()).add(sid);
                return new CommonRes();
            }
            case "/litclass/acti/homework/submit": {
                // a parent hands in their child's homework (submitType 2: only marked done), or
                // hands in an edit of it (hid of the one handed in)
                HomeWorkSubmitData posted = call.body(HomeWorkSubmitData.class);
                long cid = posted.getCid() == null ? 0 : posted.getCid();
                long sid = posted.getSid() == null ? 0 : posted.getSid();
                Parent parent = parentOf(cid, call.uid);
                if (parent == null) {
                    return Call.error(RC_NO_CLASS);
                }
                Activity activity = activity(cid, posted.getActid() == null ? 0 : posted.getActid());
                if (activity == null || !receivers(activity).contains(sid)) {
                    return Call.error(RC_NO_RECORD);
                }
                if (parent.getSid() == null || parent.getSid() != sid) {
                    return Call.error(RC_NO_RIGHT);
                }
                List<HomeWorkSubmitData> works = homeworks.computeIfAbsent(activity.getActid(), a -> new CopyOnWriteArrayList<>());
                HomeWorkSubmitData old = works.stream().filter(w -> w.getSid() == sid).findFirst().orElse(null);
                HomeWorkSubmitData work = copy(posted, HomeWorkSubmitData.class);
                work.setHid(old == null ? newId() : old.getHid());
                work.setActid(activity.getActid());
                work.setOwner(call.uid);
                work.setOwnerName(nameIn(cid, call.uid));
                work.setCreateTime(old == null ? new Date() : old.getCreateTime());
                work.setUpdateTime(new Date());
                work.setLocal(null);
                List<HomeWorkSubmitDataItem> items = work.getItemList() == null ? new ArrayList<>() : work.getItemList();
                for (HomeWorkSubmitDataItem item : items) {
                    item.setHid(work.getHid());
                    if (item.getItemid() == null || item.getItemid() <= 0 || (item.getLocal() != null && item.getLocal() > 0)) {
                        item.setItemid(newId());
                    }
                    item.setLocal(null);
                }
                work.setItemList(items);
                work.setItemNum(items.size());
                works.remove(old);
                works.add(work);
                HomeWorkReceiveInfo info = homeworkReceipt(activity, sid);
                info.setCompleteStatus(0);
                info.setSubmitTime(new Date());
                info.setSubmiterTitle(nameIn(cid, call.uid));
                homeworkReceipts.computeIfAbsent(activity.getActid(), a -> new ConcurrentHashMap<>()).put(sid, info);
                HomeWorkSubmitDataRes res = new HomeWorkSubmitDataRes();
                res.setData(work);
                res.setRemarkData(remarks.get(work.getHid()));
                return res;
            }
            case "/litclass/acti/homework/submit/info/get": {
                // a student's hand-in and the teacher's remark on it
                long cid = call.param("cid", 0L);
                long sid = call.param("sid", 0L);
                int right = right(cid, call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3 && !Long.valueOf(sid).equals(parentOf(cid, call.uid).getSid())) {
                    return Call.error(RC_NO_RIGHT);
                }
                HomeWorkSubmitData work = homeworks.getOrDefault(call.param("actid", 0L), new ArrayList<>()).stream()
                        .filter(w -> w.getSid() == sid).findFirst().orElse(null);
                if (work == null) {
                    return Call.error(RC_NO_RECORD);
                }
                HomeWorkSubmitDataRes res = new HomeWorkSubmitDataRes();
                res.setData(work);
                res.setRemarkData(remarks.get(work.getHid()));
                return res;
            }
            case "/litclass/acti/homework/remark":
            case "/litclass/acti/homework/remark/remove": {
                // a teacher remarks on a hand-in, or takes the remark back
                boolean remove = call.path.endsWith("/remove");
                HomeWorkRemarkData posted = remove ? null : call.body(HomeWorkRemarkData.class);
                long hid = remove ? call.param("hid", 0L) : posted.getHid() == null ? 0 : posted.getHid();
                HomeWorkSubmitData work = null;
                for (List<HomeWorkSubmitData> works : homeworks.values()) {
                    for (HomeWorkSubmitData each : works) {
                        work = each.getHid() == hid ? each : work;
                    }
                }
                if (work == null) {
                    return Call.error(RC_NO_RECORD);
                }
                int right = right(work.getCid(), call.uid);
                if (right == 0) {
                    return Call.error(RC_NO_CLASS);
                }
                if (right == 3) {
                    return Call.error(RC_NO_RIGHT);
                }
                Activity activity = activity(work.getCid(), work.getActid());
                HomeWorkReceiveInfo info = homeworkReceipt(activity, work.getSid());
                if (remove) {
                    if (remarks.remove(hid) == null) {
                        return Call.error(RC_NO_RECORD);
                    }
                    info.setRemarkStatus(1);
                } else {
                    HomeWorkRemarkData old = remarks.get(hid);
                    HomeWorkRemarkData remark = copy(posted, HomeWorkRemarkData.class);
                    remark.setOwner(call.uid);
                    remark.setOwnerName(nameIn(work.getCid(), call.uid));
                    remark.setCreateTime(old == null ? new Date() : old.getCreateTime());
                    remark.setUpdateTime(new Date());
                    remarks.put(hid, remark);
                    info.setRemarkStatus(0);
                }
                homeworkReceipts.computeIfAbsent(activity.getActid(), a -> new ConcurrentHashMap<>()).put(work.getSid(), info);
                return new CommonRes();
            }
            default:
                return null;
        }
    }

    /** a student's confirmation of a notice as kept, or a new one: not confirmed, not reminded */
    private NoticeReceiveInfo noticeReceipt(Activity activity, long sid) {
        NoticeReceiveInfo kept = noticeReceipts.getOrDefault(activity.getActid(), new HashMap<>()).get(sid);
        if (kept != null) {
            return kept;
        }
        NoticeReceiveInfo info = new NoticeReceiveInfo();
        info.setActid(activity.getActid());
        info.setCid(activity.getCid());
        info.setSid(sid);
        info.setStatus(1);
        info.setRemind(1);
        return info;
    }

    /** a student's hand-in state of a homework as kept, or a new one: not handed in, not remarked, not reminded */
    private HomeWorkReceiveInfo homeworkReceipt(Activity activity, long sid) {
        HomeWorkReceiveInfo kept = homeworkReceipts.getOrDefault(activity.getActid(), new HashMap<>()).get(sid);
        if (kept != null) {
            return kept;
        }
        HomeWorkReceiveInfo info = new HomeWorkReceiveInfo();
        info.setActid(activity.getActid());
        info.setCid(activity.getCid());
        info.setSid(sid);
        info.setCompleteStatus(1);
        info.setRemarkStatus(1);
        info.setRemind(1);
        return info;
    }
}
