/*
 * Builds the cache file path for a chapter's audio inside the music directory.
 */
package com.dw.btime.config.music;

import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class BaseMusicItemFactory {
    /**
     * The file name is the MD5 of the url, and the suffix comes from the url's audio type or falls
     * back to ".mp3". An empty url returns "".
     */
    public static String generateCachedChapterPath(String url, long kid, long id, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String suffix = FileUtils.getAudioType(url);
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".mp3";
        }
        try {
            File dir = new File(FileConfig.getBBmusicFileDir());
            // A failure while creating the directory is only printed, and the path is still
            // returned.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String md5DigestPathName;
        try {
            MD5Digest digest = new MD5Digest();
            md5DigestPathName = digest.md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5, kid 5, id 7 and name "a" give the name "5_7_a", so the path ends in
            // "5_7_a.mp3".
            md5DigestPathName = String.format(Locale.getDefault(), "%s_%s_%s", kid, id, name);
        }

        return FileConfig.getBBmusicFileDir() + File.separator + md5DigestPathName + suffix;
    }

}
