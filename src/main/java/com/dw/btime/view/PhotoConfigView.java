/*
 * Shows a popup list of photo configuration choices over a tappable background, with a small
 * triangle pointer, positioned at the left or right. show() fills the list from the config data,
 * places the panel for the gravity, loads the animations and plays the show animation. Tapping an
 * option passes its type to the PhotoConfigClickListener and then hides the popup; tapping the
 * background only hides it. The views become GONE only when the hide animation ends, and
 * isShowing() reads this view's visibility, so show() does nothing until a hide has finished.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.util.BTViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoConfigView extends RelativeLayout implements Animation.AnimationListener {
    private View bgView;
    private View configsLayout;
    private RecyclerListView listView;
    private ImageView triangleView;
    private PhotoConfigAdapter adapter;
    /**
     * Backs the adapter: index 0 holds a spacer item of type 1 and the rest hold PhotoConfigItems
     * of type 0, so a list position can be used directly as an index here.
     */
    private List<BaseItem> items;

    private Animation hideAnim;
    private Animation bgHideAnim;
    private Animation showAnim;
    private Animation bgShowAnim;
    private PhotoConfigClickListener listener;

    /**
     * Both text widths are measured only while they are still zero, so after the first show they
     * are reused for later config lists. They are passed to the adapter and also feed the
     * right-gravity margin.
     */
    private int titleWidth = 0;
    private int descWidth = 0;
    /**
     * Kept from show() so that startHideAnimation() treats the background the same way the show
     * did.
     */
    private boolean animateBg;

    public PhotoConfigView(Context context) {
        this(context, null);
    }

    public PhotoConfigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated content must contain these ids; listView and bgView are used below without
        // null checks.
        bgView = findViewById(R.id.iv_bg);
        listView = findViewById(R.id.list_photo_configs);
        configsLayout = findViewById(R.id.ll_photo_configs_view);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                onItemSelected(position);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        triangleView = findViewById(R.id.iv_triangle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the list and adapter is not final: loadConfigs() creates them again if the view
        // is shown later.
        listener = null;
        items = null;
        adapter = null;
    }

    /**
     * The position comes from the list view, which counts the spacer, so it lines up with the
     * items list. Only type-0 entries report a type; the spacer and out-of-range positions fall
     * through to hide().
     */
    private void onItemSelected(int position) {
        if (items == null) {
            return;
        }
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (item != null && item.itemType == 0) {
                PhotoConfigItem classifyItem = (PhotoConfigItem) item;
                if (listener != null) {
                    listener.onConfigClick(classifyItem.type);
                }
            }
        }
        // The popup closes on every tap, whether or not a listener was called.
        hide();
    }

    public void setListener(PhotoConfigClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the items for a new show. A null or empty list returns at once and leaves the
     * previous items and adapter as they were.
     */
    private void loadConfigs(List<ClientPhotoConfigData> configs, int type) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // The first config whose type equals the requested type is the selection, and the search
        // stops there. If nothing matches, choiceIndex stays -1.
        int choiceIndex = -1;
        for (int i = 0; i < configs.size(); i++) {
            ClientPhotoConfigData config = configs.get(i);
            if (config != null) {
                // A null type counts as -1, so a request for type -1 matches the first config that
                // has no type.
                int curType = -1;
                if (config.getType() != null) {
                    curType = config.getType();
                }
                if (curType == type) {
                    choiceIndex = i;
                    break;
                }
            }
        }
        for (int i = 0; i < configs.size(); i++) {
            ClientPhotoConfigData config = configs.get(i);
            if (config != null) {
                boolean isDefault = config.getDefaultChoice() == null ? false : config.getDefaultChoice();
                PhotoConfigItem item;
                // If a type matched, only that one row is marked chosen. Otherwise each row uses
                // its own default flag, which may mark several rows or none.
                if (choiceIndex >= 0) {
                    item = new PhotoConfigItem(config, i == choiceIndex, 0);
                } else {
                    item = new PhotoConfigItem(config, isDefault, 0);
                }

                // Both flags use the position in configs rather than in items. If the last config
                // is null, it is skipped, and no row gets isLast.
                if (i == 0) {
                    item.needTopLine = true;
                } else {
                    item.needTopLine = false;
                }
                if (i == configs.size() - 1) {
                    item.isLast = true;
                } else {
                    item.isLast = false;
                }

                items.add(item);
            }

        }
        // The widest title is capped at 48dp and the widest description at 100dp before both go to
        // the adapter.
        if (titleWidth == 0) {
            titleWidth = measureTitleWidth(configs);
            if (titleWidth > BTScreenUtils.dp2px(getContext(), 48)) {
                titleWidth = BTScreenUtils.dp2px(getContext(), 48);
            }
        }
        // For English, this replaces the title width on every call, even after it was measured.
        if(LanguageConfig.isEnglish()){
            titleWidth = BTScreenUtils.dp2px(getContext(),-2);
        }
        if (descWidth == 0) {
            descWidth = measureDescWidth(configs);
            if (descWidth > BTScreenUtils.dp2px(getContext(), 100)) {
                descWidth = BTScreenUtils.dp2px(getContext(), 100);
            }
        }

        // leading spacer item
        items.add(0, new BaseItem(1));
        // The adapter is created on the first load, or again after a detach. Later loads reuse it
        // and refresh it.
        if (adapter == null) {
            adapter = new PhotoConfigAdapter(listView, this.getContext());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        adapter.setMaxWidth(titleWidth, descWidth);
    }

    /**
     * The order matters. loadConfigs() must run before setViewGravity() because the right margin
     * reads the measured widths, and all views must be visible before the show animation starts.
     */
    public void show(List<ClientPhotoConfigData> configs, int gravity, boolean animateBg, int type) {
        if (isShowing()) {
            return;
        }
        loadConfigs(configs, type);
        this.animateBg = animateBg;
        setViewGravity(gravity);
        setupAnimations(gravity);
        setConfigsLl(gravity);
        // Nothing here sets alpha back on the background. startShowAnimation() chooses between 1
        // and 0 according to animateBg.
        BTViewUtils.setViewVisible(bgView);
        BTViewUtils.setViewVisible(configsLayout);
        BTViewUtils.setViewVisible(this);
        startShowAnimation();
    }

    public void hide() {
        startHideAnimation();
    }

    public void setConfigsLl(int gravity) {
        if (listView != null) {
            listView.setBackgroundResource(R.drawable.photo_config_view_shadow_rect_bg);
        }
        if (triangleView != null) {
            triangleView.setImageResource(R.drawable.photo_config_view_shadow_triangle_bg);
        }
    }

    /**
     * Each animation is loaded the first time it is needed and kept, so later calls reuse the ones
     * loaded on the first show.
     */
    private void setupAnimations(int gravity) {
        if (gravity == Gravity.LEFT) {
            if (showAnim == null) {
                showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_show_left_gravity);
            }
            if (hideAnim == null) {
                hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_hide_left_gravity);
            }
        } else if (gravity == Gravity.RIGHT){
            if (showAnim == null) {
                showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_show_right_gravity);
            }
            if (hideAnim == null) {
                hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_hide_right_gravity);
            }
        }

        if (bgShowAnim == null) {
            bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_bg_show);
        }
        if (bgHideAnim == null) {
            bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_bg_hide);
        }
        // Only the panel animations report back to this view; the background animations have no
        // listener.
        showAnim.setAnimationListener(this);
        hideAnim.setAnimationListener(this);
    }

    /**
     * Left gravity pins the panel 14dp from the left with the triangle near its left edge. Right
     * gravity aligns it to the right and centres the triangle.
     */
    private void setViewGravity(int gravity) {
        if (gravity == Gravity.LEFT) {
            if (configsLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) configsLayout.getLayoutParams();
                if( params != null ){
                    params.leftMargin = this.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_14);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    configsLayout.setLayoutParams(params);
                }
            }
            if( triangleView != null ){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangleView.getLayoutParams();
                if( params != null ){
                    params.gravity = Gravity.LEFT;
                    params.topMargin = BTScreenUtils.dp2px(getContext(), -2);
                    params.leftMargin = BTScreenUtils.dp2px(getContext(), 6);
                    triangleView.setLayoutParams(params);
                }
            }
        } else if (gravity == Gravity.RIGHT) {
            if (configsLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) configsLayout.getLayoutParams();
                if( params != null ){
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // This centres the panel on a point 128dp from the right edge. For example, at
                    // density 1 with widths of 48 and 100: 128 - (100 + 48 + 26) / 2 = 41px.
                    params.rightMargin = BTScreenUtils.dp2px(getContext(), 128) - (descWidth + titleWidth + BTScreenUtils.dp2px(getContext(), 26)) / 2;
                    configsLayout.setLayoutParams(params);
                }
            }
            if ( triangleView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangleView.getLayoutParams();
                if( params != null ){
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    params.topMargin = BTScreenUtils.dp2px(getContext(), -2);
                    triangleView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the panel's hide animation hides the views, which also makes isShowing()
        // return false.
        if (animation == hideAnim) {
            BTViewUtils.setViewGone(bgView);
            BTViewUtils.setViewGone(configsLayout);
            BTViewUtils.setViewGone(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public boolean isShowing() {
        // Any visibility other than VISIBLE counts as not showing, including INVISIBLE.
        return getVisibility() == VISIBLE;
    }

    private void startShowAnimation() {
        // Any animation still attached to the panel or background is cleared before the show
        // animation starts.
        clearAnimations();
        if (configsLayout != null) {
            configsLayout.startAnimation(showAnim);
        }
        if (bgView != null) {
            if (animateBg) {
                bgView.setAlpha(1);
                bgView.startAnimation(bgShowAnim);
            } else {
                // Without background animation, the background is fully transparent, but it is
                // still visible and still closes the popup when tapped.
                bgView.setAlpha(0);
            }
        }
    }

    private void startHideAnimation() {
        if (configsLayout != null) {
            configsLayout.startAnimation(hideAnim);
        }
        if (bgView != null) {
            if (animateBg) {
                bgView.startAnimation(bgHideAnim);
            } else {
                bgView.setAlpha(0);
            }
        }
    }

    private void clearAnimations() {
        if (configsLayout != null) {
            configsLayout.clearAnimation();
        }
        if (bgView != null) {
            bgView.clearAnimation();
        }
    }

    /**
     * Measures each title with a temporary 13sp TextView paint and keeps the widest, in pixels. A
     * null title counts as empty. The result adds 4dp; a null list returns 0.
     */
    private int measureTitleWidth(List<ClientPhotoConfigData> data) {
        int width = 0;
        if (data == null) {
            return width;
        }
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        for (int i = 0; i < data.size(); i++) {
            ClientPhotoConfigData config = data.get(i);
            if (config != null) {
                int w = 0;
                String content = "";
                if (config.getTitle() != null) {
                    content = config.getTitle();
                }
                textView.setText(content);
                w = (int) textView.getPaint().measureText(content);
                if (w > width) {
                    width = w;
                }
            }
        }
        // The 4dp is added once after the loop, so an empty list still measures 4dp.
        return width + BTScreenUtils.dp2px(getContext(), 4);
    }

    /**
     * Works like the title measure, but reads descriptions at 12sp.
     */
    private int measureDescWidth(List<ClientPhotoConfigData> data) {
        int width = 0;
        if (data == null) {
            return width;
        }
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        for (int i = 0; i < data.size(); i++) {
            ClientPhotoConfigData config = data.get(i);
            if (config != null) {
                int w = 0;
                String content = "";
                if (config.getDes() != null) {
                    content = config.getDes();
                }
                textView.setText(content);
                w = (int) textView.getPaint().measureText(content);
                if (w > width) {
                    width = w;
                }
            }
        }
        return width + BTScreenUtils.dp2px(getContext(), 4);
    }

    /**
     * Receives the type of the tapped config, or -1 when that config had no type.
     */
    public interface PhotoConfigClickListener {
        void onConfigClick(int type);
    }
}
