/*
 * Wraps a native frame object, which can be an audio, story, text or tietu frame, later inserted
 * into a TAssembler by index. init() picks the frame type, and the initXxxFrame helpers fix that
 * type. After init, the setters forward to native code. Each setter first checks that the handle
 * is non-zero, validates whatever arguments it can in Java, and then turns a non-zero native
 * status into TException.exception(status). The getters, by contrast, return native results
 * directly, with no status check.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;

public final class TFrame {

    public static final int FRAME_TRACK_MAIN 	    = 0; // 主轨道
    public static final int FRAME_TRACK_BYOBU       = 1; // 背景轨
    public static final int FRAME_TRACK_VIDEOFRAME  = 2; // 视频帧
    public static final int FRAME_TRACK_BORDER   	= 4; // 边框轨道
    public static final int FRAME_TRACK_TIETU       = 6;  // 贴图轨道

    public static final int FRAME_TYPE_AUDIO	    = 1; // 音频帧
    public static final int FRAME_TYPE_STORY        = 2; // 视频帧
    public static final int FRAME_TYPE_TEXT         = 3; // 字幕帧
    public static final int FRAME_TYPE_BYOBU        = 4; // 背景帧
    public static final int FRAME_TYPE_TIETU		= 5; // 贴图帧
    public static final int FRAME_TYPE_BORDER       = 6; // 边框帧

    /**
     * Zero means "not initialised". init() relies on nativeInit to set it.
     */
    private long mNativeHandle; // native对象句柄

    /*
     * 翻转视频帧
     *
     * @param horizontal 水平翻转，true表示进行水平翻转，false表示不进行水平翻转
     * @param vertical 垂直翻转，true表示进行垂直翻转，false表示不进行垂直翻转
     * @see   com.dw.btve.common.TException
     */
    public void flip(boolean horizontal, boolean vertical) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int ufieldResult = nativeFrameFlip(horizontal, vertical);
        if (ufieldResult != 0) {
            throw TException.exception(ufieldResult);
        }
    }

    /*
     * 获取帧区间
     *
     * @return 区间
     * @see   com.dw.btve.common.TException
     */
    public TRange getFrameRange() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeFrameGetRange();
    }

    /*
     * 获取帧旋转角度
     *
     * @return 角度
     * @See   com.dw.btve.common.TException
     */
    public int getFrameRotation() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        return nativeFrameGetRotation();
    }


    /*
     * 获取帧类型
     * @return 类型
     */
    public int getFrameType() throws TException{
        if(0 == mNativeHandle){
            throw  TException.notInitException();
        }
        return nativeGetFrameType();
    }

    /*
     * 初始化对象
     *
     * @param type 帧类型
     * @param videoFrameData 视频帧数据
     * @see   com.dw.btve.common.TException
     */
    public void init(int type, TFrameData videoFrameData) throws TException {
        // A frame can be initialised only once. A second init call on a live handle throws instead
        // of creating a second native object.
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        // Only the audio type (1) and the story type (2) may omit frame data. For example,
        // initTextFrame(null) uses type 3, fails this test, and is rejected as an invalid
        // parameter.
        if (type != FRAME_TYPE_AUDIO && type != FRAME_TYPE_STORY) {
            if (videoFrameData == null) {
                throw TException.invalidParamException();
            }
        }
        // The type is not range-checked here, so values outside the FRAME_TYPE constants still
        // reach native code.
        nativeInit(type, videoFrameData);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /*
     * 初始化对象-创建音频帧
     *
     * @see   com.dw.btve.common.TException
     */
    public void initAudioFrame() throws TException {
        init(FRAME_TYPE_AUDIO, null);
    }

    /*
     * 初始化对象-创建视频帧
     *
     * @see   com.dw.btve.common.TException
     */
    public void initStoryFrame() throws TException {
        init(FRAME_TYPE_STORY, null);
    }

    /*
     * 初始化对象-创建字幕帧
     *
     * @param timelineTextInfo 字幕帧数据
     * @see   com.dw.btve.common.TException
     */
    public void initTextFrame(TFrameData timelineTextInfo) throws TException {
        init(FRAME_TYPE_TEXT, timelineTextInfo);
    }

    /*
     * 初始化对象-创建贴图帧
     *
     * @param monitorTitleInfo 贴图帧数据
     * @see   com.dw.btve.common.TException
     */
    public void initTietuFrame(TFrameData monitorTitleInfo) throws TException {
        init(FRAME_TYPE_TIETU, monitorTitleInfo);
    }

    /*
     * 视频帧插入媒体文件
     *
     * @param mediaFilePath 媒体文件路径
     * @throws TException
     */
    public void insertMediaFile(String mediaFilePath) throws TException {
        // The short form passes null for both the still-image path and the centre rectangle,
        // leaving those choices to native code.
        insertMediaFile(mediaFilePath,null,null);
    }

    /*
     * 视频帧插入媒体文件
     *
     * @param mediaFilePath 媒体文件路径
     * @param photoFilePath 静态图路径
     * @throws TException
     */
    public void insertMediaFile(String mediaFilePath,String photoFilePath,TRectF centerRect) throws TException {
        if(0 == mNativeHandle){
            throw TException.notInitException();
        }
        // Only the media path must be non-empty. The photo path and the rectangle may be null.
        if(TParamChecker.isEmpty(mediaFilePath)){
            throw  TException.invalidParamException();
        }
        int ufieldResault = nativeFrameInsertMediaFile(mediaFilePath,photoFilePath,centerRect);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置贴图
     * @param index 序号
     * @param elementInfo 元素对象
     * @throws TException
     */
    public void setBitmap(int index, TBitmap elementInfo) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The bitmap must exist, report itself as valid, and use the 32-bit B8G8R8A8 colour space.
        // Any other colour space is rejected before native code sees it. The index is not checked.
        if (elementInfo == null || !elementInfo.isValid() || elementInfo.getColorSpace() != TColorSpace.TPAF_RGB32_B8G8R8A8) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeFrameSetBitmap(index, elementInfo);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置帧的区间
     *
     * @param range 帧的区间
     * @see   com.dw.btve.common.TException
     */
    public void setFrameRange(TRange range) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (range == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeFrameSetRange(range);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置帧的位置、尺寸和缩放模式
     *
     * @param rect 图片的位置
     * @param centerSize 尺寸
     * @param scale 图片的缩放模式，0 - 4。
     * @throws TException
     */
    public void setFrameRect(TRect rect, TSize centerSize, int scale) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (rect == null || centerSize == null) {
            throw TException.invalidParamException();
        }
        // Only scale modes 0 to 4 are accepted; for example, a scale of 5 or -1 throws before the
        // native call.
        if (scale < 0 || scale > 4) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeFrameSetRect(rect, centerSize, scale);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置帧旋转角度
     *
     * @param rotation 旋转角度
     * @throws TException
     */
    public void setFrameRotation(int rotation) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The rotation is forwarded unchecked, so any int value is allowed in Java.
        int ufieldResault = nativeFrameSetRotation(rotation);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置图片信息
     *
     * @param infoType 信息类型
     * @param infoValue1 信息值1
     * @param infoValue2 信息值2
     * @throws TException
     */
    public void setPictureInfo(int infoType, int infoValue1, int infoValue2) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // All three values are passed through without any Java-side checks.
        int ufieldResault = nativeFrameSetPictureInfo(infoType, infoValue1, infoValue2);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 设置文字字幕帧
     *
     * @param text 字幕文本
     * @param style 字幕样式
     * @throws TException
     */
    @Deprecated
    public void setTextInfo(String text, int style) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Unlike the other setters, this one does not null-check the text before the native call.
        int ufieldResault = nativeFrameSetTextInfo(text, style);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 调节媒体文件的范围
     *
     * @param range 范围
     * @throws TException
     */
    public void trimMediaFile(TRange range) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        if (range == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeFrameTrimMediaFile(range);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /*
     * 反初始化对象
     *
     */
    public void unInit() {
        // Does nothing on an uninitialised frame, so it can be called unconditionally during
        // cleanup.
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    /* Native方法定义区 */

    native void nativeInit(int type, TFrameData videoFrameData);

    native void nativeUnInit();

    native TRange nativeFrameGetRange();

    native int nativeFrameGetRotation();
    native int nativeGetFrameType();
    native int nativeFrameInsertMediaFile(String mediaFilePath, String photoFilePath, TRectF centerRect);

    native int nativeFrameSetBitmap(int id, TBitmap elementInfo);

    native int nativeFrameSetPictureInfo(int infoType, int infoValue1, int infoValue2);

    native int nativeFrameSetRange(TRange range);

    native int nativeFrameSetRect(TRect rect, TSize roataPivotSize, int rotate);

    native int nativeFrameSetRotation(int rotation);

    native int nativeFrameSetTextInfo(String frameText, int style);

    native int nativeFrameTrimMediaFile(TRange range);

    native int nativeFrameFlip(boolean horizontalFlip, boolean verticalFlip);

}
