/*
 * Shows one user's profile (avatar, nickname, gender, birthday, location and signature) and up to
 * four recent community photo or video thumbnails, and lets the signed-in user edit their own.
 * onCreate binds any cached UserData at once, then asks UserMgr and CommunityMgr for fresh data.
 * The answers come back through the message receivers registered in onRegisterMessageReceiver,
 * which rebind the views. Avatar, gender and birthday edits go out as updateProFile calls tagged
 * with a type (0, 2 and 3), and the matching '/user/profile/update' message shows the locally held
 * value once the update succeeds. The avatar is drawn through a small load-state machine shared by
 * loadAvatar and setAvatarDrawable, and hasUpdated decides whether leaving the page reports
 * RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.provinces.ProvinceUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StringUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ITarget<Drawable> itself so the community thumbnail loads report back to loadResult,
 * while the avatar uses the separate avatarTarget field.
 */
public class PersonInfo extends BabyInfoBaseActivity implements View.OnClickListener
        , ITarget<Drawable> {
    private ImageView headImage;
    private View progressView;
    /**
     * Whose profile is shown. Read from the "uid" extra with -1 when absent, and compared with the
     * signed-in UID to set isSelf.
     */
    private long userId;

    /**
     * Set in onPause and cleared in onResume. Tips and error messages are skipped while it is
     * true, so results that arrive in the background stay silent.
     */
    private boolean isPaused = false;
    private String avatarFilePath;
    /**
     * JSON of the FileData returned by the latest avatar upload. It is preferred over userData's
     * avatar for the delayed reload and the large view, since the cached profile may still hold
     * the old avatar.
     */
    private String avatarJson;
    /**
     * 0 before any load, 1 while a network load is pending, 2 once a drawable arrived, 3 once the
     * default image was used. setAvatarDrawable acts only in state 1, so a callback that comes
     * after state 2 or 3 changes nothing.
     */
    private int avatarLoadState = 0;
    /**
     * Tag of the latest avatar network request, set in loadAvatar and cleared when a cached
     * thumbnail file is used instead.
     */
    private int avatarRequestTag = 0;
    private UserData userData;

    /**
     * Set on any successful profile update; finishWithResult then returns RESULT_OK to the caller.
     */
    private boolean hasUpdated = false;

    // hold the changed value, avoid the server have not yet updated
    // while show the changed value
    private String editedName = null;
    private String editedGender = null;
    /**
     * Display text of the gender picked in the dialog. It is written into genderText only after a
     * type 2 update succeeds.
     */
    private String genderLabel = null;
    private String birthdayText = null;
    /**
     * -100 means no birthday was picked on this page yet. onClick then falls back to the server
     * birthday, and showBirthdayDialog falls back to today.
     */
    private long birthdayMillis = -100;
    private String location = null;
    private String editedSign = null;

    private TextView headTitle;
    private TextView nameTitle;
    private TextView genderTitle;
    private TextView birthTitle;
    private TextView locationTitle;
    private TextView signTitle;

    private ImageView headArrow;
    private ImageView nameArrow;
    private ImageView genderArrow;
    private ImageView birthArrow;
    private ImageView locationArrow;
    private ImageView signArrow;

    private MonitorTextView nameText;
    private TextView genderText;
    private TextView birthText;
    private TextView locationText;
    private TextView signText;

    /**
     * True only when userId equals the signed-in UID. It decides which rows get click listeners
     * and whether the page looks editable.
     */
    private boolean isSelf = false;
    /**
     * From the "from_community" extra. When true, a newly uploaded avatar is also pushed into
     * CommunityMgr's cached own-user data.
     */
    private boolean fromCommunity = false;
    private View uploadPrompt;
    private BTDatePickerDialog birthdayDialog;
    private LinearLayout communityMediaLayout;
    private RelativeLayout ownCommunityLayout;
    private PersonInfoCommunityMediaView postView1;
    private PersonInfoCommunityMediaView postView2;
    private PersonInfoCommunityMediaView postView3;
    private PersonInfoCommunityMediaView postView4;
    /**
     * Items for the latest community thumbnails, kept so loadResult can find an item by its
     * request tag. Each item's index is its slot, 0 to 3.
     */
    private ArrayList<FileItem> postItems;
    private TextView ownCommunityText;

    // receives the avatar image loaded from the thumbnail file or network
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int tag) {
            // Both callbacks pass avatarFilePath, but the result is applied only while
            // avatarLoadState is still 1.
            setAvatarDrawable(avatarFilePath, drawable);
        }

        @Override
        public void loadError(Drawable drawable, int tag) {
            // A failed load falls back to the default head image chosen by gender.
            setAvatarDrawable(avatarFilePath, null);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int tag) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        // -1 when the extra is missing, which then matches no signed-in UID, so the page is
        // treated as someone else's.
        userId = getIntent().getLongExtra("uid", -1);
        getIntent().getLongExtra("uid", -1);
        fromCommunity = getIntent().getBooleanExtra("from_community",false);
        // Cached data comes from a different UserMgr lookup for self and for others, and may be
        // null until the profile request answers.
        if (userId == BTEngine.singleton().getUserMgr().getUID()) {
            isSelf = true;
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            isSelf = false;
            userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
        }

        // Avatar source choices for the base class's selection dialog. mDlgItems and mDlgTypes are
        // read pairwise, so their order must match: take photo, local album, cloud album.
        mDlgItems = new String[] {getString(R.string.str_babyinfo_dialog_take),
                getString(R.string.str_babyinfo_dialog_choose)
                , getString(R.string.str_baby_album)};
        mDlgTypes = new int[] {
                IListDialogConst.S_TYPE_TAKE_PHOTO,
                IListDialogConst.S_TYPE_LOCAL_ALBUM
                , IListDialogConst.S_TYPE_ClOUD_ALBUM
        };

        setContentView(R.layout.person_info);

        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBarV1);
        titleBarV1.setTitleText(R.string.str_settings_person_info);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });

        progressView = findViewById(R.id.progress);

        headImage = findViewById(R.id.iv_person_head);
        // Set for every viewer. onClick opens the large avatar when one exists, and offers the
        // upload choices only to the owner.
        headImage.setOnClickListener(this);

        communityMediaLayout = (LinearLayout) findViewById(R.id.ll_community_media);
        ownCommunityText = (TextView) findViewById(R.id.tv_own_community);

        // Only the owner's rows get click listeners; on other users' pages these rows stay inert.
        View head = findViewById(R.id.person_head);
        if (isSelf)
            head.setOnClickListener(this);
        View name = findViewById(R.id.person_name);
        if (isSelf)
            name.setOnClickListener(this);
        View gender = findViewById(R.id.person_gender);
        if (isSelf)
            gender.setOnClickListener(this);

        // The birthday row is shown only to the owner and removed from layout for everyone else.
        View birth = findViewById(R.id.person_birth);
        if (isSelf) {
            BTViewUtils.setViewVisible(birth);
            birth.setOnClickListener(this);
        } else
            BTViewUtils.setViewGone(birth);
        View loc = findViewById(R.id.person_loc);
        if (isSelf)
            loc.setOnClickListener(this);
        View sign = findViewById(R.id.person_sign);
        if (isSelf)
            sign.setOnClickListener(this);

        nameText = findViewById(R.id.iv_person_name);
        genderText = findViewById(R.id.iv_person_gender);
        birthText = findViewById(R.id.iv_person_birth);
        locationText = findViewById(R.id.iv_person_loc);
        signText = findViewById(R.id.iv_person_sign);

        headArrow = findViewById(R.id.iv_person_head_arrow);
        nameArrow = findViewById(R.id.iv_person_name_arrow);
        genderArrow = findViewById(R.id.iv_person_gender_arrow);
        birthArrow = findViewById(R.id.iv_person_birth_arrow);
        locationArrow = findViewById(R.id.iv_person_loc_arrow);
        signArrow = findViewById(R.id.iv_person_sign_arrow);

        headTitle = findViewById(R.id.tv_person_head_title);
        nameTitle = findViewById(R.id.tv_person_name_title);
        genderTitle = findViewById(R.id.tv_person_gender_title);
        birthTitle = findViewById(R.id.tv_person_birth_title);
        locationTitle = findViewById(R.id.tv_person_loc_title);
        signTitle = findViewById(R.id.tv_person_sign_title);

        postView1 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post1);
        postView2 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post2);
        postView3 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post3);
        postView4 = (PersonInfoCommunityMediaView) findViewById(R.id.im_post4);
        uploadPrompt = findViewById(R.id.upload_prompt);
        // The upload prompt's label is fixed to the uploading text here; setUploadPromptVisible
        // only toggles and animates the prompt.
        TextView tv = findViewById(R.id.tv_favorite_state);
        tv.setText(R.string.str_person_info_uploading);

        ownCommunityLayout = (RelativeLayout) findViewById(R.id.rl_own_community);
        // Opens MyCommunityActivity for the shown user, not the signed-in one, and logs the click
        // first.
        ownCommunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logCommunityClick();
                Intent intent = MyCommunityActivity.buildIntent(PersonInfo.this,userId);
                startActivity(intent);
            }
        });
        // With cached data the page renders at once without the spinner. Otherwise the spinner
        // stays until '/user/profile/get' arrives.
        if (userData != null) {
            bindUserData(userData);
            if (userData.getUID() != null) {
                // The avatar is loaded only when the cached user has a UID, but the text rows are
                // bound either way.
                loadAvatar(userData.getAvatar(), userData.getUID());
            }
            setProgressVisible(false);
        } else {
            setProgressVisible(true);
        }
        // Both requests answer asynchronously through the receivers in onRegisterMessageReceiver.
        // The profile is fetched even when cached data was bound, so the view refreshes to server
        // values.
        BTEngine.singleton().getUserMgr().getProfile(userId, false);
        BTEngine.singleton().getCommunityMgr().getUserLastedPostPhotos(userId);
        // Other users' pages hide the edit arrows and draw row titles in the assist colour.
        if (!isSelf) {
            setArrowsVisible(false);
            applyTextAssistColor();
        }
        // Created here once and reused by every showBirthdayDialog call; released in onDestroy.
        initBirthdayDialog();
    }

    private void initBirthdayDialog() {
        // The null check makes repeated calls create only one dialog.
        if (null == birthdayDialog) {
            birthdayDialog = new BTDatePickerDialog(this, true, 0l, 0l);
        }
    }

    /**
     * Presets the dialog to the given time, or to today when it is -100. setDate gets a 1-based
     * month because Calendar.MONTH counts from 0: a March date gives MONTH 2, and setDate receives
     * 3.
     */
    private void showBirthdayDialog(long birthday) {
        if (null != birthdayDialog) {
            Calendar calendar = Calendar.getInstance();
            if (birthday == -100) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(new Date(birthday));
            }
            birthdayDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            // The listener is replaced on every show. Each pick stores the text and millis, then
            // sends a type 3 update. The text appears only when the type 3 update message
            // succeeds.
            birthdayDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

                @Override
                public void onBTDateSet(int year, int monthOfYear,
                                        int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    Date date = c.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                    birthdayText = sdf.format(date);
                    // Kept so that reopening the dialog starts from the picked date, even before
                    // the server profile refreshes.
                    birthdayMillis = date.getTime();
                    // A fresh UserData carrying just the signed-in UID and the new birthday is
                    // sent.
                    UserData user = new UserData();
                    user.setBirthday(date);
                    user.setUID(BTEngine.singleton().getUserMgr().getUID());
                    showBTWaittingDialog();
                    BTEngine.singleton().getUserMgr().updateProFile(user, false, 3);
                }
            });
            birthdayDialog.show();
        }
    }

    /**
     * Changes visibility only when it differs from the wanted state. Hiding uses GONE, so the
     * spinner takes no space afterwards.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (progressView.getVisibility() == View.GONE || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the five text rows from one UserData and uses the "nick null" placeholder text for any
     * missing value. The avatar is left to loadAvatar.
     */
    private void bindUserData(UserData userData) {
        if (userData == null)
            return;

        String noInfo = getResources().getString(R.string.str_account_info_nick_null);
        String name = StringUtils.getText(userData.getScreenName(), noInfo);
        nameText.setBTTextSmall(name);

        // Codes "f", "m" and "n" map to woman, man and the placeholder. Any other non-empty code
        // is shown as it is.
        String gender = userData.getGender();
        if (!TextUtils.isEmpty(gender)) {
            if ("f".equals(gender)) {
                gender = getResources().getString(R.string.str_person_info_woman);
            } else if ("m".equals(gender)) {
                gender = getResources().getString(R.string.str_person_info_man);
            } else if ("n".equals(gender)) {
                gender = noInfo;
            }
        } else {
            gender = noInfo;
        }
        genderText.setText(gender);

        String birth = noInfo;
        if (userData.getBirthday() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            birth = sdf.format(userData.getBirthday());
        }
        birthText.setText(birth);

        // A stored location string wins. Without one, the province and city ids are looked up in
        // the bundled provinces.xml.
        String loc = noInfo;
        if (TextUtils.isEmpty(userData.getLocation())) {
            int provinceId = V.toInt(userData.getProvince(), -1);
            int cityId = V.toInt(userData.getCity(), -1);
            // The lookup runs only when at least one id is non-negative and the pair is not
            // exactly province 100 with city 1000. Otherwise the placeholder stays.
            if (provinceId >= 0 || cityId >= 0) {
                if (provinceId != 100 || cityId != 1000) {
                    InputStream is = null;
                    try {
                        AssetManager am = getResources().getAssets();
                        is = am.open("provinces.xml");
                        String[] result = ProvinceUtils.getProvinceStringById(is, provinceId, cityId);
                        // With result {P, C} the text is "P C"; with {P, not-limit} it is "P";
                        // with {empty, C} it is "C"; with {empty, not-limit} it is a single space.
                        // A null result keeps the placeholder.
                        if (result != null) {
                            loc = StringUtils.getText(result[0], loc);
                            if (!TextUtils.isEmpty(result[1])) {
                                if (!TextUtils.isEmpty(result[0])) {
                                    if (!TextUtils.equals(result[1], getResources().getString(R.string.str_not_limit)))
                                        loc = loc + " " + result[1];
                                } else {
                                    if (!TextUtils.equals(result[1], getResources().getString(R.string.str_not_limit)))
                                        loc = result[1];
                                    else
                                        loc = " ";
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        DWUtils.closeSilently(is);
                    }
                }
            }
        } else {
            // A stored location that contains the not-limit text has all spaces and that text
            // removed. For example, "P X", where X is the not-limit text, becomes "P", and "P Q X"
            // becomes "PQ".
            loc = userData.getLocation();
            try {
                String notLimit = getResources().getString(R.string.str_not_limit);
                if (loc.contains(notLimit)) {
                    loc = loc.replace(" ", "");
                    loc = loc.replace(notLimit, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        locationText.setText(loc);

        String sign = noInfo;
        if (!TextUtils.isEmpty(userData.getDes())) {
            sign = userData.getDes();
        }
        signText.setText(sign);
    }

    /**
     * Hidden arrows use GONE, so the rows close the gap they leave.
     */
    private void setArrowsVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        if (headArrow != null)
            headArrow.setVisibility(v);
        if (nameArrow != null)
            nameArrow.setVisibility(v);
        if (genderArrow != null)
            genderArrow.setVisibility(v);
        if (birthArrow != null)
            birthArrow.setVisibility(v);
        if (locationArrow != null)
            locationArrow.setVisibility(v);
        if (signArrow != null)
            signArrow.setVisibility(v);
    }

    /**
     * Applies the assist colour to every row title and to the own-community label; views not found
     * are skipped.
     */
    private void applyTextAssistColor() {
        int c = getResources().getColor(R.color.text_assist);
        if (headTitle != null)
            headTitle.setTextColor(c);
        if (nameTitle != null)
            nameTitle.setTextColor(c);
        if (genderTitle != null)
            genderTitle.setTextColor(c);
        if (birthTitle != null)
            birthTitle.setTextColor(c);
        if (locationTitle != null)
            locationTitle.setTextColor(c);
        if (signTitle != null)
            signTitle.setTextColor(c);
        if (ownCommunityText != null)
            ownCommunityText.setTextColor(c);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The pending delayed avatar reload after a successful upload. It is kept so that a newer
     * success, or onDestroy, can cancel it.
     */
    private Runnable avatarUpdateTask;
    @Override
    public void onRegisterMessageReceiver() {
        // Handles the result of every updateProFile call from this page. The bundle's
        // "user_update_type" tells which field it was, or -1 when the bundle or key is missing.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int type = -1;
                if (bundle != null) {
                    type = bundle.getInt("user_update_type", -1);
                }

                // The wait UI is cleared first, on success and failure alike. Type 0 (avatar)
                // hides the upload prompt; any other type hides the waiting dialog.
                if (type == 0)
                    setUploadPromptVisible(false);
                else
                    hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    hasUpdated = true;
                    if (type == 0) {
                        // The avatar is reloaded from avatarJson after 200 ms. Any reload still
                        // pending is cancelled, so only the newest one runs. Without userData no
                        // reload is scheduled.
                        if (userData != null) {
                            if (avatarUpdateTask != null)
                                MyApplication.mHandler.removeCallbacks(avatarUpdateTask);
                            avatarUpdateTask = new Runnable() {
                                @Override
                                public void run() {
                                    loadAvatar(avatarJson, userData.getUID());
                                    avatarUpdateTask = null;
                                }
                            };
                            MyApplication.mHandler.postDelayed(avatarUpdateTask, 200);
                        }
                    } else if (type == 2) {
                        if (genderText != null) {
                            genderText.setText(genderLabel);
                        }
                    } else if (type == 3) {
                        if (birthText != null) {
                            birthText.setText(birthdayText);
                        }
                    }

                    // Avatar success shows the upload message; every other type shows the generic
                    // update message.
                    if (!isPaused) {
                        if (type == 0)
                            CommonUI.showTipInfo(PersonInfo.this, R.string.uploading_succeed);
                        else
                            CommonUI.showTipInfo(PersonInfo.this, R.string.str_add_relationship_update_succeed);
                    }
                } else {
                    if (!isPaused) {
                        // Network errors are reported by their code, and other failures by the
                        // message's error info.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(PersonInfo.this, msg.arg1);
                        } else {
                            CommonUI.showError(PersonInfo.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Re-reads the cached user from UserMgr instead of using the message, choosing the own or
        // the other lookup as onCreate does. A failed request only hides the spinner and keeps
        // whatever was bound.
        registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    // Binding and avatar loading touch views, so they run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserData u = null;
                            if (userId == BTEngine.singleton().getUserMgr().getUID()) {
                                u = BTEngine.singleton().getUserMgr().getMyUserData();
                            } else {
                                u = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
                            }
                            if (u != null) {
                                userData = u;
                                bindUserData(u);
                                // This reload uses the server's avatar string, not avatarJson.
                                loadAvatar(u.getAvatar(), userId);
                            }
                        }
                    });
                }
            }
        });
        registerMessageReceiver("/community/user/updating/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful message whose obj is a PostDataListRes is used; anything else
                // leaves the thumbnails as they are.
                if(isMessageOK(msg) && msg.obj instanceof PostDataListRes){
                    PostDataListRes res = (PostDataListRes) msg.obj;
                    showCommunityPhotos(res.getList());
                }
            }
        });
    }

    /**
     * Called from the title bar's back item and from the back key, so both exits report edits in
     * the same way.
     */
    private void finishWithResult() {
        if (hasUpdated)
            setResult(RESULT_OK);
        finish();
    }

    /**
     * Fills at most four slots in list order. Only posts with data and type 1 or 4 are taken, and
     * type 4 is shown as video. A null or empty list returns before anything is hidden, so earlier
     * thumbnails remain.
     */
    private void showCommunityPhotos(List<PostData> postDataList){
        if(CollectionUtils.isNullOrEmpty(postDataList))
            return;

        // All slots start hidden. setPostInfo shows each one when its image loads, so slots whose
        // load fails stay hidden.
        BTViewUtils.setViewGone(postView1);
        BTViewUtils.setViewGone(postView2);
        BTViewUtils.setViewGone(postView3);
        BTViewUtils.setViewGone(postView4);
        int index = 0;
        postItems = new ArrayList<>();
        for(PostData postData : postDataList){
            if(index >= 4)
                break;

            if(null == postData)
                continue;

            if(TextUtils.isEmpty(postData.getData()) || null == postData.getType())
                continue;

            if(postData.getType() != 1
                    && postData.getType() != 4)
                continue;

            // The item's index is the slot number that loadResult reads back. The display size is
            // set to 58 dp on each side.
            FileItem fileItem = new FileItem(0, index, 2, BaseItem.createKey(userId));
            fileItem.displayHeight = BTScreenUtils.dp2px(this, 58f);
            fileItem.displayWidth = BTScreenUtils.dp2px(this, 58f);
            // Local posts keep the raw data in gsonData; remote ones pass it through setData.
            fileItem.local = CommunityMgr.isLocal(postData);
            fileItem.isVideo = postData.getType() == 4;
            // The index grows only for accepted posts. With types 1, 2 and 4, the first post gets
            // slot 0, the second is skipped and the third gets slot 1.
            index++;
            if(fileItem.local){
                fileItem.gsonData = postData.getData();
            }else{
                fileItem.setData(postData.getData());
            }
            postItems.add(fileItem);
        }
        // The results come back to this activity's loadResult, matched by each item's tag.
        BTImageLoader.loadImages(PersonInfo.this, postItems, PersonInfo.this);
    }

    /**
     * Back is handled on key release by finishing with the result; false is returned in every
     * case.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Cancels the pending avatar reload so it cannot run after the page is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDialog();
        if (avatarUpdateTask != null)
            MyApplication.mHandler.removeCallbacks(avatarUpdateTask);
    }

    /**
     * Calls destory on the birthday dialog only if it was ever created.
     */
    private void releaseDialog(){
        if(null != birthdayDialog){
            birthdayDialog.destory();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Only the head image listener is registered for other users. Every other row case here is
     * reachable only on the owner's page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_name:
                // A name edited on this page wins over the cached server name, so the input screen
                // opens with what is on screen.
                String name = null;
                if (!TextUtils.isEmpty(editedName))
                    name = editedName;
                else if (userData != null)
                    name = userData.getScreenName();
                Intent i = new Intent(this, PersonInfoInput.class);
                i.putExtra("edit_person_info_type", 0);
                i.putExtra("last_edit_person_info", name);
                startActivityForResult(i, CommonUI.REQUEST_CODE_PERSON_INFO_INPUT);
                break;
            case R.id.person_gender:
                // The gender code picked on this page, if any, wins over the server code when the
                // dialog's preselection is chosen.
                String gender = userData.getGender();
                if (!TextUtils.isEmpty(editedGender))
                    gender = editedGender;
                showGenderDialog(gender);
                break;
            case R.id.person_sign:
                // editedSign is checked against null, not emptiness, so a signature cleared on
                // this page stays cleared when reopened.
                String sign = editedSign;
                if (sign == null) {
                    sign = userData.getDes();
                }
                Intent i1 = new Intent(this, PersonInfoInput.class);
                i1.putExtra("edit_person_info_type", 1);
                i1.putExtra("last_edit_person_info", sign);
                startActivityForResult(i1, CommonUI.REQUEST_CODE_PERSON_INFO_INPUT);
                break;
            case R.id.person_loc:
                Intent i3 = new Intent(this, ChooseProvince.class);
                startActivityForResult(i3, CommonUI.REQUEST_CODE_CHOOSE_PROVINCE);
                break;
            // Without an avatar, the owner gets the upload choices and others get nothing. With
            // one, anyone sees the large view.
            case R.id.iv_person_head:
                if (userData == null || TextUtils.isEmpty(userData.getAvatar())) {
                    if (isSelf)
                        showAvatarSelectionDlg();
                } else {
                    showAvatarLarge();
                }
                break;
            case R.id.person_head:
                showAvatarSelectionDlg();
                break;
            case R.id.person_birth:
                // The starting date comes from the date picked here, then the server birthday, and
                // otherwise stays -100 so the dialog opens on today.
                long birthday = birthdayMillis;
                if (birthday == -100) {
                    if (userData.getBirthday() != null) {
                        birthday = userData.getBirthday().getTime();
                    }
                }
                showBirthdayDialog(birthday);
                break;
            default:
                break;
        }
    }

    /**
     * Options are male then female. The preselected index is 0 for "m", 1 for "f", and -1 for any
     * other code, so nothing is preselected.
     */
    private void showGenderDialog(String gender) {
        String male = getResources().getString(R.string.str_person_info_man);
        String female = getResources().getString(R.string.str_person_info_woman);
        final String[] options = new String[] {male, female};

        int initial = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                initial = 0;
            } else if (gender.equals("f")) {
                initial = 1;
            }
        }

        DWDialog.OnDlgListItemClickListener listener = new DWDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // Ignores indexes outside the two options.
                if (which < 0 || which >= options.length)
                    return;
                String gender = options[which];
                // The picked label maps back to a code by string comparison; if neither matches,
                // editedGender keeps its previous value.
                if (male.equals(gender)) {
                    editedGender = "m";
                } else if (female.equals(gender)) {
                    editedGender = "f";
                }

                genderLabel = gender;
                // Sends only the UID and the gender code as a type 2 update; the label is shown
                // when its message succeeds.
                UserData userData = new UserData();
                userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                userData.setGender(editedGender);
                showBTWaittingDialog();
                BTEngine.singleton().getUserMgr().updateProFile(userData, false, 2);
            }
        };

        DWDialog.showSingleChoiceDialog(this, R.string.str_person_info_gender,
                options, initial, true, listener);
    }

    /**
     * Only RESULT_OK results are used. The input screen returns the type key it was started with,
     * 0 for name and 1 for signature, and the text is shown and held locally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CommonUI.REQUEST_CODE_PERSON_INFO_INPUT) {
            if (data == null)
                return;
            int type = data.getIntExtra("edit_person_info_type", -1);
            String text = data.getStringExtra("last_edit_person_info");
            if (type == 0) {
                editedName = text;
                if (nameText != null)
                    nameText.setBTTextSmall(text);
            } else if (type == 1) {
                editedSign = text;
                if (signText != null)
                    signText.setText(text);
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_CHOOSE_PROVINCE) {
            if (data == null)
                return;
            // The chosen location is shown only when non-empty, and is also kept in the location
            // field.
            String location = data.getStringExtra("select_location");
            this.location = location;
            if (!TextUtils.isEmpty(location)) {
                if (locationText != null)
                    locationText.setText(location);
            }
        }
    }

    /**
     * Uploads the base class's mAvatarFile and shows the upload prompt right after the call
     * starts. The callback is moved onto the UI thread.
     */
    @Override
    protected void takeAvatarDone() {
        BTEngine.singleton().getUserMgr().uploadHead(mAvatarFile, new UserMgr.FileUploadListener() {
            @Override
            public void onFileUpload(final int err, final int subErr, final FileData fileData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ErrorCode.isOK(err)) {
                            // A successful upload sends a type 0 profile update with the FileData
                            // JSON. The update receiver then hides the prompt and reloads the
                            // avatar.
                            if (fileData != null) {
                                avatarJson = GsonUtil.createGson().toJson(fileData);
                                //update the cacheData
                                if (fromCommunity) {
                                    BTEngine.singleton().getCommunityMgr().updateOwnUserAvatar(avatarJson);
                                }

                                UserData userData = new UserData();
                                userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                                userData.setAvatar(avatarJson);
                                BTEngine.singleton().getUserMgr().updateProFile(userData, false, 0);
                            } else {
                                setUploadPromptVisible(false);
                                if (!isPaused) {
                                    CommonUI.showTipInfo(PersonInfo.this, R.string.str_person_info_uploading_falied);
                                }
                            }
                        } else {
                            setUploadPromptVisible(false);
                            if (!isPaused) {
                                CommonUI.showTipInfo(PersonInfo.this, R.string.str_person_info_uploading_falied);
                            }
                        }
                    }
                });
            }
        });
        setUploadPromptVisible(true);
    }

    /**
     * Hides with INVISIBLE, not GONE, so the layout keeps its space. Each fade runs only on a real
     * change of state.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Turns an avatar string into a local thumbnail path and, when no file is cached, a network
     * load. An empty avatar goes straight to the default image through state 1 and
     * setAvatarDrawable.
     */
    private void loadAvatar(String avatar, long uid) {
        if (!TextUtils.isEmpty(avatar)) {
            final int avatarWidth = getResources().getDimensionPixelSize(R.dimen.settings_person_head_width);
            int thumbnailW = avatarWidth;
            int thumbnailH = avatarWidth;
            String originUrl = null;
            String thumbnailUrl = null;
            String thumbnailFile = null;
            int largerWidth = 0;
            // The thumbnail cache directory is created if missing, before any file path inside it
            // is used.
            File dir = new File(FileConfig.getThumbnailCacheDir());
            if(!dir.exists()){
                dir.mkdirs();
            }
            if (FileItem.isUrlRes(avatar)) {
                String filename = null;
                try {
                    // The digest input is the decimal uid followed directly by the avatar text. If
                    // hashing fails, the file name falls back to the uid plus ".jpg".
                    filename = new MD5Digest().md5crypt(uid + avatar);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                originUrl = avatar;
                if (TextUtils.isEmpty(filename)) {
                    thumbnailFile = FileConfig.getThumbnailCacheDir() + File.separator + uid + ".jpg";
                } else {
                    thumbnailFile = FileConfig.getThumbnailCacheDir() + File.separator + filename + ".jpg";
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(avatar);
                // A string that yields no FileData returns with the image and state unchanged.
                if (fileData == null)
                    return;
                long fileId = 0;
                if (fileData.getFid() != null)
                    fileId = fileData.getFid();
                // Array positions used: 0 origin URL, 1 local file, 2 equals "larger" when a
                // larger thumbnail exists, 4 its URL and 5 its width.
                String[] result = ImageUrlUtil.getFitInImageUrl(fileData, thumbnailW, thumbnailH, true, true);
                if (result != null) {
                    originUrl = result[0];
                    thumbnailFile = result[1];
                    if ("larger".equals(result[2])) {
                        thumbnailUrl = result[4];
                        largerWidth = Integer.parseInt(result[5]);
                    }
                }
            }
            if (!TextUtils.isEmpty(thumbnailFile)) {
                avatarFilePath = thumbnailFile;
                File f = new File(thumbnailFile);
                if (f.exists()) {//将本地图替换拿来用
                    // A cached file is used in place of any pending network load. The stored tag
                    // is cleared while the state is 1, but the state itself is left as it is.
                    if (avatarLoadState == 1)
                        avatarRequestTag = 0;
                    if (headImage != null) {
                        // Decoded to the avatar width on both sides. If decoding fails, the
                        // default head image is chosen by gender.
                        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(thumbnailFile, thumbnailW, thumbnailH, true);
                        if (bitmap != null) {
                            headImage.setImageBitmap(bitmap);
                        } else {
                            if (userData != null) {
                                String gender = userData.getGender();
                                if (!TextUtils.isEmpty(gender)) {
                                    if (ConfigUtils.isMan(gender)) {
                                        headImage.setImageResource(R.drawable.ic_relative_default_m);
                                    } else {
                                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                                    }
                                } else {
                                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                                }
                            } else {
                                headImage.setImageResource(R.drawable.ic_relative_default_f);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(thumbnailFile)) {
                        // A fresh request tag and state 1 let setAvatarDrawable accept the answer.
                        // largerWidth stays 0 unless a larger thumbnail was reported.
                        avatarRequestTag = RequestManager.generateRequestTag();
                        avatarLoadState = 1;
                        BTImageLoader.loadImageWithLevelFile(SimpleImageLoader.with(this), originUrl, thumbnailUrl,
                                thumbnailFile, 2, largerWidth, largerWidth, avatarTarget, avatarRequestTag);
                    }
                }
            }
        } else {
            avatarLoadState = 1;
            setAvatarDrawable(null, null);
        }
    }

    /**
     * Applies a load result only in state 1, then moves to state 2 for a drawable or state 3 for
     * the default image. For example, an empty avatar sets state 1 and calls this with null,
     * ending in state 3 with the default image.
     */
    private void setAvatarDrawable(String imageFilePath, Drawable d) {
        if (avatarLoadState != 1)
            return;
        if (d != null) {
            if (headImage != null)
                headImage.setImageDrawable(d);
            avatarLoadState = 2;
        } else {
            if (headImage != null) {
                // The male default is used when ConfigUtils.isMan accepts the gender. The female
                // default is used otherwise, including an empty gender or no userData.
                if (userData != null) {
                    String gender = userData.getGender();
                    if (!TextUtils.isEmpty(gender)) {
                        if (ConfigUtils.isMan(gender)) {
                            headImage.setImageResource(R.drawable.ic_relative_default_m);
                        } else {
                            headImage.setImageResource(R.drawable.ic_relative_default_f);
                        }
                    } else {
                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                }
            }

            avatarLoadState = 3;
        }
    }

    /**
     * Prefers the freshly uploaded avatarJson, then the cached profile's avatar, and starts with
     * an empty string when neither exists.
     */
    private void showAvatarLarge() {
        String avatar = "";
        if (!TextUtils.isEmpty(avatarJson))
            avatar = avatarJson;
        else if (userData != null)
            avatar = userData.getAvatar();
        AvatarLargeViewActivity.start(this, avatar, headImage);
    }

    /**
     * Always opens the cloud album picker, whatever fromCamera says, for the baby chosen by
     * getBabyIdForPhoto and at the screen size.
     */
    @Override
    protected void takePhotoFromAlbum(boolean fromCamera) {
        MediaPickerHandler.takePhotoFromCloudAlbum(this, getBabyIdForPhoto(), mScreenWidth, mScreenHeight, 7
                , 4008);
    }

    /**
     * Returns the last viewed baby if ConfigUtils.closeRelative accepts it. Otherwise it returns
     * the first baby in the list with a BID that passes the same check, and 0 when none does.
     */
    private long getBabyIdForPhoto(){
        long lastBabyId = BabyDataMgr.getInstance().getLastViewBaby();
        BabyData lastBaby = BabyDataMgr.getInstance().getBaby(lastBabyId);
        if(ConfigUtils.closeRelative(lastBaby)){
            return lastBabyId;
        }
        List<BabyData> list = BabyDataMgr.getInstance().getBabyList();
        if(null != list && !list.isEmpty()){
            for(int i = 0; i < list.size(); i++){
                BabyData data = list.get(i);
                if(null != data && data.getBID() != null && ConfigUtils.closeRelative(data))
                {
                    return data.getBID();
                }
            }
        }
        return 0;
    }

    /**
     * Matches the reported tag against each item's requestTag and fills that item's slot. Tags
     * from no current item are ignored, as is any result while postItems is null or empty.
     */
    @Override
    public void loadResult(Drawable o, int tag) {
        if(CollectionUtils.isNullOrEmpty(postItems))
            return;

        for(FileItem fileItem : postItems){
            if(fileItem.requestTag == tag){
                setPostInfo(fileItem.index, o ,fileItem.isVideo);
                break;
            }
        }
    }

    /**
     * Failed thumbnails stay hidden, because showCommunityPhotos hid every slot before loading.
     */
    @Override
    public void loadError(Drawable o, int tag) {

    }

    @Override
    public void loadPlaceholder(Drawable o, int tag) {

    }

    /**
     * Slots 0 to 3 map to postView1 to postView4; any other index is ignored. A null drawable
     * hides the slot.
     */
    private void setPostInfo(int index, Drawable drawable, boolean isVideo){
        PersonInfoCommunityMediaView postView = null;
        if (index == 0)
            postView = postView1;
        else if (index == 1)
            postView = postView2;
        else if (index == 2)
            postView = postView3;
        else if (index == 3)
            postView = postView4;

        if (null == postView)
            return;

        if (drawable == null)
            BTViewUtils.setViewGone(postView);
        else {
            // The fourth slot is dropped when isCommunityLayoutNarrow holds at the moment its
            // image arrives.
            if(index == 3 && isCommunityLayoutNarrow()){
                BTViewUtils.setViewGone(postView);
                return;
            }
            BTViewUtils.setViewVisible(postView);
            postView.setInfo(isVideo, drawable);
        }
    }

    /**
     * Logs a click event under this page's name with the id attached.
     */
    private void logCommunityClick(){
        String pageName = getPageNameWithId();
        AliAnalytics.logEventV3(pageName, "Click_Community", null, null);
    }

    @Override
    public String getPageName() {
        return "Person_Info";
    }

    /**
     * Compares the strip's current pixel width with what dp2px gives for 250. Before layout the
     * width is 0, which counts as narrow. A missing layout counts as wide.
     */
    boolean isCommunityLayoutNarrow(){
        int realWidth = 0;
        if(null != communityMediaLayout){
            realWidth = communityMediaLayout.getWidth();
            return realWidth <= BTScreenUtils.dp2px(this, 250);
        }
        return false;
    }
}
