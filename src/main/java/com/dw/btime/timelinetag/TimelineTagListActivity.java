/*
 * Lets the user pick or type a short timeline tag, optionally marked with the localized first-time
 * prefix, and then passes it on. One of three launchers fills the intent extras that initIntent
 * reads. initDataV1 loads the locally saved tags and asks the activity manager for recommended
 * ones. The broadcast answering that request draws the local tags first, then adds recommended
 * tags whose names are not already local. Tapping a tag chip copies its text into the input box,
 * and confirmTag saves the text, settles the first-time prefix, and either starts the recorder
 * screen or returns the name as the activity result.
 */
package com.dw.btime.timelinetag;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.activity.TagDataListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.SimpleTextWatcher;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, so every chip added by addTagView routes its clicks to
 * onClick.
 */
public class TimelineTagListActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Is 1 only when started through openFromFirstTime. It changes the title, swaps the right
     * title item for a next-step button, picks the empty-input tip, and makes confirmTag start the
     * recorder instead of returning a result.
     */
    private int from;
    private boolean firstTimeChecked;
    private long babyId;
    private long recordTime;
    private FlowLayout tagListLayout;
    private MonitorEditText inputEdit;
    private TextView checkTextView;
    private SimpleTextWatcher textWatcher;
    private List<TagData> localTagList;
    /**
     * Id of the outstanding recommended-tag request; 0 means none is pending, so broadcasts for
     * other or repeated requests are ignored.
     */
    private int recTagRequestId = 0;
    private View progressView;
    /**
     * Position of the tag being edited in the caller's list, or -1 when not editing. It is echoed
     * back unchanged in the result intent.
     */
    private int extraIndex = -1;
    private String extraTagName;

    /**
     * Starts the first-time flow: from is 1 and the checkbox starts checked. No record time is
     * passed, and no result is expected because confirmTag moves on to the recorder itself.
     */
    public static void openFromFirstTime(Activity act, long babyId) {
        try {
            Intent intent = new Intent(act, TimelineTagListActivity.class);
            intent.putExtra("_from", 1);
            intent.putExtra("ft_checked", true);
            intent.putExtra("baby_id", babyId);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the picker for a result. The record time feeds the recommendation request, and
     * firstTimeCheck sets the initial checkbox state.
     */
    public static void open(Activity act, long timeline, boolean firstTimeCheck, long babyId,
                            int requestCode) {
        try {
            Intent intent = new Intent(act, TimelineTagListActivity.class);
            intent.putExtra("record_time", timeline);
            intent.putExtra("ft_checked", firstTimeCheck);
            intent.putExtra("baby_id", babyId);
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the picker to edit an existing tag, and the index and new name come back in the
     * result. The checkbox flag is not passed here, so initDataV1 derives it from the name's
     * prefix.
     */
    public static void edit(Activity act, long timeline, long babyId, String tagName, int index,
                            int requestCode) {
        try {
            Intent intent = new Intent(act, TimelineTagListActivity.class);
            intent.putExtra("record_time", timeline);
            intent.putExtra("extra_timeline_tag_name", tagName);
            intent.putExtra("extra_index", index);
            intent.putExtra("baby_id", babyId);
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.timeline_tag_list;
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras fall back to 0, false, 0, 0, -1 and null, which give the normal flow,
        // unchecked, no baby or record time, not editing, and no preset name.
        from = intent.getIntExtra("_from", 0);
        firstTimeChecked = intent.getBooleanExtra("ft_checked",
                false);
        babyId = intent.getLongExtra("baby_id", 0);
        recordTime = intent.getLongExtra("record_time", 0);
        extraIndex = intent.getIntExtra("extra_index", -1);
        extraTagName = intent.getStringExtra("extra_timeline_tag_name");
    }

    @Override
    public void initViewsV1() {
        setStatusBarFlag(15);
        checkTextView = (TextView) findViewById(R.id.ft_check_tv);
        inputEdit = (MonitorEditText) findViewById(R.id.ft_input);
        progressView = findViewById(R.id.progress);
        tagListLayout = (FlowLayout) findViewById(R.id.tag_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(from == 1 ? R.string.str_ft_title : R.string.str_ft_tag_title);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleBarBackgroundColor(0);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                confirmTag();
            }
        });
        // In the first-time flow, the default right item is replaced by a labelled next-step
        // button.
        if (from == 1) {
            titleBar.removeRight();
            titleBar.addRightButton(getResources().getString(R.string.select_next_step), R.drawable.bg_title_bar_right,
                    getResources().getColor(R.color.text_white));
        }

        // The watcher is bound to the input with a 12-character limit and a toast text quoting
        // that same 12.
        textWatcher = new SimpleTextWatcher(this);
        textWatcher.bindEt(inputEdit);
        textWatcher.setMaxLen(12);
        textWatcher.setToast(getResources().getString(R.string.str_max_input_len,
                12));
        inputEdit.addTextChangedListener(textWatcher);

        checkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and redraws the icon. The logged Status property is 1 when the
                // box is now checked and 0 when it is not.
                firstTimeChecked = !firstTimeChecked;
                updateCheckIcon();

                HashMap<String, String> prop = new HashMap<String, String>();
                if (firstTimeChecked) {
                    prop.put("Status", "1");
                } else {
                    prop.put("Status", "0");
                }
                addLog("Switch", null, prop);
            }
        });

        inputEdit.requestFocus();
    }

    @Override
    public void initDataV1() {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        // Local tags are read here but only drawn when the recommendation response arrives, so
        // both sets appear together.
        localTagList = mgr.getLocalTagDataList(babyId);
        recTagRequestId = mgr.requestRecTagList(babyId, recordTime);
        showLoading(true);

        // When editing, a name that begins with the first-time prefix turns the checkbox on, and
        // only the remainder goes into the input. A name equal to the prefix alone is kept whole.
        // For example, with prefix P, the name "Pwalk" becomes checked with the text "walk", and
        // the cursor is put at the end.
        if (extraIndex >= 0 && !TextUtils.isEmpty(extraTagName)) {
            String first_time = getResources().getString(R.string.str_add_new_first_time);
            String tagName = extraTagName;
            if (extraTagName.startsWith(first_time)) {
                firstTimeChecked = true;
                if (!extraTagName.equals(first_time))
                    tagName = extraTagName.replaceFirst(first_time, "");
            }
            BTViewUtils.setTextView(inputEdit, tagName);

            try {
                inputEdit.setSelection(tagName.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the edit branch, which may have turned the flag on, so the icon matches the
        // final state.
        updateCheckIcon();
    }

    /**
     * Clears the layout first, so calling it again never duplicates chips. Null tags and tags
     * without a name are skipped.
     */
    private void renderTags(List<TagData> tags) {
        if (tagListLayout != null) {
            tagListLayout.removeAllViews();
            for (TagData tag : tags) {
                if (tag != null && !TextUtils.isEmpty(tag.getName())) {
                    addTagView(tag);
                }
            }
        }
    }

    private void addTagView(TagData tag) {
        if (tagListLayout != null) {
            // Each chip gets a 12dp left and top margin in the flow layout and sends its clicks to
            // this activity.
            int margin = BTScreenUtils.dp2px(this, 12);
            MonitorTextView tagView = (MonitorTextView) LayoutInflater.from(this).inflate(R.layout.timeline_tag_item_view,
                    tagListLayout, false);
            tagView.setText(tag.getName());
            tagView.setOnClickListener(this);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.topMargin = margin;
            tagListLayout.addView(tagView, params);
        }
    }

    /**
     * Appends recommended tags after the local ones. It stops as soon as the flow layout reports
     * it is over its limit and skips names already present in the local list.
     */
    private void addNewTags(List<TagData> tags) {
        if (tags == null || tags.isEmpty())
            return;
        for (TagData tag : tags) {
            if (tag != null && !TextUtils.isEmpty(tag.getName())) {
                if (tagListLayout != null && tagListLayout.isOverNum())
                    break;
                if (isNewTag(tag))
                    addTagView(tag);
            }
        }
    }

    /**
     * Uses an exact, case-sensitive name match against the local list; with no local tags, every
     * tag counts as new.
     */
    private boolean isNewTag(TagData tag) {
        if (localTagList == null || localTagList.isEmpty())
            return true;
        for (TagData localTag : localTagList) {
            if (localTag != null && !TextUtils.isEmpty(localTag.getName())) {
                if (TextUtils.equals(localTag.getName(), tag.getName()))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // In this code only tag chips register this listener. The chip's text replaces the input,
        // the cursor moves to its end, and the tag name is logged.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String tagValue = tv.getText() != null ? tv.getText().toString() : null;
            if (tagValue != null) {
                BTViewUtils.setTextView(inputEdit, tagValue);
                try {
                    inputEdit.setSelection(tagValue.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap<String, String> prop = new HashMap<String, String>();
                prop.put("itemType", "actiTagName");
                prop.put("itemId", tagValue);
                addLog("Click", null, prop);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textWatcher != null) {
            textWatcher.unBind();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/tag/rec/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the response to the current request is handled. Clearing the id afterwards
                // turns later copies of the broadcast into no-ops.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == recTagRequestId) {
                    showLoading(false);
                    recTagRequestId = 0;
                    // Local tags are drawn even when the request failed, so saved tags still
                    // appear. Recommended tags are added only on success.
                    if (localTagList != null && !localTagList.isEmpty()) {
                        renderTags(localTagList);
                    }
                    if (isMessageOK(msg)) {
                        TagDataListRes res = (TagDataListRes) msg.obj;
                        if (res != null) {
                            addNewTags(res.getList());
                        }
                    }
                }
            }
        });
    }

    private void updateCheckIcon() {
        if (checkTextView != null) {
            int iconId = firstTimeChecked ? R.drawable.ic_ft_checked : R.drawable.ic_ft_unchecked;
            checkTextView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        }
    }

    private void showLoading(boolean show) {
        DWViewUtils.displayLoading(progressView, show);
    }

    private void exitPage() {
        KeyBoardUtils.hideSoftKeyBoard(inputEdit);
        finish();
    }

    // Removes leading occurrences of the prefix, giving up after a few rounds
    private String stripRepeatedPrefix(String source, String prefix) {
        // The counter ends the loop after 11 removals. For example, with prefix P, "PPPx" becomes
        // "x" after three rounds, while a string with more than 11 leading copies keeps the extra
        // ones.
        int i = 0;
        while (source.startsWith(prefix)) {
            source = source.replaceFirst(prefix, "");
            i++;
            if (i > 10)
                break;
        }

        return source;
    }

    private void confirmTag() {
        // Surrounding whitespace is trimmed first. Empty input shows the tip for the current flow
        // and keeps the page open.
        String input = inputEdit != null && inputEdit.getText() != null
                ? inputEdit.getText().toString().trim()
                : null;
        if (input == null || input.length() == 0) {
            CommonUI.showTipInfo(this, from == 1 ? R.string.str_timeline_tag_ft_empty_tip
                    : R.string.str_timeline_tag_empty_tip);
            return;
        }

        // The trimmed text is saved as a local tag, stamped with the current time, before any
        // prefix handling changes it.
        List<TagData> list = new ArrayList<TagData>();
        TagData tag = new TagData();
        tag.setName(input);
        tag.setUpdateTime(System.currentTimeMillis());
        list.add(tag);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        mgr.saveLocalTagList(list, babyId);

        // When checked, leading repeats are stripped and one prefix is put back, so "PPx" and "x"
        // both become "Px". When unchecked, text typed with the prefix is collapsed the same way,
        // and any other text is left unchanged.
        if (firstTimeChecked) {
            String first_time = getResources().getString(R.string.str_add_new_first_time);
            input = stripRepeatedPrefix(input, first_time);
            if (!input.startsWith(first_time)) {
                input = first_time + input;
            }
        } else {
            String first_time = getResources().getString(R.string.str_add_new_first_time);
            if (input.startsWith(first_time)) {
                input = stripRepeatedPrefix(input, first_time);
                if (!input.startsWith(first_time)) {
                    input = first_time + input;
                }
            }
        }

        // The keyboard is hidden before leaving on either path.
        KeyBoardUtils.hideSoftKeyBoard(inputEdit);
        // The first-time flow opens the recorder with the baby id, the tag name and action type
        // 11, then closes. Otherwise the edit index and the tag name go back to the caller with
        // RESULT_OK.
        if (from == 1) {
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("extra_timeline_tag_name", input);
            intent.putExtra("action_type", 11);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_index", extraIndex);
            intent.putExtra("extra_timeline_tag_name", input);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "TagData_List";
    }

    /**
     * Analytics events carry the page name with id from the base class along with the given
     * action, label and properties.
     */
    protected void addLog(String action, String label, HashMap<String, String> prop) {
        AliAnalytics.logActivityV3(getPageNameWithId(), action, label, prop);
    }
}
