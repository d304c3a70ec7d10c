/*
 * Shows a favorites menu with four text entries, each opening a different favorites list, and logs
 * a page view once the views are wired. Article, audio and food entries all open the same list
 * screen and differ only in the integer type extra it receives, while the recipe entry builds its
 * intent through the recipe screen's own factory.
 */
package com.dw.btime.treasury.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.parent.R;

public class TreasuryFavoriteActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.treasury_favorite);

        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_my_favorite);
        // Going back through the title bar reports RESULT_OK before finishing, so a caller started
        // for a result sees success rather than cancellation.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.tv_article);
        tv.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv_recipe);
        tv.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv_audio);
        tv.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv_food);
        tv.setOnClickListener(this);

        // Logged only in onCreate, so one view is recorded per creation, not per resume.
        AliAnalytics.logParentingV3WithoutBhv(this.getPageNameWithId(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();

        // The same "treasury_content_type" key carries 0, 5 or 8, which is the only thing telling
        // the shared list screen which kind of favorites to load.
        if (id == R.id.tv_article) {
            intent = new Intent(this, TreasuryFavListActivity.class);
            intent.putExtra("treasury_content_type", 0);
        } else if (id == R.id.tv_recipe) {
            intent = RecipeFavActivity.buildIntent(this, 0);
        } else if (id == R.id.tv_audio) {
            intent = new Intent(this, TreasuryFavListActivity.class);
            intent.putExtra("treasury_content_type", 5);
        } else if (id == R.id.tv_food) {
            intent = new Intent(this, TreasuryFavListActivity.class);
            intent.putExtra("treasury_content_type", 8);
        }
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen.
        return "Lib_Collection_Main";
    }

}
