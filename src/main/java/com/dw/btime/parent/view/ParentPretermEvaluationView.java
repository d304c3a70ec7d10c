/*
 * Shows one questionnaire question and collects its answer in one of three forms chosen by the
 * item's completedType: 0 lists tappable answer buttons, 1 shows a week/day date selector, and 2
 * shows a weight text field. setInfo builds the form from the item and restores any earlier answer
 * stored on it. The answer buttons and the two confirm buttons write the answer back onto that
 * same item and hand it to the OnClick2NextListener. The item is state shared by setInfo, onClick
 * and the button handlers, so the confirm buttons carry data only after setInfo has been given an
 * item.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentPretermEvaluationAnswerItem;
import com.dw.btime.parent.item.PTParentPretermEvaluationItem;
import com.dw.core.utils.KeyBoardUtils;

public class ParentPretermEvaluationView extends LinearLayout implements View.OnClickListener {
    private TextView                 questionView;
    private LinearLayout             answerLayout;
    private RelativeLayout           weightLayout;
    private EditText                 weightEdit;
    private TextView                 weightConfirm;
    private RelativeLayout           ageLayout;
    private PretermEvaluationDateSelectView dateSelectView;
    private TextView                 ageConfirm;
    private PTParentPretermEvaluationItem   info;
    private OnClick2NextListener     listener;
    /**
     * A copy of the last item's completedType. showKeyBoard uses it so the keyboard opens only for
     * the weight form.
     */
    private int                              evaluationType;

    public ParentPretermEvaluationView(Context context) {
        this(context, null);
    }

    public ParentPretermEvaluationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentPretermEvaluationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Both confirm buttons reach this view's onClick through DWViewUtils' wrapper, and the weight
     * field's watcher normalises input as it is typed.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_parent_preterm_evaluation, this);
        questionView = view.findViewById(R.id.tv_question);
        answerLayout = view.findViewById(R.id.ll_select_answer);

        weightLayout = view.findViewById(R.id.rl_weight);
        weightEdit = view.findViewById(R.id.et_weight);
        weightConfirm = view.findViewById(R.id.tv_weight_confirm);
        ageLayout = view.findViewById(R.id.rl_age);
        dateSelectView = view.findViewById(R.id.date_select);
        ageConfirm = view.findViewById(R.id.tv_age_confirm);
        ageConfirm.setOnClickListener(DWViewUtils.createInternalClickListener(this));
        weightConfirm.setOnClickListener(DWViewUtils.createInternalClickListener(this));
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing s inside this callback runs the watchers again on the new text, so each
                // correction is followed by a pass over the corrected value.
                if (s != null) {
                    String text = s.toString();
                    int dotIndex = text.indexOf(".");
                    int allLength = text.length();
                    try {
                        // A leading dot gets a zero in front, so ".5" becomes "0.5", and the
                        // re-run then checks the decimal places of the new text.
                        if (dotIndex == 0) {
                            s.insert(0, "0");
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // Text with no dot is a whole number and needs no trimming. Only the first dot
                    // is considered.
                    if (dotIndex < 0) {
                        return;
                    }
                    // keep at most three digits after the decimal point
                    if (allLength - dotIndex > 4) {
                        // For "12.34567" the dot is at 2 and the length is 8; 8 - 2 = 6 > 4, so
                        // everything from position 6 on is deleted, leaving "12.345".
                        try {
                            s.delete(dotIndex + 4, allLength);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    // 设置问卷的问题
    public void setInfo(PTParentPretermEvaluationItem evaluationItem) {
        // A null item leaves the view showing whatever it showed before.
        if (evaluationItem == null) {
            return;
        }
        info = evaluationItem;
        evaluationType = info.completedType;
        if (TextUtils.isEmpty(info.data)) {
            questionView.setText("");
        } else {
            questionView.setText(info.data);
        }

        // For the choice form the buttons are rebuilt from scratch on every call, so calling
        // setInfo again refreshes them from the item's current answers.
        if (info.completedType == 0) {
            DWViewUtils.setViewGone(ageLayout);
            DWViewUtils.setViewGone(weightLayout);
            DWViewUtils.setViewVisible(answerLayout);

            if (answerLayout != null) {
                if (answerLayout.getChildCount() > 0) {
                    answerLayout.removeAllViews();
                }
                // Each button fills the width less 48 dp on each side and has 32 dp of space below
                // it.
                final int leftMargin = BTScreenUtils.dp2px(getContext(), 48);
                final int bottomMargin = BTScreenUtils.dp2px(getContext(), 32);
                if (info.answers != null) {
                    for (final PTParentPretermEvaluationAnswerItem answer : info.answers) {
                        if (answer != null) {
                            Button button = createAnswerButton(answer);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = leftMargin;
                            params.rightMargin = leftMargin;
                            params.bottomMargin = bottomMargin;
                            // After the listener runs, setInfo rebuilds the buttons from the same
                            // item. Any isSelected change the listener made on the answers then
                            // shows as the selected button style.
                            button.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick2Next(info, answer);
                                    }
                                    setInfo(info);
                                }
                            }));
                            answerLayout.addView(button, params);
                        }
                    }
                }
            }
        } else if (info.completedType == 1) {
            DWViewUtils.setViewVisible(ageLayout);
            DWViewUtils.setViewGone(weightLayout);
            DWViewUtils.setViewGone(answerLayout);
            // An unanswered question keeps the wheels' defaults; index 0 is a real answer (28 weeks).
            if (dateSelectView != null && info.selectWeek > 0) {
                dateSelectView.setSelect(info.weekSelectIndex, info.daySelectIndex);
            }
        } else if (info.completedType == 2) {
            DWViewUtils.setViewGone(ageLayout);
            DWViewUtils.setViewVisible(weightLayout);
            DWViewUtils.setViewGone(answerLayout);
            if (weightEdit != null && !TextUtils.isEmpty(info.weightStr)) {
                weightEdit.setText(info.weightStr);
            }
        }
    }

    public void setOnClick2NextListener(OnClick2NextListener listener) {
        this.listener = listener;
    }

    /**
     * The button is inflated without a parent so the caller's LayoutParams apply, and its tag
     * carries the answer's aid as a Long. A selected answer gets the selected background with
     * white text; the others get the normal style.
     */
    private Button createAnswerButton(PTParentPretermEvaluationAnswerItem answer) {
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.view_preterm_evaluation_btn, null);
        button.setTag(Long.valueOf(answer.aid));
        if (TextUtils.isEmpty(answer.data)) {
            button.setText("");
        } else {
            button.setText(answer.data);
        }
        if (answer.isSelected) {
            button.setBackgroundResource(R.drawable.bg_yellow_large_corner);
            button.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            button.setBackgroundResource(R.drawable.shape_preterm_evaluation_btn);
            button.setTextColor(getResources().getColor(R.color.text_normal));
        }
        return button;
    }

    /**
     * Both confirm buttons pass a null answer item because the answer is first written onto info.
     * info is still null if setInfo never received an item.
     */
    @Override
    public void onClick(View v) {
        if (v == weightConfirm) {
            if (weightEdit != null && info != null) {
                info.weightStr = weightEdit.getText().toString();
            }
            if (listener != null) {
                listener.onClick2Next(info, null);
            }
        } else if (v == ageConfirm) {
            // Saves both the wheel indexes, which setInfo uses to restore the selector, and the
            // selected week and day values.
            if (info != null && dateSelectView != null) {
                info.daySelectIndex = dateSelectView.getDaySelectedIndex();
                info.weekSelectIndex = dateSelectView.getWeekSelectedIndex();
                info.selectWeek = dateSelectView.getSelectWeek();
                info.selectDay = dateSelectView.getSelectDay();
            }
            if (listener != null) {
                listener.onClick2Next(info, null);
            }
        }
    }

    /**
     * Only the weight form asks for the keyboard. Focus is requested at once, and the keyboard is
     * shown 300 ms later from the edit view's message queue.
     */
    public void showKeyBoard() {
        if (weightEdit != null && evaluationType == 2) {
            weightEdit.requestFocus();
            weightEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftKeyBoard(weightEdit);
                }
            }, 300);
        }
    }

    /**
     * answerItem is the tapped choice for the button form and null for the age and weight forms.
     */
    public interface OnClick2NextListener {
        void onClick2Next(PTParentPretermEvaluationItem info, PTParentPretermEvaluationAnswerItem answerItem);
    }

}
