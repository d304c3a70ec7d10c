// Part of the stand-in for the app's servers (see ApiServer): parenting Q&A (/idea/*). Questions and
// answers the app posts are kept in memory with their author, with the users who like (or dislike) each
// answer and each answer's comments (their likes and replies); the question lists, a question's detail
// (with its answers, newest first) and an answer's detail (with its comments, newest first) are answered
// from them, each user seeing its own likes and the questions that wait for its answer (needAnswer 0: another
// user's question with no answer yet). An answer's author deletes it (it leaves the lists); a
// comment's or a reply's author, or the answer's, deletes it. The community's operators
// (CommunityArea.operators) set an answer's status or top (status 3 and 4 are deleted), delete comments
// and replies (optionally blacklisting the author) and mark comments sensitive (then shown to their
// author only).
package localserver;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentInfo;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.parenting.FeedsList;
import com.dw.btime.dto.parenting.FeedsListRes;
import com.dw.btime.dto.parenting.ParentIdeaItemListRes;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaItem;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.dto.idea.QuestionDataList;
import com.dw.btime.dto.idea.QuestionDetail;
import com.dw.btime.dto.idea.QuestionDetailRes;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.dto.idea.UserIdeaItemListRes;
import com.dw.btime.dto.library.ILibrary;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IdeaArea extends Area {
    /** the rc for a question that isn't there (to answer), and for a question or answer without text */
    public static final int RC_NOT_FOUND = ILibrary.ERR_ITEM_NOT_EXIST, RC_TEXT_REQUIRED = ILibrary.ERR_TEXT_REQUIRED;
    /** the rc for an answer, a comment, a reply or a question (its detail) that isn't there (the app's IIdea codes) */
    public static final int RC_ANSWER_NOT_FOUND = IIdea.Error.ANSWER_NOT_EXIST, RC_COMMENT_NOT_FOUND = IIdea.Error.COMMENT_NOT_EXIST,
            RC_REPLY_NOT_FOUND = IIdea.Error.REPLY_NOT_EXIST, RC_QUESTION_NOT_FOUND = IIdea.Error.QUESTION_NOT_EXIST;
    /** the type of an IdeaItem / ContentData that holds a question or answer as JSON */
    public static final int ITEM_QUESTION = 1, ITEM_ANSWER = 1;
    /** the item type of a question in the parenting page's Q&A feed and the community's Q&A tab (MItemData.type) */
    static final int ITEM_PARENTING_QUESTION = 8;

    /** the questions, oldest first */
    public final List<Question> questions = new CopyOnWriteArrayList<>();
    /** qid -> its answers, oldest first */
    public final Map<Long, List<Answer>> answers = new ConcurrentHashMap<>();
    /** aid -> the users who like it, and who dislike it */
    public final Map<Long, Set<Long>> likes = new ConcurrentHashMap<>(), dislikes = new ConcurrentHashMap<>();
    /** comment id (cid) -> a comment on an answer (its aid, qid and author; data is the app's ContentData list as JSON) */
    public final Map<Long, Comment> comments = new ConcurrentHashMap<>();
    /** cid -> the users who like the comment */
    public final Map<Long, Set<Long>> commentLikes = new ConcurrentHashMap<>();
    /** rid -> a reply to a comment (its cid and author) */
    public final Map<Long, Reply> replies = new ConcurrentHashMap<>();
    /** the comments operators marked sensitive, and the users they blacklisted */
    public final Set<Long> sensitive = ConcurrentHashMap.newKeySet(), blacklist = ConcurrentHashMap.newKeySet();

    IdeaArea(ApiServer server) {
        super(server, "/idea/");
    }

    /** A question another user asked (as the app posts one); gives it with its qid. */
    public Question addQuestion(long uid, String title) {
        Question question = new Question();
        question.setTitle(title);
        return add(uid, question);
    }

    private Question add(long uid, Question question) {
        question.setQid(newId());
        question.setSecret(Long.toHexString(newId()));
        question.setUid(uid);
        question.setStatus(0);
        question.setAnswerNum(0);
        question.setCreateTime(new Date());
        question.setUpdateTime(question.getCreateTime());
        server.babies.stage(uid, (date, type) -> { question.setBabyBirthday(date); question.setBabyType(type); });
        answers.put(question.getQid(), new CopyOnWriteArrayList<>());
        questions.add(question);
        return question;
    }

    public Question question(long qid) {
        for (Question question : questions) {
            if (question.getQid() == qid) {
                return question;
            }
        }
        return null;
    }

    /** the text of a question's or answer's content */
    public static String text(List<ContentData> contents) {
        StringBuilder text = new StringBuilder();
        for (ContentData content : contents == null ? Collections.<ContentData>emptyList() : contents) {
            if (content != null && content.getType() != null && content.getType() == 0 && content.getData() != null) {
                text.append(content.getData());
            }
        }
        return text.toString();
    }

    private List<IdeaUser> users(Collection<Long> uids) {
        List<IdeaUser> list = new ArrayList<>();
        for (long uid : new LinkedHashSet<>(uids)) {
            UserData user = server.users.users.get(uid);
            if (user != null) {
                IdeaUser ideaUser = new IdeaUser();
                ideaUser.setUid(uid);
                ideaUser.setDisplayName(user.getScreenName());
                ideaUser.setAvatar(user.getAvatar());
                list.add(ideaUser);
            }
        }
        return list;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static boolean deleted(Answer answer) {
        return answer.getStatus() != null && (answer.getStatus() == IIdea.AnswerStatus.UserDeleted || answer.getStatus() == IIdea.AnswerStatus.AuditDeleted);
    }

    /** a question's answers that are not deleted, oldest first */
    List<Answer> answersOf(long qid) {
        List<Answer> list = new ArrayList<>();
        for (Answer answer : answers.getOrDefault(qid, Collections.emptyList())) {
            if (!deleted(answer)) {
                list.add(answer);
            }
        }
        return list;
    }

    private Answer answer(long aid) {
        for (List<Answer> list : answers.values()) {
            for (Answer answer : list) {
                if (answer.getAid() == aid && !deleted(answer)) {
                    return answer;
                }
            }
        }
        return null;
    }

    /** the answer as a user sees it: its likes (and the user's own like or dislike) and its comments and replies counted */
    private Answer seenBy(Answer answer, long uid) {
        Answer copy = copy(answer, Answer.class);
        Set<Long> likers = likes.getOrDefault(answer.getAid(), Collections.emptySet());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        copy.setDissed(dislikes.getOrDefault(answer.getAid(), Collections.emptySet()).contains(uid));
        int num = 0;
        for (Comment comment : commentsOf(answer.getAid(), uid)) {
            num += 1 + repliesOf(comment.getCid()).size();
        }
        copy.setCmntNum(num);
        return copy;
    }

    /** the answers of a question as a user sees them, newest first, as the app's ContentData (type 1) */
    private List<ContentData> answerList(Question question, long uid) {
        List<ContentData> list = new ArrayList<>();
        for (Answer answer : newestFirst(answersOf(question.getQid()))) {
            list.add(answerData(answer, uid));
        }
        return list;
    }

    private ContentData answerData(Answer answer, long uid) {
        ContentData data = new ContentData();
        data.setType(ITEM_ANSWER);
        data.setData(GsonUtil.createGson().toJson(seenBy(answer, uid)));
        return data;
    }

    /** the comments on an answer as a user sees them, newest first (a sensitive one only to its author) */
    private List<Comment> commentsOf(long aid, long viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.getAid() == aid && (!sensitive.contains(comment.getCid()) || comment.getUid() == viewer)) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Long.compare(b.getCid(), a.getCid()));
        return list;
    }

    /** the replies to a comment, oldest first */
    private List<Reply> repliesOf(long cid) {
        List<Reply> list = new ArrayList<>();
        for (Reply reply : replies.values()) {
            if (reply.getCid() == cid) {
                list.add(reply);
            }
        }
        list.sort((a, b) -> Long.compare(a.getRid(), b.getRid()));
        return list;
    }

    /** the comment as a user sees it: its likes (and the user's own) counted, with its replies */
    private Comment seenBy(Comment comment, long uid) {
        Comment copy = copy(comment, Comment.class);
        Set<Long> likers = commentLikes.getOrDefault(comment.getCid(), Collections.emptySet());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        copy.setReplyList(repliesOf(comment.getCid()));
        copy.setReplyNum(copy.getReplyList().size());
        return copy;
    }

    /** the authors of comments and of their replies (and whom they reply to) */
    private List<IdeaUser> authors(List<Comment> list) {
        List<Long> uids = new ArrayList<>();
        for (Comment comment : list) {
            uids.add(comment.getUid());
            for (Reply reply : comment.getReplyList() == null ? Collections.<Reply>emptyList() : comment.getReplyList()) {
                uids.add(reply.getUid());
                uids.add(reply.getUidTo() == null ? 0 : reply.getUidTo());
            }
        }
        return users(uids);
    }

    /** comments seen by a user with their authors; startId: the last comment's cid while more follow */
    private CommentInfo commentInfo(List<Comment> all, List<Comment> page, long uid) {
        List<Comment> seen = new ArrayList<>();
        for (Comment comment : page) {
            seen.add(seenBy(comment, uid));
        }
        CommentInfo info = new CommentInfo();
        info.setList(seen);
        info.setUsers(authors(seen));
        info.setStartId(CommunityArea.next(all, page, Comment::getCid));
        return info;
    }

    /** the hot comments on an answer: once it has IIdea.IDEA_COMMENT_NUM_NEED_HOT comments, those liked often enough, the most liked first */
    private List<Comment> hot(List<Comment> all) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : all.size() < IIdea.IDEA_COMMENT_NUM_NEED_HOT ? Collections.<Comment>emptyList() : all) {
            if (commentLikes.getOrDefault(comment.getCid(), Collections.emptySet()).size() >= IIdea.COMMENT_HOT_LIKE_NUM) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> commentLikes.get(b.getCid()).size() - commentLikes.get(a.getCid()).size());
        return list;
    }

    /** the replies of a comment (oldest first) with their users' data */
    private ReplyListRes replyList(long cid) {
        List<Reply> list = repliesOf(cid);
        List<UserData> users = new ArrayList<>();
        for (Reply reply : list) {
            for (Long uid : new Long[] {reply.getUid(), reply.getUidTo()}) {
                if (uid != null && server.users.users.containsKey(uid) && !users.contains(server.users.users.get(uid))) {
                    users.add(server.users.users.get(uid));
                }
            }
        }
        ReplyListRes res = new ReplyListRes();
        res.setList(list);
        res.setUserList(users);
        return res;
    }

    private void remove(Comment comment) {
        comments.remove(comment.getCid());
        commentLikes.remove(comment.getCid());
        for (Reply reply : repliesOf(comment.getCid())) {
            replies.remove(reply.getRid());
        }
    }

    /** a comment (or a reply to it) is deleted by its author, the comment's author or the answer's */
    private boolean mayDelete(long uid, Comment comment, Reply reply) {
        Answer answer = answer(comment.getAid());
        return uid == comment.getUid() || reply != null && reply.getUid() == uid || answer != null && answer.getUid() == uid;
    }

    /** 0 while the question waits for the user's answer (another user's, with no answer yet), else 1 */
    private int needAnswer(Question question, long uid) {
        return question.getUid() == uid || !answersOf(question.getQid()).isEmpty() ? 1 : 0;
    }

    /** the question as a user sees it: whether it waits for the user's answer */
    private Question seenBy(Question question, long uid) {
        Question copy = copy(question, Question.class);
        copy.setNeedAnswer(needAnswer(question, uid));
        return copy;
    }

    /** a question as the parenting screens list it, with its newest answer */
    private ParentingQuestion parenting(Question question, long uid) {
        ParentingQuestion item = copy(question, ParentingQuestion.class);
        item.setNeedAnswer(needAnswer(question, uid));
        List<ContentData> list = answerList(question, uid);
        item.setAnswerList(new ArrayList<>(list.subList(0, Math.min(1, list.size()))));
        return item;
    }

    /** a question as the parenting page's Q&A feed and the community's Q&A tab list it: a type 8 item, with its newest answer */
    MItemData questionItem(Question question, long uid) {
        MItemData item = new MItemData();
        item.setId(question.getQid());
        item.setType(ITEM_PARENTING_QUESTION);
        item.setData(GsonUtil.createGson().toJson(parenting(question, uid)));
        return item;
    }

    private List<ParentingUser> parentingUsers(Collection<Long> uids) {
        return GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(users(uids)), new TypeToken<List<ParentingUser>>() {}.getType());
    }

    /** the questions, the most answered first (hot) or the newest first */
    List<Question> listed(boolean hot) {
        List<Question> list = newestFirst(questions);
        if (hot) {
            list.sort((a, b) -> b.getAnswerNum() - a.getAnswerNum());
        }
        return list;
    }

    private static long num(Call call, String name) {
        return CommunityArea.num(call, name);
    }

    private QuestionDetail detail(Question question, long uid) {
        QuestionDetail detail = new QuestionDetail();
        detail.setQid(question.getQid());
        detail.setSecret(question.getSecret());
        detail.setTitle(question.getTitle());
        detail.setUid(question.getUid());
        detail.setStatus(question.getStatus());
        detail.setCreateTime(question.getCreateTime());
        detail.setBabyBirthday(question.getBabyBirthday());
        detail.setBabyType(question.getBabyType());
        detail.setContentDatas(question.getContentDatas());
        detail.setAnswerNum(question.getAnswerNum());
        detail.setAnswerList(answerList(question, uid));
        return detail;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/idea/question/add": {
                Question question = call.body(Question.class);
                if (question.getTitle() == null || question.getTitle().trim().isEmpty()) {
                    return Call.error(RC_TEXT_REQUIRED);
                }
                question.setBid(call.param("bid") == null ? null : call.param("bid", 0L));
                if (question.getData() != null) {
                    question.setContentDatas(GsonUtil.createGson().fromJson(question.getData(),
                            new TypeToken<List<ContentData>>() {}.getType()));
                }
                add(call.uid, question);
                QuestionRes res = new QuestionRes();
                res.setQuestion(seenBy(question, call.uid));
                res.setUsers(users(Collections.singletonList(call.uid)));
                return res;
            }
            case "/idea/my/question/list": {
                List<Question> mine = new ArrayList<>();
                for (Question question : newestFirst(questions)) {
                    if (question.getUid() == call.uid) {
                        mine.add(seenBy(question, call.uid));
                    }
                }
                List<Question> page = pageFrom(mine, call);
                UserIdeaItemListRes res = new UserIdeaItemListRes();
                res.setList(page);
                res.setStartIndex(call.param("startIndex", 0) + page.size());
                return res;
            }
            case "/idea/question/list":
            case "/idea/hot/question/list": {
                // scope 1: the newest first; otherwise (hot) the most answered first
                List<Question> list = newestFirst(questions);
                if (call.param("scope", 0) != 1) {
                    list.sort((a, b) -> b.getAnswerNum() - a.getAnswerNum());
                }
                List<IdeaItem> items = new ArrayList<>();
                Set<Long> uids = new LinkedHashSet<>();
                for (Question question : pageFrom(list, call)) {
                    IdeaItem item = new IdeaItem();
                    item.setType(ITEM_QUESTION);
                    item.setData(GsonUtil.createGson().toJson(seenBy(question, call.uid)));
                    items.add(item);
                    uids.add(question.getUid());
                }
                IdeaItemListRes res = new IdeaItemListRes();
                res.setList(items);
                res.setUsers(users(uids));
                res.setStartIndex(call.param("startIndex", 0) + items.size());
                res.setLoadMore(false);
                return res;
            }
            case "/idea/question/detail/get":
            case "/idea/question/detail/get/v1": {
                Question question = question(call.param("qid", -1L));
                if (question == null) {
                    return Call.error(RC_QUESTION_NOT_FOUND);
                }
                Set<Long> uids = new LinkedHashSet<>();
                uids.add(question.getUid());
                for (Answer answer : answersOf(question.getQid())) {
                    uids.add(answer.getUid());
                }
                if (call.path.endsWith("/v1")) {
                    QuestionDetailRes res = new QuestionDetailRes();
                    res.setQuestion(detail(question, call.uid));
                    res.setUsers(users(uids));
                    res.setLoadMore(false);
                    return res;
                }
                // the question with its answers; with an aid, that answer with its comments (newest first) and hot comments
                Question copy = seenBy(question, call.uid);
                copy.setAnswerList(answerList(question, call.uid));
                long aid = num(call, "aid");
                if (aid > 0) {
                    Answer answer = answer(aid);
                    if (answer == null || answer.getQid() != (long) question.getQid()) {
                        return Call.error(RC_ANSWER_NOT_FOUND);
                    }
                    copy.setAnswerList(new ArrayList<>(Collections.singletonList(answerData(answer, call.uid))));
                    List<Comment> all = commentsOf(aid, call.uid);
                    copy.setCommentList(commentInfo(all, all.subList(0, Math.min(all.size(), CommunityArea.PAGE_SIZE)), call.uid));
                    List<Comment> hot = hot(all);
                    if (!hot.isEmpty()) {
                        copy.setHotCommentList(commentInfo(hot, hot, call.uid));
                    }
                }
                QuestionRes res = new QuestionRes();
                res.setQuestion(copy);
                res.setUsers(users(uids));
                return res;
            }
            case "/idea/search/same/question/list": {
                // the questions whose title holds the key or is held by it
                String key = String.valueOf(call.body(SearchKey.class).getKey()).toLowerCase().replace("?", "").trim();
                List<QuestionData> same = new ArrayList<>();
                for (Question question : newestFirst(questions)) {
                    String title = question.getTitle().toLowerCase().replace("?", "").trim();
                    if (!key.isEmpty() && (title.contains(key) || key.contains(title))) {
                        QuestionData data = new QuestionData();
                        data.setTitle(question.getTitle());
                        data.setAnswerNum(question.getAnswerNum());
                        data.setUrl("qbb6url://module?module=idea&sub_module=questiondetail&qid=" + question.getQid());
                        same.add(data);
                    }
                }
                QuestionDataList list = new QuestionDataList();
                list.setList(same);
                SearchSameQuestionListRes res = new SearchSameQuestionListRes();
                res.setQuestionDataList(list);
                return res;
            }
            case "/idea/answer/add": {
                Answer answer = call.body(Answer.class);
                Question question = answer.getQid() == null ? null : question(answer.getQid());
                if (question == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (text(answer.getContentDatas()).trim().isEmpty()) {
                    return Call.error(RC_TEXT_REQUIRED);
                }
                answer.setAid(newId());
                answer.setUid(call.uid);
                answer.setLocal(0);
                answer.setStatus(0);
                answer.setLikeNum(0);
                answer.setCmntNum(0);
                answer.setCreateTime(new Date());
                server.babies.stage(call.uid, (date, type) -> { answer.setBabyBirthday(date); answer.setBabyType(type); });
                answers.get(question.getQid()).add(answer);
                question.setAnswerNum(answers.get(question.getQid()).size());
                AnswerRes res = new AnswerRes();
                res.setAnswer(answer);
                return res;
            }
            case "/idea/question/list/v1": {
                // the parenting screens' questions: scope 1 the newest first, otherwise the most answered; the
                // first page also names the unanswered questions
                List<Question> list = listed(call.param("scope", 0) != IIdea.SCOPE_NEW);
                List<ContentData> items = new ArrayList<>();
                Set<Long> uids = new LinkedHashSet<>();
                for (Question question : pageFrom(list, call)) {
                    ContentData data = new ContentData();
                    data.setType(ITEM_QUESTION);
                    data.setData(GsonUtil.createGson().toJson(parenting(question, call.uid)));
                    items.add(data);
                    uids.add(question.getUid());
                }
                ParentIdeaItemListRes res = new ParentIdeaItemListRes();
                res.setList(items);
                res.setUsers(parentingUsers(uids));
                res.setStartIndex(call.param("startIndex", 0) + items.size());
                res.setLoadMore(call.param("startIndex", 0) + items.size() < list.size());
                if (call.param("startIndex", 0) == 0) {
                    List<ContentData> waiting = new ArrayList<>();
                    for (Question question : newestFirst(questions)) {
                        if (answersOf(question.getQid()).isEmpty()) {
                            ContentData data = new ContentData();
                            data.setType(ITEM_QUESTION);
                            data.setData(GsonUtil.createGson().toJson(seenBy(question, call.uid)));
                            waiting.add(data);
                        }
                    }
                    res.setWaitAnswerQuestions(waiting);
                }
                return res;
            }
            case "/idea/pearenting/hot/question/list": {
                // the parenting page's Q&A feed further on: the most answered questions from startIndex
                List<Question> list = listed(true);
                List<MItemData> items = new ArrayList<>();
                Set<Long> uids = new LinkedHashSet<>();
                for (Question question : pageFrom(list, call)) {
                    items.add(questionItem(question, call.uid));
                    uids.add(question.getUid());
                }
                FeedsList feeds = new FeedsList();
                feeds.setList(items);
                feeds.setUserList(parentingUsers(uids));
                feeds.setStartIndex(call.param("startIndex", 0) + items.size());
                feeds.setLoadMore(call.param("startIndex", 0) + items.size() < list.size());
                FeedsListRes res = new FeedsListRes();
                res.setFeedsList(feeds);
                return res;
            }
            case "/idea/answer/like/update": {
                // status 1 likes, 2 dislikes, anything else takes the user's like and dislike back
                Answer answer = answer(num(call, "aid"));
                if (answer == null) {
                    return Call.error(RC_ANSWER_NOT_FOUND);
                }
                int status = (int) num(call, "status");
                Set<Long> likers = likes.computeIfAbsent(answer.getAid(), k -> ConcurrentHashMap.newKeySet());
                Set<Long> dislikers = dislikes.computeIfAbsent(answer.getAid(), k -> ConcurrentHashMap.newKeySet());
                likers.remove(call.uid);
                dislikers.remove(call.uid);
                if (status == IIdea.LikeStatus.LIKE) {
                    likers.add(call.uid);
                } else if (status == IIdea.LikeStatus.UNLIKE) {
                    dislikers.add(call.uid);
                }
                return new CommonRes();
            }
            case "/idea/answer/delete": {
                Answer answer = answer(num(call, "aid"));
                if (answer == null) {
                    return Call.error(RC_ANSWER_NOT_FOUND);
                }
                if (answer.getUid() != call.uid) {
                    return Call.error(CommunityArea.RC_NOT_AUTHOR);
                }
                answers.get(answer.getQid()).remove(answer);
                likes.remove(answer.getAid());
                dislikes.remove(answer.getAid());
                for (Comment comment : new ArrayList<>(comments.values())) {
                    if (comment.getAid() == (long) answer.getAid()) {
                        remove(comment);
                    }
                }
                question(answer.getQid()).setAnswerNum(answersOf(answer.getQid()).size());
                return new CommonRes();
            }
            case "/idea/opt/answer/update": {
                // an operator sets an answer's status (3 and 4 delete it) and whether it is on top
                if (!server.community.operators.contains(call.uid)) {
                    return Call.error(CommunityArea.RC_NOT_OPERATOR);
                }
                Answer update = call.body(Answer.class);
                Answer answer = update == null || update.getAid() == null ? null : answer(update.getAid());
                if (answer == null) {
                    return Call.error(RC_ANSWER_NOT_FOUND);
                }
                answer.setStatus(update.getStatus());
                answer.setTop(update.getTop());
                question(answer.getQid()).setAnswerNum(answersOf(answer.getQid()).size());
                return new CommonRes();
            }
            case "/idea/comment/list": {
                // an answer's comments, newest first, after the comment the app gives as startId
                Answer answer = answer(num(call, "aid"));
                if (answer == null) {
                    return Call.error(RC_ANSWER_NOT_FOUND);
                }
                List<Comment> all = commentsOf(answer.getAid(), call.uid);
                CommentInfo info = commentInfo(all, CommunityArea.after(all, Comment::getCid, call), call.uid);
                CommentListRes res = new CommentListRes();
                res.setList(info.getList());
                res.setUsers(info.getUsers());
                res.setStartId(info.getStartId());
                return res;
            }
            case "/idea/comment/add": {
                Comment comment = call.body(Comment.class);
                Answer answer = comment == null || comment.getAid() == null ? null : answer(comment.getAid());
                if (answer == null) {
                    return Call.error(RC_ANSWER_NOT_FOUND);
                }
                if (text(GsonUtil.createGson().fromJson(comment.getData(), new TypeToken<List<ContentData>>() {}.getType())).trim().isEmpty()) {
                    return Call.error(RC_TEXT_REQUIRED);
                }
                comment.setCid(newId());
                comment.setQid(answer.getQid());
                comment.setUid(call.uid);
                comment.setStatus(0);
                comment.setCreateTime(new Date());
                server.babies.stage(call.uid, (date, type) -> { comment.setBabyBirthday(date); comment.setBabyType(type); });
                comments.put(comment.getCid(), comment);
                CommentRes res = new CommentRes();
                res.setComment(seenBy(comment, call.uid));
                res.setUsers(users(Collections.singletonList(call.uid)));
                return res;
            }
            case "/idea/comment/like/update": {
                Comment comment = comments.get(num(call, "cid"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                Set<Long> likers = commentLikes.computeIfAbsent(comment.getCid(), k -> ConcurrentHashMap.newKeySet());
                if (num(call, "status") == 1) {
                    likers.add(call.uid);
                } else {
                    likers.remove(call.uid);
                }
                return new CommonRes();
            }
            case "/idea/comment/delete":
            case "/idea/opt/comment/delete":
            case "/idea/opt/comment/sensitive": {
                Comment comment = comments.get(num(call, "cid"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                boolean opt = call.path.startsWith("/idea/opt/");
                if (opt ? !server.community.operators.contains(call.uid) : !mayDelete(call.uid, comment, null)) {
                    return Call.error(opt ? CommunityArea.RC_NOT_OPERATOR : CommunityArea.RC_NOT_AUTHOR);
                }
                if (call.path.endsWith("/sensitive")) {
                    sensitive.add(comment.getCid());
                    return new CommonRes();
                }
                remove(comment);
                if (Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(comment.getUid());
                }
                return new CommonRes();
            }
            case "/idea/reply/list": {
                // the comment with all its replies, oldest first
                Comment comment = comments.get(num(call, "cid"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                Comment seen = seenBy(comment, call.uid);
                CommentRes res = new CommentRes();
                res.setComment(seen);
                res.setUsers(authors(Collections.singletonList(seen)));
                return res;
            }
            case "/idea/reply/add": {
                // gives the comment's replies, the new one last
                Reply reply = call.body(Reply.class);
                Comment comment = reply == null || reply.getCid() == null ? null : comments.get(reply.getCid());
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                reply.setRid(newId());
                reply.setUid(call.uid);
                reply.setStatus(0);
                reply.setCreateTime(new Date());
                UserData me = server.users.users.get(call.uid);
                UserData to = reply.getUidTo() == null ? null : server.users.users.get(reply.getUidTo());
                reply.setUserName(me == null ? null : me.getScreenName());
                reply.setUserToName(to == null ? null : to.getScreenName());
                replies.put(reply.getRid(), reply);
                return replyList(comment.getCid());
            }
            case "/idea/reply/delete":
            case "/idea/opt/reply/delete": {
                // gives the comment's replies left
                Reply reply = replies.get(num(call, "rid"));
                Comment comment = reply == null ? null : comments.get(reply.getCid());
                if (comment == null) {
                    return Call.error(RC_REPLY_NOT_FOUND);
                }
                boolean opt = call.path.startsWith("/idea/opt/");
                if (opt ? !server.community.operators.contains(call.uid) : !mayDelete(call.uid, comment, reply)) {
                    return Call.error(opt ? CommunityArea.RC_NOT_OPERATOR : CommunityArea.RC_NOT_AUTHOR);
                }
                replies.remove(reply.getRid());
                if (Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(reply.getUid());
                }
                return replyList(comment.getCid());
            }
            default:
                return null;
        }
    }

    /** a page of a list by the app's startIndex and count */
    private static <T> List<T> pageFrom(List<T> list, Call call) {
        int start = Math.min(call.param("startIndex", 0), list.size());
        return new ArrayList<>(list.subList(start, (int) Math.min(list.size(), (long) start + call.param("count", Integer.MAX_VALUE))));
    }
}
