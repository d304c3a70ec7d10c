/*
 * Exposes idea question and answer operations, plus record-detail navigation, as methods marked
 * with @Service keys. Most of them pass straight through to the IDeaMgr singleton. The two list
 * methods copy each Question into a Parcelable FailedQuestion and return the ArrayList as a
 * Serializable. queryQuestionWithUpload combines an answer still being uploaded with its stored
 * question. One shared instance is created on demand by init().
 */
package com.dw.btime.provider;

import android.content.Context;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.dao.IdeaQuestionDao;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParentProvider implements IBaseProvider {

    /**
     * Shared instance; stays null until init() is first called.
     */
    private static ParentProvider instance;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static ParentProvider init() {
        if (instance == null) {
            instance = new ParentProvider();
        }
        return instance;
    }

    @Service(key = "tryReUploadAnswerFromUpload")
    public boolean tryReUploadAnswerFromUpload(long localAnswerId) {
        return IDeaMgr.getInstance().tryReUploadAnswerFromUpload(localAnswerId);
    }

    /**
     * val and the int result pass through unchanged to and from IDeaMgr.requestLikeAnswer.
     */
    @Service(key = "requestLikeAnswer")
    public int requestLikeAnswer(long qid, long aid, int val) {
        return IDeaMgr.getInstance().requestLikeAnswer(qid, aid, val);
    }

    @Service(key = "deleteLocalAnswer")
    public void deleteLocalAnswer(long localAnswerId) {
        IDeaMgr.getInstance().deleteAnswer(localAnswerId);
    }

    @Service(key = "getFailedQuestion")
    public Serializable getFailedQuestion() {

        // Returns null rather than an empty list when there are no failed questions, so callers
        // must check for null.
        List<Question> questionList = IDeaMgr.getInstance().getFailedAnswer();
        if (questionList == null || questionList.isEmpty()) {
            return null;
        }

        // Each Question is copied field by field into a FailedQuestion, and the ArrayList is what
        // makes the result Serializable. Content and answer lists are shared by reference, not
        // copied. When IQuestion gains a field, both this copy and the one in getNeedAddIdeas need
        // the new setter call.
        ArrayList<FailedQuestion> failedQuestions = new ArrayList<>(questionList.size());
        FailedQuestion failedQuestion;
        for (Question question : questionList) {
            failedQuestion = new FailedQuestion();
            failedQuestion.setQid(question.getQid());
            failedQuestion.setSecret(question.getSecret());
            failedQuestion.setUid(question.getUid());
            failedQuestion.setStatus(question.getStatus());
            failedQuestion.setTitle(question.getTitle());
            failedQuestion.setData(question.getData());
            failedQuestion.setContentDatas(question.getContentDatas());
            failedQuestion.setAnswerNum(question.getAnswerNum());
            failedQuestion.setAnswerList(question.getAnswerList());
            failedQuestion.setBabyBirthday(question.getBabyBirthday());
            failedQuestion.setBabyType(question.getBabyType());
            failedQuestion.setCreateTime(question.getCreateTime());
            failedQuestion.setUpdateTime(question.getUpdateTime());
            failedQuestion.setNeedAnswer(question.getNeedAnswer());
            failedQuestion.setBid(question.getBid());
            failedQuestions.add(failedQuestion);
        }
        return failedQuestions;
    }

    @Service(key = "queryQuestionWithUpload")
    public IQuestion queryQuestionWithUpload(long answerLocalId) {
        // Without an answer for this local upload id, or without a qid on it, no question can be
        // loaded and null is returned.
        Answer answer = IDeaMgr.getInstance().getAnswerFromUpload(answerLocalId);
        if (answer != null && answer.getQid() != null) {
            Question question = IdeaQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
            if (question != null) {
                // Replaces the question's answer list with a single entry: a ContentData of type 1
                // whose data is the whole Answer serialized to JSON by GsonUtil's Gson. This
                // changes the Question object the DAO returned.
                List<ContentData> answerDatas = new ArrayList<>();
                ContentData contentData = new ContentData();
                contentData.setType(1);
                contentData.setData(GsonUtil.createGson().toJson(answer));
                answerDatas.add(contentData);
                question.setAnswerList(answerDatas);
                return question;
            }
        }

        return null;
    }

    @Service(key = "getNeedAddIdeas")
    public Serializable getNeedAddIdeas() {
        // Same null-for-empty rule and the same field-by-field copy as getFailedQuestion, applied
        // to the questions IDeaMgr reports as needing to be added.
        List<Question> questionList = IDeaMgr.getInstance().getNeedAddIdeas();
        if (questionList == null || questionList.isEmpty()) {
            return null;
        }

        ArrayList<FailedQuestion> failedQuestions = new ArrayList<>(questionList.size());
        FailedQuestion failedQuestion;
        for (Question question : questionList) {
            failedQuestion = new FailedQuestion();
            failedQuestion.setQid(question.getQid());
            failedQuestion.setSecret(question.getSecret());
            failedQuestion.setUid(question.getUid());
            failedQuestion.setStatus(question.getStatus());
            failedQuestion.setTitle(question.getTitle());
            failedQuestion.setData(question.getData());
            failedQuestion.setContentDatas(question.getContentDatas());
            failedQuestion.setAnswerNum(question.getAnswerNum());
            failedQuestion.setAnswerList(question.getAnswerList());
            failedQuestion.setBabyBirthday(question.getBabyBirthday());
            failedQuestion.setBabyType(question.getBabyType());
            failedQuestion.setCreateTime(question.getCreateTime());
            failedQuestion.setUpdateTime(question.getUpdateTime());
            failedQuestion.setNeedAnswer(question.getNeedAnswer());
            failedQuestion.setBid(question.getBid());
            failedQuestions.add(failedQuestion);
        }
        return failedQuestions;
    }

    @Service(key = "getAnswerLocalState")
    public Integer[] getAnswerLocalState() {
        // Boxes each int into an Integer for the service return type, keeping order and length:
        // {3, 7} becomes Integer[]{3, 7}.
        int[] idStateParents = IDeaMgr.getInstance().getAnswerLocalState();
        Integer ids[] = new Integer[idStateParents.length];
        for (int i = 0; i < idStateParents.length; i++) {
            ids[i] = idStateParents[i];
        }
        return ids;
    }

    @Service(key = "openRecordDerail")
    public void openRecordDerail(Context context, String recordType, String bid, String rid, String showDelete, String callTip) {
        int temRecordType = V.ti(recordType);
        long temBid = V.tl(bid);
        long temRid = V.tl(rid);
        int temShowDelete = V.ti(showDelete);
        int temCallTip = V.ti(callTip);
        try {
            // The record type picks the route: 0 nurse, 1 diaper, 2 sleep, 3 food, and any other
            // value opens nothing. Only the nurse route receives the call-tip flag. For each flag,
            // a converted value of 1 becomes true and any other value false.
            if (temRecordType == 0) {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/nurse")
                        .withLong("extra_bid", temBid)
                        .withLong("extra_rid", temRid)
                        .withBoolean("EXTRA_RECORD_SHOW_DELETE", temShowDelete == 1 ? true : false)
                        .withBoolean("extra_record_show_tip", temCallTip == 1 ? true : false)
                        .build()).go();
            } else if (temRecordType == 1) {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/diaper")
                        .withLong("extra_bid", temBid)
                        .withLong("extra_rid", temRid)
                        .withBoolean("EXTRA_RECORD_SHOW_DELETE", temShowDelete == 1 ? true : false)
                        .build()).go();
            } else if (temRecordType == 2) {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/sleep")
                        .withLong("extra_bid", temBid)
                        .withLong("extra_rid", temRid)
                        .withBoolean("EXTRA_RECORD_SHOW_DELETE", temShowDelete == 1 ? true : false)
                        .build()).go();
            } else if (temRecordType == 3) {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/food")
                        .withLong("extra_bid", temBid)
                        .withLong("extra_rid", temRid)
                        .withBoolean("EXTRA_RECORD_SHOW_DELETE", temShowDelete == 1 ? true : false)
                        .build()).go();
            }
        } catch (Exception e) {
            // Any exception thrown while building or following the route is printed and swallowed,
            // so the caller gets no sign that navigation failed.
            e.printStackTrace();
        }
    }

    @Override
    public void go(RouteUrl routeUrl) {

    }
}
