/*
 * Decides whether a local video must be transcoded before use. It matches the video's dimensions
 * to a size level from the bitrate list held in ConfigSp. It then compares either pixel area or
 * the file's measured bitrate against that level. findMaxVideoSizeLevel supplies the level,
 * falling back to a 960x540, 1280000 default when no list entry applies.
 */
package com.dw.btime.config.video;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;

import java.util.List;

public class VideoConfig {
    public static final int DEFAULT_VIDEO_WIDTH = 960;
    public static final int DEFAULT_VIDEO_HEIGHT = 540;
    public static final int DEFAULT_VIDEO_BITRATE = 1280000;

    public static boolean autoSync = false;

    /**
     * 视频是否需要转码处理
     */
    public static boolean needVideoSplitter(LocalFileData fileItem) {
        if (fileItem == null) return false;
        int fileType = FileUtils.getMediaType(fileItem.getSrcFilePath());
        // A file with no video mode is never treated as needing transcoding, whatever its type.
        if (fileItem.getVideoMode() == null) return false;
        int videoMode = fileItem.getVideoMode();
        // media type 3 is video
        if (fileType == 3) {
            Integer videoWidth = fileItem.getWidth();
            Integer videoHeight = fileItem.getHeight();
            if (videoWidth == null || videoHeight == null) return true; //信息有误，按照需要转码处理
            // Width and height are known to be non-null here, so the level lookup always gets real
            // dimensions.
            ClientVideoBitrateData videoBitrateData = findMaxVideoSizeLevel(videoWidth, videoHeight);
            // Mode 1 compares pixel areas only. For example, a 960x540 level gives 518400 and a
            // 1920x1080 file gives 2073600, so that file needs transcoding; an equal or smaller
            // area does not.
            if (videoMode == 1) {
                long videoSize = V.toInt(videoBitrateData.getWidth()) * V.toInt(videoBitrateData.getHeight());
                long localVideoSize = videoWidth * videoHeight;
                return videoSize < localVideoSize ? true : false;
            } else if (videoMode == 3 || videoMode == 4
                || videoMode == 6) {
                // Modes 3, 4 and 6 skip transcoding regardless of size or bitrate.
                return false;
            } else {
                // Any other mode probes the file itself. If the probe fails, or the measured
                // bitrate exceeds the level's, the file is treated as needing transcoding.
                TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(fileItem.getSrcFilePath());
                if (mediaInfo == null ||
                    mediaInfo.mVideoBitrate > V.toInt(videoBitrateData.getVideoBitrate())) {
                    return true;
                }
            }
        }
        // Reached by non-video files and by other-mode videos within the level's bitrate.
        return false;
    }

    /**
     * Walks the levels in list order and returns the first whose limiting side the source reaches.
     * If none does, the last entry is returned when usable, otherwise a fresh default level. A
     * list entry is returned as stored, in its own orientation.
     */
    public static ClientVideoBitrateData findMaxVideoSizeLevel(int width, int height) {
        List<ClientVideoBitrateData> videoBitrateDataList = ConfigSp.getInstance().getVideoBitrateList();
        ClientVideoBitrateData videoBitrateData = new ClientVideoBitrateData();
        videoBitrateData.setWidth(DEFAULT_VIDEO_WIDTH);
        videoBitrateData.setHeight(DEFAULT_VIDEO_HEIGHT);
        videoBitrateData.setVideoBitrate(DEFAULT_VIDEO_BITRATE);
        // An absent or empty list, or a non-positive width or height, yields the 960x540 default.
        if (videoBitrateDataList == null || videoBitrateDataList.isEmpty() ||
            width <= 0 || height <= 0) return videoBitrateData;
        for (int i = 0; i < videoBitrateDataList.size(); i++) {
            ClientVideoBitrateData videoBitrateData1 = videoBitrateDataList.get(i);
            // Entries lacking width or height are skipped. If the last entry is skipped, the loop
            // ends and the default is returned.
            if (videoBitrateData1 == null || videoBitrateData1.getWidth() == null || videoBitrateData1.getHeight() == null) {
                continue;
            }
            // Source and level are both normalised to landscape (long side first), so portrait and
            // landscape videos match the same levels.
            int widthBits = Math.max(width, height);
            int heightBits = Math.min(width, height);
            int videoBitrateWidth = videoBitrateData1.getWidth();
            int videoBitrateHeight = videoBitrateData1.getHeight();
            if (videoBitrateHeight > videoBitrateWidth) {
                int cache = videoBitrateHeight;
                videoBitrateHeight = videoBitrateWidth;
                videoBitrateWidth = cache;
            }

            float ratio1 = widthBits * 1.0f / heightBits;
            float ratio = videoBitrateWidth * 1.0f / videoBitrateHeight;
            // If the source's aspect ratio is at least the level's, its long side limits;
            // otherwise its short side does. For example, 1080x1920 becomes 1920x1080 (ratio
            // 1.78); against a 1280x720 level (ratio 1.78) it takes this branch, and 1920 >= 1280
            // returns that level.
            if (ratio1 >= ratio) {
                if (widthBits >= videoBitrateWidth) {
                    return videoBitrateData1;
                } else if (i == videoBitrateDataList.size() - 1) {
                    return videoBitrateData1;
                }
            } else {
                if (heightBits >= videoBitrateHeight) {
                    return videoBitrateData1;
                } else if (i == videoBitrateDataList.size() - 1) {
                    return videoBitrateData1;
                }
            }
        }
        return videoBitrateData;
    }

}
