/*
 * Shows a combo card with one main product and up to two combo products. onFinishInflate binds the
 * child views and builds one image-load target per thumbnail. setInfo then fills the text, images,
 * click handlers and exposure tracking from a MallClothesComboItem, so it depends on those fields
 * and must run only on an inflated view. Each setInfo call replaces the click handlers, which
 * capture that call's tag and item.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.flutterbtime.FlutterModule;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallClothesComboItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.HashMap;
import java.util.Map;

public class ClothesComboView extends ConstraintLayout {

    private View titleLayout;

    private TextView titleText;
    private ImageView mainThumb;
    private TextView mainTitle;

    private ImageView thumb01;
    private TextView title01;
    private ImageView thumb02;
    private TextView title02;

    /**
     * Created once per view and reused for every load, so each thumbnail always loads through the
     * same target object.
     */
    private ITarget<Drawable> mainTarget;
    private ITarget<Drawable> thumb01Target;
    private ITarget<Drawable> thumb02Target;

    public ClothesComboView(Context context) {
        super(context);
    }

    public ClothesComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClothesComboView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleLayout = findViewById(R.id.clothes_combo_title_ll);
        titleText = findViewById(R.id.clothes_combo_title);
        mainThumb = findViewById(R.id.combo_main_thumb);
        mainTitle = findViewById(R.id.combo_main_title);
        thumb01 = findViewById(R.id.combo_thumb_01);
        title01 = findViewById(R.id.combo_title_01);
        thumb02 = findViewById(R.id.combo_thumb_02);
        title02 = findViewById(R.id.combo_title_02);

        // Built after the ImageViews are found, since each target wraps its view.
        mainTarget = MallUtils.createCommonTarget(mainThumb);
        thumb01Target = MallUtils.createCommonTarget(thumb01);
        thumb02Target = MallUtils.createCommonTarget(thumb02);
    }


    public void setInfo(String uTTag, MallClothesComboItem item) {
        if (item == null) {
            return;
        }

        // A count of 0 or 1 hides the second thumbnail and its title, and any larger count shows
        // them, so a reused view is reset either way.
        if (item.count <= 1) {
            DWViewUtils.setViewGone(thumb02);
            DWViewUtils.setViewGone(title02);
        } else {
            DWViewUtils.setViewVisible(thumb02);
            DWViewUtils.setViewVisible(title02);
        }

        DWViewUtils.setTextView(titleText, item.guideWord);
        DWViewUtils.setTextView(mainTitle, item.mainDesc);
        DWViewUtils.setTextView(title01, item.comboDesc01);
        DWViewUtils.setTextView(title02, item.comboDesc02);

        Context context = getContext();
        ImageLoaderUtil.loadImage(context, item.mainThumb, mainTarget);
        ImageLoaderUtil.loadImage(context, item.comboThumb01, thumb01Target);
        ImageLoaderUtil.loadImage(context, item.comboThumb02, thumb02Target);

        // The title row is visible only while the Flutter mall mix switch is on.
        boolean flutterMallOpen = ConfigSp.isFlutterMallMixOpen();
        if (flutterMallOpen) {
            DWViewUtils.setViewVisible(titleLayout);
        } else {
            DWViewUtils.setViewGone(titleLayout);
        }

        // The click is logged before the switch is checked again, so it is tracked even when the
        // switch has turned off since binding and no page opens.
        titleLayout.setOnClickListener(v -> {
            AliAnalytics.logMallV3(uTTag, "Click", item.logTrackInfo);
            if (!ConfigSp.isFlutterMallMixOpen()) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // The mix id is the only route parameter passed to the Flutter mix page.
            params.put("mixId", item.mixId);
            Intent intent = FlutterModule.getInstance().buildFlutterActivityIntent(context,
                    "flutter://mall/mix", params, false, false);
            context.startActivity(intent);
        });
        thumb01.setOnClickListener(v -> {
            MallUtils.onQbb6Click(context, item.qbb601);
            AliAnalytics.logMallV3(uTTag, "Click", item.logTrackInfo01);
        });
        thumb02.setOnClickListener(v -> {
            MallUtils.onQbb6Click(context, item.qbb602);
            AliAnalytics.logMallV3(uTTag, "Click", item.logTrackInfo02);
        });

        // Each view's exposure tracking uses the same track info that its click handler logs.
        AliAnalytics.instance.monitorMallView(titleLayout, uTTag, item.logTrackInfo);
        AliAnalytics.instance.monitorMallView(thumb01, uTTag, item.logTrackInfo01);
        AliAnalytics.instance.monitorMallView(thumb02, uTTag, item.logTrackInfo02);
    }
}
