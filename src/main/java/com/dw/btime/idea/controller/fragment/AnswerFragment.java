/*
 * Builds the screen for answering a question: text of 10 to 2000 characters plus up to nine
 * photos, taken with the camera, picked from the local album or, for a relative baby, from the
 * cloud album. The arguments from newInstance are read in onActivityCreated. Picker results arrive
 * in onActivityResult, and the media and album handlers call back into onMediaParamsSelected or
 * onSelectCloudPhotos, which append to selectedItems. refreshPhotoZone then recomputes photoCount,
 * photo-zone visibility and the watermark flag. On submit, submitAnswer turns the text and
 * selectedItems into an Answer and queues it with IDeaMgr. selectedItems is saved and restored
 * across recreation.
 */
package com.dw.btime.idea.controller.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.view.CommunityFixedThumbView;
import com.dw.btime.common.view.CommonEmojiKeyBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.dao.IdeaQuestionDao;
import com.dw.btime.idea.view.PhotoShopTipPop;
import com.dw.btime.mediapicker.AlbumPickerHandler;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.mediapicker.MediaResultHandler;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ParcelUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the album listener for AlbumPickerHandler and the media listener for MediaResultHandler,
 * so both pickers feed the same selection list.
 */
public class AnswerFragment extends BaseFragment implements OnAlbumSelectedListener,OnMediaParamsSelectedListener{

    /**
     * Argument and saved-state keys; newInstance writes them and onActivityCreated reads them
     * back, so both must use the same constants.
     */
    private static final String KEY_QID = "key_qid";
    private static final String KEY_QUESTION_TITLE = "key_question_title";
    private static final String KEY_QUESTION_CONTENT = "key_question_content";
    private static final String KEY_FROM_QUESTION_DETAIL = "key_from_question_detail";
    private static final String LOG_TRACK_INFO = "logTrackInfo";
    private static final String KEY_ADD_FILES = "addFiles";

    private TitleBarV1 titleBar;
    private EditText contentEditText;
    private CommonEmojiKeyBar emojiKeyBar;
    private CommunityFixedThumbView photoZone;
    private MediaResultHandler mediaResultHandler;
    private AlbumPickerHandler albumPickerHandler;
    /**
     * Set by refreshPhotoZone, flipped by the key bar's watermark button, and read by submitAnswer
     * when each image entry is built.
     */
    private boolean watermarkEnabled;

    protected SmileyParser mSmileyParser;
    protected SoftKeyInputHelper softKeyInputHelper;
    PhotoShopTipPop photoShopTip;

    /**
     * Screen size is read in initViews. mItemWidth and mItemHeight come from the photo zone's own
     * size and are the thumbnail size requested for cloud photos.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mItemHeight;
    protected int mItemWidth;
    /**
     * These limits are plain instance fields, not constants. With 7 photos chosen, every picker is
     * asked for at most 9 - 7 = 2 more.
     */
    protected int MAX_PHOTO_COUNT = 9;
    protected int MAX_CONTENT_COUNT = 2000;
    protected int MIN_CONTENT_COUNT = 10;

    private long questionId;
    /**
     * Changed only in refreshPhotoZone, so it lags behind selectedItems until that method runs.
     */
    private int photoCount;//Selected picture quantity


    /**
     * Static field, so the parsed question is shared by every instance and stays set after this
     * fragment is gone. submitAnswer stores it locally before queueing the answer.
     */
    public static Question mQuestion;

    private String logTrackInfo;
    private boolean fromQuestionDetail;

    /**
     * Null until the first pick or a restore. It is appended to by the picker callbacks and
     * replaced wholesale by applyLargeViewParams after the large-view screen returns.
     */
    private ArrayList<AutoFixedImgItem> selectedItems;

    /**
     * questionContent is expected to be a marshalled Question parcel; onActivityCreated unmarshals
     * it with Question.CREATOR.
     */
    public static AnswerFragment newInstance(long questionId,
                                             String questionTitle,
                                             String logTrackInfo,
                                             byte[] questionContent,
                                             boolean fromQuestionDetail) {
        Bundle args = new Bundle();
        AnswerFragment fragment = new AnswerFragment();
        args.putLong(KEY_QID, questionId);
        args.putString(KEY_QUESTION_TITLE, questionTitle);
        args.putByteArray(KEY_QUESTION_CONTENT, questionContent);
        args.putString(LOG_TRACK_INFO, logTrackInfo);
        args.putBoolean(KEY_FROM_QUESTION_DETAIL, fromQuestionDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idea_answer, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onViewCreated, so a restored list is already in place when refreshPhotoZone
        // first draws the photo zone.
        super.onCreate(savedInstanceState);
        //Restore the selected images saved in onSaveInstanceState
        if (savedInstanceState != null) {
            try {
                // The cast is unchecked; any exception here is only printed and leaves
                // selectedItems null, meaning no photos.
                selectedItems = (ArrayList<AutoFixedImgItem>) savedInstanceState.getSerializable(KEY_ADD_FILES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist first because refreshPhotoZone below touches photoZone and emojiKeyBar.
        // The handlers are created before any picker can return a result.
        initViews();
        initData();
        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);
        albumPickerHandler = new AlbumPickerHandler();
        albumPickerHandler.setOnAlbumSelectedListener(this);

        refreshPhotoZone();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);

        // The back arrow follows the same path as the system back key: a confirmation dialog only
        // when something has been entered.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitWithConfirm();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Text is trimmed, so leading and trailing spaces do not count toward the minimum.
                String content = null;
                if (contentEditText != null && contentEditText.getEditableText() != null){
                    content = contentEditText.getEditableText().toString().trim();
                }
                // For example, "hello" has 5 characters, which is under the minimum of 10, so
                // nothing is submitted and checkContentLength shows the too-short tip.
                if(isContentValid(content)){
                    // finish is called only when queueing succeeded. The navigation below depends
                    // only on fromQuestionDetail and runs whether or not the submit succeeded.
                    if (submitAnswer(content)){
                        finish();
                    }
                    // When the screen was not opened from the question detail page, the question
                    // detail is opened next, built from questionId with -1L passed in the second
                    // id slot.
                    if(!fromQuestionDetail){
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(getContext(), questionId,-1L, true, false);
                        startActivity(intent);
                    }
                } else {
                    checkContentLength(); //Mainly check the length of comment content
                }
            }

            // A null or empty string fails before the length check, so no NullPointerException is
            // possible here.
            private boolean isContentValid(String content) {
                return !TextUtils.isEmpty(content) && content.length() >= MIN_CONTENT_COUNT;
            }
        });

        mScreenWidth = BTScreenUtils.getScreenWidth(getContext());
        mScreenHeight = BTScreenUtils.getScreenHeight(getContext());
        contentEditText = (EditText) findViewById(R.id.content_et);
        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);//Set the maximum number of photo zones
        // Handles the photo zone's add tile and thumbnail taps; tapping a thumbnail opens the
        // large-view screen, which can delete photos.
        AutoFixedThumbBaseView.OnThumbClickListener onThumbClickListener = new AutoFixedThumbBaseView.OnThumbClickListener() {
            @Override
            public boolean onAddTouch() {
                return false;
            }

            @Override
            public void onAdd() {
                // Unlike the key bar's add button, this path does not check photoCount; the
                // pickers still receive MAX_PHOTO_COUNT - photoCount as their limit.
                showAddPhotoDialog();
            }

            @Override
            public void onThumbClick(int pos) {
                //The selected list may be empty here, so check it first
                if (selectedItems != null && selectedItems.size() > 0) {
                    try {
                        // A null intent returns from the whole callback, so the photo tip is not
                        // dismissed in that case.
                        Intent intent = QbbRouter.with(AnswerFragment.this).build("qbb6url://app/largeView/delete").forIntent();
                        if (intent == null) {
                            return;
                        }
                        // Each selected item becomes one LargeViewParam, in list order, so pos
                        // indexes the same photo on both screens. Cloud items carry their FileData
                        // as JSON so applyLargeViewParams can rebuild them later.
                        ArrayList<LargeViewParam> arrayList = new ArrayList<>();
                            for (AutoFixedImgItem item : selectedItems) {
                                LargeViewParam param = new LargeViewParam();
                                param.filePath = item.path;
                                param.fileUri = item.fileUri;
                                if (item.fileData != null) {
                                    param.gsonData = GsonUtil.createGson().toJson(item.fileData);
                                }
                                // 0 is set as a placeholder type
                                param.mineType = 0;
                                arrayList.add(param);
                            }
                        LargeViewParams largeViewParams = new LargeViewParams(arrayList);
                        intent.putExtra("extra_large_view_params", largeViewParams);
                        intent.putExtra("view_local_file", true);
                        intent.putExtra("position", pos);
                        intent.putExtra("from_edit", false);
                        intent.putExtra("edit_show", true);
                        // The edited list comes back under REQUEST_CODE_LARGE_VIEW and is applied
                        // in onActivityResult.
                        startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    dismissPhotoTip();
                }
            }
        };
        photoZone.setListener(onThumbClickListener);
        // Hidden until refreshPhotoZone finds at least one photo.
        photoZone.setVisibility(View.GONE);
        // The first element is the item width and the second the item height.
        int[] size = photoZone.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];

        emojiKeyBar = (CommonEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        softKeyInputHelper = new SoftKeyInputHelper(getActivity());
        // Attached here and detached in onDetach, which also drops the reference.
        softKeyInputHelper.attach(false, emojiKeyBar);
        //Set up smiley keyboard
        emojiKeyBar.bindEt(contentEditText, MAX_CONTENT_COUNT);
        // The input box takes focus as soon as the screen opens.
        contentEditText.requestFocus();

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only text over the limit is changed; for example, pasting so the text reaches
                // 2001 characters makes it go through DWUtils.afterBeyondMaxText with the cursor
                // position and the 2000 limit.
                if (s.length() > MAX_CONTENT_COUNT) {
                    String linkContent = DWUtils.afterBeyondMaxText(contentEditText.getSelectionStart(), MAX_CONTENT_COUNT, s.toString());
                    // The replacement text is re-parsed for smiley spans so emoji still render.
                    // The cursor moves to the end of the new text, and a limit tip is shown.
                    contentEditText.setText(mSmileyParser.addSmileySpans(getContext(), linkContent, false));
                    contentEditText.setSelection(linkContent.length());
                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                }
            }
        });

        emojiKeyBar.setCallback(new CommonEmojiKeyBar.OnCommentBarClickCallback() {


            @Override
            public void onClickAddPhoto() {
                // With photoCount at 9 the plural tip is shown instead; 9 is passed as both the
                // quantity and the format argument.
                if (photoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(contentEditText);
                    showAddPhotoDialog();
                } else {
                    DWCommonUtils.showTipInfo(getContext(), getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }

            @Override
            public void onUpdateWatermark() {
                // The user's choice lasts only until the next refreshPhotoZone, which sets the
                // flag again from the current photos.
                watermarkEnabled = !watermarkEnabled;
                updateWatermarkIcon();
            }


        });

        // On ACTION_DOWN the key bar switches to the soft keyboard. Returning false leaves the
        // event unconsumed, so the EditText still handles the touch and places the cursor.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    emojiKeyBar.onTouchShowSoft();
                }
                return false;
            }
        });

    }

    private void initData() {
        initSmiley();
    }

    private void showAddPhotoDialog() {
        // A non-zero id means a relative baby exists, which adds the cloud-album entry to the
        // dialog.
        final long babyId = getRelativeBabyId();

        // With a relative baby the dialog shows, from index 0, take photo, cloud album, local
        // album. Without one it shows take photo, then local album.
        int num = 2;
        if(babyId != 0L){
            num = 3;
        }
        String[] values = new String[num];
        int[] types = new int[num];
        if(num == 3){
            values[2] = getString(R.string.str_babyinfo_dialog_choose);
            values[1] = getString(R.string.album_for_baby);
            values[0] = getString(R.string.str_babyinfo_dialog_take);
            types[2] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            types[1] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            // The click handler dispatches on the type code, not on position, so types and values
            // must stay paired by index.
            DWDialog.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(types)
                            .withValues(values)
                            .build(), new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            if (type == IListDialogConst.S_TYPE_TAKE_PHOTO) {
                                openCameraPicker();
                            } else if (type == IListDialogConst.S_TYPE_LOCAL_ALBUM) {
                                openMediaPicker();
                            } else if (type == IListDialogConst.S_TYPE_ClOUD_ALBUM) {
                                pickFromCloudAlbum(babyId);
                            }
                        }
                    });
        } else {
            // This branch has no cloud-album type, so its handler has no cloud case.
            values[1] = getString(R.string.str_babyinfo_dialog_choose);
            values[0] = getString(R.string.str_babyinfo_dialog_take);
            types[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            DWDialog.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(types)
                            .withValues(values)
                            .build(), new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            if (type == IListDialogConst.S_TYPE_TAKE_PHOTO) {
                                openCameraPicker();
                            } else if (type == IListDialogConst.S_TYPE_LOCAL_ALBUM) {
                                openMediaPicker();
                            }
                        }
                    });
        }
    }

    private void pickFromCloudAlbum(long babyId){
        // The event provider's initEventTopic method is called through the router before the cloud
        // album opens.
        QbbRouter.with().build("qbb6url://event/provider").forProvider().callMethod(null,"initEventTopic",Void.class);
        // The remaining capacity is passed as the limit, and the result returns under
        // SELECT_PHOTO_FROM_CLOUD_ALBUM to onActivityResult.
        MediaPickerHandler.selectPhotoFromCloudAlbum(this, babyId,
                MAX_PHOTO_COUNT - photoCount, 1, DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM);
    }

    private void openCameraPicker(){
        // When storage is low, a prompt is shown and no picker starts.
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(getContext());
            return;
        }
        try {
            // Uses the same route and request code 201 as openMediaPicker; launch_camera makes the
            // picker start in the camera, and results go through MediaResultHandler either way.
            Intent intent = QbbRouter.with(AnswerFragment.this)
                    .build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("to_video_editor", false);
            intent.putExtra("multi_sel", true);
            // For example, with 4 photos already chosen the picker may return at most 5.
            intent.putExtra("max_photos", MAX_PHOTO_COUNT - photoCount);
            intent.putExtra("bid", 0);
            intent.putExtra("upload_flag", false);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("launch_camera", true);
            intent.putExtra("extra_single_preview", false);
            // The result returns to onActivityResult under 201 and is handed to
            // mediaResultHandler.
            startActivityForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            DWCommonUtils.showTipInfo(getContext(), getString(R.string.no_app));
        }
    }

    private void openMediaPicker(){
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(getContext());
            return;
        }
        try {
            Intent intent = QbbRouter.with(AnswerFragment.this)
                    .build("qbb6url://app/media/pick").forIntent();
                intent.putExtra("need_thumb_bar", false);
                // These extras differ from the camera variant. Both calls share multi_sel, the
                // remaining photo limit, bid 0 and the disabled editors.
                intent.putExtra("select_mode", 1);
                intent.putExtra("quality_chooice_show", false);
                intent.putExtra("selected_quality_type", -1);
                intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", MAX_PHOTO_COUNT - photoCount);
            intent.putExtra("bid", 0);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("extra_single_preview", false);
            intent.putExtra("force_hide_select_overlay", false);
            startActivityForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            DWCommonUtils.showTipInfo(getContext(), getString(R.string.no_app));
        }
    }

    private long getRelativeBabyId() {
        // The last viewed baby is preferred when ConfigUtils.closeRelative accepts it.
        long babyId = BabyDataMgr.getInstance().getLastViewBaby();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if(ConfigUtils.closeRelative(babyData)){
            return babyId;
        }
        // Otherwise the first baby in list order with a non-null id that passes the same check is
        // used.
        List<BabyData> babyDataList = BabyDataMgr.getInstance().getBabyList();
        if(babyDataList != null && !babyDataList.isEmpty()){
            for(int i = 0; i < babyDataList.size(); i++){
                BabyData item = babyDataList.get(i);
                if(item != null && item.getBID() != null && ConfigUtils.closeRelative(item)){
                    return item.getBID();
                }
            }
        }
        // Zero means no relative baby; showAddPhotoDialog treats it as having no cloud album.
        return 0L;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here rather than in onCreate because setting the title needs titleBar, which
        // initViews has already found.
        if(getArguments() != null){
            this.questionId = getArguments().getLong(KEY_QID);
            String questionTitle = getArguments().getString(KEY_QUESTION_TITLE);
            byte[] floorComment = getArguments().getByteArray(KEY_QUESTION_CONTENT);
            if (floorComment != null) {
                // mQuestion is replaced only when content bytes were given; otherwise it keeps any
                // value set earlier.
                mQuestion = ParcelUtils.generateParcelable(floorComment, Question.CREATOR);
            }
            if (!TextUtils.isEmpty(questionTitle)) {
                titleBar.setTitleText(questionTitle);
            }
            logTrackInfo = getArguments().getString(LOG_TRACK_INFO);
            fromQuestionDetail = getArguments().getBoolean(KEY_FROM_QUESTION_DETAIL);
        }
        //Clean up answers that are done
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, off the main thread, each time the activity is created for
                // this fragment.
                IDeaMgr.getInstance().deleteDoneAnswers();
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, as a copied ArrayList so it can be stored as
        // Serializable; with no photos, onCreate restores nothing and the list stays null.
        if (outState!=null && ArrayUtils.isNotEmpty(selectedItems)) {
            outState.putSerializable(KEY_ADD_FILES, new ArrayList<>(selectedItems));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with attach in initViews; nulling the field makes a second detach call a no-op.
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the host the back press was handled, so the host does not close the
        // screen directly; exitWithConfirm decides.
        exitWithConfirm();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is still passed to the album handler when it identifies the pair as
        // album photos; all other non-OK results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (AlbumPickerHandler.isAlbumPhotos(resultCode, requestCode)) {
                if (albumPickerHandler!=null) {
                    albumPickerHandler.handlePhotos(resultCode, requestCode, data);
                }
            }
            return;
        }
        // Applies the large-view result before redrawing.
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                LargeViewParams largeViewParams = data.getParcelableExtra("extra_large_view_params");
                // An empty or missing list means every photo was deleted there, so the selection
                // is cleared.
                if(largeViewParams != null && largeViewParams.size() > 0) {
                    applyLargeViewParams(largeViewParams);
                } else if(selectedItems != null){
                    selectedItems.clear();
                }
            }
            // Runs even when data is null, so photoCount and the watermark state are recomputed
            // every time.
            refreshPhotoZone();
        } else if (requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM) {
            if (albumPickerHandler!=null) {
                // The handler later calls onSelectedCloudPhotos, which adds the items and
                // refreshes.
                albumPickerHandler.handleCloudPhotos(resultCode, requestCode, data);
            }
        }
        else if (requestCode == 201) {
            if (mediaResultHandler != null) {
                // Only the result code is passed; the handler reports the picked media through
                // onMediaParamsSelected.
                mediaResultHandler.handleMediaResult(resultCode);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; moves and releases pass through untouched.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            //Touches outside the input box, emoji panel, photos, title bar and comment bar focus the input box and show the keyboard
            if (IdeaViewUtils.isTouchInView(ev, contentEditText)
                    || IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getExpression())
                    || IdeaViewUtils.isTouchInView(ev, photoZone)
                    || IdeaViewUtils.isTouchInView(ev, titleBar)
                    || IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getCommentBar())) {
            } else {
                contentEditText.requestFocus();
                emojiKeyBar.onTouchShowSoft();
            }
        }
        // The event is always passed on, so the checks above never block a touch.
        return super.dispatchTouchEvent(ev);
    }

    private void exitWithConfirm() {
        // The dialog is requested before the keyboard is hidden; when nothing was entered,
        // showExitDialog finishes the screen right away.
        showExitDialog();
        hideSoftKeyBoard(contentEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPhotoTip();
        if (mediaResultHandler != null) {
            mediaResultHandler.setMediaParamsSelectedListener(null);
        }

        if (albumPickerHandler!=null) {
            albumPickerHandler.setOnAlbumSelectedListener(null);
        }
    }

    private void dismissPhotoTip() {
        if (photoShopTip != null) {
            photoShopTip.dismiss();
            photoShopTip.release();
            photoShopTip = null;
        }
    }

    private void showExitDialog() {
        // The text is not trimmed here, so whitespace-only input still counts as content and
        // brings up the dialog.
        String content = null;
        if (contentEditText != null){
            content = contentEditText.getText().toString();
        }
        int diaTitle = R.string.str_community_new_content_back;
        // With no text and no photos the exit is logged and the screen closes without asking.
        if(TextUtils.isEmpty(content) && (selectedItems == null || selectedItems.isEmpty())){
            logParentingEvent("Cancel", logTrackInfo, null);
            finish();
        } else {
            DWDialog.showCommonDialog(getBTActivity(), R.string.str_prompt, diaTitle, R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Confirming logs the same Cancel event as the direct exit path; the
                            // negative button only closes the dialog.
                            logParentingEvent("Cancel", logTrackInfo, null);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        return "Idea_Add_Answer";
    }


    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
    }
    private boolean submitAnswer(String content) {
        // The author id comes from the current user and the question id from the arguments.
        Answer answer = new Answer();
        answer.setUid(UserDataMgr.getInstance().getUID());
        answer.setQid(questionId);


        // Content entries are built only for non-empty text. The caller has already required at
        // least 10 trimmed characters, so this branch always runs from the submit button.
        if (!TextUtils.isEmpty(content)) {
            List<ContentData> list = new ArrayList<>();
            ContentData data = new ContentData();
            // The text is always the first entry, type 0; each image that follows is type 1, in
            // selection order.
            data.setType(0);
            data.setData(content);
            list.add(data);
            Gson gson = GsonUtil.createGson();

            if(ArrayUtils.isNotEmpty(selectedItems)){
                for (AutoFixedImgItem item : selectedItems) {
                    // Null items, cloud items with neither FileData nor a URL, and local items
                    // with no path are skipped and add no entry.
                    if(item == null){
                        continue;
                    }

                    ContentData cont = new ContentData();
                    cont.setType(1);
                    if (item.isCloud) {
                        // For cloud items, local is 1 only when a watermarked copy has to be
                        // produced from the cloud file; otherwise the stored FileData or URL is
                        // sent as it is, with local 0.
                        if(item.fileData != null || !TextUtils.isEmpty(item.url)) {
                            if (item.fileData != null) {
                                //Special file types keep their cloud data and get no watermark
                                if (!isSpecialFileType(item) && watermarkEnabled) {
                                    // For an ordinary image the fit-in URL is requested at 1280 by
                                    // 1280 and the recorded size is 1280 by 1280. Long images
                                    // request 0 by 0, and their size is computed with V.ti from
                                    // the file's own width and height together with 1280.
                                    int finalW = 1280;
                                    int finalH = 1280;
                                    String[] urls;
                                    if (FileDataUtils.isLongImage(item.fileData)) {
                                        finalW = V.ti(item.fileData.getWidth(), 1280);
                                        finalH = V.ti(item.fileData.getHeight(), 1280);
                                        urls = DWImageUrlUtil.getFitinImageUrl(item.fileData, 0, 0, false);
                                    } else {
                                        urls = DWImageUrlUtil.getFitinImageUrl(item.fileData, 1280, 1280, false);
                                    }
                                    String cloudUrl = "";
                                    String srcFilePath = "";
                                    // When no URLs come back, both values stay empty strings and
                                    // are passed on as they are.
                                    if (urls != null) {
                                        cloudUrl = urls[0];
                                        srcFilePath = urls[1];
                                    }
                                    String fileType = FileUtils.getFileType(srcFilePath);
                                    // The original FileData is kept as JSON inside the
                                    // LocalFileData, so the original cloud file still travels with
                                    // the watermarked entry.
                                    LocalFileData lfd = new LocalFileData();
                                    lfd.setNeedwatermark(watermarkEnabled);
                                    lfd.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                                    lfd.setSrcFilePath(srcFilePath);
                                    lfd.setCloudUrl(cloudUrl);
                                    lfd.setFarm("forum");
                                    lfd.setWidth(finalW);
                                    lfd.setHeight(finalH);
                                    lfd.setOriFiledata(gson.toJson(item.fileData));
                                    // The LocalFileData is stored as a JSON string inside the
                                    // content entry.
                                    cont.setData(gson.toJson(lfd));
                                    cont.setLocal(1);
                                } else {
                                    cont.setData(gson.toJson(item.fileData));
                                    cont.setLocal(0);
                                }
                            } else {
                                // Without FileData the bare URL string is the entry's data.
                                cont.setData(item.url);
                                cont.setLocal(0);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        if(TextUtils.isEmpty(item.path)){
                            continue;
                        }
                        String fileType = FileUtils.getFileType(item.path);
                        LocalFileData lfd = new LocalFileData();
                        // Shared local items never get a watermark, even when the flag is on.
                        lfd.setNeedwatermark(!item.isShare&&  watermarkEnabled);
                        lfd.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                        lfd.setSrcFilePath(item.path);
                        lfd.setFarm("forum");
                        // The pixel size is read from the file at its path, not taken from the
                        // picker's width and height.
                        int[] size = BitmapUtils.getImageSize(item.path, true);
                        lfd.setWidth(size[0]);
                        lfd.setHeight(size[1]);
                        cont.setData(gson.toJson(lfd));
                        cont.setLocal(1);
                    }
                    list.add(cont);
                }
            }

            answer.setContentDatas(list);
            answer.setCreateTime(new Date());
            answer.setLocal(1);
            UserData userData = UserDataMgr.getInstance().getUser();
            if(userData != null){
                answer.setBabyBirthday(userData.getBabyBirthday());
                answer.setBabyType(userData.getBabyType());
            }
        }
        // The question is stored in the upload table once, looked up by qid, before the answer
        // that refers to it is queued.
        if(mQuestion != null && mQuestion.getQid() != null){
            if(IdeaQuestionDao.Instance().queryQuestionWithUpload(mQuestion.getQid()) == null){
                IdeaQuestionDao.Instance().insertQuestionWithUpload(mQuestion);
            }
        }
        long uploadTaskId = IDeaMgr.getInstance().addIdeaAnswerToUploadTask(answer);
        // A negative task id counts as failure, and the caller then keeps the screen open.
        return uploadTaskId >= 0;
    }

    /** Special file types that get no watermark
     * @param selectedItem
     * @return
     */
    private boolean isSpecialFileType(AutoFixedImgItem selectedItem) {
        // Called only after fileData has been checked for null. A null file type gives false; only
        // the codes 1004 and 2001 give true.
        return selectedItem.fileData.getFileType()!=null && (selectedItem.fileData.getFileType() == 1004 ||
                selectedItem.fileData.getFileType() == 2001);
    }

    private void checkContentLength() {
        // Repeats the trimmed-length test from the submit handler, so the tip and the keyboard
        // hiding happen only for text under 10 characters.
        if (contentEditText != null && contentEditText.getEditableText() != null
                && contentEditText.getEditableText().toString().trim().length() < MIN_CONTENT_COUNT) {
            DWCommonUtils.showTipInfo(getContext(), R.string.str_content_too_short);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), contentEditText);
        }
    }
    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(getContext(), editText);
    }
    protected void showSoftKeyBoard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    private void refreshPhotoZone() {
        // Returns early when called before initViews has found the photo zone.
        if (photoZone == null) {
            return;
        }
        // When selectedItems is null, photoCount keeps its previous value.
        if (selectedItems != null) {
            photoCount = selectedItems.size();
        }
        photoZone.setItems(selectedItems);
        // The zone is shown only while there is at least one photo.
        photoZone.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);

        // The watermark is turned on whenever at least one non-GIF photo is present. For example,
        // one GIF plus one JPEG gives true, and two GIFs give false, which hides the button.
        if (photoCount > 0 && !allItemsAreGif()) {
            emojiKeyBar.setWatermarkIvVisible(true);
            watermarkEnabled = true;
        } else {
            watermarkEnabled = false;
            emojiKeyBar.setWatermarkIvVisible(false);
        }


        // The tip is anchored to the input box and hides when the photo zone hides.
        // PhotoShopTipPop.canShowPop decides whether it appears at all.
        if (photoCount > 0) {
            if (PhotoShopTipPop.canShowPop()) {
                if (photoShopTip == null) {
                    photoShopTip = new PhotoShopTipPop();
                }
                photoShopTip.show(getContext(), contentEditText);
                photoShopTip.setContentViewGoneWhenTargetViewHide(photoZone);
            }
        }

    }

    private void applyLargeViewParams(LargeViewParams largeViewParams) {
        // Replaces the whole selection with the returned order, leaving out any photos deleted in
        // the large view.
        if (largeViewParams != null && largeViewParams.size() > 0) {
            ArrayList<AutoFixedImgItem> list = new ArrayList<>();
            for (LargeViewParam param : largeViewParams.mLargeViewParams) {
                if (param == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = param.filePath;
                item.fileUri = param.fileUri;
                item.width = param.width;
                item.height = param.height;
                // Whether an item is cloud-backed is inferred from whether its gsonData parses
                // into FileData; local photos carry no gsonData from onThumbClick, so they come
                // back as local.
                item.fileData = FileDataUtils.createFileData(param.gsonData);
                item.isCloud = item.fileData != null;
                list.add(item);
            }
            this.selectedItems = list;
        } else if(selectedItems != null){
            selectedItems.clear();
        }
    }

    private boolean allItemsAreGif() {
        // A null list, or one holding only null items, counts as all GIF and gives true. An item
        // is a GIF when either its FileData or its path is recognized as one.
        if (selectedItems != null) {
            for (AutoFixedImgItem item : selectedItems) {
                if (item == null) {
                    continue;
                }
                if (!FileDataUtils.isGIF(item.fileData) && !FileDataUtils.isGIF(item.path)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateWatermarkIcon() {
        // Both drawables are loaded on every toggle, and the one matching the current flag is set
        // on the key bar.
        Drawable waterShowDrawable = getResources().getDrawable(R.drawable.ic_watermark_show);
        Drawable waterHideDrawable = getResources().getDrawable(R.drawable.ic_watermark_hide);
        emojiKeyBar.setWatermarkIvDrawable(watermarkEnabled ? waterShowDrawable : waterHideDrawable);
    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> dataList) {
        // Cloud-album results from AlbumPickerHandler take the same path as onSelectCloudPhotos.
        onSelectCloudPhotos(dataList);
    }

    /**
     * Video callbacks are left empty, so cloud video and clip events do not change the selection.
     */
    @Override
    public void onSelectedCloudVideo(String video) {
    }

    @Override
    public void onVideoClip(int startTime, int endTime, int left, int top, int right, int bottom, int width, int height) {
    }

    @Override
    public void onVideoClipDelete() {
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams pickerParams) {
        // Album photos delivered through AlbumPickerHandler are handled exactly like media-picker
        // results.
        onMediaParamsSelected(pickerParams);
    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        // Only media type 1 is accepted; an empty, null or other-type result leaves the selection
        // and the photo zone unchanged.
        if(pickerParams !=null && pickerParams.size()>0 && pickerParams.getMediaType() == 1){
            for(MediaParam mediaParam : pickerParams.getMediaParams()){
                // Picked photos are appended after any already selected, and stay local items with
                // isCloud false, so submitAnswer reads their path.
                AutoFixedImgItem selectedItem = new AutoFixedImgItem();
                if (mediaParam != null) {
                    selectedItem.width = mediaParam.getWidth();
                    selectedItem.height = mediaParam.getHeight();
                    selectedItem.size = mediaParam.getSize();
                    selectedItem.path = mediaParam.getFilePath();
                    if (mediaParam.getFileUri() != null) {
                        selectedItem.fileUri = mediaParam.getFileUri().toString();
                    }
                    selectedItem.dateTaken = mediaParam.getDateTaken();
                }
                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                }
                // The list is created lazily on the first pick.
                selectedItems.add(selectedItem);
            }
            refreshPhotoZone();
        }
    }

    public void onSelectCloudPhotos(List<String> dataList) {
        // Each string is the JSON of a cloud FileData. Entries that fail to parse, or that yield
        // no URLs, are skipped one by one.
        if (dataList != null && dataList.size() > 0) {
            if(selectedItems == null){
                selectedItems = new ArrayList<>();
            }
            for(String item : dataList){
                try {
                    FileData fileData = FileDataUtils.createFileData(item);
                    if(fileData == null){
                        continue;
                    }
                    // The URLs are requested at the photo-zone thumbnail size measured in
                    // initViews.
                    String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if(urls == null){
                        continue;
                    }
                    AutoFixedImgItem imgItem = new AutoFixedImgItem();
                    imgItem.fileData = fileData;
                    imgItem.isCloud = true;
                    // The file at index 1 is used as the path when it exists on disk; otherwise
                    // the path at index 4 is used.
                    if(FileUtils.isFileExist(urls[1])){
                        imgItem.path = urls[1];
                    }else{
                        imgItem.path = urls[4];
                    }
                    selectedItems.add(imgItem);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            refreshPhotoZone();
        }
    }

    private void logParentingEvent(String evName, String logTrackInfo, HashMap<String, String> params) {
        // The page name with id, the event name and the tracking info from the arguments are
        // passed through to AliAnalytics.
        AliAnalytics.logParentingV3(getPageNameWithId(), evName, logTrackInfo, params);
    }

}
