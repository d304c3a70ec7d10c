/*
 * Shows a full-screen input bar where the user types either a comment or a reply, sends it through
 * CommunityMgr, and closes. buildIntent packs the target ids into extras. handleIntent reads them
 * in onCreate, opens either the emoji panel or the keyboard, and restores any text held in the
 * static temp_cache_input_content. onPause refills that cache from the editor. sendComment chooses
 * its path by type: defaultType builds a Comment whose data is a JSON list holding one PostData,
 * and any other value builds a Reply. The ids are saved and restored across recreation, and
 * onDestroy resets FeedsVideoActivity.isOpenInputComment.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.community.R;
import com.dw.btime.community.mgr.CommunityBroadcastMgr;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.FeedsVideoEmojiKeyBar;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.Reply;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

public class FeedsInputActivity extends BaseActivity {
    /**
     * Static, so it outlives any one instance and is shared by all of them; onPause writes it and
     * handleIntent reads it back into the editor.
     */
    public static String temp_cache_input_content;
    private FeedsVideoEmojiKeyBar keyBar;
    private SoftKeyInputHelper softKeyHelper;
    /**
     * Compared only with defaultType in sendComment: 0 sends a comment, and any other value sends
     * a reply.
     */
    private int type;
    private long pid;
    private long replyToUid;
    private long commentId;
    /**
     * Becomes the reply's replyTo only when greater than 0; otherwise replyTo is set to null.
     */
    private long replyId;
    private boolean needReplyAdd;

    private int defaultType = 0;
    private int replyType = 1;
    /**
     * Lets onResume tell the resume that follows onCreate apart from later ones.
     */
    private boolean firstResume = true;

    private void applyFullScreenStatusBar() {
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the full-screen status bar once the window is attached.
        applyFullScreenStatusBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff000000);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dialog_feeds_video_input_comment);
        initViews();
        softKeyHelper = new SoftKeyInputHelper(this);
        // The first argument is true only on Lollipop (API 21) and later; the helper is detached
        // and dropped in onDestroy.
        softKeyHelper.attach(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP, keyBar);

        // Must run after initViews, because handleIntent reads and drives keyBar.
        handleIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // Runs only on resumes after the first: it calls onSoftKeyInputShow(0) on the bar and
            // sends the force-resume broadcast.
            keyBar.onSoftKeyInputShow(0);
            CommunityBroadcastMgr.sendForceFeedsVideoResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep the typed text so it can be restored the next time the input opens
        if (keyBar != null && keyBar.getEdtContent() != null) {
            MonitorEditText et = keyBar.getEdtContent();
            if (et.getText() != null) {
                temp_cache_input_content = et.getText().toString();
            } else {
                temp_cache_input_content = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        FeedsVideoActivity.isOpenInputComment = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the intent extras, so onRestoreInstanceState and handleIntent read the same
        // names.
        outState.putInt("extra_type", type);
        outState.putLong("extra_pid", pid);
        outState.putLong("extra_reply_to_uid", replyToUid);
        outState.putLong("extra_comment_id", commentId);
        outState.putLong("extra_reply_id", replyId);
        outState.putBoolean("extra_need_reply_add", needReplyAdd);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fallbacks match handleIntent: type falls back to defaultType and every id falls back to
        // 0.
        type = savedInstanceState.getInt("extra_type", defaultType);
        pid = savedInstanceState.getLong("extra_pid", 0);
        replyToUid = savedInstanceState.getLong("extra_reply_to_uid", 0);
        commentId = savedInstanceState.getLong("extra_comment_id", 0);
        replyId = savedInstanceState.getLong("extra_reply_id", 0);
        needReplyAdd = savedInstanceState.getBoolean("extra_need_reply_add", false);

    }

    @Override
    public void finish() {
        super.finish();
        // Passing (0, 0) turns off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    private void initViews() {
        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping touch_view closes the screen without sending anything.
                finish();
            }
        });

        keyBar = (FeedsVideoEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        keyBar.bindEt(140);
        keyBar.setCallback(new FeedsVideoEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickSend() {
                sendComment();
            }
        });
        keyBar.getEdtContent().requestFocus();
    }

    private void sendComment() {
        if (keyBar != null && keyBar.getEdtContent() != null) {
            MonitorEditText et = keyBar.getEdtContent();
            String content = null;
            if (et.getText() != null) {
                content = et.getText().toString();
            }
            // Whitespace-only input is rejected with a tip. For example, "   " trims to "", so the
            // method returns and nothing is sent.
            if (content == null || TextUtils.isEmpty(content.trim())) {
                ConfigCommonUtils.showTipInfo(FeedsInputActivity.this,
                        R.string.str_community_new_content_empty_content);
                return;
            }
            if (type == defaultType) {
                Comment comment = buildComment(content, pid);
                if (comment != null) {
                    CommunityMgr.getInstance().requestCommentAdd(comment);
                    keyBar.setExpressionVisible(false);
                    // Hides the emoji panel and sets the soft input to hidden before closing.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    finish();
                }
            } else {
                Reply reply = new Reply();
                reply.setCommentId(commentId);
                reply.setUid(UserDataMgr.getInstance().getUID());
                reply.setUidTo(replyToUid);
                // The default replyId of 0 gives a null replyTo, while 42 gives Long 42.
                reply.setReplyTo(replyId > 0 ? Long.valueOf(replyId) : null);
                reply.setData(content);
                CommunityMgr.getInstance().requestReplyAdd(pid, reply, false);
                keyBar.setExpressionVisible(false);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                finish();
            }
        }

    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            String defaultContent = intent.getStringExtra("extra_default_content");
            String hint = intent.getStringExtra("extra_hint");
            // The default content is shown as a hint, not as text. It wins over hint when both are
            // non-empty.
            if (!TextUtils.isEmpty(defaultContent)) {
                keyBar.getEdtContent().setBTHint(defaultContent);
            } else if (!TextUtils.isEmpty(hint)) {
                keyBar.getEdtContent().setBTHint(hint);
            }
            // Missing extras fall back to type 0, which is a comment, and to ids of 0.
            type = intent.getIntExtra("extra_type", defaultType);
            pid = intent.getLongExtra("extra_pid", 0);
            replyToUid = intent.getLongExtra("extra_reply_to_uid", 0);
            commentId = intent.getLongExtra("extra_comment_id", 0);
            replyId = intent.getLongExtra("extra_reply_id", 0);
            needReplyAdd = intent.getBooleanExtra("extra_need_reply_add", false);
            boolean isExpress = intent.getBooleanExtra("extra_is_express", false);
            // isExpress opens the emoji panel with the soft input hidden; otherwise the keyboard
            // opens with adjust-resize.
            if (isExpress) {
                if (keyBar != null) {
                    keyBar.showExpress();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            } else {
                if (keyBar != null) {
                    keyBar.showKeyBoard();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }
        }
        // Restores the cached draft and puts the cursor at its end. For example, "hello" gives a
        // selection of 5.
        if (!TextUtils.isEmpty(temp_cache_input_content)) {
            if (keyBar != null && keyBar.getEdtContent() != null) {
                keyBar.getEdtContent().setBTText(temp_cache_input_content);
                keyBar.getEdtContent().setSelection(temp_cache_input_content.length());
            }
        }
    }

    /**
     * Extra keys here must match the ones read in handleIntent and onSaveInstanceState.
     */
    public static Intent buildIntent(Context context, String defaultContent, String hint, int type,
                                     long pid, long commentId, long replyId, long replyToUid,
                                     boolean needReplyAdd, boolean isExpress) {
        Intent intent = new Intent(context, FeedsInputActivity.class);
        intent.putExtra("extra_default_content", defaultContent);
        intent.putExtra("extra_is_express", isExpress);
        intent.putExtra("extra_hint", hint);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_pid", pid);
        intent.putExtra("extra_comment_id", commentId);
        intent.putExtra("extra_reply_id", replyId);
        intent.putExtra("extra_reply_to_uid", replyToUid);
        intent.putExtra("extra_need_reply_add", needReplyAdd);
        return intent;
    }

    /**
     * Stamps the current user's uid and the given pid. The content goes in as a one-element JSON
     * array whose single PostData has type 0.
     */
    private Comment buildComment(String content, long pid) {
        Comment comment = new Comment();
        comment.setUid(UserDataMgr.getInstance().getUID());
        comment.setPid(pid);

        List<PostData> list = new ArrayList<>();
        PostData postData = new PostData();
        postData.setType(0);
        postData.setData(content);
        list.add(postData);
        comment.setData(GsonUtil.createGson().toJson(list));

        return comment;
    }
}
