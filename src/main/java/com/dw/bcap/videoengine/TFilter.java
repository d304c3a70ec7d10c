/*
 * Wraps a native filter object created from a TFilterData plus an integer ID, and later tuned
 * through property keys and a time range. After init succeeds, the object can be handed to
 * TAssembler.insertFilter. The intensity and blend-mode setters are shortcuts into setProperty
 * with fixed keys. The getters differ in how they fail: getFilterIntensity falls back to 0, while
 * getProperty throws.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;

/*
 * TFilter类：滤镜将作用于视频画面。
 */
public final class TFilter {
    private long mNativeHandle; // native对象句柄

    private static final int FILTER_PROP_BASE = 256;
    /**
     * With a base of 256, the intensity key is 257 and the blend-mode key is 258.
     */
    public static final int FILTER_PROP_INTENSITY = FILTER_PROP_BASE + 1;  // 滤镜强度
    public static final int FILTER_PROP_BLENDMODE = FILTER_PROP_BASE + 2;   // 滤镜模式

    /**
     * 获取滤镜强度
     *
     * @return 滤镜强度
     */
    public int getFilterIntensity(int property){
        if(0 == mNativeHandle)
            return 0;
        Integer value = (Integer)nativeGetProperty(property);
        if(value == null)
            return 0;
        return value.intValue();
    }

    /**
     * 获取滤镜属性
     *
     * @param property 滤镜属性
     * @return 属性值
     * @see com.dw.btve.common.TException
     */
    public Object getProperty(int property) throws TException {
        if(0 == mNativeHandle){
            throw  TException.notInitException();
        }
        Object value;
        value = nativeGetProperty(property);
        // A null from native code is treated as an error and thrown as a code-less TException, so
        // this method never returns null.
        if(value == null){
            throw TException.exception();
        }
        return value;
    }

    /**
     * 初化对象
     *
     * @param filterData 滤镜数据 @param id 滤镜ID
     * @see com.dw.btve.common.TException
     */
    public void init(TFilterData filterData,int id) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        if (filterData == null) {
            throw TException.invalidParamException();
        }
        // The id is passed through unchecked. Only filterData is required to be non-null.
        nativeInit(filterData,id);

        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /**
     * 设置滤镜强度
     *
     * @param value 滤镜强度
     * @see com.dw.btve.common.TException
     */
    public void setFilterIntensity(int value) throws TException {
        // The int is autoboxed to Integer before going through setProperty, so the same
        // not-initialised and status checks apply.
        setProperty(FILTER_PROP_INTENSITY,value);
    }

    /**
     * 设置滤镜模式
     *
     * @param value 滤镜模式
     */
    public void setFilterBlendMode(int value) throws TException {
        setProperty(FILTER_PROP_BLENDMODE,value);
    }
    /**
     * 设置属性值
     *
     * @param property 滤镜属性
     * @param value 属性值
     * @see com.dw.btve.common.TException
     */
    public void setProperty(int property, Object value) throws TException {
        if(0 == mNativeHandle){
            throw  TException.notInitException();
        }
        if(value == null){
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeSetProperty(property,value);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /**
     * 设置滤镜范围
     * @param range 范围
     * @see com.dw.btve.common.TException
     */
    public void setRange(TRange range) throws TException{
        if(0 == mNativeHandle){
            throw TException.notInitException();
        }
        if(range == null){
            throw TException.invalidParamException();
        }
        // The range is handed to native code as-is; its bounds are not checked in Java.
        int ufieldResault = nativeSetRange(range);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

    /**
     * 反初化对象
     */
    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    /* Native方法定义区 */
    native void nativeInit(TFilterData data,int id);
    native void nativeUnInit();
    native int nativeSetRange(TRange range);

    native Object nativeGetProperty(int property);
    native int nativeSetProperty(int property, Object val);
}
