/*
 * Runs a timeline search screen for one baby: it either takes a typed keyword and pages through
 * server search results, or first lists a fixed kind of activity and lets a keyword search narrow
 * it. onActivityCreated reads the bid and search type from the host activity's intent. It then
 * either focuses the search box or fires the first list request through ActivityMgr. Requests are
 * matched to their answers by the ids kept in activityRequestId and timelineRequestId, and the
 * replies arrive on registered message receivers. A refresh reply goes to setActivityItems, which
 * replaces mItems; a load-more reply goes to appendActivityItems, which extends it. savedItems
 * holds the list that was shown before a search, so clearing the box can bring it back, and the
 * remaining receivers keep mItems in step with edits and deletes made elsewhere.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnNormalLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnRecyclerTouchListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.timelinetag.TimelineTagTypeActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on ActiListFragment, from which it takes the shared list state it works on: mItems,
 * mAdapter, mRecyclerListView, mProgress, mEmpty, mAddCommentHelper, mCurBid and mDataChanged.
 */
public class TimelineSearchFragment extends ActiListFragment {
    /**
     * These values arrive in the "act_search_type" intent extra. ALL starts in keyword mode with
     * nothing loaded, while DIARY and AUDIO load a list straight away in onActivityCreated.
     */
    public static final int                         SEARCH_TYPE_ALL     = 0;//时间轴
    public static final int                         SEARCH_TYPE_CALENDER= 1;//日历
    public static final int                         SEARCH_TYPE_PHOTO   = 2;//相册
    public static final int                         SEARCH_TYPE_VIDEO   = 3;//视频
    public static final int                         SEARCH_TYPE_DIARY   = 4;//日志
    public static final int                         SEARCH_TYPE_AUDIO   = 5;//录音
    private EditText                                keyEditText;
    private View                                    lineView;
    private ImageView                               cleanButton;
    private TextView                                searchButton;
    private List<String>                            searchKeys;
    private View                                    promptView;
    /**
     * Holds the last value given to addLitQuickLikeInternal. loadMoreActivities sends a request
     * only while it is 0, so two page loads can never overlap.
     */
    private int                                     loadState;
    /**
     * The trimmed text of the last submitted search. While it is empty the list shows browse
     * results, not search results, and that choice picks the empty-view wording and the load-more
     * branch.
     */
    private String                                  keyword;
    /**
     * A snapshot taken only while no keyword is active, so a chain of searches keeps the list that
     * was on screen before the first one.
     */
    private List<BaseItem>                          savedItems;                 //搜索结果时保存的上一次搜索结果
    /**
     * Passed to requestTimelineSearchList: 15 in ALL mode, 2 for audio and 1 for diary.
     */
    private int                                     requestType;                //搜索发请求的type
    /**
     * The paging offset from the last search response. It is sent as the start of the next search
     * page, so a fresh search always starts again at 0.
     */
    private int                                     activitySearchStart;        //获取更多根据这个值去获取
    private int                                     searchType             = SEARCH_TYPE_ALL;
    /**
     * Stays -1 unless loadSearchKeys sets 9 for diary or 14 for audio.
     */
    private int                                     keysType              = -1;
    /**
     * One shared sentinel row with itemType 3, put at the end of the list when a page came back
     * with 20 or more entries. appendActivityItems strips it before adding a page and hasMore()
     * looks for it.
     */
    private BaseItem                                moreItem               = new BaseItem(3);
    /**
     * Set when the user taps the search box or the clean button, and cleared in onKeyboardHidden.
     * While it is set, onKeyboardShown skips the superclass handling.
     */
    private boolean                                 inputFocused;               //EditText 是否 被点击过
    /**
     * A value of 0 means no request is pending. Any response whose requestId differs from the
     * stored one is ignored, which drops late or foreign replies.
     */
    private int                                     activityRequestId      =  0;
    private int                                     timelineRequestId      = 0;
    /**
     * The first visible row, recorded in onIdea while no keyword is set. updateListView scrolls
     * back to it after a search is cleared.
     */
    private int scrollPosition = -1;//滑动位置

    /**
     * The arguments bundle stays empty because all setup is read from the host activity's intent
     * in onActivityCreated.
     */
    public static TimelineSearchFragment newInstance() {
        Bundle args = new Bundle();
        TimelineSearchFragment fragment = new TimelineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_search_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        promptView = findViewById(R.id.view_prompt);
        lineView = findViewById(R.id.view_line);
        searchButton = (TextView) findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot must come before keyword is overwritten, because saveItemsForSearch
                // copies only while the old keyword is still empty.
                saveItemsForSearch();
                keyword = keyEditText.getText().toString().trim();
                startSearch(keyword);
            }
        });
        ImageView backImageView = (ImageView) findViewById(R.id.back_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty fires afterTextChanged, which hides the clean button
                // and calls updateListView to put back the list from before the search.
                keyEditText.setText("");
                keyEditText.requestFocus();
                inputFocused = true;
                KeyBoardUtils.showSoftKeyBoard(keyEditText);
            }
        });

        keyEditText = (EditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for any other action
                // leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    saveItemsForSearch();
                    keyword = keyEditText.getText().toString().trim();
                    startSearch(keyword);
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean visible = !TextUtils.isEmpty(s);
                updateCleanButton(visible);
            }
        });
        keyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                // ACTION_DOWN is consumed, so the EditText's own touch handling never sees it.
                // Focus and the keyboard are set by hand instead, after the comment bar and
                // expression panel are closed so they don't sit over the keyboard.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if (mAddCommentHelper != null){
                            mAddCommentHelper.setExpressionVisible(false);
                            mAddCommentHelper.setCommentBarVisible(false);
                        }
                        keyEditText.requestFocus();
                        KeyBoardUtils.showSoftKeyBoard(keyEditText);
                        inputFocused = true;
                        return true;
                }
                return false;
            }
        });
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerListView.setLayoutManager(layoutManager);
        // Any touch on the list hides the search keyboard.
        mRecyclerListView.setOnRecyclerTouchListener(new OnRecyclerTouchListener() {
            @Override
            public void onTouch(MotionEvent e) {
                KeyBoardUtils.hideSoftKeyBoard(keyEditText);
            }
        });
        mRecyclerListView.setLoadMoreListener(new OnNormalLoadMoreListener() {
            @Override
            public void onBTMore() {
                loadMoreActivities();
            }
        });
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores clicks whose position falls outside mItems, which can happen when the
                // list is swapped between layout and the click.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item == null) {
                    return;
                }
                // Only activity rows (itemType 1) open the detail screen. The sentinel more row
                // and any other row types do nothing. rowNum is the adapter position, counted with
                // the non-activity rows.
                if (item.itemType == 1) {
                    openComment((ActiListItem) item, false);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("rowNum", String.valueOf(position));
                    addLog("Click", ((ActiListItem)item).logTrackInfoV2, param);
                }
            }
        });
    }

    /**
     * Sends all six shortcut entries to one listener that tells them apart by view identity. It
     * runs at the end of onActivityCreated, after mCurBid is known, because the pregnancy check
     * below needs it.
     */
    private void initEntries() {
        final TextView calendarTv = (TextView) findViewById(R.id.calendar_tv);
        final TextView photoTv = (TextView) findViewById(R.id.photo_tv);
        final TextView videoTv = (TextView) findViewById(R.id.video_tv);
        final TextView tagTv = (TextView) findViewById(R.id.tag_tv);
        final TextView diaryTv = (TextView) findViewById(R.id.diary_tv);
        final TextView audioTv = (TextView) findViewById(R.id.audio_tv);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarTv == v) {
                    openCalendar();
                } else if (photoTv == v){
                    openPhotoAlbum();
                } else if (videoTv == v){
                    openVideoAlbum();
                }else if (diaryTv == v){
                    openDiary();
                } else if (audioTv == v){
                    openAudio();
                } else if (tagTv == v){
                    openTag();
                }
            }
        };
        calendarTv.setOnClickListener(listener);
        photoTv.setOnClickListener(listener);
        videoTv.setOnClickListener(listener);
        diaryTv.setOnClickListener(listener);
        audioTv.setOnClickListener(listener);
        tagTv.setOnClickListener(listener);
        View diaryLine = findViewById(R.id.diary_line);
        // A pregnancy profile hides the audio entry and the divider next to the diary entry.
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            BTViewUtils.setViewInVisible(audioTv);
            BTViewUtils.setViewInVisible(diaryLine);
        } else {
            BTViewUtils.setViewVisible(audioTv);
            BTViewUtils.setViewVisible(diaryLine);
        }
    }

    //埋点字段：Type点击类型，1:日历、2:相册、3:视频、4:日志、5:录音、6:标签
    private void logClickType(String type) {
        // Type codes follow the tracking comment above: 1 calendar, 2 album, 3 video, 4 diary, 5
        // audio and 6 tag.
        HashMap<String, String> param = new HashMap<>();
        param.put("Type", type);
        addLog("Click", null, param);
    }
    private void openCalendar() {
        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 8);
        intent.putExtra("bid", mCurBid);
        startActivity(intent);
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        logClickType("1");
    }
    private void openPhotoAlbum() {
        // The photo and video entries make the same openCloudAlbum call, apart from its fourth
        // argument: 1 here and 2 for video.
        MediaPickerHandler.openCloudAlbum(this, mCurBid,
                6,
                1, -1);
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        logClickType("2");
    }
    private void openVideoAlbum() {
        MediaPickerHandler.openCloudAlbum(this, mCurBid,
                6,
                2, -1);
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        logClickType("3");
    }
    private void openDiary() {
        // Diary and audio open a new screen with this same fragment type, passing the search type
        // that onActivityCreated will read back from the intent.
        ActiListContainerActivity.startTimelineSearch(getActivity(), SEARCH_TYPE_DIARY, mCurBid);
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        logClickType("4");
    }
    private void openAudio() {
        ActiListContainerActivity.startTimelineSearch(getActivity(), SEARCH_TYPE_AUDIO, mCurBid);
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        logClickType("5");
    }

    //点击搜索页标签
    private void openTag() {
        TimelineTagTypeActivity.start(mCurBid, getContext());
        logClickType("6");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // mCurBid and searchType must be read first, because loadSearchKeys below branches on
            // searchType and the baby lookup uses mCurBid.
            mCurBid = getActivity().getIntent().getLongExtra("bid", 0L);
            searchType = getActivity().getIntent().getIntExtra("act_search_type", SEARCH_TYPE_ALL);
        }
        int searchHeight = getResources().getDimensionPixelSize(R.dimen.common_search_view_height);
        searchKeys = loadSearchKeys();
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby != null) {
            mBirthday = mCurrentBaby.getBirthday();
        }
        if (mAddCommentHelper != null) {
            // Gives the comment helper the height of the search bar.
            mAddCommentHelper.setExtraViewH(searchHeight);
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long activityId) {
                    if (mAddCommentHelper != null) {
                        final ActiListItem itemToShare = getActItemById(activityId);
                        mAddCommentHelper.updateCurrentItem(itemToShare);
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }
        // Falls back to the current date when no baby was found, so code that uses mBirthday never
        // sees null.
        if (mBirthday == null){
            mBirthday = new Date();
        }
        initRoot();
        // Resets the loading state to 0, which hides the progress view and the get-more indicator.
        addLitQuickLikeInternal(0);
        updateEmptyView(false, false);
        init();
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        // ALL mode sets the window to a visible keyboard that leaves the layout as it is, focuses
        // the box and shows the prompt, and loads nothing until a search is made. The other modes
        // hide the keyboard, resize the layout and request the first page with refresh set to
        // true, so the answer replaces the list.
        if (searchType == SEARCH_TYPE_ALL) {
            stopAudioPlay(false);
            requestType = 15;
            keyEditText.requestFocus();
            KeyBoardUtils.showSoftKeyBoard(keyEditText);
            inputFocused = true;
            updatePromptView(true);
            keyEditText.setHint(R.string.str_timeline_search_edt_hint);
        } else {
            keyEditText.clearFocus();
            stopAudioPlay(true);
            if (searchType == SEARCH_TYPE_AUDIO) {
                keyEditText.setHint(R.string.str_activity_search_hint3);
                requestType = 2;
                activityRequestId = activityMgr.requestActivitySearchList(mCurBid, true,
                        4);
            }  else if (searchType == SEARCH_TYPE_DIARY) {
                keyEditText.setHint(R.string.str_activity_search_hint2);
                requestType = 1;
                activityRequestId = activityMgr.requestActivitySearchList(mCurBid, true,
                        8);
            }
            // State 1 shows the progress view while the first page loads.
            addLitQuickLikeInternal(1);
            updatePromptView(false);
        }
        initEntries();
    }

    @Override
    public void onIdea() {
        super.onIdea();
        //空搜索内容时，记录列表位置，用于恢复列表原位置
        if (TextUtils.isEmpty(keyword) && mRecyclerListView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                scrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
    }
    /**
     * Chooses a key type from searchType, which onActivityCreated sets first, and fetches the
     * stored search keys of that type from ActivityMgr.
     */
    private List<String> loadSearchKeys() {
        if (searchType == SEARCH_TYPE_DIARY) {
            keysType = 9;
        } else if (searchType == SEARCH_TYPE_AUDIO) {
            keysType = 14;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        return activityMgr.getActivitySearchKeys(keysType);
    }

    /**
     * Returns true as soon as one activity row (itemType 1) is found. A list holding only the
     * sentinel more row counts as empty.
     */
    private boolean hasActivityItems() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setEditCursorVisible(true);
        }
    }
    /**
     * Only sets the window's soft input mode: true gives hidden with resize, false gives visible
     * with adjust-nothing. setActivityItems passes false when a refresh comes back empty.
     */
    private void stopAudioPlay(boolean val) {
        if (val) {
            refreshItemCommentLike(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            refreshItemCommentLike(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private void refreshItemCommentLike(int value) {
        // Does nothing once the fragment is detached from its activity or the activity has no
        // window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(value);
        }
    }

    /**
     * Changes visibility only when the state actually differs. Each time the text becomes empty,
     * updateListView also runs, whether the last character was deleted or the clean button was
     * used.
     */
    private void updateCleanButton(boolean val) {
        if (cleanButton != null) {
            int visibility = cleanButton.getVisibility();
            if (val) {
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            }else {
                if (visibility == View.VISIBLE) {
                    cleanButton.setVisibility(View.GONE);
                }
                updateListView();
            }

        }

    }

    private void exitPage() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        KeyBoardUtils.hideSoftKeyBoard(keyEditText);
        finish();
    }

    private void openComment(ActiListItem item, boolean needScrollToBottom) {
        if (item != null) {
            // If updateAfterMoreComment reports a change, mDataChanged is set, and onResume then
            // rebuilds the adapter when the user comes back.
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", item.actId);
            if (needScrollToBottom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            // Only the first attached file is passed on, as a cached path plus a url.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem file = item.fileItemList.get(0);
                if (file != null) {
                    intent.putExtra("file_name", file.cachedFile);
                    intent.putExtra("url", file.url);
                }
            }
            // The OK result comes back under REQUEST_CODE_COMMENTACTIVITY, and onActivityResult
            // then rebuilds that activity's row from ActivityMgr.
            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    @Override
    public void toActivityDetail(long activityId, boolean needScrollToBottom) {
        ActiListItem item = getActItemById(activityId);
        openComment(item, needScrollToBottom);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and goes through exitPage, so the keyboard is hidden first.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are dropped entirely. The request codes used by editActivity (growth,
        // pregnancy weight and 21) fall through to default and are not acted on here.
        if(resultCode != android.app.Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case CommonUI.REQUEST_CODE_COMMENTACTIVITY:
                long actId = data.getLongExtra("actId", 0);
                refreshActivity(actId);
                break;

            case CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED:
                updateListAfterChangeSecretTip(data);
                break;

            default:
                break;
        }
    }

    //清空搜索内容后刷新列表
    private void updateListView() {
        if (searchType == SEARCH_TYPE_ALL) {
            if (mItems != null) {
                mItems.clear();
            }
            notifyDataChanged();
            updatePromptView(true);
            updateEmptyView(false, false);
        } else {
            keyword = "";
            if (savedItems != null) {
                if (mItems == null) {
                    mItems = new ArrayList<BaseItem>();
                } else {
                    mItems.clear();
                }
                mItems.addAll(savedItems);
            }
            if (mItems == null || mItems.isEmpty()) {
                updateEmptyView(true, false);
            }else {
                updateEmptyView(false, false);
            }
            notifyDataChanged();
            // A failure while scrolling is caught and only printed, so restoring the list never
            // throws out of the text watcher.
            try {
                if(scrollPosition >= 0) {
                    mRecyclerListView.scrollToPosition(scrollPosition);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        updateLineVisibility();

    }
    //保存搜索前的列表
    private void saveItemsForSearch() {
        if (TextUtils.isEmpty(keyword)) {
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            savedItems = new ArrayList<>(mItems);
        }
    }

    /**
     * Shows the divider only while at least one activity row is listed.
     */
    private void updateLineVisibility() {
        if (hasActivityItems()) {
            BTViewUtils.setViewVisible(lineView);
        } else {
            BTViewUtils.setViewInVisible(lineView);
        }
    }

    @Override
    public void editActivity(long activityId) {
        ActiListItem item = getActItemById(activityId);
        if (item != null) {
            // actiType 3 opens growth editing with the record serialized to JSON, and actiType 8
            // opens pregnancy-weight editing. Every other type goes to the general recorder, but
            // only if ActivityMgr still holds the activity.
            if (item.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("add_growth", false);
                String jsonData = GsonUtil.createGson().toJson(item.growthData);
                intent.putExtra("growth_data", jsonData);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
            } else if (item.actiType == 8) {
                Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(
                        getContext(), mCurBid, item.pregnantWeight);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
            } else {
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                com.dw.btime.dto.activity.Activity activity = activityMgr.
                        findActivity(mCurBid, activityId);
                if (activity != null) {
                    // A local activity must first be put into edit state by ActivityMgr. Any
                    // non-zero return code is shown as an error, and the editor is not opened.
                    if (ActivityMgr.isLocal(activity)) {
                        int ret = activityMgr.requestEditLocalActivity(mCurBid, activityId);
                        if (ret != 0) {
                            CommonUI.showError(getContext(), ret);
                            return;
                        }
                    }
                    Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("actId", activityId);
                    intent.putExtra("from_edit", true);
                    intent.putExtra("frommsg", false);
                    intent.putExtra("year", 0);
                    intent.putExtra("month", 0);
                    startActivityForResult(intent, 21);
                }
            }
        }
    }

    /**
     * Builds a new list from a refresh response. Entries that hold an item of kind 4 are skipped,
     * and existing rows with the same actId are reused and updated in place. hasMore counts the
     * raw response before any skips. For example, 20 returned with 3 skipped gives 17 rows plus
     * the more row, while 5 returned gives 5 rows and no more row.
     */
    private void setActivityItems(List<Activity> descList) {
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        boolean hasMore = false;
        if (descList != null) {
            int count = descList.size();
            if (count >= 20) {
                hasMore = true;
            }
            for (int i = 0; i < count; i++) {
                Activity act = descList.get(i);
                if (act != null) {
                    if (Utils.getActiItem(act.getItemList(), 4) != null) {
                        continue;
                    }
                    ActiListItem actiItem = null;
                    if (mItems != null) {
                        // The response id may be null, and V.toLong maps that case to 0 before
                        // comparing.
                        long id = V.toLong(act.getActid(), 0L);
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 1) {
                                ActiListItem item = (ActiListItem) mItems.get(j);
                                if (item.actId == id) {
                                    item.update(act, mCurrentBaby, getContext());
                                    actiItem = item;
                                    // The matched row is removed from the old list, so a second
                                    // response entry with the same id gets a new row instead of
                                    // the same object.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (actiItem == null) {
                        actiItem =
                                new ActiListItem(getContext(), mCurrentBaby, act,
                                        1);
                    }
                    itemList.add(actiItem);
                }
            }
        }
        // The more row is never added on its own, so an all-skipped page still shows the empty
        // view.
        if (!itemList.isEmpty()) {
            if (hasMore) {
                itemList.add(moreItem);
            }
        }
        mItems = itemList;
        mergeBabyDays();
        if (mItems == null || mItems.isEmpty()) {
            stopAudioPlay(false);
            updateEmptyView(true,false);
        } else {
            stopAudioPlay(true);
            updateEmptyView(false, false);
        }
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        updateLineVisibility();
        // A refresh always returns to the top, because the contents have been replaced.
        scrollToTop();

    }

    /**
     * The adapter is made lazily on the first result and is handed the shared audio player. After
     * that, only its items are swapped.
     */
    private void createAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setItems(mItems);
        mAdapter.setAudioPlayer(mAudioPlayer);
        mRecyclerListView.setAdapter(mAdapter);
    }

    private void updateEmptyView(boolean visible, boolean error) {
        // The wording and image follow keyword: a search gives the no-result text and the search
        // image, and no search gives the no-data pair. error is passed through so failures can be
        // shown differently.
        DWViewUtils.setEmptyViewVisibleV2(mEmpty, getContext(), visible, error,
                getResources().getString(!TextUtils.isEmpty(keyword) ?
                        R.string.str_search_no_result : R.string.str_search_list_no_data),
                !TextUtils.isEmpty(keyword) ?
                        R.drawable.ic_search_empty_top_img :
                        R.drawable.ic_empty_no_data);
    }

    /**
     * Adds a load-more page. The trailing sentinel row is removed before the new rows are appended
     * and added back when hasMore is set. For example, 20 rows plus more, with 20 new rows and
     * hasMore true, gives 40 rows plus more. Unlike setActivityItems, rows are always created new,
     * with no matching by actId.
     */
    private void appendActivityItems(List<Activity> descList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType
                    == 3) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (descList != null) {
            for (int i = 0; i < descList.size(); i++) {
                Activity act = descList.get(i);
                if (Utils.getActiItem(act.getItemList(), 4) != null) {
                    continue;
                }
                ActiListItem actiItem =
                        new ActiListItem(getContext(), mCurrentBaby,
                                act, 1);
                mItems.add(actiItem);
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }
        mergeBabyDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        updateLineVisibility();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Answers to keyword searches. Only the pending timelineRequestId is accepted, and the
        // start offset is updated for the next page. Clearing the id afterwards lets startSearch
        // send again.
        registerMessageReceiver("/acti/search/item/list/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == timelineRequestId) {
                    addLitQuickLikeInternal(0);
                    List<Activity> descList = null;
                    boolean hasMore = false;
                    boolean refresh = bundle.getBoolean("refresh", false);
                    if (BaseFragment.isMessageOK(message)) {
                        ActivitySearchRes res = (ActivitySearchRes) message.obj;
                        if (res != null) {
                            activitySearchStart = V.toInt(res.getStart());
                            descList = res.getList();
                            int count = ArrayUtils.getSize(descList);
                            if (count >= 20) {
                                hasMore = true;
                            }
                        }
                    }
                    // On a failed refresh descList stays null, so setActivityItems empties the
                    // list, and the empty view is then switched to its error form.
                    if (refresh) {
                        setActivityItems(descList);
                        if (BaseFragment.isMessageError(message)) {
                            if (mItems == null || mItems.isEmpty()) {
                                updateEmptyView(true, true);
                            }
                        }
                    } else {
                        appendActivityItems(descList, hasMore);
                    }
                    timelineRequestId = 0;
                }

            }
        });

        // Answers to the diary or audio list requests, matched on activityRequestId. They follow
        // the same replace-or-append split, but carry no start offset.
        registerMessageReceiver("/acti/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        Bundle data = message.getData();
                        int requestId = data.getInt("requestId", 0);
                        if (requestId != 0 && requestId == activityRequestId) {
                            addLitQuickLikeInternal(0);
                            boolean hasMore = false;
                            boolean refresh = data.getBoolean("refresh", false);
                            List<Activity> descList = null;
                            if (BaseFragment.isMessageOK(message)) {
                                ActivityListRes res = (ActivityListRes) message.obj;
                                if (res != null) {
                                    descList = res.getList();
                                    int count = ArrayUtils.getSize(descList);
                                    if (count >= 20) {
                                        hasMore = true;
                                    }
                                }
                            }
                            if (refresh) {
                                setActivityItems(descList);
                                if (BaseFragment.isMessageError(message)) {
                                    if (mItems == null || mItems.isEmpty()) {
                                        updateEmptyView(true, true);
                                    }
                                }
                            } else {
                                appendActivityItems(descList, hasMore);
                            }
                            activityRequestId = 0;
                        }
                    }
                });
        // Rebuilds the row of an activity that was changed elsewhere, using ActivityMgr's copy.
        registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle data = message.getData();
                            long id = data.getLong("actid", 0);
                            refreshActivity(id);

                        }
                    }
                });

        //删除
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 1
                                    && ((ActiListItem) mItems.get(i)).actId == actId) {
                                mItems.remove(i);
                                mergeBabyDays();
                                if (!isFragmentVisible()) {
                                    mDataChanged = true;
                                    break;
                                }
                                refreshAdapter(true);
                                break;
                            }
                        }
                    }
                    if ((TextUtils.isEmpty(keyword) && searchType == SEARCH_TYPE_ALL)
                            || (mItems != null && !mItems.isEmpty())) {
                        return;
                    }
                    updateEmptyView(true, false);
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });

        // The growth delete, weight-status and update receivers below show errors only while the
        // fragment is visible, so a background screen never pops a message.
        registerMessageReceiver("/growth/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long actId = bundle.getLong("actid", 0);
                            removeActivity(actId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), message.arg1);
                            }
                        }
                    }
                });

        registerMessageReceiver("/growth/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            GrowthDataRes osRes = (GrowthDataRes) message.obj;
                            // A response without an activity id leaves rcdId at 0 for
                            // refreshActivity.
                            long rcdId = 0;
                            if (osRes != null && osRes.getActivity() != null
                                    && osRes.getActivity().getActid() != null) {
                                rcdId = osRes.getActivity().getActid();
                            }
                            refreshActivity(rcdId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), message.arg1);
                            }
                        }
                    }
                });

        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    if (message.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) message.obj;
                        // Removes the row only when the returned weight status equals 1. Any other
                        // status leaves the list unchanged.
                        if (res.getWeight() != null && res.getWeight().getStatus() != null && res.getWeight().getStatus() == 1) {
                            Bundle bundle = message.getData();
                            long actId = bundle.getLong("actid", 0);
                            removeActivity(actId);
                        }
                    }
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/pregnant/weight/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            PregnantWeightRes res = (PregnantWeightRes) message.obj;
                            long actId = 0;
                            if(res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                                actId = res.getActivity().getActid();
                            }
                            refreshActivity(actId);
                        } else {
                            if (isFragmentVisible()) {
                                CommonUI.showError(getContext(), message.arg1);
                            }
                        }
                    }
                });
    }

    /**
     * 根据活动Id刷新对应活动
     */
    private void refreshActivity(long actId) {
        // Does nothing unless ActivityMgr still holds the activity. The first matching row is
        // replaced by a newly built ActiListItem rather than updated in place, and then the
        // baby-day grouping is merged again.
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity act = activityMgr.findActivity(mCurBid, actId);
        if (act == null) {
            return;
        }
        if (mItems != null) {
            ActiListItem item;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 1) {
                    continue;
                }
                item = (ActiListItem) baseItem;
                if (item.actId == actId) {
                    item = new ActiListItem(getContext(), mCurrentBaby, act,
                            1);
                    mItems.set(i, item);
                    mergeBabyDays();
                    refreshAdapter(true);
                    return;
                }
            }
        }
    }

    /**
     * Removes only the first row with this actId, merges the days again and forces an adapter
     * refresh. An unknown id changes nothing.
     */
    private void removeActivity(long actId) {
        ActiListItem item;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1) {
                    item = (ActiListItem) mItems.get(i);
                    if (item.actId == actId) {
                        mItems.remove(i);
                        mergeBabyDays();
                        refreshAdapter(true);
                        return;
                    }
                }
            }
        }
    }

    private void scrollToTop() {
        if (mRecyclerListView == null) {
            return;
        }
        mRecyclerListView.scrollToPosition(0);
    }

    private void loadMoreActivities() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        // State 0 means idle. With a keyword, the next search page is requested from
        // activitySearchStart with refresh set to false. Without one, the next diary or audio page
        // is requested. ALL mode with no keyword sends nothing. State 3 turns on the get-more
        // indicator until the reply resets the state to 0.
        if (loadState == 0) {
            if (!TextUtils.isEmpty(keyword)) {
                timelineRequestId = activityMgr.requestTimelineSearchList(mCurBid, activitySearchStart, keyword, requestType, false);
                addLitQuickLikeInternal(3);
            } else {
                if (searchType == SEARCH_TYPE_AUDIO) {
                    activityRequestId = activityMgr.requestActivitySearchList(mCurBid, false,
                            4);
                    addLitQuickLikeInternal(3);
                } else if (searchType == SEARCH_TYPE_DIARY) {
                    activityRequestId = activityMgr.requestActivitySearchList(mCurBid, false,
                            8);
                    addLitQuickLikeInternal(3);
                }
            }
        }
    }

    private void refreshAdapter(boolean force) {
        // force skips the mDataChanged check. The flag is cleared only when an adapter exists, so
        // a change made before the first result is still pending afterwards.
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }
    @Override
    protected void notifyDataChanged() {
        refreshAdapter(true);
    }


    //搜索
    private void startSearch(String kw) {
        // An empty keyword shows a tip and sends nothing. While timelineRequestId is non-zero a
        // search is in flight, and any further submit is ignored until its answer arrives.
        if (TextUtils.isEmpty(kw)) {
            CommonUI.showTipInfo(getContext(), R.string.str_treasury_search_key_tip);
        } else {
            try {
                keyEditText.setSelection(kw.length());
                keyEditText.clearFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (timelineRequestId == 0) {
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                timelineRequestId = activityMgr.requestTimelineSearchList(mCurBid, 0, kw,
                        requestType, true);
                addLitQuickLikeInternal(1);
                KeyBoardUtils.hideSoftKeyBoard(keyEditText);
                updatePromptView(false);
                HashMap<String, String> param = new HashMap<>();
                // Logs the keyword field, which both callers set to this same trimmed text just
                // before calling.
                param.put("Key_Words", keyword);
                addLog("Search", null, param);
            }
        }
    }

    private void addLitQuickLikeInternal(int item) {
        // 1 shows progress, 3 turns on the get-more indicator and leaves progress as it is, 2
        // hides progress only, and any other value, 0 in use here, hides progress and turns the
        // get-more indicator off.
        loadState = item;
        if (loadState == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (loadState == 3) {
            setIsGetMore(true);
        } else if (loadState == 2) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
        }
    }

    private void updatePromptView(boolean val) {
        if (promptView != null) {
            if (val) {
                // Changes visibility only when the state actually differs, so repeated calls do
                // nothing.
                if (promptView.getVisibility() == View.INVISIBLE || promptView.getVisibility() == View.GONE) {
                    promptView.setVisibility(View.VISIBLE);
                }
            }else {
                if (promptView.getVisibility() == View.VISIBLE) {
                    promptView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mDataChanged is set while the fragment is hidden, for example by a delete or by opening
        // a comment, and the adapter is rebuilt here once it is visible again.
        if (mDataChanged) {
            refreshAdapter(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchKeys != null) {
            searchKeys.clear();
            searchKeys = null;
        }
        // Browse modes ask ActivityMgr to drop the search list it keeps for this bid. ALL mode
        // leaves it alone.
        if (searchType != SEARCH_TYPE_ALL) {
            BTEngine.singleton().getActivityMgr().removeSearchList(mCurBid);
        }
    }

    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        inputFocused = false;
    }

    @Override
    public void onKeyboardShown(int height) {
        // The superclass handling runs only when the keyboard was not opened by tapping the search
        // box, so typing a search leaves the comment-related keyboard behaviour alone.
        if (!inputFocused) {
            super.onKeyboardShown(height);
        }
    }

    /**
     * requestType, keyword and activitySearchStart are exposed so callers can repeat the current
     * search or page on from it.
     */
    public int getRequestType() {
        return requestType;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getActivitySearchStart() {
        return activitySearchStart;
    }

    public boolean hasMore() {
        // More pages exist exactly when the sentinel row is in the list.
        return ArrayUtils.isNotEmpty(mItems) && mItems.contains(moreItem);
    }

    @Override
    protected void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        if (isMessageOK(msg)) {
            ActivitySearchRes res = (ActivitySearchRes)msg.obj;
            List<Activity> descList = null;
            boolean hasMore = false;
            if (res != null) {
                activitySearchStart = V.toInt(res.getStart());
                descList = res.getList();
                int count = ArrayUtils.getSize(descList);
                if (count >= 20) {
                    hasMore = true;
                }
            }
            appendActivityItems(descList, hasMore);
        }
    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }
    @Override
    public String getPageName() {
        return "Activity_Search";
    }

    @Override
    public int getPageType() {
        // This page type is passed to TimelineAdapter in createAdapter, together with the page
        // name.
        return 4;
    }
}
