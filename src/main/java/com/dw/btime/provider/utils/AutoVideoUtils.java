/*
 * Works out where an auto-playing video comes from and where its local file lives, then hands that
 * to the ThumbnailView stored as a tag on a texture view. getVideoPaths turns a FileItem into a
 * source and a local path, and bindThumbnailView passes the source to the tagged thumbnail.
 * resetVideoItemView clears that binding on a row view. Binding does nothing unless the texture
 * view carries the thumbnail tag.
 */
package com.dw.btime.provider.utils;

import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.videoauto.ThumbnailView;

import java.io.File;

//跟视频播放(自动播放)有关的辅助方法
public class AutoVideoUtils {
    /**
     * Returns {srcPath, path}, where path may be null. It returns null for a null item, or for a
     * local item without a source file path. The branch depends on whether fileData could be built
     * and whether the item is local.
     */
    public static String[] getVideoPaths(FileItem fileItem) {
        if (fileItem == null) return null;
        // Builds fileData from gsonData on first use and stores it on the item. If building yields
        // null, the url branch runs and parsing is retried on the next call.
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        String srcPath = null;
        String path = null;
        // Without parsed data, the raw url is the source, and the cache path is the tmp cache dir,
        // then the url's MD5, then the video type suffix.
        if (fileItem.fileData == null) {
            srcPath = fileItem.url;
            String md5 = null;
            try {
                md5 = new MD5Digest().md5crypt(srcPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String suffix = PlayVideoUtils.getVideoType(srcPath);
            // A failed or empty hash falls back to the fixed name, so all such urls share one file
            // name per suffix.
            if (TextUtils.isEmpty(md5)) {
                md5 = "video";
            }
            path = FileConfig.getTmpCacheDir() + File.separator + md5 + suffix;
        } else if (fileItem.local) {
            String srcFilePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
            if (TextUtils.isEmpty(srcFilePath)) {
                return null;
            } else {
                srcPath = srcFilePath;
                // Path is set only when the file exists, so a missing local file yields
                // {srcFilePath, null}.
                if (new File(srcFilePath).exists()) {
                    path = srcFilePath;
                }
            }
        } else {
            // Remote items take both entries from getFileUrl. If it returns null, the array {null,
            // null} is still returned.
            String[] fileUrl = DWImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
            if (fileUrl != null) {
                srcPath = fileUrl[0];
                path = fileUrl[1];
            }
        }

        String[] videoPaths = new String[2];
        videoPaths[0] = srcPath;
        videoPaths[1] = path;
        return videoPaths;
    }

    public static void bindThumbnailView(AutoFixedTextureView textureView, FileItem fileItem) {
        bindThumbnailView(getThumbnailView(textureView), getVideoPaths(fileItem));
    }

    /**
     * Returns the ThumbnailView stored under the thumbnail tag, or null. When a play button view
     * is also tagged, it is attached to the thumbnail first.
     */
    public static ThumbnailView getThumbnailView(AutoFixedTextureView textureView) {
        if (textureView != null) {
            Object thumbnailViewObj = textureView.getTag(R.id.tag_video_thumbnail_view);
            if (thumbnailViewObj instanceof ThumbnailView) {
                View playBtnView = null;
                Object playBtnObj = textureView.getTag(R.id.tag_video_play_btn_view);
                if (playBtnObj instanceof View) {
                    playBtnView = (View) playBtnObj;
                }
                ThumbnailView thumbnailView = (ThumbnailView) thumbnailViewObj;
                if (playBtnView != null) {
                    thumbnailView.setPlayBtn(playBtnView);
                }
                return thumbnailView;
            }
        }
        return null;
    }

    /**
     * Only the source entry is passed on; the local path at index 1 is ignored here.
     */
    public static void bindThumbnailView(ThumbnailView thumbnailView, String[] videoPaths) {
        if (videoPaths != null && thumbnailView != null) {
            thumbnailView.setVideoUrl(videoPaths[0]);
        }
    }

    public static void resetVideoItemView(View convertView) {
        if (convertView == null) return;
        Object textureViewObj = convertView.getTag(R.id.tag_video_texture_view);
        if (textureViewObj instanceof AutoFixedTextureView) {
            AutoFixedTextureView textureView = (AutoFixedTextureView) textureViewObj;
            Object thumbnailViewObj = textureView.getTag(R.id.tag_video_thumbnail_view);
            if (thumbnailViewObj instanceof ThumbnailView) {
                ThumbnailView thumbnailView = (ThumbnailView) thumbnailViewObj;
                thumbnailView.setVideoItem(false);
                thumbnailView.setVideoUrl(null);
            }
        }
        // The row's texture tag is cleared even when no texture view was found.
        convertView.setTag(R.id.tag_video_texture_view, null);
    }
}
