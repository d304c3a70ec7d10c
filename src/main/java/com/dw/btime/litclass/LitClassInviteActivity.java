/*
 * Screen where a class member invites people to a little class: a teacher invites parents by
 * WeChat or SMS, and anyone else invites relatives by WeChat only. onCreate reads the class id,
 * student id and teacher flag from the intent and looks the class up in the engine's LitClassMgr,
 * closing at once if it is not found. It then builds the views and asks the manager for an invite
 * template. The WeChat button later reads that template back from the same manager, turns its JSON
 * into a title, description and link, and hands them to the share helper. The SMS button opens a
 * phone entry screen with the class id.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 邀请家长，亲友
 * 微信分享，短信
 */
public class LitClassInviteActivity extends BaseActivity {
    /**
     * Looked up in onCreate and used by the WeChat button to build the avatar path; once the views
     * exist it is non-null, because onCreate finishes before building the layout when it is
     * missing.
     */
    private LitClass litClass;
    private View smsButton;
    private long litClassId, studentId;
    /**
     * Read from the intent; it picks the title, the tip texts, whether the SMS button is shown,
     * and the template type (1 or 2) that is requested and read.
     */
    private boolean isTeacher = false;// 是否是老师（false邀请亲友）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, so a non-teacher invite with no student extra requests
        // template type 2 for student 0.
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        litClassId = getIntent().getLongExtra("id", 0);
        isTeacher = getIntent().getBooleanExtra("lit_class_is_teacher", false);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        litClass = litClassMgr.getLitClass(litClassId);
        // Finishing before setContentView means no views are built and no template is requested
        // for an unknown class.
        if (litClass == null) {
            finish();
            return;
        }
        setContentView(R.layout.lit_class_invite);
        initViews();
        // Teacher invites use template type 1 with student 0; relatives use type 2 with studentId.
        // parseWeixinContents must read the same type.
        if(isTeacher){
            litClassMgr.requestInviteTemp(litClassId, 0, 1);
        }else {
            litClassMgr.requestInviteTemp(litClassId, studentId, 2);
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(isTeacher ? R.string.str_lit_class_invite_parent : R.string.str_lit_class_invite_relative);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });

        MonitorTextView tipText = findViewById(R.id.tip_tv);
        MonitorTextView tip1Text = findViewById(R.id.tip1_tv);
        MonitorTextView tip2Text = findViewById(R.id.tip2_tv);
        MonitorTextView tip3Text = findViewById(R.id.tip3_tv);
        smsButton = findViewById(R.id.btn_sms);
        if (isTeacher) {
            smsButton.setVisibility(View.VISIBLE);
            tipText.setText(R.string.str_lit_class_invite_parent_tip);
            tip1Text.setText(R.string.str_lit_class_invite_parent_tip1);
            tip2Text.setText(R.string.str_lit_class_invite_parent_tip2);
            tip3Text.setText(R.string.str_lit_class_invite_parent_tip3);
        } else {
            smsButton.setVisibility(View.GONE);
            tipText.setText(R.string.str_lit_class_invite_relative_tip);
            tip1Text.setText(R.string.str_lit_class_invite_relative_tip1);
            tip2Text.setText(R.string.str_lit_class_invite_relative_tip2);
            tip3Text.setText(R.string.str_lit_class_invite_relative_tip3);
        }
        // 微信按钮
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when no template is held yet or when any of the three fields is missing,
                // and in that case the tap does nothing.
                String[] contents = parseWeixinContents();
                String iconPath = Utils.getAvatarPath(litClass, (int) getResources().getDimension(R.dimen.list_headicon_width),
                        (int) getResources().getDimension(R.dimen.list_headicon_height));
                if (contents != null) {
                    TimelineShareHelper.sendInviteWebPageMessage(LitClassInviteActivity.this, contents[0], contents[1],
                            iconPath, contents[2], studentId);
                }
            }
        });
        // 短信按钮
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassInviteActivity.this, InputPhoneInviteActivity.class);
                // Only the class id is passed on; the phone entry screen gets no student id or
                // teacher flag.
                intent.putExtra("lit_class_id", litClassId);
                startActivity(intent);
            }
        });
    }

    private void onBackClick() {
        finish();
    }

    /**
     * 解析邀请模板中的微信分享内容（标题、描述、链接）
     */
    private String[] parseWeixinContents() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        InviteTempRes inviteTemp = litClassMgr.getInviteTemp(litClassId, isTeacher ? 1 : 2);
        // A null template ends the method with null, so the caller shares nothing.
        if (inviteTemp == null) return null;
        String[] contents = null;
        String weixinStr = inviteTemp.getWeixinLitClassContent();
        String title = null;
        String desc = null;
        String url = null;
        if (!TextUtils.isEmpty(weixinStr)) {
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, String>, so
            // Gson builds a map of string values.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> map = null;
            // Malformed JSON is caught and logged; the map then stays null and the method returns
            // null.
            try {
                map = GsonUtil.createGson().fromJson(weixinStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                title = map.get("title");
                desc = map.get("description");
                url = map.get("webpageUrl");
            }
        }
        // All three values must be non-empty; for example, a map with a title and url but an empty
        // description still returns null.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)
                && !TextUtils.isEmpty(url)) {
            contents = new String[]{title, desc, url};
        }
        return contents;
    }
}
