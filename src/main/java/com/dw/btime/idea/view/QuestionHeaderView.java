/*
 * Shows the header of a question detail page: the title, an expandable description, the answer
 * count, the baby's age, and, for operators, the question id and review status. setQuestionDetail
 * fills these from a QuestionHeaderItem, or clears and hides them when the item or its question is
 * null. The description's expanded state is chosen only once, at the first non-empty description
 * bind, through the firstUpdate flag; later binds change only the text. After each layout size
 * change the new height goes to an optional SizeChangeListener.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.idea.item.QuestionHeaderItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.view.ExpandTextView;
import com.dw.core.utils.ViewUtils;

import java.util.Date;

public class QuestionHeaderView extends LinearLayout {
    private MonitorTextView titleView;
    private ExpandTextView desView;
    private TextView answerNumView;
    private TextView babyTimeView;

    private View babyContainerView;
    /**
     * Cleared at the first non-empty description bind, so the expanded state chosen by the answer
     * count is applied only once for the life of the view.
     */
    private boolean firstUpdate = true;
    private SizeChangeListener sizeChangeListener;

    private TextView questionIdView;
    private TextView questionStatusView;

    public QuestionHeaderView(Context context) {
        this(context, null);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.idea_question_detail_header,
                this, true);
        setBackgroundResource(R.color.bg_card_item);
        setOrientation(LinearLayout.VERTICAL);

        titleView = findViewById(R.id.tv_idea_question_title);
        desView = findViewById(R.id.tv_idea_question_des);
        answerNumView = findViewById(R.id.tv_question_answer_num);
        babyTimeView = findViewById(R.id.baby_pregnant);
        babyContainerView = findViewById(R.id.baby_pregnant_container);

        questionIdView = findViewById(R.id.tv_question_id);
        questionStatusView = findViewById(R.id.tv_question_status);

        // The description starts collapsed, and its expand control uses the expand_question_des
        // text.
        desView.setExpandText(context.getString(R.string.expand_question_des));
        desView.setExpand(false);
    }

    public void setQuestionDetail(QuestionHeaderItem item) {
        if (item != null && item.mQuestion != null) {
            setQuestionTitle(item.mQuestion.getTitle());
            setDescription(item.contentDes, item.answerNum);
            setAnswerNum(item.answerNum);

            // The count is hidden only when there are no answers and showAnswerNum is false. With
            // showAnswerNum true and 0 answers, the view stays visible, but setAnswerNum has set
            // its text to "".
            if (item.answerNum <= 0 && !item.showAnswerNum) {
                IdeaViewUtils.setViewGone(answerNumView);
            } else {
                IdeaViewUtils.setViewVisible(answerNumView);
            }
            // A null baby type is treated as 0.
            int babyType = 0;
            if (item.mQuestion.getBabyType() != null) {
                babyType = item.mQuestion.getBabyType();
            }
            setBabyTime(item.mQuestion.getBabyBirthday(), item.mQuestion.getCreateTime(), babyType);

            if (ConfigUtils.isOperator()) {
                ViewUtils.setViewVisible(questionIdView);
                ViewUtils.setViewVisible(questionStatusView);

                if (getContext() != null) {
                    // A null qid is shown as 0.
                    long qid = item.mQuestion.getQid() == null ? 0 : item.mQuestion.getQid();
                    questionIdView.setText(getContext().getString(
                            R.string.str_question_id_format, qid));

                    // status: 0 recommended, 1 waiting, 2 not recommended (default), 9 limited
                    int status;
                    if (item.mQuestion.getStatus() == null) {
                        status = 2;
                    } else {
                        status = item.mQuestion.getStatus();
                    }
                    if (status == 2) {
                        questionStatusView.setText(getContext().getResources().getString(R.string.str_question_not_recommend_format));
                    } else if (status == 0) {
                        questionStatusView.setText(getContext().getResources().getString(R.string.str_question_recommend_format));
                    } else if (status == 1) {
                        questionStatusView.setText(getContext().getResources().getString(R.string.str_question_wait_recommend_format));
                    } else if (status == 9) {
                        questionStatusView.setText(getContext().getResources().getString(R.string.str_question_limit_format));
                    } else {
                        questionStatusView.setText("");
                    }
                }
            } else {
                ViewUtils.setViewGone(questionIdView);
                ViewUtils.setViewGone(questionStatusView);
            }
        } else {
            setQuestionTitle("");
            setDescription("", 0);
            setAnswerNum(0);
            IdeaViewUtils.setViewGone(answerNumView);
            setBabyTime(null, null, 0);
            ViewUtils.setViewGone(questionIdView);
            ViewUtils.setViewGone(questionStatusView);
        }
    }

    /**
     * When a birthday is present, both views are first shown and then hidden again if the computed
     * age is empty. When the language is not Chinese and babyType is not 1, "Baby " is put before
     * a non-empty age.
     */
    public void setBabyTime(Date birthday, Date createTime, int babyType) {
        if (babyTimeView != null) {
            if (birthday != null) {
                String babyAge = ConfigUtils.getBabyAge(getContext(), birthday, createTime, babyType);
                IdeaViewUtils.setViewVisible(babyTimeView);
                IdeaViewUtils.setViewVisible(babyContainerView);
                if (!LanguageConfig.isChinese() && babyType != 1 && !TextUtils.isEmpty(babyAge)) {
                    babyAge = "Baby" + " " + babyAge;
                }
                if (!TextUtils.isEmpty(babyAge)) {
                    babyTimeView.setText(babyAge);
                } else {
                    babyTimeView.setText("");
                    IdeaViewUtils.setViewGone(babyTimeView);
                    IdeaViewUtils.setViewGone(babyContainerView);
                }


            } else {
                babyTimeView.setText("");
                IdeaViewUtils.setViewGone(babyTimeView);
                IdeaViewUtils.setViewGone(babyContainerView);
            }
        }
    }

    private void setQuestionTitle(String title) {
        if (titleView != null) {
            titleView.setBTText(title);
        }
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    private void setDescription(String des, int answerNum) {
        if (TextUtils.isEmpty(des)) {
            IdeaViewUtils.setViewGone(desView);
        } else {
            IdeaViewUtils.setViewVisible(desView);
            if (desView != null) {
                desView.setOriginalText(des);
                // With answers present the description stays collapsed; with none it opens
                // expanded. This runs only at the first bind.
                if (firstUpdate) {
                    firstUpdate = false;
                    if (answerNum > 0) {
                        desView.setExpand(false);
                    } else {
                        desView.setExpand(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is read into a local variable, so the null check and the call use the same
        // reference.
        SizeChangeListener listener = sizeChangeListener;
        if (listener != null) {
            // Only the new height is reported; the width and the old sizes are dropped.
            listener.onSizeChange(h);
        }
    }

    /**
     * A count of 0 or less sets empty text but does not hide the view; setQuestionDetail decides
     * visibility.
     */
    public void setAnswerNum(int answerNum) {
        if (answerNumView != null) {
            if (answerNum > 0) {
                String num = ConfigUtils.getCommunityFormatNum(getContext(), answerNum);
                answerNumView.setText(getContext().getResources().getString(R.string.answer_num, num));
            } else {
                answerNumView.setText("");
            }
        }
    }

    public interface SizeChangeListener {
        void onSizeChange(int newHeight);
    }

}
