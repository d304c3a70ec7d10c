/*
 * Helpers for upload-side local files: checkDeleteSrcFile hands captured source files to the
 * temporary-file manager, and copyVideoThumbToFile extracts one video frame and saves it at the
 * local path that the image-URL builder derives for the uploaded file data. The thumbnail code
 * tries an ffmpeg-based generator first and falls back to a frame loader, then writes the bitmap
 * only when no file already exists at the target path.
 */
package com.dw.btime.config.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.TmpFileMgr;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;
import com.dranoria.upload.utils.BTBitmapUtils;

import java.io.File;

public class UploadUtil {
    /**
     * Only a non-empty source path that starts with the capture cache directory is registered with
     * the temporary-file manager; any other path is left alone, and nothing is deleted directly
     * here.
     */
    public static void checkDeleteSrcFile(LocalFileData localData) {
        if(localData == null) {
            return;
        }
        String path = localData.getSrcFilePath();
        if (!TextUtils.isEmpty(path)) {
            final String tmpFilePath = FileConfig.getCaptureCacheDir();
            if(path.startsWith(tmpFilePath)) {
                TmpFileMgr.getInstance().addTmpFile(path);
            }
        }
    }

    /**
     * Saves nothing in several cases: either argument is null, the existing file is missing, no
     * frame could be produced, or the fitin lookup returns null. Every exception is caught and
     * printed, so callers never see a failure.
     */
    public static void copyVideoThumbToFile(FileData fileData, LocalFileData localData, Context context) {
        if (fileData == null || localData == null) {
            return;
        }
        Bitmap bitmap = null;
        BTLog.d("LargeFile", "copyVideoThumbToFile fileData = " + GsonUtil.createGson().toJson(fileData) + ", Farm = "
                + GsonUtil.createGson().toJson(FarmMgr.getInstance().getFarm(fileData)));
        try {
            String srcPath = localData.getExistFilePath();
            File srcFile = new File(srcPath);
            if(srcFile.exists()) {
                // The same width and height go to the frame generator and to the fitin URL lookup,
                // so the saved file matches the size the lookup was asked for.
                int width = V.ti(localData.getWidth(), ScreenUtils.getScreenWidth(context));
                int height = V.ti(localData.getHeight(), ScreenUtils.getScreenHeight(context));
                // A positive stored thumbnail position uses the ffmpeg generator first. A null or
                // zero position goes straight to the frame loader at the video start position, or
                // at 50 when no start position is set.
                if(localData.getVideoThumbPos() != null && localData.getVideoThumbPos() > 0) {
                    long posTime = localData.getVideoThumbPos();
                    try {
                        TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(srcPath);
                        if(mediaInfo != null) {
                            TThumbGenerator thumbGenerator = new TThumbGenerator();
                            // uninit runs in finally, so the generator is released even when init
                            // or generateThumbnail throws.
                            try {
                                thumbGenerator.init(srcPath, width, height, true);
                                bitmap = thumbGenerator.generateThumbnail(posTime);
                            } finally {
                                thumbGenerator.uninit();
                            }
                            // Only 90 and 270 degree rotations are applied here; 0 and 180 keep
                            // the frame as generated.
                            if(mediaInfo.mVideoRotation == 90 || mediaInfo.mVideoRotation == 270) {
                                bitmap = BTBitmapUtils.rotate(bitmap, mediaInfo.mVideoRotation);
                            }
                            BTLog.d("LargeFile", "ffmpeg generate bitmap ok");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fallback at the same position when media info is null, the generator threw,
                    // or it returned no bitmap.
                    if(bitmap == null) {
                        bitmap = BTThumbnailUtils.loadVideoFrame(srcPath, posTime);
                    }
                } else {
                    bitmap = BTThumbnailUtils.loadVideoFrame(srcPath, (localData.getVideoStartPos() != null ? localData.getVideoStartPos() : 50));
                    BTLog.d("LargeFile", "retriever generate bitmap ok");
                }
                if(bitmap == null) {
                    return ;
                }
                // Element 1 of the returned array is used as the local file path. An existing file
                // there is not overwritten, so the first saved thumbnail stays.
                String[] imgOther = ImageUrlImpl.getInstance().getFitinImageUrl(fileData, width, height, true);
                if(imgOther != null) {
                    File f = new File(imgOther[1]);
                    if(!f.exists()) {
                        FileUtils.saveBitmapToFile(bitmap, imgOther[1]);
                    }
                    BTLog.d("LargeFile", "copyVideoThumbToFile path ==>" + imgOther[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
