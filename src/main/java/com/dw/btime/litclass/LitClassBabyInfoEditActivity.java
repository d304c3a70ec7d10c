/*
 * Lets the user edit one class student's avatar, name, birthday and gender, then asks LitClassMgr
 * to save an edited copy. onCreate finds the student from the class and student ids in the Intent
 * and closes the screen if there is none. bindStudentInfo then copies the student's values into
 * the editable fields. Each editor (the name screen's result, the gender dialog, the date picker
 * and the avatar upload) writes into those fields and sets infoChanged. Saving either just
 * finishes, or sends a JSON copy with the edits and waits for the update message, which finishes
 * on success or shows an error.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LitClassBabyInfoEditActivity extends BabyInfoBaseActivity {

    private View uploadPrompt;
    private ImageView avatarView;
    private MonitorTextView nameText;
    private MonitorTextView birthText;
    private MonitorTextView genderText;

    /**
     * The cached record found in onCreate; it is never changed here, because saveInfo edits a copy
     * from copyStudent instead.
     */
    private Student student;
    // 0 = idle, 1 = loading, 2 = loaded
    private int avatarState = 0;
    /**
     * Both ids come from Intent extras and default to 0 when absent.
     */
    private long studentId;
    private long litClassId;
    /**
     * Set by every editor; saveInfo uses it to choose between sending an update and simply
     * finishing.
     */
    private boolean infoChanged = false;
    /**
     * These pending values start as the student's own values in bindStudentInfo; null or empty
     * means saveInfo keeps the copy's original value.
     */
    private Date birthday;
    private String name;
    private String gender;
    private BTDatePickerDialog datePicker;
    /**
     * Regenerated on every loadAvatarImage call; image callbacks carrying any other tag are
     * ignored, so an older load can't overwrite a newer image.
     */
    private int avatarRequestTag;
    /**
     * Receives image loader callbacks; each one acts only when its tag matches avatarRequestTag.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            applyAvatarDrawable(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            // A placeholder shows the default avatar but leaves avatarState at loading.
            if (avatarRequestTag == requestTag) {
                setAvatarDrawable(null);
            }
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            // A failed load still ends in the loaded state, showing the default avatar.
            if (avatarRequestTag == requestTag) {
                setAvatarDrawable(null);
                avatarState = 2;
            }
        }

        private void applyAvatarDrawable(Drawable drawable, int requestTag) {
            if (avatarRequestTag == requestTag) {
                setAvatarDrawable(drawable);
                avatarState = 2;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These sizes are used both to decode the local avatar file and to request a fitted remote
        // image.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        // If the student is not cached, the activity finishes before any layout is set, so no
        // views are ever bound.
        student = BTEngine.singleton().getLitClassMgr().getStudent(litClassId, studentId);
        if (student == null) {
            finish();
            return;
        }
        // initViews must run before bindStudentInfo, which writes into the text views it finds.
        setContentView(R.layout.lit_class_edit_baby_info);
        initViews();
        bindStudentInfo();
        initDatePicker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (datePicker != null) {
            // Releases the picker created in initDatePicker.
            datePicker.destory();
        }
    }

    private void initViews() {
        TitleBarV1 titlebar = findViewById(R.id.title_bar);
        titlebar.setTitleText(R.string.str_lit_class_edit_baby_info);
        titlebar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                leave();
            }
        });
        // The upload prompt reuses a shared layout, so its label is set to the uploading text
        // here.
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView tvFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
        tvFavoriteState.setText(R.string.uploading);

        // Each row uses the same inner layout with title_tv and value_tv, so view is reassigned
        // for each row and the ids are looked up inside it.
        View view = findViewById(R.id.avatar_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarPicker();
            }
        });
        MonitorTextView tv = view.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_baby_info_avatar);
        avatarView = view.findViewById(R.id.image);
        view = findViewById(R.id.name_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNameEdit();
            }
        });
        tv = view.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_baby_info_name);
        nameText = view.findViewById(R.id.value_tv);

        view = findViewById(R.id.birth_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthClick();
            }
        });
        tv = view.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_baby_birth);
        birthText = view.findViewById(R.id.value_tv);

        view = findViewById(R.id.gender_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderClick();
            }
        });
        tv = view.findViewById(R.id.title_tv);
        tv.setText(R.string.str_lit_class_baby_gender);
        genderText = view.findViewById(R.id.value_tv);

        MonitorTextView button = findViewById(R.id.save_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
    }

    /**
     * Example: only the name was edited, so the copy gets the new name, and the other fields are
     * written back with the values bindStudentInfo loaded. If the copy can't be made, nothing
     * happens and no wait dialog appears.
     */
    private void saveInfo() {
        if (infoChanged) {
            Student tmp = copyStudent();
            if (tmp != null) {
                // mAvatar holds either the student's original avatar string or the JSON of a
                // FileData from a finished upload.
                if (!TextUtils.isEmpty(mAvatar)) {
                    tmp.setAvatar(mAvatar);
                }
                if (!TextUtils.isEmpty(name)) {
                    tmp.setName(name);
                }
                if (birthday != null) {
                    tmp.setBirthday(birthday);
                }
                if (!TextUtils.isEmpty(gender)) {
                    tmp.setGender(gender);
                }
                // The wait dialog is hidden by the "/litclass/student/info/update" listener when
                // the result arrives.
                showBTWaittingDialog();
                BTEngine.singleton().getLitClassMgr().requestUpdateStu(tmp, litClassId);
            }
        } else {
            finish();
        }

    }

    // Deep copy of the student through a JSON round trip
    private Student copyStudent() {
        if (student == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String tmp = gson.toJson(student);
        Student p = null;
        // Empty JSON or a parse exception leaves p null, and saveInfo then does nothing.
        if (!TextUtils.isEmpty(tmp)) {
            try {
                p = gson.fromJson(tmp, Student.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return p;
    }

    private void bindStudentInfo() {
        if (student == null) {
            return;
        }

        name = student.getName();
        if (!TextUtils.isEmpty(name)) {
            nameText.setBTText(name);
        } else {
            nameText.setBTText("");
        }
        birthday = student.getBirthday();
        if (birthday != null) {
            // Uses the same data_format_1 pattern that the date picker callback uses, so both show
            // the same style.
            String dateFormat = DateUtils.getDateFormat(birthday.getTime(),
                    getResources().getString(R.string.data_format_1));
            birthText.setText(dateFormat);
        } else {
            birthText.setText("");
        }

        gender = student.getGender();
        if (!TextUtils.isEmpty(gender)) {
            // Only "m" and "f" have labels; any other non-empty value leaves the text as it was.
            if (gender.equals("m")) {
                genderText.setText(R.string.str_lit_class_baby_male);
            } else if (gender.equals("f")) {
                genderText.setText(R.string.str_lit_class_baby_female);
            }
        } else {
            genderText.setText("");
        }

        // A non-empty avatar is kept in mAvatar for saving. loadAvatarImage is still called in
        // both cases, so the request tag is always refreshed.
        String avatar = student.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            if (!TextUtils.equals(avatar, mAvatar)) {
                mAvatar = avatar;
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        loadAvatarImage(mAvatar);
    }

    private void setUploadProgressVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                // Only a real change of visibility fades the prompt in or out, so repeated calls
                // in the same state don't restart the animation.
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in));
                }

            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_out));
                }
            }
        }
    }

    private void leave() {
        finish();
    }

    private void openAvatarPicker() {
        showAvatarSelectionDlg();
    }

    private void startNameEdit() {
        // The name is edited on LitClassAddTypeActivity; the current name goes out under "data"
        // and the new one comes back under the same key in onActivityResult.
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("lit_update_type", 6);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("data", name);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE);
    }

    private void onBirthClick() {
        showBirthDialog();
    }

    private void onGenderClick() {
        showGenderDialog();
    }

    private void showGenderDialog() {
        // Stays -1 when the gender is empty or unknown, so the dialog preselects no item.
        int curIndex = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                curIndex = 0;
            } else if (gender.equals("f")) {
                curIndex = 1;
            }
        }
        final String[] items = {getResources().getString(R.string.str_babyinfo_boy),
                getResources().getString(R.string.str_babyinfo_girl)};
        DWDialog
                .showSingleChoiceDialog(this, R.string.str_person_info_gender, items, curIndex, true,
                        new DWDialog.OnDlgListItemClickListener() {
                            @Override
                            public void onListItemClick(int which) {
                                // A which outside 0..1 leaves gender unchanged, but the text
                                // refresh and infoChanged still happen.
                                if (which >= 0 && which < items.length) {
                                    switch (which) {
                                        case 0:
                                            gender = "m";
                                            break;

                                        case 1:
                                            gender = "f";
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                refreshGenderText();
                                infoChanged = true;
                            }
                        });
    }

    private void refreshGenderText() {
        if (genderText == null) {
            return;
        }
        if (!TextUtils.isEmpty(gender)) {
            if ("m".equals(gender)) {
                genderText.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderText.setText(R.string.str_babyinfo_girl);
            }
        }
    }

    private void initDatePicker() {
        if (datePicker == null) {
            // The latest selectable date is the moment the picker is created, so a birthday can't
            // be in the future.
            long maxDate = System.currentTimeMillis();
            datePicker = new BTDatePickerDialog(this, true, 0, maxDate);
        }
    }

    private void showBirthDialog() {
        if (datePicker == null) {
            return;
        }
        // The dialog opens only while the class itself is still known to the manager.
        if (BTEngine.singleton().getLitClassMgr().getLitClass(litClassId) == null) {
            return;
        }
        // Defaults to now when no birthday is set, so the picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        if (birthday != null) {
            calendar.setTime(birthday);
        }
        // Calendar months start at 0, so 1 is added for the picker; for example March gives MONTH
        // 2 and passes 3.
        datePicker.setDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                Calendar t = Calendar.getInstance();
                // The time of day is kept from the starting calendar (the old birthday, or now),
                // so only the date part changes.
                t.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                t.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                Date time = t.getTime();
                birthday = time;
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                String dateTxt = sdf.format(time);
                if (birthText != null) {
                    birthText.setText(dateTxt);
                }
                infoChanged = true;
            }
        });
        datePicker.show();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Posted after requestUpdateStu finishes; the wait dialog is hidden whatever the outcome.
        registerMessageReceiver("/litclass/student/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            finish();
                        } else {
                            // Network errors are shown from their code in arg1; other failures are
                            // shown with the message's error info.
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassBabyInfoEditActivity.this, msg.arg1);
                            } else {
                                CommonUI.showError(LitClassBabyInfoEditActivity.this, BaseActivity.getErrorInfo(msg));
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE: {
                if (data != null) {
                    String value = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(value)) {
                        // Only a non-empty name that differs from the current one counts as a
                        // change; returning the same name leaves infoChanged as it was.
                        if (!TextUtils.equals(name, value)) {
                            infoChanged = true;
                            name = value;
                            if (nameText != null) {
                                nameText.setBTText(value);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showAvatarSelectionDlg() {
        // The option types and labels come from the base class fields mDlgTypes and mDlgItems;
        // type 513 starts the camera path and 514 starts the gallery path.
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder().withCanCancel(true)
                        .withTitle(getString(R.string.str_lit_class_change_baby_avatar)).withTypes(mDlgTypes).withValues(mDlgItems).build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case 513: {
                                takeAvatarFromCamera();
                                break;
                            }
                            case 514: {
                                takeAvatarFromGallery();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void loadAvatar() {
        // Decodes the picked local file to fit the avatar size; if decoding returns null, the
        // current image stays.
        if (avatarView == null) {
            return;
        }
        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile,
                mAvatarWidth, mAvatarHeight, true);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    private void refreshAvatarAfterUpload() {
        // This runs only when the local file exists. If a network load is still pending (state 1),
        // the tag is set to 0 so that load's result no longer matches and can't replace the local
        // bitmap.
        if (existAvatar()) {
            if (avatarState == 1) {
                avatarRequestTag = 0;
            }
            loadAvatar();
            avatarState = 2;
        }
    }

    @Override
    public void takeAvatarDone() {
        // Clearing the id lets startAvatarUpload run. Clearing mAvatar means a failed upload
        // leaves saveInfo with the student's original avatar.
        mUploadAvatarId = 0;
        mAvatar = null;
        startAvatarUpload();

    }

    private void startAvatarUpload() {
        // A non-zero mUploadAvatarId means an upload is in progress, which blocks a second one.
        if (existAvatar() && mUploadAvatarId == 0) {
            setUploadProgressVisible(true);

            mUploadAvatarId = BTEngine.singleton().getLitClassMgr()
                    .uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int errCode, final int rspKey, final FileData result) {
                            // The listener may be called off the main thread, so handling is
                            // posted to the UI thread before any views are touched.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAvatarUploaded(errCode, rspKey, result);
                                }
                            });
                        }
                    });
        }
    }

    private void onAvatarUploaded(int errCode, int rspKey, FileData result) {
        // Only the response for the current upload is handled; stale keys, or any response after
        // the id was reset to 0, are dropped.
        if (rspKey == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;

            if (ErrorCode.isOK(errCode)) {
                if (result != null) {
                    // Stored as FileData JSON, the same form that loadAvatarImage parses through
                    // FileDataUtils.
                    mAvatar = GsonUtil.createGson().toJson(result);
                }
                setUploadProgressVisible(false);
                refreshAvatarAfterUpload();
                infoChanged = true;
            } else {
                setUploadProgressVisible(false);
                // mCancelled is set after the first error is shown, so later upload errors are not
                // shown again.
                if (ErrorCode.isError(errCode) && !mCancelled) {
                    CommonUI.showError(this, errCode);
                    mCancelled = true;
                }
            }
        }
    }

    private void loadAvatarImage(String avatar) {
        // The tag is regenerated before the empty check, so any earlier pending load is
        // invalidated even when there is no avatar to load.
        avatarRequestTag = RequestManager.generateRequestTag();
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        String url = null;
        String path = null;
        // A URL avatar is loaded directly and cached under a derived file name; otherwise the
        // string is parsed as FileData and a fitted URL and path are built from it.
        if (FileItem.isUrlRes(avatar)) {
            // Cache file named by the MD5 of student id + url, falling back to the student id
            String key = null;
            try {
                MD5Digest digest = new MD5Digest();
                // The digest input is the student id's digits followed by the URL, so the same URL
                // gets a different cache file for each student.
                key = digest.md5crypt(studentId + avatar);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(key)) {
                // If no digest could be made, the cache file is named after the student id alone.
                path = FileConfig.getThumbnailCacheDir() + File.separator + studentId + ".jpg";
            } else {
                path = FileConfig.getThumbnailCacheDir() + File.separator + key + ".jpg";
            }
            url = avatar;
        } else {
            FileData data = FileDataUtils.createFileData(avatar);
            if (data == null) {
                return;
            }
            String[] urls = ImageUrlUtil.getFitinImageUrl(data, mAvatarWidth,
                    mAvatarHeight, true);
            // The returned array holds the URL at index 0 and the local cache path at index 1.
            if (urls != null) {
                url = urls[0];
                path = urls[1];
            }
        }

        if (!TextUtils.isEmpty(path)) {
            // The state stays at loading until a callback on avatarTarget moves it to loaded.
            avatarState = 1;
            BTImageLoader.loadImage(this, url, path, 2,
                    mAvatarWidth, mAvatarHeight, avatarTarget, avatarRequestTag);
        } else {
            // Without a cache path nothing is requested, and the default avatar is shown right
            // away.
            avatarState = 2;
            setAvatarDrawable(null);
        }
    }

    /**
     * A null drawable shows the default avatar resource rather than an empty image.
     */
    private void setAvatarDrawable(Drawable drawable) {
        if (avatarView != null) {
            if (drawable == null) {
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            } else {
                avatarView.setImageDrawable(drawable);
            }
        }
    }

}
