/*
 * Shows the head of a question's answer page: the question title, a "let me answer" button, the
 * baby's age when the question was asked, and, for operator accounts, the question id and
 * recommend status. onFinishInflate looks up the child views and sends clicks on the title and the
 * answer button to an OnHeadViewClickListener. setInfo fills the views from a Question and caches
 * its title and log-track info so the answer click can pass them on. A null question hides the
 * whole head.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.parent.R;
import com.dw.core.utils.ViewUtils;

import java.util.Date;

public class AnswerDetailHeadView extends LinearLayout {

    private MonitorTextView titleView;
    private View letMeAnswerView;
    private TextView babyAgeView;
    /**
     * Set by setInfo, with "" when the question has none, and sent to the listener with the title
     * when the answer button is tapped.
     */
    public String logTrackInfo;
    private OnHeadViewClickListener headViewClickListener;
    /**
     * Cached by setInfo so the answer-button click can report the title without reading the title
     * view.
     */
    private String questionTitle;
    private OnSizeChangeListener sizeChangeListener;
    private TextView questionIdView;
    private TextView questionStatusView;

    public AnswerDetailHeadView(Context context) {
        this(context, null);
    }

    public AnswerDetailHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerDetailHeadView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain tv_question_title and tv_let_me_answer, because both
        // get click listeners right away with no null check.
        titleView = (MonitorTextView) findViewById(R.id.tv_question_title);
        letMeAnswerView = findViewById(R.id.tv_let_me_answer);
        babyAgeView = (TextView) findViewById(R.id.baby_pregnant);
        letMeAnswerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headViewClickListener != null){
                    // Passes whatever the last setInfo stored; both values are null if setInfo has
                    // not yet run with a non-null question.
                    headViewClickListener.onLetMeAnswerClick(questionTitle, logTrackInfo);
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headViewClickListener != null){
                    headViewClickListener.onTitleClick();
                }
            }
        });
        questionIdView = findViewById(R.id.tv_question_id);
        questionStatusView = findViewById(R.id.tv_question_status);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null){
            sizeChangeListener.onSizeChange(h);
        }
    }
    public void showAnswerButton(){
        DWViewUtils.setViewVisible(letMeAnswerView);
    }

    public void hideAnswerButton(){
        DWViewUtils.setViewGone(letMeAnswerView);
    }

    public void setHeadViewClickListener(OnHeadViewClickListener listener){
        this.headViewClickListener = listener;
    }

    public void  setInfo(Question question){
        // Made visible first, so a head hidden by an earlier null question shows again when it is
        // given a real one.
        DWViewUtils.setViewVisible(this);
        if(question != null) {
            logTrackInfo = question.getLogTrackInfo()==null?"":question.getLogTrackInfo();
            questionTitle = question.getTitle()==null?"":question.getTitle();
            if(titleView != null) {
                // An empty title clears the text as well as hiding the view, so a reused head
                // never keeps an older title.
                if(!TextUtils.isEmpty(questionTitle)) {
                    titleView.setBTText(questionTitle);
                    DWViewUtils.setViewVisible(titleView);
                } else {
                    titleView.setText("");
                    DWViewUtils.setViewGone(titleView);
                }
            }
            // A missing baby type falls back to 0 before it is passed on for the age text.
            int babyType = 0;
            if(question.getBabyType() != null){
                babyType = question.getBabyType();
            }
            setBabyTime(question.getBabyBirthday(), question.getCreateTime(), babyType);
            // The id and status labels are shown only to operator accounts and are hidden for
            // everyone else.
            if (ConfigUtils.isOperator()) {
                ViewUtils.setViewVisible(questionIdView);
                ViewUtils.setViewVisible(questionStatusView);
                if (getContext() != null) {
                    // A missing qid is shown as 0 in the id label.
                    long qid = question.getQid()==null ? 0 : question.getQid();
                    questionIdView.setText(getContext().getResources().
                            getString(R.string.str_question_id_format, qid));
                    // A missing status becomes 11, which matches none of the branches below, so
                    // the status label keeps whatever text it had before; the same holds for any
                    // code other than 0, 1, 2 or 9.
                    int status = question.getStatus() == null?
                            11 : question.getStatus();
                    if (status == 2) {
                        questionStatusView.setText(getContext().getResources().
                                getString(R.string.str_question_not_recommend_format));
                    } else if (status == 0){
                        questionStatusView.setText(getContext().getResources().
                                getString(R.string.str_question_recommend_format));
                    } else if (status == 1){
                        questionStatusView.setText(getContext().getResources().
                                getString(R.string.str_question_wait_recommend_format));
                    } else if (status == 9){
                        questionStatusView.setText(getContext().getResources().
                                getString(R.string.str_question_limit_format));
                    }
                }
            } else {
                ViewUtils.setViewGone(questionIdView);
                ViewUtils.setViewGone(questionStatusView);
            }
        } else {
            DWViewUtils.setViewGone(this);
        }
    }

    public void setBabyTime(Date babyBirthday, Date questionTime, int babyType) {
        if(babyAgeView != null) {
            // Without a birthday the age label is cleared and hidden; otherwise
            // ConfigUtils.getBabyAge builds the text from the birthday, the question's time and
            // the baby type.
            if(babyBirthday != null) {
                String babyAge = ConfigUtils.getBabyAge(getContext(), babyBirthday, questionTime, babyType);
                babyAgeView.setText(babyAge);
                DWViewUtils.setViewVisible(babyAgeView);
            } else {
                babyAgeView.setText("");
                DWViewUtils.setViewGone(babyAgeView);
            }
        }
    }

    /**
     * Callbacks for taps on the head; the answer tap carries the cached title and log-track info.
     */
    public interface OnHeadViewClickListener{
        void onLetMeAnswerClick(String title, String logTrackInfo);
        void onTitleClick();
    }

    public interface OnSizeChangeListener{
        void onSizeChange(int height);
    }
}
