/*
 * Stores font-scale and title-bar settings in a private SharedPreferences file and caches them in
 * fields of one lazily created instance. init must run before any instance method other than
 * isEnglish, since the others read or write preferences; it also loads the cached values and keeps
 * the listener isEnglish uses. Setters update the field and write with apply().
 */
package com.dw.btime.base_library.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.UIConfig;
import com.dw.btime.base_library.utils.DWUtils;

/**
 * UI 管理类
 */
public class UIFrameMgr {

    private static UIFrameMgr instance;

    public static UIFrameMgr getInstance() {
        if (instance == null) {
            instance = new UIFrameMgr();
        }
        return instance;
    }

    /**
     * STAND_FONT is also the default scale when none has been saved.
     */
    public static final float STAND_FONT = 1.0f;
    public static final float LARGE_FONT = 1.3f;
    public static final float MUCH_LARGE_FONT = 1.5f;

    private float largeFontScale = -1.0f;
    private float lastLargeScale = -1.0f;
    private float lastSysScale = -1.0f;
    private boolean largeFontSet = false;
    /**
     * Negative means not yet resolved; getTitlebarType fills it on first use.
     */
    private int titlebarType = -1;
    private SharedPreferences preferences;
    private OnUIConfigListener uiConfigListener;

    private UIFrameMgr() {

    }

    public void init(Context context, OnUIConfigListener configListener) {
        preferences = context.getSharedPreferences("btime_uiframe_sp", Context.MODE_PRIVATE);
        uiConfigListener = configListener;
        this.largeFontScale = preferences.getFloat("key_large_font_scale", STAND_FONT);
        this.lastLargeScale = preferences.getFloat("key_last_large_scale", -1.0f);
        this.lastSysScale = preferences.getFloat("key_last_sys_scale", -1.0f);
        this.largeFontSet = preferences.getBoolean("key_large_font_set", false);
    }

    /**
     * 保存字号设置
     */
    public void setLargeFontScale(float scale) {
        largeFontScale = scale;
        preferences.edit().putFloat("key_large_font_scale",  scale).apply();
    }

    /**
     * 获取字号设置信息
     */
    public float getLargeFontScale() {
        // After init the field normally holds the saved scale or 1.0, so preferences are read only
        // after a zero or negative scale was set.
        if (largeFontScale > 0) {
            return largeFontScale;
        }
        return preferences.getFloat("key_large_font_scale", STAND_FONT);
    }

    /**
     * 是否进入过字号设置页面
     */

    public boolean isLargeFontSet() {
        return preferences.getBoolean("key_large_font_set", false);
    }

    /**
     * 标记用户进入过字号设置页面
     */
    public void setLargeFontSet() {
        preferences.edit().putBoolean("key_large_font_set", true).apply();
    }

    public void setLastLargeScale(float scale) {
        lastLargeScale = scale;
        preferences.edit().putFloat("key_last_large_scale",  scale).apply();
    }

    public float getLastLargeScale() {
        // Returns -1 when no scale was ever saved, so callers can tell unset from a real scale.
        if (lastLargeScale > 0) {
            return lastLargeScale;
        }
        return preferences.getFloat("key_last_large_scale", -1f);
    }

    public void setlastSysScale(float scale) {
        lastSysScale = scale;
        preferences.edit().putFloat("key_last_sys_scale",  scale).apply();
    }

    public float getLastSysScale() {
        if (lastSysScale > 0) {
            return lastSysScale;
        }
        return preferences.getFloat("key_last_sys_scale", -1f);
    }

    public boolean isEnglish() {
        boolean isEng = false;
        // False when init got no listener or the listener returns no UIConfig.
        if (null!=uiConfigListener) {
            UIConfig uiConfig = uiConfigListener.getUIConfig();

            if (uiConfig != null) {
                isEng = uiConfig.isEnglish;
            }
        }
        return isEng;
    }

    public int getTitlebarType() {
        if(titlebarType < 0) {
            // Resolved from memory, then the saved value, then from Build.MODEL via DWUtils, which
            // is saved so later launches skip the lookup.
            titlebarType = preferences.getInt("title_bar_type", -1);
            if (titlebarType < 0) {
                titlebarType = DWUtils.getTitlebarTypeByModel(LifeApplication.instance, Build.MODEL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("title_bar_type", titlebarType);
                editor.apply();
            }
        }
        return titlebarType;
    }

    /**
     * A negative value makes the next getTitlebarType derive the type from the device model again.
     */
    public void setTitlebarType(int titlebarType) {
        this.titlebarType = titlebarType;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("title_bar_type", this.titlebarType);
        editor.apply();
    }

    public interface OnUIConfigListener {
        UIConfig getUIConfig();
    }
}
