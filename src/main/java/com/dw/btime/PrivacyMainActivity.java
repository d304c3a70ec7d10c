/*
 * Shows the privacy menu screen and routes each tapped entry to its own screen: system permission
 * settings, the privacy policy, personalised recommendation settings, or a help page. Every entry
 * except the help question also logs a click event through logClickEvent. On creation the user
 * remind configuration is refreshed only when the engine config reports that the user config has
 * been set.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.util.BTNetWorkUtils;

import java.util.HashMap;

public class PrivacyMainActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_main);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_more_privacy);
        titleBar.setOnLeftItemClickListener(this::onBackClick);
        // The remind configuration is requested only when getUserConfigSetState returns true;
        // otherwise nothing is fetched here.
        boolean hasConfigSet = BTEngine.singleton().getConfig().getUserConfigSetState();
        if(hasConfigSet){
            BTEngine.singleton().getUserRemindConfig(true);
        }
        // All four entries share this activity as their click listener, and onClick dispatches on
        // the tapped view's id.
        findViewById(R.id.rl_system).setOnClickListener(this);
        findViewById(R.id.tv_privacy_clause).setOnClickListener(this);
        findViewById(R.id.tv_have_question).setOnClickListener(this);
        findViewById(R.id.tv_person_recommend).setOnClickListener(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public String getPageName() {
        return "Privacy_Main";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_clause://隐私政策
                // Opens the privacy policy online or as a local page, depending on the network
                // (see openPrivacyPolicy).
                openPrivacyPolicy();
                logClickEvent("Privacy_Policy");
                break;
            case R.id.tv_person_recommend://个性化推荐
                Intent intent = new Intent(this, PersonRecommendActivity.class);
                startActivity(intent);
                logClickEvent("Personal_Recommend");
                break;
            case R.id.rl_system:
                //系统权限信息
                SystemPermissionSettingActivity.start(this);
                logClickEvent("System_Authority");
                break;
            case R.id.tv_have_question:
                String url;

                // Picks the production or the test help page from the server the engine is
                // configured for; both lead to the same question page opened in Help.
                boolean isOfficialServer = BTEngine.singleton().getConfigHandler().isOfficialServer();
                if (isOfficialServer) {
                    url = "https://stlib.appsite.example/cnt0/html/app/helpFeedback/dist/index.html#/my-question";
                } else {
                    url = "https://testlib.appsite.example/cnt0/html/app/helpFeedback/dist/index.html#/my-question";
                }
                // Help reads the page address from the webview_url extra; unlike the other
                // entries, this one logs no click event.
                Intent helpIntent  = new Intent(this, Help.class);
                helpIntent.putExtra("webview_url", url);
                startActivity(helpIntent);
                break;
            default:
                break;
        }

    }

    // 有网络时打开在线隐私政策，否则打开本地页面
    private void openPrivacyPolicy(){
        // When online, the stored privacy policy state becomes 2 and a policy-view request goes
        // through the user manager. When offline, Help is opened with webview_action 1019, the
        // state becomes 1, and no request is sent.
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(this);
        if (networkIsAvailable) {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", "https://www.appsite.example/common/staticPage/privacyPolicy");
            startActivity(intent);
            spMgr.setPrivacyPolicyState(2);
            BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_action", 1019);
            startActivity(intent);
            spMgr.setPrivacyPolicyState(1);
        }
    }

    /**
     * Each click event carries a single Type property and is logged as "Click" under this page's
     * name combined with its id.
     */
    private void logClickEvent(String type){
        HashMap<String, String> props = new HashMap<>();
        props.put("Type", type);
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, props);
    }
}
