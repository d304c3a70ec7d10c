package com.dw.babystory;

import com.dw.btve.common.TException;

/**
 * story object
 */
public final class TStory extends TObject {
    /**
     * These are bit flags combined with OR, e.g. LOG_LVL_ERROR | LOG_LVL_WARN = 0x3. Bits 0x8 and
     * 0x80 have no constant.
     */
    public static final int LOG_LVL_NONE = 0x00000000;
    public static final int LOG_LVL_ERROR = 0x00000001;       /**< log error enable. */
    public static final int LOG_LVL_WARN = 0x00000002;       /**< log warning enable. */
    public static final int LOG_LVL_NORMAL = 0x00000004;       /**< log normal enable. */
    public static final int LOG_LVL_TRACE = 0x00000010;       /**< log apis trace enable. */
    public static final int LOG_LVL_BENCHMARK = 0x00000020;       /**< log benchmark. */
    public static final int LOG_LVL_AUDIO = 0x00000040;       /**< log audio engine enable. */
    public static final int LOG_LVL_DEBUG = 0x00000100;       /**< log debugging output enable. */

    /**
     * init story object
     *
     * @throws TException  init exception
     * @param filePath
     */
    public void init(String filePath) throws TException {
        // A second init is rejected while a handle is held.
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        if (null == filePath) {
            throw TException.invalidParamException();
        }
        nativeInit(filePath);
        // nativeInit returns nothing, so success is read back from mNativeHandle.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /**
     * unInit story object
     */
    public void unInit() {
        // Does nothing when init never produced a handle.
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    /**
     * apply style theme
     *
     * @throws TException  apply theme exception
     * @param theme, theme path
     */
    public void applyTheme(String theme) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // A null theme path is rejected before any native call.
        if (null == theme) {
            throw TException.invalidParamException();
        }
        int retcode = nativeApplyTheme(theme);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * get API level
     *
     * @throws TException  get level exception
     */
    public int getAPILevel() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeGetAPILevel();
    }

    /**
     * insert media
     *
     * @throws TException  insert media exception
     * @param info
     */
    public void insertMedia(TMediaInfo info) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeInsertMedia(info);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * insert photo
     *
     * @throws TException  insert photo exception
     * @param info
     */
    public void insertPhoto(TPhotoInfo info) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Only imgPath is required; rects and faces are passed as given.
        if ((null == info) || (null == info.imgPath)) {
            throw TException.invalidParamException();
        }
        int retcode = nativeInsertPhoto(info);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * insert text
     *
     * @throws TException  insert text exception
     * @param info
     */
    public void insertText(TTextInfo info) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // At least one text line is required; a null or empty list is rejected.
        if ((null == info) || (null == info.texts) || 0 == info.texts.size()) {
            throw TException.invalidParamException();
        }
        int retcode = nativeInsertText(info);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * set log level for story
     *
     * @param level   log output configure level, see the LOG_LVL_* constants
     */
    public void setLogLevel(int level) {
        // This call does not check mNativeHandle, so it can run before init.
        nativeSetLogLevel((level));
    }

    /**
     * set story background music
     *
     * @throws TException  set music exception
     * @param info
     */
    public void setMusic(TMusicInfo info) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeSetMusic(info);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    native int nativeApplyTheme(String theme);

    native int nativeGetAPILevel();

    native void nativeInit(String dataPath);

    native int nativeInsertMedia(TMediaInfo info);

    native int nativeInsertPhoto(TPhotoInfo info);

    native int nativeInsertText(TTextInfo info);

    native void nativeSetLogLevel(int level);

    native int nativeSetMusic(TMusicInfo info);

    native void nativeUnInit();
}
