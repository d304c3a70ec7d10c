/*
 * Helpers that build audio file paths and format play times.
 */
package com.dw.btime.config.music;

import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class MusicUtils {

    /**
     * Returns null when url or title is empty or when the url has no audio type. Otherwise it
     * returns dir/title_size plus suffix; for example, title "song", size 3 and suffix ".mp3" give
     * "song_3.mp3".
     */
    public static String getAudioFilename(int size, String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return null;
        }

        String suffix = FileUtils.getAudioType(url);
        if (TextUtils.isEmpty(suffix)) {
            return null;
        }

        try {
            File dir = new File(FileConfig.getBBmusicFileDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FileConfig.getBBmusicFileDir() + File.separator + title + "_" + size + suffix;
    }

    /**
     * Takes milliseconds and drops any leftover fraction of a second. For 3725000, seconds is
     * 3725, hours 1 and minutes 2, which gives "01:02:05"; 65000 gives "01:05". A negative input
     * returns "".
     */
    public static String getDurationString(long duration) {
        String durationString = "";
        if (duration >= 0) {
            long minutes, hours, seconds;
            seconds = duration / 1000L;
            minutes = seconds % 3600L / 60L;
            hours = seconds / 3600L;
            seconds = seconds % 60L;
            if (hours > 0L) {
                durationString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                durationString = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            }
        }

        return durationString;
    }
}
