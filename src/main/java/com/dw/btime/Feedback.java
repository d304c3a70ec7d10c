/*
 * Collects a feedback message, an optional contact and uploaded images, then posts them through
 * the engine's common manager and closes once the server confirms. Picked images go through
 * AddPhotoHelper, are uploaded one at a time by the community manager, and each uploaded FileData
 * is added to addFiles. That list feeds the thumbnail zone, the large-view editing round trip, the
 * submitted image JSON and the saved instance state. Server replies arrive as messages registered
 * in onRegisterMessageReceiver: the submission result, app version info, and the human-service tip
 * text, which is matched by request id. Entering the word "versioncode" as feedback shows app
 * version info instead of submitting.
 */
package com.dw.btime;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.commons.FeedbackHumanServiceInfoRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.IMUtils;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedFeedBackThumbView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Feedback extends BTListBaseActivity implements View.OnTouchListener,
        BTMovementMethod.OnBTMovementListener, AutoFixedThumbBaseView.OnThumbClickListener, OnMediaParamsSelectedListener {
    /**
     * Character limit for the feedback text, enforced by the text watcher and shown in the
     * counter.
     */
    private static final int MAX_INPUT_COUNT = 400;

    private EditText feedbackEdit;
    private EditText contactEdit;
    private AutoFixedFeedBackThumbView photoZone;
    /**
     * Id of the image upload in flight, with 0 meaning none. A later pick overwrites it, so
     * onFileUploaded then ignores the earlier upload's callback.
     */
    private int uploadTaskId = 0;
    /**
     * Id returned by the human-service info request. Only a reply with this same nonzero id may
     * replace the contact tip.
     */
    private int humanServiceRequestId = 0;
    private View uploadPrompt;
    /**
     * Uploaded images, each holding a local path or uri plus the server FileData. It stays null
     * until the first upload, a restore or a large-view result, and is cleared in onDestroy.
     */
    private List<AutoFixedImgItem> addFiles;
    private TextView textCount;
    private TextView contactTip;
    private TextView commonQuestion;
    private AddPhotoHelper mPhotoHelper;
    private SoftKeyInputHelper mKeyInputHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the image list after recreation. A failed read or cast is swallowed, which
        // leaves addFiles null.
        if (savedInstanceState != null) {
            try {
                List<AutoFixedImgItem> saveFiles
                        = (ArrayList<AutoFixedImgItem>) savedInstanceState.getSerializable("addFiles");
                addFiles = saveFiles;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setStatusBarFlag(16711680);
        mPhotoHelper = new AddPhotoHelper();
        // The helper is set up, with this activity as its listener, before any pick, so picked
        // media reaches onMediaParamsSelected.
        mPhotoHelper.initHelper(this, false);
        mPhotoHelper.setOnMediaParamsSelectedListener(this);
        setContentView(R.layout.feedback);

        mKeyInputHelper = new SoftKeyInputHelper(this);
        mKeyInputHelper.attach(false, null);

        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_title_feekback);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                hideFocusKeyboard();
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                // Submit handler. Text that is empty after trimming shows a tip and sends nothing.
                String text = feedbackEdit.getText().toString().trim();
                String contact = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommonUI.showTipInfo(Feedback.this, R.string.str_feedback_no_content_tip);
                    return;
                }

                // Case-insensitive command. It asks for app info instead of posting; the reply
                // handler shows a dialog whose dismissal closes this screen.
                if ("versioncode".equalsIgnoreCase(text)) {
                    showBTWaittingDialog();
                    BTEngine.singleton().getCommonMgr().verifyAppInfo();
                    return;
                }

                Config config = BTEngine.singleton().getConfig();
                // An empty contact field falls back to the stored contact, or to "" if none is
                // stored. A typed contact is stored for next time.
                if (TextUtils.isEmpty(contact)) {
                    contact = config.getFeedbackContact();
                    if (TextUtils.isEmpty(contact)) {
                        contact = "";
                    }
                } else {
                    config.setFeedbackContact(contact);
                }

                //rawPost%联系方式%渠道号
                text = text + "%" + contact + "%" +
                        BTDeviceInfoUtils.getChannel(Feedback.this);
                // By this point the text has the form content%contact%channel; for example "crash"
                // with no contact becomes "crash%%" followed by the channel.
                com.dw.btime.dto.feedback.Feedback feedback = new com.dw.btime.dto.feedback.Feedback();
                feedback.setText(text);
                // Only items that carry server FileData are sent, as one JSON array. If none
                // qualify, fileDatas stays null and no image data is set.
                if (addFiles != null) {
                    List<FileData> fileDatas = null;
                    for (AutoFixedImgItem item : addFiles) {
                        if (item != null && item.fileData != null) {
                            if (fileDatas == null) {
                                fileDatas = new ArrayList<>();
                            }
                            fileDatas.add(item.fileData);
                        }
                    }
                    if (fileDatas != null) {
                        Gson gson = GsonUtil.createGson();
                        feedback.setImgData(gson.toJson(fileDatas));
                    }
                }
                // The waiting dialog stays up until the "/feedback/add/with/image" receiver hides
                // it.
                BTEngine.singleton().getCommonMgr().addFeedback(feedback);
                hideFocusKeyboard();
                showBTWaittingDialog();
            }
        });

        textCount = (TextView) findViewById(R.id.tv_text_count);
        commonQuestion = findViewById(R.id.tv_common_question);
        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Past 400 characters, Utils.afterBeyondMaxText builds shortened text from the
                // cursor position and the limit. setText runs this watcher again, and if the new
                // length fits, the else branch refreshes the counter.
                if (editable.length() > MAX_INPUT_COUNT) {
                    String result = Utils.afterBeyondMaxText(feedbackEdit.getSelectionStart(),
                            MAX_INPUT_COUNT, editable.toString());
                    feedbackEdit.setText(result);
                    feedbackEdit.setSelection(result.length());
                    CommonUI.showTipInfo(Feedback.this, R.string.str_addnew_text_count_beyond_max);
                } else {
                    // Counter text built from the current length and the limit, for example 12 and
                    // 400.
                    String wordCount = getResources().getString(R.string.str_feedback_word_num, editable.length(), MAX_INPUT_COUNT);
                    textCount.setText(wordCount);
                }
            }
        });

        commonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed common-questions link. When BTUrl parses it, the in-app router opens it;
                // otherwise Help receives the raw string as its webview url.
                String urlStr = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522KR0ocgV%2522%257D";
                BTUrl btUrl = BTUrl.parser(urlStr);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, getPageName());
                } else {
                    Intent intent = new Intent(Feedback.this, Help.class);
                    intent.putExtra("webview_url", urlStr);
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                }
            }
        });

        // While the feedback box is touched, the parent may not intercept touches, so the box
        // keeps scrolling gestures for itself. ACTION_UP hands them back. Returning false leaves
        // normal editing intact.
        feedbackEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP: {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                // Indicate that we did not consume this event, so we want to
                // let others handle it.
                return false;
            }
        });

        contactEdit = (EditText) findViewById(R.id.et_contact);
        // Pre-fills the contact with the last stored value and puts the cursor at its end.
        Config config = BTEngine.singleton().getConfig();
        String contact = config.getFeedbackContact();
        if (!TextUtils.isEmpty(contact)) {
            contactEdit.setText(contact);
            contactEdit.setSelection(contact.length());
        }
        initPhotoZone();
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView uploadStateTv = (TextView) findViewById(R.id.tv_favorite_state);
        uploadStateTv.setText(R.string.str_forum_post_uploading);

        contactTip = findViewById(R.id.tv_contact_tip);
        // Shows the default online-service tip at once. The server's title replaces it only if the
        // matching reply carries a non-empty title.
        showContactTip(getResources().getString(R.string.str_feedback_online_service));
        humanServiceRequestId = BTEngine.singleton().getCommonMgr().requestFeedbackHumanServiceInfo();

        // After a restore, shows the restored thumbnails, since initPhotoZone started the zone
        // empty.
        if (ArrayUtils.isNotEmpty(addFiles)) {
            updatePhotoZone();
        }
    }

    /**
     * Renders HTML tip text, turns its links into colored URL spans, and attaches the shared
     * BTMovementMethod with this activity as listener so taps reach onLinkClicked. onDestroy
     * removes the listener again.
     */
    private void showContactTip(String contactTipText) {
        contactTip.setText(Html.fromHtml(contactTipText));

        int linkColor = getResources().getColor(R.color.feed_back_highlight);
        IMUtils.replaceWithBTURLSpan(contactTip, 0L, linkColor);

        final BTMovementMethod movementMethod = BTMovementMethod.getInstance();
        movementMethod.addOnBTMovementListener(this);
        contactTip.setMovementMethod(movementMethod);
    }

    @Override
    public void onLinkClicked(String linkName, BTMovementMethod.LinkType linkType, String value, long id, String extraValue) {
        if (!TextUtils.isEmpty(value)) {
            BTUrl btUrl = BTUrl.parser(value);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("im_service_type", 32);
                startActivity(intent);
            }
        }
    }

    // Sets up the photo thumbnail zone.
    private void initPhotoZone() {
        // The zone holds at most three thumbnails. Touching it hides the keyboard, and its add and
        // thumbnail clicks come back to onAdd and onThumbClick.
        photoZone = (AutoFixedFeedBackThumbView) this.findViewById(R.id.photo_zone);
        photoZone.setOnTouchListener(this);
        photoZone.setMaxPhotoCount(3);
        photoZone.setListener(this);
        photoZone.setImgFiles(null);

    }

    @Override
    public void onRegisterMessageReceiver() {
        // Version info reply: hides the waiting dialog and, on success, shows the info dialog.
        registerMessageReceiver("/commons/check/version/info", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    AppVersionSecretInfoRes versionInfoRes = (AppVersionSecretInfoRes) message.obj;
                    AppVersionSecretInfo appInfo = versionInfoRes.getInfo();
                    showVersionInfo(appInfo);
                }
            }
        });
        // Submission reply. Success shows a tip and finishes. Failure shows the error for the code
        // in arg1 and keeps the screen and its inputs.
        registerMessageReceiver("/feedback/add/with/image", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(Feedback.this, R.string.str_feedback_succeed);
                    finish();
                } else {
                    CommonUI.showError(Feedback.this, message.arg1);
                }
            }
        });

        registerMessageReceiver("/feedback/human/service/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A missing requestId reads as 0, and a stored id of 0 never matches, so replies
                // with no request or a stale id change nothing.
                Bundle data = message.getData();
                int requestId = data.getInt("requestId", 0);
                if (humanServiceRequestId != 0 && humanServiceRequestId == requestId) {
                    if (isMessageOK(message)) {
                        FeedbackHumanServiceInfoRes feedbackHumanServiceInfoRes = (FeedbackHumanServiceInfoRes) message.obj;
                        if (feedbackHumanServiceInfoRes != null && !TextUtils.isEmpty(feedbackHumanServiceInfoRes.getTitle())) {
                            String contactTipText = feedbackHumanServiceInfoRes.getTitle();
                            showContactTip(contactTipText);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing for null info. Dismissing the dialog closes the feedback screen.
     */
    private void showVersionInfo(AppVersionSecretInfo info) {
        if (info != null) {
            BTDialog.showAppInfoDialog(this, info, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the photo helper, the image list and the keyboard helper. It also unregisters
        // from the shared movement-method singleton so link taps no longer reach this activity.
        if (mPhotoHelper != null) {
            mPhotoHelper.unInitHelper();
        }
        if (addFiles != null) {
            addFiles.clear();
            addFiles = null;
        }
        if (mKeyInputHelper != null) {
            mKeyInputHelper.detach();
            mKeyInputHelper = null;
        }
        BTMovementMethod.getInstance().removeOnBTMovementListener(this);
    }

    // Hides the soft keyboard.
    private void hideFocusKeyboard() {
        KeyBoardUtils.hideSoftKeyBoard(this, getCurrentFocus());
    }

    @Override
    public void onVideoClip(int videoClipWidth, int videoClipTime, int encoderAudioBitrate, int encoderVideoBitrate, int leftTouchValue, int rightTouchValue, int mVideoWidth, int mVideoHeight) {
    }

    @Override
    public void onVideoClipDelete() {
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onAdd() {
        if (mPhotoHelper != null) {
            // Opens the gallery picker through the helper. The chosen media comes back through
            // onMediaParamsSelected.
            mPhotoHelper.selectPhotoFromGallery(1, false, 0L, false, false, true);
        }
    }

    /**
     * Builds one large-view entry for each non-null image, holding its FileData as JSON plus its
     * path and uri. It opens the delete-capable viewer at the tapped index, and the edited list
     * returns in onActivityResult.
     */
    @Override
    public void onThumbClick(int index) {
        if (addFiles != null && addFiles.size() > 0) {
            Gson gson = GsonUtil.createGson();
            ArrayList<LargeViewParam> params = new ArrayList<>(addFiles.size());
            LargeViewParams viewParams = new LargeViewParams(params);
            LargeViewParam viewParam;
            for (AutoFixedImgItem item : addFiles) {
                if (item != null) {
                    viewParam = new LargeViewParam();
                    viewParam.gsonData = gson.toJson(item.fileData);
                    viewParam.filePath = item.path;
                    viewParam.fileUri = item.fileUri;
                    viewParams.add(viewParam);
                }
            }
            if (viewParams.size() > 0) {
                Intent intent = new Intent(this, DeleteLargeViewActivity.class);
                intent.putExtra("extra_large_view_params", viewParams);
                intent.putExtra("view_local_file", true);
                intent.putExtra("position", index);
                intent.putExtra("edit_show", false);
                startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the photo zone hides the keyboard. Returning false lets the zone still handle
        // the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(photoZone)) {
            hideFocusKeyboard();
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "FeedBack";
    }

    /**
     * Changes visibility and fades only when the state really changes, so repeated calls do not
     * restart the animation.
     */
    private void setUploadPromptVisible(boolean showPrompt) {
        if (uploadPrompt != null) {
            if (showPrompt) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    uploadPrompt.startAnimation(anim);
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    uploadPrompt.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Hides the upload prompt for every callback. A result is used only if its id matches the
     * current nonzero task id, and the task id is then reset to 0.
     */
    private void onFileUploaded(int error, int id, MediaParam media, FileData data) {
        setUploadPromptVisible(false);
        if (uploadTaskId == id && uploadTaskId != 0) {
            uploadTaskId = 0;
            if (ErrorCode.isOK(error)) {
                // On success with media, appends a new item with path, uri and server FileData,
                // creating the list if needed. The zone is refreshed even when media is null.
                if (media != null) {
                    if (addFiles == null) {
                        addFiles = new ArrayList<>();
                    }
                    AutoFixedImgItem item = new AutoFixedImgItem();
                    item.path = media.getFilePath();
                    if (media.getFileUri() != null) {
                        item.fileUri = media.getFileUri().toString();
                    }
                    item.fileData = data;
                    addFiles.add(item);
                }
                updatePhotoZone();
            } else {
                CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }

    // Shows the current images in the photo zone.
    private void updatePhotoZone() {
        // Guards against a call before initPhotoZone has found the view.
        if (photoZone == null) {
            return;
        }
        photoZone.setImgFiles(addFiles);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoHelper != null) {
            mPhotoHelper.onSaveInstanceState(outState);
        }
        // Saves a copy as an ArrayList so it can be put into the bundle as Serializable. An empty
        // list is not saved, so onCreate restores null.
        if (ArrayUtils.isNotEmpty(addFiles)) {
            ArrayList<AutoFixedImgItem> files = new ArrayList<>(addFiles);
            outState.putSerializable("addFiles", files);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mPhotoHelper != null) {
            mPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, both for the helper and for the large viewer.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (mPhotoHelper != null) {
            // Every OK result goes to the helper, whatever its request code.
            mPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                LargeViewParams viewParams = data.getParcelableExtra("extra_large_view_params");

                // The large-view result replaces the whole list, so images deleted in the viewer
                // disappear here. Missing or empty params leave the list empty.
                if (addFiles == null) {
                    addFiles = new ArrayList<>();
                } else {
                    addFiles.clear();
                }
                if (viewParams != null && viewParams.mLargeViewParams != null && !viewParams.mLargeViewParams.isEmpty()) {
                    for (LargeViewParam param : viewParams.mLargeViewParams) {
                        AutoFixedImgItem item = new AutoFixedImgItem();
                        item.path = param.filePath;
                        item.fileUri = param.fileUri;
                        item.fileData = FileDataUtils.createFileData(param.gsonData);
                        // An item is marked as cloud when its JSON parses back into FileData.
                        item.isCloud = item.fileData != null;
                        addFiles.add(item);
                    }
                }
            }
            // Refreshes the zone even when no data came back, so it matches the current list.
            updatePhotoZone();
        }
    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        // A missing picker result or an empty media list is ignored.
        if (pickerParams == null) {
            return;
        }
        if (pickerParams.getMediaParams() == null || pickerParams.getMediaParams().isEmpty()) {
            return;
        }
        // Only media type 1 is handled, and only its first media item is uploaded.
        if (pickerParams.getMediaType() == 1) {
            final MediaParam media = pickerParams.getMediaParams().get(0);
            if (media != null && !TextUtils.isEmpty(media.getFilePath())) {
                // The upload callback moves onto the UI thread before it touches views or
                // addFiles. The returned id becomes the current task, replacing any earlier one.
                uploadTaskId = BTEngine.singleton().getCommunityMgr().uploadImg(media.getFilePath(), new CommunityMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(final int error, final int id, String url, final FileData fileData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFileUploaded(error, id, media, fileData);
                            }
                        });
                    }
                });
                // Shown once the upload starts. onFileUploaded hides it when any callback arrives.
                setUploadPromptVisible(true);
            }
        }
    }
}
