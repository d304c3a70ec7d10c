/*
 * Settings screen for choosing one of the three VideoMode auto-play codes. initDataV1 loads the
 * stored mode into originalMode and selectedMode. Row clicks change only selectedMode and the
 * check marks. The config is written in saveAndExit, which both the title bar's left item and the
 * back key reach. If the choice changed it is saved and RESULT_OK is set, and the current video is
 * destroyed whenever auto-play is no longer allowed.
 */
package com.dw.btime.autoplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.videoauto.VideoMonitor;

public class VideoAutoPlaySettingActivity extends BTListBaseActivity implements View.OnClickListener {
    private TitleBarV1 titleBar;
    private RelativeLayout rlWifiTraffic;
    private RelativeLayout rlWifi;
    private RelativeLayout rlClose;
    private ImageView ivWifiTraffic;
    private ImageView ivWifi;
    private ImageView ivClose;
    /**
     * Kept as loaded, so saveAndExit can tell whether anything changed; an unchanged choice writes
     * nothing and leaves the result unset.
     */
    private int originalMode;
    private int selectedMode;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_video_auto_play_setting;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_setting_video_auto_play);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                saveAndExit();
            }
        });
        ivWifiTraffic = findViewById(R.id.iv_wifi_traffic);
        ivWifi = findViewById(R.id.iv_wifi);
        ivClose = findViewById(R.id.iv_close);

        rlWifiTraffic = findViewById(R.id.rl_wifi_traffic);
        rlWifi = findViewById(R.id.rl_wifi);
        rlClose = findViewById(R.id.rl_close);

        rlWifiTraffic.setOnClickListener(this);
        rlWifi.setOnClickListener(this);
        rlClose.setOnClickListener(this);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Both start equal, so leaving without tapping a row saves nothing.
        originalMode =  selectedMode = BTEngine.singleton().getConfig().getVideoPlayMode();
        updateCheckMarks(originalMode);
    }

    @Override
    public void onBackPressed() {
        // super is not called. saveAndExit finishes the activity itself, after
        // saving.
        saveAndExit();
    }

    @Override
    public void onClick(View view) {
        // Each row only records the choice and moves the check mark; nothing is persisted until
        // saveAndExit.
        switch (view.getId()){
            case R.id.rl_wifi_traffic:
                selectedMode = VideoMode.TYPE_WIFI_TRAFFIC;
                updateCheckMarks(VideoMode.TYPE_WIFI_TRAFFIC);
                break;
            case R.id.rl_wifi:
                selectedMode = VideoMode.TYPE_WIFI;
                updateCheckMarks(VideoMode.TYPE_WIFI);
                break;
            case R.id.rl_close:
                selectedMode = VideoMode.TYPE_CLOSE;
                updateCheckMarks(VideoMode.TYPE_CLOSE);
                break;
        }
    }

    /**
     * All three marks are hidden first so at most one shows; a stored value outside the three
     * codes leaves every mark hidden.
     */
    private void updateCheckMarks(int type){
        BTViewUtils.setViewGone(ivWifiTraffic);
        BTViewUtils.setViewGone(ivWifi);
        BTViewUtils.setViewGone(ivClose);
        switch (type){
            case VideoMode.TYPE_WIFI:
                BTViewUtils.setViewVisible(ivWifi);
                break;
            case VideoMode.TYPE_WIFI_TRAFFIC:
                BTViewUtils.setViewVisible(ivWifiTraffic);
                break;
            case VideoMode.TYPE_CLOSE:
                BTViewUtils.setViewVisible(ivClose);
                break;
        }
    }

    private void saveAndExit(){
        if (originalMode != selectedMode){
            BTEngine.singleton().getConfig().setVideoPlayMode(selectedMode);
            setResult(RESULT_OK);
        }
        // Checked after the save so canAutoPlay reads the new mode, e.g. switching to TYPE_CLOSE
        // makes it false and the playing video is destroyed. It also runs when the mode is
        // unchanged, so a lost network destroys the video too.
        boolean canAutoPlay = VideoUtil.canAutoPlay(this);
        if (!canAutoPlay){
            VideoMonitor.getInstance().destroyVideo();
        }
        finish();
    }
}
