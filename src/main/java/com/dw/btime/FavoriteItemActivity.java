/*
 * Shows the favorites menu and opens the matching favorites list for the entry the user taps.
 * onCreate registers this activity as the click listener for the seven entries. onClick builds an
 * intent per entry, logs the tap as a "Mine" analytics click with a type label, and starts the
 * target. The article, audio and food entries share TreasuryFavListActivity and differ only in the
 * treasury_content_type extra they pass.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.im.CollectionListActivity;
import com.dw.btime.mall.controller.activity.MallUserLikeListActivity;
import com.dw.btime.treasury.controller.activity.FavoriteNewsActivity;
import com.dw.btime.treasury.controller.activity.RecipeFavActivity;
import com.dw.btime.treasury.controller.activity.TreasuryFavListActivity;

import java.util.HashMap;

public class FavoriteItemActivity extends BaseActivity implements View.OnClickListener {
    private View favGoodView;
    private View favGoodLineTop;
    private View favGoodLineBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_item);
        TitleBarV1 titleBar = (TitleBarV1) this.findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.favorite);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        TextView btnNews = (TextView)findViewById(R.id.tv_news);
        btnNews.setOnClickListener(this);
        TextView btnArticle = (TextView)findViewById(R.id.tv_article);
        btnArticle.setOnClickListener(this);
        TextView btnRecipe = (TextView)findViewById(R.id.tv_recipe);
        btnRecipe.setOnClickListener(this);
        TextView btnAudio = (TextView)findViewById(R.id.tv_audio);
        btnAudio.setOnClickListener(this);
        TextView btnFood = (TextView)findViewById(R.id.tv_food);
        btnFood.setOnClickListener(this);
        TextView btnIM = (TextView)findViewById(R.id.tv_im);
        btnIM.setOnClickListener(this);
        favGoodView = findViewById(R.id.tv_fav_good);
        favGoodView.setOnClickListener(this);
        favGoodLineTop = findViewById(R.id.img_fav_good_line_top);
        favGoodLineBottom = findViewById(R.id.img_fav_good_line_bottom);
    }

    @Override
    public void onClick(View view) {
        // Each case fills the intent and logs its own type label before the shared startActivity
        // call, so a new entry needs its own case doing both steps.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_news:
                intent = new Intent(this, FavoriteNewsActivity.class);
                // The news list receives its title text as an extra, resolved from resources here.
                intent.putExtra("title", getResources().getString(R.string.str_title_bar_title_news));
                addClickLog("news");
                break;
            case R.id.tv_article:
                intent = new Intent(this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 0);
                addClickLog("article");
                break;
            case R.id.tv_recipe:
                // The recipe list builds its own intent through its factory method, called with
                // argument 0.
                intent = RecipeFavActivity.buildIntent(this, 0);
                addClickLog("recipe");
                break;
            case R.id.tv_audio:
                intent = new Intent(this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 5);
                addClickLog("album");
                break;
            case R.id.tv_food:
                intent = new Intent(this, TreasuryFavListActivity.class);
                intent.putExtra("treasury_content_type", 8);
                addClickLog("eat");
                break;
            case R.id.tv_im:
                intent = new Intent(this, CollectionListActivity.class);
                intent.putExtra("from_bt_more", true);
                addClickLog("chat");
                break;
            case R.id.tv_fav_good:
                intent = new Intent(this, MallUserLikeListActivity.class);
                addClickLog("goods");
                break;
        }

        startActivity(intent);
    }

    /**
     * Sends a "Click" event under "Mine" with the page name from getPageNameWithId and a single
     * Type property. Tapping the audio entry, for example, sends Type "album"; the labels do not
     * always match the view names ("album", "eat", "chat", "goods").
     */
    public void addClickLog(String type) {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("Type", type);
        AliAnalytics.logEventV3("Mine", getPageNameWithId(), "Click", null, prop);
    }

    @Override
    public String getPageName() {
        return "Collection_Item";
    }
}
