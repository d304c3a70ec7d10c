/*
 * Shows the baby behind a scanned invitation QR code and runs the follow action that the server
 * picks for it. actionStart puts the code in the intent, initIntent reads it back, and initDataV1
 * requests the scan result. The matching reply fills in the avatar, the text and the button, and
 * it sets relativeType, which decides what the button does. Type 3 sends a second add-relative
 * request, and that reply opens the result page. Each receiver accepts only messages whose
 * requestId equals the id saved when its request was sent. Clicks and exits are logged to
 * analytics together with the baby id.
 */
package com.dw.btime.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.InvitationRelativeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.relationship.FinishRelationshipActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.QrCodeInviteUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.Map;

public class QRCodeBabyInfoActivity extends BTListBaseActivity {

    private static final String EXTRA_FOLLOW_RELATIVE_CODE = "extra_qrcode";
    private TitleBarV1 titleBar;
    private ImageView avatarView;
    private MonitorTextView ageView;
    private Button attentionButton;
    private View invalidView;
    private TextView invalidText;
    private TextView followDescView;

    private String qrCode;
    private long babyId;
    private String babyNickName;
    /**
     * A value of 0 means no request has been sent. Both receivers reject requestId 0, so a message
     * without an id never matches an unset field.
     */
    private int scanRequestId = 0;
    private InvitationRelativeRes relativeRes;
    /**
     * Stays -1 until a scan reply with a type arrives. Until then no branch runs in
     * handleRelativeAction, and the button only logs a click.
     */
    private int relativeType = -1;//1.进入时间轴，2.完善关系，3.再次关注，4.关注宝宝
    private int addRelativeRequestId = 0;


    public static void actionStart(Context context, String qrCode) {
        Intent intent = new Intent(context, QRCodeBabyInfoActivity.class);
        intent.putExtra(EXTRA_FOLLOW_RELATIVE_CODE, qrCode);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        qrCode = intent.getStringExtra(EXTRA_FOLLOW_RELATIVE_CODE);
    }


    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(com.dw.btime.R.id.iv_baby_info_avatar);
        ageView = findViewById(com.dw.btime.R.id.tv_baby_info_age);
        attentionButton = findViewById(com.dw.btime.R.id.btn_baby_info_attention);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        invalidView = findViewById(com.dw.btime.R.id.ll_qrcode_invalid);
        invalidText = findViewById(com.dw.btime.R.id.tv_qrcode_invalid);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                logReturnAndExit();
            }
        });
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRelativeAction();
            }
        });
        followDescView = findViewById(com.dw.btime.R.id.tv_follow_desc);
    }

    /**
     * Type 1 opens the result page and closes this one. Types 2 and 4 open
     * FinishRelationshipActivity with the same arguments. Type 3 sends an add-relative request for
     * the same code and waits for its reply. The Click event is logged in every case, with an
     * empty type when none matched.
     */
    private void handleRelativeAction() {
        String type = "";
        if (relativeType == 1) {
            type = "Enter_Timeline";
            openQrCodeResult();
            finish();
        } else if (relativeType == 2) {
            type = "Improve_Relationship";
            startActivity(FinishRelationshipActivity.buildIntent(this, babyId, null, true, qrCode, babyNickName));
        } else if (relativeType == 3) {
            type = "Follow_Again";
            showWaitDialog();
            InvitationRelative relative = new InvitationRelative();
            relative.setQrCode(qrCode);
            // The returned id is kept so that only this request's reply is handled by the
            // add-relative receiver.
            addRelativeRequestId = BTEngine.singleton().getBabyMgr().qrCodeScanAddRelative(relative);
        } else if (relativeType == 4) {
            type = "Follow_Baby";
            startActivity(FinishRelationshipActivity.buildIntent(this, babyId, null, true, qrCode, babyNickName));
        }
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(babyId));
        map.put("Type", type);
        logTrack("Click", map);
    }

    /**
     * Nothing opens if no response has been stored yet or if no intent can be built. Otherwise the
     * current relativeType is written onto the stored response first.
     */
    private void openQrCodeResult() {
        if (relativeRes != null) {
            relativeRes.setType(relativeType);
            Intent intent = QrCodeInviteUtils.generateQrCodeIntent(this, relativeRes);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // State 1 is set before the request goes out, and the scan receiver sets it back to 0 when
        // the matching reply arrives.
        setState(1, false, false,false);
        scanRequestId = BTEngine.singleton().getBabyMgr().getQrCodeScanResult(qrCode);
    }

    @Override
    public int generateIdLayout() {
        return com.dw.btime.R.layout.activity_qrcode_baby_info;
    }

    @Override
    public void onBackPressed() {
        logReturnAndExit();
    }

    /**
     * Both the back key and the title bar's back item end here. babyId is still 0 if no reply has
     * set it.
     */
    private void logReturnAndExit() {
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(babyId));
        logTrack("Return", map);
        finish();
    }

    @Override
    public String getPageName() {
        return "Qbb_Baby_Follow";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/qr/code/scan", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == scanRequestId) {
                    // State is reset for any matching reply, whether it succeeded or failed.
                    setState(0, false, false,false);
                    if (BaseActivity.isMessageOK(message)) {
                        InvitationRelativeRes relativeRes = (InvitationRelativeRes) message.obj;
                        if (relativeRes != null) {
                            showRelativeInfo(relativeRes);
                        } else {
                            setEmptyVisible(true, false, null);
                        }
                    } else {
                        // An arg1 of 7025 shows the invalid-code panel, using the server's error
                        // text when there is one and the local string otherwise. Any other failure
                        // shows an error and the empty view.
                        if (message.arg1 == 7025) {
                            BTViewUtils.setViewVisible(invalidView);
                            invalidText.setText(!TextUtils.isEmpty(BaseActivity.getErrorInfo(message)) ? BaseActivity.getErrorInfo(message) : getResources().getString(com.dw.btime.R.string.str_scan_qrcode_invalid));
                        } else {
                            CommonUI.showError(QRCodeBabyInfoActivity.this, BaseActivity.getErrorInfo(message));
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/baby/scan/qr/code/add/relative", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // As with the scan reply, a requestId of 0 is never accepted.
                if (requestId == addRelativeRequestId && requestId != 0) {
                    hideWaitDialog();
                    if (BaseActivity.isMessageOK(message)) {
                        // The add-relative response replaces the scan response. openQrCodeResult
                        // then stamps the current type, 3, onto it before opening.
                        relativeRes = (InvitationRelativeRes) message.obj;
                        openQrCodeResult();
                        finish();
                    } else {
                        // On failure the page stays open, so the user can press the button again
                        // and resend the request.
                        CommonUI.showError(QRCodeBabyInfoActivity.this, BaseActivity.getErrorInfo(message));
                    }
                }
            }
        });
    }

    /**
     * The response is stored before its type and baby data are checked. If either check fails, the
     * empty view shows, but the stored response stays in place.
     */
    private void showRelativeInfo(InvitationRelativeRes relativeRes) {
        if (relativeRes == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        this.relativeRes = relativeRes;
        if (relativeRes.getType() == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        if (relativeRes.getBabyData() == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        relativeType = relativeRes.getType();
        BabyData baby = relativeRes.getBabyData();
        loadAvatar(baby);
        // A pregnancy shows an age string built from the birthday. Otherwise the nickname is
        // shown, and the text is left unchanged when the needed field is missing.
        boolean isPregancy = BabyDataUtils.isPregnancy(baby);
        if (isPregancy) {
            if (baby != null && baby.getBirthday() != null) {
                String pregnancyData = ConfigDateUtils.getBabyAge(this, baby.getBirthday(), 1);
                ageView.setText(pregnancyData);
            }
        } else {
            if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                ageView.setText(baby.getNickName());
            }
        }
        // babyId is set before the relative-code request below, so that request uses the scanned
        // baby's id rather than the initial 0.
        if (baby != null && baby.getBID() != null) {
            babyId = baby.getBID();
        }
        // The relative-code list is requested only for types 2 and 4, the two types whose button
        // opens FinishRelationshipActivity.
        if (relativeType == 2 || relativeType == 4) {
            BTEngine.singleton().getBabyMgr().requestRelativeCodeList(babyId);
        }
        if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
            babyNickName = baby.getNickName();
        }
        // A button title from the server takes priority. Only when it is empty is the local text
        // chosen by type.
        String buttonTitle = relativeRes.getButtonTitle();
        if (!TextUtils.isEmpty(buttonTitle)) {
            attentionButton.setText(buttonTitle);
        } else {
            updateAttentionText(isPregancy);
        }
        String content = relativeRes.getContent();
        if (!TextUtils.isEmpty(content)) {
            followDescView.setText(content);
        }
    }


    /**
     * Types 1, 2, 3 and 4 each map to a string, and type 1 also depends on pregnancy. Any other
     * type gives an empty title, which leaves the button's current text as it was.
     */
    private void updateAttentionText(boolean isPregancy) {
        String attentionTitle = "";
        if (relativeType == 1) {
            if (isPregancy) {
                attentionTitle = getResources().getString(com.dw.btime.R.string.str_qrcode_pregancy_info_to_timeline);
            } else {
                attentionTitle = getResources().getString(com.dw.btime.R.string.str_qrcode_baby_info_to_timeline);
            }
        } else if (relativeType == 2) {
            attentionTitle = getResources().getString(com.dw.btime.R.string.str_qrcode_baby_info_add_relative);
        } else if (relativeType == 3 || relativeType == 4) {
            attentionTitle = getResources().getString(com.dw.btime.R.string.str_follow_right_now);
        }
        if (attentionButton != null && !TextUtils.isEmpty(attentionTitle)) {
            attentionButton.setText(attentionTitle);
        }
    }

    /**
     * Both a loaded image and a load error go through showAvatar, and an error ends up as the
     * default avatar. Placeholders are ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int from) {
            showAvatar(drawable, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            showAvatar(null, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int from) {

        }

        public void showAvatar(Drawable drawable, int from) {
            if (avatarView != null) {
                if (drawable != null) {
                    avatarView.setImageDrawable(drawable);
                } else {
                    avatarView.setImageResource(com.dw.btime.R.drawable.ic_default_avatar);
                }
            }
        }
    };

    /**
     * Uses the baby's default avatar when the avatar field is empty, and loads it as an 80dp
     * square with fit type 2 into avatarTarget.
     */
    private void loadAvatar(BabyData baby) {
        if (baby == null) {
            return;
        }
        String avatar = baby.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = baby.getDefAvatar();
        }
        FileItem fileItem = new FileItem(0, 0, "");
        fileItem.isSquare = true;
        fileItem.fitType = 2;
        fileItem.displayHeight = fileItem.displayWidth = BTScreenUtils.dp2px(this, 80.0F);
        fileItem.setData(avatar);
        BTImageLoader.loadImage(this, fileItem, avatarTarget);
    }

    /**
     * Every event is sent under the page name with its id, plus the given key-value map.
     */
    private void logTrack(String eventId, Map<String, String> kv) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), eventId, null, kv);
    }
}
