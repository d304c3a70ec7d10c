// Part of the stand-in for the app's servers (see ApiServer): events (/event/*). The topics are
// editors' content, put in through the Java API (addTopic); posts (/event/post/new) and trial
// reports (/event/trial/report/add) are what users add, kept in memory per topic, newest first
// (a user deletes an own post, /event/post/delete, to cancel a sign-up), and listed from there
// (/event/topic/list/get, /event/topic/get, /event/topic/post/list/get, /event/trial/reports/get)
// with the posting users' cards. A topic's post count and the user's own joining are worked out
// from the posts it holds; a post's likes (/event/post/like) and visits (/event/post/visit) are kept
// per post and counted where it is listed. The forum's blacklist (/forum/opt/blacklist/add, for the
// community's operators) and the users' Alipay signing agreements (never signed: the Alipay stand-in
// answers unsigned) are kept too.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.event.AlipayMutualSignRes;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostListRes;
import com.dw.btime.dto.event.EventPostRes;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.EventTopicListRes;
import com.dw.btime.dto.event.EventTopicRes;
import com.dw.btime.dto.event.IEvent;
import com.dw.btime.dto.event.NewEventPostRes;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialReportListRes;
import com.dw.btime.dto.event.TrialReportRes;
import com.dw.btime.dto.event.TrialScore;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventArea extends Area {
    /** the rc the app takes for a topic that is gone */
    public static final int RC_NOT_FOUND = 16001;
    /** topic types: a contest (posts with photos) and a sign-up (text posts) */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_REGISTER = 1;

    /** the topics in the order the editors published them, newest first */
    public final List<EventTopic> topics = new CopyOnWriteArrayList<>();
    /** tid -> its posts, newest first */
    public final Map<Long, List<EventPost>> posts = new ConcurrentHashMap<>();
    /** tid -> its trial reports, newest first */
    public final Map<Long, List<TrialReport>> reports = new ConcurrentHashMap<>();
    /** tid -> the editors' report form of a trial (the factors a report scores) */
    public final Map<Long, TrialReport> forms = new ConcurrentHashMap<>();
    /** pid -> the users who like the post */
    public final Map<Long, Set<Long>> likes = new ConcurrentHashMap<>();
    /** pid -> how often the post was visited */
    public final Map<Long, Integer> visits = new ConcurrentHashMap<>();
    /** the users the operators put on the forum's blacklist */
    public final Set<Long> blacklist = ConcurrentHashMap.newKeySet();
    /** uid -> the agreement number of the user's Alipay signing */
    public final Map<Long, String> signings = new ConcurrentHashMap<>();

    EventArea(ApiServer server) {
        super(server, "/event/", "/forum/opt/blacklist/add");
    }

    /** An editors' topic; gives it (with its id and secret). */
    public EventTopic addTopic(String title, int type) {
        EventTopic topic = new EventTopic();
        topic.setTid(newId());
        topic.setSecret(UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        topic.setTitle(title);
        topic.setType(type);
        topic.setAction(0); // a plain join from the topic page
        topic.setShareReport(0); // 0: the report page offers to share the report to the community
        topic.setStatus(0);
        Date now = new Date();
        topic.setPublishTime(now);
        topic.setStartTime(now);
        topic.setEndTime(new Date(now.getTime() + 30 * 86400000L));
        topics.add(0, topic);
        posts.put(topic.getTid(), new CopyOnWriteArrayList<>());
        reports.put(topic.getTid(), new CopyOnWriteArrayList<>());
        return topic;
    }

    /** Makes a topic a trial whose reports score the given factors. */
    public void addTrialForm(long tid, String title, String... factors) {
        TrialReport form = new TrialReport();
        form.setTid(tid);
        form.setTrialTitle(title);
        List<TrialScore> scores = new ArrayList<>();
        for (String factor : factors) {
            TrialScore score = new TrialScore();
            score.setId(newId());
            score.setScoreFactor(factor);
            score.setScore(0);
            scores.add(score);
        }
        form.setTrialScores(scores);
        forms.put(tid, form);
    }

    /** A user's trial report on a topic (as the app adds one); gives it with its id. */
    public TrialReport addReport(long uid, long tid, TrialReport report) {
        report.setId(newId());
        report.setUid(uid);
        report.setTid(tid);
        report.setAddTime(new Date());
        reports.get(tid).add(0, report);
        return report;
    }

    /** A user's sign-up post on a topic (as the app sends one); gives it with its id. */
    public EventPost addPost(long uid, long tid, String des) {
        EventPost post = new EventPost();
        post.setTid(tid);
        post.setDes(des);
        return newPost(post, uid);
    }

    private EventPost newPost(EventPost post, long uid) {
        Date now = new Date();
        post.setPid(newId());
        post.setUid(uid);
        post.setSecret(UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        post.setCreateTime(now);
        post.setUpdateTime(now);
        post.setStatus(0);
        post.setLocal(0);
        post.setLikeNum(0);
        post.setVisitNum(0);
        posts.get(post.getTid()).add(0, post);
        return post;
    }

    private EventTopic topic(long tid) {
        for (EventTopic topic : topics) {
            if (topic.getTid() == tid) {
                return topic;
            }
        }
        return null;
    }

    /** the topic as a user sees it: its post count and whether the user joined */
    private EventTopic seenBy(EventTopic topic, long uid) {
        EventTopic copy = copy(topic, EventTopic.class);
        List<EventPost> list = posts.get(topic.getTid());
        copy.setPostNum(list.size());
        copy.setHasJoin(list.stream().anyMatch(p -> p.getUid() == uid));
        return copy;
    }

    private EventPost post(long pid) {
        for (List<EventPost> list : posts.values()) {
            for (EventPost post : list) {
                if (post.getPid() == pid) {
                    return post;
                }
            }
        }
        return null;
    }

    /** the posts as a user sees them: their likes (and the user's own) and visits counted */
    private List<EventPost> seenBy(List<EventPost> list, long uid) {
        List<EventPost> seen = new ArrayList<>();
        for (EventPost post : list) {
            EventPost copy = copy(post, EventPost.class);
            Set<Long> likers = likes.getOrDefault(post.getPid(), Collections.emptySet());
            copy.setLikeNum(likers.size());
            copy.setLiked(likers.contains(uid));
            copy.setVisitNum(visits.getOrDefault(post.getPid(), 0));
            seen.add(copy);
        }
        return seen;
    }

    private List<UserData> users(List<Long> uids) {
        List<UserData> list = new ArrayList<>();
        for (long uid : new LinkedHashSet<>(uids)) {
            UserData account = server.users.users.get(uid);
            if (account != null) {
                list.add(account);
            }
        }
        return list;
    }

    private List<UserData> authors(List<EventPost> page) {
        List<Long> uids = new ArrayList<>();
        page.forEach(p -> uids.add(p.getUid()));
        return users(uids);
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/event/topic/list/get": {
                List<EventTopic> page = new ArrayList<>();
                for (EventTopic topic : page(topics, call)) {
                    page.add(seenBy(topic, call.uid));
                }
                EventTopicListRes res = new EventTopicListRes();
                res.setList(page);
                res.setStart((long) call.param("start", 0) + page.size());
                return res;
            }
            case "/event/topic/get": {
                EventTopic topic = topic(call.param("tid", 0L));
                if (topic == null || !topic.getSecret().equals(call.param("secret"))) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<EventPost> list = posts.get(topic.getTid());
                List<EventPost> first = new ArrayList<>(list.subList(0, Math.min(list.size(), call.param("postCount", list.size()))));
                EventTopicRes res = new EventTopicRes();
                res.setTopic(seenBy(topic, call.uid));
                res.setPostList(seenBy(first, call.uid));
                res.setUserList(authors(first));
                return res;
            }
            case "/event/topic/post/list/get": {
                EventTopic topic = topic(call.param("tid", 0L));
                if (topic == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                // a later page starts after the post whose id the app sends as start
                List<EventPost> all = posts.get(topic.getTid());
                int from = 0;
                for (int i = 0; i < all.size(); i++) {
                    from = all.get(i).getPid() == call.param("start", 0L) ? i + 1 : from;
                }
                List<EventPost> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + call.param("count", all.size()))));
                EventPostListRes res = new EventPostListRes();
                res.setList(seenBy(page, call.uid));
                res.setUserList(authors(page));
                List<EventTopic> about = new ArrayList<>();
                about.add(seenBy(topic, call.uid));
                res.setTopicList(about);
                return res;
            }
            case "/event/post/new": {
                EventPost post = call.body(EventPost.class);
                EventTopic topic = post == null || post.getTid() == null ? null : topic(post.getTid());
                if (topic == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                NewEventPostRes res = new NewEventPostRes();
                res.setPost(newPost(post, call.uid));
                return res;
            }
            case "/event/post/delete": {
                for (List<EventPost> list : posts.values()) {
                    for (EventPost post : list) {
                        if (post.getPid() == call.param("pid", 0L)) {
                            if (post.getUid() != call.uid) {
                                return Call.error(IEvent.ERR_POST_CANNOT_DELETE);
                            }
                            list.remove(post);
                            return new CommonRes();
                        }
                    }
                }
                return Call.error(IEvent.ERR_POST_IS_NOT_EXIT);
            }
            case "/event/trial/reports/get": {
                EventTopic topic = topic(call.param("tid", 0L));
                if (topic == null || !topic.getSecret().equals(call.param("secret"))) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<TrialReport> page = page(reports.get(topic.getTid()), call);
                for (TrialReport report : page) {
                    report.setUserData(server.users.users.get(report.getUid()));
                }
                TrialReportListRes res = new TrialReportListRes();
                res.setEventTopic(seenBy(topic, call.uid));
                res.setReportList(page);
                // the form to fill; the user may add a report while the topic is a trial the user has not reported on
                TrialReport form = forms.get(topic.getTid());
                res.setTrialReport(form);
                res.setStatus(form != null && reports.get(topic.getTid()).stream().noneMatch(r -> r.getUid() == call.uid) ? 1 : 0);
                return res;
            }
            case "/event/trial/report/add": {
                TrialReport report = call.body(TrialReport.class);
                if (report == null || report.getTid() == null || !forms.containsKey(report.getTid())) {
                    return Call.error(RC_NOT_FOUND);
                }
                TrialReportRes res = new TrialReportRes();
                res.setTrialReport(addReport(call.uid, report.getTid(), report));
                report.setUserData(server.users.users.get(call.uid)); // the report as listed: with its author
                return res;
            }
            case "/event/post/like": {
                // a post is liked once (15004 when the user liked it before); there is no unlike
                EventPost post = post(call.param("pid", 0L));
                if (post == null) {
                    return Call.error(IEvent.ERR_POST_IS_NOT_EXIT);
                }
                if (!likes.computeIfAbsent(post.getPid(), k -> ConcurrentHashMap.newKeySet()).add(call.uid)) {
                    return Call.error(IEvent.ERR_POST_IS_LIKED);
                }
                return new CommonRes();
            }
            case "/event/post/visit": {
                EventPost post = post(call.param("pid", 0L));
                if (post == null) {
                    return Call.error(IEvent.ERR_POST_IS_NOT_EXIT);
                }
                visits.merge(post.getPid(), 1, Integer::sum);
                return new CommonRes();
            }
            case "/event/post/get/by/id": {
                EventPost post = post(call.param("pid", 0L));
                if (post == null || !post.getSecret().equals(call.param("secret"))) {
                    return Call.error(IEvent.ERR_POST_IS_NOT_EXIT);
                }
                EventPostRes res = new EventPostRes();
                res.setEventPost(seenBy(Collections.singletonList(post), call.uid).get(0));
                res.setEventTopic(seenBy(topic(post.getTid()), call.uid));
                res.setUserList(authors(Collections.singletonList(post)));
                return res;
            }
            case "/event/owned/post/list/get": {
                // the user's own posts over all topics, newest first, older than the pid the app gives as start
                long before = call.param("start", 0L);
                List<EventPost> own = new ArrayList<>();
                for (List<EventPost> list : posts.values()) {
                    for (EventPost post : list) {
                        if (post.getUid() == call.uid && (before <= 0 || post.getPid() < before)) {
                            own.add(post);
                        }
                    }
                }
                own.sort((a, b) -> Long.compare(b.getPid(), a.getPid()));
                List<EventPost> page = new ArrayList<>(own.subList(0, Math.min(own.size(), call.param("count", own.size()))));
                List<EventTopic> about = new ArrayList<>();
                for (long tid : new LinkedHashSet<>(page.stream().map(EventPost::getTid).collect(java.util.stream.Collectors.toList()))) {
                    about.add(seenBy(topic(tid), call.uid));
                }
                EventPostListRes res = new EventPostListRes();
                res.setList(seenBy(page, call.uid));
                res.setUserList(authors(page));
                res.setTopicList(about);
                return res;
            }
            case "/event/alipay/client/signing": {
                // the user's signing agreement (made once); unsigned until Alipay confirms it, which its stand-in never does
                AlipayMutualSignRes res = new AlipayMutualSignRes();
                String agreement = signings.computeIfAbsent(call.uid, k -> "BT" + newId());
                res.setExternalAgreementNo(agreement);
                res.setAlipayParams("external_agreement_no=" + agreement);
                res.setSignStatus(IEvent.MutualUserStatusEnum.NO_RECORD);
                return res;
            }
            case "/forum/opt/blacklist/add": {
                // an operator blacklists a user; cleanAll takes the user's event posts away too
                if (!server.community.operators.contains(call.uid)) {
                    return Call.error(CommunityArea.RC_NOT_OPERATOR);
                }
                long uid = call.param("uid", 0L);
                if (!server.users.users.containsKey(uid)) {
                    return Call.error(ImArea.RC_NO_USER);
                }
                blacklist.add(uid);
                if (Boolean.parseBoolean(call.param("cleanAll"))) {
                    for (List<EventPost> list : posts.values()) {
                        list.removeIf(p -> p.getUid() == uid);
                    }
                }
                return new CommonRes();
            }
            default:
                return null;
        }
    }
}
