/*
 * Describes one media file to load or show. It records where the file comes from (url for http
 * sources, gsonData for others), its size, fit mode, load flags, and the key of the row it belongs
 * to. setData sorts an incoming string into url or gsonData. viewTag marks whether the file
 * belongs to the content or the comment area.
 */
package com.dw.btime.base_library.base;

import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

public class FileItem {

    public String url;
    public Object fileData;//内存数据
    public int startPos;//开始位置
    public int endPos;//结束位置
    public boolean isThumb = true;
    /**
     * Stays 2 unless a constructor passes another value.
     */
    public int fitType = 2;

    public int duration;//播放时间，单位：毫秒
    public int displayHeight;//显示的高度，单位：像素
    public int displayWidth;//显示的宽度，单位：像素
    public String gsonData;//非http的数据，如本地文件地址
    public int fileSize;//文件大小，单位：byte

    public String viewTag = CONTENT;//可以存放text等数据标识
    public boolean isVideo;//数据是否为视频
    public boolean isAvatar;//数据是否是头像
    public boolean local;//是否是本地内存中的资源
    public boolean allowRetry = true;//是否允许重试请求
    public boolean isSquare;//是否方形图
    public boolean isSkipMemory = false;//加载时是否不缓存内存
    public int loadState;//文件使用状态
    public int index;//itemIndex
    public long dateToken;//更新时间戳
    public Uri uri;//本地视频地址
    public RectF rectF;
    public String cachedFile;//缓存文件地址
    public String smallerCacheFile;//缓存压缩文件地址
    public String existedFile;//内存文件地址
    public String existedFileType;//内存文件类型
    public long id;//文件或者其他作为键值
    public Object loadTag;//标记数据
    public int requestTag;//相同的url指定不同的requestTag
    public int itemType;
    public String key;
    public int mediaW, mediaH;
    public boolean needOri;
    public boolean isWebP;
    public static final String COMMENT = "comment";
    public static final String CONTENT = "content";

    public FileItem(int itemType, int fitType) {
        // Only this constructor makes its own key from the nanosecond clock; the others take the
        // key they are given.
        this.key = String.valueOf(System.nanoTime());
        this.itemType = itemType;
        this.fitType = fitType;
    }

    /**
     * 作用于构造对象实现对FileItem赋值
     */
    public FileItem(int itemType, int index, int fitType, String key) {
        this(itemType, index, fitType, key, 0);
    }

    public FileItem(int itemType, int index, int fitType, String key, long id) {
        this.itemType = itemType;
        this.index = index;
        this.fitType = fitType;
        this.key = key;
        this.id = id;
    }

    public FileItem(int itemType, int index, String key) {
        // Same as the four-argument form with fitType 2 and id 0.
        this(itemType, index, 2, key, 0);
    }

    public void setData(String data) {
        // Example: "http" in upper case with leading spaces still counts as a url, while a local
        // path or null goes to gsonData.
        if (isUrlRes(data)) {
            url = data;
        } else {
            gsonData = data;
        }
    }

    public static boolean isUrlRes(String data) {
        // Only the prefix is checked, so any text starting with http matches, and setData stores
        // the original untrimmed string.
        if (!TextUtils.isEmpty(data) && data.trim().toLowerCase().startsWith("http")) {
            return true;
        }
        return false;
    }

    public static boolean isComment(String viewTag) {
        return TextUtils.equals(viewTag, COMMENT);
    }

    public static boolean isContent(String viewTag) {
        return TextUtils.equals(viewTag, CONTENT);
    }
}
