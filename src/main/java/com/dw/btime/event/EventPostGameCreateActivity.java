/*
 * Lets the user compose a post for one event topic and hands the finished post back to the caller.
 * The topic is looked up by id, and its action value picks the layout: a description alone, up to
 * three photos, one video or story video, or an audio recording with one photo. Pickers, the clip
 * editor, the large-view screens and the sticker screens all write into the shared photoItems
 * list, which the photo gallery and the video zone both render. The AudioRecorder state drives the
 * record button. Pressing the title bar's right item validates the input, buildPost turns the
 * media into EventPostItems and stores the post through EventMgr, and the post id is returned as
 * the activity result.
 */
package com.dw.btime.event;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioRecorder;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedNewActThumbView;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.event.config.EventConfig;
import com.dw.btime.event.controller.activity.StickerLargeViewActivity;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.media.VideoPlayActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the click listener for the audio controls, as the touch listener that closes
 * the keyboard on media areas, as the thumbnail listener of the photo gallery, and as the receiver
 * of album and media-picker callbacks from AddPhotoHelper.
 */
public class EventPostGameCreateActivity extends BTListBaseActivity
        implements View.OnClickListener, View.OnTouchListener,
        AutoFixedThumbBaseView.OnThumbClickListener,
        OnAlbumSelectedListener, OnMediaParamsSelectedListener {
    /**
     * The limit is enforced in two places: the TextWatcher cuts typed text down to it, and the
     * submit handler refuses longer text before building the post.
     */
    private static final int MAX_DES_LENGTH = 1000;

    // 话题类型
    private static final int ACTION_TYPE_DES = 1;
    /**
     * These values are compared against the topic's action after it is parsed in onCreate. An
     * action matching none of the media types, including ACTION_TYPE_DES, gets the
     * description-only layout with a taller text box.
     */
    private static final int ACTION_TYPE_PHOTO = 2;
    private static final int ACTION_TYPE_VIDEO = 3;
    private static final int ACTION_TYPE_AUDIO = 4;
    private static final int ACTION_TYPE_AUDIO_PHOTO = 5;
    /**
     * While the screen is open, a topic with this action is also published in
     * EventConfig.mBBStoryTopic. onDestroy clears that field again.
     */
    private static final int ACTION_TYPE_BBSTORY = 11;

    /**
     * Every result except REQUEST_STICKER_CODE is also passed on to photoHelper.onResult. The
     * video preview code has no branch of its own in onActivityResult.
     */
    private static final int REQUEST_LARGE_VIEW = 40;
    private static final int REQUEST_VIDEO_PREVIEW = 135;
    private static final int REQUEST_CODE_SELECT_BABY = 170;
    private static final int REQUEST_STICKER_CODE = 213;
    /**
     * The same request code is matched in onPermissionsAllGranted and onPermissionsDenied, so both
     * callbacks only react to the microphone request made by the record button.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 6000;

    // 录音控件状态
    private static final int AUDIO_STATE_RECORDING = 256;
    /**
     * These states are read back from audioRecorder.getStates(). The activity itself only ever
     * sets RECORDED, when a saved recording is restored, and PRE_RECORD, after a deletion.
     */
    private static final int AUDIO_STATE_RECORDED = 257;
    private static final int AUDIO_STATE_PLAYING = 258;
    private static final int AUDIO_STATE_PAUSED = 259;
    private static final int AUDIO_STATE_PRE_RECORD = 260;

    /**
     * These are the type ids of the two rows in the media source dialog. Cloud album is given
     * first, so it pairs with names[0].
     */
    private static final int LIST_TYPE_GALLERY = 514;
    private static final int LIST_TYPE_CLOUD_ALBUM = 515;

    // EventPostItem 的类型
    private static final int ITEM_TYPE_PHOTO = 0;
    /**
     * These are written into EventPostItem.setType by buildPost and its helpers. A video gets 1,
     * an audio file 2, and every photo 0.
     */
    private static final int ITEM_TYPE_VIDEO = 1;
    private static final int ITEM_TYPE_AUDIO = 2;

    /**
     * Any picker result whose media type is not this value is handled as a single video.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    private AddPhotoHelper photoHelper;
    private TextView countText;
    private EditText desEditText;
    /**
     * Set only by showKeyboard and hideKeyboard. While it is true, the first touch on a media area
     * just closes the keyboard and goes no further.
     */
    private boolean keyboardShown = false;
    private TextView tipText;
    private TextView tipText2;
    private View audioBar;
    private TextView audioTimeText;
    private TextView startRecordText;
    private ImageButton audioControlButton;
    private TextView audioDelText;
    /**
     * audioTime and audioFile hold the length and file of the last finished recording.
     * onSaveInstanceState writes them out, and a non-null audioFile makes initAudioRecorder
     * restore the recorded state.
     */
    private long audioTime;
    private String audioFile;
    private long eventTopicId;
    private int topicAction;
    private String topicScope;
    /**
     * These are the pixel size of the selected video, taken from the picker or the clip editor, or
     * fixed at 640 for story videos. clipVideo receives them, and the local video item stores
     * them.
     */
    private int width;
    private int height;
    /**
     * This is the trim range of the current video. It is handed to the clip editor when the video
     * is replayed and saved as start and end positions in the local video item.
     */
    private int startPos;
    private int endPos;
    private int videoMode;
    /**
     * Positions of the clip editor's trim bars. They are -1 until a picked or clipped video
     * reports them and are reset to -1 for story videos.
     */
    private int leftTrimLeft = -1;
    private int rightTrimLeft = -1;
    /**
     * Set to 3 for photo topics and to 1 for audio topics. The gallery uses it as its maximum, and
     * the pickers are asked for maxPhotoCount minus the photos already chosen.
     */
    private int maxPhotoCount;
    private String des;
    private boolean fromCamera = false;
    /**
     * Set by onKeyDown, so onKeyUp acts only on a back key whose press was seen by this activity.
     */
    private boolean backPressed;
    private EventTopic eventTopic;
    private String topicLabel;
    /**
     * When true, the topic comes from EventMgr.getSkipEventTopic rather than getEventTopic.
     */
    private boolean isModulesSkip = false;
    private TextView addPhotoText;
    /**
     * Sends photo picks and thumbnail clicks through the sticker flow. Results then come back
     * through REQUEST_STICKER_CODE rather than REQUEST_LARGE_VIEW.
     */
    private boolean toStickerEditor;
    /**
     * Fetched once through the router for story topics. It stays 0 while the lookup has not run or
     * has returned null, in which case the next tap asks again.
     */
    private int specialTemplateId = 0;

    private AutoFixedNewActThumbView photoGallery;
    private ImageView videoThumbView;
    private ImageView videoPlayView;
    private ImageView deleteVideoView;
    /**
     * This is the shared media list. Photo topics keep the chosen images here, and video and story
     * topics keep one video at index 0. It is null until the first selection or restore, and the
     * large-view result may replace it with a new list or set it back to null.
     */
    private ArrayList<AutoFixedImgItem> photoItems;
    /**
     * Picked at random from the intent's watermark list and copied into every watermarked local
     * photo in the post.
     */
    private String adWaterMark;

    private View photoZone;
    private View videoZone;
    private TextView addVideoText;
    private long videoChangeTime;
    /**
     * The scroll offset of the clip editor's frame strip. It is passed back to clipVideo so the
     * editor can reopen at the same place.
     */
    private int scrollX = 0;

    /**
     * Receives the video thumbnail from both the local and the cloud loader. A null drawable falls
     * back to the thumbnail colour. The token argument is not used.
     */
    private ITarget<Drawable> thumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object arg, int token) {
            Drawable drawable = (Drawable) arg;
            showDrawable(drawable, token);
        }

        public void showDrawable(Drawable drawable, int token) {
            if (drawable != null) {
                videoThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                videoThumbView.setImageDrawable(drawable);
            } else {
                videoThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    };
    /**
     * Set whenever a new or re-clipped video replaces the old one, and kept across recreation.
     */
    private boolean videoChanged = false;

    /**
     * Restores state from the bundle or reads the intent, looks up the topic and finishes at once
     * if it is missing, then wires the views. The media zone is chosen by the parsed topic action,
     * and the microphone permission list is built last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(0xFF0000);
        photoHelper = new AddPhotoHelper();
        // The helper is set up before any state is read, because onRestoreInstanceState and
        // onActivityResult pass data straight to it.
        photoHelper.initHelper(this, false);
        photoHelper.setOnMediaParamsSelectedListener(this);
        photoHelper.setOnAlbumSelectedListener(this);
        ArrayList<String> stringList = null;

        // After recreation everything comes from the bundle and the intent is not read again.
        // stringList therefore stays null, and no watermark is picked in this path.
        if (savedInstanceState != null) {
            eventTopicId = savedInstanceState.getLong("event_topic_id", 0L);
            fromCamera = savedInstanceState.getBoolean("from_camera");
            isModulesSkip = savedInstanceState.getBoolean("is_modules_skip");
            keyboardShown = savedInstanceState.getBoolean("keybroad_show");
            audioFile = savedInstanceState.getString("audio_file");
            audioTime = savedInstanceState.getLong("audio_time");
            des = savedInstanceState.getString("des");
            topicScope = savedInstanceState.getString("topic_scope");
            topicAction = savedInstanceState.getInt("topic_action", -1);
            width = savedInstanceState.getInt("width", 0);
            height = savedInstanceState.getInt("height", 0);
            videoChanged = savedInstanceState.getBoolean("video_changed");
            startPos = savedInstanceState.getInt("start_pos", 0);
            endPos = savedInstanceState.getInt("end_pos", 0);
            videoMode = savedInstanceState.getInt("video_mode", 0);
            leftTrimLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            rightTrimLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
            topicLabel = savedInstanceState.getString("topic_label");
            toStickerEditor = savedInstanceState.getBoolean("to_sticker_editor", false);

            // The photo list is stored as Gson JSON by onSaveInstanceState. If parsing fails, the
            // exception is printed and photoItems stays null, which leaves the media zones empty.
            String fileJson = savedInstanceState.getString("photo");
            if (!TextUtils.isEmpty(fileJson)) {
                Gson gson = GsonUtil.createGson();
                try {
                    photoItems = (ArrayList<AutoFixedImgItem>) gson.fromJson(fileJson
                            , new TypeToken<List<AutoFixedImgItem>>() {
                            }.getType());
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        } else {
            // The watermark list, topic id, scope, skip flag, label and sticker flag are read only
            // on a fresh start.
            stringList = getIntent().getStringArrayListExtra("event_ad_water_list");
            eventTopicId = getIntent().getLongExtra("event_topic_id", 0);
            topicScope = getIntent().getStringExtra("scope");
            isModulesSkip = getIntent().getBooleanExtra("is_module_skip", false);
            topicLabel = getIntent().getStringExtra("event_topic_label");
            toStickerEditor = getIntent().getBooleanExtra("to_sticker_editor", false);

            // These sticker engine calls run only on a fresh start. A recreated screen therefore
            // keeps the sticker photos the user already edited.
            BTStickerEngine.getInstance().autoAddSticker = true;
            //清除上个话题页面的贴纸数据
            BTStickerEngine.getInstance().saveTempStickerPhotoDataList(null);
        }

        // Shuffling the list and taking its first entry gives a random watermark. The shuffle
        // reorders the list object that came from the intent.
        if (ArrayUtils.isNotEmpty(stringList)) {
            Collections.shuffle(stringList);
            adWaterMark = stringList.get(0);
        }
        EventMgr mgr = EventMgr.getInstance();
        if (isModulesSkip) {
            eventTopic = mgr.getSkipEventTopic(eventTopicId);
        } else {
            eventTopic = mgr.getEventTopic(eventTopicId);
        }
        // A topic missing from EventMgr ends the screen before setContentView. The return matters
        // because every view lookup below would otherwise run on a finished activity.
        if (eventTopic == null) {
            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_topic_not_exist);
            finish();
            return;
        }
        // The topic's action string is parsed to an int. If it cannot be parsed, the restored
        // topicAction is kept, which on a fresh start is the field default of 0 and so leads to
        // the description-only layout.
        topicAction = V.toInt(eventTopic.getAction(), topicAction);
        if (topicAction == ACTION_TYPE_BBSTORY) {
            EventConfig.mBBStoryTopic = eventTopic;
        } else {
            EventConfig.mBBStoryTopic = null;
        }
        setContentView(R.layout.event_post_game_create);

        countText = findViewById(R.id.tv_count);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(com.dw.btime.event.R.string.str_event_create_game_post);
        // The title bar's back item and the hardware back key both go through checkExit, so both
        // ask before discarding input.
        titleBar.setOnLeftItemClickListener(this::handleBackClick);
        tipText = findViewById(R.id.tv_tip);
        tipText2 = findViewById(R.id.tv_tip_2);
        // This is the submit handler. It checks the length first, then requires the media the
        // topic type needs, and only then builds the post; each failed check shows a tip and keeps
        // the screen open.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                String des = desEditText.getText().toString();
                if (!TextUtils.isEmpty(des) && des.length() > MAX_DES_LENGTH) {
                    ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                            , R.string.str_comment_text_count_limit);
                    return;
                } else {
                    if (topicAction == ACTION_TYPE_PHOTO) {
                        if (ArrayUtils.isEmpty(photoItems)) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_1);
                            return;
                        }
                    } else if (topicAction == ACTION_TYPE_VIDEO) {
                        if (ArrayUtils.isEmpty(photoItems)) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_2);
                            return;
                        }
                    } else if (topicAction == ACTION_TYPE_BBSTORY) {
                        if (ArrayUtils.isEmpty(photoItems)) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_4);
                            return;
                        }
                    } else if (topicAction == ACTION_TYPE_AUDIO) {
                        // These audio checks run only when a recorder exists. onCreate creates one
                        // for both audio topic types, so here it fails only when no recording file
                        // name is set.
                        if (audioRecorder != null && TextUtils.isEmpty(audioRecorder.getFileName())) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_3);
                            return;
                        }
                    } else if (topicAction == ACTION_TYPE_AUDIO_PHOTO) {
                        if (audioRecorder != null && TextUtils.isEmpty(audioRecorder.getFileName())) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_3);
                            return;
                        }
                        if (ArrayUtils.isEmpty(photoItems)) {
                            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                                    , com.dw.btime.event.R.string.str_event_post_create_action_tip_1);
                            return;
                        }
                    }
                    // buildPost returns null after it has already shown a tip, when the recording
                    // is too short or a description-only post has blank text. The screen then
                    // stays open.
                    EventPost eventPost = buildPost();
                    if (eventPost != null) {
                        AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
                        Intent intent = new Intent();
                        // The caller receives the new post's id under event_post_id. The post
                        // itself has already been added to EventMgr by buildPost.
                        intent.putExtra("event_post_id", eventPost.getPid());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        desEditText = findViewById(R.id.et_des);
        if (!TextUtils.isEmpty(topicLabel)) {
            desEditText.setHint(topicLabel);
        }
        // Initialises the counter as the current length over the limit, which the watcher keeps up
        // to date.
        countText.setText("0" + "/" + MAX_DES_LENGTH);
        desEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over the limit is cut by ConfigUtils.afterBeyondMaxText around the cursor
                // position, and the cursor is moved to the end. setText fires this watcher again,
                // and once the text fits, the else branch refreshes the counter.
                if (s.length() > MAX_DES_LENGTH) {
                    int position = desEditText.getSelectionStart();
                    String result = ConfigUtils.afterBeyondMaxText(position, MAX_DES_LENGTH, s.toString());
                    desEditText.setText(result);
                    desEditText.setSelection(result.length());
                    ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                            , R.string.str_comment_text_count_limit);
                } else {
                    int len = s.toString().length();
                    countText.setText(len + "/" + MAX_DES_LENGTH);
                }
            }
        });
        // Asking the parent not to intercept lets the text box scroll its own content instead of
        // the page taking the drag. The request is released on ACTION_UP.
        desEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // While recording, a down touch does not open the keyboard. The recorder
                        // callbacks have also made the text box non-focusable by then.
                        if (audioRecorder != null && audioRecorder.getStates() == AUDIO_STATE_RECORDING) {
                            return false;
                        }
                        if (v.getId() == R.id.et_des) {
                            showKeyboard(desEditText);
                        }
                        break;
                }
                return false;
            }
        });

        // The topic's own extra description is used as the tip when present. Otherwise each media
        // type supplies a default string.
        String tip = eventTopic.getExtDes();
        if (topicAction == ACTION_TYPE_PHOTO) {
            // maxPhotoCount must be set before initPhotoZone, which hands it to the
            // gallery.
            maxPhotoCount = 3;
            initPhotoZone(maxPhotoCount);
            setPhotoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(com.dw.btime.event.R.string.str_event_post_create_ext_tip_1);
            }
            DWViewUtils.setViewVisible(tipText2);
        } else if (topicAction == ACTION_TYPE_VIDEO) {
            // Video and story topics share the single-video zone. initVideoZone swaps the add
            // label to the story text when the action is ACTION_TYPE_BBSTORY.
            initVideoZone();
            setVideoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(com.dw.btime.event.R.string.str_event_post_create_ext_tip_2);
            }
            DWViewUtils.setViewVisible(tipText2);
        } else if (topicAction == ACTION_TYPE_BBSTORY) {
            initVideoZone();
            setVideoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(com.dw.btime.event.R.string.str_event_post_create_ext_tip_5);
            }
            DWViewUtils.setViewVisible(tipText2);
        } else if (topicAction == ACTION_TYPE_AUDIO
                || topicAction == ACTION_TYPE_AUDIO_PHOTO) {
            // Both audio topic types allow a single photo next to the recording. The second tip
            // view is hidden only for them.
            maxPhotoCount = 1;
            initAudioRecorder();
            initPhotoZone(maxPhotoCount);
            setAudioBarVisible(true);
            setPhotoZoneVisible(true);
            if (topicAction == ACTION_TYPE_AUDIO) {
                if (TextUtils.isEmpty(tip)) {
                    tip = getResources().getString(com.dw.btime.event.R.string.str_event_post_create_ext_tip_3);
                }
            } else {
                if (TextUtils.isEmpty(tip)) {
                    tip = getResources().getString(com.dw.btime.event.R.string.str_event_post_create_ext_tip_4);
                }
            }
            DWViewUtils.setViewGone(tipText2);
        } else {
            // A topic with no media zone gets its text box enlarged to 275 dp, converted to pixels
            // for this screen.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) desEditText.getLayoutParams();
            layoutParams.height = BTScreenUtils.dp2px(this, 275);
        }
        setTipText(tip);

        // The microphone permission object is kept in a field because onAudioControlClick rebuilds
        // permissionList from it before every recording.
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(audioPermission);
    }

    private void handleBackClick(View view) {
        checkExit();
    }

    /**
     * Both tip views get the same text. onCreate decides which of them is visible for the topic
     * type.
     */
    private void setTipText(String tip) {
        if (tipText != null) {
            tipText.setText(tip);
        }
        if (tipText2 != null) {
            tipText2.setText(tip);
        }
    }

    /**
     * Hands the gallery its limit and the current photoItems, which may be a restored list or
     * null. The gallery then reports taps back through onAdd, onAddTouch and onThumbClick.
     */
    private void initPhotoZone(int maxCount) {
        photoZone = findViewById(R.id.photo_zone);
        photoGallery = findViewById(R.id.photo_gallery);
        addPhotoText = findViewById(R.id.tv_add_photo);
        photoGallery.setOnTouchListener(this);
        photoGallery.setListener(this);
        photoGallery.setMaxPhotoCount(maxCount);
        photoGallery.setImgFiles(photoItems);
        setAddPhotoTextVisible(true);
    }

    /**
     * Changes visibility only when it actually differs, so repeated calls cost nothing. A null
     * view, when no photo zone exists, is ignored.
     */
    private void setAddPhotoTextVisible(boolean visible) {
        if (addPhotoText != null) {
            if (visible) {
                if (addPhotoText.getVisibility() == View.INVISIBLE
                        || addPhotoText.getVisibility() == View.GONE) {
                    addPhotoText.setVisibility(View.VISIBLE);
                }
            } else {
                if (addPhotoText.getVisibility() == View.VISIBLE) {
                    addPhotoText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPhotoZoneVisible(boolean visible) {
        if (photoZone != null) {
            if (visible) {
                if (photoZone.getVisibility() == View.INVISIBLE
                        || photoZone.getVisibility() == View.GONE) {
                    photoZone.setVisibility(View.VISIBLE);
                }
            } else {
                if (photoZone.getVisibility() == View.VISIBLE) {
                    photoZone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Video and story topics are the only ones that call initVideoZone, so for every other topic
     * videoZone stays null and this does nothing.
     */
    private void setVideoZoneVisible(boolean visible) {
        if (videoZone != null) {
            if (visible) {
                if (videoZone.getVisibility() == View.INVISIBLE
                        || videoZone.getVisibility() == View.GONE) {
                    videoZone.setVisibility(View.VISIBLE);
                }
            } else {
                if (videoZone.getVisibility() == View.VISIBLE) {
                    videoZone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Finds the video zone views and registers this activity's touch handler on them for keyboard
     * dismissal. The click listeners play an existing video or start a new selection, and
     * refreshVideoZone draws the state that matches photoItems.
     */
    private void initVideoZone() {
        videoZone = findViewById(R.id.video_zone);
        videoZone.setOnTouchListener(this);
        videoThumbView = videoZone.findViewById(R.id.iv_video_thumb);
        videoPlayView = videoZone.findViewById(R.id.iv_video_play);
        deleteVideoView = videoZone.findViewById(R.id.iv_delete_video);
        addVideoText = videoZone.findViewById(R.id.tv_add_video);
        if (topicAction == ACTION_TYPE_BBSTORY) {
            addVideoText.setText(R.string.str_add_bbstory);
        }
        videoPlayView.setOnTouchListener(this);
        deleteVideoView.setOnTouchListener(this);

        refreshVideoZone();
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        videoThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a video present, tapping the thumbnail plays it. With none, story topics go
                // to the baby selection flow, whose file returns under REQUEST_CODE_SELECT_BABY,
                // and other video topics open the media source choice.
                if (photoItems != null && !photoItems.isEmpty()) {
                    playVideo();
                } else {
                    if (topicAction == ACTION_TYPE_BBSTORY) {
                        if (specialTemplateId == 0) {
                            // Calls the provider method requestSpecialTemplateList through the
                            // router with 1 and the topic id. A null reply is stored as 0, so the
                            // call is tried again on the next tap.
                            Integer result = QbbRouter.with()
                                    .build("qbb6url://app/provider/bt")
                                    .forProvider()
                                    .callMethod(EventPostGameCreateActivity.this,
                                            "requestSpecialTemplateList",
                                            Integer.class,
                                            1,
                                            eventTopicId);
                            specialTemplateId = (result != null) ? result : 0;
                        }
                        RouterGoUtils.toSelectBaby(EventPostGameCreateActivity.this,
                                0, 0, false, 1, null, REQUEST_CODE_SELECT_BABY);
                    } else {
                        selectMedia(true);
                    }
               }
            }
        });
        // Clearing the list in place, rather than setting it to null, leaves an empty list, which
        // refreshVideoZone shows as the add placeholder. The trim fields keep their old values
        // until the next video sets new ones.
        deleteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhotoItems();
                refreshVideoZone();
            }
        });
    }

    private void setAddVideoTextVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(addVideoText);
        } else {
            DWViewUtils.setViewGone(addVideoText);
        }
    }

    private void clearPhotoItems() {
        if (photoItems != null) {
            photoItems.clear();
        }
    }

    /**
     * An empty list shows the add placeholder and hides play and delete; a filled list does the
     * reverse and loads the thumbnail of the video.
     */
    private void refreshVideoZone() {
        if (photoItems == null || photoItems.isEmpty()) {
            videoThumbView.setScaleType(ImageView.ScaleType.CENTER);
            videoThumbView.setImageResource(com.dw.btime.event.R.drawable.btn_addnew_add_photo);
            videoPlayView.setVisibility(View.GONE);
            deleteVideoView.setVisibility(View.GONE);
            setAddVideoTextVisible(true);
        } else {
            videoPlayView.setVisibility(View.VISIBLE);
            deleteVideoView.setVisibility(View.VISIBLE);
            setAddVideoTextVisible(false);
            loadVideoThumb();
        }
    }

    /**
     * Only the first item is played. If getFileData yields a FileData, the video is played through
     * playFileData. Otherwise the local file is reopened in photoHelper's clip editor with the
     * saved size, trim range, trim bars and scroll offset, and onVideoClip stores any new range it
     * reports.
     */
    private void playVideo() {
        if (photoItems != null && photoItems.size() > 0) {
            AutoFixedImgItem autoFixedImgItem = photoItems.get(0);
            if (autoFixedImgItem == null) {
                return;
            }
            FileData fileData = getFileData(autoFixedImgItem);
            if (fileData == null) {
                if (!TextUtils.isEmpty(autoFixedImgItem.path)) {
                    if (photoHelper != null) {
                        Uri uri = null;
                        if (autoFixedImgItem.fileUri != null) {
                            try {
                                uri = Uri.parse(autoFixedImgItem.fileUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        photoHelper.clipVideo(autoFixedImgItem.path, uri, width, height, startPos, endPos, leftTrimLeft, rightTrimLeft, scrollX, true);
                    }
                }
            } else {
                playFileData(fileData);
            }
        }
    }

    private void playFileData(FileData fileData) {
        if (fileData == null) {
            return;
        }
        // DWImageUrlUtil returns the remote URL at index 0 and a local cache path at index 1.
        // Without a local path there is nothing to check or play, so the method returns.
        String[] urls = DWImageUrlUtil.getFileUrl(fileData);
        String fileUrl = urls != null ? urls[0] : null;
        String imageUrl = urls != null ? urls[1] : null;
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        File imageFile = null;
        try {
            imageFile = new File(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isFileExists = (imageFile != null && imageFile.exists());
        // The network check applies only when the cached file is missing. Without it, on mobile
        // data the video plays with a toast if ProviderConfig allows that, or else after the user
        // confirms in a dialog; on any other connection it plays at once.
        if (!isFileExists && BTNetWorkUtils.isMobileNetwork(this)) {
            if (ProviderConfig.isAllowPlayVideoIn4G()) {
                playVideoUrl(imageUrl, fileUrl);
                CommonUI.showTipInfo(this, com.dw.btime.event.R.string.str_play_video_in_not_wifi_toast);
            } else {
                PlayVideoUtils.showPlayVideoNotInWifiDlg(this, new PlayVideoUtils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        playVideoUrl(imageUrl, fileUrl);
                    }
                });
            }
        } else {
            playVideoUrl(imageUrl, fileUrl);
        }
    }

    /**
     * The cached local file wins over the remote URL, both for the URI and for the MIME type.
     * Models flagged by Utils.isCantPlayVideo are sent to an outside viewer with ACTION_VIEW, and
     * all others open VideoPlayActivity with both addresses as extras. A missing handler is caught
     * and printed.
     */
    private void playVideoUrl(String imageUrl, String fileUrl) {
        File file = null;
        try {
            file = new File(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isFileExists = (file != null && file.exists());
        Uri uriStr;
        String mimetype;
        if (isFileExists) {
            uriStr = Uri.fromFile(new File(imageUrl));
            mimetype = FileUtils.getMimeType(imageUrl);
        } else {
            uriStr = Uri.parse(fileUrl);
            mimetype = FileUtils.getMimeType(fileUrl);
        }

        if (Utils.isCantPlayVideo(Build.MODEL)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(uriStr, mimetype);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(it);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent it = new Intent(this, VideoPlayActivity.class);
            it.setDataAndType(uriStr, mimetype);
            it.putExtra("local_file", imageUrl);
            it.putExtra("video_url", fileUrl);
            try {
                startActivityForResult(it, REQUEST_VIDEO_PREVIEW);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Showing the audio bar closes the keyboard first. Hiding it uses INVISIBLE, not GONE, so the
     * space it takes stays in the layout.
     */
    private void setAudioBarVisible(boolean visible) {
        if (audioBar != null) {
            if (visible) {
                if (audioBar.getVisibility() == View.INVISIBLE
                        || audioBar.getVisibility() == View.GONE) {
                    hideKeyboard(desEditText);
                    audioBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (audioBar.getVisibility() == View.VISIBLE) {
                    audioBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The recorder callbacks keep the bar in step with recording and playback. While recording,
     * the text box cannot take focus. onStopRecode copies the length and file into audioTime and
     * audioFile so they survive recreation. A restored audioFile is given back to the recorder,
     * and its state is set to RECORDED.
     */
    private void initAudioRecorder() {
        audioRecorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onVolume(int volume) {
                setVolumeLevel(volume);
            }

            @Override
            public void onTimer(long time) {
                // The recorder's time is divided by 1000 to get the whole seconds that formatTime
                // expects. For example, 65400 becomes 65, which is shown as 01:05.
                audioTimeText.setText(formatTime(time / 1000));
            }

            @Override
            public void onStartRecode() {
                desEditText.setFocusable(false);
                desEditText.setFocusableInTouchMode(false);
                audioDelText.setVisibility(View.INVISIBLE);
                audioControlButton.setBackgroundResource(R.drawable.bg_addrecoder_audio_volume);
                audioControlButton.setImageResource(R.drawable.btn_add_new_audio_record);
                startRecordText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopRecode(long timeLength, String fileName) {
                audioTime = timeLength;
                audioFile = fileName;
                desEditText.setFocusable(true);
                desEditText.setFocusableInTouchMode(true);
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setBackgroundColor(getResources().getColor(com.dw.btime.event.R.color.custom_normal_holo_alert));
                audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
                startRecordText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStartPlay(long totalTime) {
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setImageResource(R.drawable.btn_audio_control_stop);
            }

            @Override
            public void onStopPlay() {
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
                audioTimeText.setText(formatTime(audioTime / 1000));
            }

            @Override
            public void onProgress(long progress) {
                audioTimeText.setText(formatTime(progress / 1000));
            }
        });
        audioRecorder.setFileName(audioFile);

        audioBar = findViewById(R.id.audio_bar);
        audioTimeText = findViewById(R.id.tv_audio_time);
        audioTimeText.setTextColor(getResources().getColor(com.dw.btime.event.R.color.text_prompt_2));
        startRecordText = findViewById(R.id.tv_start_record);
        audioControlButton = findViewById(R.id.btn_audio_control);
        audioControlButton.setOnClickListener(this);

        audioDelText = findViewById(R.id.tv_audio_del);
        audioDelText.setOnClickListener(this);

        // A recording restored from the bundle skips the pre-record look. It shows the play icon,
        // the saved length and the delete label, and hides the start hint.
        if (audioFile != null) {
            audioRecorder.setStates(AUDIO_STATE_RECORDED);
            desEditText.setFocusable(true);
            desEditText.setFocusableInTouchMode(true);
            audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
            audioTimeText.setText(formatTime(audioTime / 1000));
            audioTimeText.setTextColor(getResources().getColor(com.dw.btime.event.R.color.text_prompt_2));
            startRecordText.setVisibility(View.GONE);

            if (audioFile != null) {
                audioDelText.setVisibility(View.VISIBLE);
            } else {
                audioDelText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Created only for the two audio topic types and null for all others, which is why every use
     * checks it. onDestroy releases it and sets it back to null.
     */
    private AudioRecorder audioRecorder;

    /**
     * Recording is started first, then other music playback is paused through pauseMusicService.
     */
    private void startRecording() {
        // 开始录音
        audioRecorder.startRecoder();
        pauseMusicService();
    }

    /**
     * One button serves the whole audio cycle. In RECORDED or PAUSED it plays, in PLAYING it
     * stops, in RECORDING it ends the recording, and in PRE_RECORD it starts recording once the
     * microphone permission is held.
     */
    private void onAudioControlClick() {
        if (audioRecorder != null) {
            if (audioControlButton == null) {
                return;
            }
            switch (audioRecorder.getStates()) {
                case AUDIO_STATE_RECORDED:  // 播放
                case AUDIO_STATE_PAUSED:
                    audioRecorder.play();
                    break;
                case AUDIO_STATE_PLAYING:  // 停止播放
                    audioRecorder.stop();
                    break;
                case AUDIO_STATE_RECORDING: // 停止录音
                    audioRecorder.stopRecoder();
                    break;
                case AUDIO_STATE_PRE_RECORD: // 开始录音
                    if (permissionList == null) {
                        permissionList = new ArrayList<>();
                    } else {
                        permissionList.clear();
                    }
                    permissionList.add(audioPermission);
                    // checkPermissions returns null when everything is granted, which leads
                    // straight to recording. Otherwise the returned list of missing permissions is
                    // requested, and rationaleShown is reset so a denial can show the rationale
                    // dialog once.
                    permissionList = PermissionTool.checkPermissions(this, permissionList);
                    if (permissionList == null) {
                        startRecording();
                    } else {
                        rationaleShown = false;
                        PermissionTool.requestPermissions(this, REQUEST_AUDIO_PERMISSION, permissionList);
                    }
                    break;
            }
        }
    }

    /**
     * Resets the saved length and file along with the recorder and puts the state back to
     * PRE_RECORD, so the next press of the control button records again.
     */
    private void deleteAudio() {
        if (audioRecorder != null) {
            audioTime = 0;
            audioFile = null;
            audioRecorder.deleteAudio();
            audioRecorder.setStates(AUDIO_STATE_PRE_RECORD);
            audioControlButton.setImageResource(R.drawable.bg_addrecoder_audio_control);
            audioTimeText.setText(getResources().getString(R.string.str_add_new_audio_zero));
            audioTimeText.setTextColor(getResources().getColor(com.dw.btime.event.R.color.text_prompt_2));
            startRecordText.setVisibility(View.VISIBLE);
            audioDelText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletion happens only on the positive button. Cancelling leaves the recording as it is.
     */
    private void showDeleteAudioDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_dlg_message,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteAudio();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The volume is clamped to the drawable levels 1 to 13 before it is applied. For example, 0
     * becomes 1, 20 becomes 13 and 7 stays 7.
     */
    private void setVolumeLevel(int level) {
        if (audioControlButton != null) {
            int result = level;
            if (level == 0) {
                result = 1;
            }
            if (level > 13) {
                result = 13;
            }
            if (audioControlButton.getDrawable() != null) {
                audioControlButton.getDrawable().setLevel(result);
            }
        }
    }

    /**
     * Formats whole seconds as minutes and seconds with zero padding. For example, 5 gives 00:05,
     * 42 gives 00:42 and 125 gives 02:05, which is 2 minutes and 5 seconds.
     */
    private String formatTime(long time) {
        String mm = null;
        String ss = null;
        if (time < 10) {
            mm = "00";
            ss = "0" + time;
        } else if (time >= 10 && time < 60) {
            mm = "00";
            ss = "" + time;
        } else if (time >= 60) {
            long m = time / 60;
            long s = time % 60;
            if (m < 10) {
                mm = "0" + m;
            } else if (m >= 10 && m < 60) {
                mm = "" + m;
            }
            if (s < 10) {
                ss = "0" + s;
            } else if (s >= 10 && s < 60) {
                ss = "" + s;
            }
        }
        return mm + ":" + ss;
    }

    /**
     * Set by the baby selection result and by the picker. loadVideoThumb uses the thumbnail
     * position only when it lies within the video's duration.
     */
    private int videoThumbPos;
    private long videoDuration;

    /**
     * The last item is shown, at the square size given by addnew_thumb_width. A local video is
     * read at the cover position when that lies in (0, duration], for example 3000 out of 10000,
     * and otherwise at startPos. A cloud video loads a fit-in URL, with the original file URL as
     * cache key, and is skipped when that URL is null.
     */
    private void loadVideoThumb() {
        if (photoItems != null && photoItems.size() > 0) {
            AutoFixedImgItem item = photoItems.get(photoItems.size() - 1);
            if (item == null) {
                return;
            }

            int width = getResources().getDimensionPixelSize(com.dw.btime.event.R.dimen.addnew_thumb_width);
            int height = getResources().getDimensionPixelSize(com.dw.btime.event.R.dimen.addnew_thumb_width);
            FileData fileData = getFileData(item);
            if (fileData == null) {
                Uri uri = null;
                if (item.fileUri != null) {
                    uri = Uri.parse(item.fileUri);
                }
                //封面位置在视频时长内时，按封面位置取缩略图
                long needTime;
                boolean needClipThumb = false;
                if (videoThumbPos > 0 && videoThumbPos <= videoDuration) {
                    needTime = videoThumbPos;
                    needClipThumb = true;
                } else {
                    needTime = startPos;
                }
                ImageLoaderUtil.loadLocalVideoThumb(this, uri, item.path, width, height, needTime, thumbTarget, needClipThumb);
            } else {
                String imageUrl = null;
                String fileUrl = null;
                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                if (urls != null) {
                    imageUrl = urls[0];
                    fileUrl = urls[1];
                }

                if (fileUrl == null) {
                    return;
                }
                SimpleImageLoader.with(this)
                        .load(imageUrl)
                        .addCacheInterceptor(new CustomOriginalCacheInterceptor(fileUrl))
                        .fitIn(width, height)
                        .into(thumbTarget);
            }
        }
    }

    /**
     * Ensures the rationale dialog is shown at most once for each press of the record button.
     */
    private boolean rationaleShown = false;
    private PermissionObj audioPermission;
    private List<PermissionObj> permissionList;
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    /**
     * Recording starts only when the microphone request made by onAudioControlClick has been
     * granted.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            startRecording();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllNeverAsked) {
        super.onPermissionsDenied(requestCode, perms, isAllNeverAsked);
        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            // Re-checks which permissions are still missing. The rationale dialog appears only
            // when some are, when not every one was marked never ask again, and when it has not
            // been shown for this request yet.
            if (permissionList != null && !permissionList.isEmpty()) {
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null && !isAllNeverAsked) {
                    if (!rationaleShown) {
                        rationaleShown = true;
                        PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                    }
                }
            }
        }
    }

    /**
     * Frees the helper, the recorder and the gallery, and clears the static story topic set in
     * onCreate so no later screen sees it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (photoGallery != null) {
            photoGallery.unInit();
        }
        EventConfig.mBBStoryTopic = null;
    }

    /**
     * Back is acted on at key-up rather than key-down, and only after onKeyDown has set
     * backPressed. The flag is cleared first, so one press runs checkExit once.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            checkExit();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The keys written here mirror the ones read in onCreate. The photo list is stored as Gson
     * JSON, the description is taken from the text box at save time, and photoHelper saves its own
     * state after these fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("from_camera", fromCamera);
        outState.putBoolean("keybroad_show", keyboardShown);
        outState.putBoolean("is_modules_skip", isModulesSkip);
        if (photoItems != null) {
            Gson gson = GsonUtil.createGson();
            String photoJson = gson.toJson(photoItems);
            outState.putString("photo", photoJson);
        }
        outState.putString("audio_file", audioFile);
        outState.putLong("audio_time", audioTime);
        if (desEditText != null) {
            des = desEditText.getText().toString();
        }
        outState.putString("des", des);
        outState.putString("topic_scope", topicScope);
        outState.putInt("topic_action", topicAction);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putLong("event_topic_id", eventTopicId);
        outState.putBoolean("video_changed", videoChanged);
        outState.putInt("start_pos", startPos);
        outState.putInt("end_pos", endPos);
        outState.putInt("video_mode", videoMode);
        outState.putInt("left_trim_bar_left", leftTrimLeft);
        outState.putInt("right_trim_bar_left", rightTrimLeft);
        outState.putString("topic_label", topicLabel);
        outState.putBoolean("to_sticker_editor", toStickerEditor);
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Only the helper's state is restored here. This activity's own fields were already read from
     * the same bundle in onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Handles the baby-selection result, returns early for sticker results so photoHelper never
     * sees them, passes everything else to photoHelper, and then rebuilds the photo list from the
     * large-view result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A story video replaces the list with one local item at a fixed 640 by 640 size. Its full
        // duration is used as the trim range, the video mode is set to 2, and the trim bars and
        // scroll are reset.
        if (requestCode == REQUEST_CODE_SELECT_BABY) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("file_name");
                int duration = data.getIntExtra("duration", 0);
                videoThumbPos = data.getIntExtra("video_thumb_pos", 0);
                ArrayUtils.emptyArrayList(photoItems);
                this.videoDuration = duration;
                width = 640;
                height = 640;
                videoChangeTime = System.currentTimeMillis();
                startPos = 0;
                endPos = duration;
                videoMode = 2;
                leftTrimLeft = -1;
                rightTrimLeft = -1;
                scrollX = 0;

                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = filePath;
                if (photoItems == null) {
                    photoItems = new ArrayList<>();
                }
                photoItems.add(item);
                refreshVideoZone();
                videoChanged = true;
            }
        } else if (requestCode == REQUEST_STICKER_CODE) {
            onStickerResult(resultCode);
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        // The large-view screen returns the photos that remain, and the list is rebuilt from them,
        // including cloud FileData parsed from gsonData. An empty result means every photo was
        // removed, so the list becomes null and the add label returns.
        if (requestCode == REQUEST_LARGE_VIEW) { //大图查看
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                LargeViewParams largeViewParams = data.getParcelableExtra("extra_large_view_params");
                if (largeViewParams != null && largeViewParams.size() > 0) {
                    ArrayList<AutoFixedImgItem> list = new ArrayList<>();
                    for (LargeViewParam largeViewParam : largeViewParams.mLargeViewParams) {
                        if (largeViewParam == null) {
                            continue;
                        }
                        AutoFixedImgItem item = new AutoFixedImgItem();
                        item.path = largeViewParam.filePath;
                        item.fileUri = largeViewParam.fileUri;
                        item.width = largeViewParam.width;
                        item.height = largeViewParam.height;
                        item.fileData = FileDataUtils.createFileData(largeViewParam.gsonData);
                        item.isCloud = item.fileData != null;
                        list.add(item);
                    }
                    photoItems = list;
                    if (photoGallery != null) {
                        photoGallery.setImgFiles(list);
                    }
                    setAddPhotoTextVisible(false);
                } else {
                    if (photoItems != null) {
                        photoItems.clear();
                        photoItems = null;
                    }
                    if (photoGallery != null) {
                        photoGallery.setFiles(null);
                    }
                    setAddPhotoTextVisible(true);
                }
            }
        }
    }

    // 从贴纸大图页返回
    private void onStickerResult(int resultCode) {
        // The sticker list is taken over when the screen returns result code 255 or RESULT_OK, or
        // when the sticker engine reports a deletion. The deletion flag is reset so it does not
        // apply to the next return.
        if (resultCode == 255 || resultCode == RESULT_OK || BTStickerEngine.getInstance().hasDelete) {
            BTStickerEngine.getInstance().hasDelete = false;

            ArrayList<StickerPhotoData> list = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
            if (list != null) {
                ArrayUtils.emptyArrayList(photoItems);

                for (StickerPhotoData data : list) {
                    if (data == null) {
                        continue;
                    }
                    String file;
                    // An edited sticker image is used only when its result file exists. Otherwise
                    // the original photo path is kept, so an unsaved edit falls back to the
                    // source.
                    if (!TextUtils.isEmpty(data.getResultFile())
                            && FileUtils.isFileExist(data.getResultFile())) {
                        file = data.getResultFile();
                    } else {
                        file = data.getOriginalFile();
                    }
                    AutoFixedImgItem item = new AutoFixedImgItem();
                    item.path = file;
                    photoItems.add(item);
                }

                if (photoGallery != null) {
                    photoGallery.setImgFiles(photoItems);
                }
                if (photoItems.isEmpty()) {
                    setAddPhotoTextVisible(true);
                } else {
                    setAddPhotoTextVisible(false);
                }
            }
        }
    }

    /**
     * Leaves at once when there is no text, no media and no recording. Any of them brings up the
     * discard confirmation first.
     */
    private void checkExit() {
        if (TextUtils.isEmpty(desEditText.getText().toString()) &&
                (photoItems == null || photoItems.isEmpty()) &&
                TextUtils.isEmpty(audioFile)) {
            finish();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_event_create_register_exit_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Shared by the gallery, the video zone and its play and delete views. Returning true on
     * ACTION_DOWN while the keyboard is open consumes the gesture, so the first tap only hides the
     * keyboard and the view's click does not fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (audioRecorder != null && audioRecorder.getStates() == AUDIO_STATE_RECORDING) {
                    return false;
                }
                if (v.getId() == R.id.et_des) {
                    showKeyboard(desEditText);
                } else if (v.getId() == R.id.photo_zone
                        || v.getId() == R.id.video_zone
                        || v.getId() == R.id.iv_video_play
                        || v.getId() == R.id.iv_delete_video) {
                    if (keyboardShown) {
                        hideKeyboard(desEditText);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    private void hideKeyboard(EditText desEditText) {
        KeyBoardUtils.hideSoftKeyBoard(this, desEditText);
        keyboardShown = false;
    }

    private void showKeyboard(EditText desEditText) {
        KeyBoardUtils.showSoftKeyBoard(desEditText);
        keyboardShown = true;
    }

    /**
     * For example, with a limit of 3 and 3 photos chosen, it shows the plural tip with 3 and
     * returns true, and the caller then skips the picker.
     */
    private boolean isPhotoLimitReached() {
        if (photoItems != null && photoItems.size() >= maxPhotoCount) {
            ConfigCommonUtils.showTipInfo(this, getResources().
                    getQuantityString(com.dw.btime.event.R.plurals.select_photo_up_to, photoItems.size(), photoItems.size()));
            return true;
        }
        return false;
    }

    /**
     * When there is a last-viewed baby, the user chooses between the cloud album and the gallery.
     * Otherwise the gallery opens directly. For photos the limit is checked first, and the cloud
     * album is asked for the remaining count, for example 3 minus 1 chosen, which is 2.
     */
    private void selectMedia(final boolean isVideo) {
        final long babyId = getLastBabyId();
        String[] names = new String[babyId != 0 ? 2 : 1];
        if (names.length == 2) {
            names[1] = getString(com.dw.btime.event.R.string.str_babyinfo_dialog_choose);
            names[0] = getString(com.dw.btime.event.R.string.album_for_baby);
            DWDialog.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withTitle(getString(R.string.str_operation))
                            .withCanCancel(true)
                            .withTypes(LIST_TYPE_CLOUD_ALBUM, LIST_TYPE_GALLERY)
                            .withValues(names)
                            .build(),
                    new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            if (isVideo) {
                                if (type == LIST_TYPE_CLOUD_ALBUM) {
                                    if (photoHelper != null) {
                                        photoHelper.selectVideoFromCloudAlbum(babyId);
                                    }
                                } else if (type == LIST_TYPE_GALLERY) {
                                    if (photoHelper != null) {
                                        photoHelper.selectVideoFromGallery(0, false, false, false);
                                    }
                                }
                            } else {
                                if (isPhotoLimitReached()) {
                                    return;
                                }
                                if (type == LIST_TYPE_CLOUD_ALBUM) {
                                    int size = 0;
                                    if (photoItems != null) {
                                        size = photoItems.size();
                                    }

                                    if (photoHelper != null) {
                                        photoHelper.selectPhotoFromCloudAlbum(babyId,
                                                maxPhotoCount - size, false,
                                                false, true,
                                                true, toStickerEditor);
                                    }
                                } else if (type == LIST_TYPE_GALLERY) {
                                    selectPhotoFromGallery();
                                }
                            }
                        }
                    });
        } else {
            if (isVideo) {
                if (photoHelper != null) {
                    photoHelper.selectVideoFromGallery(0, false, false, false);
                }
            } else {
                if (isPhotoLimitReached()) {
                    return;
                }
                selectPhotoFromGallery();
            }
        }
    }

    private long getLastBabyId() {
        return BabyDataUtils.getLastViewBabyRightAll();
    }

    /**
     * The gallery is asked for the remaining slots, or for the full limit when nothing is chosen
     * yet. The longer call adds the flags used by the sticker flow.
     */
    private void selectPhotoFromGallery() {
        if (photoHelper == null) {
            return;
        }
        fromCamera = false;
        if (photoItems != null) {
            if (toStickerEditor) {
                photoHelper.selectPhotoFromGallery(maxPhotoCount - photoItems.size(), true, 0, false, false, false, -1, false, false, true);
            } else {
                photoHelper.selectPhotoFromGallery(maxPhotoCount - photoItems.size(), true, 0, false, false);
            }
        } else {
            if (toStickerEditor) {
                photoHelper.selectPhotoFromGallery(maxPhotoCount, true, 0, false, false, false, -1, false, false, true);
            } else {
                photoHelper.selectPhotoFromGallery(maxPhotoCount, true, 0, false, false);
            }
        }
    }

    /**
     * The gallery's add tile opens the photo source choice and closes the keyboard.
     */
    @Override
    public void onAdd() {
        selectMedia(false);
        hideKeyboard(desEditText);
    }

    /**
     * Returning true tells the gallery to consume the touch, so a tap while the keyboard is open
     * only closes it.
     */
    @Override
    public boolean onAddTouch() {
        if (keyboardShown) {
            hideKeyboard(desEditText);
            return true;
        }
        return false;
    }

    /**
     * Converts the photo list into LargeViewParams, with cloud items serialised to JSON, and opens
     * the deletable large view. In the sticker flow, the engine's temporary sticker data is used
     * when it exists, and the result returns under REQUEST_STICKER_CODE instead.
     */
    @Override
    public void onThumbClick(int position) {
        if (keyboardShown) {
            hideKeyboard(desEditText);
        } else {
            if (photoItems != null && photoItems.size() > 0) {
                Intent it = new Intent(this, DeleteLargeViewActivity.class);
                Gson gson = GsonUtil.createGson();
                ArrayList<LargeViewParam> list = new ArrayList<>(photoItems.size());
                LargeViewParams largeViewParams = new LargeViewParams(list);
                for (AutoFixedImgItem item : photoItems) {
                    if (item == null) {
                        continue;
                    }
                    LargeViewParam param = new LargeViewParam();
                    if (item.fileData != null) {
                        param.gsonData = gson.toJson(item.fileData);
                    }
                    param.filePath = item.path;
                    param.fileUri = item.fileUri;
                    largeViewParams.add(param);
                }
                it.putExtra("view_local_file", true);
                it.putExtra("position", position);
                it.putExtra("extra_large_view_params", largeViewParams);
                if (toStickerEditor) {
                    ArrayList<StickerPhotoData> list1 = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                    if (list1 != null && !list1.isEmpty()) {
                        startActivityForResult(StickerLargeViewActivity.buildIntentWithPhotoData(
                                EventPostGameCreateActivity.this, list1, position, true), REQUEST_STICKER_CODE);
                    } else {
                        startActivityForResult(StickerLargeViewActivity.buildIntent(
                                EventPostGameCreateActivity.this, largeViewParams, position, true), REQUEST_STICKER_CODE);
                    }
                } else {
                    startActivityForResult(it, REQUEST_LARGE_VIEW);
                }
            }
        }
    }

    /**
     * Each string is parsed into FileData, and entries that fail to parse are skipped. The cloud
     * picker was asked only for the remaining slots, so nothing here checks the limit again.
     */
    private void addCloudPhotos(List<String> fileDataList) {
        if (fileDataList != null && fileDataList.size() > 0) {
            if (photoItems == null) {
                photoItems = new ArrayList<>();
            }
            for (String url : fileDataList) {
                FileData fileData = FileDataUtils.createFileData(url);
                if (fileData == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.fileData = fileData;
                photoItems.add(item);
            }
            if (photoGallery != null) {
                photoGallery.setImgFiles(photoItems);
            }
            setAddPhotoTextVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_audio_control) { // 录音播放暂停
            onAudioControlClick();
        } else if (id == R.id.tv_audio_del) { // 删除录音
            showDeleteAudioDialog();
        }
    }

    @Override
    public String getPageName() {
        return "Event_Post_Add";
    }

    /**
     * Items are added in a fixed order: the video, then the photos, then for audio topics the
     * recording and its photo. The description comes last, a description-only topic needs
     * non-blank text, and the finished post is registered with EventMgr as local.
     */
    private EventPost buildPost() {
        ArrayList<EventPostItem> itemList = new ArrayList<>();
        addVideoItem(itemList);
        addPhotoItems(itemList);
        if (ArrayUtils.isAny(topicAction, ACTION_TYPE_AUDIO, ACTION_TYPE_AUDIO_PHOTO)) {
            if (audioRecorder != null) {
                String fileName = audioRecorder.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    // Recording and playback are stopped before the file is read, so the length
                    // check and the duration see the finished file.
                    audioRecorder.stopRecoder();
                    audioRecorder.stop();
                    File file = new File(fileName);
                    // A file under 1024 bytes is treated as too short. The whole post is then
                    // refused with a tip, and null is returned.
                    if (file.exists() && file.length() >= 1024) {
                        EventPostItem item = new EventPostItem();
                        LocalFileData data = new LocalFileData();
                        String ext = FileUtils.getFileType(fileName);
                        data.setFileType(FarmMgr.getInstance().getFileTypeByExt(ext));
                        data.setFilePath(fileName);
                        data.setSrcFilePath(fileName);
                        data.setFarm("event");
                        // The duration is read by opening the file with MediaPlayer and releasing
                        // it at once. If the player cannot be created, 0 is stored.
                        MediaPlayer player = MediaPlayer.create(this, Uri.parse(fileName));
                        int duration = 0;
                        if (player != null) {
                            duration = player.getDuration();
                            player.release();
                        }
                        data.setDuration(duration);
                        Gson gson = GsonUtil.createGson();
                        String dataJson = gson.toJson(data);
                        item.setData(dataJson);
                        item.setLocal(1);
                        item.setType(ITEM_TYPE_AUDIO);
                        itemList.add(item);
                    } else {
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return null;
                    }
                }
            }
            // The photo with the recording is sent as cloud FileData when it has one. Otherwise it
            // becomes a local watermarked upload, with its size taken from the picker or read from
            // the file when the picker gave none.
            if (ArrayUtils.isNotEmpty(photoItems)) { // 音频 + 图片
                for (int i = 0; i < photoItems.size(); i++) {
                    AutoFixedImgItem item = photoItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    EventPostItem eventPostItem = new EventPostItem();
                    FileData fileData = getFileData(item);
                    if (fileData != null) {
                        Gson gson = GsonUtil.createGson();
                        String dataJson = gson.toJson(fileData);
                        eventPostItem.setData(dataJson);
                        eventPostItem.setLocal(0);
                    } else {
                        LocalFileData data = new LocalFileData();
                        String ext = BTFileUtils.getFileType(item.path);
                        data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        String targetPath = Utils.getUploadTempPath(item.path, FileConfig.getUploadEventPath());
                        data.setFilePath(targetPath);
                        data.setSrcFilePath(item.path);
                        data.setFileUri(item.fileUri);
                        if (item.width > 0 && item.height > 0) {
                            data.setWidth(item.width);
                            data.setHeight(item.height);
                        } else {
                            int[] dimension = BTBitmapUtils.getImageSize(item.path, true);
                            int width = dimension[0];
                            int height = dimension[1];
                            data.setWidth(width);
                            data.setHeight(height);
                        }
                        data.setFarm("event");
                        data.setNeedwatermark(true);
                        data.setAdWaterMark(adWaterMark);
                        Gson gson = GsonUtil.createGson();
                        String dataJson = gson.toJson(data);
                        eventPostItem.setData(dataJson);
                        eventPostItem.setLocal(1);
                    }
                    eventPostItem.setType(ITEM_TYPE_PHOTO);
                    itemList.add(eventPostItem);
                }
            }
        }
        EventPost post = new EventPost();
        post.setUid(UserDataMgr.getInstance().getUID());
        post.setTid(eventTopicId);
        Date createTime = new Date();
        post.setCreateTime(createTime);
        String des = this.desEditText.getText().toString();
        // The trimmed text is checked only for description-only topics, so other types may be
        // posted with empty text. A topic label is put in front with a space, for example #Fun and
        // hi become #Fun hi.
        if (topicAction == ACTION_TYPE_DES && TextUtils.isEmpty(des.trim())) {
            ConfigCommonUtils.showTipInfo(EventPostGameCreateActivity.this
                    , R.string.error_add_new_no_des);
            return null;
        } else {
            if (!TextUtils.isEmpty(topicLabel)) {
                des = topicLabel + " " + des;
            }
            post.setDes(des);
        }
        post.setLocal(1);
        post.setItemList(itemList);

        EventMgr mgr = EventMgr.getInstance();
        mgr.addEventPost(post);
        return post;
    }

    /**
     * Only the first list entry becomes the video item. A cloud video is referenced through its
     * FileData. A local one carries the stored size, the trim range and the mode, and for story
     * topics also the cover position.
     */
    private void addVideoItem(ArrayList<EventPostItem> itemList) {
        if (ArrayUtils.isAny(topicAction, ACTION_TYPE_VIDEO, ACTION_TYPE_BBSTORY)) {   // 视频
            if (ArrayUtils.isNotEmpty(photoItems)) {
                    EventPostItem eventPostItem = new EventPostItem();
                    AutoFixedImgItem item = photoItems.get(0);
                    if (item != null) {
                        FileData fileData = getFileData(item);
                        if (fileData != null) {
                            Gson gson = GsonUtil.createGson();
                            String dataJson = gson.toJson(fileData);
                            eventPostItem.setData(dataJson);
                            eventPostItem.setLocal(0);
                        } else {
                            LocalFileData data = new LocalFileData();
                            String ext = BTFileUtils.getFileType(item.path);
                            data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                            data.setFilePath(item.path);
                            data.setFileUri(item.fileUri);
                            data.setSrcFilePath(item.path);
                            data.setWidth(width);
                            data.setHeight(height);
                            {
                                //对于切割的视频，特意保存的起始位置
                                data.setVideoStartPos(startPos);
                                data.setVideoEndPos(endPos);
                                data.setVideoMode(videoMode);
                            }
                            if (topicAction == ACTION_TYPE_BBSTORY) {
                                //需要保存视频封面位置
                                data.setVideoThumbPos(videoThumbPos);
                            }
                            data.setFarm("event");
                            Gson gson = GsonUtil.createGson();
                            String dataJson = gson.toJson(data);
                            eventPostItem.setData(dataJson);
                            eventPostItem.setLocal(1);
                        }
                    }
                    eventPostItem.setType(ITEM_TYPE_VIDEO);
                    itemList.add(eventPostItem);
                }
            }
    }

    /**
     * Each photo takes one of three paths. Cloud FileData of type 1004 or of a video type is
     * referenced as is. Any other cloud image becomes a local watermarked upload built from its
     * fetched copy. A device photo becomes a local watermarked upload of its own file.
     */
    private void addPhotoItems(ArrayList<EventPostItem> itemList) {
        if (topicAction == ACTION_TYPE_PHOTO) {
            if (ArrayUtils.isNotEmpty(photoItems)) {
                for (int i = 0; i < photoItems.size(); i++) {
                    AutoFixedImgItem item = photoItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    EventPostItem eventPostItem = new EventPostItem();
                    FileData fileData = getFileData(item);
                    if (fileData != null) {
                        // 类型 1004 与视频直接引用云端文件，其余云端图片生成带水印的本地文件
                        boolean useCloudData = fileData.getFileType() != null && (fileData.getFileType() == 1004 || FileDataUtils.isVideo(fileData.getFileType()));
                        if (useCloudData) {
                            Gson gson = GsonUtil.createGson();
                            String dataJson = gson.toJson(fileData);
                            eventPostItem.setData(dataJson);
                            eventPostItem.setLocal(0);
                        } else {
                            String cloudUrl = "";
                            String localPath = "";
                            String[] imageUrl;
                            // Ordinary images are requested fitted into 1280 by 1280 and stored
                            // with that size. Long images are requested with 0 by 0 and keep the
                            // width and height from their FileData, each defaulting to 1280 if it
                            // cannot be parsed.
                            int width = 1280, height = 1280;
                            if (FileDataUtils.isLongImage(fileData)) {
                                width = V.toInt(fileData.getWidth(), 1280);
                                height = V.toInt(fileData.getHeight(), 1280);
                                imageUrl = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, false);
                            } else {
                                imageUrl = ImageUrlUtil.getFitinImageUrl(fileData, 1280, 1280, false);
                            }
                            if (imageUrl != null) {
                                cloudUrl = imageUrl[0];
                                localPath = imageUrl[1];
                            }
                            LocalFileData data = new LocalFileData();
                            String ext = BTFileUtils.getFileType(localPath);
                            data.setNeedwatermark(true);
                            data.setAdWaterMark(adWaterMark);
                            data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                            String targetPath = Utils.getUploadTempPath(localPath, FileConfig.getUploadEventPath());
                            data.setFilePath(targetPath);
                            data.setSrcFilePath(localPath);
                            data.setCloudUrl(cloudUrl);
                            data.setFarm("event");
                            data.setWidth(width);
                            data.setHeight(height);
                            // The source FileData is kept as JSON next to the cloud URL, so the
                            // upload still carries the cloud image it was made from.
                            data.setOriFiledata(GsonUtil.createGson().toJson(fileData));
                            Gson gson = GsonUtil.createGson();
                            String dataJson = gson.toJson(data);
                            eventPostItem.setData(dataJson);
                            eventPostItem.setLocal(1);
                        }
                    } else {
                        LocalFileData data = new LocalFileData();
                        String ext = BTFileUtils.getFileType(item.path);
                        data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        String targetPath = Utils.getUploadTempPath(item.path, FileConfig.getUploadEventPath());
                        data.setFilePath(targetPath);
                        data.setSrcFilePath(item.path);
                        data.setNeedwatermark(true);
                        data.setAdWaterMark(adWaterMark);
                        data.setFileUri(item.fileUri);
                        if (item.width > 0 && item.height > 0) {
                            data.setWidth(item.width);
                            data.setHeight(item.height);
                        } else {
                            int[] dimension = BTBitmapUtils.getImageSize(item.path, true);
                            int width = dimension[0];
                            int height = dimension[1];
                            data.setWidth(width);
                            data.setHeight(height);
                        }
                        data.setFarm("event");
                        Gson gson = GsonUtil.createGson();
                        String dataJson = gson.toJson(data);
                        eventPostItem.setData(dataJson);
                        eventPostItem.setLocal(1);
                    }
                    eventPostItem.setType(ITEM_TYPE_PHOTO);
                    itemList.add(eventPostItem);
                }
            }
        }
    }

    /**
     * The item's own FileData wins. Otherwise the path string is parsed, and a null result is what
     * every caller treats as a local file.
     */
    private FileData getFileData(AutoFixedImgItem item) {
        FileData fileData = item.fileData;
        if (fileData == null) {
            fileData = FileDataUtils.createFileData(item.path);
        }
        return fileData;
    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> fileDataList) {
        addCloudPhotos(fileDataList);
    }

    /**
     * Album photo selections are not used on this screen.
     */
    @Override
    public void onSelectedAlbumPhotos(PickerParams params) {

    }

    /**
     * A cloud video replaces whatever is in the list. The trim fields are not touched, because
     * cloud items are posted through their FileData and never use them.
     */
    @Override
    public void onSelectedCloudVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData == null) {
                return;
            }
            if (photoItems == null) {
                photoItems = new ArrayList<>();
            } else {
                photoItems.clear();
            }

            AutoFixedImgItem item = new AutoFixedImgItem();
            item.fileData = fileData;
            photoItems.add(item);
            refreshVideoZone();
            videoChanged = true;
        }
    }

    /**
     * Images are appended to the list and shown in the gallery. Any other media type is taken as
     * one video: only the first entry is read, it replaces the list, and its size, trim range,
     * mode, duration, trim bars and scroll offset are copied into the fields.
     */
    @Override
    public void onMediaParamsSelected(PickerParams data) {
        if (data == null || data.size() <= 0) return;
        if (data.getMediaType() == MEDIA_TYPE_IMAGE) {
            for (MediaParam param : data.getMediaParams()) {
                AutoFixedImgItem item = new AutoFixedImgItem();
                if (param != null) {
                    item.width = param.getWidth();
                    item.height = param.getHeight();
                    item.size = param.getSize();
                    item.path = param.getFilePath();
                    if (param.getFileUri() != null) {
                        item.fileUri = param.getFileUri().toString();
                    }
                    item.dateTaken = param.getDateTaken();
                }
                if (photoItems == null) {
                    photoItems = new ArrayList<>();
                }
                photoItems.add(item);
            }
            if (photoGallery != null) {
                photoGallery.setImgFiles(photoItems);
            }
            setAddPhotoTextVisible(false);
        } else {
            MediaParam param = (data.getMediaParams().get(0));
            width = param.getWidth();
            height = param.getHeight();
            startPos = param.getStartPosition();
            endPos = param.getEndPosition();
            videoMode = data.getVideoMode();
            videoDuration = param.getDuration();
            scrollX = param.getScrollX();
            leftTrimLeft = param.getLeftTrim();
            rightTrimLeft = param.getRightTrim();
            if (photoItems == null) {
                photoItems = new ArrayList<>();
            } else {
                photoItems.clear();
            }

            AutoFixedImgItem item = new AutoFixedImgItem();
            item.width = param.getWidth();
            item.height = param.getHeight();
            item.size = param.getSize();
            item.path = param.getFilePath();
            if (param.getFileUri() != null) {
                item.fileUri = param.getFileUri().toString();
            }
            item.dateTaken = param.getDateTaken();
            photoItems.add(item);
            refreshVideoZone();
            videoChanged = true;
        }
    }

    /**
     * Stores the range and trim state reported by the clip editor, fixes the video mode at 2 and
     * redraws the thumbnail at the new start. The fifth argument is not used.
     */
    @Override
    public void onVideoClip(int width, int height,
                            int startPos, int endPos, int ignored,
                            int leftTrimBarLeft, int rightTrimBarLeft, int scrollX) {
        this.width = width;
        this.height = height;
        this.startPos = startPos;
        this.endPos = endPos;
        videoMode = 2;
        leftTrimLeft = leftTrimBarLeft;
        rightTrimLeft = rightTrimBarLeft;
        this.scrollX = scrollX;
        refreshVideoZone();
        videoChanged = true;
    }

    /**
     * Nothing is done when the clip editor reports a deletion. The video stays in the list until
     * its delete icon is tapped.
     */
    @Override
    public void onVideoClipDelete() {

    }
}
