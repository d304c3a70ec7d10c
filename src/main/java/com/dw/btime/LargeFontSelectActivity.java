/*
 * Lets the user choose among three in-app text scales, 1.0, 1.3 and 1.5, shown as three tappable
 * rows with a check icon on the chosen one. initViewsV1 marks the row that matches the scale
 * stored in UIFrameMgr. onClick moves the mark and passes the new scale to nearestFontScale, which
 * stores it and recreates the activity only when it differs from the stored one. updateResources
 * pins this screen's own font scale at 1.0, first saving any other system scale through
 * setLastLargeScale.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;

public class LargeFontSelectActivity extends BaseActivity implements View.OnClickListener {
    private TextView standTv;
    private TextView largeTv;
    private TextView muchLargeTv;

    /**
     * This convenience launcher sends no extras, and the screen needs none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LargeFontSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_font_title);
        titleBar.setBottomLineColor(getResources().getColor(R.color.divider));
        titleBar.setBtLineVisible(true);
        standTv = (TextView)findViewById(R.id.stand_tv);
        largeTv = (TextView)findViewById(R.id.large_tv);
        muchLargeTv = (TextView)findViewById(R.id.much_large_tv);
        standTv.setOnClickListener(this);
        largeTv.setOnClickListener(this);
        muchLargeTv.setOnClickListener(this);
        float lastScale = UIFrameMgr.getInstance().getLargeFontScale();
        // The exact float comparison uses the same literals as onClick; any stored scale other
        // than 1.0 or 1.3, such as 1.5, falls into the last branch and marks the largest row.
        if (lastScale == 1.0F){
            showSelectedIcon(standTv, true);
            showSelectedIcon(largeTv, false);
            showSelectedIcon(muchLargeTv, false);
        }else if (lastScale == 1.3F){
            showSelectedIcon(largeTv, true);
            showSelectedIcon(standTv, false);
            showSelectedIcon(muchLargeTv, false);
        }else {
            showSelectedIcon(muchLargeTv, true);
            showSelectedIcon(standTv, false);
            showSelectedIcon(largeTv, false);
        }
    }

    @Override
    public void onClick(View view) {
        if (standTv == view){
            showSelectedIcon(standTv, true);
            showSelectedIcon(largeTv, false);
            showSelectedIcon(muchLargeTv, false);
            nearestFontScale(1.0F);
        }else if (largeTv == view){
            showSelectedIcon(largeTv, true);
            showSelectedIcon(standTv, false);
            showSelectedIcon(muchLargeTv, false);
            nearestFontScale(1.3F);
        }else if (muchLargeTv == view){
            showSelectedIcon(muchLargeTv, true);
            showSelectedIcon(standTv, false);
            showSelectedIcon(largeTv, false);
            nearestFontScale(1.5F);
        }
    }

    private void nearestFontScale(float scale){
        // The comparison runs before any setter, so exist reflects the scale stored before this
        // click; tapping the row that is already marked leads only to setLargeFontSet.
        boolean exist = (scale == UIFrameMgr.getInstance().getLargeFontScale() ? true : false);
        UIFrameMgr.getInstance().setLargeFontSet();
        if (!exist){
            // For a new scale, the saved last scale is reset to -1, the new scale is stored and
            // the activity is recreated; for example, tapping 1.3 while 1.0 is stored takes this
            // path.
            UIFrameMgr.getInstance().setLastLargeScale(-1);
            UIFrameMgr.getInstance().setLargeFontScale(scale);
            ActivityStack.recreate(LargeFontSelectActivity.this);
        }
    }

    private void showSelectedIcon(TextView tv, boolean isVisible){
        if (tv != null){
            if (isVisible){
                // The check icon is drawn as the right compound drawable, and passing all zeros
                // clears all four drawables.
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_lang_select, 0);
            }else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
            }
        }
    }

    @Override
    public Context updateResources(Context context) {
        try{
            Resources resources = context.getResources();
            if (resources != null && resources.getConfiguration() != null){
                // remember the system font scale before forcing the standard one
                if (resources.getConfiguration().fontScale != 1.0F){
                    UIFrameMgr.getInstance().setLastLargeScale(resources.getConfiguration().fontScale);
                }
                Configuration configuration = resources.getConfiguration();
                // Forcing 1.0 keeps this screen's sample text at standard size whatever the system
                // setting; for example, a system scale of 1.3 is first saved above and then
                // replaced here by 1.0.
                configuration.fontScale = 1.0F;
                return context.createConfigurationContext(configuration);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // When an exception is thrown or no configuration is available, the context is returned
        // unchanged, so the screen keeps the font scale it already had.
        return context;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.large_font_select_act;
    }
}
