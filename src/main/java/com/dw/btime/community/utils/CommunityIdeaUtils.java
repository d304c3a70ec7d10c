/*
 * Builds a CommunityQuestion from any IQuestion by setting each listed property from the matching
 * getter. A null input gives null. Properties not listed here keep the new object's defaults.
 * Object values such as the answer and content lists are passed to the setters exactly as the
 * getters return them.
 */
package com.dw.btime.community.utils;

import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.btime.provider.IQuestion;

public class CommunityIdeaUtils {
    public static CommunityQuestion convertQuestion(IQuestion question) {
        if (question == null) {
            return null;
        }
        CommunityQuestion newQuestion = new CommunityQuestion();
        newQuestion.setQid(question.getQid());
        newQuestion.setSecret(question.getSecret());
        newQuestion.setUid(question.getUid());
        newQuestion.setStatus(question.getStatus());
        newQuestion.setTitle(question.getTitle());
        newQuestion.setData(question.getData());
        newQuestion.setContentDatas(question.getContentDatas());
        newQuestion.setAnswerNum(question.getAnswerNum());
        newQuestion.setAnswerList(question.getAnswerList());
        newQuestion.setBabyBirthday(question.getBabyBirthday());
        newQuestion.setBabyType(question.getBabyType());
        newQuestion.setCreateTime(question.getCreateTime());
        newQuestion.setUpdateTime(question.getUpdateTime());
        newQuestion.setNeedAnswer(question.getNeedAnswer());
        newQuestion.setBid(question.getBid());
        return newQuestion;
    }
}
