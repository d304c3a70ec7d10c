/*
 * Shows a trial report form for an event topic, in one of two modes. A reportId above zero loads
 * an existing report from EventMgr and shows it read-only. Otherwise a default report becomes an
 * editable form for scores, two texts and up to eight photos. Adding a photo runs pickPhoto, then
 * onActivityResult (request 201), then the MediaResultHandler, then onMediaParamsSelected,
 * uploadPhoto and onPhotoUploaded, which appends to the shared photos list that photoZone mirrors.
 * submitReport validates the form, builds a TrialReport and sends it through EventMgr. The
 * receiver for the add message ends the request: it finishes with RESULT_OK on success or shows
 * the error.
 */
package com.dw.btime.event.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.AutoFixedAddCareThumbView;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialScore;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.event.R;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.view.EventReportRadioBar;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaResultHandler;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the photo zone's add and thumbnail callbacks, and the media picker's selection
 * callback, routed through mediaResultHandler.
 */
public class EventCreateReportActivity extends BaseActivity implements AutoFixedThumbBaseView.OnThumbClickListener,
        OnMediaParamsSelectedListener {

    /**
     * Values sent as the report's shareToCommunity field: 0 when the share box is checked, 1 when
     * it is not.
     */
    public static final int S_SHARE_TO_COMMUNITY = 0;
    public static final int S_SHARE_TO_COMMUNITY_NOT = 1;

    private long topicId;
    private long reportId;
    private EventTopic topic;
    private String topicLabel;
    /**
     * Set to true only in onCreate when no reportId above zero was given, meaning a new report. It
     * decides the layout mode in bindReport and whether createScoreBar makes the bars editable.
     */
    private boolean editable = false;

    private TextView nameText;
    private LinearLayout radioLayout;
    private EditText experienceEdit;
    private EditText advantageEdit;
    private AutoFixedAddCareThumbView photoZone;
    /**
     * Photos attached to the report being written. It is saved to instance state as JSON, replaced
     * wholesale by the large-view result, and set back to null when the last photo is deleted.
     * photoZone is refreshed from it after each change.
     */
    private ArrayList<AutoFixedImgItem> photos = null;
    private View bottomBar;
    private TextView submitView;
    private View progressView;
    private View uploadPromptView;
    private View marginView;
    private LinearLayout photoLayout;
    private TextView experienceCountView;
    private TextView advantageCountView;

    private View shareReportView;
    private CheckBox shareReportCheckBox;

    private int screenWidth;

    /**
     * Task id of the one upload whose result is still accepted, or 0 when none is pending. A newer
     * upload overwrites it, so the callback of an earlier upload is ignored.
     */
    private int uploadTaskId = 0;
    private MediaResultHandler mediaResultHandler;

    /**
     * Blocks a second submit while a request is in flight. It is cleared on each validation
     * failure and when the server response arrives.
     */
    private boolean submitting = false;
    private boolean backKeyPressed = false;
    /**
     * Compared with S_SHOW_REPORT_VISIBLE (0) in bindReport. It starts at 1, so the share row
     * stays hidden unless a new report's topic returns 0.
     */
    private int shareReportState = S_SHARE_TO_COMMUNITY_NOT;
    public static final int S_SHOW_REPORT_VISIBLE = 0;
    public static final int S_SHOW_REPORT_GONE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF0000);
        // The handler is created before anything else, and this activity is set as its listener.
        // That way a picker result delivered to onActivityResult under request 201 ends up in
        // onMediaParamsSelected.
        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);
        TrialReport report = null;
        // After recreation the ids come from saved state rather than the intent, and photos are
        // rebuilt from JSON. If parsing throws, photos stays null and the form starts without
        // photos.
        if (savedInstanceState != null) {
            topicId = savedInstanceState.getLong("event_topic_id", 0);
            reportId = savedInstanceState.getLong("event_report_id", 0);
            String photoJson = savedInstanceState.getString("photo");
            if (!TextUtils.isEmpty(photoJson)) {
                Gson gson = GsonUtil.createGson();
                try {
                    photos = gson.fromJson(photoJson, new TypeToken<List<AutoFixedImgItem>>() {}.getType());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            topicId = getIntent().getLongExtra("event_topic_id", 0);
            reportId = getIntent().getLongExtra("event_report_id", 0);
        }
        // Full display width in pixels. computePhotoSize uses it for photo widths, and
        // createScoreBar passes it to each bar's title.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // An existing report is looked up by topic and report id. A new report instead starts from
        // the manager's default report and also takes the topic's label and share setting. topic,
        // topicLabel and editable are not saved in the instance state; they are derived again here
        // from the ids.
        if (reportId > 0) {
            report = EventMgr.getInstance().getTrialReport(topicId, reportId);
        } else {
            report = EventMgr.getInstance().getDefaultReport();
            topic = EventMgr.getInstance().getEventTopic(topicId);
            if (topic != null) {
                topicLabel = topic.getTopicLabel();
                shareReportState = topic.getShareReport();
            }
            editable = true;
        }

        // With no report to show, the activity closes before any layout is set, so no view field
        // is ever assigned.
        if (report == null) {
            finish();
            return;
        }
        setContentView(R.layout.event_create_report);

        initTitleBar();
        bindReport(report);
        // Keeps the full-screen progress view hidden at start. Upload feedback uses
        // uploadPromptView instead.
        setProgressState(PROGRESS_STATE_NONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the photo list and detaches this activity from the media handler's listener when
        // the screen is destroyed.
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (mediaResultHandler != null) {
            mediaResultHandler.setMediaParamsSelectedListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records that the back key went down here; onKeyUp checks this flag.
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back acts only when its key-down also reached this activity, so a stray key-up does not
        // trigger the discard check. super.onKeyUp is never called, so back is decided only by
        // onBackClick, and every key-up is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                backKeyPressed = false;
                onBackClick();
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the ids and photos under the same keys onCreate reads back. The topic data and
        // edit mode are not stored, because onCreate derives them again from the ids.
        super.onSaveInstanceState(outState);
        outState.putLong("event_topic_id", topicId);
        outState.putLong("event_report_id", reportId);
        if (photos != null) {
            Gson gson = GsonUtil.createGson();
            outState.putString("photo", gson.toJson(photos));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initTitleBar(){
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_event_report_title);
        // The title bar's left item goes through the same discard check as the back key.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
    }

    /**
     * Looks up every view, adds one score bar per non-null TrialScore and fills in the texts, then
     * configures either the editable layout or the read-only photo stack. It runs once from
     * onCreate, after setContentView.
     */
    private void bindReport(final TrialReport report) {
        progressView = findViewById(R.id.progress);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView progressText = (TextView) findViewById(R.id.tv_favorite_state);
        progressText.setText(R.string.str_forum_post_uploading);
        nameText = (TextView) findViewById(R.id.tv_name);
        if (report != null && !TextUtils.isEmpty(report.getTrialTitle())) {
            nameText.setText(report.getTrialTitle());
        } else {
            nameText.setText("");
        }
        radioLayout = (LinearLayout) findViewById(R.id.view_radio);

        List<FileData> photosList = null;
        List<TrialScore> scoreList = null;
        if (report != null) {
            scoreList = report.getTrialScores();
        }

        // The first bar gets only side margins; each later bar also gets a top margin so the bars
        // are spaced apart. The score area is hidden entirely when the report has no scores.
        if (scoreList != null && !scoreList.isEmpty()) {
            int halfMargin = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dlp.leftMargin = halfMargin;
            dlp.rightMargin = halfMargin;

            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mlp.leftMargin = halfMargin;
            mlp.rightMargin = halfMargin;
            mlp.topMargin = getResources().getDimensionPixelSize(R.dimen.event_report_radio_top_marin);

            radioLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < scoreList.size() ; i++) {
                TrialScore score = scoreList.get(i);
                if (score == null) {
                    continue;
                }
                EventReportRadioBar b = createScoreBar(score);
                if (b != null) {
                    // The check uses the list index, so the layout without a top margin goes to
                    // the bar built from index 0.
                    if (i == 0) {
                        radioLayout.addView(b, dlp);
                    } else {
                        radioLayout.addView(b, mlp);
                    }
                }
            }
        } else {
            radioLayout.setVisibility(View.GONE);
        }

        experienceEdit = (EditText) findViewById(R.id.et_exp);
        advantageEdit = (EditText) findViewById(R.id.et_advance);
        experienceCountView = (TextView) findViewById(R.id.tv_exp_count);
        advantageCountView = (TextView) findViewById(R.id.tv_advance_count);
        bottomBar = findViewById(R.id.bottom_bar);
        submitView = (TextView) bottomBar.findViewById(R.id.tv_submit);
        photoLayout = (LinearLayout) findViewById(R.id.view_photo);
        marginView = findViewById(R.id.view_margin);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
        experienceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text is limited to 1000 characters. Longer input is shortened by
                // afterBeyondMaxText using the cursor position, the cursor is moved to the end,
                // and a tip is shown. setText calls this watcher again with the shortened text,
                // which updates the counter if it fits.
                int maxLen = 1000;
                if (s.length() > maxLen) {
                    String temp = ConfigUtils.afterBeyondMaxText(experienceEdit.getSelectionStart(),
                            maxLen, s.toString());
                    experienceEdit.setText(temp);
                    experienceEdit.setSelection(temp.length());
                    ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                            R.string.str_comment_text_count_limit);
                } else {
                    // The counter shows the current length out of 1000; for example 12 characters
                    // shows "12/1000".
                    int len = s.toString().length();
                    updateExperienceCount(len);
                }
            }
        });

        advantageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 1000-character limit and trimming rule as the experience field.
                int maxLen = 1000;
                if (s.length() > maxLen) {
                    String temp = ConfigUtils.afterBeyondMaxText(advantageEdit.getSelectionStart(),
                            maxLen, s.toString());
                    advantageEdit.setText(temp);
                    advantageEdit.setSelection(temp.length());
                    ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                            R.string.str_comment_text_count_limit);
                } else {
                    int len = s.toString().length();
                    updateAdvantageCount(len);
                }
            }
        });

        // Prefilling happens after the watchers are attached, so the counters already match the
        // prefilled length.
        if (report != null && !TextUtils.isEmpty(report.getTrialExperience())) {
            experienceEdit.setText(report.getTrialExperience());
            experienceEdit.setSelection(report.getTrialExperience().length());
        }

        if (report != null && !TextUtils.isEmpty(report.getAdvantage())) {
            advantageEdit.setText(report.getAdvantage());
            advantageEdit.setSelection(report.getAdvantage().length());
        }

        shareReportView = findViewById(R.id.share_report_fl);
        shareReportCheckBox = (CheckBox) findViewById(R.id.share_report_cb);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the checkbox icon
        // is given a 17dp square first.
        Drawable drawable = getResources().getDrawable(R.drawable.checkbox_event_report_selector);
        drawable.setBounds(0, 0,
                BTScreenUtils.dp2px(EventCreateReportActivity.this, 17),
                BTScreenUtils.dp2px(EventCreateReportActivity.this, 17));
        shareReportCheckBox.setCompoundDrawables(drawable, null, null, null);
        shareReportCheckBox.setBackground(null);
        //判断是否要展示同步分享到社区的状态
        if (shareReportState == S_SHOW_REPORT_VISIBLE) {
            DWViewUtils.setViewVisible(shareReportView);
        } else {
            DWViewUtils.setViewGone(shareReportView);
        }

        // The photo zone is inflated from its stub only in editable mode, so photoZone stays null
        // in read-only mode; later code checks it for null. Read-only mode removes the line limit
        // so the whole text shows, and it shows the report's own photos as a vertical stack.
        if (editable) {
            setMarginVisible(true);
            setBottomBarVisible(true);
            advantageEdit.setEnabled(true);
            experienceEdit.setEnabled(true);
            experienceEdit.setMaxLines(5);
            advantageEdit.setMaxLines(5);
            if (!TextUtils.isEmpty(topicLabel)) {
                experienceEdit.setHint(topicLabel);
                advantageEdit.setHint(topicLabel);
            }
            initPhotoZone();
            setCountViewsVisible(true);
        } else {
            setMarginVisible(false);
            setBottomBarVisible(false);
            setCountViewsVisible(false);
            advantageEdit.setEnabled(false);
            experienceEdit.setMaxLines(Integer.MAX_VALUE);
            advantageEdit.setMaxLines(Integer.MAX_VALUE);
            experienceEdit.setEnabled(false);
            if (report != null) {
                photosList = report.getPhotos();
            }
            if (photosList != null && !photosList.isEmpty()) {
                setPhotoLayoutVisible(true);
                addPhotoViews(photosList);
            } else {
                setPhotoLayoutVisible(false);
            }
        }
    }

    /**
     * Adds one full-width ImageView per non-null photo. A single photo gets only a bottom margin.
     * With several photos, the first has no top margin, middle ones have a top margin, and the
     * last has both top and bottom margins.
     */
    private void addPhotoViews(List<FileData> files) {
        int hmargin = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        for (int i = 0; i < files.size() ; i++) {
            FileData fileData = files.get(i);
            if (fileData == null) {
                continue;
            }

            int[] size = computePhotoSize(V.ti(fileData.getWidth()),
                    V.ti(fileData.getHeight()), screenWidth);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size[0], size[1]);
            if (files.size() <= 1) {
                lp.topMargin = 0;
                lp.bottomMargin = hmargin;
            } else {
                if (i == 0) {
                    lp.topMargin = 0;
                } else if (i == files.size() - 1) {
                    lp.topMargin = hmargin;
                    lp.bottomMargin = hmargin;
                } else {
                    lp.topMargin = hmargin;
                }
            }
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            ImageView photoView = new ImageView(this);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoLayout.addView(photoView, lp);
            loadPhoto(fileData, size[0], size[1], photoView);
        }
    }

    /**
     * Width is the screen width minus the two side margins, and height keeps the photo's aspect
     * ratio. For example, a 1080 screen with 30 margins gives a width of 1020, and a 2000x1500
     * photo gives 1020*1500/2000 = 765. A non-positive source width or result falls back to a
     * square.
     */
    private int[] computePhotoSize(int w, int h, int screenWidth) {
        int[] result = new int[2];
        result[0] = screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        if (w > 0) {
            result[1] = result[0] * h / w;
        }else {
            result[1] = result[0];
        }
        if (result[1] <= 0) {
            result[1] = result[0];
        }
        return result;
    }

    /**
     * Asks for fit-in URLs sized to the view: index 0 is the default URL and index 1 the large
     * one. A placeholder colour is shown before the image loader fills the view.
     */
    private void loadPhoto(FileData fd, int w, int h, final ImageView view) {
        if (fd == null || view == null) {
            return;
        }
        String[] urlArray = DWImageUrlUtil.getFitinImageUrl(fd, w, h, true);
        String defaultUrl = null;
        String bigUrl = null;
        if (urlArray != null) {
            defaultUrl = urlArray[0];
            bigUrl = urlArray[1];
        }

        setPhotoThumb(view, null);
        ImageLoaderUtil.loadImage(this, defaultUrl, bigUrl, 2,
                w, h, view);
    }

    private void setPhotoThumb(ImageView view, Bitmap bmp) {
        if(view == null) {
            return;
        }
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            view.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * Inflated without a parent, so the bar's layout params come from the addView call in
     * bindReport. A missing score starts the bar at 0, which allScoresSet treats as unset.
     */
    private EventReportRadioBar createScoreBar(TrialScore score) {
        if (score == null) {
            return null;
        }
        EventReportRadioBar bar = (EventReportRadioBar) LayoutInflater.from(this).inflate(R.layout.event_report_radio_bar, null);
        bar.setSid(score.getId());
        bar.setTitle(score.getScoreFactor(), screenWidth);
        bar.updateSeekBar(score.getScore() != null ? score.getScore() : 0);
        bar.setEditable(editable);
        return bar;
    }

    /**
     * Shows or hides the upload prompt with a fade. The current visibility is checked first, so
     * repeated calls don't restart the animation. Hiding uses INVISIBLE, which keeps the prompt's
     * space in the layout.
     */
    private void setProgressVisible(boolean visible) {
        if (uploadPromptView != null) {
            if (visible) {
                if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    private void setCountViewsVisible(boolean isVisible){
        if(experienceCountView != null){
            if(isVisible){
                DWViewUtils.setViewVisible(experienceCountView);
            }else{
                DWViewUtils.setViewGone(experienceCountView);
            }
        }
        if(advantageCountView != null){
            if(isVisible){
                DWViewUtils.setViewVisible(advantageCountView);
            }else{
                DWViewUtils.setViewGone(advantageCountView);
            }
        }
    }

    private void setBottomBarVisible(boolean isVisible){
        if(bottomBar != null){
            if(isVisible){
                DWViewUtils.setViewVisible(bottomBar);
            }else{
                DWViewUtils.setViewGone(bottomBar);
            }
        }
    }

    private void setMarginVisible(boolean isVisible){
        if(marginView != null){
            if(isVisible){
                DWViewUtils.setViewVisible(marginView);
            }else{
                DWViewUtils.setViewGone(marginView);
            }
        }
    }

    private void setPhotoLayoutVisible(boolean isVisible){
        if(photoLayout != null){
            if(isVisible){
                DWViewUtils.setViewVisible(photoLayout);
            }else{
                DWViewUtils.setViewGone(photoLayout);
            }
        }
    }

    private void updateExperienceCount(int len) {
        if(experienceCountView != null) {
            experienceCountView.setText(len + "/1000");
        }
    }

    private void updateAdvantageCount(int len){
        if(advantageCountView != null) {
            advantageCountView.setText(len + "/1000");
        }
    }

    /**
     * States for setProgressState, which maps each one to the visibility of progressView.
     */
    private final static int PROGRESS_STATE_NONE = 0;
    private final static int PROGRESS_STATE_NORMAL = 1;
    private final static int PROGRESS_STATE_ERR = 2;
    private final static int PROGRESS_STATE_COMPLETE = 3;

    private void setProgressState(int state) {
        switch (state) {

            case PROGRESS_STATE_NORMAL:
                progressView.setVisibility(View.VISIBLE);
                break;

            case PROGRESS_STATE_ERR:
                progressView.setVisibility(View.GONE);
                break;

            case PROGRESS_STATE_COMPLETE:
                // leaves the progress view as it is
                break;

            case PROGRESS_STATE_NONE:
            default:
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A ViewStub can be inflated only once. This is called only from bindReport's editable branch,
     * which runs once per onCreate. Photos restored from saved state are handed to the new zone at
     * once.
     */
    private void initPhotoZone(){
        ViewStub viewStub = (ViewStub) findViewById(R.id.photo_zone);

        photoZone = (AutoFixedAddCareThumbView) viewStub.inflate();
        photoZone.setMaxPhotoCount(8);
        photoZone.setListener(this);
        photoZone.setImgFiles(photos);
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Every response clears the submit guard and dismisses the waiting dialog. Success returns
        // RESULT_OK to the caller and closes the screen. Failure shows the error for the code in
        // arg1 and leaves the form open for another try.
        registerMessageReceiver("/event/trial/report/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                submitting = false;
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(message)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ConfigCommonUtils.showError(EventCreateReportActivity.this, message.arg1);
                }
            }
        });
    }

    /**
     * Back from an editable form with any score, text or photo asks for confirmation first. A
     * read-only report, or an empty form, closes at once after hiding the keyboard.
     */
    private void onBackClick(){
        if(editable && hasUnsavedContent()){
            showDiscardDialog();
        } else {
            hideKeyboard(experienceEdit);
            finish();
        }
    }

    private void showDiscardDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_event_report_back_prompt
                , R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        hideKeyboard(experienceEdit);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void pickPhoto(){
        // Stops with a prompt when storage is low, before the picker opens.
        if(DWUtils.isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        try {
            // Opens the router's media picker for a single photo, with no thumb bar and no editor.
            // Request code 201 is what onActivityResult hands to mediaResultHandler. A missing
            // target activity shows a tip instead.
            Intent intent = QbbRouter.with(this).build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("need_thumb_bar", false);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", false);
            intent.putExtra("selected_quality_type", -1);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("bid", 0);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("extra_single_preview", true);
            intent.putExtra("force_hide_select_overlay", false);
            startActivityForResult(intent, 201);
        }catch (ActivityNotFoundException e){
            DWCommonUtils.showTipInfo(this, getString(R.string.no_app));
        }
    }

    /**
     * An empty path is ignored. The upload listener's result is posted with runOnUiThread before
     * it touches views or the photo list. The returned task id becomes the only one
     * onPhotoUploaded will accept.
     */
    private void uploadPhoto(String path, final Uri uri) {
        if (!TextUtils.isEmpty(path)) {
            uploadTaskId = EventMgr.getInstance().uploadReportImg(path, new EventMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int errorCode, final int taskid, final String path, final FileData fdata) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPhotoUploaded(errorCode, taskid, path, uri, fdata);
                        }
                    });
                }
            });
            setProgressVisible(true);
        }
    }

    /**
     * The upload prompt is hidden for every callback, including stale ones. Only the result
     * matching the pending task id is used, and it resets the id to 0. On success a new item holds
     * the local path, the URI and the server FileData, and that FileData is what collectPhotos
     * later submits.
     */
    private void onPhotoUploaded(int errorCode, int taskId, String path, Uri uri, FileData fileData) {
        setProgressVisible(false);
        if (taskId == uploadTaskId && uploadTaskId != 0) {
            uploadTaskId = 0;
            if (ErrorCode.isOK(errorCode)) {
                if (photos == null) {
                    photos = new ArrayList<>();
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = path;
                if (uri != null) {
                    item.fileUri = uri.toString();
                }
                item.fileData = fileData;
                photos.add(item);
                if (photoZone != null) {
                    photoZone.setImgFiles(photos);
                }
            } else {
                ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                        R.string.str_forum_post_uploading_falied);
            }
        }
    }

    private void submitReport() {
        // Checks run in order: scores first, then experience, then advantage. Each failure shows
        // its own tip and releases the guard. After a successful dispatch the guard stays set
        // until the receiver registered in onRegisterMessageReceiver runs.
        if (submitting) {
            return;
        }
        submitting = true;
        if (!allScoresSet()) {
            ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                    R.string.str_event_report_radio_not_changed);
            submitting = false;
            return;
        }
        if (TextUtils.isEmpty(experienceEdit.getText().toString())) {
            ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                    R.string.str_event_report_exp_empty);
            submitting = false;
            return;
        }
        if (TextUtils.isEmpty(advantageEdit.getText().toString())) {
            ConfigCommonUtils.showTipInfo(EventCreateReportActivity.this,
                    R.string.str_event_report_adv_empty);
            submitting = false;
            return;
        }
        // Logged only after every check passes, so rejected attempts are not counted.
        AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
        EventMgr eventMgr = EventMgr.getInstance();
        TrialReport report = new TrialReport();
        report.setTrialScores(collectScores());
        report.setUid(UserDataMgr.getInstance().getUID());
        report.setTid(topicId);
        // the topic label is shown as hint and sent as prefix of both texts
        if (!TextUtils.isEmpty(topicLabel)) {
            // The emptiness checks above look at the raw text, before the label is added. For
            // example, a label of "Tip" and a text of "good" are sent as "Tipgood".
            report.setTrialExperience(topicLabel + experienceEdit.getText().toString());
            report.setAdvantage(topicLabel + advantageEdit.getText().toString());
        } else {
            report.setTrialExperience(experienceEdit.getText().toString());
            report.setAdvantage(advantageEdit.getText().toString());
        }
        report.setPhotos(collectPhotos());
        // The box state is read even when the share row is hidden, so a hidden, unchecked box
        // sends S_SHARE_TO_COMMUNITY_NOT.
        if (shareReportCheckBox.isChecked()) {
            report.setShareToCommunity(S_SHARE_TO_COMMUNITY);
        } else {
            report.setShareToCommunity(S_SHARE_TO_COMMUNITY_NOT);
        }
        eventMgr.refreshAddTrialReport(report);
        showBTWaittingDialog();
    }

    /**
     * Reads the bars back in layout order, so the scores keep the order of the report's list. The
     * casts hold because bindReport adds only score bars to this layout. The result is null when
     * there are no bars.
     */
    private List<TrialScore> collectScores() {
        List<TrialScore> list = null;
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                EventReportRadioBar b = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (b == null) {
                    continue;
                }
                TrialScore s = new TrialScore();
                s.setScore(b.getRadio());
                s.setScoreFactor(b.getTitle());
                s.setId(b.getSid());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Only items that carry server FileData are sent, meaning uploaded photos or ones returned by
     * the large view with data. The result is null when none qualify.
     */
    private List<FileData> collectPhotos() {
        List<FileData> list = null;
        if (photos != null && !photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                AutoFixedImgItem item = photos.get(i);
                if (item != null && item.fileData != null) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(item.fileData);
                }
            }
        }
        return list;
    }

    /**
     * A bar reading 0 or less counts as unset. For example, readings 3, 0, 5 give false at the
     * second bar. With no bars at all the result is true.
     */
    private boolean allScoresSet() {
        boolean allSet = true;
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                EventReportRadioBar b = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (b == null) {
                    continue;
                }
                if (b.getRadio() <= 0) {
                    allSet = false;
                    break;
                }
            }
        }
        return allSet;
    }

    /**
     * Used only by the discard check. A single positive reading is enough to count as unsaved
     * input.
     */
    private boolean anyScoreSet() {
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                EventReportRadioBar b = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (b == null) {
                    continue;
                }
                if (b.getRadio() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any score, either text, or any photo is present. Scores prefilled from the
     * default report with positive values also count.
     */
    private boolean hasUnsavedContent() {
        return anyScoreSet()
                || !TextUtils.isEmpty(experienceEdit.getText().toString())
                || !TextUtils.isEmpty(advantageEdit.getText().toString())
                || (photos != null && !photos.isEmpty());
    }

    @Override
	public String getPageName() {
		return "Event_Report_Add";
	}

    @Override
    public void onAdd() {
        // The add tile of the photo zone opens the single-photo picker.
        pickPhoto();
    }

    /**
     * Passes every photo to the delete-capable large view, with FileData serialized to JSON, and
     * opens it at the tapped position. The list that comes back is applied in onActivityResult
     * under REQUEST_CODE_LARGE_VIEW.
     */
    @Override
    public void onThumbClick(int position) {
        if (photos != null && photos.size() > 0) {
            Gson gson = GsonUtil.createGson();
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<>(photos.size());
            final LargeViewParams params = new LargeViewParams(largeViewParams);
            for (AutoFixedImgItem item : photos) {
                if (item != null) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = gson.toJson(item.fileData);
                    param.filePath = item.path;
                    param.fileUri = item.fileUri;
                    params.add(param);
                }
            }
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("view_local_file", true);
            intent.putExtra("edit_show", false);
            intent.putExtra("position", position);
            startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, for both the large view and the picker.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                // The large view returns the photos that remain. The list is rebuilt from them,
                // with FileData parsed back from JSON and isCloud set when that parse gives data.
                // An empty return clears both the zone and the photo list.
                final LargeViewParams params = (LargeViewParams) data.getParcelableExtra("extra_large_view_params");
                if (params != null && params.size() > 0) {
                    ArrayList<AutoFixedImgItem> items = new ArrayList<>();
                    for (LargeViewParam p : params.mLargeViewParams) {
                        if (p == null) {
                            continue;
                        }
                        AutoFixedImgItem item = new AutoFixedImgItem();
                        item.path = p.filePath;
                        item.fileUri = p.fileUri;
                        item.width = p.width;
                        item.height = p.height;
                        item.fileData = FileDataUtils.createFileData(p.gsonData);
                        item.isCloud = item.fileData != null;
                        items.add(item);
                    }
                    this.photos = items;
                    if (photoZone != null) {
                        photoZone.setImgFiles(items);
                    }
                } else {
                    if (photoZone != null) {
                        photoZone.setFiles(null);
                    }
                    if (photos != null) {
                        photos.clear();
                        photos = null;
                    }
                }
            }
        } else if (requestCode == 201) {
            if (mediaResultHandler != null) {
                mediaResultHandler.handleMediaResult(resultCode);
            }
        }
    }

    /**
     * Public method that takes a View; it always hides the keyboard for the experience field,
     * whatever view is passed.
     */
    public void onHideKeyBoard(View view){
        hideKeyboard(experienceEdit);
    }

    private void hideKeyboard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    /**
     * The extras use the keys onCreate reads. A reportId of 0 opens a new editable form, and a
     * positive one shows that report read-only.
     */
    public static Intent buildIntent(Context context, long topicId, long reportId) {
        Intent intent = new Intent(context, EventCreateReportActivity.class);
        intent.putExtra("event_topic_id", topicId);
        intent.putExtra("event_report_id", reportId);
        return intent;
    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        if (pickerParams == null || pickerParams.size() <= 0) {
            return;
        }
        // single image selection only
        if (pickerParams.getMediaType() == 1
                && pickerParams.getMultiSelect() == 0
                && pickerParams.getMediaParams() != null) {
            // Only the first selected item is uploaded, matching the picker's max_photos of 1.
            MediaParam param = pickerParams.getMediaParams().get(0);
            uploadPhoto(param.getFilePath(), param.getFileUri());
        }
    }

    /**
     * Left empty; this screen acts only on onMediaParamsSelected.
     */
    @Override
    public void onVideoClip(int totalDuration, int leftTrim, int rightTrim, int clipStart, int clipEnd, int clipDurationPx, int seekBarWidth, int dp55) {

    }

    @Override
    public void onVideoClipDelete() {

    }
}
