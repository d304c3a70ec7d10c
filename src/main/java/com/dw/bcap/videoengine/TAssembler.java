/*
 * Java wrapper over a native assembler object identified only by the mNativeHandle value. Callers
 * must call init() first: every other public method except unInit() throws a not-initialised
 * exception while the handle is 0. Frames, filters and audio fades built elsewhere are handed in
 * through the insert and remove methods. Most of those native calls return an int status, and any
 * non-zero status is rethrown as TException.exception(status). Volume and mix inputs are clamped
 * to 0–100 here before they reach native code, instead of being rejected.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;

/*
 * TAssember类：视频合成器，负责编辑、合成音视频。
 */
public final class TAssembler {
    public static final int AUDIO_TRACK_MAIN = 0; // 主音轨
    public static final int AUDIO_TRACK_MUSIC = 1; // 背景音轨

    /**
     * Zero means "not initialised". init() expects nativeInit() to fill this field in, and every
     * guard in this class compares it against 0.
     */
    private long mNativeHandle; // native对象句柄

    /**
     * Two assemblers are equal when they wrap the same native handle, even if they are different
     * Java objects. A null argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TAssembler)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        return ((TAssembler)o).mNativeHandle == this.mNativeHandle;
    }

    /**
     * Folds the 64-bit handle into 32 bits by XOR-ing its high and low halves, so equal handles
     * always hash equally. Example: handle 0x0000000100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        return (int) (mNativeHandle ^ (mNativeHandle >>> 32));
    }

    /*
     * 获取指定轨道的音量，已过期
     *
     * @param trackType 轨道类型，仅支持AUDIO_TRACK_MAIN，AUDIO_TRACK_MUSIC
     * @return 音量值
     *
     * @see AUDIO_TRACK_MAIN
     * @see AUDIO_TRACK_MUSIC
     */
    @Deprecated
    public int getAudioTrackVolume(int trackType) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Only the two track constants, 0 and 1, get past this check; any other value is rejected
        // before the native call.
        if (AUDIO_TRACK_MAIN != trackType && AUDIO_TRACK_MUSIC != trackType) {
            throw TException.invalidParamException();
        }
        return nativeAssemblerGetAudioTrackVolume(trackType);
    }

    /*
     * 获取合成视频的时长
     *
     * @return 时长
     */
    public int getDuration() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeAssemblerGetDuration();
    }

    /*
     * 获取合成器内指定的滤镜
     *
     * @param index 滤镜序号
     * @return 滤镜对象
     * @see com.dw.btve.common.TException
     */
    public TFilter getFilter(int index) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The index goes to native code unchecked. Whatever that call returns, including null,
        // comes straight back to the caller.
        return nativeAssemblerGetFilter(index);
    }

    /*
     * 获取合成器内指定的帧
     *
     * @param index 帧序号
     * @return 帧对象
     * @see com.dw.btve.common.TException
     */
    public TFrame getFrame(int index) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeAssemblerGetFrame(index);
    }

    /*
     * 获取主音轨和背景音乐轨道混音比例
     *
     * @return 混音比例，0-100，表示主音轨所占比例
     * @see com.dw.btve.common.TException
     */
    public int getMainAuiodTrackMixPercent() throws TException {
        if(0 == mNativeHandle){
            throw TException.notInitException();
        }
        // This reads the mix value through the no-argument native overload, not through the
        // per-track getter that takes a track type.
        return nativeAssemblerGetAudioTrackVolume();
    }

    /*
     * 获取合成器内的背景音乐帧
     *
     * @return 背景音乐帧
     * @see   com.dw.btve.common.TException
     */
    public TFrame getMusicFrame() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeAssemblerGetMusicFrame();
    }

    /*
     * 初始化对象
     *
     * @see com.dw.btve.common.TException
     */
    public void init() throws TException {
        // Calling init() a second time on a live handle is refused, so an existing native object
        // is never silently replaced.
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        nativeInit();
        // nativeInit() returns nothing, so success can only be seen through the handle field
        // becoming non-zero.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /*
     * 插入音频淡入淡出
     *
     * @param range 淡入淡出在视频中的时间范围
     * @param fromVolume 淡入淡出开始音量
     * @param toVolume 淡入淡出结束音量
     * @return 音频淡入淡出对象
     * @see com.dw.btve.common.TException
     */
    public TAudioFade insertAudioFade(TRange range, int fromVolume, int toVolume) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (range == null) {
            throw TException.invalidParamException();
        }
        // Out-of-range volumes are clamped rather than rejected. For example, fromVolume -5
        // becomes 0 and toVolume 150 becomes 100.
        if (fromVolume < 0) {
            fromVolume = 0;
        }
        if (fromVolume > 100) {
            fromVolume = 100;
        }
        if (toVolume < 0) {
            toVolume = 0;
        }
        if (toVolume > 100) {
            toVolume = 100;
        }
        // The native call returns the new fade's handle instead of a status code. A 0 result is
        // reported by returning null, not by throwing, so callers must null-check the result.
        long nativeHandle = nativeAssemblerInsertAudioFade(range, fromVolume, toVolume);
        if (nativeHandle != 0) {
            TAudioFade audioFade = new TAudioFade();
            // The fade object is usable only because its handle is set here. A TAudioFade built
            // any other way keeps the default handle of 0, and removeAudioFade rejects it.
            audioFade.mNativeHandle = nativeHandle;
            return audioFade;
        } else {
            return null;
        }
    }

    /*
     * 插入滤镜
     *
     * @param filter 使用创建的滤镜对象
     * @see com.dw.btve.common.TException
     */
    public void insertFilter(TFilter filter) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (filter == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeAssemblerInsertFilter(filter);
        // Any non-zero native status becomes a TException that carries that code. The same pattern
        // is used by every status-returning call in this class.
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 插入帧
     *
     * @param frame 帧对象
     * @param index 帧序号
     * @throws TException
     */
    public void insertFrame(TFrame frame, int index) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (frame == null) {
            throw TException.invalidParamException();
        }
        // The index is passed through without a bounds check; only native code decides whether it
        // is acceptable.
        int ufieldResault = nativeAssemblerInsertFrame(frame, index);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 移除所有音频淡入淡出
     *
     * @throws TException
     */
    public void removeAllAudioFades() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int ufieldResault = nativeAssemblerRemoveAllAudioFades();
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 移除音频淡入淡出
     *
     * @param audioFade 音频淡入淡出对象
     * @throws TException
     */
    public void removeAudioFade(TAudioFade audioFade) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // A fade whose handle is already 0 is rejected. That covers fades that were never inserted
        // and fades already removed by this method.
        if (audioFade == null || audioFade.mNativeHandle == 0) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeAssemblerRemoveAudioFade(audioFade.mNativeHandle);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
        // The fade's handle is cleared only after native removal succeeds. A failed removal
        // therefore leaves the fade object usable for a retry, while a second successful-looking
        // removal is blocked by the check above.
        audioFade.mNativeHandle = 0;
    }

    /*
     * 移除滤镜
     *
     * @param filter 滤镜对象
     * @throws TException
     */
    public void removeFilter(TFilter filter) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (filter == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeAssemblerRemoveFilter(filter);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 移除帧
     *
     * @param frame 帧对象
     * @throws TException
     */
    public void removeFrame(TFrame frame) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (frame == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeAssemblerRemoveFrame(frame);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置指定音轨音量，已过期
     *
     * @param trackType 音轨类型，仅仅支持 AUDIO_TRACK_MAIN，AUDIO_TRACK_MUSIC
     * @param volume 音量，0，表示静音，最大100。
     * @throws TException
     *
     * @see AUDIO_TRACK_MAIN
     * @see AUDIO_TRACK_MUSIC
     */
    @Deprecated
    public void setAudioTrackVolume(int trackType, int volume) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (trackType != AUDIO_TRACK_MAIN && trackType != AUDIO_TRACK_MUSIC) {
            throw TException.invalidParamException();
        }
        // The volume is clamped into 0–100 before the native call; for example 130 is sent as 100.
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        int ufieldResault = nativeAssemblerSetAudioTrackVolume(trackType, volume);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置主音轨和背景音乐轨道混音比例
     *
     * @param percent 混音比例，0-100，表示主音轨所占比例
     * @throws TException
     */
    public void setMainAudioTrackMixPercent(int percent) throws TException {
        if(0 == mNativeHandle){
            throw TException.notInitException();
        }
        // The percentage is clamped rather than rejected, so -10 is sent as 0 and 120 is sent as
        // 100.
        if(percent < 0){
            percent = 0;
        }
        if(percent > 100){
            percent = 100;
        }
        int ufieldResault = nativeAssemblerSetMainTrackMixPercent(percent);
        if(ufieldResault != 0){
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 反初始化对象
     *
     */
    public void unInit() {
        // On an uninitialised object this does nothing and throws nothing, so it can be called
        // unconditionally during cleanup.
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    /* Native方法定义区 */
    native void nativeInit();

    native void nativeUnInit();

    native TFilter nativeAssemblerGetFilter(int index);

    native int nativeAssemblerGetDuration();

    native TFrame nativeAssemblerGetFrame(int index);

    native TFrame nativeAssemblerGetMusicFrame();

    native long nativeAssemblerInsertAudioFade(TRange range, int fromVolume, int toVolume);

    native int nativeAssemblerInsertFilter(TFilter filter);

    native int nativeAssemblerInsertFrame(TFrame frame, int index);

    native int nativeAssemblerRemoveAllAudioFades();

    native int nativeAssemblerRemoveAudioFade(long audioFade);

    native int nativeAssemblerRemoveFilter(TFilter filter);

    native int nativeAssemblerRemoveFrame(TFrame frame);

    native int nativeAssemblerSetAudioTrackVolume(int trackType, int volume);

    native int nativeAssemblerGetAudioTrackVolume(int trackType);

    native int nativeAssemblerSetMainTrackMixPercent(int percent);

    native int nativeAssemblerGetAudioTrackVolume();
}
