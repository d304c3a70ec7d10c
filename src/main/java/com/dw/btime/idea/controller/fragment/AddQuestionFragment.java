/*
 * Drives a screen for writing and publishing a question: a title field and a description field
 * share one emoji key bar, and a popup lists similar questions already asked. Until focus first
 * reaches the description, each title edit (while the description is empty) reschedules a
 * similar-question search 500 ms later. The search reply is matched by request id and shown only
 * while the title still has focus and text. A trailing newline in the title always moves focus to
 * the description, and so does a trailing question mark while automatic search is still on;
 * focusing the description appends a question mark to the title. Submitting checks the trimmed
 * title and sends one add request at a time; the reply either opens a result screen and finishes
 * or shows an error.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.view.CommonEmojiKeyBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.dto.idea.QuestionDataList;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.view.SameQuestionPopupWindow;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddQuestionFragment extends BaseFragment {
    /**
     * Packs the prefilled title, the source tag and the bid into arguments; onActivityCreated
     * reads them back under the same keys, so a key changed here must be changed there too.
     */
    public static AddQuestionFragment newInstance(String defaultTitle, String from, long bid) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_question_title", defaultTitle);
        bundle.putString("extra_question_from", from);
        bundle.putLong("bid", bid);
        AddQuestionFragment fragment = new AddQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    private TitleBarV1 titleBar;
    private EditText titleEt;
    private EditText desEt;
    private ImageView cleanIv;
    /**
     * Id of the outstanding similar-question request, or 0 when none is pending; replies with any
     * other id are ignored, and the search runnable cancels a nonzero one before sending a new
     * one.
     */
    private int sameQuestionRequestId = 0;
    /**
     * Id of the outstanding add request, or 0 when none is pending; submitQuestion refuses to send
     * while it is nonzero, and the add-reply listener resets it.
     */
    private int addQuestionRequestId = 0;
    private SoftKeyInputHelper softKeyInputHelper;
    private CommonEmojiKeyBar emojiKeyBar;
    private SmileyParser smileyParser;
    private View titleLayout;
    private SameQuestionPopupWindow sameQuestionPopup;

    // 标题已跳转到描述输入的次数，大于0时不再自动搜索相似问题
    private int desFocusCount;
    /**
     * SystemClock.elapsedRealtime of the last accepted publish tap, used to drop taps that come
     * within 500 ms of it.
     */
    private long lastClickTime;
    private String from;
    /**
     * Stays -1 unless the arguments carry a bid, whose read also defaults to -1; it is passed
     * unchanged with the add request.
     */
    private long bid = -1L;
    /**
     * Handed to emojiKeyBar.bindEt for the description and checked again in the description's text
     * watcher.
     */
    private int maxDesLength = 2000; //问题描述长度限制
    private int maxTitleLength = 40; //问题长度限制
    /**
     * Checked only on submit, against the trimmed title, while the maximum is enforced during
     * typing by truncation.
     */
    private int minTitleLength = 10;//问题标题最低字数限制

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idea_ask, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parser must be set before the title text is set below, because setText runs the
        // title watcher, which uses smileyParser when it truncates an over-long title.
        initSmiley();
        if (getArguments() != null) {
            //获取带过来的问题标题
            String questionTitle = getArguments().getString("extra_question_title");
            bid = getArguments().getLong("bid", -1L);
            if (titleEt != null && !TextUtils.isEmpty(questionTitle)) {
                // Setting the text fires the title watcher, so a prefilled title can schedule a
                // similar-question search, or move focus to the description if it already ends in
                // a question mark.
                titleEt.setText(questionTitle);
                titleEt.setSelection(questionTitle.length());
            }
            from = getArguments().getString("extra_question_from");
        }
        // Runs after the prefilled title is set, so any increase of desFocusCount made by the
        // watcher or the description focus listener during that setText is reset to 0 here.
        initData();
    }

    @Override
    public String getPageName() {
        return "Idea_Add_Question";
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.ask_question);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                confirmExit();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Taps less than 500 ms after the previous accepted tap are dropped. The wait
                // dialog opens only when submitQuestion actually sent a request; the add-reply
                // listener closes it.
                if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (submitQuestion()) {
                        showBTWaittingDialog(false);
                    }
                }
            }
        });
        titleEt = (EditText) findViewById(R.id.edt_idea_ask_question_title);
        int color = getResources().getColor(R.color.text_prompt_1);
        titleEt.setHintTextColor(color);
        // The title starts focused, which the similar-question reply listener requires before it
        // shows any results.
        titleEt.requestFocus();
        titleLayout = findViewById(R.id.fl_title);
        desEt = (EditText) findViewById(R.id.edt_idea_ask_question_des);
        color = getResources().getColor(R.color.text_prompt_2);
        desEt.setHintTextColor(color);
        cleanIv = (ImageView) findViewById(R.id.img_ask_question_title_clean);
        cleanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleEt != null) {
                    titleEt.setText("");
                    titleEt.requestFocus();
                }
            }
        });
        emojiKeyBar = (CommonEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        softKeyInputHelper = new SoftKeyInputHelper(getActivity());
        emojiKeyBar.setAddPhotoIvVisible(false);
        softKeyInputHelper.attach(false, emojiKeyBar);
        // Both fields share the one emoji bar, each bound with its own length cap.
        emojiKeyBar.bindEt(titleEt, maxTitleLength);
        emojiKeyBar.bindEt(desEt, maxDesLength);

        emojiKeyBar.setCallback(new CommonEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickAddPhoto() {

            }

            @Override
            public void onUpdateWatermark() {
            }
        });

        sameQuestionPopup = (SameQuestionPopupWindow) findViewById(R.id.same_question_popup_window);
        sameQuestionPopup.setPageNameWithId(getPageNameWithId());
        sameQuestionPopup.setOnClickListener(new SameQuestionPopupWindow.OnClickListener() {
            @Override
            public void onJump(String url, String track) {
                jumpToUrl(url);
                HashMap<String, String> map = new HashMap<>();
                if (titleEt != null && titleEt.getText() != null) {
                    map.put("Key_Words", titleEt.getText().toString());
                }
                AliAnalytics.logParentingV3(getPageNameWithId(), "Click", track, map);
            }

            @Override
            public void onAddDesClick() {
                // hidePopup must run first, since it makes the description focusable in touch mode
                // again after showSameQuestions turned that off; only then can requestFocus move
                // focus there.
                hidePopup();
                if (desEt != null) {
                    desEt.requestFocus();
                    emojiKeyBar.onTouchShowSoft();
                }
            }
        });

        // Shared by both fields: on press it asks the emoji bar to show the soft keyboard, and
        // returns false so the EditText still handles the touch itself.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    emojiKeyBar.onTouchShowSoft();
                }
                return false;
            }
        };

        titleEt.setOnTouchListener(touchListener);

        desEt.setOnTouchListener(touchListener);

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (titleEt != null) {
                    // Re-applies smiley spans to the live Editable on every change, so newly
                    // entered text gets its spans at once.
                    SmileyParser.getInstance().addSmileySpans(getContext(), titleEt.getText());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Over the cap, DWUtils.afterBeyondMaxText builds a shortened text from the
                    // cursor position and maxTitleLength; setText then re-enters this watcher with
                    // that text, and the cursor is moved to its end.
                    if (s.length() > maxTitleLength) {
                        String txt = DWUtils.afterBeyondMaxText(titleEt.getSelectionStart(), maxTitleLength, s.toString());
                        titleEt.setText(smileyParser.addSmileySpans(getContext(), txt, false));
                        titleEt.setSelection(txt.length());
                        ConfigCommonUtils.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                    }
                    // The clear button is visible only while the title has text; emptying the
                    // title also closes the popup.
                    if (s.toString().length() > 0) {
                        IdeaViewUtils.setViewVisible(cleanIv);
                    } else {
                        IdeaViewUtils.setViewInVisible(cleanIv);
                        hidePopup();
                    }
                    // A newline in the title means move on to the description: every newline is
                    // stripped, the counter rises so automatic search stops, and focus moves.
                    // Example: "how to sleep\n" becomes "how to sleep" with the cursor at its end.
                    // The return skips the search scheduling below.
                    if (endsWithNewline(s.toString())) {
                        desFocusCount++;
                        String newStr = removeNewlines(s.toString());
                        titleEt.setText(newStr);
                        titleEt.setSelection(newStr.length());
                        hidePopup();
                        desEt.requestFocus();
                        return;
                    }
                    // Automatic search runs only until focus has first reached the description;
                    // after that, title edits never open the popup.
                    if (desFocusCount == 0) {
                        // A title ending in either question mark counts as finished: the pending
                        // search is dropped, an open popup is closed and focus jumps to the
                        // description.
                        if (endsWithQuestionMark(s.toString())) {
                            LifeApplication.mHandler.removeCallbacks(searchSameQuestionRunnable);
                            if (desEt != null) {
                                if (sameQuestionPopup.isShown()) {
                                    hidePopup();
                                }
                                desEt.requestFocus();
                                desFocusCount++;
                            }
                            return;
                        } else {
                            if (desEt != null) {
                                String destr = desEt.getText().toString();
                                // Searches are scheduled only while the description is empty.
                                // Removing before posting keeps one pending search, so fast typing
                                // sends a single request 500 ms after the last change.
                                if (TextUtils.isEmpty(destr)) {
                                    LifeApplication.mHandler.removeCallbacks(searchSameQuestionRunnable);
                                    LifeApplication.mHandler.postDelayed(searchSameQuestionRunnable, 500L);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Exceptions here are printed and swallowed, so a failure while truncating or
                    // moving focus leaves the typed text in place.
                    exception.printStackTrace();
                }
            }
        });

        titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hidePopup();
                }
            }
        });

        desEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Every gain of focus raises the counter and, when the title lacks both marks,
                // appends the idea_chinese_question_mark resource. Example: "why does it cry"
                // becomes that text followed by the mark. An empty title gives null from
                // appendQuestionMark, which setText shows as empty text; the resulting
                // title-watcher run starts no search because the counter is now above 0.
                if (hasFocus) {
                    desFocusCount++;
                    String titleStr = titleEt.getText().toString();
                    if (!endsWithQuestionMark(titleStr)) {
                        String newStr = appendQuestionMark(titleStr);
                        titleEt.setText(newStr);
                    }
                }
            }
        });

        desEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (desEt != null) {
                    SmileyParser.getInstance().addSmileySpans(getContext(), desEt.getText());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same truncation as the title, with maxDesLength as the cap and no exception
                // handling around it.
                if (s.length() > maxDesLength) {
                    String txt = DWUtils.afterBeyondMaxText(desEt.getSelectionStart(), maxDesLength, s.toString());
                    desEt.setText(smileyParser.addSmileySpans(getContext(), txt, false));
                    desEt.setSelection(txt.length());
                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    /**
     * Places the popup under the title area: topMargin is the title layout's current height, and
     * bottomMargin is the expression panel's height plus one pixel when that panel is visible,
     * else 0. While the popup is up the description is not focusable in touch mode; hidePopup
     * undoes that. A null or empty list leaves the screen unchanged.
     */
    private void showSameQuestions(List<QuestionData> questions) {
        if (questions != null && !questions.isEmpty() && sameQuestionPopup != null) {
            int last = 0;
            if (titleLayout != null) {
                last = titleLayout.getHeight();
            }
            if (desEt != null) {
                desEt.setFocusableInTouchMode(false);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sameQuestionPopup
                    .getLayoutParams();
            if (lp != null) {
                lp.topMargin = last;
                sameQuestionPopup.setLayoutParams(lp);
            }
            if (emojiKeyBar != null && emojiKeyBar.getExpression() != null
                    && emojiKeyBar.getExpression().getVisibility() == View.VISIBLE) {
                if (lp != null) {
                    lp.bottomMargin = emojiKeyBar.getExpression().getHeight() + 1;
                    sameQuestionPopup.setLayoutParams(lp);
                }
            } else {
                if (lp != null) {
                    lp.bottomMargin = 0;
                    sameQuestionPopup.setLayoutParams(lp);
                }
            }
            sameQuestionPopup.show(questions);
        }
    }


    /**
     * Does nothing when the popup is already hidden, so description focusability is restored only
     * when this call actually closes the popup.
     */
    private void hidePopup() {
        if (sameQuestionPopup != null && sameQuestionPopup.isShown()) {
            sameQuestionPopup.hide();
            if (desEt != null) {
                desEt.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Only the last character is checked; null or empty input gives false.
     */
    private boolean endsWithNewline(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String last = str.substring(str.length() - 1);
        return TextUtils.equals(last, "\n");
    }

    /**
     * Drops every newline, not just a trailing one; null or empty input gives an empty string.
     */
    private String removeNewlines(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Compares just the final character with two string resources, one per question-mark style, so
     * a resource longer than one character can never match. Null or empty input gives false.
     */
    private boolean endsWithQuestionMark(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String last = str.substring(str.length() - 1);
        return TextUtils.equals(last, getResources().getString(R.string.idea_english_question_mark)) ||
                TextUtils.equals(last, getResources().getString(R.string.idea_chinese_question_mark));
    }

    /**
     * Returns null, not an empty string, for empty input; the description focus listener passes
     * that to setText, while submitQuestion calls this only with a non-empty title.
     */
    private String appendQuestionMark(String str) {
        if (!TextUtils.isEmpty(str)) {
            String qmarkStr = getContext().getResources().getString(R.string.idea_chinese_question_mark);
            str += qmarkStr;
        } else {
            str = null;
        }
        return str;
    }

    private void initData() {
        desFocusCount = 0;
    }

    // 取消上一次相似问题请求后，按当前标题重新请求
    private Runnable searchSameQuestionRunnable = new Runnable() {
        // Runs on LifeApplication.mHandler after the 500 ms delay. The old request is cancelled
        // through BTExecutorService and its id cleared at once, so a late reply to it no longer
        // matches and is ignored; the second check therefore only depends on titleEt.
        @Override
        public void run() {
            if (sameQuestionRequestId != 0) {
                BTExecutorService.execute(new CancelRequestTask(sameQuestionRequestId));
                sameQuestionRequestId = 0;
            }
            if (sameQuestionRequestId == 0 && titleEt != null) {
                String title = titleEt.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    hidePopup();
                    // An empty title sends nothing and leaves the popup as it is.
                    sameQuestionRequestId = IDeaMgr.getInstance().requestSameQuestion(title);
                }
            }
        }
    };

    /**
     * Static nested class holding only the id, so a queued task keeps no reference to the
     * fragment.
     */
    static class CancelRequestTask implements Runnable {
        private int requestId;

        CancelRequestTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void run() {
            IDeaMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The pending search and the outstanding similar-question request are cancelled here.
        LifeApplication.mHandler.removeCallbacks(searchSameQuestionRunnable);
        if (sameQuestionRequestId != 0) {
            IDeaMgr.getInstance().cancelRequest(sameQuestionRequestId);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press; whether the screen closes is left to confirmExit.
        confirmExit();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the description, the emoji bar's comment bar and expression panel, the
        // title and the title bar moves focus to the description and shows the keyboard, but only
        // while the popup is hidden, so taps on the popup are left alone. The event always goes on
        // to the default dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!IdeaViewUtils.isTouchInView(ev, desEt) &&
                    !IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getCommentBar()) &&
                    !IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getExpression()) &&
                    !IdeaViewUtils.isTouchInView(ev, titleEt) &&
                    !IdeaViewUtils.isTouchInView(ev, titleBar)) {
                if (sameQuestionPopup != null && !sameQuestionPopup.isShown()) {
                    desEt.requestFocus();
                    emojiKeyBar.onTouchShowSoft();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/question/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Closed for every add reply, before the id check, even when the id does not
                // match.
                hideBTWaittingDialog();
                // Replies carry their request id in the message data; 0 or a different id means
                // the reply is not for this screen's current request.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == addQuestionRequestId) {
                    addQuestionRequestId = 0;
                    if (isMessageOK(msg)) {
                        //skip sub suc fragment
                        Intent intent = IdeaContainerActivity.buildIntentToAddQuestionResult(getContext());
                        startActivity(intent);
                        finish();
                    } else {
                        // Network failures are reported by the code in arg1; other failures show
                        // the text getErrorInfo takes from the message.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/idea/search/same/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == sameQuestionRequestId) {
                    // Clearing the id marks no search pending, so the next search run does not try
                    // to cancel a finished request.
                    sameQuestionRequestId = 0;
                    if (isMessageOK(msg)) {
                        SearchSameQuestionListRes res = (SearchSameQuestionListRes) msg.obj;
                        if (res != null) {
                            QuestionDataList questionDataList = res.getQuestionDataList();
                            if (questionDataList != null) {
                                List<QuestionData> questions = questionDataList.getList();
                                // The result is dropped if the user has since left the title or
                                // emptied it, so the popup never appears over the description or
                                // an empty title.
                                if (titleEt != null && titleEt.isFocused() && !TextUtils.isEmpty(titleEt.getText().toString())) {
                                    showSameQuestions(questions);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the hint only when the trimmed title is shorter than minTitleLength, and hides the
     * soft keyboard for both fields.
     */
    private void showTitleTooShort() {
        if (titleEt != null && titleEt.getEditableText() != null) {
            // Checks the trimmed length, as submitQuestion does.
            if (titleEt.getEditableText().toString().trim().length() < minTitleLength) {
                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_title_too_short);
                KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEt);
                KeyBoardUtils.hideSoftKeyBoard(getContext(), desEt);
            }
        }
    }

    private void showTitleEmpty() {
        if (titleEt != null) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_enter_question);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEt);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), desEt);
        }
    }

    /**
     * Any text in either field, spaces included since this length is not trimmed, opens a confirm
     * dialog whose positive button logs Cancel and finishes, while the negative button keeps the
     * screen. With both fields empty it logs Cancel and finishes at once.
     */
    private void confirmExit() {
        if ((titleEt != null && titleEt.getEditableText() != null && titleEt.getEditableText().toString().length() > 0) ||
                (desEt != null && desEt.getEditableText() != null && desEt.getEditableText().toString().length() > 0)) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEt);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), desEt);
            DWDialog.showCommonDialog(getContext(), getString(R.string.str_prompt),
                    getString(R.string.question_not_published),
                    R.layout.bt_custom_hdialog, true,
                    getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            trackEvent("Cancel", null, null);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }
            );
        } else {
            trackEvent("Cancel", null, null);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEt);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), desEt);
            finish();
        }
    }

    /**
     * Returns true only when a request was sent, which is what makes the caller open the wait
     * dialog. The title is trimmed before the length check and before sending. Example with
     * minTitleLength 10: "  baby cough " trims to "baby cough", length 10, passes, and gets the
     * question mark appended since it ends with neither mark.
     */
    private boolean submitQuestion() {
        if (addQuestionRequestId != 0) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.question_is_publishing);
            return false;
        }
        String title = null;
        if (titleEt != null && titleEt.getEditableText() != null) {
            title = titleEt.getEditableText().toString().trim();
        }
        if (!TextUtils.isEmpty(title)) {
            if (title.length() >= minTitleLength) {
                if (!endsWithQuestionMark(title)) {
                    title = appendQuestionMark(title);
                }
                String desc = null;
                if (desEt != null && desEt.getEditableText() != null) {
                    desc = desEt.getEditableText().toString();
                }
                Question question = new Question();
                question.setTitle(title);
                question.setUid(UserDataMgr.getInstance().getUID());
                // The description, untrimmed, is sent only when non-empty, as a JSON array holding
                // one ContentData of type 0. If Gson serialization throws, the question is sent
                // without it.
                if (!TextUtils.isEmpty(desc)) {
                    List<ContentData> list = new ArrayList<>();
                    ContentData data = new ContentData();
                    data.setType(0);
                    data.setData(desc);
                    list.add(data);
                    try {
                        question.setData(GsonUtil.createGson().toJson(list));
                    } catch (Exception e) {

                    }
                }
                // Logs Complete with the final title, question mark included, before the request
                // is sent.
                HashMap<String, String> map = new HashMap<>(1);
                map.put("Key_Words", title);
                trackEvent("Complete", null, map);
                // Storing the id blocks any further submit until the add reply arrives and resets
                // it.
                addQuestionRequestId = IDeaMgr.getInstance().requestAddQuestion(question, bid);
                map = new HashMap<>();
                // from is null when the arguments lacked it; the map is logged as it is.
                map.put("From", from);
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Publish", null, map);
                return true;
            } else {
                showTitleTooShort();
            }
        } else {
            showTitleEmpty();
        }
        return false;
    }

    protected void initSmiley() {
        smileyParser = SmileyParser.getInstance();
    }

    private void trackEvent(String action, String label, HashMap<String, String> map) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, label, map);
    }

    /**
     * Empty URLs are ignored. URLs that BTUrl.parser recognises are loaded through loadBTUrl with
     * this page's name; any other URL goes to RouterGoUtils.toHelp.
     */
    private void jumpToUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(url, null, 0, getPageName());
        } else {
            RouterGoUtils.toHelp(getContext(), url);
        }
    }
}
