// Part of the stand-in for the app's servers (see ApiServer): paid parenting courses
// (/parenting/course/*). Courses and their chapters (with the audio files the server serves) are what
// a real server's editors make: tests put them in through the public methods. A course is the user's
// once an order for it is paid (bought()); until then only the chapters open to trial (allowTry 0)
// carry their url. A course sold in the mall is also found by the outer code of the mall model it is
// sold as (an order's course goods link to it by that code).
package localserver;

import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailModule;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.PwdMaker;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CourseArea extends Area {
    /** the rc for a course or chapter that isn't there (or whose secret doesn't match) */
    public static final int RC_NOT_FOUND = com.dw.btime.dto.library.ILibrary.ERR_ITEM_NOT_EXIST;

    /** course id -> the course (its chapters are in chapters) */
    public final Map<Long, ParentingCourseDetail> courses = new ConcurrentHashMap<>();
    /** course id -> its chapters, in order */
    public final Map<Long, List<ParentingCourseChapter>> chapters = new ConcurrentHashMap<>();
    /** chapter id -> the audio file served at its url */
    public final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    /** "uid/courseId" of every course bought (an order for it paid) */
    public final Set<String> bought = ConcurrentHashMap.newKeySet();

    CourseArea(ApiServer server) {
        super(server, "/parenting/course/");
    }

    /** Adds a course sold at sellPrice (in cents). */
    public ParentingCourseDetail addCourse(String name, long sellPrice) {
        ParentingCourseDetail course = new ParentingCourseDetail();
        course.setCourseId(newId());
        course.setSecret(Long.toHexString(newId()));
        course.setName(name);
        course.setSellPrice(sellPrice);
        course.setOriPrice(sellPrice);
        course.setChapterNum(0);
        course.setLearnNum("0 learning");
        courses.put(course.getCourseId(), course);
        chapters.put(course.getCourseId(), new CopyOnWriteArrayList<>());
        return course;
    }

    /** Adds a chapter to a course: free ones can be played without buying the course (allowTry 0). */
    public ParentingCourseChapter addChapter(long courseId, String name, boolean free, int seconds, byte[] file) {
        ParentingCourseDetail course = courses.get(courseId);
        ParentingCourseChapter chapter = new ParentingCourseChapter();
        chapter.setChapterId(newId());
        chapter.setSecret(Long.toHexString(newId()));
        chapter.setCourseId(courseId);
        chapter.setCourseName(course.getName());
        chapter.setName(name);
        chapter.setAllowTry(free ? 0 : 1);
        chapter.setDuration(seconds * 1000);
        chapters.get(courseId).add(chapter);
        files.put(chapter.getChapterId(), file);
        course.setChapterNum(chapters.get(courseId).size());
        return chapter;
    }

    /** the url the server serves a chapter's audio at */
    public String fileUrl(long chapterId) {
        return "http://127.0.0.1:" + server.getPort() + "/parenting/course/file/" + chapterId + ".mp3";
    }

    /** An order for the course was paid: the course is the user's. */
    public void buy(long uid, long courseId) {
        bought.add(uid + "/" + courseId);
    }

    /**
     * Sells a course as a mall item (MallArea) with one model. The app orders a course's numIId as
     * the goods' model and its mid as the goods' item (CourseBaseActivity.toConfirmOrder through the
     * provider to MallUtils.createMallOrderConfirmParam), so the course keeps them that way round.
     */
    public void sellAs(ParentingCourseDetail course, long itemNumIId, long modelMid) {
        course.setMid(itemNumIId);
        course.setNumIId(modelMid);
    }

    /** An order of the mall item a course is sold as was paid: that course is the user's. */
    public void orderPaid(long uid, long itemNumIId) {
        for (ParentingCourseDetail course : courses.values()) {
            if (course.getMid() != null && course.getMid() == itemNumIId) {
                buy(uid, course.getCourseId());
            }
        }
    }

    /** the course sold as the mall model of that outer code, or null */
    private ParentingCourseDetail byOutCode(String outCode) {
        for (ParentingCourseDetail course : courses.values()) {
            MallItemData item = course.getMid() == null ? null : server.mall.items.get(course.getMid());
            for (MallItemModel model : item == null || item.getModels() == null ? List.<MallItemModel>of() : item.getModels()) {
                if (model.getMid() != null && model.getMid().equals(course.getNumIId()) && outCode != null && outCode.equals(model.getOutIId())) {
                    return course;
                }
            }
        }
        return null;
    }

    public boolean hasBought(long uid, long courseId) {
        return bought.contains(uid + "/" + courseId);
    }

    /** the course as the user sees it: bought or not, its chapters in a chapter module */
    private ParentingCourseDetail view(ParentingCourseDetail course, Call call) {
        ParentingCourseDetail detail = copy(course, ParentingCourseDetail.class);
        detail.setHasBought(hasBought(call.uid, course.getCourseId()));
        ParentingCourseDetailModule module = new ParentingCourseDetailModule();
        module.setType(1);
        module.setTitle(course.getName());
        module.setData(GsonUtil.createGson().toJson(chapters(course.getCourseId(), call)));
        detail.setModules(Collections.singletonList(module));
        return detail;
    }

    /** a chapter as the user gets it: the url (encoded with the request's token, as the app reads it) only when it may be played */
    private ParentingCourseChapter chapter(ParentingCourseChapter chapter, Call call) {
        ParentingCourseChapter copy = copy(chapter, ParentingCourseChapter.class);
        if (chapter.getAllowTry() == 0 || hasBought(call.uid, chapter.getCourseId())) {
            copy.setUrl(PwdMaker.encode(fileUrl(chapter.getChapterId()), call.param("token"),
                    BTEngine2.singleton().native_getDesEncryptKey()));
        }
        return copy;
    }

    private List<ParentingCourseChapter> chapters(long courseId, Call call) {
        List<ParentingCourseChapter> list = new ArrayList<>();
        for (ParentingCourseChapter chapter : chapters.get(courseId)) {
            list.add(chapter(chapter, call));
        }
        return list;
    }

    private ParentingCourseChapter findChapter(Call call) {
        long id = call.param("chapterId", -1L);
        for (List<ParentingCourseChapter> list : chapters.values()) {
            for (ParentingCourseChapter chapter : list) {
                if (chapter.getChapterId() == id && chapter.getSecret().equals(call.param("secret"))) {
                    return chapter;
                }
            }
        }
        return null;
    }

    private static ParentingCourse summary(ParentingCourseDetail detail) {
        ParentingCourse course = new ParentingCourse();
        course.setCourseId(detail.getCourseId());
        course.setSecret(detail.getSecret());
        course.setName(detail.getName());
        course.setSellPrice(detail.getSellPrice());
        course.setOriPrice(detail.getOriPrice());
        course.setChapterNum(detail.getChapterNum());
        course.setLearnNum(detail.getLearnNum());
        course.setQbb6Url("qbb6url://module?module=parenting&sub_module=course&id=" + detail.getCourseId() + "&secret=" + detail.getSecret());
        return course;
    }

    @Override
    protected Object answer(Call call) {
        if (call.path.startsWith("/parenting/course/file/")) {
            String name = call.path.substring("/parenting/course/file/".length());
            return files.get(Long.parseLong(name.substring(0, name.indexOf('.'))));
        }
        switch (call.path) {
            case "/parenting/course/list/get":
            case "/parenting/course/list/get/for/user": {
                boolean mine = call.path.endsWith("/for/user");
                List<ParentingCourse> list = new ArrayList<>();
                for (ParentingCourseDetail course : courses.values()) {
                    if (!mine || hasBought(call.uid, course.getCourseId())) {
                        list.add(summary(course));
                    }
                }
                list.sort((a, b) -> Long.compare(a.getCourseId(), b.getCourseId()));
                int start = call.param("startIndex", 0);
                List<ParentingCourse> page = list.subList(Math.min(start, list.size()),
                        (int) Math.min(list.size(), (long) start + call.param("count", Integer.MAX_VALUE)));
                ParentingCourseListRes res = new ParentingCourseListRes();
                res.setCourses(new ArrayList<>(page));
                res.setStartIndex(start + page.size());
                return res;
            }
            case "/parenting/course/detail/get": {
                ParentingCourseDetail course = courses.get(call.param("courseId", -1L));
                if (course == null || (call.param("secret") != null && !course.getSecret().equals(call.param("secret")))) {
                    return Call.error(RC_NOT_FOUND);
                }
                ParentingCourseDetailRes res = new ParentingCourseDetailRes();
                res.setCourseDetail(view(course, call));
                return res;
            }
            case "/parenting/course/detail/get/by/outcode": {
                ParentingCourseDetail course = byOutCode(call.param("outCode"));
                if (course == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                ParentingCourseDetailRes res = new ParentingCourseDetailRes();
                res.setCourseDetail(view(course, call));
                return res;
            }
            case "/parenting/course/chapter/url/get": {
                ParentingCourseChapter chapter = findChapter(call);
                if (chapter == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                ParentingCourseChapterRes res = new ParentingCourseChapterRes();
                res.setCourseChapter(chapter(chapter, call));
                return res;
            }
            case "/parenting/course/chapter/detail/get": {
                ParentingCourseChapter chapter = findChapter(call);
                if (chapter == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                ParentingCourseChapterDetailRes res = new ParentingCourseChapterDetailRes();
                res.setCourse(view(courses.get(chapter.getCourseId()), call));
                res.setChapters(chapters(chapter.getCourseId(), call));
                res.setCurrentChapterId(chapter.getChapterId());
                return res;
            }
            default:
                return null;
        }
    }
}
