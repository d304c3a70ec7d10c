/*
 * Contract for starting a share of a ShareObject from a Context.
 */
package com.dw.share.impl;

import android.content.Context;

import com.dw.share.ShareObject;

/**
 * 调起分享接口
 */
public interface IShare {

    void share(Context context, ShareObject shareObject);
}
