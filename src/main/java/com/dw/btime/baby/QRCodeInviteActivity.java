/*
 * Shows a baby's invite QR code with the avatar, name and age, and lets the user save it to the
 * gallery, share it, scan another code or reset it. On start, the activity fills in the baby info
 * and asks the baby manager for the code. A message receiver turns the returned text into a QR
 * bitmap and puts it in two image views. Save and share both build one composed bitmap from the
 * second content layout and the avatar, write it as a JPEG and keep the bitmap and file path for
 * reuse. A successful reset replaces the code and drops both cached values, so the next save or
 * share rebuilds them.
 */
package com.dw.btime.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.qrcode.utils.CodeUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class QRCodeInviteActivity  extends BTListBaseActivity implements View.OnClickListener {
    public static final int INVITE_TEXT_FACE = 0;
    public static final int INVITE_TEXT_SCAN_QRCODE = 1;
    public static final int INVITE_TEXT_QRCODE = 2;

    /**
     * Read from the intent; stays -1 when the extra is missing.
     */
    private long babyId;
    /**
     * Null when the manager has no baby for babyId, in which case refreshBabyInfo and loadAvatar
     * leave the views as laid out.
     */
    private BabyData babyData;

    private TitleBarV1 titleBar;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView ageView;
    private ImageView qrCodeView;
    private LinearLayout contentLayout;
    private TextView tipView;
    private MonitorTextView nameView1;
    private MonitorTextView ageView1;
    private ImageView qrCodeView1;
    private LinearLayout contentLayout1;
    private TextView tipView1;
    private TextView saveButton;
    private TextView shareButton;
    /**
     * Only chooses the title text: invite title when true, detail title otherwise.
     */
    private boolean fromSendInvite;
    /**
     * Composed share image, built lazily by createShareBitmap and shared by save and share;
     * clearShareBitmap recycles it and nulls it.
     */
    private Bitmap shareBitmap;
    /**
     * Path of the last JPEG written by saveShareBitmap; share reuses it while it is non-empty.
     */
    private String savedImagePath;
    /**
     * Pixel side length passed to CodeUtils.createImage, set in initViewsV1.
     */
    private int qrCodeSize;
    /**
     * Id of the pending get request; 0 means none, and the receiver ignores messages whose id is 0
     * or differs from it.
     */
    private int qrGetRequestId = 0;
    /**
     * Id of the pending reset request, matched the same way as qrGetRequestId so stale or foreign
     * replies are dropped.
     */
    private int qrResetRequestId = 0;

    /**
     * The two extra keys here must match the ones read in initIntent.
     */
    public static void actionStart(Context context, long babyId, boolean fromSendInvite) {
        Intent intent = new Intent(context, QRCodeInviteActivity.class);
        intent.putExtra("extra_cur_bid", babyId);
        intent.putExtra("extra_from_send_invite", fromSendInvite);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        babyId = intent.getLongExtra("extra_cur_bid", -1L);
        fromSendInvite = intent.getBooleanExtra("extra_from_send_invite", false);
        babyData = BabyDataMgr.getInstance().getBaby(babyId);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_qrcode_invite;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(com.dw.btime.baby.R.id.title_bar);
        avatarView = findViewById(R.id.iv_qrcode_invite_avatar);
        nameView = findViewById(R.id.tv_qrcode_invite_name);
        ageView = findViewById(R.id.tv_qrcode_invite_age);
        qrCodeView = findViewById(R.id.iv_qrcode_invite_qrcode);
        nameView1 = findViewById(R.id.tv_qrcode_invite_name1);
        ageView1 = findViewById(R.id.tv_qrcode_invite_age1);
        qrCodeView1 = findViewById(R.id.iv_qrcode_invite_qrcode1);

        // Both QR image views become squares of screen width minus 90dp, and the code bitmap is
        // 32dp smaller still. For example, a 1080 px screen where 90dp is 270 px and 32dp is 96 px
        // gives 810 px views and a 714 px code.
        int sw = BTScreenUtils.getScreenWidth(this);
        int otherW = BTScreenUtils.dp2px(this,90);
        int padding = BTScreenUtils.dp2px(this,32);
        int widthAndHeight = sw - otherW;
        qrCodeSize = widthAndHeight - padding;
        ViewGroup.LayoutParams params = qrCodeView.getLayoutParams();
        params.width = widthAndHeight;
        params.height = widthAndHeight;
        qrCodeView.setLayoutParams(params);
        params = qrCodeView1.getLayoutParams();
        params.width = widthAndHeight;
        params.height = widthAndHeight;
        qrCodeView1.setLayoutParams(params);

        mEmpty = findViewById(com.dw.btime.baby.R.id.empty);
        mProgress = findViewById(com.dw.btime.baby.R.id.progress);
        contentLayout = findViewById(R.id.ll_qrcode_content);
        contentLayout1 = findViewById(R.id.ll_qrcode_content1);
        tipView = findViewById(R.id.tv_qrcode_invite_tip);
        tipView1 = findViewById(R.id.tv_qrcode_invite_tip1);

        if (fromSendInvite) {
            titleBar.setTitleText(R.string.str_qrcode_invite_title);
        } else {
            titleBar.setTitleText(R.string.str_qrcode_detail_title);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        saveButton = findViewById(R.id.tv_qrcode_save);
        // Save goes through the shared internal click wrapper while share is attached directly;
        // both end up in onClick.
        saveButton.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        shareButton = findViewById(R.id.tv_share_qrcode);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Enters state 1 until the get reply arrives, when the receiver switches to state 0.
        setState(1, false, false, false);
        refreshBabyInfo();
        // Keeping the returned id lets the "/baby/qr/code/get" receiver accept only the reply to
        // this request.
        qrGetRequestId = BTEngine.singleton().getBabyMgr().getQrCode(babyId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/qr/code/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (requestId != qrGetRequestId || requestId == 0) {
                    return;
                }
                // Runs for both success and failure, so the state set in initDataV1 always ends
                // once the matching reply arrives.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    // The more menu (scan and reset) is added only after a successful get, so it
                    // cannot appear while the code failed to load.
                    initMoreButton();
                    StringRes qrCode = (StringRes) msg.obj;
                    // A success with a null or empty value leaves the image views unchanged and
                    // shows no error.
                    if (qrCode != null && !TextUtils.isEmpty(qrCode.getValue())) {
                        Bitmap bmp = CodeUtils.createImage(qrCode.getValue(), qrCodeSize, qrCodeSize, null);
                        showQrCode(bmp);
                    }
                } else {
                    // On failure the empty view is shown instead of the code.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        registerMessageReceiver("/baby/qr/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (requestId != qrResetRequestId || requestId == 0) {
                    return;
                }
                // Closes the wait dialog opened in showResetDialog, whatever the outcome.
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    StringRes qrCode = (StringRes) msg.obj;
                    if (qrCode != null && !TextUtils.isEmpty(qrCode.getValue())) {
                        Bitmap bmp = CodeUtils.createImage(qrCode.getValue(), qrCodeSize, qrCodeSize, null);
                        showQrCode(bmp);
                        // The cached share bitmap and saved file still hold the old code, so they
                        // are dropped; the next save or share rebuilds them from the new image.
                        clearShareBitmap();
                    }
                } else {
                    // Prefers the server's error text and falls back to the generic reset-failed
                    // string when it is empty.
                    String errorInfo = BaseActivity.getErrorInfo(msg);
                    if (!TextUtils.isEmpty(errorInfo)) {
                        CommonUI.showError(QRCodeInviteActivity.this, errorInfo);
                    } else {
                        CommonUI.showError(QRCodeInviteActivity.this, getResources().getString(R.string.str_reset_qr_code_failed));
                    }
                }
            }
        });
    }

    private void initMoreButton(){
            if(titleBar != null){
                // Clears any existing right item first, so only one more icon is shown.
                titleBar.removeRight();
                titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        logClick("More");
                        showMoreDialog();
                    }
                });
        }
    }

    private void showQrCode(Bitmap bmp) {
        // Only qrCodeView is checked, since both views are found together in initViewsV1.
        if (bmp == null || qrCodeView == null) {
            return;
        }
        qrCodeView.setImageBitmap(bmp);
        // The second view sits in contentLayout1, which createShareBitmap captures, so the saved
        // image holds the same code as the screen.
        qrCodeView1.setImageBitmap(bmp);
    }

    private void showMoreDialog(){
        String[] arrStr = getResources().getStringArray(R.array.qrcode_detail_operation);

        // The types are given in the same order as the string array values. S_TYPE_CANCEL has no
        // case below, so picking it only closes the dialog.
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder().withTitle(getString(com.dw.btime.baby.R.string.str_operation_more))
                .withCanCancel(true).withTypes(IListDialogConst.S_TYPE_QRCODE_SCAN, IListDialogConst.S_TYPE_QRCODE_RESET, IListDialogConst.S_TYPE_CANCEL).withValues(arrStr).build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int requestCode) {
                switch (requestCode) {
                    case IListDialogConst.S_TYPE_QRCODE_SCAN:
                        logClick("Scan_Code");
                        Intent i = new Intent(QRCodeInviteActivity.this, QRCodeScanActivity.class);
                        QRCodeInviteActivity.this.startActivity(i);
                        break;
                    case IListDialogConst.S_TYPE_QRCODE_RESET:
                        logClick("Reset_Code");
                        showResetDialog();
                        break;
                }
            }
        });
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Storage-permission path of the save button: if the permission is granted here, the image
        // is built, written and then added to the media store, as onClick does directly.
        if (requestCode == 8000) {
            if (saveShareBitmap()) {
                saveToMediaStore(savedImagePath);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the share bitmap so its memory is freed with the activity.
        clearShareBitmap();
    }

    // Composes the share image from the hidden content layout with the avatar drawn on top
    private void createShareBitmap() {
        try {
            // The drawing cache is copied with createBitmap before being disabled, because turning
            // the cache off releases the cached bitmap.
            contentLayout1.setDrawingCacheEnabled(true);
            contentLayout1.buildDrawingCache();
            Bitmap b1 = Bitmap.createBitmap(contentLayout1.getDrawingCache());
            contentLayout1.setDrawingCacheEnabled(false);

            avatarView.setDrawingCacheEnabled(true);
            avatarView.buildDrawingCache();
            Bitmap b2 = Bitmap.createBitmap(avatarView.getDrawingCache());
            avatarView.setDrawingCacheEnabled(false);
            int bitmapWidth = contentLayout1.getWidth();
            // The canvas is 47dp taller than the content: the content is drawn 47dp down, and the
            // avatar is centred horizontally 17dp from the top, so it overlaps the top of the
            // content.
            int bitmapHeight = contentLayout1.getHeight() + BTScreenUtils.dp2px(this, 47);
            shareBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(shareBitmap);
            c.drawColor(ContextCompat.getColor(this, com.dw.btime.baby.R.color.bg_card_item));
            c.drawBitmap(b1, 0.0f, BTScreenUtils.dp2px(QRCodeInviteActivity.this, 47), null);
            c.drawBitmap(b2, bitmapWidth / 2 - avatarView.getWidth() / 2,
                    BTScreenUtils.dp2px(QRCodeInviteActivity.this, 17), null);

            // Scales the result to screen width. For example, content 900 px wide on a 1080 px
            // screen gives scale 1.2.
            float sw = BTScreenUtils.getScreenWidth(this);
            float scale = 1.0f * sw / bitmapWidth;

            shareBitmap = BTBitmapUtils.doScale(shareBitmap, scale);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves shareBitmap null, which saveShareBitmap reports as false.
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
    }

    /**
     * Reuses shareBitmap when present, else builds it. It writes a JPEG at quality 85 to the path
     * from FileConfig.makeImageOutputPath and records that path only when the write succeeds.
     * Returns false if building or writing fails.
     */
    private boolean saveShareBitmap() {
        boolean ret = false;
        try {
            if (shareBitmap == null) {
                createShareBitmap();
                if (shareBitmap == null) {
                    return false;
                }
            }
            File dir = new File(FileConfig.makeImageOutputPath());
            String filePath = dir.getAbsolutePath();
            ret = DWBitmapUtils.saveBitmap(filePath, shareBitmap, Bitmap.CompressFormat.JPEG, 85, false, null);
            if (ret) {
                savedImagePath = filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void saveToMediaStore(String imgPath) {
        try {
            // The success tip is shown only from the listener; exceptions are swallowed, so a
            // failed insert shows nothing.
            MediaStoreMgr.saveImageToMediaStore(imgPath, new MediaStoreMgr.OnSavedToMediaStoreListener() {
                @Override
                public void onSavedToMediaStore(String saveFileName) {
                    CommonUI.showTipInfo(QRCodeInviteActivity.this, R.string.str_qrcode_save_success);
                }
            });
        } catch (Exception e) {
        }
    }

    private void clearShareBitmap() {
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        // Nulling the path as well makes share rebuild and rewrite the file instead of reusing an
        // image of an old code.
        savedImagePath = null;
    }

    private void showResetDialog() {
        BTDialog.showCommonDialog(this, R.string.str_reset_qr_code_dlg_title,
                R.string.str_reset_qr_code_dlg_content, com.dw.btime.baby.R.layout.bt_custom_hdialog, true,
                R.string.str_reset_qr_code, com.dw.btime.baby.R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The id is stored before the wait dialog appears; the reset receiver
                        // compares against it and hides the dialog.
                        qrResetRequestId = BTEngine.singleton().getBabyMgr().resetQrCode(babyId);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Load callback for the avatar. Results are cropped to a circle, while errors and any
     * non-bitmap drawable fall back to the default avatar. Placeholders are ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int fileType) {
            applyAvatar(result, fileType);
        }

        @Override
        public void loadError(Drawable errorResult, int fileType) {
            applyAvatar(null, fileType);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderResult, int fileType) {

        }

        public void applyAvatar(final Drawable drawable, final int fileType) {
            // Also catches null, since null is not an instance of BitmapDrawable, so the error
            // path lands in the default image.
            if (drawable instanceof BitmapDrawable) {
                try {
                    avatarView.setImageDrawable(new BitmapDrawable(getResources(),
                            DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) drawable).getBitmap(), 0)));
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarView.setImageResource(R.drawable.ic_default_avatar);
                }
            } else {
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    };


    private void refreshBabyInfo() {
        if (babyData == null) {
            return;
        }
        loadAvatar();
        // For a pregnancy, the name views show the pregnancy age and both age views are hidden.
        // Otherwise they show the nickname and the baby age, and each field is skipped when empty
        // or null.
        if (BabyDataUtils.isPregnancy(babyId)) {
            if (babyData.getBirthday() != null) {
                nameView.setBTText(ConfigDateUtils.getPregBabyAge(QRCodeInviteActivity.this, babyData.getBirthday()));
                nameView1.setBTText(ConfigDateUtils.getPregBabyAge(QRCodeInviteActivity.this, babyData.getBirthday()));
            }
            BTViewUtils.setViewGone(ageView);
            BTViewUtils.setViewGone(ageView1);
        } else {
            if (!TextUtils.isEmpty(babyData.getNickName())) {
                nameView.setBTText(babyData.getNickName());
                nameView1.setBTText(babyData.getNickName());
            }
            if (babyData.getBirthday() != null) {
                ageView.setText(ConfigDateUtils.getBabyAge(QRCodeInviteActivity.this, babyData.getBirthday()));
                ageView1.setText(ConfigDateUtils.getBabyAge(QRCodeInviteActivity.this, babyData.getBirthday()));
            }
        }
    }

    private void loadAvatar() {
        if (babyData == null) return;
        String url = babyData.getAvatar();
        // An empty avatar URL falls back to the default avatar URL.
        if (TextUtils.isEmpty(url)) {
            url = babyData.getDefAvatar();
        }

        FileItem fileItem = new FileItem(0, 0, "");
        fileItem.isSquare = true;
        fileItem.fitType = 2;
        // Requests a 66dp square image so the loader can size the decode for the avatar view.
        fileItem.displayHeight = fileItem.displayWidth = BTScreenUtils.dp2px(this, 66);
        fileItem.setData(url);
        BTImageLoader.loadImage(this, fileItem, avatarTarget);
    }

    private void logClick(String type) {
        // Each click event carries the baby id and a type label under the page name with id.
        HashMap<String, String> args = new HashMap<>(2);
        args.put("bid", String.valueOf(babyId));
        args.put("Type", type);
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, args);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_qrcode_save) {
            // The direct save runs only when checkStoragePermission returns false; the other save
            // path is onPermissionsAllGranted with request code 8000.
            if (!PermissionHelper.checkStoragePermission(this)) {
                if (saveShareBitmap()) {
                    saveToMediaStore(savedImagePath);
                }
            }
            logClick("Save_Photo");
        } else if (id == R.id.tv_share_qrcode) {
            // Share writes the image only if no saved file exists yet. After a save or an earlier
            // share, the cached path and bitmap are reused.
            if (TextUtils.isEmpty(savedImagePath)) {
                if (saveShareBitmap()) {
                    shareImage();
                }
            } else {
                shareImage();
            }
            logClick("Share_Code");
        }
    }

    private void shareImage() {
        ShareParams dwShareParams = new ShareParams();
        // Passes both the saved file path and the in-memory bitmap of the same image to the share
        // manager.
        dwShareParams.setThumbUrl(savedImagePath);
        dwShareParams.setThumbBitmap(shareBitmap);
        dwShareParams.setShareType(6);

        ShareMgr.getInstance().share(QRCodeInviteActivity.this,
                dwShareParams, 0);
    }

    @Override
    public String getPageName() {
        // Fixed analytics page name used by getPageNameWithId in logClick.
        return "Baby_Qr_Code";
    }
}
