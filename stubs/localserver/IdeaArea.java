// Part of the stand-in for the app's servers (see ApiServer): parenting Q&A (/idea/*). Questions and
// answers the app posts are kept in memory with their author; the question lists and a question's
// detail (with its answers, newest first) are answered from them.
package localserver;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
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
    /** the rc for a question that isn't there, and for a question or answer without text */
    public static final int RC_NOT_FOUND = ILibrary.ERR_ITEM_NOT_EXIST, RC_TEXT_REQUIRED = ILibrary.ERR_TEXT_REQUIRED;
    /** the type of an IdeaItem / ContentData that holds a question or answer as JSON */
    public static final int ITEM_QUESTION = 1, ITEM_ANSWER = 1;

    /** the questions, oldest first */
    public final List<Question> questions = new CopyOnWriteArrayList<>();
    /** qid -> its answers, oldest first */
    public final Map<Long, List<Answer>> answers = new ConcurrentHashMap<>();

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

    private QuestionDetail detail(Question question) {
        QuestionDetail detail = new QuestionDetail();
        detail.setQid(question.getQid());
        detail.setSecret(question.getSecret());
        detail.setTitle(question.getTitle());
        detail.setUid(question.getUid());
        detail.setStatus(question.getStatus());
        detail.setCreateTime(question.getCreateTime());
        detail.setContentDatas(question.getContentDatas());
        detail.setAnswerNum(question.getAnswerNum());
        List<ContentData> list = new ArrayList<>();
        for (Answer answer : newestFirst(answers.get(question.getQid()))) {
            ContentData data = new ContentData();
            data.setType(ITEM_ANSWER);
            data.setData(GsonUtil.createGson().toJson(answer));
            list.add(data);
        }
        detail.setAnswerList(list);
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
                res.setQuestion(question);
                res.setUsers(users(Collections.singletonList(call.uid)));
                return res;
            }
            case "/idea/my/question/list": {
                List<Question> mine = new ArrayList<>();
                for (Question question : newestFirst(questions)) {
                    if (question.getUid() == call.uid) {
                        mine.add(question);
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
                    item.setData(GsonUtil.createGson().toJson(question));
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
                    return Call.error(RC_NOT_FOUND);
                }
                Set<Long> uids = new LinkedHashSet<>();
                uids.add(question.getUid());
                for (Answer answer : answers.get(question.getQid())) {
                    uids.add(answer.getUid());
                }
                if (call.path.endsWith("/v1")) {
                    QuestionDetailRes res = new QuestionDetailRes();
                    res.setQuestion(detail(question));
                    res.setUsers(users(uids));
                    res.setLoadMore(false);
                    return res;
                }
                QuestionRes res = new QuestionRes();
                res.setQuestion(question);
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
                answers.get(question.getQid()).add(answer);
                question.setAnswerNum(answers.get(question.getQid()).size());
                AnswerRes res = new AnswerRes();
                res.setAnswer(answer);
                return res;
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
