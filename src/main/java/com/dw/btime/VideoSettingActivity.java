/*
 * Settings screen for video playback. It reads and writes the engine Config: auto-play mode,
 * edited on a separate screen and shown as a label refreshed on return; decode type, chosen from a
 * list dialog whose selected index is saved and shown; and a save-while-playing toggle. Rows are
 * shown or hidden according to the Android SDK level.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.autoplay.VideoAutoPlaySettingActivity;
import com.dw.btime.autoplay.VideoUtil;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.v2.BTDialogV2;

public class VideoSettingActivity extends BaseActivity {
    private TextView autoPlayModeText;
    private TextView decodeModeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same Config instance is captured for the toggle listener, so each toggle change is
        // written at once.
        final Config config = BTEngine.singleton().getConfig();

        setContentView(R.layout.video_setting);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_video_setting);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        final RelativeLayout layoutAutoPlay = (RelativeLayout) findViewById(R.id.fl_auto_play);
        layoutAutoPlay.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoSettingActivity.this, VideoAutoPlaySettingActivity.class);
                startActivityForResult(intent, 0);
            }
        }));
        autoPlayModeText = (TextView) findViewById(R.id.tv_auto_play_mode);
        updateAutoPlayModeText();

        decodeModeText = (TextView) findViewById(R.id.tv_video_decode_mode);
        final String[] decodeTypes = getResources().getStringArray(R.array.video_decode_types);
        int type = config.getVideoDecodeType();
        // The stored decode type is used directly as an index into video_decode_types, so it must
        // lie between 0 and the array length minus 1.
        decodeModeText.setText(decodeTypes[type]);

        findViewById(R.id.play_videodecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDecodeTypeDialog();
            }
        });

        ToggleButtonH saveAndPlay = (ToggleButtonH) findViewById(R.id.tg_save_play);
        saveAndPlay.setChecked(config.isVideoSavingPlay());
        saveAndPlay.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                config.setVideoSavingPlay(on);
            }
        });
        View viewSaving = findViewById(R.id.view_saving);
        // The save-while-playing row is shown only on SDK 21 and above; on 20 or lower it is
        // removed from the layout.
        if (Build.VERSION.SDK_INT <= 20) {
            viewSaving.setVisibility(View.GONE);
        } else {
            viewSaving.setVisibility(View.VISIBLE);
        }

        View autuFtLine = findViewById(R.id.auto_ft_line);
        if (VideoUtil.notSupportAutoPlaySDK()) { //系统版本不支持自动播放
            BTViewUtils.setViewGone(autuFtLine);
            BTViewUtils.setViewGone(layoutAutoPlay);
        } else {
            BTViewUtils.setViewVisible(autuFtLine);
            BTViewUtils.setViewVisible(layoutAutoPlay);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 marks the auto-play screen; the label is reread from Config only after an
        // OK result.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            updateAutoPlayModeText();
        }
    }

    @Override
    public String getPageName() {
        return "Video_Setting";
    }

    private void showDecodeTypeDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        final String[] decodeTypes = getResources().getStringArray(R.array.video_decode_types);
        // The types 0, 1 and 2 index the same array when an item is chosen, so video_decode_types
        // needs at least three entries.
        builder.withValues(decodeTypes)
                .withTypes(0, 1, 2)
                .withCanCancel(true)
                .withTitle(getString(R.string.str_setting_video_decode_type));
        BTDialogV2.showListDialogV2(this, builder.build(), new  DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // The choice is saved first, and the label is then updated from the same index.
                BTEngine.singleton().getConfig().setVideoDecodeType(type);
                decodeModeText.setText(decodeTypes[type]);
            }
        });
    }

    private void updateAutoPlayModeText() {
        int playMode = BTEngine.singleton().getConfig().getVideoPlayMode();
        // Modes 0, 1 and 2 map to Wi-Fi only, Wi-Fi plus mobile data, and off; any other value
        // leaves the label unchanged.
        switch (playMode){
            case 0:
                autoPlayModeText.setText(R.string.str_setting_auto_play_wifi);
                break;
            case 1:
                autoPlayModeText.setText(R.string.str_setting_auto_play_wifi_traffic);
                break;
            case 2:
                autoPlayModeText.setText(R.string.str_setting_auto_play_close);
                break;
        }
    }
}
