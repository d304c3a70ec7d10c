/*
 * Runs a native photo editing session bound to one source TBitmap. init creates the session and
 * records the source; each other editor method throws notInitException until then, and unInit ends
 * it. In between, callers set rotation, flip, crop, brush, focus, enhancement and skin brightening
 * values, draw strokes with startDraw, drawTo and endDraw, and render into bitmaps they allocated
 * with process2Bitmap or process2Bitmpa4Save. Any nonzero native status is rethrown as
 * TException.exception(status). TPhotoFixParam and TSkinBrightParam carry values to and from
 * native code, and TPointMapping is a separate native helper with its own lifecycle.
 */
package com.dw.bcap.photoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TException;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TSize;

import java.util.ArrayList;

/**
 * TPhotoEditor类提供一些类似PS的基础编辑接口
 *
 */
public final class TPhotoEditor
{
    //rotation
    public static final int ROTATION_0             = 0;
    /**
     * Rotation angles in degrees; setRotation forwards any int without comparing it to these.
     */
    public static final int ROTATION_90            = 90;
    public static final int ROTATION_180           = 180;
    public static final int ROTATION_270           = 270;

    //flip
    public static final int FLIP_NONE              = 0;
    /**
     * Flip modes; FLIP_VH has no counterpart in TBitmap, whose flip constants stop at vertical.
     */
    public static final int FLIP_HORI              = 1;
    public static final int FLIP_VERT              = 2;
    public static final int FLIP_VH                = 3;

    /**
     * Private base for tool ids; the three public tools sit at offsets 1, 2 and 3 above it, and
     * selectTools accepts only those three.
     */
    private static final int TOOLS                 = 0x02000001;
    /**
     * 涂鸦蒙版画笔(打马赛克画笔)
     */
    public static final int TOOLS_BASE             = TOOLS + 1;
    /**
     * 局部去黄，去紫，美白工具
     */
    public static final int TOOLS_EFFECT_DRAW      = TOOLS + 2;
    /**
     * 焦点工具
     */
    public static final int TOOLS_FOCUS            = TOOLS + 3;

    /**
     * Native entry points; for those returning int the wrappers below treat 0 as success and any
     * other value as an error code.
     */
    native void nativeInit(TBitmap bitmap, ArrayList<TRect> disabledAreas);
    native int nativeProcess(TBitmap src, TBitmap dst);
    native int nativeProcessForSave(TBitmap src, TBitmap dst);
    native int nativeInitParam();
    native int nativeGetOutSize(TSize outSize);
    native int nativeStartDraw(TPoint point, TRect rect);
    native int nativeDrawTo(TPoint point, TRect rect);
    native int nativeEndDraw(TPoint point, TRect rect);
    native int nativeSelectTools(int tool);
    native int nativeSetRotation(int degree);
    native int nativeSetFlip(int flip);
    native int nativeSetCropRect(TRect cropRect);
    native int nativeSetPaintColorAndThickness(int color, int thickness);
    native int nativeSetPaintMosaicSize(int size);
    native int nativeSetPhotoEnhanceParam(TPhotoFixParam param);
    native int nativeSetFocusParam(int style, int radius, TPoint position);
    native int nativeSetFocusBlurSize(int size);
    native int nativeSetFocusAlpha(int alpha);
    native int nativeSetSkinBrightParam(TSkinBrightParam param);
    native int nativeGetPhotoEnhanceParam(TPhotoFixParam param);
    native int nativeGetSkinBrightParam(TSkinBrightParam param);
    native int nativeApply();
    native void nativeUninit();

    /**
     * Native session handle, written only by native code; zero means init has not succeeded.
     */
    private long mNativeHandle;
    private long mNativeTPCM;

    /**
     * Source image recorded by init and passed to nativeProcess on each process2Bitmap call; the
     * editor never frees it, and unInit only drops the reference.
     */
    private TBitmap mSrcBitmap;

    /**
     * TPhotoEditor中,TPhotoFixParam结构保存着图片美化类的一些参数,这个类中所有的范围指的是可以填进去的最大值和最小值，
     * 进行效果选择，参数数值选择时，一定要在范围内，不能超过这个范围
     */
    public static final class TPhotoFixParam
    {
        public int mColorBalanceRed;         //保存红色调的值，范围：-100到100，0表示不偏色
        public int mColorBalanceGreen;       //保存绿色调的值，范围：-100到100，0表示不偏色
        public int mColorBalanceBlue;        //保存蓝色调的值，范围：-100到100，0表示不偏色
        public int mSaturation;              //保存饱和度的值，范围：-100到100，0表示不调整
        public int mBrightness;              //保存亮度的值，范围：-100到100，0表示不调整
        public int mContrastMax;             //保存图像对比度的范围，范围：(0～255)到（256～511）,255到256表示不调整
        public int mContrastMin;             //保存图像对比度的范围，范围：(-256～0)到（0～255）,0到255表示不调整
        public int mSharpness;               //保存清晰度的值，范围越在0到100，0表示不调整
        public int mShadows;                 //保存暗部的值，范围越在0到100，0表示不调整
        public int mHighlights;              //保存高光的值，范围越在-100到0，0表示不调整
        public int mDenoiseParam;            //保存降噪的值,范围大于0,等于0表示不降噪,值越大降噪强度越大(最大值是100)

        /**
         * Bounds that match the field comments; setPhotoEnhanceParam forwards values without
         * comparing them to these.
         */
        public static final int BRIGHTNESS_MAX     = 100;
        public static final int BRIGHTNESS_MIN     = -100;
        public static final int COLORBALANCE_MAX   = 100;
        public static final int COLORBALANCE_MIN   = -100;
        public static final int SATURATION_MAX     = 100;
        public static final int SATURATION_MIN     = -100;
        public static final int SHARPNESS_MAX      = 100;
        public static final int SHARPNESS_MIN      = 0;
        public static final int CONTRASTMAX_MAX    = 511;
        public static final int CONTRASTMAX_MIN    = 0;
        public static final int CONTRASTMIN_MAX    = 255;
        public static final int CONTRASTMIN_MIN    = -256;
        public static final int HIGHLIGHTS_MAX     = 0;
        public static final int HIGHLIGHTS_MIN     = -100;
        public static final int SHADOWS_MAX        = 100;
        public static final int SHADOWS_MIN        = 0;
        public static final int DENOISE_MAX        = 100;
        public static final int DENOISE_MIN        = 0;

        public TPhotoFixParam()
        {

        }
        /**
         * A null argument gives the same all-zero object as the no-argument constructor instead of
         * throwing.
         */
        public TPhotoFixParam(TPhotoFixParam param)
        {
            if (param == null)
            {
                return;
            }
            mColorBalanceRed = param.mColorBalanceRed;
            mColorBalanceGreen = param.mColorBalanceGreen;
            mColorBalanceBlue = param.mColorBalanceBlue;
            mSaturation = param.mSaturation;
            mBrightness = param.mBrightness;
            mContrastMax = param.mContrastMax;
            mContrastMin = param.mContrastMin;
            mSharpness = param.mSharpness;
            mShadows = param.mShadows;
            mHighlights = param.mHighlights;
            mDenoiseParam = param.mDenoiseParam;
        }
    }

    /**
     * TSkinBrightParam结构保存着图片局部美白的一些参数
     */
    public static final class TSkinBrightParam
    {
        public int mSigmaR;
        public int mSigmaD;
        public int mSigmaSD;
        public int mSigmaSR;
        public int mAlp;
        public int mRad;
        public int mHColor;
        public int mLColor;
        public int mRemoveHYellow;
        public int mRemoveLYellow;

        public TSkinBrightParam()
        {

        }
        /**
         * Same copy pattern as TPhotoFixParam: a null argument leaves all ten fields at zero.
         */
        public TSkinBrightParam(TSkinBrightParam param)
        {
            if (param == null)
            {
                return;
            }
            mSigmaR = param.mSigmaR;
            mSigmaD = param.mSigmaD;
            mSigmaSD = param.mSigmaSD;
            mSigmaSR = param.mSigmaSR;
            mAlp = param.mAlp;
            mRad = param.mRad;
            mHColor = param.mHColor;
            mLColor = param.mLColor;
            mRemoveHYellow = param.mRemoveHYellow;
            mRemoveLYellow = param.mRemoveLYellow;
        }
    }

    /**
     * 此类主要用于美白功能的坐标转换
     */
    public static final class TPointMapping
    {
        /**
         * Handle for this mapper's own native object, separate from the editor's session handle.
         */
        private long mNativeHandle;

        native void nativeInit(int viewWidth, int viewHeight, TRect point, int dataWidth, int dataHeight);
        native int nativeMapping(TPoint gramPoint, TPoint texPoint);
        native void nativeUninit();

        /**
         * Throws reInitException while a handle already exists. With no rect given, one built from
         * 0, 0, dataWidth, dataHeight is used instead.
         */
        public void init(int viewWidth, int viewHeight, TRect point, int dataWidth, int dataHeight) throws TException
        {
            if (mNativeHandle != 0)
            {
                throw TException.reInitException();
            }
            if (point == null)
            {
                point = new TRect(0, 0, dataWidth, dataHeight);
            }
            nativeInit(viewWidth, viewHeight, point, dataWidth, dataHeight);
            if (mNativeHandle == 0)
            {
                throw TException.initException();
            }
        }

        /**
         * Unlike the editor methods, a nonzero native status returns null here instead of
         * throwing.
         */
        public TPoint mappping(TPoint gramPoint) throws TException
        {
            if (mNativeHandle == 0)
            {
                throw TException.notInitException();
            }
            TPoint texPoint = new TPoint();
            int ret = nativeMapping(gramPoint, texPoint);
            if (ret != 0)
            {
                texPoint = null;
            }

            return texPoint;
        }

        /**
         * Native teardown runs only when a handle exists, so calling this before init does
         * nothing.
         */
        public void unInit()
        {
            if (mNativeHandle != 0)
            {
                nativeUninit();
            }
        }
    }

    public void apply() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeApply();
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * A second call without unInit throws reInitException. The bitmap is recorded only after
     * native init leaves a nonzero handle, so a failed init leaves mSrcBitmap as it was;
     * disabledAreas is passed to native code as given.
     */
    public void init(TBitmap bitmap, ArrayList<TRect> disabledAreas) throws TException
    {
        if (mNativeHandle != 0)
        {
            throw TException.reInitException();
        }
        if (bitmap == null || !bitmap.isValid())
        {
            throw TException.invalidParamException();
        }
        nativeInit(bitmap, disabledAreas);
        if (mNativeHandle == 0)
        {
            throw TException.initException();
        }

        mSrcBitmap = bitmap;
    }

    /**
     * Needs a successful init first; a nonzero status from the native parameter setup is rethrown.
     */
    public void initParam() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }

        int ret = nativeInitParam();
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * dst must already be allocated; the source is always the bitmap recorded by init.
     */
    public void process2Bitmap(TBitmap dst) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (dst == null || !dst.isValid())
        {
            throw TException.invalidParamException();
        }

        int ret = nativeProcess(mSrcBitmap, dst);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Unlike process2Bitmap, the source is the caller's bmpAfterCrop, not the bitmap recorded by
     * init, and both bitmaps must be allocated.
     */
    public void process2Bitmpa4Save(TBitmap bmpAfterCrop, TBitmap dst) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (bmpAfterCrop == null || !bmpAfterCrop.isValid())
        {
            throw TException.invalidParamException();
        }
        if (dst == null || !dst.isValid())
        {
            throw TException.invalidParamException();
        }
        int ret = nativeProcessForSave(bmpAfterCrop, dst);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Begins a stroke at point; native code fills the returned rectangle, which is a new TRect on
     * each call.
     */
    public TRect startDraw(TPoint point) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (point == null)
        {
            throw TException.invalidParamException();
        }
        TRect rect = new TRect();
        int ret = nativeStartDraw(point, rect);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return rect;
    }

    /**
     * Continues the stroke to point, returning a new rectangle filled by native code, as startDraw
     * does.
     */
    public TRect drawTo(TPoint point) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (point == null)
        {
            throw TException.invalidParamException();
        }
        TRect rect = new TRect();
        int ret = nativeDrawTo(point, rect);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return rect;
    }

    /**
     * Ends the stroke at point; Java keeps no stroke state between the three draw calls.
     */
    public TRect endDraw(TPoint point) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (point == null)
        {
            throw TException.invalidParamException();
        }
        TRect rect = new TRect();
        int ret = nativeEndDraw(point, rect);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return rect;
    }

    /**
     * An unknown tool id throws invalidParamException without reaching native code.
     */
    public void selectTools(int tool) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (tool != TOOLS_BASE && tool != TOOLS_EFFECT_DRAW && tool != TOOLS_FOCUS)
        {
            throw TException.invalidParamException();
        }
        int ret = nativeSelectTools(tool);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setRotation(int degree) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetRotation(degree);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Any int is forwarded; the FLIP_ constants are the named values, and a rejection can only
     * come back as a nonzero native status.
     */
    public void setFlip(int flip) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetFlip(flip);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Only null is rejected in Java; the rectangle is not checked against the image size here.
     */
    public void setCropRect(TRect cropRect) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (cropRect == null)
        {
            throw TException.invalidParamException();
        }
        int ret = nativeSetCropRect(cropRect);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setPaintColorAndThickness(int color, int thickness) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetPaintColorAndThickness(color, thickness);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setPaintMosaicSize(int size) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetPaintMosaicSize(size);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Only position is null-checked; style and radius pass through unchanged.
     */
    public void setFocusParam(int style, int radius, TPoint position) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (position == null)
        {
            throw TException.invalidParamException();
        }
        int ret = nativeSetFocusParam(style, radius, position);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setFocusBlurSize(int size) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetFocusBlurSize(size);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setFocusAlpha(int alpha) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        int ret = nativeSetFocusAlpha(alpha);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Fields are sent as given, with no range checks in Java.
     */
    public void setPhotoEnhanceParam(TPhotoFixParam paramValues) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (paramValues == null)
        {
            throw TException.invalidParamException();
        }
        int ret = nativeSetPhotoEnhanceParam(paramValues);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    public void setSkinBrightParam(TSkinBrightParam params) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        if (params == null)
        {
            throw TException.invalidParamException();
        }
        int ret = nativeSetSkinBrightParam(params);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
    }

    /**
     * Builds a new TPhotoFixParam on each call for native code to fill; on a nonzero status it is
     * discarded and an exception thrown.
     */
    public TPhotoFixParam getPhotoEnhanceParam() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        TPhotoFixParam param = new TPhotoFixParam();
        int ret = nativeGetPhotoEnhanceParam(param);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return param;
    }

    /**
     * Same pattern as getPhotoEnhanceParam, for the skin brightening values.
     */
    public TSkinBrightParam getSkinBrightParam() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        TSkinBrightParam param = new TSkinBrightParam();
        int ret = nativeGetSkinBrightParam(param);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return param;
    }

    /**
     * Returns the output size as a new TSize filled in by native code.
     */
    public TSize getOutSize() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.notInitException();
        }
        TSize bmpSize = new TSize();
        int ret = nativeGetOutSize(bmpSize);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }
        return bmpSize;
    }

    /**
     * 此函数用于释放内存
     */
    public void unInit()
    {
        // Native teardown runs only when a session exists, and the source reference is dropped in
        // either case.
        if (mNativeHandle != 0)
        {
            nativeUninit();
        }
        mSrcBitmap = null;
    }
}
