/*
 * Shows one relative of a baby (name, relationship, rights level and avatar) and lets the viewer
 * change that relative's rights, edit the relationship, delete the relative or open a chat,
 * depending on whether the viewer is that relative and whether they administer the baby. onCreate
 * either reads the relative from the local baby manager or asks the server for it, and refreshUi
 * then lays out the page from the shared fields relative, babyId, uid and isSelf. Server results
 * arrive as messages at the receivers registered in onRegisterMessageReceiver, which drive avatar
 * loading, the deletion chain and error prompts. Deletion runs in a fixed order: remove, then
 * reset the QR code or invite code, then finish with RESULT_OK. Child screens report back through
 * onActivityResult, and hasChanged makes exitPage return RESULT_OK to the caller.
 */
package com.dw.btime;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

public class RelativeInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Baby and user whose relative record is shown; both default to 0 when the intent lacks the
     * extra, and every manager lookup in this class is keyed by this pair.
     */
    private long babyId = 0;
    private long uid = 0;
    /**
     * Defaults to -1 when absent; the value 0 turns off editing in refreshUi and makes a tap on
     * the person-info row show the invite dialog instead of the profile screen.
     */
    private long relativeId = -1;
    private TitleBarV1 titleBar;
    private TextView nickView;
    private ImageView headView;
    private TextView guardianView;
    private ImageView guardianArrowView;
    private TextView relationView;
    private TextView infoView;
    private View guardianLayout;
    /**
     * Set only after a null check in onCreate, in the server-fetch receiver and in
     * onActivityResult; refreshUi and buildUsualContact dereference it without checking.
     */
    private Relative relative;
    /**
     * Set after a relationship edit or a rights change returns; exitPage then reports RESULT_OK so
     * the caller can reload.
     */
    private boolean hasChanged = false;
    /**
     * Recomputed by comparing uid with the logged-in UID each time the page is laid out, because
     * it decides which controls appear.
     */
    private boolean isSelf = false;
    private View notRelativeView, progressView, emptyView;
    /**
     * Tracked through onPause/onResume so that errors from the relative-info update are not shown
     * while the page is in the background.
     */
    private boolean isPaused = false;
    private MonitorTextView sendView;
    /**
     * Cached from the user's data in refreshUi and used only to pick the male or female default
     * avatar.
     */
    private String gender;
    private boolean isQrCodeInvite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relative_info);
        initViews();
        boolean fromMsg = false;
        isPaused = false;
        Intent intent = getIntent();
        if (intent != null) {
            babyId = intent.getLongExtra("bid", 0);
            uid = intent.getLongExtra("uid", 0);
            relativeId = intent.getLongExtra("relativeId", -1);
            fromMsg = intent.getBooleanExtra("frommsg", false);
        }
        // Read on both paths, so deletion resets the QR code when the QR invite is on.
        isQrCodeInvite = DWBTimeSwitcher.isQRCodeInviteOpen();
        // Opened from a message: the local cache may not hold the relative yet, so a spinner is
        // shown and the result is handled by the "/baby/relative/get/specified_user" receiver,
        // which calls refreshUi.
        if (fromMsg) {
            setProgressVisible(true);
            BTEngine.singleton().getBabyMgr().requestRelative(babyId, uid);
        } else {
            // Normal path: the relative must already be cached locally; without it the page cannot
            // be built, so it shows a tip and closes.
            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
            if (relative == null) {
                CommonUI.showTipInfo(this, R.string.relative_no_exist);
                finish();
                return;
            }
            refreshUi();
        }
    }

    @Override
    public String getPageName() {
        return "Relative_Info";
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

    private void initViews() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        TextView tvEmptyPrompt = (TextView)emptyView.findViewById(R.id.tv_empty_prompt);
        tvEmptyPrompt.setText(R.string.str_net_not_avaliable);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_relationshiplist_rela);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        notRelativeView = findViewById(R.id.rl_not_relative);
        notRelativeView.setOnClickListener(this);

        relationView = (TextView) findViewById(R.id.tv_relation);
        nickView = (TextView) findViewById(R.id.tv_nick);
        infoView = (TextView) findViewById(R.id.tv_person_info);
        infoView.setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.tv_person_head);
        guardianLayout = findViewById(R.id.guardian);
        guardianLayout.setOnClickListener(this);
        guardianView = (TextView) findViewById(R.id.tv_guardian);
        guardianArrowView = (ImageView) findViewById(R.id.iv_guardian_arrow);
        sendView = (MonitorTextView) findViewById(R.id.send_tv);
        sendView.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCoder, KeyEvent event) {
        // Back is routed through exitPage so that a pending hasChanged result is set before the
        // page finishes.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return false;
    }

    // item types: 1298 modifies the relationship, 1299 deletes the relative
    private void showOperationDialog(final boolean canDelete, final boolean canModify) {
        String[] itemArray = null;
        int[] itemTypes = null;
        // The only caller runs this when at least one flag is true, so one branch always fills
        // both arrays; the cancel type is kept last to match the final string in each resource
        // array.
        if (canModify && canDelete) {
            itemArray = getResources().getStringArray(R.array.relative_oper_all);
            itemTypes = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_DELETE_RELATIVE, IListDialogConst.S_TYPE_CANCEL};
        } else if (!canModify && canDelete) {
            itemArray = getResources().getStringArray(R.array.relative_oper_delete_only);
            itemTypes = new int[]{IListDialogConst.S_TYPE_DELETE_RELATIVE, IListDialogConst.S_TYPE_CANCEL};
        } else if (canModify && !canDelete) {
            itemArray = getResources().getStringArray(R.array.relative_oper_modify_only);
            itemTypes = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(itemTypes)
                .withValues(itemArray)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_MODIFY) {
                    openEdit();
                } else if (type == IListDialogConst.S_TYPE_DELETE_RELATIVE) {
                    // The right is read again at click time from the current relative, so a rights
                    // change made on this page is reflected in the delete check.
                    int right = Utils.getRelativeRight(relative);
                    showDeleteDialog(relative.getTitle(), right);
                }
            }
        });
    }

    private void openEdit() {
        // The edit screen reports back with REQUEST_CODE_TO_ADD_RELATIVE, and onActivityResult
        // then re-reads the relative and redraws the fields.
        Intent intent = new Intent(this, AddRelationship.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("uid", uid);
        intent.putExtra("is_modify_relative", true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_ADD_RELATIVE);
    }


    private void showDeleteDialog(String title, int right) {
        // A relative whose right is 1 cannot be deleted from here; the user gets a tip and no
        // confirm dialog opens.
        if (right == 1) {
            CommonUI.showTipInfo(this, R.string.str_relative_delete_tip);
        } else {
            int resId = R.string.str_add_relationship_del;
            if (isQrCodeInvite) {
                resId = R.string.str_add_relationship_qr_code_del;
            }
            String message;
            // An empty title is passed as an empty string, so the message is still formatted and
            // the placeholder is never filled with null.
            if(TextUtils.isEmpty(title)) {
                message = getResources().getString(resId, "");
            } else {
                message = getResources().getString(resId, title);
            }

            String title2 = getResources().getString(R.string.str_prompt);
            BTDialog.showCommonDialog(this, title2, message, R.layout.bt_custom_hdialog,
                    true, getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // This only starts the server request; the wait dialog stays up until
                            // the remove-check error path or one of the two reset receivers hides
                            // it.
                            BTEngine.singleton().getBabyMgr().removeRelative(babyId, relative, true);
                            showWaitDialog();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Answers the profile request made by refreshUi for the viewer's own page: it re-enables
        // the person-info row disabled there and loads the avatar from the current user data,
        // using getMyUserData for the logged-in user and the per-UID cache otherwise.
        registerMessageReceiver("/user/profile/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    infoView.setEnabled(true);
                                }
                            });
                            UserData userData = null;
                            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                                userData = BTEngine.singleton().getUserMgr().getMyUserData();
                            } else {
                                userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
                            }
                            if (userData != null) {
                                loadAvatar(userData.getAvatar(), uid);
                            }
                        }
                    }
                });
        // Second step of deletion: on success it chooses the reset call by isQrCodeInvite, so
        // exactly one of the two reset receivers below ends the chain; on failure the chain stops
        // here, and the server's error text is preferred over the numeric code.
        registerMessageReceiver("/baby/relative/remove/check",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            if(isQrCodeInvite) {
                                BTEngine.singleton().getBabyMgr().resetQrCode(babyId);
                            } else {
                                BTEngine.singleton().getBabyMgr().resetInviteCodeByBid(babyId);
                            }
                        } else {
                            hideWaitDialog();
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(RelativeInfo.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(RelativeInfo.this, msg.arg1);
                            }
                        }
                    }
                });
        // Final step when the QR invite is off: the wait dialog is hidden on either outcome, and
        // only success closes the page with RESULT_OK.
        registerMessageReceiver("/baby/v1/invitation/code/reset",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(RelativeInfo.this, R.string.str_delete_succeed);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CommonUI.showError(RelativeInfo.this, msg.arg1);
                        }
                    }
                });
        // Final step when the QR invite is on, with the same success and failure handling as the
        // invite-code reset above.
        registerMessageReceiver("/baby/qr/code/reset",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(RelativeInfo.this, R.string.str_delete_succeed);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CommonUI.showError(RelativeInfo.this, msg.arg1);
                        }
                    }
                });
        // Result of the fetch started on the message path: success with a cached relative builds
        // the page; success without one, or the not-existing error code, shows the not-a-relative
        // view; any other error shows the network-empty view.
        registerMessageReceiver("/baby/relative/get/specified_user",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setProgressVisible(false);
                        if (isMessageOK(msg)) {
                            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
                            if (relative != null) {
                                refreshUi();
                                setNotRelativeVisible(false);
                            } else {
                                setNotRelativeVisible(true);
                            }
                        } else {
                            // 7002: the user is not a relative of this baby
                            if (msg.arg1 == ConfigErrorCode.ERR_RELATIONSHIP_NOT_EXISTED) {
                                setNotRelativeVisible(true);
                            } else {
                                setEmptyVisible(true);
                            }
                        }
                    }
                });
        // Only failures are handled here, because the rights label is already set in
        // onActivityResult before updateRight sends the change; prompts are skipped while the page
        // is paused.
        registerMessageReceiver("/baby/relative/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageError(msg)) {
                            if (!isPaused) {
                                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                    CommonUI.showError(RelativeInfo.this, getErrorInfo(msg));
                                } else {
                                    CommonUI.showError(RelativeInfo.this, msg.arg1);
                                }
                            }
                        }
                    }
                });
    }

    private void loadAvatar(String avatar, final long tmpUid) {
        Resources rs = getResources();
        final int dimen = rs.getDimensionPixelSize(R.dimen.relative_info_person_head_width);
        FileItem fileItem = new FileItem(0,
                0, String.valueOf(System.currentTimeMillis()));
        fileItem.isAvatar = true;
        fileItem.isSquare = true;
        fileItem.displayWidth = dimen;
        fileItem.displayHeight = dimen;
        // A non-empty avatar is used as the image URL; otherwise the item carries no URL and the
        // loader's outcome decides what setAvatarDrawable shows.
        if (!TextUtils.isEmpty(avatar)) {
            fileItem.url = avatar;
        } else {
            fileItem.gsonData = avatar;
        }
        // The result is delivered to imageTarget, which forwards it to setAvatarDrawable.
        BTImageLoader.loadImage(this, fileItem, imageTarget);
    }

    /**
     * A successful load passes the drawable on; a failed load passes null, so setAvatarDrawable
     * falls back to the default icon; placeholders are ignored so the current image stays.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int status) {
            setDrawable(drawable, status);
        }

        @Override
        public void loadError(Drawable errorDrawable, int status) {
            setAvatarDrawable(200, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int status) {
        }

        public void setDrawable(Drawable drawable, int status) {
                setAvatarDrawable(0, drawable);
        }
    };

    /**
     * Bitmap drawables are shown as a rounded-corner copy from BTBitmapUtils; if that copy runs
     * out of memory, the error is caught and the previous image stays. Any other drawable,
     * including null, gets the default icon.
     */
    private void setAvatarDrawable(int status, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            try {
                if (headView != null) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    Bitmap roundCornerBitmap = BTBitmapUtils.getRoundCornerBitmap(bitmap, 7);
                    headView.setImageBitmap(roundCornerBitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            if (headView != null) {
                // The male icon is used only when gender is non-empty and ConfigUtils.isMan
                // accepts it; an empty gender or any other value gets the female icon.
                if (!TextUtils.isEmpty(gender)) {
                    if (ConfigUtils.isMan(gender)) {
                        headView.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        headView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    headView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void exitPage() {
        // RESULT_OK is sent only when something was edited on this page; otherwise the caller gets
        // the default result.
        if (hasChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    private void showInviteDialog() {
        // The relative's title replaces the default text from str_dad when a relative is loaded,
        // and that title fills both placeholders of the message; the dialog has one confirm button
        // and no listener.
        String relativeTitle = getResources().getString(R.string.str_dad);
        if (relative != null) {
            relativeTitle = relative.getTitle();
        }
        String message = getResources().getString(R.string.invite_parent_not_arrival_invite_right_now, relativeTitle, relativeTitle);
        String title = getResources().getString(R.string.str_prompt);

        BTDialog.showCommonDialog(RelativeInfo.this, title,
                message,
                R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_confirm),
                null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guardian:
                Intent guardianIntent = new Intent(this, GuardianList.class);
                // The current rights label is passed to the list, and the list returns the chosen
                // label in "select_guardian_item", which onActivityResult maps back to a right
                // value.
                guardianIntent.putExtra("code", guardianView.getText().toString().trim());
                startActivityForResult(guardianIntent, CommonUI.REQUEST_CODE_TO_GUARDIAN_LIST);
                break;
            case R.id.tv_person_info:
                // A relativeId of 0 leads to the invite prompt instead of the profile screen.
                if(0 == relativeId) {
                    showInviteDialog();
                    return;
                }

                Intent intent = new Intent(this, PersonInfo.class);
                intent.putExtra("uid", uid);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_PERSON_INFO);
                break;
            case R.id.send_tv:
                openChat();
                break;
            default:
                break;
        }
    }

    /**
     * The chat title comes from the cached user data when present, and the contact is passed as
     * JSON. The CLEAR_TOP and SINGLE_TOP flags reuse a ChatActivity already on the back stack, and
     * this page finishes so that back does not return here.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);

        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
        if (userData != null) {
            String title = userData.getScreenName();
            intent.putExtra("im_chat_title", title);
        }
        intent.putExtra("type", 0);
        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 contact = buildUsualContact();
        if (contact != null) {
            Gson gson = GsonUtil.createGson();
            String strContact = gson.toJson(contact);
            intent.putExtra("im_usual_contact", strContact);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The nickname comes from the IM user first and falls back to the user-data screen name; it
     * stays unset when both are empty.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 contact = new IMUsualContactV1();
        IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(uid);
        if (imUser != null) {
            if (!TextUtils.isEmpty(imUser.getScreenName())) {
                contact.nickname = imUser.getScreenName();
            }
        }
        if(TextUtils.isEmpty(contact.nickname)) {
            UserData userData =  BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
            if(userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                contact.nickname = userData.getScreenName();
            }
        }
        contact.uid = uid;
        // relative is read without a null check, so a chat can only be built once the relative has
        // been loaded.
        contact.avatar = relative.getAvatar();
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        String babyName = "";
        if (baby != null) {
            if (!TextUtils.isEmpty(baby.getNickName())) {
                babyName = baby.getNickName();
            }
        }
        // Builds the relation label. Example: if the config title matches one of the two "other"
        // strings and rsName is "Nanny" (not the TV name), with baby nickname "Bobo",
        // contact.relative becomes "BoboNanny" (joined with no separator). If the relationship is
        // null or the label ends up empty, contact.relative is left unset.
        String relative_title = "";
        if (relative.getRelationship() != null) {
            relative_title = ConfigUtils.getTitleByRelationship(relative.getRelationship());
            if (null == relative_title || relative_title.equals(getResources().getString(R.string.str_other)) || relative_title.equals(getResources().getString(R.string.str_other_1))) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    if (!isTvRelation(relative)) {
                        relative_title = relative.getRsName();
                    } else {
                        relative_title = "";
                    }
                }else if(!TextUtils.isEmpty(relative.getTitle())){
                    relative_title = relative.getTitle();
                }
            }
        }
        if (!TextUtils.isEmpty(relative_title)) {
            contact.relative = babyName + relative_title;
        }
        return contact;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing; only RESULT_OK is processed.
        if (resultCode != RESULT_OK) return;
        if (requestCode == CommonUI.REQUEST_CODE_PERSON_INFO) {
            // The profile screen may have changed the avatar, so it is loaded again from
            // UserDataMgr's current user.
            UserData userData = UserDataMgr.getInstance().getUser();
            if (userData != null) {
                loadAvatar(userData.getAvatar(), uid);
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_ADD_RELATIVE) {
            // After an edit the relative is re-read from the manager; if it no longer exists, the
            // page closes with RESULT_OK so the caller refreshes its list.
            hasChanged = true;
            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
            if (relative == null) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            if (baby == null) {
                finish();
            }
            int right = Utils.getRelativeRight(relative);
            boolean isAdmin = baby != null && BabyDataUtils.getBabyRight(baby) == 1;
            if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                isSelf = true;
            } else {
                isSelf = false;
            }

            // Guardian row visibility: admins always see it; a non-admin sees it on their own page
            // only if their right is 1, and on another relative's page only if the viewer's own
            // relative record has right 1.
            if (isAdmin && isSelf) {
                guardianLayout.setVisibility(View.VISIBLE);
            }
            if (isAdmin && !isSelf) {
                guardianLayout.setVisibility(View.VISIBLE);
            }
            if (!isAdmin && isSelf) {
                if (right == 1) {
                    guardianLayout.setVisibility(View.VISIBLE);
                } else {
                    guardianLayout.setVisibility(View.GONE);
                }
            }
            if (!isAdmin && !isSelf) {
                Relative mine = BTEngine.singleton().getBabyMgr().getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());
                if (mine != null && Utils.getRelativeRight(mine) == 1)
                    guardianLayout.setVisibility(View.VISIBLE);
                else
                    guardianLayout.setVisibility(View.GONE);
            }

            // Right 1, 0 and 2 pick the three rights labels; any other value leaves the label as
            // it was.
            if (right == 1)
                guardianView.setText(R.string.str_relationshiplist_right_all);
            else if (right == 0)
                guardianView.setText(R.string.str_relationshiplist_right_write);
            else if (right == 2)
                guardianView.setText(R.string.str_relationshiplist_right_read_only);

            if (!TextUtils.isEmpty(relative.getTitle())) {
                nickView.setText(relative.getTitle());
            }
            // For relationship value 1000, a non-empty rsName is shown as typed; otherwise, and
            // for all other values, the title comes from ConfigUtils.getTitleByRelationship.
            if (relative.getRelationship() != null) {
                if (relative.getRelationship().intValue() == 1000) {
                    if (!TextUtils.isEmpty(relative.getRsName())) {
                        relationView.setText(relative.getRsName());
                    } else {
                        relationView.setText(ConfigUtils.getTitleByRelationship(relative.getRelationship().intValue()));
                    }
                } else {
                    relationView.setText(ConfigUtils.getTitleByRelationship(relative.getRelationship().intValue()));
                }
            }
            // A non-admin viewing someone else gets no operation menu in the title bar.
            if (!isAdmin && !isSelf) {
                titleBar.removeRight();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_GUARDIAN_LIST) {
            if (data == null) return;
            // The returned label is mapped back by comparing it with the three rights strings; an
            // unknown label keeps the old right, which then fails the "changed" check below, so
            // nothing is sent.
            String strRight = data.getStringExtra("select_guardian_item");
            if (!TextUtils.isEmpty(strRight)) {
                int oldRight = Utils.getRelativeRight(relative);
                int right;
                if (getResources().getString(R.string.str_relationshiplist_right_all).equals(strRight)) {
                    right = 1;
                } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(strRight)) {
                    right = 0;
                } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(strRight)) {
                    right = 2;
                } else {
                    right = oldRight;
                }

                BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
                if (baby != null) {
                    // A missing creator counts as 0, so no real UID matches it and the creator
                    // check does not block the change.
                    long creator = 0;
                    if (baby.getCreator() != null) {
                        creator = baby.getCreator();
                    }
                    if (null != relative)
                        if (right != Utils.getRelativeRight(relative) && relative.getUID() != null && creator != relative.getUID()) {
                            if (guardianView != null) {
                                guardianView.setText(strRight);
                            }
                            updateRight(right);
                            hasChanged = true;
                        }
                }
            }
        }
    }

    /**
     * The local relative is changed first so the page and later checks see the new right; server
     * errors come back through the "/baby/relative/info/update" receiver.
     */
    private void updateRight(int right) {
        if (null != relative) {
            relative.setRight(right);
            BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
        }
    }

    /**
     * This and the two helpers below do nothing if the view is missing, and change visibility only
     * when it differs from the requested state.
     */
    private void setNotRelativeVisible(boolean visible) {
        if (notRelativeView == null) {
            return;
        }
        if (visible) {
            if (notRelativeView.getVisibility() != View.VISIBLE) {
                notRelativeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (notRelativeView.getVisibility() == View.VISIBLE) {
                notRelativeView.setVisibility(View.GONE);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressView == null) {
            return;
        }
        if (visible) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            return;
        }
        if (visible) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires relative to be non-null, since the right, title and relationship are read from it
     * directly; both callers check this first.
     */
    private void refreshUi() {
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        int right = Utils.getRelativeRight(relative);
        UserData userData;
        if (BTEngine.singleton().getUserMgr().getUID() == uid) {
            isSelf = true;
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            isSelf = false;
            userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
        }
        if (null != userData) {
            gender = userData.getGender();
        }

        // Deleting is offered only to an admin looking at another relative, never on the viewer's
        // own page.
        boolean needRemove = false;
        boolean isAdmin = baby != null && BabyDataUtils.getBabyRight(baby) == 1;
        // The chat button is hidden on the viewer's own page and for a relative whose rsName is
        // the TV name.
        if (isSelf || isTvRelation(relative)) {
            sendView.setVisibility(View.GONE);
        } else {
            sendView.setVisibility(View.VISIBLE);
        }
        if (isSelf) {
            if (isAdmin) {
                guardianLayout.setVisibility(View.VISIBLE);
                // An admin's own rights row is shown but disabled, greyed and without its arrow,
                // so the admin cannot change their own right.
                guardianLayout.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.text_assist));
                guardianArrowView.setVisibility(View.GONE);
                needRemove = false;
            } else {
                guardianLayout.setVisibility(View.GONE);
                needRemove = false;
            }
        } else {
            if (isAdmin) {
                guardianLayout.setVisibility(View.VISIBLE);
                needRemove = true;
            } else {
                guardianLayout.setVisibility(View.GONE);
                needRemove = false;
            }
        }

        if (right == 1) {
            guardianView.setText(R.string.str_relationshiplist_right_all);
        } else if (right == 0) {
            guardianView.setText(R.string.str_relationshiplist_right_write);
        } else if (right == 2) {
            guardianView.setText(R.string.str_relationshiplist_right_read_only);
        }
        if (!TextUtils.isEmpty(relative.getTitle())) {
            nickView.setText(relative.getTitle());
        }
        if (relative.getRelationship() != null) {
            if (relative.getRelationship().intValue() == 1000) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    relationView.setText(relative.getRsName());
                } else {
                    relationView.setText(ConfigUtils.getTitleByRelationship(relative.getRelationship().intValue()));
                }
            } else {
                relationView.setText(ConfigUtils.getTitleByRelationship(relative.getRelationship().intValue()));
            }
        }
        // Editing is allowed for admins and for the relative themselves, except when relativeId is
        // 0.
        boolean canEdit = isAdmin || isSelf;

        if(0 == relativeId) {
            canEdit = false;
        }

        // The right item is cleared first so a repeated refresh starts from an empty title bar,
        // and the menu button is added back only when a delete or modify option exists.
        titleBar.removeRight();
        if (needRemove || canEdit) {
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            final boolean canDelete = needRemove;
            final boolean canModify = canEdit;
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showOperationDialog(canDelete, canModify);
                }
            });
        }
        // On the viewer's own page the avatar comes from a fresh profile fetch; the info row stays
        // disabled until the "/user/profile/get" receiver re-enables it. For others, the avatar
        // stored on the relative is loaded at once.
        if (isSelf) {
            infoView.setEnabled(false);
            BTEngine.singleton().getUserMgr().getProfile(uid, false);
        } else {
            loadAvatar(relative.getAvatar(), uid);
        }
    }

    /**
     * A relative counts as TV when its rsName equals the localized str_tv string; a null relative
     * or an empty rsName is never TV.
     */
    private boolean isTvRelation(Relative relative) {
        if (relative == null)
            return false;
        if (!TextUtils.isEmpty(relative.getRsName()) && (relative.getRsName().equals(getResources().getString(R.string.str_tv))))
            return true;
        return false;
    }
}
