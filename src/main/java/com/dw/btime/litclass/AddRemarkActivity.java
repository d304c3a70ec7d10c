/*
 * Lets a user write a remark on a homework entry: a text box capped at 1000 characters, an emoji
 * panel that inserts or deletes smiley text at the cursor, and a star rating whose value picks a
 * description string. Intent extras give the homework, class, activity and student ids, which
 * travel with the remark when the title bar's right item calls submitRemark. The submitting flag
 * blocks repeat taps until the remark result message arrives or the length check fails. The emoji
 * panel and soft keyboard take turns: touching the box hides the panel, and showing the panel
 * hides the keyboard.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.ScrollLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.view.ExpressionAdapter;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.BTRatingBar;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.Date;

/**
 * 批注/评论作业
 */

public class AddRemarkActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    /**
     * Ids read from the launching intent; each is 0 when its extra is missing.
     */
    private long homeworkId;
    private long litClassId;
    private long actId;
    private long studentId;
    private MonitorEditText contentEdit;

    private View expressionBar;
    private boolean expressionShown = false;
    private ScrollLayout expressionScroll;
    private SmileyParser smileyParser;

    private BTRatingBar ratingBar;

    private MonitorTextView rateDesText;
    /**
     * Star descriptions from a string array; entry n-1 belongs to a rating of n stars.
     */
    private String[] rateDescriptions;
    /**
     * Description last shown for the rating; it is sent with the remark as-is.
     */
    private String rateDes;
    /**
     * Set on submit and cleared by the length-error path or by the remark result message, so taps
     * in between are ignored.
     */
    private boolean submitting = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remark);
        if (getIntent() != null) {
            homeworkId = getIntent().getLongExtra("lit_class_homework_hid", 0);
            litClassId = getIntent().getLongExtra("lit_class_id", 0);
            actId = getIntent().getLongExtra("actId", 0);
            studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        }
        rateDescriptions = getResources().getStringArray(R.array.remark_rating_des);
        initTitleBar();
        initContentEdit();
        ((ImageButton)findViewById(R.id.btn_biaoqing)).setOnClickListener(this);
        initExpression();
        rateDesText = (MonitorTextView)findViewById(R.id.tv_rate_des);
        ratingBar = (BTRatingBar)findViewById(R.id.rb_remark);
        ratingBar.setClickable(true);
        ratingBar.setOnRatingChangeListener(new BTRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                updateRateDes((int)ratingCount);
            }
        });
        // Shows the five-star description on open; rateDes stays null if the array has fewer than
        // five entries or that entry is empty.
        updateRateDes(5);
    }

    /**
     * Maps a star count to its description, e.g. 3 stars shows rateDescriptions[2]. Counts outside
     * 1..length, or an empty entry, leave both the label and rateDes unchanged, so a later submit
     * sends the previous description.
     */
    private void updateRateDes(int star){
        if(star >= 1 && star <= rateDescriptions.length &&
                !TextUtils.isEmpty(rateDescriptions[star - 1])){
            rateDes = rateDescriptions[star - 1];
            rateDesText.setBTText(rateDes);
        }
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(this.getResources().getString(
                R.string.str_remark_homework_title));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(contentEdit);
                hideKeyboardAndFinish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Ignores taps while a submit is pending; the flag is cleared in submitRemark on
                // over-long text and in the result listener.
                if(submitting){
                    return;
                }
                submitting = true;
                submitRemark();
            }
        });
    }

    private void submitRemark(){
        if(null == contentEdit){
            return;
        }
            // Trimmed before the length check, so leading or trailing spaces do not count toward
            // the 1000 limit and are not sent.
            String content = contentEdit.getText().toString().trim();
            if(content.length() > 1000){
                CommonUI.showTipInfo(AddRemarkActivity.this,R.string.str_addnew_text_count_beyond_max);
                submitting = false;
                return ;
            }
            HomeWorkRemarkData data = new HomeWorkRemarkData();
            data.setHid(homeworkId);
            data.setContent(content);
            // The star value is cast to int, so any fraction the bar reports is cut off.
            data.setRate((int)ratingBar.getStar());
            data.setRateDes(rateDes);
            data.setCreateTime(new Date());
            // Returns without waiting; the outcome comes back through the message registered in
            // onRegisterMessageReceiver.
            BTEngine.singleton().getLitClassMgr().remarkHomework(data,litClassId,actId,studentId);
    }

    /**
     * 初始化输入框
     */
    private void initContentEdit() {
        contentEdit = (MonitorEditText)findViewById(R.id.et_des);
        // Fewer visible lines on screens narrower than 720 pixels.
        if(BTScreenUtils.getScreenWidth(this) < 720){
            contentEdit.setLines(4);
        }else{
            contentEdit.setLines(6);
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Catches text longer than 1000 characters, such as a paste, replaces it with a
                // cut-down string built from the cursor position, then moves the cursor to the
                // end.
                if(s.length() > 1000){
                    String txt = Utils.afterBeyondMaxText(contentEdit.getSelectionStart(), 1000, s.toString());
                    contentEdit.setBTText(txt);
                    // setSelection throws if the index is outside the text, so the call is
                    // wrapped.
                    try{
                        contentEdit.setSelection(txt.length());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(AddRemarkActivity.this,R.string.str_addnew_text_count_beyond_max);
                }
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // Keeps the parent from taking the gesture while a finger is on the box so the box
                // can scroll its own lines; the claim is released on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.et_des) {
                        toggleExpressionBar(false);
                        showKeyboard(contentEdit);
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        // Toggles the emoji panel; expressionShown is set true here and reset to false by
        // toggleExpressionBar(false).
        if(v.getId() == R.id.btn_biaoqing){
            if(expressionShown){
                toggleExpressionBar(false);
            }else{
                showExpressionBar();
                expressionShown = true;
            }
        }
    }


    /**
     * 初始化表情
     */
    private void initExpression() {
        smileyParser = SmileyParser.getInstance();
        expressionBar = findViewById(R.id.expression_bar);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        expressionScroll = (ScrollLayout) findViewById(R.id.sv_expression);

        // Each grid page shows 31 slots; with 100 smileys this gives ceil(100 / 31.0) = 4 pages.
        int pageCount = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);

        for (int i = 0; i < pageCount; i++) {
            GridView grid = (GridView) LayoutInflater.from(AddRemarkActivity.this).inflate(R.layout.expression_grid, null);
            // The adapter gets the page number i to pick its slice of the shared smiley list.
            grid.setAdapter(new ExpressionAdapter(AddRemarkActivity.this, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onExpressionItemClick(parent,view,position,id);
                }
            });
            expressionScroll.addView(grid);
        }

        expressionScroll.setPageCount(pageCount);

        indicator.setPageCount(pageCount, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        expressionScroll.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int curPage) {
                // Keeps the page dots in step with the page the scroll layout lands on.
                indicator.setCurrentPage(curPage, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);

            }
        });
    }

    private void hideKeyboard(EditText edit) {
        KeyBoardUtils.hideSoftKeyBoard(AddRemarkActivity.this,edit);
    }

    private void showKeyboard(EditText mEditText) {
        KeyBoardUtils.showSoftKeyBoard(mEditText);
    }

    /**
     * Turns a page and grid position into an index of the smiley list at 31 per page: page 2,
     * position 5 gives 67.
     */
    private int getExpressionIndex(int page, int position) {
        return page * 31 + position;
    }

    /**
     * true shows the panel only if it is hidden and drops the keyboard first; false hides it and
     * always clears expressionShown.
     */
    private void toggleExpressionBar(boolean toggle) {
        if (expressionBar == null)
            return;
        if (toggle) {
            if (expressionBar.getVisibility() == View.INVISIBLE || expressionBar.getVisibility() == View.GONE) {
                hideKeyboard(contentEdit);
                expressionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (expressionBar.getVisibility() == View.VISIBLE) {
                expressionBar.setVisibility(View.GONE);
            }
            expressionShown = false;
        }

    }

    private void hideKeyboardAndFinish(){
        hideKeyboard(contentEdit);
        this.finish();
    }
    private void showExpressionBar() {
        toggleExpressionBar(true);
    }

    /**
     * Both branches build the full new text and a cursor target endIndex, then the shared tail
     * re-parses that text into smiley spans and sets it back into the box.
     */
    private void onExpressionItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text;
        int endIndex = -1;
        if (contentEdit == null)
            return;
        int curPosition = expressionScroll.getCurScreen();
        // Delete key: removes the character or smiley text just before the cursor.
        if (SmileyParser.isDelete(position, curPosition, expressionScroll.getPageCount())) {
            text = contentEdit.getText().toString();
            if (TextUtils.isEmpty(text))
                return;
            int index = contentEdit.getSelectionStart();
            // At the start there is nothing before the cursor to remove.
            if (index == 0) {
                return;
            } else if (index == 1) {
                text = text.substring(index, text.length());
                endIndex = index - 1;
            } else if (index > 1) {
                // A positive result is used as the length of a smiley string ending at the cursor,
                // deleted as one unit; otherwise a single character goes.
                int res = DWUtils.checkExpression(index, text);
                if (res > 0) {
                    // Editable.delete changes the box's text in place and returns that same
                    // Editable, whose string becomes the new text.
                    CharSequence sequ = contentEdit.getEditableText().delete(index - res, index);
                    text = sequ.toString();
                    endIndex = index - res;
                } else {
                    CharSequence sequ = contentEdit.getEditableText().delete(index - 1, index);
                    text = sequ.toString();
                    endIndex = index - 1;
                }
            }
        } else {
            // Insert: puts the smiley's text at the cursor, or appends it when there is no
            // selection or the cursor is at the end.
            int startIndex = contentEdit.getSelectionStart();
            int index = getExpressionIndex(curPosition, position);
            String expressionText = smileyParser.getText(index).toString();
            int addTextLength = 0;
            if(!TextUtils.isEmpty(expressionText)){
                addTextLength = expressionText.length();
            }
            // The limit uses the current text length plus the inserted length. For example, 995
            // characters plus a 5-character smiley gives 1000, which is allowed.
            if(contentEdit.getText().length() + addTextLength > 1000){
                CommonUI.showTipInfo(AddRemarkActivity.this,R.string.str_addnew_text_count_beyond_max);
                return ;
            }
            String content = contentEdit.getText().toString();
            if (startIndex < 0 || startIndex == content.length()) {
                text = content + expressionText;
            } else {
                text = content.substring(0, startIndex) + expressionText + content.substring(startIndex, content.length());
            }

            if (TextUtils.isEmpty(text))
                return;

            // Cursor goes right after the inserted text.
            endIndex = startIndex + expressionText.length();

        }
        // Spans are rebuilt over the whole text so both inserted and remaining smiley strings show
        // as images.
        CharSequence s = smileyParser.addSmileySpans(AddRemarkActivity.this, text, false);
        if (s != null && !TextUtils.isEmpty(s.toString())) {
            try {
                // setText runs the length watcher again; the try block keeps a bad selection index
                // from crashing the click.
                contentEdit.setText(s);
                contentEdit.requestFocus();
                // A negative endIndex falls back to the start of the text.
                if(endIndex >= 0){
                    contentEdit.setSelection(endIndex);
                }else{
                    contentEdit.setSelection(0);
                }
            } catch (Exception e) {

            }
        } else {
            contentEdit.setText("");
        }
    }

    /**
     * Same down-touch handling as the box's own listener: hide the emoji panel and show the
     * keyboard; returns false so the touch is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(v.getId()==R.id.et_des){
                toggleExpressionBar(false);
                showKeyboard(contentEdit);
            }
        }
        return false;
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Result of remarkHomework: clears submitting either way; success closes the screen,
        // failure shows the error from arg1.
        registerMessageReceiver("/litclass/acti/homework/remark", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                submitting = false;
                if (isMessageOK(msg)) {
                    hideKeyboard(contentEdit);
                    finish();
                } else {
                    CommonUI.showError(AddRemarkActivity.this, msg.arg1);
                }
            }
        });
    }
}
