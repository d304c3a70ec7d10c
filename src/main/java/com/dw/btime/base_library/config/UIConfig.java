/*
 * Keeps one lazily created shared config object holding a language flag; its setter returns the
 * same object so calls can chain.
 */
package com.dw.btime.base_library.config;

public class UIConfig {
    public boolean isEnglish = false;

    public UIConfig isEnglish(boolean isEnglish) {
        this.isEnglish = isEnglish;
        return this;
    }

    private static UIConfig instance;
    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static UIConfig cache() {
        if (instance == null) {
            instance = new UIConfig();
        }
        return instance;
    }


}
