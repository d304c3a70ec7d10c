/*
 * Theme description built by native code: createTheme returns null for a null or empty path, and
 * otherwise whatever nativeCreateTheme returns, unchecked.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TParamChecker;

import java.util.List;

public final class TTheme {
    public long id;
    public String path;
    public String showName;
    public String thumbnailPath;
    public int    type;

    public List<TMusic> musicList;

    public static TTheme createTheme(String themePath) {
        if (TParamChecker.isEmpty(themePath)) {
            return null;
        }

        return nativeCreateTheme(themePath);
    }

    static native TTheme nativeCreateTheme(String themePath);
}
