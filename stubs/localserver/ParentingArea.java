// Part of the stand-in for the app's servers (see ApiServer): the parenting assistant (/parenting/*,
// except /parenting/course/ and /parenting/news/, which are CourseArea's and LibArea's). The kind of
// home page (born baby, pregnancy, several babies) is worked out from the babies the account holds;
// the home page's cards are built for the baby's age (a pregnancy's: for its day, from the due date)
// from the content the editors put in (tools, news, tasks, questions, goods, quizzes, fetus sizes) and from what
// the family recorded (care records, growth records, task plans and tasks done, evaluations). Kept
// in memory, with what the family did on those pages: the milestones the baby reached (and when),
// the answers to a task's question, task comments and who likes them, the cards closed and the
// articles read, the babies left off the home page of several babies, and the overlays the app
// asked to show again. It also lists a pregnancy's prenatal care visits (PregnantArea's), its
// articles by week and the posts of expecting parents, and the baby food page the editors make.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.OverlayReportParam;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswerContent;
import com.dw.btime.dto.parentassist.AssistantEvaluationFiledResult;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizRes;
import com.dw.btime.dto.parentassist.AssistantEvaluationResult;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestone;
import com.dw.btime.dto.parenting.ActionSummary;
import com.dw.btime.dto.parenting.DiaperAction;
import com.dw.btime.dto.parenting.DiaperActionRes;
import com.dw.btime.dto.parenting.FeedingAction;
import com.dw.btime.dto.parenting.FeedingActionRes;
import com.dw.btime.dto.parenting.FeedingFoodAction;
import com.dw.btime.dto.parenting.FeedingFoodActionRes;
import com.dw.btime.dto.parenting.FeedingRecord;
import com.dw.btime.dto.parenting.FeedingRecordItem;
import com.dw.btime.dto.parenting.FeedingRecordRes;
import com.dw.btime.dto.parenting.FeedingRecordSchedule;
import com.dw.btime.dto.parenting.FeedingRecordScheduleRes;
import com.dw.btime.dto.parenting.FeedsList;
import com.dw.btime.dto.parenting.GrowthData;
import com.dw.btime.dto.parenting.PTBabyFoodCard;
import com.dw.btime.dto.parenting.PTBabyFoodHomepage;
import com.dw.btime.dto.parenting.PTBabyFoodHomepageRes;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.ParentingFeedingCard;
import com.dw.btime.dto.parenting.ParentingFeedingCardItem;
import com.dw.btime.dto.parenting.ParentingGrowthCard;
import com.dw.btime.dto.parenting.ParentingHomepageBaby;
import com.dw.btime.dto.parenting.ParentingHomepageBabyListRes;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.dto.parenting.ParentingShowBaby;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.dto.parenting.PretermLaborAnswer;
import com.dw.btime.dto.parenting.PretermLaborEvaluation;
import com.dw.btime.dto.parenting.PretermLaborEvaluationComplete;
import com.dw.btime.dto.parenting.PretermLaborEvaluationRes;
import com.dw.btime.dto.parenting.PretermLaborQuestion;
import com.dw.btime.dto.parenting.PtBaby;
import com.dw.btime.dto.parenting.PtHomepageRes;
import com.dw.btime.dto.parenting.PtIdeaCard;
import com.dw.btime.dto.parenting.PtInteractionTaskAnswerParam;
import com.dw.btime.dto.parenting.PtInteractionTaskCard;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentList;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentRes;
import com.dw.btime.dto.parenting.PtInteractionTaskData;
import com.dw.btime.dto.parenting.PtInteractionTaskDetail;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDone;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneParam;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneRes;
import com.dw.btime.dto.parenting.PtInteractionTaskPlan;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanParam;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanRes;
import com.dw.btime.dto.parenting.PtInteractionTaskReport;
import com.dw.btime.dto.parenting.PtInteractionTaskReportRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSchedule;
import com.dw.btime.dto.parenting.PtInteractionTaskScheduleDate;
import com.dw.btime.dto.parenting.PtInteractionTaskScheduleRes;
import com.dw.btime.dto.parenting.PtInteractionTaskShare;
import com.dw.btime.dto.parenting.PtInteractionTaskSimple;
import com.dw.btime.dto.parenting.PtInteractionTaskSimpleListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSinglePlanRes;
import com.dw.btime.dto.parenting.PtInteractionTaskTab;
import com.dw.btime.dto.parenting.PtInteractionTaskTabsRes;
import com.dw.btime.dto.parenting.PtInteractiveTaskEvaluation;
import com.dw.btime.dto.parenting.PtInteractiveTaskEvaluationAnswer;
import com.dw.btime.dto.parenting.PtMallBabyRecommendDetail;
import com.dw.btime.dto.parenting.PtMallBabySubRecommend;
import com.dw.btime.dto.parenting.PtMallRecommendCard;
import com.dw.btime.dto.parenting.PtMultiBabyRes;
import com.dw.btime.dto.parenting.PtPlanTaskSimple;
import com.dw.btime.dto.parenting.PtRecordCard;
import com.dw.btime.dto.parenting.PtRemindCard;
import com.dw.btime.dto.parenting.PtToolGroup;
import com.dw.btime.dto.parenting.PtToolGroupRes;
import com.dw.btime.dto.parenting.PtUnitTypeRes;
import com.dw.btime.dto.parenting.SleepAction;
import com.dw.btime.dto.parenting.SleepActionRes;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.dto.pregnant.ParentingPregHomePageRes;
import com.dw.btime.dto.pregnant.ParentingPregTipCard;
import com.dw.btime.dto.pregnant.PregnantCard;
import com.dw.btime.dto.pregnant.PregnantDailyNewsCard;
import com.dw.btime.dto.pregnant.PregnantDailyNewsItem;
import com.dw.btime.dto.pregnant.PregnantFeedsList;
import com.dw.btime.dto.pregnant.PregnantFeedsListRes;
import com.dw.btime.dto.pregnant.PregnantTool;
import com.dw.btime.dto.pregnant.PregnantUser;
import com.dw.btime.dto.pregnant.PrenatalCareDataListRes;
import com.dw.core.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParentingArea extends Area {
    /** the rc for a baby the user is no relative of */
    public static final int RC_NO_BABY = 7001;
    /** the rcs for a task comment that is gone (or another user's, to delete), liked already, not liked */
    public static final int RC_COMMENT_GONE = 12005, RC_LIKED = 12008, RC_NOT_LIKED = 12009;
    /** a task question's answers: it went well (the milestone asked about is reached), or not so well */
    public static final int ANSWER_NOT_SO_WELL = 1, ANSWER_WENT_WELL = 2;
    /** home page types of /parenting/pt/homepage/type/get */
    public static final int TYPE_NONE = 0, TYPE_PARENTING = 1, TYPE_PREGNANT = 2, TYPE_SEVERAL = 3;
    /** kinds of care record (the action of a record's link) */
    public static final int NURSE = 0, DIAPER = 1, SLEEP = 2, FOOD = 3;
    static final long DAY = 24L * 3600 * 1000;

    /** an editor's item meant for babies from fromDay (inclusive) to toDay (exclusive) days old */
    public static class Aged<T> {
        public final T item;
        public final int fromDay, toDay;

        Aged(T item, int fromDay, int toDay) {
            this.item = item;
            this.fromDay = fromDay;
            this.toDay = toDay;
        }

        boolean fits(int day) {
            return day >= fromDay && day < toDay;
        }
    }

    // content the editors put in (through the methods below)
    /** stage (1 parenting, 2 pregnancy) -> its tool groups (type 0 the baby's tools, 1 the others) */
    public final Map<Integer, List<PtToolGroup>> toolGroups = new ConcurrentHashMap<>();
    public final List<Aged<ParentingDailyNewsItem>> news = new CopyOnWriteArrayList<>();
    public final List<Aged<ParentingQuestion>> questions = new CopyOnWriteArrayList<>();
    public final List<Aged<PtMallBabyRecommendDetail>> goods = new CopyOnWriteArrayList<>();
    /** articles for a pregnancy, by its day (0 to 280) */
    public final List<Aged<PregnantDailyNewsItem>> pregnancyNews = new CopyOnWriteArrayList<>();
    /** the fetus's size (its length and weight) and picture for a pregnancy, by its day (0 to 280) */
    final List<Aged<FetusInfo>> fetusSizes = new CopyOnWriteArrayList<>();

    /** the interaction task library's tabs and tasks (taskId -> task) */
    public final List<PtInteractionTaskTab> taskTabs = new CopyOnWriteArrayList<>();
    public final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /** the development quizzes: one question per milestone */
    public final List<Aged<AssistantEvaluationQuiz>> quizzes = new CopyOnWriteArrayList<>();
    /** the preterm evaluation's questions */
    public final List<PretermLaborQuestion> pretermQuestions = new CopyOnWriteArrayList<>();

    /** a task of the library: tasks of group 1 are health knowledge a family adds to its plan */
    public static class Task {
        public final String taskId;
        public final long tabId;
        public final int groupType, fromDay, toDay;
        public final String title, content;
        /** the words over the task page's comments and in its input (null: no share block) */
        public final String shareTitle, shareContent;

        Task(String taskId, long tabId, int groupType, String title, String content, String shareTitle, String shareContent,
             int fromDay, int toDay) {
            this.taskId = taskId;
            this.tabId = tabId;
            this.groupType = groupType;
            this.title = title;
            this.content = content;
            this.shareTitle = shareTitle;
            this.shareContent = shareContent;
            this.fromDay = fromDay;
            this.toDay = toDay;
        }
    }

    /** a task a family put in its plan for a day */
    public static class Plan {
        public final long planId, bid;
        public final String taskId;
        public final Date day;

        Plan(long planId, long bid, String taskId, Date day) {
            this.planId = planId;
            this.bid = bid;
            this.taskId = taskId;
            this.day = day;
        }
    }

    /** planId -> plan */
    public final Map<Long, Plan> plans = new ConcurrentHashMap<>();
    /** recordId -> a task done */
    public final Map<Long, PtInteractionTaskDoneParam> tasksDone = new ConcurrentHashMap<>();
    /** the comments users post on a task, by task id, newest first */
    public final Map<String, List<PtInteractionTaskComment>> taskComments = new ConcurrentHashMap<>();
    /** bid -> the answers of the baby's last evaluation */
    public final Map<Long, AssistantEvaluationAnswer> evaluations = new ConcurrentHashMap<>();
    /** bid -> the baby's preterm evaluation */
    public final Map<Long, PretermLaborEvaluationComplete> pretermResults = new ConcurrentHashMap<>();
    /** bid -> msId -> the day the baby reached the milestone (from its evaluations, task answers and dates set) */
    public final Map<Long, Map<Integer, Date>> milestones = new ConcurrentHashMap<>();
    /** taskId -> the question the task's done page asks (the editors') */
    public final Map<String, PtInteractiveTaskEvaluation> taskQuestions = new ConcurrentHashMap<>();
    /** the answers families gave to those questions, as posted */
    public final List<PtInteractionTaskAnswerParam> taskAnswers = new CopyOnWriteArrayList<>();
    /** comment id -> the users who like the task comment */
    public final Map<Long, Set<Long>> commentLikes = new ConcurrentHashMap<>();
    /** "bid/cardContentType" of the home page cards a family closed */
    public final Set<String> closedCards = ConcurrentHashMap.newKeySet();
    /** "bid/dnId" of the articles a family opened from its home page */
    public final Set<String> readNews = ConcurrentHashMap.newKeySet();
    /** "uid/bid" of the babies a user left off the home page of several babies */
    public final Set<String> hiddenBabies = ConcurrentHashMap.newKeySet();
    /** the overlays the app asked to show again, as posted */
    public final List<OverlayReportParam> overlayReports = new CopyOnWriteArrayList<>();
    /** the baby food page's cards (the editors'), in order */
    public final List<PTBabyFoodCard> babyFood = new CopyOnWriteArrayList<>();

    // what the families recorded: rid -> record
    public final Map<Long, FeedingAction> nurses = new ConcurrentHashMap<>();
    public final Map<Long, FeedingFoodAction> foods = new ConcurrentHashMap<>();
    public final Map<Long, DiaperAction> diapers = new ConcurrentHashMap<>();
    public final Map<Long, SleepAction> sleeps = new ConcurrentHashMap<>();

    ParentingArea(ApiServer server) {
        super(server, "/parenting/");
    }

    /**
     * Adds a tool to the group of that stage (1 parenting, 2 pregnancy) and type (0 or 1); gives its
     * id. A "{bid}" in its url is given as the baby the page is for.
     */
    public int addTool(int stage, int groupType, String groupTitle, String title, String url) {
        PtToolGroup group = null;
        for (PtToolGroup one : tools(stage)) {
            if (one.getType() == groupType) {
                group = one;
            }
        }
        if (group == null) {
            group = new PtToolGroup();
            group.setType(groupType);
            group.setTitle(groupTitle);
            group.setTools(new CopyOnWriteArrayList<>());
            tools(stage).add(group);
        }
        ParentingTool tool = new ParentingTool();
        tool.setTid((int) newId());
        tool.setTitle(title);
        tool.setUrl(url);
        group.getTools().add(tool);
        return tool.getTid();
    }

    /** Adds an article for babies of that age (in days); gives its id. */
    public long addNews(String title, String url, int fromDay, int toDay) {
        ParentingDailyNewsItem item = new ParentingDailyNewsItem();
        item.setDnId(newId());
        item.setTitle(title);
        item.setUrl(url);
        item.setStyle(0);
        news.add(new Aged<>(item, fromDay, toDay));
        return item.getDnId();
    }

    /** Adds an article for pregnancies from week fromWeek (inclusive) to toWeek (exclusive); gives its id. */
    public long addPregnancyNews(String title, String url, int fromWeek, int toWeek) {
        PregnantDailyNewsItem item = new PregnantDailyNewsItem();
        item.setDnId(newId());
        item.setTitle(title);
        item.setUrl(url);
        item.setStyle(0);
        pregnancyNews.add(new Aged<>(item, fromWeek * 7, toWeek * 7));
        return item.getDnId();
    }

    /**
     * Puts in the fetus's size in that week of pregnancy (from its first day), as the app reads it:
     * the crown-rump length in micrometres and the weight in milligrams; and its picture (a file of
     * that extension).
     */
    public void addFetusSize(int week, int crLength, float weight, byte[] picture, String ext) {
        FetusInfo size = new FetusInfo();
        size.setCrLength(crLength);
        size.setWeight(weight);
        size.setTinyAvatar(server.files.url(server.files.put(picture, ext)));
        fetusSizes.add(new Aged<>(size, week * 7, week * 7 + 7));
    }

    /** Adds a question (Q&A) that uid asked, for babies of that age; gives its id. */
    public long addQuestion(long uid, String title, int fromDay, int toDay) {
        ParentingQuestion question = new ParentingQuestion();
        question.setQid(newId());
        question.setUid(uid);
        question.setTitle(title);
        question.setStatus(0);
        question.setAnswerNum(0);
        question.setCreateTime(new Date());
        questions.add(new Aged<>(question, fromDay, toDay));
        return question.getQid();
    }

    /** Adds goods recommended for babies of that age (price in cents). */
    public void addGoods(String img, String url, long price, int fromDay, int toDay) {
        PtMallBabyRecommendDetail detail = new PtMallBabyRecommendDetail();
        detail.setImg(img);
        detail.setInnerUrl(url);
        detail.setPricePro(price);
        goods.add(new Aged<>(detail, fromDay, toDay));
    }

    /** Adds a tab to the task library; gives its id. */
    public long addTaskTab(String title) {
        PtInteractionTaskTab tab = new PtInteractionTaskTab();
        tab.setTabId(newId());
        tab.setTitle(title);
        tab.setDefaultSelect(taskTabs.isEmpty());
        taskTabs.add(tab);
        return tab.getTabId();
    }

    /**
     * Adds a task to a tab for babies of that age (group 0 a game, 1 health knowledge), with the words
     * its page shows over the comments and in the input where a person says how it went (null: none);
     * gives its id.
     */
    public String addTask(long tabId, int groupType, String title, String content, String shareTitle, String shareContent,
                          int fromDay, int toDay) {
        String taskId = "t" + newId();
        tasks.put(taskId, new Task(taskId, tabId, groupType, title, content, shareTitle, shareContent, fromDay, toDay));
        return taskId;
    }

    /**
     * Gives a task the question its done page asks once a baby did it, about a milestone (msId, or
     * null): the answer that it went well marks the milestone reached. Each answer has its reply
     * shown once chosen. Gives the question's id.
     */
    public long addTaskQuestion(String taskId, Integer msId, String question, String wentWell, String wentWellReply,
                                String notSoWell, String notSoWellReply) {
        PtInteractiveTaskEvaluation evaluation = new PtInteractiveTaskEvaluation();
        evaluation.setQid(newId());
        evaluation.setMsId(msId == null ? null : msId.longValue());
        evaluation.setTitle(question);
        evaluation.setAnswerList(List.of(answer(ANSWER_WENT_WELL, wentWell, wentWellReply), answer(ANSWER_NOT_SO_WELL, notSoWell, notSoWellReply)));
        taskQuestions.put(taskId, evaluation);
        return evaluation.getQid();
    }

    static PtInteractiveTaskEvaluationAnswer answer(int type, String title, String reply) {
        PtInteractiveTaskEvaluationAnswer answer = new PtInteractiveTaskEvaluationAnswer();
        answer.setAid(newId());
        answer.setOptionId((long) type);
        answer.setType(type);
        answer.setTitle(title);
        answer.setContent(reply);
        return answer;
    }

    /**
     * Adds a card to the baby food page: tips (type 0, a PTBabyFoodTipsCard), articles (1), recipes
     * (2) or more (3), each of these a PTBabyFoodBaseCard of its items.
     */
    public void addBabyFoodCard(int type, Object card) {
        PTBabyFoodCard one = new PTBabyFoodCard();
        one.setType(type);
        one.setData(GsonUtil.createGson().toJson(card));
        babyFood.add(one);
    }

    /** Adds a quiz question about a milestone for babies of that age (answered yes or not yet); gives its id. */
    public int addQuiz(String milestone, String question, int fromDay, int toDay) {
        AssistantEvaluationQuiz quiz = new AssistantEvaluationQuiz();
        quiz.setQuizId((int) newId());
        quiz.setMsId((int) newId());
        quiz.setMsTitle(milestone);
        quiz.setQuizContent(question);
        quiz.setType(0);
        quiz.setExpressionList(List.of(option(1, QUIZ_YES, "Yes"), option(2, QUIZ_NOT_YET, "Not yet")));
        quizzes.add(new Aged<>(quiz, fromDay, toDay));
        return quiz.getQuizId();
    }

    /** an answer's option type: the baby does it, or not yet (which skips the questions that build on it) */
    public static final int QUIZ_YES = 0, QUIZ_NOT_YET = 1;

    static AssistantEvaluationQuizExpression option(int id, int type, String title) {
        AssistantEvaluationQuizExpression option = new AssistantEvaluationQuizExpression();
        option.setOptionId(id);
        option.setOptionType(type);
        option.setTitle(title);
        return option;
    }

    /** Adds a single-choice question to the preterm evaluation; gives its id. */
    public long addPretermQuestion(String question, String... answers) {
        PretermLaborQuestion q = new PretermLaborQuestion();
        q.setQid(newId());
        q.setData(question);
        q.setCompletedType(0);
        List<PretermLaborAnswer> list = new ArrayList<>();
        for (String answer : answers) {
            PretermLaborAnswer a = new PretermLaborAnswer();
            a.setAid(newId());
            a.setQid(q.getQid());
            a.setData(answer);
            list.add(a);
        }
        q.setAnswers(list);
        pretermQuestions.add(q);
        return q.getQid();
    }

    /** Adds a question answered by input to the preterm evaluation (1 the weeks at birth, 2 the birth weight); gives its id. */
    public long addPretermInput(String question, int completedType) {
        PretermLaborQuestion q = new PretermLaborQuestion();
        q.setQid(newId());
        q.setData(question);
        q.setCompletedType(completedType);
        pretermQuestions.add(q);
        return q.getQid();
    }

    /** the care records of a baby (nurse, food, diaper, sleep), newest first */
    public List<Object> records(long bid) {
        List<Object> list = new ArrayList<>();
        for (Map<Long, ?> kind : List.of(nurses, foods, diapers, sleeps)) {
            for (Object record : kind.values()) {
                if (bid == recordBid(record)) {
                    list.add(record);
                }
            }
        }
        list.sort(Comparator.comparing(ParentingArea::recordStart).reversed());
        return list;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/parenting/pt/homepage/type/get":
                return homepageType(call.uid);
            case "/parenting/pt/homepage/get/v2": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtHomepageRes res = new PtHomepageRes();
                res.setBabyData(baby);
                res.setRelative(server.babies.relative(baby.getBID(), call.uid));
                res.setCardList(cards(baby));
                return res;
            }
            case "/parenting/pt/preg/homepage/get/v2": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null || !BabyDataUtils.isPregnancy(baby)) {
                    return Call.error(RC_NO_BABY);
                }
                // the day shown: the one asked for (days left to the due date), else today
                int daysLeft = call.param("preDate") != null ? call.param("preDate", 0) : daysLeft(baby, System.currentTimeMillis());
                ParentingPregHomePageRes res = new ParentingPregHomePageRes();
                res.setBabyData(baby);
                res.setRelative(server.babies.relative(baby.getBID(), call.uid));
                res.setPreDate(daysLeft);
                res.setCardList(pregnancyCards(baby, daysLeft));
                return res;
            }
            case "/parenting/pt/multi/baby/homepage/get": {
                PtMultiBabyRes res = new PtMultiBabyRes();
                List<PtBaby> list = new ArrayList<>();
                for (BabyData baby : shownBabies(call.uid)) {
                    PtBaby one = new PtBaby();
                    one.setBabyData(baby);
                    one.setRemindCount((long) records(baby.getBID()).size());
                    list.add(one);
                }
                res.setBabyList(list);
                res.setTools(allTools(TYPE_PARENTING));
                return res;
            }
            case "/parenting/pt/tool/get/v2": {
                PtToolGroupRes res = new PtToolGroupRes();
                List<PtToolGroup> groups = new ArrayList<>();
                for (PtToolGroup group : tools(call.param("type", TYPE_PARENTING))) {
                    PtToolGroup copy = copy(group, PtToolGroup.class);
                    copy.setTools(forBaby(group.getTools(), call.param("bid", 0L)));
                    groups.add(copy);
                }
                res.setGroups(groups);
                return res;
            }
            case "/parenting/feeding/record/get":
                return recordGet(call, nurses, new FeedingActionRes());
            case "/parenting/feeding/food/record/get":
                return recordGet(call, foods, new FeedingFoodActionRes());
            case "/parenting/diaper/record/get":
                return recordGet(call, diapers, new DiaperActionRes());
            case "/parenting/sleep/record/get":
                return recordGet(call, sleeps, new SleepActionRes());
            case "/parenting/feeding/record/update":
                return recordUpdate(call, nurses, call.body(FeedingAction.class));
            case "/parenting/feeding/food/record/update":
                return recordUpdate(call, foods, call.body(FeedingFoodAction.class));
            case "/parenting/diaper/record/update":
                return recordUpdate(call, diapers, call.body(DiaperAction.class));
            case "/parenting/sleep/record/update":
                return recordUpdate(call, sleeps, call.body(SleepAction.class));
            case "/parenting/feeding/record/delete":
                return recordDelete(call, nurses);
            case "/parenting/feeding/food/record/delete":
                return recordDelete(call, foods);
            case "/parenting/diaper/record/delete":
                return recordDelete(call, diapers);
            case "/parenting/sleep/record/delete":
                return recordDelete(call, sleeps);
            case "/parenting/feeding/record/plan/get": {
                // the care records of one day (today when none is named), newest first, counted by kind
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                long day = startOfDay(call.param("date", System.currentTimeMillis()));
                FeedingRecord record = new FeedingRecord();
                record.setDate(new Date(day));
                record.setBabyInfo(baby.getNickName() + " is " + ageDays(baby) + " days old");
                record.setList(new ArrayList<>());
                int[] counts = new int[4];
                for (Object one : records(baby.getBID())) {
                    if (startOfDay(recordStart(one).getTime()) == day) {
                        FeedingRecordItem item = new FeedingRecordItem();
                        item.setRid(recordRid(one));
                        item.setAction(recordAction(one));
                        item.setStartTime(recordStart(one));
                        item.setData(summary(one));
                        item.setUrl(detailUrl(baby.getBID(), one));
                        record.getList().add(item);
                        counts[item.getAction()]++;
                    }
                }
                record.setSummaries(new ArrayList<>());
                for (int action = 0; action < counts.length; action++) {
                    if (counts[action] > 0) {
                        ActionSummary summary = new ActionSummary();
                        summary.setAction(action);
                        summary.setSummary(counts[action] + (counts[action] == 1 ? " time" : " times"));
                        record.getSummaries().add(summary);
                    }
                }
                FeedingRecordRes res = new FeedingRecordRes();
                res.setBid(baby.getBID());
                res.setRecord(record);
                return res;
            }
            case "/parenting/feeding/record/plan/date/get": {
                // the days from startTime to endTime that hold care records
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                long start = call.param("startTime", 0L), end = call.param("endTime", Long.MAX_VALUE);
                Set<Long> days = new LinkedHashSet<>();
                for (Object one : records(bid)) {
                    long time = recordStart(one).getTime();
                    if (time >= startOfDay(start) && time <= end) {
                        days.add(startOfDay(time));
                    }
                }
                FeedingRecordSchedule schedule = new FeedingRecordSchedule();
                schedule.setStartTime(new Date(start));
                schedule.setEndTime(new Date(Math.min(end, System.currentTimeMillis())));
                schedule.setDates(new ArrayList<>());
                for (long day : days) {
                    schedule.getDates().add(new Date(day));
                }
                FeedingRecordScheduleRes res = new FeedingRecordScheduleRes();
                res.setSchedule(schedule);
                return res;
            }
            default:
                return answerHome(call);
        }
    }

    /** what the family does on its home pages: cards closed, articles read, babies shown, overlays, baby food */
    private Object answerHome(Call call) {
        switch (call.path) {
            case "/parenting/pt/card/close": {
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                closedCards.add(bid + "/" + call.param("closeType", 0));
                return new CommonRes();
            }
            case "/parenting/pt/card/item/status/changed": {
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                readNews.add(bid + "/" + call.param("itemId", 0L));
                return new CommonRes();
            }
            case "/parenting/pt/homepage/baby/list/get/v2": {
                ParentingHomepageBabyListRes res = new ParentingHomepageBabyListRes();
                res.setSelectedList(new ArrayList<>());
                res.setUnSelectedList(new ArrayList<>());
                for (BabyData baby : server.babies.babiesOf(call.uid)) {
                    ParentingHomepageBaby one = new ParentingHomepageBaby();
                    one.setBid(baby.getBID());
                    one.setNickName(baby.getNickName());
                    one.setAvatar(baby.getAvatar());
                    one.setBirthday(baby.getBirthday());
                    one.setBabyType(baby.getBabyType());
                    (hiddenBabies.contains(call.uid + "/" + baby.getBID()) ? res.getUnSelectedList() : res.getSelectedList()).add(one);
                }
                return res;
            }
            case "/parenting/pt/unit/baby/select": {
                ParentingShowBaby select = call.body(ParentingShowBaby.class);
                List<Long> shown = select.getVisibleBids() == null ? new ArrayList<>() : select.getVisibleBids();
                List<Long> left = select.getInvisibleBids() == null ? new ArrayList<>() : select.getInvisibleBids();
                for (Long bid : shown) {
                    if (bid == null || server.babies.view(bid, call.uid) == null) {
                        return Call.error(RC_NO_BABY);
                    }
                }
                for (Long bid : left) {
                    if (bid != null && server.babies.view(bid, call.uid) != null && !shown.contains(bid)) {
                        hiddenBabies.add(call.uid + "/" + bid);
                    }
                }
                for (Long bid : shown) {
                    hiddenBabies.remove(call.uid + "/" + bid);
                }
                return new CommonRes();
            }
            case "/parenting/pregnant/overlay/report": {
                overlayReports.add(call.body(OverlayReportParam.class));
                return new CommonRes();
            }
            case "/parenting/pt/baby/food/homepage/get": {
                PTBabyFoodHomepage homepage = new PTBabyFoodHomepage();
                homepage.setList(new ArrayList<>(babyFood));
                PTBabyFoodHomepageRes res = new PTBabyFoodHomepageRes();
                res.setHomepage(homepage);
                return res;
            }
            default:
                return answerTasks(call);
        }
    }

    /** the interaction tasks, evaluations and the preterm evaluation */
    private Object answerTasks(Call call) {
        switch (call.path) {
            case "/parenting/interactive/task/tabs": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtInteractionTaskTabsRes res = new PtInteractionTaskTabsRes();
                res.setTabs(new ArrayList<>(taskTabs));
                if (!taskTabs.isEmpty()) {
                    PtInteractionTaskData data = new PtInteractionTaskData();
                    data.setTaskList(taskList(baby, taskTabs.get(0).getTabId()));
                    data.setLoadMore(false);
                    res.setData(data);
                }
                return res;
            }
            case "/parenting/interactive/task/list": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                List<PtInteractionTaskSimple> all = taskList(baby, call.param("tabId", 0L));
                int start = call.param("startIndex", 0);
                PtInteractionTaskSimpleListRes res = new PtInteractionTaskSimpleListRes();
                res.setTabId(call.param("tabId", 0L));
                res.setList(new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + TASK_PAGE, all.size()))));
                res.setStartIndex(start + res.getList().size());
                res.setLoadMore(start + TASK_PAGE < all.size());
                return res;
            }
            case "/parenting/pt/interaction/task/detail/get": {
                long bid = call.param("bid", 0L);
                Task task = tasks.get(String.valueOf(call.param("taskId")));
                if (server.babies.view(bid, call.uid) == null || task == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtInteractionTaskDetailRes res = new PtInteractionTaskDetailRes();
                res.setDetail(taskDetail(task, bid, call.uid));
                if (task.shareTitle != null || task.shareContent != null) {
                    PtInteractionTaskShare share = new PtInteractionTaskShare();
                    share.setTitle(task.shareTitle);
                    share.setContent(task.shareContent);
                    res.setShare(share);
                }
                res.setCommentList(comments(task.taskId, call));
                return res;
            }
            case "/parenting/pt/interaction/task/comment/list": {
                PtInteractionTaskCommentListRes res = new PtInteractionTaskCommentListRes();
                res.setCommentList(comments(String.valueOf(call.param("taskId")), call));
                return res;
            }
            case "/parenting/pt/interactive/task/comment/add": {
                PtInteractionTaskComment comment = call.body(PtInteractionTaskComment.class);
                if (comment == null || comment.getTaskId() == null || !tasks.containsKey(comment.getTaskId())) {
                    return Call.error(RC_NO_BABY);
                }
                comment.setId(newId());
                comment.setUid(call.uid);
                comment.setCreateTime(new Date());
                comment.setLikeNum(0);
                comment.setLiked(false);
                comment.setLocal(null);
                taskComments.computeIfAbsent(comment.getTaskId(), k -> new CopyOnWriteArrayList<>()).add(0, comment);
                PtInteractionTaskCommentRes res = new PtInteractionTaskCommentRes();
                res.setComment(comment);
                return res;
            }
            case "/parenting/pt/interaction/task/plan/add/v2": {
                PtInteractionTaskPlanParam param = call.body(PtInteractionTaskPlanParam.class);
                long bid = param.getBid() == null ? 0 : param.getBid();
                if (server.babies.view(bid, call.uid) == null || !tasks.containsKey(param.getTaskId())) {
                    return Call.error(RC_NO_BABY);
                }
                Date day = new Date(startOfDay(param.getStartDate() == null ? System.currentTimeMillis() : param.getStartDate().getTime()));
                Plan plan = new Plan(newId(), bid, param.getTaskId(), day);
                plans.put(plan.planId, plan);
                PtInteractionTaskSinglePlanRes res = new PtInteractionTaskSinglePlanRes();
                res.setPlanId(plan.planId);
                res.setNextStartTime(day);
                return res;
            }
            case "/parenting/pt/interaction/task/plan/get": {
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtInteractionTaskPlanRes res = new PtInteractionTaskPlanRes();
                res.setPlan(plan(bid, startOfDay(call.param("date", System.currentTimeMillis()))));
                return res;
            }
            case "/parenting/pt/interaction/task/plan/date/get": {
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtInteractionTaskScheduleRes res = new PtInteractionTaskScheduleRes();
                res.setSchedule(schedule(bid, call.param("startTime", 0L), call.param("endTime", Long.MAX_VALUE)));
                return res;
            }
            case "/parenting/pt/interaction/task/record/done": {
                PtInteractionTaskDoneParam param = call.body(PtInteractionTaskDoneParam.class);
                long bid = param.getBid() == null ? 0 : param.getBid();
                Task task = tasks.get(param.getTaskId());
                if (server.babies.view(bid, call.uid) == null || task == null) {
                    return Call.error(RC_NO_BABY);
                }
                param.setRecordId(newId());
                tasksDone.put(param.getRecordId(), param);
                PtInteractionTaskDone done = new PtInteractionTaskDone();
                done.setRecordId(param.getRecordId());
                done.setTotalCount(doneCount(bid, task.taskId));
                done.setDoneContent(task.title + ": done " + done.getTotalCount() + (done.getTotalCount() == 1 ? " time" : " times"));
                done.setRelative(server.babies.relative(bid, call.uid));
                if (!answered(bid, task.taskId)) { // the task's question is asked until it is answered
                    done.setPtInteractiveTaskEvaluation(taskQuestions.get(task.taskId));
                }
                PtInteractionTaskDoneRes res = new PtInteractionTaskDoneRes();
                res.setPtInteractionTaskDone(done);
                return res;
            }
            case "/parenting/pt/interaction/task/record/reset": {
                PtInteractionTaskDoneParam param = call.body(PtInteractionTaskDoneParam.class);
                PtInteractionTaskDoneParam done = param.getRecordId() == null ? null : tasksDone.get(param.getRecordId());
                if (done == null || server.babies.view(done.getBid(), call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                tasksDone.remove(param.getRecordId());
                return new CommonRes();
            }
            case "/parenting/evaluation/quiz/info/list/get": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                AssistantEvaluationQuizRes res = new AssistantEvaluationQuizRes();
                res.setQuizList(aged(quizzes, ageDays(baby)));
                res.setQuizCount(res.getQuizList().size());
                res.setAgeDivision(ageDays(baby) / 30);
                return res;
            }
            case "/parenting/evaluation/quiz/finish": {
                AssistantEvaluationAnswer answer = call.body(AssistantEvaluationAnswer.class);
                BabyData baby = answer.getBid() == null ? null : server.babies.view(answer.getBid(), call.uid);
                if (baby == null) {
                    return Call.error(RC_NO_BABY);
                }
                evaluations.put(baby.getBID(), answer);
                // a milestone answered yes is reached (on the day it first was), one not yet is not
                Map<Integer, Date> reached = milestonesOf(baby.getBID());
                for (AssistantEvaluationAnswerContent one : answers(answer)) {
                    AssistantEvaluationQuiz quiz = quiz(one.getQuizId());
                    if (quiz != null && one.getOptionType() != null && one.getOptionType() == QUIZ_YES) {
                        reached.putIfAbsent(quiz.getMsId(), new Date());
                    } else if (quiz != null) {
                        reached.remove(quiz.getMsId());
                    }
                }
                return evaluationResult(baby);
            }
            case "/parenting/evaluation/info/page/get": {
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null || !evaluations.containsKey(baby.getBID())) {
                    return Call.error(RC_NO_BABY);
                }
                return evaluationResult(baby);
            }
            case "/parenting/preterm/labor/evaluation/quiz/list/get": {
                if (server.babies.view(call.param("bid", 0L), call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                PretermLaborEvaluation evaluation = new PretermLaborEvaluation();
                evaluation.setQuestions(new ArrayList<>(pretermQuestions));
                evaluation.setCompletedString(List.of("Your answers are saved", "The home page follows the corrected age"));
                evaluation.setPretermLaborString("Born early");
                PretermLaborEvaluationRes res = new PretermLaborEvaluationRes();
                res.setEvaluation(evaluation);
                return res;
            }
            case "/parenting/preterm/labor/evaluation/quiz/done": {
                PretermLaborEvaluationComplete complete = call.body(PretermLaborEvaluationComplete.class);
                if (complete.getBid() == null || server.babies.view(complete.getBid(), call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                pretermResults.put(complete.getBid(), complete);
                return new CommonRes();
            }
            case "/parenting/milestone/done/date/set": {
                // the days the baby reached milestones, as the family set them
                long bid = call.param("bid", 0L);
                List<AssistantMilestone> list = call.body(new TypeToken<List<AssistantMilestone>>() { }.getType());
                if (server.babies.view(bid, call.uid) == null || list == null) {
                    return Call.error(RC_NO_BABY);
                }
                for (AssistantMilestone milestone : list) {
                    if (milestone.getMsId() != null && milestone.getCompletedTime() != null) {
                        milestonesOf(bid).put(milestone.getMsId(), milestone.getCompletedTime());
                    }
                }
                return new CommonRes();
            }
            case "/parenting/pt/interaction/task/answer/add": {
                PtInteractionTaskAnswerParam param = call.body(PtInteractionTaskAnswerParam.class);
                long bid = param.getBid() == null ? 0 : param.getBid();
                if (server.babies.view(bid, call.uid) == null || !tasks.containsKey(param.getTaskId())) {
                    return Call.error(RC_NO_BABY);
                }
                taskAnswers.add(param);
                if (param.getMsId() != null && param.getOptionType() != null && param.getOptionType() == ANSWER_WENT_WELL) {
                    milestonesOf(bid).putIfAbsent(param.getMsId().intValue(), new Date());
                }
                return new CommonRes();
            }
            case "/parenting/pt/interaction/task/report/get": {
                long bid = call.param("bid", 0L);
                Task task = tasks.get(String.valueOf(call.param("taskId")));
                if (server.babies.view(bid, call.uid) == null || task == null) {
                    return Call.error(RC_NO_BABY);
                }
                PtInteractionTaskReport report = new PtInteractionTaskReport();
                report.setTitle(task.title);
                report.setUrl("http://127.0.0.1:" + server.getPort() + REPORT_PAGE + "?bid=" + bid + "&taskId=" + task.taskId);
                PtInteractionTaskReportRes res = new PtInteractionTaskReportRes();
                res.setReport(report);
                return res;
            }
            case REPORT_PAGE: {
                BabyData baby = server.babies.babies.get(call.param("bid", 0L));
                Task task = tasks.get(String.valueOf(call.param("taskId")));
                if (baby == null || task == null) {
                    return Call.error(RC_NO_BABY);
                }
                return report(baby, task).getBytes(StandardCharsets.UTF_8);
            }
            case "/parenting/pt/interactive/task/comment/like": {
                PtInteractionTaskComment comment = comment(call.param("commentId", 0L));
                if (comment == null) {
                    return Call.error(RC_COMMENT_GONE);
                }
                Set<Long> likers = commentLikes.computeIfAbsent(comment.getId(), k -> ConcurrentHashMap.newKeySet());
                boolean like = Boolean.parseBoolean(call.param("like"));
                if (like ? !likers.add(call.uid) : !likers.remove(call.uid)) {
                    return Call.error(like ? RC_LIKED : RC_NOT_LIKED);
                }
                PtInteractionTaskCommentRes res = new PtInteractionTaskCommentRes();
                res.setComment(seenBy(comment, call.uid));
                return res;
            }
            case "/parenting/pt/interactive/task/comment/del": {
                PtInteractionTaskComment comment = comment(call.param("commentId", 0L));
                if (comment == null || comment.getUid() != call.uid) {
                    return Call.error(RC_COMMENT_GONE);
                }
                taskComments.get(comment.getTaskId()).remove(comment);
                commentLikes.remove(comment.getId());
                PtInteractionTaskCommentRes res = new PtInteractionTaskCommentRes();
                res.setComment(comment);
                return res;
            }
            default:
                return answerPregnancy(call);
        }
    }

    /** a pregnancy's prenatal care visits, its articles by week, the posts of expecting parents */
    private Object answerPregnancy(Call call) {
        switch (call.path) {
            case "/parenting/pregnant/baby/data/list/get": {
                // the pregnancy named, else the user's last one
                BabyData baby = call.param("bid") != null ? server.babies.view(call.param("bid", 0L), call.uid)
                        : server.pregnant.lastPregnancy(call.uid);
                if (baby == null || !BabyDataUtils.isPregnancy(baby)) {
                    return Call.error(RC_NO_BABY);
                }
                PrenatalCareDataListRes res = new PrenatalCareDataListRes();
                res.setBabyData(baby);
                res.setList(server.pregnant.careOf(baby.getBID()));
                return res;
            }
            case "/parenting/pregnant/news/list/get": {
                // the articles for a week of the pregnancy
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(RC_NO_BABY);
                }
                int week = call.param("week", 0);
                List<PregnantDailyNewsItem> all = new ArrayList<>();
                for (Aged<PregnantDailyNewsItem> one : pregnancyNews) {
                    if (one.fromDay < (week + 1) * 7 && one.toDay > week * 7) {
                        all.add(one.item);
                    }
                }
                int start = Math.min(call.param("startIndex", 0), all.size());
                ParentingDailyNewsListRes res = new ParentingDailyNewsListRes();
                res.setList(new ArrayList<>());
                for (PregnantDailyNewsItem item : seen(bid, all.subList(start, (int) Math.min(all.size(), (long) start + call.param("count", all.size()))), PregnantDailyNewsItem.class)) {
                    res.getList().add(copy(item, ParentingDailyNewsItem.class));
                }
                res.setStartIndex(start + res.getList().size());
                return res;
            }
            case "/parenting/pt/preg/post/list/get": {
                // the community's posts by parents expecting a baby, newest first
                List<Post> all = new ArrayList<>();
                for (Post post : server.community.posts.values()) {
                    if (server.pregnant.lastPregnancy(post.getUid()) != null) {
                        all.add(post);
                    }
                }
                all.sort((a, b) -> Long.compare(b.getId(), a.getId()));
                int start = Math.min(call.param("startIndex", 0), all.size());
                PregnantFeedsList feeds = new PregnantFeedsList();
                feeds.setList(new ArrayList<>());
                feeds.setUserList(new ArrayList<>());
                Set<Long> authors = new LinkedHashSet<>();
                for (Post post : all.subList(start, Math.min(all.size(), start + TASK_PAGE))) {
                    MItemData item = new MItemData();
                    item.setId(post.getId());
                    item.setType(CommunityArea.ITEM_POST);
                    item.setData(GsonUtil.createGson().toJson(server.community.seenBy(post, call.uid)));
                    feeds.getList().add(item);
                    authors.add(post.getUid());
                }
                for (long author : authors) {
                    feeds.getUserList().add(copy(server.community.user(author, call.uid), PregnantUser.class));
                }
                feeds.setStartIndex(start + feeds.getList().size());
                feeds.setLoadMore(start + feeds.getList().size() < all.size());
                PregnantFeedsListRes res = new PregnantFeedsListRes();
                res.setFeedsList(feeds);
                return res;
            }
            default:
                return null;
        }
    }

    /** the articles as the family sees them: those it opened from a home page are read */
    <T> List<T> seen(long bid, List<T> items, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            JsonObject json = GsonUtil.createGson().toJsonTree(item).getAsJsonObject();
            json.addProperty("read", readNews.contains(bid + "/" + json.get("dnId").getAsLong()) ? 1 : 0);
            list.add(GsonUtil.createGson().fromJson(json, type));
        }
        return list;
    }

    /** the page a task's report shows: how often the baby did the task, and the answers given about it */
    static final String REPORT_PAGE = "/parenting/pt/interaction/task/report/page";

    String report(BabyData baby, Task task) {
        long bid = baby.getBID();
        StringBuilder page = new StringBuilder("<html><body><h1>").append(html(task.title)).append("</h1><p>")
                .append(html(baby.getNickName())).append(" did it ").append(doneCount(baby.getBID(), task.taskId)).append(" times</p>");
        PtInteractiveTaskEvaluation question = taskQuestions.get(task.taskId);
        for (PtInteractionTaskAnswerParam answer : taskAnswers) {
            if (question != null && answer.getBid() != null && answer.getBid() == bid && task.taskId.equals(answer.getTaskId())) {
                for (PtInteractiveTaskEvaluationAnswer option : question.getAnswerList()) {
                    if (option.getAid().equals(answer.getAnswerId())) {
                        page.append("<p>").append(html(question.getTitle())).append(" ").append(html(option.getTitle())).append("</p>");
                    }
                }
            }
        }
        return page.append("</body></html>").toString();
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    boolean answered(long bid, String taskId) {
        for (PtInteractionTaskAnswerParam answer : taskAnswers) {
            if (answer.getBid() != null && answer.getBid() == bid && taskId.equals(answer.getTaskId())) {
                return true;
            }
        }
        return false;
    }

    Map<Integer, Date> milestonesOf(long bid) {
        return milestones.computeIfAbsent(bid, k -> new ConcurrentHashMap<>());
    }

    AssistantEvaluationQuiz quiz(Integer quizId) {
        for (Aged<AssistantEvaluationQuiz> quiz : quizzes) {
            if (quiz.item.getQuizId().equals(quizId)) {
                return quiz.item;
            }
        }
        return null;
    }

    static List<AssistantEvaluationAnswerContent> answers(AssistantEvaluationAnswer answer) {
        List<AssistantEvaluationAnswerContent> list = GsonUtil.createGson().fromJson(answer.getContent(),
                new TypeToken<List<AssistantEvaluationAnswerContent>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** a task comment by its id, or null */
    PtInteractionTaskComment comment(long id) {
        for (List<PtInteractionTaskComment> list : taskComments.values()) {
            for (PtInteractionTaskComment comment : list) {
                if (comment.getId() == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** a task comment as a user sees it: how many like it, and whether the user does */
    PtInteractionTaskComment seenBy(PtInteractionTaskComment comment, long uid) {
        PtInteractionTaskComment copy = copy(comment, PtInteractionTaskComment.class);
        Set<Long> likers = commentLikes.getOrDefault(comment.getId(), Set.of());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        return copy;
    }

    static final int TASK_PAGE = 20;

    /** a page of a task's comments from the app's startIndex and count */
    PtInteractionTaskCommentList comments(String taskId, Call call) {
        List<PtInteractionTaskComment> all = taskComments.getOrDefault(taskId, new ArrayList<>());
        int start = Math.min(call.param("startIndex", 0), all.size());
        int end = Math.min(start + call.param("count", TASK_PAGE), all.size());
        PtInteractionTaskCommentList comments = new PtInteractionTaskCommentList();
        comments.setCommentList(new ArrayList<>());
        for (PtInteractionTaskComment comment : all.subList(start, end)) {
            comments.getCommentList().add(seenBy(comment, call.uid));
        }
        comments.setStartIndex(end);
        comments.setLoadMore(end < all.size());
        return comments;
    }

    /** the tasks of a tab for the baby's age, each with its link */
    List<PtInteractionTaskSimple> taskList(BabyData baby, long tabId) {
        int day = ageDays(baby);
        List<PtInteractionTaskSimple> list = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.tabId == tabId && day >= task.fromDay && day < task.toDay) {
                PtInteractionTaskSimple simple = new PtInteractionTaskSimple();
                simple.setTaskId(task.taskId);
                simple.setTitle(task.title);
                simple.setShortTitle(task.title);
                simple.setScopeAge(task.fromDay + "-" + task.toDay + " days");
                simple.setContent(task.content);
                simple.setUrl(taskUrl(task, baby.getBID(), 0));
                simple.setAllCount(doneCount(baby.getBID(), task.taskId));
                list.add(simple);
            }
        }
        list.sort(Comparator.comparing(PtInteractionTaskSimple::getTaskId));
        return list;
    }

    static String taskUrl(Task task, long bid, long planId) {
        return "qbb6url://module?module=parenting&sub_module=interaction_task&bid=" + bid + "&taskId=" + task.taskId
                + "&planId=" + planId + "&groupType=" + task.groupType;
    }

    int doneCount(long bid, String taskId) {
        int count = 0;
        for (PtInteractionTaskDoneParam done : tasksDone.values()) {
            if (done.getBid() == bid && taskId.equals(done.getTaskId())) {
                count++;
            }
        }
        return count;
    }

    /** a task as its page shows it: status 2 for health knowledge not in the plan yet, 1 added or done, 0 to do */
    PtInteractionTaskDetail taskDetail(Task task, long bid, long uid) {
        PtInteractionTaskDetail detail = new PtInteractionTaskDetail();
        detail.setTaskId(task.taskId);
        detail.setTitle(task.title);
        detail.setContent(task.content);
        detail.setRelative(server.babies.relative(bid, uid));
        detail.setDoneCount(doneCount(bid, task.taskId));
        detail.setAllCount(detail.getDoneCount());
        Long recordId = null;
        for (PtInteractionTaskDoneParam done : tasksDone.values()) {
            if (done.getBid() == bid && task.taskId.equals(done.getTaskId())) {
                recordId = done.getRecordId();
            }
        }
        detail.setRecordId(recordId);
        if (task.groupType == 1) {
            boolean planned = false;
            for (Plan plan : plans.values()) {
                planned |= plan.bid == bid && plan.taskId.equals(task.taskId);
            }
            detail.setTaskStatus(planned ? 1 : 2);
            detail.setRecordStatus(detail.getTaskStatus());
        } else {
            // a game done today may be taken back until the day ends
            detail.setTaskStatus(recordId == null ? 0 : 1);
            detail.setRecordStatus(detail.getTaskStatus());
            detail.setExpirationTime(new Date(startOfToday() + DAY));
        }
        return detail;
    }

    /** the baby's plan for a day (null when nothing is planned) */
    PtInteractionTaskPlan plan(long bid, long day) {
        List<PtPlanTaskSimple> list = new ArrayList<>();
        boolean allDone = true;
        for (Plan plan : plans.values()) {
            Task task = tasks.get(plan.taskId);
            if (plan.bid == bid && plan.day.getTime() == day && task != null) {
                PtPlanTaskSimple simple = new PtPlanTaskSimple();
                simple.setTaskId(task.taskId);
                simple.setTitleV2(task.title);
                simple.setContentV2(task.content);
                simple.setUrl(taskUrl(task, bid, plan.planId));
                simple.setDoneCount(doneCount(bid, task.taskId));
                simple.setStatus(simple.getDoneCount() > 0 || task.groupType == 1 ? 1 : 0);
                allDone &= simple.getStatus() == 1;
                list.add(simple);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        PtInteractionTaskPlan plan = new PtInteractionTaskPlan();
        plan.setPlanTime(new Date(day));
        plan.setTasks(list);
        plan.setHasDone(allDone);
        return plan;
    }

    /** the days from start to end that hold a plan */
    PtInteractionTaskSchedule schedule(long bid, long start, long end) {
        List<PtInteractionTaskScheduleDate> dates = new ArrayList<>();
        for (Plan plan : plans.values()) {
            if (plan.bid == bid && plan.day.getTime() >= startOfDay(start) && plan.day.getTime() <= end) {
                PtInteractionTaskScheduleDate date = new PtInteractionTaskScheduleDate();
                date.setDate(plan.day);
                date.setHasDone(plan(bid, plan.day.getTime()).getHasDone());
                dates.add(date);
            }
        }
        PtInteractionTaskSchedule schedule = new PtInteractionTaskSchedule();
        schedule.setStartTime(new Date(start));
        schedule.setEndTime(new Date(Math.min(end, System.currentTimeMillis() + 366 * DAY)));
        schedule.setDates(dates);
        return schedule;
    }

    /** the result of the baby's last evaluation: the milestones answered yes, and how many of all */
    AssistantEvaluationResultDetailRes evaluationResult(BabyData baby) {
        List<AssistantMilestone> milestones = new ArrayList<>();
        int reached = 0;
        for (AssistantEvaluationAnswerContent answer : answers(evaluations.get(baby.getBID()))) {
            AssistantEvaluationQuiz quiz = quiz(answer.getQuizId());
            if (quiz != null) {
                AssistantMilestone milestone = new AssistantMilestone();
                milestone.setMsId(quiz.getMsId());
                milestone.setTitle(quiz.getMsTitle());
                milestone.setEditable(1);
                milestone.setCompletedTime(milestonesOf(baby.getBID()).get(quiz.getMsId()));
                reached += milestone.getCompletedTime() != null ? 1 : 0;
                milestones.add(milestone);
            }
        }
        AssistantEvaluationFiledResult interpretation = new AssistantEvaluationFiledResult();
        interpretation.setGeneralEvaluation(baby.getNickName() + " reached " + reached + " of " + milestones.size() + " milestones");
        interpretation.setContents(List.of(interpretation.getGeneralEvaluation()));
        interpretation.setInterpretations(new ArrayList<>());
        AssistantEvaluationResult result = new AssistantEvaluationResult();
        result.setInterpretation(interpretation);
        result.setMilestoneList(milestones);
        result.setMilestoneTitle("Milestones");
        result.setCurrentBaby(baby);
        AssistantEvaluationResultDetailRes res = new AssistantEvaluationResultDetailRes();
        res.setEvaluationResult(result);
        res.setNickname(baby.getNickName());
        return res;
    }

    /** the babies the user shows on the home page of several babies (all but those left off) */
    List<BabyData> shownBabies(long uid) {
        List<BabyData> list = new ArrayList<>();
        for (BabyData baby : server.babies.babiesOf(uid)) {
            if (!hiddenBabies.contains(uid + "/" + baby.getBID())) {
                list.add(baby);
            }
        }
        return list;
    }

    /** 1 for one born baby, 2 for one pregnancy, 3 for several babies (those shown), 0 for none */
    PtUnitTypeRes homepageType(long uid) {
        List<BabyData> babies = shownBabies(uid);
        PtUnitTypeRes res = new PtUnitTypeRes();
        if (babies.isEmpty()) {
            res.setType(TYPE_NONE);
            return res;
        }
        BabyData last = babies.get(babies.size() - 1);
        res.setBid(last.getBID());
        res.setType(babies.size() > 1 ? TYPE_SEVERAL : BabyDataUtils.isPregnancy(last) ? TYPE_PREGNANT : TYPE_PARENTING);
        return res;
    }

    /** the baby's age in whole days (0 on the day of birth) */
    static int ageDays(BabyData baby) {
        return baby.getBirthday() == null ? 0 : (int) ((System.currentTimeMillis() - baby.getBirthday().getTime()) / DAY);
    }

    /** the home page of a born baby: the cards for its age, in the order the app shows them */
    List<ParentingCard> cards(BabyData baby) {
        long bid = baby.getBID();
        int day = ageDays(baby);
        List<ParentingCard> cards = new ArrayList<>();

        PtRemindCard remind = new PtRemindCard();
        remind.setContent(baby.getNickName() + " is " + day + " days old");
        List<ParentingTool> homeTools = forBaby(allTools(TYPE_PARENTING), bid);
        if (!homeTools.isEmpty()) {
            ParentingTool all = new ParentingTool();
            all.setTitle("All tools");
            all.setUrl("qbb6url://module?module=parenting&sub_module=pt_toolList&type=" + TYPE_PARENTING + "&bid=" + bid);
            homeTools = new ArrayList<>(homeTools.subList(0, Math.min(4, homeTools.size())));
            homeTools.add(all);
            remind.setToolList(homeTools);
        }
        add(cards, 37, remind);

        List<ParentingDailyNewsItem> items = seen(bid, aged(news, day), ParentingDailyNewsItem.class);
        if (!items.isEmpty()) {
            ParentingDailyNewsCard card = new ParentingDailyNewsCard();
            card.setTitle("Today's reading");
            card.setItems(items);
            add(cards, 1, card);
        }

        if (!tasks.isEmpty()) {
            PtInteractionTaskCard card = new PtInteractionTaskCard();
            card.setTitle("Interaction tasks");
            card.setMoreUrl("qbb6url://module?module=parenting&sub_module=interaction_task_lib&bid=" + bid);
            PtInteractionTaskPlan plan = plan(bid, startOfToday());
            card.setSchedule(1); // the calendar shows with or without a plan (the app reads 0 as "couldn't load")
            card.setSelectPlan(plan);
            card.setTaskSchedule(schedule(bid, startOfToday() - 60 * DAY, startOfToday() + 7 * DAY));
            add(cards, 38, card);
        }

        PtRecordCard record = new PtRecordCard();
        List<Object> today = new ArrayList<>();
        for (Object one : records(bid)) {
            if (recordStart(one).getTime() >= startOfToday()) {
                today.add(one);
            }
        }
        record.setTitle("Care records");
        // the card's kind, the care records the feeding card (type 50) lists: a record card of no kind is also
        // the growth (39) and evaluation (43) prompt, which the app marks done when growth or an evaluation is recorded
        record.setCardContentType(50);
        record.setContent("Record feeding, diapers and sleep");
        record.setCompleted(today.isEmpty() ? 0 : 1);
        record.setCompletedContent(today.size() + " records today");
        record.setUncompletedUrl("qbb6url://module?module=feeding&sub_module=action_choose&bid=" + bid);
        record.setCompletedUrl(record.getUncompletedUrl());
        if (!closedCards.contains(bid + "/" + record.getCardContentType())) {
            add(cards, 42, record);
        }

        if (!today.isEmpty()) {
            ParentingFeedingCard feeding = new ParentingFeedingCard();
            feeding.setTitle("Today");
            feeding.setRecordUrl(record.getUncompletedUrl());
            List<ParentingFeedingCardItem> list = new ArrayList<>();
            for (Object one : today) {
                ParentingFeedingCardItem item = new ParentingFeedingCardItem();
                item.setRid(recordRid(one));
                item.setAction(recordAction(one));
                item.setSummary(summary(one));
                item.setDetail(new SimpleDateFormat("HH:mm", Locale.US).format(recordStart(one)));
                item.setUrl(detailUrl(bid, one));
                list.add(item);
            }
            feeding.setList(list);
            add(cards, 50, feeding);
        }

        add(cards, 47, growthCard(bid));

        // the goods card comes before the Q&A feed: the app appends the feed's further pages and its end row after the last card
        List<PtMallBabyRecommendDetail> recommended = aged(goods, day);
        if (!recommended.isEmpty()) {
            PtMallRecommendCard card = new PtMallRecommendCard();
            card.setTitle("For your baby");
            PtMallBabySubRecommend sub = new PtMallBabySubRecommend();
            sub.setTitle("For " + day + " days old");
            sub.setBabyRecommendDetailDTOList(recommended);
            card.setList(List.of(sub));
            add(cards, 51, card);
        }

        List<ParentingQuestion> asked = aged(questions, day);
        if (!asked.isEmpty()) {
            PtIdeaCard card = new PtIdeaCard();
            card.setTitle("Questions and answers");
            FeedsList feeds = new FeedsList();
            List<MItemData> list = new ArrayList<>();
            for (ParentingQuestion question : asked) {
                MItemData data = new MItemData();
                data.setId(question.getQid());
                data.setType(8);
                data.setData(GsonUtil.createGson().toJson(question));
                list.add(data);
            }
            feeds.setList(list);
            feeds.setLoadMore(false);
            card.setFeedsList(feeds);
            add(cards, 40, card);
        }
        return cards;
    }

    /** the growth card: the baby's growth records (GrowthArea's), with the links to add one and to see them all */
    ParentingGrowthCard growthCard(long bid) {
        ParentingGrowthCard card = new ParentingGrowthCard();
        card.setList(new ArrayList<>());
        for (com.dw.btime.dto.growth.GrowthData record : server.growth.current(bid)) {
            card.getList().add(copy(record, GrowthData.class));
        }
        card.setRecordUrl("qbb6url://module?module=growth&sub_module=addinfo&bid=" + bid);
        card.setHistoryUrl("qbb6url://module?module=baby&sub_module=growth&bid=" + bid);
        return card;
    }

    /** a pregnancy's days left to its due date on a day (0 on the due date, 280 at its start) */
    static int daysLeft(BabyData baby, long day) {
        Date edc = baby.getEdcTime() != null ? baby.getEdcTime() : baby.getBirthday();
        return (int) Math.round((startOfDay(edc.getTime()) - startOfDay(day)) / (double) DAY);
    }

    /**
     * A pregnancy's week on a day with that many days left, worded as the app words a visit's week
     * (PgntPrenatalCareAdd.formatExamWeek): "20 weeks, 3 days", "20 weeks" on a week's first day,
     * "Pregnant 3 days" in its first week, "Pregnant 0 days" on its day 0 or before. The stand-in
     * can't read the app's resources: these words are those of str_pgnt_format5, str_pgnt_format6,
     * str_pgnt_format9 and str_pt_pgnt_prenatal_care_zero, and are kept in step with them.
     */
    public static String pregnancyWeek(int daysLeft) {
        int day = Math.max(0, 280 - daysLeft);
        if (day < 7) {
            return "Pregnant " + day + " days";
        }
        return day % 7 == 0 ? day / 7 + " weeks" : day / 7 + " weeks, " + day % 7 + " days";
    }

    /** the pregnancy home page of a day: the week with its tools, then the articles for it */
    List<PregnantCard> pregnancyCards(BabyData baby, int daysLeft) {
        List<PregnantCard> cards = new ArrayList<>();
        ParentingPregTipCard tip = new ParentingPregTipCard();
        FetusInfo fetus = new FetusInfo();
        fetus.setPreDate(daysLeft);
        fetus.setTip(pregnancyWeek(daysLeft));
        for (FetusInfo size : aged(fetusSizes, 280 - daysLeft)) { // the week's size and picture, if the editors gave them
            fetus.setCrLength(size.getCrLength());
            fetus.setWeight(size.getWeight());
            fetus.setTinyAvatar(size.getTinyAvatar());
        }
        tip.setFetusInfo(fetus);
        List<PregnantTool> tools = new ArrayList<>();
        for (ParentingTool one : forBaby(allTools(TYPE_PREGNANT), baby.getBID())) {
            PregnantTool tool = new PregnantTool();
            tool.setTitle(one.getTitle());
            tool.setUrl(one.getUrl());
            tool.setIcon(one.getIcon());
            tools.add(tool);
        }
        tip.setToolList(tools);
        addPregnant(cards, 24, tip);
        List<PregnantDailyNewsItem> items = seen(baby.getBID(), aged(pregnancyNews, 280 - daysLeft), PregnantDailyNewsItem.class);
        if (!items.isEmpty()) {
            PregnantDailyNewsCard card = new PregnantDailyNewsCard();
            card.setTitle("This week");
            card.setItems(items);
            addPregnant(cards, 1, card);
        }
        return cards;
    }

    static void addPregnant(List<PregnantCard> cards, int type, Object data) {
        PregnantCard card = new PregnantCard();
        card.setType(type);
        card.setData(GsonUtil.createGson().toJson(data));
        cards.add(card);
    }

    /** the tool groups of a stage */
    List<PtToolGroup> tools(int stage) {
        return toolGroups.computeIfAbsent(stage, key -> new CopyOnWriteArrayList<>());
    }

    /** the tools of all groups of a stage */
    List<ParentingTool> allTools(int stage) {
        List<ParentingTool> list = new ArrayList<>();
        for (PtToolGroup group : tools(stage)) {
            list.addAll(group.getTools());
        }
        return list;
    }

    /** the tools with their links for that baby */
    static List<ParentingTool> forBaby(List<ParentingTool> tools, long bid) {
        List<ParentingTool> list = new ArrayList<>();
        for (ParentingTool tool : tools) {
            ParentingTool copy = copy(tool, ParentingTool.class);
            if (copy.getUrl() != null) {
                copy.setUrl(copy.getUrl().replace("{bid}", String.valueOf(bid)));
            }
            list.add(copy);
        }
        return list;
    }


    static <T> List<T> aged(List<Aged<T>> all, int day) {
        List<T> list = new ArrayList<>();
        for (Aged<T> one : all) {
            if (one.fits(day)) {
                list.add(one.item);
            }
        }
        return list;
    }

    static void add(List<ParentingCard> cards, int type, Object data) {
        ParentingCard card = new ParentingCard();
        card.setType(type);
        card.setCardIndex(cards.size());
        card.setData(GsonUtil.createGson().toJson(data));
        cards.add(card);
    }

    static long startOfToday() {
        return startOfDay(System.currentTimeMillis());
    }

    static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // care records: the four kinds share rid, bid, startTime and mark
    private <T> Object recordGet(Call call, Map<Long, T> kind, CommonRes res) {
        long bid = call.param("bid", 0L);
        if (server.babies.view(bid, call.uid) == null) {
            return Call.error(RC_NO_BABY);
        }
        long rid = call.param("rid", 0L);
        T record = kind.get(rid);
        if (rid > 0 && (record == null || recordBid(record) != bid)) {
            return Call.error(RC_NO_BABY);
        }
        Object value = record;
        if (value == null) {
            // a new record starts from the baby's last one of this kind (its type and amount), or empty
            for (Object one : records(bid)) {
                if (kind.containsValue(one)) {
                    value = copy(one, one.getClass());
                    break;
                }
            }
        }
        if (res instanceof FeedingActionRes) {
            FeedingAction action = value == null ? new FeedingAction() : (FeedingAction) value;
            if (rid == 0) {
                action.setRid(null);
                action.setStartTime(null);
                action.setEndTime(null);
                action.setMark(null);
            }
            action.setBid(bid);
            ((FeedingActionRes) res).setFeeding(action);
        } else if (res instanceof FeedingFoodActionRes) {
            FeedingFoodAction action = value == null || rid == 0 ? new FeedingFoodAction() : (FeedingFoodAction) value;
            action.setBid(bid);
            ((FeedingFoodActionRes) res).setFeedingFood(action);
        } else if (res instanceof DiaperActionRes) {
            DiaperAction action = value == null || rid == 0 ? new DiaperAction() : (DiaperAction) value;
            action.setBid(bid);
            ((DiaperActionRes) res).setDiaper(action);
        } else {
            SleepAction action = value == null || rid == 0 ? new SleepAction() : (SleepAction) value;
            action.setBid(bid);
            ((SleepActionRes) res).setSleep(action);
        }
        return res;
    }

    private <T> Object recordUpdate(Call call, Map<Long, T> kind, T posted) {
        long bid = recordBid(posted);
        if (server.babies.view(bid, call.uid) == null || recordStart(posted) == null) {
            return Call.error(RC_NO_BABY);
        }
        Long rid = recordRid(posted);
        if (rid == null || rid <= 0) {
            rid = newId();
            setRid(posted, rid);
        } else if (!kind.containsKey(rid) || recordBid(kind.get(rid)) != bid) {
            return Call.error(RC_NO_BABY);
        }
        kind.put(rid, posted);
        return new CommonRes();
    }

    private <T> Object recordDelete(Call call, Map<Long, T> kind) {
        T record = kind.get(call.param("rid", 0L));
        if (record == null || server.babies.view(recordBid(record), call.uid) == null) {
            return Call.error(RC_NO_BABY);
        }
        kind.remove(call.param("rid", 0L));
        return new CommonRes();
    }

    static long recordBid(Object record) {
        Long bid = record instanceof FeedingAction ? ((FeedingAction) record).getBid()
                : record instanceof FeedingFoodAction ? ((FeedingFoodAction) record).getBid()
                : record instanceof DiaperAction ? ((DiaperAction) record).getBid() : ((SleepAction) record).getBid();
        return bid == null ? 0 : bid;
    }

    static Long recordRid(Object record) {
        return record instanceof FeedingAction ? ((FeedingAction) record).getRid()
                : record instanceof FeedingFoodAction ? ((FeedingFoodAction) record).getRid()
                : record instanceof DiaperAction ? ((DiaperAction) record).getRid() : ((SleepAction) record).getRid();
    }

    static void setRid(Object record, long rid) {
        if (record instanceof FeedingAction) {
            ((FeedingAction) record).setRid(rid);
        } else if (record instanceof FeedingFoodAction) {
            ((FeedingFoodAction) record).setRid(rid);
        } else if (record instanceof DiaperAction) {
            ((DiaperAction) record).setRid(rid);
        } else {
            ((SleepAction) record).setRid(rid);
        }
    }

    static Date recordStart(Object record) {
        return record instanceof FeedingAction ? ((FeedingAction) record).getStartTime()
                : record instanceof FeedingFoodAction ? ((FeedingFoodAction) record).getStartTime()
                : record instanceof DiaperAction ? ((DiaperAction) record).getStartTime() : ((SleepAction) record).getStartTime();
    }

    static int recordAction(Object record) {
        return record instanceof FeedingAction ? NURSE : record instanceof FeedingFoodAction ? FOOD
                : record instanceof DiaperAction ? DIAPER : SLEEP;
    }

    /** the line the home page shows for a record */
    static String summary(Object record) {
        if (record instanceof FeedingAction) {
            FeedingAction a = (FeedingAction) record;
            int type = a.getType() == null ? 0 : a.getType();
            if (type == 0) {
                return "Breast feeding" + minutes(a.getStartTime(), a.getEndTime());
            }
            return (type == 1 ? "Bottle feeding " : "Formula ") + (a.getVolume() == null ? 0 : a.getVolume()) + " ml";
        } else if (record instanceof FeedingFoodAction) {
            return "Food: " + ((FeedingFoodAction) record).getFoodName();
        } else if (record instanceof DiaperAction) {
            Integer excretion = ((DiaperAction) record).getExcretion();
            return "Diaper " + (excretion == null ? "" : excretion == 0 ? "pee" : excretion == 1 ? "poo" : "pee and poo");
        }
        SleepAction a = (SleepAction) record;
        return "Sleep" + minutes(a.getStartTime(), a.getEndTime());
    }

    /** the link to a care record's page */
    static String detailUrl(long bid, Object record) {
        return "qbb6url://module?module=feeding&sub_module=action_detail&action=" + recordAction(record)
                + "&bid=" + bid + "&rid=" + recordRid(record) + "&delete=1";
    }

    static String minutes(Date start, Date end) {
        return end == null ? "" : " " + (end.getTime() - start.getTime()) / 60000 + " min";
    }
}
