package com.dw.babystory;

import com.dw.btve.common.TException;

import java.util.List;

/**
 * Video Editor
 */
public class TVEdit extends TObject {
    /**
     * init edit object
     *
     * @throws TException  init exception
     */
    public void init() throws TException {
        // A second init is rejected while a handle is held.
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        nativeInit();
        // nativeInit returns nothing, so success is read back from mNativeHandle.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /**
     * unInit edit object
     */
    public void unInit() {
        // Does nothing when init never produced a handle.
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    /**
     * insert Sticker
     *
     * @throws TException  insert sticker exception
     * @param sticker
     */
    public void insertSticker(TSticker sticker) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The native call returns nothing, so there is no error code to turn into an exception.
        nativeInsertSticker(sticker);
    }

    /**
     * remove Sticker
     *
     * @throws TException  remove sticker exception
     * @param sticker
     */
    public void removeSticker(TSticker sticker) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        nativeRemoveSticker(sticker);
    }

    /**
     * insert video files
     *
     * @throws TException  insert video exception
     * @param files, video file name list
     */
    public TScene insertVideo(List<String> files) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // A zero handle means the insert failed and is raised with a message instead of a code.
        long nativeHandle = nativeInsertVideo(files);
        if (0 == nativeHandle) {
            throw TException.exception("failed to insert video");
        }
        // Each successful call yields a new TScene; the editor keeps no reference to it.
        return new TScene(nativeHandle);
    }

    /**
     * set editor music
     *
     * @throws TException  set music exception
     * @param info
     */
    public void setMusic(TMusicInfo info) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The music info is passed to native as given; only the return code decides success.
        int retcode = nativeSetMusic(info);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * set pcm sound volume
     *
     * @throws TException  set volume exception
     * @param volume
     * @param track
     */
    public void setVolume(int volume, int track) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeSetVolume(volume, track);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    native void nativeInit();

    native void nativeInsertSticker(TSticker sticker);

    native long nativeInsertVideo(List<String> files);

    native void nativeRemoveSticker(TSticker sticker);

    native int nativeSetMusic(TMusicInfo info);

    native int nativeSetVolume(int volume, int track);

    native void nativeUnInit();
}
