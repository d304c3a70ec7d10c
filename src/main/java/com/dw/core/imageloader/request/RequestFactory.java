/*
 * Builds Request2 objects for a target from a resource id, a file, a string or a Uri, taking
 * pooled requests and MultiTargets from the RequestManager before creating new ones. Every
 * createNormalRequest overload ends in the Uri form, which sets uri, target, style, size and
 * thumbnail flag. Requests are returned without being run.
 */
package com.dw.core.imageloader.request;

import android.content.res.Resources;
import android.net.Uri;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.Style;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.MultiTarget;
import com.dw.core.utils.UriUtils;

import java.io.File;

public class RequestFactory {

    // 通过 resId 创建请求
    public static Request2 createNormalRequest(RequestManager manager, int resId, BaseTarget<?> target) {
        // Width 0, height 0 and the normal style are the defaults here, so the thumbnail flag ends
        // up false.
        return createNormalRequest(manager, resId, target, 0, 0, Style.normalStyle());
    }

    public static Request2 createNormalRequest(RequestManager manager, int resId, BaseTarget<?> target,
                                               int width, int height, Style style) {
        Resources resources = SimpleImageLoader.getApplicationContext().getResources();
        // Thumbnail is on only when both sides are nonzero: 100 by 200 gives true, and 100 by 0
        // gives false.
        return createNormalRequest(manager, UriUtils.getResIdUri(resources, resId), target, width, height, width != 0 && height != 0, style);
    }

    // 通过 file 创建请求
    public static Request2 createNormalRequest(RequestManager manager, File f, BaseTarget<?> target) {
        return createNormalRequest(manager, f, target, 0, 0, Style.normalStyle());
    }

    public static Request2 createNormalRequest(RequestManager manager, File f, BaseTarget<?> target, int width, int height, Style style) {
        // File requests use the same thumbnail rule as resource ids.
        return createNormalRequest(manager, Uri.fromFile(f), target, width, height, width != 0 && height != 0, style);
    }

    // 通过 String 创建请求
    public static Request2 createNormalRequest(RequestManager manager, String str, BaseTarget<?> target,
                                               int width, int height, boolean thumbnail) {
        return createNormalRequest(manager, str, target, width, height, thumbnail, Style.normalStyle());
    }

    public static Request2 createNormalRequest(RequestManager manager, String str, BaseTarget<?> target,
                                               int width, int height, boolean thumbnail, Style style) {
        return createNormalRequest(manager, Uri.parse(str), target, width, height, thumbnail, style);
    }

    // 通过 uri 创建请求
    public static Request2 createNormalRequest(RequestManager manager, Uri uri, BaseTarget<?> target,
                                               int width, int height, boolean thumbnail, Style style) {
        // Fields not set here, such as cache flags and the tag, keep their current values, which
        // are the declared defaults for a new request.
        Request2 request2 = obtainRequest(manager);
        request2.setUri(uri);
        request2.setTarget(target);
        request2.setStyle(style);
        request2.setWidth(width);
        request2.setHeight(height);
        request2.setThumbnail(thumbnail);
        return request2;
    }

    // 通过请求创建 MultiTarget
    public static Request2 createMultiRequest(RequestManager manager, Uri uri, ITarget<?> target, int index,
                                              int width, int height, boolean thumbnail, Style style) {
        Request2 request2 = obtainRequest(manager);
        request2.setUri(uri);

        // The MultiTarget is bound to target and index only after it is obtained, so a pooled one
        // drops its previous binding.
        MultiTarget multiTarget = obtainMultiTarget(manager);
        multiTarget.setTarget(target, index);
        request2.setTarget(multiTarget);

        request2.setStyle(style);
        request2.setWidth(width);
        request2.setHeight(height);
        request2.setThumbnail(thumbnail);
        return request2;
    }

    private static Request2 obtainRequest(RequestManager manager) {
        // A pooled request is used first; a new one is built only when the manager has none.
        Request2 request2 = manager.takeReusableRequest(Request2.class);
        return request2 == null ? new Request2(manager) : request2;
    }

    private static MultiTarget obtainMultiTarget(RequestManager manager) {
        MultiTarget multiTarget = manager.getReUseTarget(MultiTarget.class);
        // New MultiTargets are built with the manager alone, and createMultiRequest binds them to
        // a target afterwards.
        return multiTarget == null ? new MultiTarget(manager) : multiTarget;
    }
}
