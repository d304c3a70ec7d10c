/*
 * Video-feed comment bar built on BaseEmojiSoftKeyBar's hooks. initCommentBarView inflates the bar
 * and finds the input field, the send button and the emoji/keyboard icon. initCommentBarListener
 * then wires them, so it has to run second. Sending by either the button or the keyboard's Done
 * action goes to a single OnCommentBarClickCallback. The send button's look and enabled state
 * follow whether the field is empty, and showExpress and showKeyBoard switch panels by simulating
 * a click on the inherited icon, guarded by the inherited mIsEmojiShow and mIsKeyBoardShow flags.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.config.view.BaseEmojiSoftKeyBar;

public class FeedsVideoEmojiKeyBar extends BaseEmojiSoftKeyBar{
    private MonitorEditText editContent;
    private MonitorTextView sendTextView;
    /**
     * May stay null; both send paths check it, and a send with no callback set is dropped.
     */
    private OnCommentBarClickCallback callback;

    public FeedsVideoEmojiKeyBar(Context context) {
        super(context);
    }

    public FeedsVideoEmojiKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsVideoEmojiKeyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(OnCommentBarClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the field found in initCommentBarView to the inherited bindEt; if called before that
     * method runs, editContent is still null.
     */
    public void bindEt(int itemCount) {
        this.bindEt(editContent, itemCount);
    }

    @Override
    public void initCommentBarView() {
        mCommentBar = LayoutInflater.from(getContext()).inflate(R.layout.feeds_video_comment_bar, null);
        mEmojiKeyIv = mCommentBar.findViewById(R.id.iv_keyboard);
        sendTextView = mCommentBar.findViewById(R.id.tv_video_comment_send);
        editContent = mCommentBar.findViewById(R.id.edit_content);
        // A freshly inflated field normally has no text, so the send button starts disabled with
        // the empty style; a non-empty initial text leaves the layout's own button state
        // untouched.
        String reply = null;
        reply = editContent.getText().toString();
        if (TextUtils.isEmpty(reply)) {
            sendTextView.setBackgroundResource(R.drawable.comment_send_empty_bg);
            sendTextView.setTextColor(getResources().getColor(R.color.btn_sned_text_color));
            sendTextView.setEnabled(false);
        }
    }

    /**
     * Reads sendTextView and editContent set by initCommentBarView; calling this first would throw
     * a NullPointerException.
     */
    @Override
    public void initCommentBarListener() {
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickSend();
                }
            }
        });
        editContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The TextWatcher disables the button on empty text, but this path is not gated
                // that way, so onClickSend fires even when the field is empty.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (callback != null) {
                        callback.onClickSend();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs.
                return false;
            }
        });
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the first character switches to the active style and enables the button;
                // deleting the last one restores the empty style and disables it.
                if (TextUtils.isEmpty(s)) {
                    sendTextView.setBackgroundResource(R.drawable.comment_send_empty_bg);
                    sendTextView.setTextColor(getResources().getColor(R.color.btn_sned_text_color));
                    sendTextView.setEnabled(false);
                } else {
                    sendTextView.setBackgroundResource(R.drawable.comment_send_bg);
                    sendTextView.setTextColor(getResources().getColor(R.color.text_white));
                    sendTextView.setEnabled(true);
                }
            }
        });
        editContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyBoard();
            }
        });
    }

    /**
     * 显示表情输入
     */
    public void showExpress(){
        if (!mIsEmojiShow && mEmojiKeyIv != null){
            mEmojiKeyIv.callOnClick();
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard(){
        // Setting mIsEmojiShow before the click means the inherited click handler sees the emoji
        // panel as showing.
        if (!mIsKeyBoardShow && mEmojiKeyIv != null){
            mIsEmojiShow = true;
            mEmojiKeyIv.callOnClick();
        }
    }

    public MonitorEditText getEdtContent() {
        return editContent;
    }

    @Override
    public void setEmojiKeyIv() {
        if (mEmojiKeyIv != null) {
            if(mIsEmojiShow){//显示表情之后变成键盘icon
                ((ImageView)mEmojiKeyIv).setImageResource(R.drawable.ic_community_key_board);
            } else {
                ((ImageView)mEmojiKeyIv).setImageResource(R.drawable.ic_community_emoji);
            }
        }
    }
    public interface OnCommentBarClickCallback{
        public void onClickSend();
    }

}
