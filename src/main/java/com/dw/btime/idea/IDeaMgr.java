/*
 * Runs the client side of a question-and-answer feature. It builds request headers for the idea
 * endpoints and sends them through the inherited mRPCClient, then keeps the results in memory
 * caches. Hot and newest question lists are keyed by puId and mirrored into IdeaQuestionDao under
 * scope 0 and 1. The hot waiting list is mirrored as JSON in an MMKV store, and parent lists are
 * keyed by baby id. Most write requests change no state in onResponse; instead, afterResponse adds
 * ids to the bundle and posts a message under a string key through DWMessageLoopMgr. Answers
 * written locally are stored in IdeaUploadAnswerDao and in the uploadingAnswers list, and
 * IdeaAnswerUploader is started when the network is available. Answer-list paging cursors are
 * filled by question detail responses and read back by requestQuestionDetail(long).
 */
package com.dw.btime.idea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.common.interfaces.FileUploadListener;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentInfo;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaItem;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionDetail;
import com.dw.btime.dto.idea.QuestionDetailRes;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.dto.idea.UserIdeaItemListRes;
import com.dw.btime.dto.parenting.ParentIdeaItemListRes;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.idea.dao.IdeaQuestionDao;
import com.dw.btime.idea.dao.IdeaUploadAnswerDao;
import com.dw.btime.idea.item.AnswerRequestItem;
import com.dw.btime.idea.uploader.IdeaAnswerUploader;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.cloudcommand.TaskManager;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ParcelUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.image.fundamental;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton manager. Answers under upload and the answer-list cursors are single fields, so only
 * one answer list can be paged at a time across the whole app.
 */
public class IDeaMgr extends BaseMgr {

    private static IDeaMgr instance;
    /**
     * The first call runs the private constructor, which reads LifeApplication.instance. It must
     * therefore not be reached before that application object exists.
     */
    public static IDeaMgr getInstance() {
        if (instance == null) {
            instance = new IDeaMgr();
        }
        return instance;
    }

    /**
     * 热门待回答问题
     */
    public static final String KEY_HOT_WAITING_QUESTION = "key_hot_waiting_question";
    public static final String KEY_IS_ACTIVE_MOM = "key_is_active_mom";
    /**
     * 等待你回答 查看的索引
     */
    public static final String KEY_WAIT_FOR_YOUR_ANSWER_INDEX = "key_wait_for_your_answer_index";
    /**
     * MMKV key for a boolean that stays false until setHaveSawOverlay writes true. It is read back
     * by ifSawOverlay.
     */
    public static final String KET_SEE_OTHER_ANSWER = "key_see_other_answer";

    public static final int INVALID_COMMENT_NUM = -1;
    /**
     * Page size sent as the count header on every paged list request in this class.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * Questions keyed by qid and stored as Parcelable. A reader may get back a Parcelable that is
     * not a Question; requestLikeAnswer converts that case through Question.CREATOR.
     */
    private LongSparseArray<Parcelable> questionCache = new LongSparseArray<>();
    /**
     * Per-qid lists of AnswerRequestItem that stay free of duplicates judged by their aid and qid
     * fields. The map is created lazily by whichever accessor runs first.
     */
    private LongSparseArray<List<AnswerRequestItem>> answerRequestCache;
    private Context context;
    /**
     * Hot question lists per puId. Entries come either from IdeaQuestionDao rows of scope 0 or
     * from server pages appended by handleHotIdeasResponse.
     */
    private SparseArrayCompat<List<Question>> hotIdeasCache;
    /**
     * Newest question lists per puId. Entries come from IdeaQuestionDao rows of scope 1 or from
     * server pages appended in requestNewestIdeas.
     */
    private SparseArrayCompat<List<Question>> newestIdeasCache;
    /**
     * Holds only the most recently parsed hot page. getHotIdeasRequestCache hands it out once and
     * then nulls the field.
     */
    private List<Question> hotIdeasRequest;
    /**
     * Holds only the most recently parsed newest page, handed out once by
     * getNewestIdeasRequestCache.
     */
    private List<Question> newestIdeasRequest;
    /**
     * These three fields form the answer-list paging cursor. A response overwrites all three, with
     * a null value becoming 0. Any nonzero value means isAnswerListHasMore reports more pages.
     */
    private long answerListStartId = 0;
    private long answerListStartIndex = 0;
    private long answerListId = 0;
    /**
     * Answers queued locally, with the newest at index 0. The list is loaded from
     * IdeaUploadAnswerDao the first time getFailedAnswer finds it null.
     */
    private List<Answer> uploadingAnswers;
    private IdeaAnswerUploader answerUploader;
    /**
     * Answer ids whose server delete returned 0, grouped by qid. The list lives in memory only and
     * is emptied by clearAll.
     */
    private LongSparseArray<List<Long>> deletedAnswers; //ideaId
    /**
     * MMKV store opened in init under IDEA_SP. It is written through the SharedPreferences.Editor
     * interface, so each edit ends with apply.
     */
    private MMKV ideaSp;
    public static final String IDEA_SP = "Idea_sp";

    public static final String LOCAL_COMMENT_LIKE_UPDATE = "local_comment_like_update";
    /**
     * Up to seven waiting questions, kept in step with the JSON under KEY_HOT_WAITING_QUESTION.
     */
    private List<Question> hotWaitingQuestions;

    /**
     * deletedAnswers is created before init and the uploader after it. answerRequestCache and the
     * hot and newest caches stay null until a method first needs them.
     */
    private IDeaMgr() {
        super("IDeaMgr");
        deletedAnswers = new LongSparseArray<>();
        init(LifeApplication.instance);
        answerUploader = new IdeaAnswerUploader(LifeApplication.instance);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The stored context is the one passed to DWNetWorkUtils.networkIsAvailable when an answer
        // is queued or re-uploaded.
        this.context = context;
        ideaSp = MMKV.mmkvWithID(IDEA_SP);
    }

    @Override
    public void uninit() {
        super.uninit();
        // Cancels pending requests only. Caches, the MMKV store and queued answers are left as
        // they are.
        if (mRPCClient != null) {
            mRPCClient.cancelAll();
        }
    }

    /**
     * Empties the list and map caches but keeps questionCache, answerRequestCache,
     * uploadingAnswers, deletedAnswers and the paging cursors. clearAll also drops questionCache
     * and deletedAnswers and wipes MMKV.
     */
    public void deleteMemoryCache() {
        if (hotIdeasCache != null) {
            hotIdeasCache.clear();
        }
        if (newestIdeasCache != null) {
            newestIdeasCache.clear();
        }
        if (hotWaitingQuestions != null) {
            hotWaitingQuestions.clear();
        }
        if (parentHotIdeaMap != null) {
            parentHotIdeaMap.clear();
        }
        if (parentWaitingIdeaMap != null) {
            parentWaitingIdeaMap.clear();
        }
        if (parentHotIdeas != null) {
            parentHotIdeas.clear();
        }
        if (parentWaitingQuestions != null) {
            parentWaitingQuestions.clear();
        }
    }

    public void deleteDB() {
        // Removes only the queued answers table. Question rows in IdeaQuestionDao are not touched.
        IdeaUploadAnswerDao.Instance().deleteAll();
    }


    public void clearAll() {
        deleteMemoryCache();
        if (questionCache != null) {
            questionCache.clear();
        }
        if (deletedAnswers != null) {
            deletedAnswers.clear();
        }
        // Clearing the whole store also drops the wait-for-answer index, the overlay flag and the
        // saved waiting questions.
        ideaSp.edit().clear().apply();
    }


    /**
     * A null qid or a null value is ignored. An existing entry for the same qid is replaced.
     */
    public void saveQuestionToCache(Long qid, Parcelable parcelable) {
        if (parcelable != null && qid != null && questionCache != null) {
            questionCache.put(qid, parcelable);
        }
    }

    /**
     * Returns null on a miss. If the cache field was null it is recreated so that later saves
     * succeed, but this call still returns null.
     */
    public Parcelable getQuestion(long qid) {
        Parcelable parcelable = null;
        if (questionCache != null) {
            parcelable = questionCache.get(qid);
        } else {
            questionCache = new LongSparseArray<>();
        }
        return parcelable;
    }

    /**
     * One-shot handoff. A second call before the next hot response returns null.
     */
    public List<Question> getHotIdeasRequestCache() {
        List<Question> cache = hotIdeasRequest;
        hotIdeasRequest = null;
        return cache;
    }


    /**
     * Memory comes first, then rows of scope 0 from the DAO. A null DAO result is stored too, but
     * because it is null the next call goes back to the DAO.
     */
    public List<Question> getHotIdeas(int puId) {
        List<Question> hotIdeas = null;
        if (hotIdeasCache != null) {
            hotIdeas = hotIdeasCache.get(puId);
        }
        if (hotIdeas != null) {
            return hotIdeas;
        }
        hotIdeas = IdeaQuestionDao.Instance().queryQuestionsWithPuidAndScope(puId, 0);
        if (hotIdeasCache == null) {
            hotIdeasCache = new SparseArrayCompat<>();
        }
        hotIdeasCache.put(puId, hotIdeas);
        return hotIdeas;
    }


    /**
     * One-shot handoff of the last newest page. The field is nulled, so a repeat call returns null
     * until another response arrives.
     */
    public List<Question> getNewestIdeasRequestCache() {
        List<Question> cache = newestIdeasRequest;
        newestIdeasRequest = null;
        return cache;
    }

    /**
     * Same lookup order as getHotIdeas, but reads DAO rows of scope 1.
     */
    public List<Question> getNewestIdeas(int puId) {
        List<Question> newestIdeas = null;
        if (newestIdeasCache != null) {
            newestIdeas = newestIdeasCache.get(puId);
        }
        if (newestIdeas != null) {
            return newestIdeas;
        }
        newestIdeas = IdeaQuestionDao.Instance().queryQuestionsWithPuidAndScope(puId, 1);
        if (newestIdeasCache == null) {
            newestIdeasCache = new SparseArrayCompat<>();
        }
        newestIdeasCache.put(puId, newestIdeas);

        return newestIdeas;
    }

    /**
     * 获取热门问题（scope 为 0）
     */
    public int requestHotIdeas(final int puId, final int startIndex, final long startId,
                               final long listId, final boolean isRefresh, boolean show) {
        // Cursor headers are sent only when positive. A first-page call with puId 5 and all
        // cursors 0 therefore sends just scope 0, puId 5 and count 20.
        final HashMap<String, Object> headers = new HashMap<>();
        headers.put("scope", 0);
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        if (startId > 0) {
            headers.put("startId", startId);
        }
        if (listId > 0) {
            headers.put("listId", listId);
        }
        if (puId > 0) {
            headers.put("puId", puId);
        }
        headers.put("count", MAX_REQUEST_COUNT);
        // Caches change only on an OK code. On failure the memory cache, DB rows and waiting list
        // stay as they were.
        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {
                if (ErrorCode.isOK(respondCode)) {
                    IdeaItemListRes ideaRes = (IdeaItemListRes) res;
                    handleHotIdeasResponse(isRefresh, ideaRes, puId);
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };
        // With show set, the dedicated hot endpoint is used; otherwise the general list endpoint
        // is called with scope 0. Both responses go through the same handler.
        if (show) {
            return mRPCClient.runGetHttps("/idea/hot/question/list", headers, IdeaItemListRes.class, o2, null);
        }
        return mRPCClient.runGetHttps("/idea/question/list", headers, IdeaItemListRes.class, o2, null);
    }

    /**
     * On refresh, this clears the puId entry, its scope 0 DB rows and the waiting list, then
     * rebuilds the waiting list. It then parses the page into hotIdeasRequest, writes the DB only
     * on refresh, and appends a copy to the memory cache.
     */
    private void handleHotIdeasResponse(boolean isRefresh, IdeaItemListRes ideaRes, int puId) {
        if (ideaRes != null) {
            if (isRefresh) {
                if (hotIdeasCache != null) {
                    hotIdeasCache.remove(puId);
                }
                IdeaQuestionDao.Instance().delete(puId, 0);
                // The memory list and the stored JSON are both cleared before refilling. If the
                // response has no waiting questions, both stay empty.
                if (hotWaitingQuestions != null) {
                    hotWaitingQuestions.clear();
                }
                removeHotWaitingQuestion();
                List<IdeaItem> waitAnswerQuestions = ideaRes.getWaitAnswerQuestions();
                if (ArrayUtils.isNotEmpty(waitAnswerQuestions)) {
                    // Keeps at most the first seven entries. With ten waiting items, subList(0, 7)
                    // keeps seven; with three, the list is used as is.
                    if (waitAnswerQuestions.size() > 6) {
                        waitAnswerQuestions = waitAnswerQuestions.subList(0, 7);
                    }
                    if (hotWaitingQuestions == null) {
                        hotWaitingQuestions = new ArrayList<>(7);
                    }
                    parseQuestions(waitAnswerQuestions, hotWaitingQuestions);
                    // saveHotWaitingQuestion stores its own copy.
                    saveHotWaitingQuestion(hotWaitingQuestions);
                }
            }
            List<IdeaItem> ideaItems = ideaRes.getList();
            // The same list object is reused and cleared, so it only ever holds this response's
            // page.
            if (hotIdeasRequest == null) {
                hotIdeasRequest = new ArrayList<>();
            } else {
                hotIdeasRequest.clear();
            }
            if (ArrayUtils.isNotEmpty(ideaItems)) {
                parseQuestions(ideaItems, hotIdeasRequest);
                try {
                    // The DAO gets a snapshot copy. Any exception from the insert is swallowed, so
                    // the memory cache below is still updated.
                    List<Question> cacheHotIdeas = new ArrayList(hotIdeasRequest);
                    // Only a refresh writes rows, so the DB keeps the first page while load-more
                    // pages live in memory only.
                    if (isRefresh && !cacheHotIdeas.isEmpty()) {
                        IdeaQuestionDao.Instance().insertQuestionList(cacheHotIdeas, puId, 0);
                    }
                } catch (Exception e) {

                }
            } else {
                // An empty page drops the puId entry and its DB rows even on load-more. The block
                // below then maps puId to an empty list.
                hotIdeasCache.delete(puId);
                IdeaQuestionDao.Instance().delete(puId, 0);
            }
            if (hotIdeasRequest != null) {
                // On refresh the entry was removed, so a new list is stored. On load-more the page
                // is appended to the existing list, which may be the same instance an earlier
                // getHotIdeas call returned.
                List<Question> questions = hotIdeasCache.get(puId);
                if (questions != null) {
                    questions.addAll(hotIdeasRequest);
                } else {
                    // A copy is stored, so clearing hotIdeasRequest on the next response does not
                    // empty the cache.
                    List<Question> addQuestions = new ArrayList<>(hotIdeasRequest);
                    hotIdeasCache.put(puId, addQuestions);
                }
            }
        }
    }

    /**
     * Only non-null items whose type matches 1 are decoded from their JSON data. Items that decode
     * to null are skipped, and results are appended to the given list without clearing it.
     */
    private void parseQuestions(List<IdeaItem> ideaItems, List<Question> questions) {
        for (IdeaItem ideaItem : ideaItems) {
            if (ideaItem != null && ArrayUtils.isAny(ideaItem.getType(), 1)) {
                Question question = GsonUtil.convertJsonToObj(ideaItem.getData(), Question.class);
                if (question != null) {
                    questions.add(question);
                }
            }
        }
    }

    private void removeHotWaitingQuestion() {
        ideaSp.edit().remove(KEY_HOT_WAITING_QUESTION).apply();
    }


    /**
     * The list is copied before serializing. A null argument writes nothing, while an empty list
     * writes an empty JSON array.
     */
    public void saveHotWaitingQuestion(List<Question> newQuestions) {
        if (newQuestions != null) {
            List<Question> cacheRequestQuestions = new ArrayList<>(newQuestions);
            Gson cacheGson = GsonUtil.createGson();
            String questionList = cacheGson.toJson(cacheRequestQuestions);
            ideaSp.edit().putString(KEY_HOT_WAITING_QUESTION, questionList).apply();
        }
    }

    /**
     * A non-empty memory list is returned as is. Otherwise the stored JSON is parsed; a missing or
     * empty string gives a new empty list. A parse exception is swallowed and leaves the field
     * unchanged.
     */
    public List<Question> getHotWaitingQuestions() {
        if (hotWaitingQuestions != null && !hotWaitingQuestions.isEmpty()) {
            return hotWaitingQuestions;
        }
        String hotQuestions = ideaSp.getString(KEY_HOT_WAITING_QUESTION, null);
        if (TextUtils.isEmpty(hotQuestions)) {
            hotWaitingQuestions = new ArrayList<>(7);
        } else {
            try {
                Gson cacheGson = GsonUtil.createGson();
                hotWaitingQuestions = cacheGson.fromJson(hotQuestions, new TypeToken<List<Question>>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        return hotWaitingQuestions;
    }

    /**
     * 获取最新问题（scope 为 1）
     */
    public int requestNewestIdeas(final int puId, final int startIndex, final long startId,
                                  final long listId, final boolean isRefresh) {
        // Same header rules as requestHotIdeas, except scope is 1 and only the general list
        // endpoint is used.
        final HashMap<String, Object> headers = new HashMap<>();
        headers.put("scope", 1);
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        if (startId > 0) {
            headers.put("startId", startId);
        }
        if (listId > 0) {
            headers.put("listId", listId);
        }
        if (puId > 0) {
            headers.put("puId", puId);
        }
        headers.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {
                if (ErrorCode.isOK(respondCode)) {
                    IdeaItemListRes ideaRes = (IdeaItemListRes) res;
                    if (ideaRes != null) {
                        // A refresh removes the puId entry, creating the map if needed, and
                        // deletes the scope 1 DB rows before the page is applied.
                        if (isRefresh) {
                            if (newestIdeasCache != null) {
                                newestIdeasCache.remove(puId);
                            } else {
                                newestIdeasCache = new SparseArrayCompat<>();
                            }
                            IdeaQuestionDao.Instance().delete(puId, 1);
                        }
                        List<IdeaItem> ideaItems = ideaRes.getList();
                        if (ideaItems != null && !ideaItems.isEmpty()) {
                            if (newestIdeasRequest == null) {
                                newestIdeasRequest = new ArrayList<>();
                            } else {
                                newestIdeasRequest.clear();
                            }
                            // Each type 1 item is decoded separately. One bad JSON string prints
                            // its stack trace and is skipped without losing the rest of the page.
                            for (IdeaItem ideaItem : ideaItems) {
                                if (ideaItem != null && ideaItem.getType() != null && ideaItem.getType() == 1) {
                                    try {
                                        String data = ideaItem.getData();
                                        Gson gson = GsonUtil.createGson();
                                        Question question = gson.fromJson(data, Question.class);
                                        if (question != null) {
                                            newestIdeasRequest.add(question);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // As with hot lists, only a refresh persists the page, so the DB holds
                            // just the first page.
                            if (isRefresh && !newestIdeasRequest.isEmpty()) {
                                IdeaQuestionDao.Instance().insertQuestionList(newestIdeasRequest, puId, 1);
                            }
                        } else {
                            // An empty page leaves newestIdeasRequest empty and removes both the
                            // memory entry and the DB rows for puId.
                            if (newestIdeasRequest == null) {
                                newestIdeasRequest = new ArrayList<>();
                            } else {
                                newestIdeasRequest.clear();
                            }
                            newestIdeasCache.delete(puId);
                            IdeaQuestionDao.Instance().delete(puId, 1);
                        }
                        // By this point newestIdeasRequest has been set by one of the branches. A
                        // copy is either appended to the puId list or stored as a new entry.
                        if (newestIdeasRequest != null) {
                            List<Question> questions = newestIdeasCache.get(puId);
                            if (questions != null) {
                                questions.addAll(newestIdeasRequest);
                            } else {
                                List<Question> addQuestions = new ArrayList<>(newestIdeasRequest);
                                newestIdeasCache.put(puId, addQuestions);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };

        return mRPCClient.runGetHttps("/idea/question/list", headers, IdeaItemListRes.class, o2, null);
    }


    /**
     * Before init has opened the store, the call returns without saving.
     */
    public void setWaitForYourAnswerIndex(int indexFlag) {
        if (ideaSp == null) {
            return;
        }
        SharedPreferences.Editor editor;
        editor = ideaSp.edit();
        editor.putInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, indexFlag);
        editor.apply();
    }

    /**
     * Returns 0 when the store is not open or nothing has been saved.
     */
    public int getWaitForYourAnswerIndex() {
        int indexFlag = 0;
        if (ideaSp != null) {
            indexFlag = ideaSp.getInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, 0);
        }
        return indexFlag;
    }


    /**
     * Items are skipped when an item with the same aid and qid is already mapped. For a qid with
     * no list yet, the new list is not in the map until the put below, so duplicates inside this
     * one batch are all added.
     */
    public void addAnswerRequestItem(long qid, List<AnswerRequestItem> items) {
        if (answerRequestCache == null) {
            answerRequestCache = new LongSparseArray<>();
        }
        List<AnswerRequestItem> cacheItems = answerRequestCache.get(qid);
        if (cacheItems == null) {
            cacheItems = new ArrayList<>();
        }
        if (items != null) {
            for (AnswerRequestItem requestItem : items) {
                if (!containsAnswerRequestItem(qid, requestItem)) {
                    cacheItems.add(requestItem);
                }
            }
        }
        answerRequestCache.put(qid, cacheItems);
    }

    /**
     * Inserts at the given index. An index beyond the list size throws, is caught and printed, and
     * the item is dropped; a new list is then not registered. For a list of 3, index 3 appends and
     * index 5 is rejected.
     */
    public void addAnswerRequestItem(long qid, int position, AnswerRequestItem item) {
        if (answerRequestCache == null) {
            answerRequestCache = new LongSparseArray<>();
        }
        if (item == null) {
            return;
        }
        List<AnswerRequestItem> cacheItems = answerRequestCache.get(qid);
        if (cacheItems == null) {
            cacheItems = new ArrayList<>();
        }
        if (!containsAnswerRequestItem(qid, item)) {
            try {
                cacheItems.add(position, item);
                answerRequestCache.put(qid, cacheItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the aid and qid fields directly rather than calling equals. A null item or a
     * missing cache gives false.
     */
    private boolean containsAnswerRequestItem(long qid, AnswerRequestItem item) {
        boolean contain = false;
        if (item == null) {
            return contain;
        }
        if (answerRequestCache == null) {
            return contain;
        }
        List<AnswerRequestItem> touristItems = answerRequestCache.get(qid);
        if (touristItems != null) {
            for (int i = 0; i < touristItems.size(); i++) {
                AnswerRequestItem touristItem = touristItems.get(i);
                if (touristItem != null && (touristItem.aid == item.aid) && (touristItem.qid == item.qid)) {
                    contain = true;
                    break;
                }
            }
        }
        return contain;
    }

    /**
     * Example: after a response with listId 12, a null startId and startIndex 40, the fields read
     * 12, 0 and 40, so this returns true.
     */
    public boolean isAnswerListHasMore() {
        return answerListStartId > 0 || answerListStartIndex > 0 || answerListId > 0;
    }

    /**
     * Returns null when nothing is cached for qid. The map is created first so later adds find it.
     */
    public List<AnswerRequestItem> getAnswerRequestItems(long qid) {
        if (answerRequestCache == null) {
            answerRequestCache = new LongSparseArray<>();
        }
        return answerRequestCache.get(qid);
    }

    public void clearAnswerRequestItems(long qid) {
        if (answerRequestCache != null) {
            answerRequestCache.delete(qid);
        }
    }

    /**
     * Must run before paging a different question. requestQuestionDetail(long) sends whatever
     * cursor these fields still hold.
     */
    public void clearAnswerListLoadMoreInfo() {
        answerListId = 0;
        answerListStartId = 0;
        answerListStartIndex = 0;
    }

    /**
     * 获取问题详情
     */
    public int requestQuestionDetail(long qid, long aid, long listId, long startId, long startIndex) {
        // This overload takes explicit cursor values and sends only the positive ones, plus aid so
        // a given answer can be targeted.
        HashMap<String, Object> headers = new HashMap<>();
        if (qid > 0) {
            headers.put("qid", qid);
        }
        if (aid > 0) {
            headers.put("aid", aid);
        }
        if (startId > 0) {
            headers.put("startId", startId);
        }
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        if (listId > 0) {
            headers.put("listId", listId);
        }
        headers.put("count", MAX_REQUEST_COUNT);
        // The QuestionDetail is converted to a Question before caching, so readers of
        // questionCache get the same type from both detail endpoints. The cursor fields are
        // overwritten on every OK response.
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {
                if (ErrorCode.isOK(respondCode)) {
                    QuestionDetailRes questionDetailRes = (QuestionDetailRes) res;
                    if (questionDetailRes != null) {
                        if (questionDetailRes.getQuestion() != null) {
                            QuestionDetail questionDetail = (questionDetailRes.getQuestion());
                            if (questionDetail.getQid() != null) {
                                Question question = questionDetailToQuestion(questionDetail);
                                saveQuestionToCache(question.getQid(), question);
                            }
                        }
                        // A null cursor becomes 0. When the server returns no cursors at all,
                        // isAnswerListHasMore turns false.
                        answerListId = questionDetailRes.getListId() == null ? 0 : questionDetailRes.getListId();
                        answerListStartId = questionDetailRes.getStartId() == null ? 0 : questionDetailRes.getStartId();
                        answerListStartIndex = questionDetailRes.getStartIndex() == null ? 0 : questionDetailRes.getStartIndex();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };

        return mRPCClient.runGetHttps("/idea/question/detail/get/v1", headers, QuestionDetailRes.class, o1, null);
    }


    /**
     * Pages using the cursor fields saved by the previous detail response. Both overloads write
     * the same fields, so their calls for different questions must not interleave.
     */
    public int requestQuestionDetail(long qid) {
        HashMap<String, Object> headers = new HashMap<>();
        if (qid > 0) {
            headers.put("qid", qid);
        }
        if (answerListStartId > 0) {
            headers.put("startId", answerListStartId);
        }
        if (answerListStartIndex > 0) {
            headers.put("startIndex", answerListStartIndex);
        }
        if (answerListId > 0) {
            headers.put("listId", answerListId);
        }
        headers.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {
                if (ErrorCode.isOK(respondCode)) {
                    QuestionRes questionRes = (QuestionRes) res;
                    if (questionRes != null) {
                        if (questionRes.getQuestion() != null) {
                            Question question = (questionRes.getQuestion());
                            // saveQuestionToCache ignores a question whose qid is null.
                            saveQuestionToCache(question.getQid(), question);
                        }
                        answerListId = questionRes.getListId() == null ? 0 : questionRes.getListId();
                        answerListStartId = questionRes.getStartId() == null ? 0 : questionRes.getStartId();
                        answerListStartIndex = questionRes.getStartIndex() == null ? 0 : questionRes.getStartIndex();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };

        return mRPCClient.runGetHttps("/idea/question/detail/get", headers, QuestionRes.class, o1, null);
    }

    /**
     * 获取指定回答详情
     */
    public int requestAnswerDetail(long qid, long aid) {
        // Sends no count or cursor, and this response leaves the paging fields untouched.
        HashMap<String, Object> headers = new HashMap<>();
        if (qid > 0) {
            headers.put("qid", qid);
        }
        if (aid > 0) {
            headers.put("aid", aid);
        }
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {
                if (ErrorCode.isOK(respondCode)) {
                    QuestionRes questionRes = (QuestionRes) res;
                    if (questionRes != null) {
                        List<IdeaUser> users = questionRes.getUsers();
                        if (users == null) {
                            users = new ArrayList<>();
                        }
                        Question question = questionRes.getQuestion();
                        if (question != null) {
                            // Caches the full question so later like updates and lookups find it.
                            saveQuestionToCache(question.getQid(), question);
                            CommentInfo hotCommentInfo = question.getHotCommentList();
                            if (hotCommentInfo != null && hotCommentInfo.getUsers() != null) {
                                users.addAll(hotCommentInfo.getUsers());
                            }
                            CommentInfo commentList = question.getCommentList();
                            if (commentList != null && commentList.getUsers() != null) {
                                users.addAll(commentList.getUsers());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                // The qid and aid are added to the result bundle so receivers can match the
                // response to the answer asked for.
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runGetHttps("/idea/question/detail/get", headers, QuestionRes.class, o, null);
    }

    /**
     * 添加问题
     */
    public int requestAddQuestion(Question question, long bid) {
        HashMap<String, Object> headers = new HashMap<>();
        // bid is sent only when positive. The question itself is the POST body.
        if (bid > 0) {
            headers.put("bid", bid);
        }
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                // The result is posted under IDEA_QUESTION_ADD. arg1 carries the response code and
                // obj the response object.
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_QUESTION_ADD", msg);
            }
        };

        return mRPCClient.runPostHttps("/idea/question/add", headers, question, QuestionRes.class, o);
    }

    public int requestSameQuestion(String title) {
        HashMap<String, Object> headers = new HashMap<>();
        // The title is wrapped in a SearchKey body. The listener leaves all local state as it is.
        SearchKey searchKey = new SearchKey();
        searchKey.setKey(title);
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };

        return mRPCClient.runPostHttps("/idea/search/same/question/list", headers, searchKey, SearchSameQuestionListRes.class, o);
    }

    /**
     * 添加回答
     */
    public int requestAddAnswer(Answer answer, final CloudCommand.OnResponseListener listener) {

        // Sends no headers and hands the caller's listener straight to the RPC client, so this
        // class keeps no state for new answers.
        return mRPCClient.runPostHttps("/idea/answer/add", null, answer, AnswerRes.class, listener);

    }

    /**
     * 回答设置喜欢/差
     */
    public int requestLikeAnswer(final long qid, final long aid, final int status) {
        // aid is sent only when positive, and status is always sent. qid is not sent; it is used
        // only to find the answer in the local copies.
        HashMap<String, Object> headers = new HashMap<>();
        if (aid > 0) {
            headers.put("aid", aid);
        }
        headers.put("status", status);

        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int responseCode, Object response) {
                if (ErrorCode.isOK(responseCode)) {
                    // DB copies are patched first. Each stored row for qid is rewritten only when
                    // updateAnswerLike reports a change.
                    List<Question> questions = IdeaQuestionDao.Instance().queryQuestions(qid);
                    if (questions != null) {
                        for (Question question : questions) {
                            boolean refresh = updateAnswerLike(qid, aid, status, question);
                            if (refresh) {
                                IdeaQuestionDao.Instance().updateQuestions(question);
                            }
                        }
                    }
                    Question question;
                    // The cached entry may be a Question or some other Parcelable. The latter is
                    // rebuilt through Question.CREATOR before patching.
                    Parcelable questionParcelable = getQuestion(qid);
                    if (questionParcelable instanceof Question) {
                        question = (Question) questionParcelable;
                    } else {
                        question = ParcelUtils.generateParcelable(questionParcelable, Question.CREATOR);
                    }
                    boolean upDateAnswerLike = updateAnswerLike(qid, aid, status, question);
                    if (upDateAnswerLike) {
                        saveQuestionToCache(question.getQid(), question);
                    }
                    // Every puId list in the hot cache is scanned and matching questions are
                    // patched in place, so lists already handed out reflect the new like state.
                    if (hotIdeasCache != null && hotIdeasCache.size() > 0) {
                        int hotIdeasCacheSize = hotIdeasCache.size();
                        for (int i = 0; i < hotIdeasCacheSize; i++) {
                            int saveBid = hotIdeasCache.keyAt(i);
                            List<Question> cacheHotIdeas = hotIdeasCache.get(saveBid);
                            for (int j = 0; j < cacheHotIdeas.size(); j++) {
                                Question hotQ = cacheHotIdeas.get(j);
                                boolean refreshHotQuestion = updateAnswerLike(qid, aid, status, hotQ);
                                if (refreshHotQuestion) {
                                    cacheHotIdeas.set(j, hotQ);
                                    hotIdeasCache.put(saveBid, cacheHotIdeas);
                                }
                            }
                        }
                    }
                    // The newest lists are walked the same way as the hot lists above.
                    if (newestIdeasCache != null && newestIdeasCache.size() > 0) {
                        int newestIdeasCacheCacheSize = newestIdeasCache.size();
                        for (int k = 0; k < newestIdeasCacheCacheSize; k++) {
                            int saveBid = newestIdeasCache.keyAt(k);
                            List<Question> newest = newestIdeasCache.get(saveBid);
                            for (int m = 0; m < newest.size(); m++) {
                                Question newestQ = newest.get(m);
                                boolean refreshNewestQuestion = updateAnswerLike(qid, aid, status, newestQ);
                                if (refreshNewestQuestion) {
                                    newest.set(m, newestQ);
                                    newestIdeasCache.put(saveBid, newest);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);

                // On success key_like_status carries the requested status; on failure it carries
                // -1, so receivers of IDEA_ANSWER_LIKE_UPDATE can tell the two apart.
                if (ErrorCode.isOK(arg1)) {
                    bundle.putInt("key_like_status", status);
                } else {
                    bundle.putInt("key_like_status", -1);
                }
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_ANSWER_LIKE_UPDATE", msg);
            }

            // Answers are kept as JSON in type 1 ContentData entries. Each entry is decoded until
            // the aid matches, then its liked and dissed flags are set. Status 1 means liked, 2
            // means dissed, and any other value clears both. The like count moves by one only when
            // the current liked flag is switching, and status 2 never lowers it below zero.
            private boolean updateAnswerLike(long qid, long aid, int status, Question question) {
                boolean refresh = false;
                if (question != null) {
                    if (question.getQid() != null && question.getQid() == qid) {
                        List<ContentData> answerList = question.getAnswerList();
                        if (answerList != null) {
                            int position = 0;
                            Answer answer = null;
                            for (int i = 0; i < answerList.size(); i++) {
                                ContentData contentData = answerList.get(i);
                                if (contentData != null && contentData.getType() != null && contentData.getType() == 1) {
                                    try {
                                        String data = contentData.getData();
                                        Gson gson = GsonUtil.createGson();
                                        Answer answer1 = gson.fromJson(data, Answer.class);
                                        if (answer1 != null) {
                                            if (answer1.getAid() != null && answer1.getAid() == aid) {
                                                if (status == 1) {
                                                    if (!V.toBool(answer1.getLiked())) {
                                                        answer1.setLikeNum(V.toInt(answer1.getLikeNum()) + 1);
                                                    }
                                                    answer1.setDissed(false);
                                                    answer1.setLiked(true);
                                                } else if (status == 2) {
                                                    if (V.toBool(answer1.getLiked())) {
                                                        int likeNum = V.toInt(answer1.getLikeNum());
                                                        answer1.setLikeNum(likeNum > 0 ? likeNum - 1 : 0);
                                                    }
                                                    answer1.setDissed(true);
                                                    answer1.setLiked(false);
                                                } else {
                                                    if (V.toBool(answer1.getLiked())) {
                                                        answer1.setLikeNum(V.toInt(answer1.getLikeNum()) - 1);
                                                    }
                                                    answer1.setDissed(false);
                                                    answer1.setLiked(false);
                                                }
                                                position = i;
                                                answer = answer1;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // The matched entry is replaced by a fresh type 1 ContentData holding
                            // the re-encoded answer. Other fields of the old entry, such as local,
                            // are not copied over.
                            if (!answerList.isEmpty() && answer != null) {
                                ContentData newData = new ContentData();
                                newData.setType(1);
                                Gson newGson = GsonUtil.createGson();
                                newData.setData(newGson.toJson(answer));
                                answerList.set(position, newData);
                                question.setAnswerList(answerList);
                                refresh = true;
                            }

                        }
                    }
                }
                return refresh;
            }
        };
        // All parameters travel in headers, so the POST body is null.
        return mRPCClient.runPostHttps("/idea/answer/like/update", headers, null, CommonRes.class, o1);
    }

    /**
     * 回答评论列表
     */
    public int requestCommentList(final long aid, final int startIndex, final long startId,
                                  final long listId) {
        // Cursors are sent only when positive, but aid is always sent, even when 0.
        HashMap<String, Object> headers = new HashMap<>();
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        if (startId > 0) {
            headers.put("startId", startId);
        }
        if (listId > 0) {
            headers.put("listId", listId);
        }
        headers.put("aid", aid);
        headers.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                // The aid lets receivers tie the comment page to its answer. No local cache is
                // updated.
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runGetHttps("/idea/comment/list", headers, CommentListRes.class, o2, null);
    }

    /**
     * Creates a temp file prefixed "forum" with the source suffix, then hands it to
     * ideaUploadFile. If the format check throws, T_UNKNOWN is used and the original suffix is
     * kept.
     */
    public int uploadImg(String filePath, FileUploadListener listener) {
        String suffix = FileUtils.getFileType(filePath);
        if (suffix == null) {
            suffix = null;
        }
        int type;
        try {
            type = fundamental.getimagefomat(filePath);
        } catch (Exception e) {
            type = fundamental.T_UNKNOWN;
            e.printStackTrace();

        }
        // HEIF sources get a .jpg suffix on the temp file instead of their own.
        if (type == fundamental.T_HEIF) {
            suffix = ".jpg";
        }
        File f = null;
        try {
            f = File.createTempFile("forum", suffix);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the temp file cannot be created, the listener gets code 100 with request id 0, and
        // 0 is returned with no thread started.
        if (f == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, filePath, null);
            }
            return 0;
        }

        return ideaUploadFile(filePath, listener, f);
    }


    /**
     * Returns a request id at once and does the work on a new thread. The listener receives 106 if
     * the copy fails, 107 if no upload response arrives, and otherwise the server rc with the file
     * data.
     */
    public int ideaUploadFile(final String srcPath, final FileUploadListener listener, final File f) {
        final String tempPath = f.getAbsolutePath();
        final int requestId = TaskManager.getInstance().generateRequestID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The empty file made by createTempFile is removed first, so copyPhoto writes to a
                // fresh path.
                File f = new File(tempPath);
                if (f.exists()) {
                    f.delete();
                }
                // The target width and minimum size come from the source dimensions. Both are cast
                // to int for copyPhoto, which also receives quality 85.
                int[] size = DWBitmapUtils.getImageSize(srcPath, false);
                float minSize = ConfigUtils.calculateMinWidth(size);
                float newWidth = DWUtils.getWidth(size, minSize);

                boolean result = false;
                try {
                    String userName = "";
                    // The current user's screen name is passed to copyPhoto. It is an empty string
                    // when no user is loaded.
                    UserData ud = UserDataMgr.getInstance().getUser();
                    if(ud != null) {
                        userName = ud.getScreenName();
                    }
                    // An OutOfMemoryException is printed and leaves result false, which routes
                    // into the failure branch below.
                    result = DWBitmapUtils.copyPhoto(LifeApplication.instance, srcPath,
                            tempPath, (int) newWidth, (int) minSize,
                            85, false, 0, 0, null, userName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                // On a failed copy nothing is uploaded. The listener gets 106 and any partial temp
                // file is removed.
                if (!result) {

                    if (listener != null) {
                        listener.onFileUpload(106, requestId, srcPath, null);
                    }

                    if (f.exists()) {
                        f.delete();
                    }
                    return;
                }

                // The temp file is described as a "forum" farm upload, with its file type taken
                // from the source extension.
                LocalFileData localFileData = new LocalFileData();
                String type = FileUtils.getFileType(srcPath);
                int fileType = FarmMgr.getInstance().getFileTypeByExt(type);
                localFileData.setFileType(fileType);
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("forum");
                FileUploadRunnable runnable = new FileUploadRunnable(
                        localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, FileDataRes res, String error) {
                        // 107 stays the code when no response object arrives.
                        int rc = 107;
                        FileData data = null;

                        if (res != null) {
                            rc = res.getRc();
                            data = res.getFileData();

                            // On rc 0 with file data, the temp file is renamed into the cache path
                            // given by urls[1] and registered with FileCacheMgr. The delete below
                            // then only removes the temp file when no rename happened.
                            if (rc == 0 && data != null) {
                                String[] urls = DWImageUrlUtil.getLargeImageUrl(data);
                                if (urls != null) {
                                    new File(localFileData.getUploadTempPath()).renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onFileUpload(rc, requestId, srcPath, data);
                        }

                        File f = new File(tempPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int rc) {
                        
                    }

                    @Override
                    public void onUploadProgress(LocalFileData localFileData, int progress) {

                    }
                });

                // The upload runs on its own thread, so this worker thread ends right after
                // starting it.
                new Thread(runnable).start();
            }
        }).start();
        return requestId;
    }

    /**
     * 添加评论
     */
    public int requestAddComment(final Comment comment) {
        final long aid = comment.getAid();
        // A null qid is sent in the bundle as -1, so receivers of IDEA_COMMENT_ADD always get a
        // long.
        final long qid = comment.getQid() == null ? -1 : comment.getQid();
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_COMMENT_ADD", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/add", null, comment, CommentRes.class, o);
    }

    /**
     * 添加回复
     */
    public int requestAddReply(final Reply reply, final long aid,
                               final long commendId, final boolean fromTreasuryDetail) {
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                // The treasury flag and comment id are not sent to the server. They travel only in
                // the bundle posted under IDEA_REPLY_ADD.
                bundle.putBoolean("from_treasury_comment_detail", fromTreasuryDetail);
                bundle.putLong("community_comment_id", commendId);
                bundle.putLong("key_aid", aid);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_REPLY_ADD", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/reply/add", null, reply, ReplyListRes.class, o);
    }

    /**
     * Posts no request. It only tells local listeners about a comment like change under
     * LOCAL_COMMENT_LIKE_UPDATE.
     */
    public void sendCommentLikeStatusUpdate(long aid, long cid, boolean status) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("key_cid", cid);
        bundle.putLong("key_aid", aid);
        bundle.putBoolean("key_like_status", status);
        msg.setData(bundle);
        DWMessageLoopMgr.getMessageLooper().sendMessage(IDeaMgr.LOCAL_COMMENT_LIKE_UPDATE, msg);
    }


    /**
     * 评论设置点赞状态
     */
    public int requestCommentLike(final long commentId, final boolean like, final long aid) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("cid", commentId);
        // The boolean is sent as status 1 for like and 0 for unlike.
        if (like) {
            headers.put("status", 1);
        } else {
            headers.put("status", 0);
        }

        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                // Ids are added to the bundle, but no message is posted from this listener.
                bundle.putLong("community_comment_id", commentId);
                bundle.putBoolean("community_comment_like", like);
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/like/update", headers, null, CommonRes.class, o1);
    }

    /**
     * 回复列表
     */
    public int requestReplyList(final long commentId) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("cid", commentId);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }
        };
        return mRPCClient.runGetHttps("/idea/reply/list", headers, CommentRes.class, o1, null);
    }


    /**
     * Local broadcast under local_like_update. Nothing is sent to the server and no cache is
     * changed.
     */
    public void sendLikeStatusUpdate(final long qid, final long aid, final int status) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("key_qid", qid);
        bundle.putLong("key_aid", aid);
        bundle.putInt("key_like_status", status);
        msg.setData(bundle);
        DWMessageLoopMgr.getMessageLooper().sendMessage("local_like_update", msg);
    }

    /**
     * 删除评论
     */
    public int requestDeleteComment(final long aid, final long commentId, final int commentReplyNum) {
        // Only the comment id goes to the server. aid and the reply count are returned in the
        // bundle as key_aid and reply_num for IDEA_COMMENT_DELETE receivers.
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("cid", commentId);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("key_aid", aid);
                bundle.putInt("reply_num", commentReplyNum);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_COMMENT_DELETE", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/delete", headers, null, CommonRes.class, o1);
    }

    /**
     * 删除回复
     */
    public int requestDeleteReply(final long aid, final long commentId, final long replyId) {
        HashMap<String, Object> headers = new HashMap<>();
        // Only the reply id is sent. The comment id and aid are added to the IDEA_REPLY_DELETE
        // bundle.
        headers.put("rid", replyId);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
                bundle.putLong("key_aid", aid);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_REPLY_DELETE", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/reply/delete", headers, null, ReplyListRes.class, o1);
    }

    /**
     * 删除评论，可同时加入黑名单
     */
    public int requestOptCommentDelete(final long aid, final long commentId, final int commentReplyNum, final boolean inBlackList) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("cid", commentId);
        // black is sent as a boolean header together with the comment id. The message key is
        // IDEA_OPT_COMMENT_DELETE.
        headers.put("black", inBlackList);
        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("key_aid", aid);
                bundle.putInt("reply_num", commentReplyNum);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_OPT_COMMENT_DELETE", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/comment/delete", headers, null, CommonRes.class, o2);
    }

    /**
     * 标记敏感评论
     */
    public int requestOptCommentSensitive(final long aid, final long commentId) {
        HashMap<String, Object> headers = new HashMap<>();
        // Sends only the comment id. The bundle gets the ids, but no message is posted.
        headers.put("cid", commentId);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/comment/sensitive", headers, null, CommonRes.class, o1);
    }

    /**
     * 删除回复，可同时加入黑名单
     */
    public int requestOptReplyDelete(final long aid, final long commentId, final long replyId, final boolean inBlackList) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("rid", replyId);
        // The same shape as requestOptCommentDelete, but keyed by reply id and posted under
        // IDEA_OPT_REPLY_DELETE.
        headers.put("black", inBlackList);
        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
                bundle.putLong("key_aid", aid);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_OPT_REPLY_DELETE", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/reply/delete", headers, null, ReplyListRes.class, o2);
    }


    /**
     * Writes true once. Nothing in this class sets the flag back except clearAll, which wipes the
     * store.
     */
    public void setHaveSawOverlay() {
        if (ideaSp == null) {
            return;
        }
        SharedPreferences.Editor editor = ideaSp.edit();
        editor.putBoolean(KET_SEE_OTHER_ANSWER, true);
        editor.apply();
    }

    /**
     * Returns false before the store is open or when the flag was never written.
     */
    public boolean ifSawOverlay() {
        if (ideaSp == null) {
            return false;
        }
        return ideaSp.getBoolean(KET_SEE_OTHER_ANSWER, false);

    }

    /**
     * 投诉 评论或者回复
     */
    public int complainCommentOrReply(final long id, final boolean isReply) {
        // The target comment or reply id goes in the uid field. The reporter is the current user,
        // and the source is 12 for a reply or 11 for a comment.
        Complain complain = new Complain();
        complain.setUid(id);
        complain.setReporter(UserDataMgr.getInstance().getUID());
        complain.setSource(isReply ? 12 : 11);
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/audit/complain/add", null, complain, CommonRes.class, o);
    }


    public int getLocalAnswerCount() {
        return IdeaUploadAnswerDao.Instance().getLocalAnswerCount();
    }

    /**
     * The DB insert must succeed first; a result of 0 or less returns -1 and queues nothing. On
     * success the answer is put at the front of uploadingAnswers, and the uploader starts only if
     * the network is up.
     */
    public int addIdeaAnswerToUploadTask(Answer answer) {
        long result = IdeaUploadAnswerDao.Instance().insertAnswer(answer);

        if (result <= 0) {
            return -1;
        }
        addUploadingAnswer(answer);
        boolean networkIsAvailable = DWNetWorkUtils.networkIsAvailable(context);
        if (networkIsAvailable) {
            startUpload();
        }
        return (int) result;
    }

    public void startUpload() {
        if (answerUploader != null) {
            answerUploader.start();
        }
    }

    /**
     * Searches the in-memory queue first and falls back to the DB by aid. Returns null when
     * neither has it.
     */
    public Answer getAnswerFromUpload(long aid) {
        Answer answer = null;
        if (uploadingAnswers != null) {
            for (Answer an : uploadingAnswers) {
                if (an != null && an.getAid() != null && an.getAid() == aid) {
                    answer = an;
                    break;
                }
            }
        }
        if (answer == null) {
            answer = IdeaUploadAnswerDao.Instance().queryAnswer(aid);
        }

        return answer;
    }

    /**
     * Only an answer whose local value is 3 is sent back through reuploadAnswer. Any other state
     * returns false.
     */
    public boolean tryReUploadAnswerFromUpload(long aid) {
        Answer answer = getAnswerFromUpload(aid);
        if (answer != null && answer.getLocal() != null && answer.getLocal() == 3) {
            reuploadAnswer(answer);
            return true;
        }
        return false;
    }

    /**
     * Same lookup as the aid-only overload, but both qid and aid must match in memory and in the
     * DB query.
     */
    public Answer getAnswerFromUpload(long qid, long aid) {
        Answer answer = null;
        if (uploadingAnswers != null) {
            for (Answer an : uploadingAnswers) {
                if (an != null && an.getAid() != null && an.getAid() == aid && an.getQid() != null && an.getQid() == qid) {
                    answer = an;
                    break;
                }
            }
        }
        if (answer == null) {
            answer = IdeaUploadAnswerDao.Instance().queryAnswer(qid, aid);
        }

        return answer;
    }

    private void addUploadingAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        if (uploadingAnswers == null) {
            uploadingAnswers = new ArrayList<>();
        }
        // Inserting at index 0 keeps the most recently queued answer first.
        uploadingAnswers.add(0, answer);
    }

    /**
     * Replaces the first entry whose aid equals the old answer's aid. An old answer with a null
     * aid matches on 0.
     */
    public void updateAnswer(Answer oldAnswer, Answer newAnswer) {
        if (uploadingAnswers == null) {
            return;
        }
        if (oldAnswer == null) {
            return;
        }
        if (newAnswer == null) {
            return;
        }
        long id = 0l;
        if (oldAnswer.getAid() != null) {
            id = oldAnswer.getAid();
        }
        for (int i = 0; i < uploadingAnswers.size(); ++i) {
            Answer an = uploadingAnswers.get(i);
            if (an != null && an.getAid() != null && an.getAid() == id) {
                uploadingAnswers.set(i, newAnswer);
                return;
            }
        }
    }

    /**
     * Changes the first matching in-memory entry only. The DB row keeps its old local value.
     */
    public void updateAnswerStatus(long aid, int status) {
        if (uploadingAnswers == null) {
            return;
        }
        for (int i = 0; i < uploadingAnswers.size(); ++i) {
            Answer an = uploadingAnswers.get(i);
            if (an != null && an.getAid() != null && an.getAid() == aid) {
                an.setLocal(status);
                break;
            }
        }
    }

    /**
     * Loads the queue from the DB on first use. Returns null when there are no answers and an
     * empty list when none have failed. Each failed answer becomes the single answer of its
     * question row.
     */
    public List<Question> getFailedAnswer() {
        if (uploadingAnswers == null) {
            uploadingAnswers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        }
        if (uploadingAnswers == null || uploadingAnswers.isEmpty()) {
            return null;
        }
        List<Question> questions = new ArrayList<>();
        for (int i = 0; i < uploadingAnswers.size(); ++i) {
            Answer answer = uploadingAnswers.get(i);
            // Answers missing an aid or qid are skipped, as are those whose question row is not
            // found.
            if (answer != null && answer.getAid() != null && answer.getQid() != null && isLocalAndFail(answer)) {
                Question question = IdeaQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
                if (question != null) {
                    List<ContentData> contents = new ArrayList<>();
                    ContentData contentData = new ContentData();
                    contentData.setType(1);
                    contentData.setData(GsonUtil.createGson().toJson(answer));
                    contents.add(contentData);
                    question.setAnswerList(contents);
                    questions.add(question);
                }
            }
        }
        return questions;
    }


    public static List<ContentData> getContentData(Answer answer) {
        if (answer != null) {
            return answer.getContentDatas();
        }
        return null;
    }

    public static void saveContentData(Answer answer, List<ContentData> contentDatas) {
        if (answer != null) {
            answer.setContentDatas(contentDatas);
        }
    }

    /**
     * Returns counts as [done, failed, uploading]. A null or 0 local value counts as done, 3 as
     * failed, 1 or 2 as uploading, and other values are not counted. Example: locals 0, null, 3, 1
     * and 5 give [2, 1, 1].
     */
    public int[] getAnswerLocalState() {
        int[] answerState = new int[3];
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers == null) {
            return answerState;
        }
        int countDone = 0;
        int countFail = 0;
        int countUpload = 0;
        for (int i = 0; i < answers.size(); ++i) {
            Answer answer = answers.get(i);
            if (answer != null) {
                Integer local = answer.getLocal();
                if (local == null || local == 0) {
                    ++countDone;
                } else if (local == 3) {
                    ++countFail;
                } else if (local == 1 || local == 2) {
                    ++countUpload;
                }
            }
        }
        answerState[0] = countDone;
        answerState[1] = countFail;
        answerState[2] = countUpload;
        return answerState;
    }


    public static boolean isLocal(ContentData contentData) {
        if (contentData != null && contentData.getLocal() != null) {
            return IdeaUtils.isLocal(contentData.getLocal());
        }
        return false;
    }

    /**
     * Requires both IdeaUtils.isLocal on the local value and that value being 3.
     */
    public static boolean isLocalAndFail(Answer answer) {
        if (answer != null && answer.getLocal() != null && IdeaUtils.isLocal(answer.getLocal()) && answer.getLocal() == 3) {
            return true;
        }
        return false;
    }


    /**
     * Reads the DB, not memory, and always returns a list. Answers with a null local value and
     * failed answers (3) are skipped, so this is the counterpart of getFailedAnswer.
     */
    public List<Question> getNeedAddIdeas() {
        List<Question> questions = new ArrayList<>();
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers == null || answers.isEmpty()) {
            return questions;
        }

        for (Answer answer : answers) {
            if (answer != null && answer.getQid() != null && answer.getLocal() != null) {
                if (answer.getLocal() == 3) {
                    continue;
                }
                Question question = IdeaQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
                if (question != null) {
                    List<ContentData> contents = new ArrayList<>();
                    ContentData contentData = new ContentData();
                    contentData.setType(1);
                    contentData.setData(GsonUtil.createGson().toJson(answer));
                    contents.add(contentData);
                    question.setAnswerList(contents);
                    questions.add(question);
                }
            }
        }
        return questions;

    }

    /**
     * Marks the answer as 1. Each local type 1 content entry is decoded to LocalFileData, its
     * retry count reset to 0, marked 1 and re-encoded. Entries that do not decode are left as they
     * are.
     */
    private void prepareAnswerForReupload(Answer answer) {
        if (answer != null) {
            answer.setLocal(1);
            List<ContentData> contents = answer.getContentDatas();
            if (contents != null) {
                Gson gson = GsonUtil.createGson();
                for (ContentData contentData : contents) {
                    if (isLocal(contentData) && contentData.getType() != null && contentData.getType() == 1) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                        if (localFileData != null) {
                            localFileData.setUploadRetries(0);
                            contentData.setLocal(1);
                            contentData.setData(gson.toJson(localFileData));
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes DB rows whose local value is 0. The in-memory queue keeps those answers.
     */
    public void deleteDoneAnswers() {
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers == null) {
            return;
        }
        for (Answer answer : answers) {
            if (answer != null && answer.getLocal() != null && answer.getLocal() == 0) {
                IdeaUploadAnswerDao.Instance().delete(answer);
            }
        }
    }

    /**
     * The answer is changed in memory before the DB update. If that update affects no rows, false
     * is returned and the uploader is neither touched nor restarted.
     */
    public boolean reuploadAnswer(Answer answer) {
        prepareAnswerForReupload(answer);
        int success = IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        if (success <= 0) {
            return false;
        }
        if (answerUploader != null) {
            answerUploader.deleteAnswer(answer);
        }
        boolean networkIsAvailable = DWNetWorkUtils.networkIsAvailable(context);
        if (networkIsAvailable) {
            startUpload();
        }
        return true;
    }

    //删除请求已成功返回的回答
    public boolean isAnswerDeleted(long qid, long aid) {
        if (deletedAnswers != null) {
            List<Long> deleted = deletedAnswers.get(qid);
            if (deleted != null) {
                for (Long ansId : deleted) {
                    if (ansId != null && ansId.longValue() == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * On err 0 the upload row for aid is removed and aid is recorded under qid for
     * isAnswerDeleted. IDEA_ANSWER_DELETE is posted whatever the result, with the code in arg1.
     */
    public int deleteAnswer(final long qid, final long aid) {
        HashMap<String, Object> headers = new HashMap<>(1);
        headers.put("aid", aid);
        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int err, Object data) {
                if (err == 0) {
                    IdeaUploadAnswerDao.Instance().delete(aid);
                    if (deletedAnswers != null) {
                        List<Long> deleted = deletedAnswers.get(qid);
                        if (deleted == null) {
                            deleted = new ArrayList<>();
                            deletedAnswers.put(qid, deleted);
                        }
                        deleted.add(aid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putLong("key_aid", aid);
                bundle.putLong("key_qid", qid);
                Message msg = Message.obtain();
                msg.arg1 = arg1;
                msg.obj = obj;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("IDEA_ANSWER_DELETE", msg);
            }
        };
        return mRPCClient.runPostHttps("/idea/answer/delete", headers, null, CommonRes.class, o1);
    }


    /**
     * Acts only when IdeaUtils.isLocal accepts the answer. It removes the answer from memory, the
     * DB and the uploader, deletes files of local type 1 content, then posts
     * LOCAL_IDEA_STATE_DELETE with arg1 0.
     */
    public void deleteAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        if (IdeaUtils.isLocal(answer)) {
            removeUploadingAnswer(answer);
            IdeaUploadAnswerDao.Instance().delete(answer);
            if (answerUploader != null) {
                answerUploader.deleteAnswer(answer);
            }
            List<ContentData> contentDatas = answer.getContentDatas();
            if (contentDatas != null && contentDatas.size() > 0) {
                for (ContentData contentData : contentDatas) {
                    if (isLocal(contentData) && contentData.getType() != null && contentData.getType() == 1) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                        FileUtils.deleteFile(localFileData);
                    }
                }
            }

            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            data.putLong("idea_answer_qid", answer.getQid());
            data.putLong("idea_answer_id", answer.getAid());
            DWMessageLoopMgr.getMessageLooper().sendMessage("LOCAL_IDEA_STATE_DELETE", msg);
        }
    }

    /**
     * An aid found in neither memory nor the DB gives null, which the overload above ignores.
     */
    public void deleteAnswer(long answerId) {
        Answer answer = getAnswerFromUpload(answerId);
        deleteAnswer(answer);
    }

    /**
     * Matches with Long.equals on both qid and aid, and removes only the first match. Answers
     * missing either id are never matched.
     */
    private void removeUploadingAnswer(Answer answer) {
        if(answer == null || answer.getQid() == null || answer.getAid() == null) {
            return;
        }
        if (uploadingAnswers == null || uploadingAnswers.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadingAnswers.size(); ++i) {
            Answer currentAnswer = uploadingAnswers.get(i);
            if (currentAnswer == null || currentAnswer.getQid() == null || currentAnswer.getAid() == null) {
                continue;
            }
            if (currentAnswer.getQid().equals(answer.getQid()) && currentAnswer.getAid().equals(answer.getAid())) {
                uploadingAnswers.remove(i);
                break;
            }
        }
    }


    /**
     * Results are not cached here. The refresh flag is only added to the bundle so receivers know
     * whether to replace or append.
     */
    public int requestUserQuestionList(final int startIndex, final long startId, final long listId, final boolean refresh) {
        HashMap<String, Object> headers = new HashMap<>();
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        if (startId > 0) {
            headers.put("startId", startId);
        }
        if (listId > 0) {
            headers.put("listId", listId);
        }
        headers.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener o1 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/idea/my/question/list", headers, UserIdeaItemListRes.class, o1, null);
    }


    /**
     * The parent caches below are created lazily. deleteMemoryCache clears them, while clearAll
     * clears them through that call.
     */
    private List<ParentingQuestion> parentHotIdeas;
    private List<Question> parentWaitingQuestions;
    private HashMap<Long, List<ParentingQuestion>> parentHotIdeaMap = null;
    private HashMap<Long, List<Question>> parentWaitingIdeaMap = null;

    /**
     * Returns null on a miss. The map is created first so later puts find it.
     */
    public List<ParentingQuestion> getParentHotIdeaCache(long parentId) {
        if (parentHotIdeaMap == null) {
            parentHotIdeaMap = new HashMap<>();
        }
        return parentHotIdeaMap.get(parentId);
    }

    public List<Question> getParentWaittingIdeaCache(long parentId) {
        if (parentWaitingIdeaMap == null) {
            parentWaitingIdeaMap = new HashMap<>();
        }
        return parentWaitingIdeaMap.get(parentId);
    }

    public List<ParentingQuestion> getParentHotIdeaList() {
        return parentHotIdeas;
    }

    /**
     * bid, listId, startId and startIndex are sent only when positive, while scope and count are
     * always sent. Caching happens in afterResponse, and only for code 0 with scope 0.
     */
    public int requestParentHotIdeaList(int startIndex, long startId, long listId, long babyId, final int scope, final boolean refresh) {
        HashMap<String, Object> headers = new HashMap<>();
        if (babyId > 0l) {
            headers.put("bid", babyId);
        }
        if (listId > 0l) {
            headers.put("listId", listId);
        }
        if (startId > 0l) {
            headers.put("startId", startId);
        }
        if (startIndex > 0) {
            headers.put("startIndex", startIndex);
        }
        headers.put("scope", scope);
        headers.put("count", MAX_REQUEST_COUNT);

        final long bid = babyId;
        CloudCommand.OnResponseListener o2 = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {
                if (arg1 == 0) {
                    ParentIdeaItemListRes ideaItemListRes = (ParentIdeaItemListRes) obj;
                    // A null response returns before the refresh flag is added to the bundle.
                    if (ideaItemListRes == null) {
                        return;
                    }
                    if (scope == 0) {
                        handleParentHotIdeasResponse(ideaItemListRes, refresh, bid);
                    }
                }
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/idea/question/list/v1", headers, ParentIdeaItemListRes.class, o2, null);
    }

    /**
     * A refresh clears both parent maps for every baby id, not only bid, before the new page is
     * stored.
     */
    private void handleParentHotIdeasResponse(ParentIdeaItemListRes ideaRes, boolean refresh, long bid) {
        if (ideaRes == null) {
            return;
        }
        if (refresh) {
            if (parentHotIdeaMap != null) {
                parentHotIdeaMap.clear();
            }
            if (parentWaitingIdeaMap != null) {
                parentWaitingIdeaMap.clear();
            }
        }
        List<ContentData> hotQuestions = ideaRes.getList();
        cacheParentHotIdeas(hotQuestions, bid);

        List<ContentData> waitForCurrentQuestionList = ideaRes.getWaitAnswerQuestions();
        if (refresh) {
            if (ArrayUtils.isNotEmpty(waitForCurrentQuestionList)) {
                // Keeps at most seven waiting entries, the same cap used for hot waiting
                // questions.
                if (waitForCurrentQuestionList.size() > 6) {
                    waitForCurrentQuestionList = waitForCurrentQuestionList.subList(0, 7);
                }
                if (parentWaitingQuestions == null) {
                    parentWaitingQuestions = new ArrayList<>();
                } else {
                    parentWaitingQuestions.clear();
                }
                // Only type 1 entries are decoded. Entries that decode to null are dropped.
                for (ContentData waitForCurrentQuestion : waitForCurrentQuestionList) {
                    if (waitForCurrentQuestion != null && ArrayUtils.isAny(waitForCurrentQuestion.getType(), 1)) {
                        Question question = GsonUtil.convertJsonToObj(waitForCurrentQuestion.getData(), Question.class);
                        if (question != null) {
                            parentWaitingQuestions.add(question);
                        }
                    }
                }
            }
            if (parentWaitingQuestions != null) {
                if (parentWaitingIdeaMap == null) {
                    parentWaitingIdeaMap = new HashMap<>();
                }
                parentWaitingIdeaMap.put(bid, parentWaitingQuestions);
            }
        }
    }

    /**
     * A non-empty page replaces the contents of parentHotIdeas. A copy is then appended to the
     * list mapped to bid, or stored as a new entry.
     */
    private void cacheParentHotIdeas(List<ContentData> hotIdeas, long bid) {
        if (ArrayUtils.isNotEmpty(hotIdeas)) {
            if (parentHotIdeas == null) {
                parentHotIdeas = new ArrayList<>();
            } else {
                parentHotIdeas.clear();
            }
            for (ContentData hotIdea : hotIdeas) {
                if (hotIdea != null && ArrayUtils.isAny(hotIdea.getType(), 1)) {
                    ParentingQuestion question = GsonUtil.convertJsonToObj(hotIdea.getData(), ParentingQuestion.class);
                    if (question != null) {
                        parentHotIdeas.add(question);
                    }
                }
            }
        }
        if (parentHotIdeaMap == null) {
            parentHotIdeaMap = new HashMap<>();
        }
        List<ParentingQuestion> cacheHoTParentingQuestions = null;
        if (parentHotIdeas != null) {
            cacheHoTParentingQuestions = new ArrayList<>(parentHotIdeas);
        }

        if (cacheHoTParentingQuestions != null) {
            List<ParentingQuestion> saveParentingQuestions = parentHotIdeaMap.get(bid);
            if (saveParentingQuestions != null) {
                saveParentingQuestions.addAll(cacheHoTParentingQuestions);
            } else {
                parentHotIdeaMap.put(bid, cacheHoTParentingQuestions);
            }
        }
    }

    /**
     * Posts the whole answer as the body. No local cache or queue is changed.
     */
    public int updateIdeaAnswer(Answer answer) {
        CloudCommand.OnResponseListener o = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int respondCode, Object res) {

            }

            @Override
            public void afterResponse(int requestId, int arg1, Object obj, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/idea/opt/answer/update", null, answer, CommonRes.class, o);

    }


    /**
     * Copies only the listed fields. Other QuestionDetail data is not carried into the Question,
     * and null input gives null.
     */
    public Question questionDetailToQuestion(QuestionDetail questionDetail) {
        if (questionDetail == null) {
            return null;
        }
        Question question = new Question();
        question.setQid(questionDetail.getQid());
        question.setSecret(questionDetail.getSecret());
        question.setUid(questionDetail.getUid());
        question.setStatus(questionDetail.getStatus());
        question.setTitle(questionDetail.getTitle());
        question.setContentDatas(questionDetail.getContentDatas());
        question.setAnswerNum(questionDetail.getAnswerNum());
        question.setAnswerList(questionDetail.getAnswerList());
        question.setBabyBirthday(questionDetail.getBabyBirthday());
        question.setCreateTime(questionDetail.getCreateTime());
        question.setLogTrackInfo(questionDetail.getLogTrackInfo());
        question.setAlgorithmId(questionDetail.getAlgorithmId());
        return question;
    }

    /**
     * Cancels work in the uploader. The DB rows and in-memory queue keep their answers.
     */
    public void cancelUpload() {
        if (answerUploader != null) {
            answerUploader.cancelAll();
        }
    }

    /**
     * Returns true for status 3 or 4 and false for every other value.
     */
    public static boolean isDeleted(int status) {
        return status == 4 || status == 3;
    }
}
