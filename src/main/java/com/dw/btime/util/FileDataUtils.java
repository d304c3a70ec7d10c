/*
 * Trims local videos with the bundled ffmpeg wrapper, and also offers an H.265 check and a
 * background image download. Both clip methods build the same argument list: seek to the start
 * position, limit the duration, copy the video stream, keep AAC audio or re-encode other audio to
 * 24k AAC, carry over the creation time, then run it through TFFWrapper. clipVideo reports only
 * success, catches exceptions and gives up when media info cannot be read. clipVideoWithException
 * returns the raw result code, lets exceptions propagate, and retries with the source path before
 * failing with -2.
 */
package com.dw.btime.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.core.utils.V;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;

import java.util.ArrayList;
import java.util.List;

public class FileDataUtils extends com.dw.btime.module.qbb_fun.utils.FileDataUtils {
    final private static String logTag = FileDataUtils.class.getSimpleName();
    /**
     * A null fd returns false rather than throwing.
     */
    public static boolean isH265(FileData fd) {
        // 2005: H.265 video file type
        if (fd != null && V.ti(fd.getFileType()) == 2005) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean clipVideo(LocalFileData videoData, final String outputPath) {
        // Stays -1 when videoData is null or an exception is thrown, so the method then returns
        // false.
        int res = -1;
        try {
            if (videoData != null) {
                String type = videoData.getExistFilePath();
                List<String> list = new ArrayList<>();
                list.add("ffmpeg");

                list.add("-y");

                // Positions are in milliseconds and a missing value counts as 0.
                int startPos = videoData.getVideoStartPos() != null ? videoData.getVideoStartPos() : 0;
                int endPos = videoData.getVideoEndPos() != null ? videoData.getVideoEndPos() : 0;
                int preKeyFrame = Utils.getKeyFrame(type, startPos, endPos, true);
                // Duration runs from the key frame Utils.getKeyFrame finds to endPos, not from
                // startPos; e.g. start 3000, end 8000, key frame 2000 gives "-t 6.0" with "-ss
                // 3.0".
                float clipDuration = ((float)(endPos - preKeyFrame)) / 1000.f;
                // When endPos is not past the key frame, such as a missing end position of 0, both
                // -ss and -t are left out and the whole file is processed.
                Boolean clipped = ((endPos - preKeyFrame) > 0);

                if (clipped) {
                    // Placed before -i, so ffmpeg seeks in the input rather than decoding up to
                    // the start.
                    list.add("-ss");
                    list.add(String.valueOf(startPos / 1000.f));
                }
                list.add("-i");
                list.add(type);

                if (clipped) {
                    list.add("-t");
                    list.add(String.valueOf(clipDuration));
                }

                list.add("-c:v");
                list.add("copy");
                list.add("-avoid_negative_ts");
                list.add("make_zero");

                TMediaInfo mediaMetadataRetriever = Utils.getMediaInfo(type);
                // Fails before ffmpeg runs, because the audio codec and creation time below come
                // from this media info.
                if (mediaMetadataRetriever == null)
                    return  false;

                // 86018: FFmpeg's AAC codec id, audio is copied as is
                if (mediaMetadataRetriever.mAudioCodec != 86018) {
                    list.add("-c:a");
                    list.add("libfdk_aac");
                    list.add("-b:a");
                    list.add("24k");
                } else {
                    list.add("-c:a");
                    list.add("copy");
                }

                // Keeps the source's creation time in the output, converted by
                // BTDateUtils.transferUTC2GMT.
                if (!TextUtils.isEmpty(mediaMetadataRetriever.mCreationTime)) {
                    list.add("-metadata");
                    list.add("creation_time=" + BTDateUtils.transferUTC2GMT(mediaMetadataRetriever.mCreationTime));
                }

                list.add("-max_muxing_queue_size");
                list.add("1024");

                // +faststart moves the index to the front of the file so playback can begin before
                // the whole file is read.
                list.add("-movflags");
                list.add("+faststart");
                list.add("-sws_flags");
                list.add("neighbor");
                list.add(outputPath);

                if (Utils.DEBUG) {
                    BTLog.i(logTag, "clipVideo params = " + list.toString() + ", preKeyFrame = " + preKeyFrame);
                }
                TFFWrapper ffWrapper = new TFFWrapper();
                // A return of 0 from process is treated as success by the check below.
                res = ffWrapper.process(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res == 0;
    }
    /**
     * Returns the wrapper's result code, -1 for null videoData or -2 when no media info can be
     * read; unlike clipVideo, exceptions are not caught.
     */
    public static int clipVideoWithException(LocalFileData videoData, final String outputPath) {
        int res = -1;
        if (videoData != null) {
            String origin = videoData.getSrcFilePath();
            String type = videoData.getExistFilePath();
            List<String> list = new ArrayList<>();
            list.add("ffmpeg");

            list.add("-y");

            int startPos = videoData.getVideoStartPos() != null ? videoData.getVideoStartPos() : 0;
            int endPos = videoData.getVideoEndPos() != null ? videoData.getVideoEndPos() : 0;

            TMediaInfo mediaMetadataRetriever = Utils.getMediaInfo(type);

            String processFile = type;
            // When the existing path is unreadable and differs from the source path, the source
            // becomes the file probed, cut at a key frame and used as input.
            if (mediaMetadataRetriever == null && !TextUtils.equals(origin, type)) {
                processFile = origin;
                mediaMetadataRetriever = Utils.getMediaInfo(origin);
            }
            if (mediaMetadataRetriever == null)
                return  -2;

            // Key frame lookup uses processFile, so it matches the file actually passed to -i.
            int preKeyFrame = Utils.getKeyFrame(processFile, startPos, endPos, true);
            float clipDuration = ((float)(endPos - preKeyFrame)) / 1000.f;
            Boolean clipped = ((endPos - preKeyFrame) > 0);

            if (clipped) {
                list.add("-ss");
                list.add(String.valueOf(startPos / 1000.f));
            }
            list.add("-i");
            list.add(processFile);

            if (clipped) {
                list.add("-t");
                list.add(String.valueOf(clipDuration));
            }

            list.add("-c:v");
            list.add("copy");
            list.add("-avoid_negative_ts");
            list.add("make_zero");

            // 86018: FFmpeg's AAC codec id, audio is copied as is
            if (mediaMetadataRetriever.mAudioCodec != 86018) {
                list.add("-c:a");
                list.add("libfdk_aac");
                list.add("-b:a");
                list.add("24k");
            } else {
                list.add("-c:a");
                list.add("copy");
            }

            if (!TextUtils.isEmpty(mediaMetadataRetriever.mCreationTime)) {
                list.add("-metadata");
                list.add("creation_time=" + BTDateUtils.transferUTC2GMT(mediaMetadataRetriever.mCreationTime));
            }

            list.add("-max_muxing_queue_size");
            list.add("1024");

            list.add("-movflags");
            list.add("+faststart");
            list.add("-sws_flags");
            list.add("neighbor");
            list.add(outputPath);

            if (Utils.DEBUG) {
                BTLog.i(logTag, "clipVideo params = " + list.toString() + ", preKeyFrame = " + preKeyFrame);
            }
            TFFWrapper ffWrapper = new TFFWrapper();
            res = ffWrapper.process(list);
        }
        return res;
    }

    /**
     * Starts an asynchronous download of the image sized for w by h and returns at once; the
     * listener ignores every result, so callers learn nothing about success.
     */
    public static void downloadFileData(FileData fd, int w, int h, boolean archive) {
        if (fd == null) {
            return;
        }
        String images[] = ImageUrlUtil.getFitInImageUrl(fd, w, h, true, archive);
        // getFitInImageUrl's array is read as URL at index 0 and local save path at index 1;
        // nothing is downloaded if either is empty.
        if (images != null) {
            final String url = images[0];
            String path = images[1];
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                DownloadItem item = new DownloadItem(url, path,
                        false,
                        new OnDownloadListener() {
                            @Override
                            public void onDownload(int result, boolean effectLocal,
                                                   Bitmap bmp, String localPath) {
                            }

                            @Override
                            public void onProgress(String key, int progress, int total) {
                            }

                            @Override
                            public void onError(String key, String localPath) {
                            }
                        });
                DownloadUtils.downloadAsync(item);
            }
        }
    }

}
