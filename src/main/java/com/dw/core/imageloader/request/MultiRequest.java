/*
 * Collects several image load requests in one object and sends each of them to one shared target,
 * tagged with its list position. The loadBitmap, loadBitmaps and loadVideoThumbnail(s) methods
 * build Request2 objects, taking pooled ones from the RequestManager before creating new ones, and
 * add them through append. scaleAll and the fit*All methods change only the requests already in
 * the list, so they must be called after the loads they should affect. into wraps each entry in a
 * MultiTarget that carries its index, runs it on the manager and then passes this object to
 * recycleRequest.
 */
package com.dw.core.imageloader.request;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.Style;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.MultiTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRequest implements IRequest {
    // 存放请求的列表
    private List<Request2> requests;

    private RequestManager manager;

    MultiRequest(RequestManager manager) {
        this.manager = manager;
        // A synchronized list with room for nine entries at the start; it grows past that as
        // needed.
        this.requests = Collections.synchronizedList(new ArrayList<>(9));
    }

    /**
     * 加载网络 / SD卡 文件 / assets文件
     *
     * @param uriStr  文件地址
     * @param request 请求标志
     */
    public Request2 loadBitmap(String uriStr, int request) {
        return loadBitmap(Uri.parse(uriStr), request);
    }

    public Request2 loadBitmap(File file, int request) {
        return loadBitmap(Uri.fromFile(file), request);
    }

    /**
     * 加载 contentProvider 文件
     *
     * @param uri     contentProvider 文件地址
     * @param request 附加属性
     */
    public Request2 loadBitmap(Uri uri, int request) {
        // Uses a pooled Request2 when the manager returns one and builds a new one otherwise; in
        // both cases the uri and tag are overwritten.
        Request2 request2 = manager.takeReusableRequest(Request2.class);
        if (request2 == null) {
            request2 = new Request2(manager);
        }
        request2.setUri(uri);
        // A tag of 0 is replaced with a generated tag inside append.
        request2.setRequestTag(request);

        append(request2);
        return request2;
    }

    /**
     * 加载 android res 文件
     *
     * @param resId resId 文件地址
     */
    public Request2 loadBitmap(int resId, int requestTag) {
        Resources r = SimpleImageLoader.getApplicationContext().getResources();
        try {
            Uri uri = Uri.parse("android.resource" + "://" +
                    r.getResourcePackageName(resId) + '/' +
                    r.getResourceTypeName(resId) + '/' +
                    r.getResourceEntryName(resId));
            return loadBitmap(uri, requestTag);
        } catch (Resources.NotFoundException e) {
            Log.w("Request", "Received invalid resource id: " + resId, e);
        }

        // An unknown id appends nothing here and returns null, while loadBitmaps(int[], int[])
        // appends an empty request for it instead.
        return null;
    }

    /**
     * 加载网络 / SD卡 文件 / assets文件
     * 注意 uris 和 requestTags 的个数要相同
     *
     * @param uris        文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadBitmaps(String[] uris, int[] requestTags) {
        // A null or empty array adds nothing and returns this, so chained calls still work.
        if (uris == null || uris.length <= 0) {
            return this;
        }

        for (int i = 0; i < uris.length; i++) {
            Request2 request2 = manager.takeReusableRequest(Request2.class);
            if (request2 == null) {
                request2 = new Request2(manager);
            }
            // An empty string still adds a request, only without a uri, so each position in the
            // list still matches the same position in uris.
            if (!TextUtils.isEmpty(uris[i])) {
                request2.setUri(Uri.parse(uris[i]));
            }

            // When requestTags is shorter than uris, the remaining requests get generated tags: 3
            // uris with tags {7} give tag 7 and then two generated tags.
            if (i >= requestTags.length) {
                request2.setRequestTag(RequestManager.generateRequestTag());
            } else {
                request2.setRequestTag(requestTags[i]);
            }

            append(request2);
        }

        return this;
    }

    /**
     * 加载 contentProvider 文件
     * 注意 uris 和 requestTags 的个数要相同
     *
     * @param uris        contentProvider 文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadBitmaps(Uri[] uris, int[] requestTags) {
        if (uris == null || uris.length <= 0) {
            return this;
        }

        for (int i = 0; i < uris.length; i++) {
            Request2 request2 = manager.takeReusableRequest(Request2.class);
            if (request2 == null) {
                request2 = new Request2(manager);
            }
            // A null element still adds a request without a uri, which keeps list indexes aligned
            // with the array.
            if (uris[i] != null) {
                request2.setUri(uris[i]);
            }

            if (i >= requestTags.length) {
                request2.setRequestTag(RequestManager.generateRequestTag());
            } else {
                request2.setRequestTag(requestTags[i]);
            }

            append(request2);
        }

        return this;
    }

    /**
     * 加载 SD卡 文件
     * 注意 uris 和 requestTags 的个数要相同
     *
     * @param uris        文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadBitmaps(File[] uris, int[] requestTags) {
        if (uris == null || uris.length <= 0) {
            return this;
        }

        for (int i = 0; i < uris.length; i++) {
            Request2 request2 = manager.takeReusableRequest(Request2.class);
            if (request2 == null) {
                request2 = new Request2(manager);
            }
            // Null files follow the same alignment rule: the request is appended without a uri.
            if (uris[i] != null) {
                request2.setUri(Uri.fromFile(uris[i]));
            }

            if (i >= requestTags.length) {
                request2.setRequestTag(RequestManager.generateRequestTag());
            } else {
                request2.setRequestTag(requestTags[i]);
            }

            append(request2);
        }

        return this;
    }

    /**
     * 加载 android res 文件
     * 注意 redIds 和 requestTags 的个数要相同
     *
     * @param redIds      文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadBitmaps(int[] redIds, int[] requestTags) {
        if (redIds == null || redIds.length <= 0) {
            return this;
        }

        Resources r = SimpleImageLoader.getApplicationContext().getResources();
        // An invalid id is logged and a request without a uri is appended in its place, so list
        // positions stay aligned with redIds. The tag is taken from requestTags at that position.
        for (int i = 0; i < redIds.length; ++i) {
            int resId = redIds[i];
            Request2 request2;
            try {
                Uri uri = Uri.parse("android.resource" + "://" +
                        r.getResourcePackageName(resId) + '/' +
                        r.getResourceTypeName(resId) + '/' +
                        r.getResourceEntryName(resId));
                // The pooled request is taken only after the uri has been built, so a bad id does
                // not take one from the pool; a new Request2 takes its place instead.
                request2 = manager.takeReusableRequest(Request2.class);
                if (request2 == null) {
                    request2 = new Request2(manager);
                }
                request2.setUri(uri);
            } catch (Resources.NotFoundException e) {
                Log.w("Request", "Received invalid resource id: " + resId, e);
                request2 = new Request2(manager);
            }
            if (i >= requestTags.length) {
                request2.setRequestTag(RequestManager.generateRequestTag());
            } else {
                request2.setRequestTag(requestTags[i]);
            }

            append(request2);
        }

        return this;
    }

    /**
     * 加载 加载 url 的视频缩略图
     *
     * @param uriStr  視頻文件地址
     * @param request 附加属性
     */
    public Request2 loadVideoThumbnail(String uriStr, int request) {
        return loadVideoThumbnail(Uri.parse(uriStr), request);
    }

    /**
     * 加载 加载 contentProvider 的视频缩略图
     *
     * @param uri     視頻文件地址
     * @param request 附加属性
     */
    public Request2 loadVideoThumbnail(Uri uri, int request) {
        Request2 request2 = manager.takeReusableRequest(Request2.class);
        if (request2 == null) {
            request2 = new Request2(manager);
        }
        request2.setUri(uri);
        request2.setRequestTag(request);

        append(request2);
        return request2;
    }

    /**
     * 加载 加载 url 的视频缩略图
     * 注意 uris 和 requestTags 的个数要相同
     *
     * @param uris        視頻文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadVideoThumbnails(String[] uris, int[] requestTags) {
        // Every element is parsed as given, with no empty-string check like the one in
        // loadBitmaps.
        if (uris != null && uris.length > 0) {
            for (int i = 0; i < uris.length; i++) {
                Request2 request2 = manager.takeReusableRequest(Request2.class);
                if (request2 == null) {
                    request2 = new Request2(manager);
                }
                request2.setUri(Uri.parse(uris[i]));

                if (i >= requestTags.length) {
                    request2.setRequestTag(RequestManager.generateRequestTag());
                } else {
                    request2.setRequestTag(requestTags[i]);
                }

                append(request2);
            }
        }

        return this;
    }

    /**
     * 加载 加载 contentProvider 的视频缩略图
     * 注意 uris 和 requestTags 的个数要相同
     *
     * @param uris        視頻文件地址
     * @param requestTags 附加属性的数组
     */
    public MultiRequest loadVideoThumbnails(Uri[] uris, int[] requestTags) {
        if (uris != null && uris.length > 0) {
            for (int i = 0; i < uris.length; i++) {
                Request2 request2 = manager.takeReusableRequest(Request2.class);
                if (request2 == null) {
                    request2 = new Request2(manager);
                }
                // Elements are set as given, null included.
                request2.setUri(uris[i]);

                if (i >= requestTags.length) {
                    request2.setRequestTag(RequestManager.generateRequestTag());
                } else {
                    request2.setRequestTag(requestTags[i]);
                }

                append(request2);
            }
        }

        return this;
    }

    /**
     * 增加请求
     *
     * @param request2 图片加载请求
     */
    public MultiRequest append(Request2 request2) {
        // A null request is ignored. A tag of 0 means unset, the value that Request2.unInit
        // restores, so a fresh tag is generated for it; any other tag is kept.
        if (request2 != null) {
            if (request2.getRequestTag() == 0) {
                request2.setRequestTag(RequestManager.generateRequestTag());
            }
            requests.add(request2);
        }
        return this;
    }

    public MultiRequest append(Request2 request2, int requestTag) {
        if (request2 != null) {
            // This overload always overwrites the tag, even with 0.
            request2.setRequestTag(requestTag);
            requests.add(request2);
        }
        return this;
    }

    /**
     * 图片缩放
     *
     * @param scale 缩放尺寸
     */
    public MultiRequest scaleAll(float scale) {
        // Only requests already in the list are changed; requests appended later keep their own
        // scale.
        if (requests != null) {
            for (Request2 request2 : requests) {
                request2.setScale(scale);
            }
        }

        return this;
    }

    /**
     * 支持图片自适应
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public MultiRequest fitInAll(int width, int height) {
        if (requests != null) {
            for (Request2 request2 : requests) {
                // Each request's style field is replaced, so a shape set earlier through circle or
                // round on that request is no longer held by it.
                request2.setStyle(Style.fitInStyle());
                request2.setWidth(width);
                request2.setHeight(height);
            }
        }

        return this;
    }

    /**
     * 支持图片自适应
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public MultiRequest fitOutAll(int width, int height) {
        if (requests != null) {
            for (Request2 request2 : requests) {
                request2.setStyle(Style.fitOutStyle());
                request2.setWidth(width);
                request2.setHeight(height);
            }
        }

        return this;
    }

    /**
     * 支持图片自适应
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public MultiRequest fitTopAll(int width, int height) {
        if (requests != null) {
            for (Request2 request2 : requests) {
                request2.setStyle(Style.fitTopStyle());
                request2.setWidth(width);
                request2.setHeight(height);
            }
        }

        return this;
    }

    /**
     * 加载图片
     *
     * @param target Target
     */
    public void into(ITarget<?> target) {
        if (requests != null && requests.size() > 0) {
            // The size is read once, and the loop index i is given to each MultiTarget so it
            // carries the position of its request in the list.
            int requestSize = requests.size();
            for (int i = 0; i < requestSize; i++) {
                Request2 request2 = requests.get(i);
                if (request2 != null) {
                    // A pooled MultiTarget is re-pointed at the shared target and index i;
                    // otherwise a new one is built with them.
                    MultiTarget multiTarget = manager.getReUseTarget(MultiTarget.class);
                    if (multiTarget == null) {
                        multiTarget = new MultiTarget(manager, target, i);
                    } else {
                        multiTarget.setTarget(target, i);
                    }

                    request2.setTarget(multiTarget);
                    // Each request is handed to manager.run separately.
                    manager.run(request2);
                }
            }
        }
        // Reached even when the list is empty, so every into call passes this object to
        // recycleRequest.
        manager.recycleRequest(this);
    }

    @Override
    public void unInit() {
        // Only the list is cleared; the manager reference stays, so the object can collect
        // requests again.
        if (requests != null) {
            requests.clear();
        }
    }
}
