/*
 * Shows a welcome page before the preterm questionnaire, filled from a PretermLaborPage passed in
 * the "extra_labor_page" intent extra. Each text falls back to a string resource when the page is
 * missing or the field is empty. The avatar is loaded from its URL into avatarTarget, which either
 * shows it or hides the view. The OK button logs a click, opens the page's button URL through
 * onQbb6Click and finishes; close logs and goes back, and each resume logs a page view.
 */
package com.dw.btime.parent.controller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PretermLaborPage;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class ParentPretermGuideActivity extends BaseActivity {
    private ImageView closeButton;
    private ImageView avatarView;
    private TextView relativeView;
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private PretermLaborPage page;

    /**
     * Image loader callback: a placeholder, an error or a null drawable all hide the avatar, so it
     * appears only once a real image arrives.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int errorCode) {
            showDrawable(result, errorCode);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int errCode) {
            DWViewUtils.setViewGone(avatarView);
        }

        @Override
        public void loadError(Drawable error, int errCode) {
            DWViewUtils.setViewGone(avatarView);
        }

        // Falls back to hiding through loadError when the view is missing or no drawable came
        // back.
        public void showDrawable(Drawable drawable, int errCode) {
            if (avatarView == null) {
                loadError(null, 0);
                return;
            }
            if (drawable != null) {
                avatarView.setImageDrawable(drawable);
                DWViewUtils.setViewVisible(avatarView);
            } else {
                loadError(null, 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_preterm_guide);
        closeButton = findViewById(R.id.iv_close);
        avatarView = findViewById(R.id.iv_avatar);
        relativeView = findViewById(R.id.tv_relative);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        okButton = findViewById(R.id.tv_ok);
        page = (PretermLaborPage) getIntent().getSerializableExtra("extra_labor_page");
        String relative = null;
        String title = null;
        String content = null;
        String okTxt = null;
        String avatarUrl = null;
        if(page != null){
            relative = page.getRelativeContent();
            title = page.getTitle();
            content = page.getContent();
            okTxt = page.getButtenTitle();
            avatarUrl = page.getAvatar();
        }
        if(TextUtils.isEmpty(relative)){
            relative = getResources().getString(R.string.str_parent_guide_relative_content);
        }
        if(TextUtils.isEmpty(title)){
            title = getResources().getString(R.string.str_parent_guide_title);
        }
        if(TextUtils.isEmpty(content)){
            content = getResources().getString(R.string.str_parent_guide_content);
        }
        if(TextUtils.isEmpty(okTxt)){
            okTxt = getResources().getString(R.string.str_parent_preterm_ok);
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            // The avatar is requested at 38 dp square; with no URL the view is hidden and no load
            // starts.
            FileItem fileItem = new FileItem(0, 0, 2, String.valueOf(System.nanoTime()));
            fileItem.isAvatar = true;
            fileItem.setData(avatarUrl);
            fileItem.displayHeight = ScreenUtils.dp2px(this, 38.0f);
            fileItem.displayWidth = ScreenUtils.dp2px(this, 38.0f);
            ImageLoaderUtil.loadImage(this, fileItem, avatarTarget);
        } else {
            DWViewUtils.setViewGone(avatarView);
        }

        relativeView.setText(relative);
        titleView.setText(title);
        contentView.setText(content);
        okButton.setText(okTxt);
        closeButton.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AliAnalytics.logParentingV3(getPageNameWithId(), "Close", null);
                onBackPressed();
            }
        }));
        okButton.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a page the OK button does nothing: there is no log, no navigation, and
                // the screen stays open.
                if(page != null){
                    AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null);
                    onQbb6Click(page.getButtenUrl());
                    finish();
                }

            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so each return to this screen counts again.
        AliAnalytics.logParentingV3(getPageNameWithId(), "pageView", null);

    }

    @Override
    public String getPageName() {
        return "Parent_Welcome";
    }
}
