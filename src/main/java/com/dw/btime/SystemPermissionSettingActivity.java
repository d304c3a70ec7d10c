/*
 * Lists four system permissions, photo, camera, voice and location, each as a row showing whether
 * the system currently grants it. Grant states are read once in onCreate through
 * SystemPermissionSettingMgr, so a change made while the screen stays open is not reflected.
 * Tapping a row opens the Help screen with that permission's web page, passed as a URL in the
 * webview_url extra.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dw.btime.base_library.mgr.SystemPermissionSettingMgr;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.H5UrlConfig;
import com.dw.btime.view.SettingSystemPermissionItemView;

/**
 * 系统权限
 */
public class SystemPermissionSettingActivity extends BaseActivity implements View.OnClickListener {
    private SettingSystemPermissionItemView photoItem;
    private SettingSystemPermissionItemView cameraItem;
    private SettingSystemPermissionItemView voiceItem;
    private SettingSystemPermissionItemView locationItem;

    /**
     * Starts the screen from any Context with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SystemPermissionSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_system_permission);
        titleBar.setOnLeftItemClickListener(v -> onBackClick(v));

        photoItem = findViewById(R.id.photo);
        cameraItem = findViewById(R.id.camera);
        voiceItem = findViewById(R.id.voice);
        locationItem = findViewById(R.id.location);

        // All four rows share this activity as their click listener; onClick tells them apart by
        // view id.
        photoItem.setOnClickListener(this);
        cameraItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);

        // Each row shows whether the system has granted its permission.
        photoItem.setIsGranted(SystemPermissionSettingMgr.checkPhotoPermission(this));
        cameraItem.setIsGranted(SystemPermissionSettingMgr.checkCameraPermission(this));
        voiceItem.setIsGranted(SystemPermissionSettingMgr.checkAudioPermission(this));
        locationItem.setIsGranted(SystemPermissionSettingMgr.checkLocationPermission(this));
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_system_permission;
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View view) {
        String url = null;
        // Only the four rows register this listener in the shown code, so one of the cases sets
        // url.
        switch (view.getId()) {
            case R.id.photo:
                url = H5UrlConfig.URL_SYSTEM_PERMISSION_ALBUM;
                break;
            case R.id.camera:
                url = H5UrlConfig.URL_SYSTEM_PERMISSION_CAMERA;
                break;
            case R.id.voice:
                url = H5UrlConfig.URL_SYSTEM_PERMISSION_VOICE;
                break;
            case R.id.location:
                url = H5UrlConfig.URL_SYSTEM_PERMISSION_LOCATION;
                break;
        }
        // The same Help activity serves every row; only the URL extra differs.
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }
}
