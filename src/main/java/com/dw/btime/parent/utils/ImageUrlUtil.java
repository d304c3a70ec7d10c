/*
 * Builds the local cache path for an audio file from its id, its secret and the last segment of
 * its url.
 */
package com.dw.btime.parent.utils;

import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;

import java.util.Locale;

public class ImageUrlUtil extends DWImageUrlUtil{

    /**
     * 获取音频的缓存地址
     */
    public static String getAudioCacheFilename(LibAudio audio) {
        // Any missing field, or a url without a slash, yields null. Example: id 12 and a url
        // ending in /a/b.mp3 give "/12_<secret>_b.mp3".
        if(audio == null || audio.getId() == null || audio.getSecret() == null || audio.getUrl() == null)
            return null;

        String url = audio.getUrl();

        int idx = url.lastIndexOf("/");
        if(idx < 0)
            return null;
        String fileName = url.substring(idx + 1, url.length());
        return ImageUrlImpl.getFileCacheFullPath(null,
                String.format(Locale.getDefault(), "/%d_%s_%s", audio.getId(), audio.getSecret(), fileName));
    }
}
