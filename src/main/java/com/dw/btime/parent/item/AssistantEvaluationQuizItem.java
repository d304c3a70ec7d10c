/*
 * Wraps an evaluation quiz as a list item. The constructor copies the quiz's ids, texts,
 * expression options and type data into public fields. With a null quiz, every field keeps its
 * default. The option fields declared after data are never set by the constructor.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.core.utils.V;

import java.util.List;

public class AssistantEvaluationQuizItem extends BaseItem {
    public int quizId;
    public int msId;
    public int preMsId;
    public String title;
    public String quizContent;
    public List<AssistantEvaluationQuizExpression> options;

    public String msTitle;
    public String fieldTitle;

    public int type;
    public String data;
    public int optionType;
    /**
     * Starts at -1, and the constructor never assigns it.
     */
    public int optionId = -1;
    public String optionTitle;

    public AssistantEvaluationQuizItem(int itemType, AssistantEvaluationQuiz evaluationQuiz) {
        super(itemType);
        if (evaluationQuiz != null) {
            quizId = V.ti(evaluationQuiz.getQuizId());
            msId = V.ti(evaluationQuiz.getMsId());
            preMsId = V.ti(evaluationQuiz.getPreMsId());
            title = evaluationQuiz.getMsTitle();
            quizContent = evaluationQuiz.getQuizContent();
            // Stores the quiz's own list reference, so the item and the quiz share one list
            // object.
            options = evaluationQuiz.getExpressionList();
            msTitle = evaluationQuiz.getMsTitle();
            fieldTitle = evaluationQuiz.getFieldTitle();
            type = V.ti(evaluationQuiz.getType());
            data = evaluationQuiz.getData();
        }
    }
}
