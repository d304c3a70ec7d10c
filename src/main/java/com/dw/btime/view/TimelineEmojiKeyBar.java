/*
 * Comment input bar for the timeline, built on the emoji and soft-keyboard base bar: a text field,
 * a send button and a paged grid of smileys. initCommentBarView inflates the bar, builds one grid
 * page per 31 smileys and leaves the bar hidden. initCommentBarListener then wires the send
 * button, the 140-character limit and the touch handling, so it needs the views found by the first
 * call. Emoji taps insert or delete text at the cursor and re-render it with smiley spans. Send,
 * touch and emoji-icon events go to one OnItemViewTouchListener, and keyboard show and hide go to
 * one OnKeyboardChangeListener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.view.BaseEmojiSoftKeyBar;
import com.dw.btime.config.view.ExpressionAdapter;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.KeyBoardUtils;

public class TimelineEmojiKeyBar extends BaseEmojiSoftKeyBar implements AdapterView.OnItemClickListener {
    /**
     * Maximum comment length in characters, applied by the text watcher, by smiley insertion and
     * by bindEt in the base class.
     */
    private static final int TIME_TEXT_LIMIT = 140;

    private TextView  sendBtn;
    private EditText commentEt;
    private com.dw.btime.base_library.view.ScrollLayout expressionLayout;
    private SmileyParser smileyParser;
    private OnItemViewTouchListener itemTouchListener;
    private OnKeyboardChangeListener keyboardListener;

    @Override
    public void initCommentBarView() {
        mCommentBar = LayoutInflater.from(getContext()).inflate(R.layout.timelime_add_comment_bar, null);
        mEmojiKeyIv = mCommentBar.findViewById(R.id.iv_keyboard);
        sendBtn = (TextView) mCommentBar.findViewById(R.id.send);
        commentEt = (EditText) mCommentBar.findViewById(R.id.comment);
        commentEt.setHint(R.string.input_comment);
        // The cursor stays hidden until setEditCursorVisible(true). The field starts empty, so the
        // send button starts in its disabled style.
        setEditCursorVisible(false);
        if (TextUtils.isEmpty(commentEt.getText().toString())) {
            sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
            sendBtn.setTextColor(getResources().getColor(R.color.btn_sned_text_color));
            sendBtn.setEnabled(false);
        }
        smileyParser = SmileyParser.getInstance();
        final Indicator indicator = (Indicator) mCommentBar.findViewById(R.id.exp_indicator);
        expressionLayout = (com.dw.btime.base_library.view.ScrollLayout) mCommentBar.findViewById(R.id.sv_expression);
        if (expressionLayout != null) {
            int resoucceLength = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length;
            // One grid page per 31 smileys, rounded up: 100 smileys give ceil(100 / 31.0) = 4
            // pages, the last holding 7. Dividing by 31.0 keeps the division in floating point so
            // the rounding up works.
            int viewFlipperNums = (int) Math.ceil(resoucceLength / 31.0);
            for (int i = 0; i < viewFlipperNums; i++) {
                GridView child = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.expression_grid, null);
                if (child != null) {
                    // Each adapter gets the full smiley array plus its page number i, and taps on
                    // every page come back to onItemClick.
                    child.setAdapter(new ExpressionAdapter(getContext(), SmileyParser.DEFAULT_SMILEY_RES_IDS_V2,i));
                    child.setOnItemClickListener(this);
                    expressionLayout.addView(child);
                }
            }
            expressionLayout.setPageCount(viewFlipperNums);
            if (indicator != null) {
                expressionLayout.setPageSelectListener(new com.dw.btime.base_library.view.ScrollLayout.OnPageSelectedListener() {
                    @Override
                    public void onPageSelected(int page) {
                        indicator.setCurrentPage(page, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused);
                    }
                });
                indicator.setPageCount(viewFlipperNums, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused,
                        getContext().getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
            }
        }
        DWViewUtils.setViewGone(mCommentBar);
    }

    /**
     * 获取表情在全部表情中的索引（每页31个）
     */
    private int getSmileyIndex(int screen, int index) {
        // Matches the 31-per-page split used when building the pages: page 2, position 5 gives 2 *
        // 31 + 5 = 67.
        return screen * 31 + index;
    }

    @Override
    public void initCommentBarListener() {
        sendBtn.setOnClickListener((view) -> {
            handleSendClick(view);
        });

        commentEt.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                             }

                                             @Override
                                             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable editable) {
                                                 // Over 140 characters, Utils.afterBeyondMaxText
                                                 // trims the text using the cursor position. The
                                                 // result is re-rendered with smiley spans and the
                                                 // cursor moves to its end. This setText call runs
                                                 // the watcher again for the replaced text.
                                                 if (editable.length() > TIME_TEXT_LIMIT) { //评论字数限制
                                                     String result = Utils.afterBeyondMaxText(commentEt.getSelectionStart(), TIME_TEXT_LIMIT, editable.toString());//得到最长的字符串
                                                     commentEt.setText(SmileyParser.getInstance().addSmileySpans(getContext(), result, false));
                                                     commentEt.setSelection(result.length());
                                                     CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                                                 }
                                                 // The send button is enabled only while the field
                                                 // holds text, and its background and text colour
                                                 // switch with it.
                                                 if (TextUtils.isEmpty(editable)) {
                                                     sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
                                                     sendBtn.setTextColor(getResources().getColor(R.color.btn_sned_text_color));
                                                     sendBtn.setEnabled(false);
                                                 } else {
                                                     sendBtn.setBackgroundResource(R.drawable.comment_send_bg);
                                                     sendBtn.setTextColor(getResources().getColor(R.color.text_white));
                                                     sendBtn.setEnabled(true);
                                                 }
                                             }
                                         }

        );

        commentEt.setOnTouchListener((view, event) -> {
            return handleCommentTouch(view, event);
        });
    }

    public TimelineEmojiKeyBar(Context context) {
        super(context);
    }

    public TimelineEmojiKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineEmojiKeyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void handleSendClick(View view) {
        if (itemTouchListener != null) {
            itemTouchListener.onSendBtnClick(view);
        }
    }

    private boolean handleCommentTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN on the comment field reacts. The listener is told first, then
        // mIsEmojiShow is forced true before onClickEmojiKeyIcon runs, so that call always starts
        // from the emoji-shown state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.comment) {
                if (itemTouchListener != null) {
                    itemTouchListener.onCommentEtTouchDown();
                }
                mIsEmojiShow = true;
                onClickEmojiKeyIcon();
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch as
        // usual.
        return false;
    }

    @Override
    public void setEmojiKeyIv() {
        if (mEmojiKeyIv != null) {
            // While the emoji panel is shown the icon offers the keyboard, otherwise it offers the
            // emoji panel.
            if (mIsEmojiShow) {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_community_key_board);
            } else {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_community_emoji);
            }

        }
    }

    @Override
    public void addExpressionBar() {
        super.addExpressionBar();
        // Runs after the base class has added its bar, binding the comment field with the same 140
        // limit.
        bindEt(commentEt,TIME_TEXT_LIMIT);
    }
    @Override
    public void onSoftKeyInputShow(int softHeight) {
        // super runs first, so the base class handles the new keyboard height before the listener
        // hears it.
        super.onSoftKeyInputShow(softHeight);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardShow(softHeight);
        }
    }

    @Override
    public void onSoftKeyInputHide() {
        super.onSoftKeyInputHide();
        if (keyboardListener != null) {
            keyboardListener.onKeyboardHide();
        }
    }

    @Override
    public void onClickEmojiKeyIcon() {
        // handleCommentTouch also routes through here, so a touch on the field reaches
        // onEmojiKeyBarClick as well.
        super.onClickEmojiKeyIcon();
        if (itemTouchListener != null) {
            itemTouchListener.onEmojiKeyBarClick();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (commentEt == null) {
            return;
        }
        // The page comes from the layout's current screen, not from the tapped grid, so the tapped
        // page is taken to be the one shown.
        int screen = expressionLayout.getCurScreen();
        int selectionLength = 0, selectionIndex = 0;
        String expText = commentEt.getText().toString();
        // SmileyParser.isDelete decides from position, page and page count whether the tap hit a
        // delete key; every other tap inserts a smiley.
        if (SmileyParser.isDelete(position, screen, expressionLayout.getPageCount())) {
            // 点击删除键的时候
            if (expText.length() == 0) {
                return;
            }
            selectionIndex = commentEt.getSelectionStart();
            // With the cursor at the start there is nothing before it to delete. At 1, the text
            // keeps everything from index 1 and the cursor moves to 0.
            if (selectionIndex == 0) {
                return;
            } else if (selectionIndex == 1) {
                expText = expText.substring(selectionIndex, expText.length());
                selectionIndex--;
            } else if (selectionIndex > 1) {
                // When DWUtils.checkExpression returns a positive length, that many characters
                // before the cursor go together. For example, cursor 10 and length 4 delete
                // characters 6 to 9 and leave the cursor at 6.
                int strLen = DWUtils.checkExpression(selectionIndex, expText);
                if (strLen > 0) {
                    Editable editable = commentEt.getEditableText();
                    int ssIndex = selectionIndex - strLen;
                    int esIndex = selectionIndex;
                    expText = editable.delete(ssIndex,
                            esIndex).toString();
                    selectionIndex = ssIndex;
                } else {
                    // Otherwise one character before the cursor is removed. Both deletes change
                    // the field's Editable in place before it is reset below.
                    Editable editable = commentEt.getEditableText();
                    int ssIndex = selectionIndex - 1;
                    int esIndex = selectionIndex;
                    expText = editable.delete(ssIndex,
                            esIndex).toString();
                    selectionIndex = ssIndex;
                }
            }
        } else {
            int index = getSmileyIndex(screen, position);
            String smileysText = smileyParser.getText(index).toString();
            selectionIndex = commentEt.getSelectionStart();
            selectionLength = !TextUtils.isEmpty(smileysText) ? smileysText.length() : 0;
            // The check is measured from the full length. For example, 135 characters plus a
            // 5-char emoji reaches 140 and is allowed.
            if (commentEt.getText().length() + selectionLength > TIME_TEXT_LIMIT) {
                CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                return;
            }
            String text = commentEt.getText().toString();
            // getSelectionStart returns -1 when the field has no selection; in that case, as with
            // a cursor at the end, the smiley is appended. Otherwise it is spliced in at the
            // cursor: "abcd" with cursor 2 becomes "ab" + smiley + "cd".
            if (selectionIndex < 0 || selectionIndex == text.length()) {
                expText = text + smileysText;
            } else {
                expText = text.substring(0, selectionIndex) + smileysText + text.substring(selectionIndex, text.length());
            }
            // Empty only when both the field and the smiley text are empty.
            if (expText.length() == 0) {
                return;
            }
            // The cursor moves past the inserted smiley: cursor 2 and a 5-character code leave it
            // at 7.
            selectionIndex += smileysText.length();
        }
        // Both branches end here. The whole text is re-parsed into smiley spans and set back,
        // focus is requested, and the cursor is restored or put at 0 when negative. Any exception
        // from this update is swallowed.
        CharSequence smileyText = smileyParser.addSmileySpans(getContext(), expText, false);
        if (smileyText != null) {
            try {
                commentEt.setText(smileyText);
                commentEt.requestFocus();
                if (selectionIndex >= 0) {
                    commentEt.setSelection(selectionIndex);
                } else {
                    commentEt.setSelection(0);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Showing the cursor also requests focus; hiding it leaves focus alone. It uses commentEt, so
     * it works only after initCommentBarView.
     */
    public void setEditCursorVisible(boolean visible) {
        if (visible) {
            commentEt.setCursorVisible(true);
            commentEt.requestFocus();
        } else {
            commentEt.setCursorVisible(false);
        }

    }

    public boolean isExpressionVisible() {
        return DWViewUtils.isViewVisible(mExpression);
    }

    public void showSoftKeyBoard() {
        commentEt.requestFocus();
        KeyBoardUtils.showSoftKeyBoard(commentEt);
    }

    public void hideKeyboard() {
        KeyBoardUtils.hideSoftKeyBoard(commentEt);
    }

    public void setHintText() {
        commentEt.setHint(R.string.input_comment);
    }

    public void setCommentText(String text) {
        BTViewUtils.setTextView(commentEt, text);
    }

    public interface OnItemViewTouchListener {
        void onEmojiKeyBarClick();

        void onCommentEtTouchDown();

        void onSendBtnClick(View view);
    }

    /**
     * Only one listener of each kind is held: a new call replaces the previous one, and null drops
     * the events.
     */
    public void setListener(OnItemViewTouchListener listener) {
        itemTouchListener = listener;
    }

    public void setKeyboardChangeListener(OnKeyboardChangeListener listener) {
        keyboardListener = listener;
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShow(int softKeyHeight);

        void onKeyboardHide();
    }

    public EditText getCommentEt() {
        return commentEt;
    }

    public boolean isEmojiShow() {
        return mIsEmojiShow;
    }

    /**
     * Clears the emoji-shown flag and resets the icon to the emoji image; nothing here hides a
     * panel or the keyboard.
     */
    public void resetInputState() {
        mIsEmojiShow = false;
        setEmojiKeyIv();
    }
}
