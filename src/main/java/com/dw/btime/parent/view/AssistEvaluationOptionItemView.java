/*
 * A scrolling quiz page that shows one evaluation question: an optional tag, a title, body text
 * and a vertical column of option buttons built from the bound item's options. setInfo binds an
 * item, rebuilds the buttons each time, and gives the selected style to the button whose option id
 * equals the item's stored optionId. Tapping a button writes that option's id, title and type back
 * into the bound item, restyles every button by comparing its tag with the chosen id, then calls
 * the OnLastClickListener with whether the option's type is 1. A positive value passed to
 * setMeasureMaxHeight before setInfo fixes the content frame's height.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.AssistantEvaluationQuizItem;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.List;

public class AssistEvaluationOptionItemView extends ScrollView {

    /**
     * The bound item, held by reference, so option clicks write the selection straight into the
     * caller's object.
     */
    private AssistantEvaluationQuizItem quizItem;

    private TextView titleView;
    private TextView contentView;
    private LinearLayout contentLayout;
    private OnLastClickListener onLastClickListener;
    private ImageView headBgView;
    private TextView tagView;
    private FrameLayout contentFrame;
    /**
     * Pixel height forced onto contentFrame at each setInfo when positive; zero keeps the layout's
     * own height.
     */
    private int measureMaxHeight;

    public AssistEvaluationOptionItemView(Context context) {
        super(context);
    }

    public AssistEvaluationOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistEvaluationOptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views are looked up once here; the head background image is set only here, not on each bind.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        tagView = (TextView) findViewById(R.id.tv_tag);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        headBgView = (ImageView) findViewById(R.id.head_bg);
        headBgView.setImageResource(ParentUtils.getEvaluationListBg());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Buttons and listener are dropped on detach, and contentLayout stays null until the next bind.
        // updateOptionSelection checks for that.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        onLastClickListener = null;
    }
    /**
     * Screen y of the head background's bottom edge, from its on-screen top plus its height; a top
     * of 200 and a height of 300 give 500. Returns 0 if the view was never found.
     */
    public int getBackgroundBottomY(){
        if(headBgView == null){
            return 0;
        }
        int[] location = new int[2];
        headBgView.getLocationOnScreen(location);
        return location[1] + headBgView.getHeight();
    }

    /**
     * The listener is nulled in onDetachedFromWindow, so it must be set again after the view is
     * reattached.
     */
    public void setOnLastCLickListener(OnLastClickListener onLastClickListener) {
        this.onLastClickListener = onLastClickListener;
    }

    /**
     * Scrolls back to the top only when a different quizId is bound; rebinding the same quiz keeps
     * the scroll position. A null item is still stored but leaves the shown text and buttons as
     * they were.
     */
    public void setInfo(AssistantEvaluationQuizItem assistantEvaluationQuizItem) {
        if (quizItem != null && assistantEvaluationQuizItem != null && quizItem.quizId != assistantEvaluationQuizItem.quizId) {
            scrollTo(0, 0);
        }
        // Needed because onDetachedFromWindow nulls contentLayout.
        if (contentLayout == null) {
            contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        }
        // The cast requires contentFrame's parent to be a LinearLayout.
        if (measureMaxHeight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
            layoutParams.height = measureMaxHeight;
            contentFrame.setLayoutParams(layoutParams);
        }
        this.quizItem = assistantEvaluationQuizItem;
        if (assistantEvaluationQuizItem != null) {
            if (TextUtils.isEmpty(assistantEvaluationQuizItem.fieldTitle)) {
                DWViewUtils.setViewInVisible(tagView);
            } else {
                tagView.setText(assistantEvaluationQuizItem.fieldTitle);
                DWViewUtils.setViewVisible(tagView);
            }
            DWViewUtils.setTextView(titleView, assistantEvaluationQuizItem.title);
            DWViewUtils.setTextView(contentView, assistantEvaluationQuizItem.quizContent);
            // With no options the button column is hidden; otherwise the old buttons are removed
            // first, so rebinding does not stack a second set.
            if (ArrayUtils.isEmpty(assistantEvaluationQuizItem.options)) {
                contentLayout.setVisibility(GONE);
            } else {
                contentLayout.setVisibility(VISIBLE);
                if (contentLayout.getChildCount() > 0) {
                    contentLayout.removeAllViews();
                }
                addOptionButtons(assistantEvaluationQuizItem.options);
            }
        }
    }

    /**
     * Null entries are skipped, and count only counts buttons actually added, so the first
     * non-null option gets the 60dp top margin and later ones 24dp; for options [null, A, B], A
     * gets 60dp and B 24dp.
     */
    private void addOptionButtons(List<AssistantEvaluationQuizExpression> options) {
        Context context = getContext();
        int margin24 = BTScreenUtils.dp2px(context, 24);
        int margin60 = BTScreenUtils.dp2px(context, 60);
        int count = 0;
        for (int i = 0; i < options.size(); i++) {
            AssistantEvaluationQuizExpression option = options.get(i);
            if (option != null) {
                final Button optionBtn = createOptionButton(option);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (count != 0) {
                    params.topMargin = margin24;
                } else {
                    params.topMargin = margin60;
                }
                contentLayout.addView(optionBtn, params);
                count++;
            }
        }
    }

    /**
     * A missing option id or type becomes 0 through V.ti. The id is stored as the button's tag so
     * updateOptionSelection can find it later, and isVideo is true only when the type is exactly
     * 1.
     */
    private Button createOptionButton(AssistantEvaluationQuizExpression option) {
        int optionId = V.ti(option.getOptionId(), 0);
        int optionType = V.ti(option.getOptionType(), 0);
        String optionName = option.getTitle();
        // Inflated against contentLayout without attaching, so addOptionButtons can add it with
        // its own layout params.
        Button optionBtn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.assist_option_btn, contentLayout, false);
        DWViewUtils.setTextView(optionBtn, optionName);
        boolean isVideo = option.getOptionType() != null && option.getOptionType().intValue() == 1;
        optionBtn.setOnClickListener(new OptionClickListener(optionId, optionType, optionName, isVideo));
        optionBtn.setTag(optionId);
        optionBtn.setSingleLine(true);
        optionBtn.setEllipsize(TextUtils.TruncateAt.END);
        // The styles chosen here must match the ones in updateOptionSelection, or a rebound page
        // and a clicked page would look different.
        if (quizItem != null && optionId == quizItem.optionId) {
            optionBtn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel);
            optionBtn.setTextColor(getResources().getColor(R.color.text_Y1));
        } else {
            optionBtn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
            optionBtn.setTextColor(getResources().getColor(R.color.text_normal));
        }
        return optionBtn;
    }

    /**
     * onNext receives whether the chosen option's type is 1.
     */
    public interface OnLastClickListener {
        public void onNext(boolean isVideo);
    }

    /**
     * Holds the option's values as they were when the button was built.
     */
    class OptionClickListener implements OnClickListener {
        private int optionId;
        private String optionTitle;
        private boolean optionIsVideo;
        private int optionType;

        OptionClickListener(int optionId, int optionType, String optionTitle, boolean optionIsVideo) {
            this.optionId = optionId;
            this.optionTitle = optionTitle;
            this.optionIsVideo = optionIsVideo;
            this.optionType = optionType;
        }

        @Override
        public void onClick(View v) {
            // The item is updated before restyling and notifying, so the listener already sees the
            // new selection.
            if (quizItem != null) {
                quizItem.optionId = optionId;
                quizItem.optionTitle = optionTitle;
                quizItem.optionType = optionType;
            }
            updateOptionSelection(optionId);
            if (onLastClickListener != null) {
                onLastClickListener.onNext(optionIsVideo);
            }
        }
    }

    /**
     * Measured height of the content frame; it is 0 until a measure pass has run or if the frame
     * was never found.
     */
    public int getHeadMeasureHeight() {
        if (contentFrame != null) {
            return contentFrame.getMeasuredHeight();
        }
        return 0;
    }

    public void setMeasureMaxHeight(int measureMaxHeight) {
        this.measureMaxHeight = measureMaxHeight;
    }

    /**
     * Restyles every Button child: those whose tag equals the id get the selected look and all
     * others the normal one. A tag that is not an Integer throws inside the try, leaves optionId
     * null and so gets the normal style; non-Button children are skipped.
     */
    private void updateOptionSelection(int selectOptionId) {
        if (contentLayout == null) {
            return;
        }
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (child != null && child instanceof Button) {
                Button btn = (Button) child;
                Integer optionId = null;
                try {
                    optionId = (Integer) btn.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (optionId != null && optionId.intValue() == selectOptionId) {
                    btn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel);
                    btn.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    btn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
                    btn.setTextColor(getResources().getColor(R.color.text_normal));
                }
            }
        }
    }
}
