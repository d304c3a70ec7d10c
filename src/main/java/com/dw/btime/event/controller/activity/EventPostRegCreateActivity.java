/*
 * Lets the user write a text-only post for one topic and submit it. onCreate finds the topic in
 * EventMgr, through the skip lookup when "is_module_skip" is set, and finishes at once if the
 * topic is missing. The title bar's right item builds an EventPost, sends it with
 * EventMgr.requestCreatePost and shows a wait dialog. The "/event/post/new" listener then finishes
 * with the new post id on success, or shows an error. Leaving with text typed asks for
 * confirmation first.
 */
package com.dw.btime.event.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.event.R;
import com.dw.btime.event.config.EventExInfo;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;

public class EventPostRegCreateActivity extends BaseActivity {
    /**
     * Read from the intent, defaulting to 0. It becomes the new post's tid.
     */
    private long topicId;
    private EditText descEdit;
    /**
     * Stays 0 when the topic has no type. The response listener ignores every message while it is
     * 0.
     */
    private int topicType;
    private TextView textCountView;
    /**
     * True between onPause and onResume, so that errors are not shown while the screen is in the
     * background.
     */
    private boolean paused = false;
    /**
     * Used both as the edit box hint and as a prefix of the posted text.
     */
    private String topicLabel;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        topicId = intent.getLongExtra(EventExInfo.KEY_EVENT_TOPIC_ID, 0);
        topicLabel = getIntent().getStringExtra(EventExInfo.EXTRA_EVENT_TOPIC_LABEL);

        boolean mudule = intent.getBooleanExtra("is_module_skip", false);
        EventMgr eventMgr = EventMgr.getInstance();
        EventTopic eventTopic;
        if (mudule){
            eventTopic = eventMgr.getSkipEventTopic(topicId);
        } else {
            eventTopic = eventMgr.getEventTopic(topicId);
        }
        // The activity finishes before any layout is set. The return keeps the code below from
        // dereferencing the null topic.
        if (eventTopic == null) {
            finish();
            return;
        }
        if (eventTopic.getType() != null) {
            this.topicType = eventTopic.getType();
        }
        setContentView(R.layout.event_post_register_create);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_event_create_register_post);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The click is logged before the post is sent.
                AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
                createPost();
            }
        });
        
        descEdit = (EditText) findViewById(R.id.et_des);
        if (!TextUtils.isEmpty(topicLabel)) {
            descEdit.setHint(topicLabel);
        }
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 1000 characters shows a tip, is trimmed with the cursor position and
                // the limit, and the cursor is moved to the end. setText fires this watcher again
                // with the trimmed text, and when the result has 1000 or fewer characters that
                // second pass updates the counter.
                if (s.length() > 1000) {
                    ConfigCommonUtils.showTipInfo(EventPostRegCreateActivity.this, R.string.str_comment_text_count_limit);
                    if (EventPostRegCreateActivity.this.descEdit != null) {
                        int index = descEdit.getSelectionStart();
                        String str = ConfigUtils.afterBeyondMaxText(index, 1000, s.toString());
                        descEdit.setText(str);
                        descEdit.setSelection(str.length());
                    }
                } else {
                    updateTextCount(s.length());
                }
            }
        });

        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // While a finger is down, the parent is asked not to intercept touches so the edit
                // box can scroll its own text; ACTION_UP releases this. false is returned so the
                // EditText still handles the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.et_des) {
                        showKeyboard(descEdit);
                    }
                }
                return false;
            }
        });

        textCountView = (TextView) findViewById(R.id.tv_text_count);
        TextView textView = (TextView) findViewById(R.id.tv_tip);
        // The counter starts at "0/1000" before any typing.
        updateTextCount(0);

        // The tip text comes from the topic only when that text is non-empty; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(eventTopic.getExtDes())) {
            textView.setText(eventTopic.getExtDes());
        }
    }

    /**
     * Formats the length against the 1000 limit; for example, 37 shows "37/1000".
     */
    private void updateTextCount(int length) {
        if (textCountView != null) {
            textCountView.setText(length + "/" + 1000);
        }
    }

    private void onBackClick() {
        String content = descEdit.getText().toString();
        // Empty text leaves at once. Otherwise only the dialog's positive button finishes, and
        // cancel keeps the draft.
        if (!TextUtils.isEmpty(content)) {
            showExitDialog();
        } else { 
            finish();
        }
    }
    private void showExitDialog() {
        DWDialog.showCommonDialog(EventPostRegCreateActivity.this, R.string.str_prompt, R.string.str_event_create_register_exit_tip, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                finish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/post/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses are ignored entirely while topicType is 0. In that case the wait
                // dialog is not hidden here.
                if (topicType == 0) {
                    return;
                }
                hideWaitDialog();
                Bundle bundle = msg.getData();
                // A missing post id reads as 0.
                long postId = bundle.getLong(EventExInfo.KEY_EVENT_POST_ID, 0);
                if (isMessageOK(msg)) {
                    Intent intent = new Intent();
                    intent.putExtra(EventExInfo.KEY_EVENT_POST_ID, postId);
                    // The caller receives the new post's id under KEY_EVENT_POST_ID.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // An error is shown only when isMessageError holds and the screen is not
                    // paused; any other failure is silent. The server's error text is preferred,
                    // and msg.arg1 is the fallback.
                    if (isMessageError(msg) && !paused) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            ConfigCommonUtils.showError(EventPostRegCreateActivity.this, getErrorInfo(msg));
                        } else {
                            ConfigCommonUtils.showError(EventPostRegCreateActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
        }
        return false;
    }

    private void showKeyboard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }
    
    /**
     * Builds a post with the current user, the topic, the time now, no items and local 0, then
     * sends it. With a label the text is the label plus a space plus the typed text, so label "#A"
     * and text "hi" give "#A hi". The wait dialog is shown after the request has been handed to
     * EventMgr.
     */
    private EventPost createPost() {
        EventPost post = new EventPost();
        post.setUid(UserDataMgr.getInstance().getUID());
        post.setTid(topicId);
        post.setCreateTime(new Date());

        String localStr;
        String des = descEdit.getText().toString();
        if (!TextUtils.isEmpty(topicLabel)) {
            localStr = topicLabel + " " + des;
        } else {
            localStr = des;
        }
        post.setDes(localStr);
        post.setLocal(0);
        post.setItemList(null);
        EventMgr eventMgr = EventMgr.getInstance();
        eventMgr.requestCreatePost(post);

        showWaitDialog();
        return post;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public String getPageName() {
        return "Event_Post_Add";
    }
}
