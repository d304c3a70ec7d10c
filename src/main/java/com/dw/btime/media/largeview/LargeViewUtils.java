/*
 * Builds the FileItem for one large-view entry from a LargeViewParam and the display size. The
 * param's gsonData is tried first as server FileData and then as LocalFileData; if neither parses,
 * the param's video path or file path decides the source. The method also writes back into the
 * param: in the local-data branch it sets filePath and possibly fileUri.
 */
package com.dw.btime.media.largeview;

import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class LargeViewUtils {

    public static FileItem makeFileItem(LargeViewParam param, int index, int displayWidth, int displayHeight) {
        // Both the item's index and its key come from index.
        FileItem item = new FileItem(0, index, BaseItem.createKey(index));
        item.displayWidth = displayWidth;
        item.displayHeight = displayHeight;
        item.mediaW = param.width;
        item.mediaH = param.height;
        // A filePath naming an existing file becomes the cache, though later branches may
        // overwrite cachedFile.
        if (!TextUtils.isEmpty(param.filePath)) {
            try {
                File f = new File(param.filePath);
                if (f.exists()) {
                    item.cachedFile = param.filePath;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // mineType 1 marks a video; any other value means an image.
        item.isVideo = param.mineType == 1;
        String gsonData = param.gsonData;
        FileData fd = FileDataUtils.createFileData(gsonData);
        if (fd != null) {
            item.fileData = fd;
            item.local = false;
            item.gsonData = gsonData;
            // The last argument is false for GIFs. urls[0] is the display URL and urls[1] the
            // cache file; when urls[2] is "larger", urls[4] and urls[5] give an existing file and
            // its size.
            String[] urls = ImageUrlUtil.getFitinImageUrl(fd, displayWidth, displayHeight, !FileDataUtils.isGIF(fd));
            if (urls != null) {
                item.url = urls[0];
                item.cachedFile = urls[1];
                if ("larger".equals(urls[2])) {
                    item.existedFile = urls[4];
                    item.fileSize = Integer.parseInt(urls[5]);
                }
            }
            // The param's media size wins; the file data fills in only when either param value is
            // zero or less. For example, param 0 by 720 with data 1280 by 720 gives 1280 by 720.
            if (fd.getWidth() != null && fd.getHeight() != null && (item.mediaW <= 0 || item.mediaH <= 0)) {
                item.mediaW = fd.getWidth();
                item.mediaH = fd.getHeight();
            }
        } else {
            LocalFileData lfd = FileDataUtils.createLocalFileData(gsonData);
            if (lfd != null) {
                item.local = true;
                item.fileData = lfd;
                // Local videos keep the trim range from the param; both branches show the existing
                // file path.
                if (item.isVideo) {
                    item.startPos = param.startPos;
                    item.endPos = param.endPos;
                    item.url = lfd.getExistFilePath();
                } else {
                    item.url = lfd.getExistFilePath();
                    item.cachedFile = lfd.getExistFilePath();
                }
                if (lfd.getFileUri() != null) {
                    param.fileUri = lfd.getFileUri();
                }
                // Writes the resolved path back into the caller's param.
                param.filePath = item.url;
                item.gsonData = param.gsonData;
                if (lfd.getWidth() != null && lfd.getHeight() != null && (item.mediaW <= 0 || item.mediaH <= 0)) {
                    item.mediaW = lfd.getWidth();
                    item.mediaH = lfd.getHeight();
                }
                if (item.uri == null && lfd.getFileUri() != null) {
                    item.uri = Uri.parse(lfd.getFileUri());
                }
            } else {
                // With no parsable data, videos play from videoOriPath, paths starting with http
                // are remote images cached under an MD5-named jpg, and any other path is read as a
                // local file.
                if (item.isVideo) {
                    item.local = true;
                    item.startPos = param.startPos;
                    item.endPos = param.endPos;
                    item.url = param.videoOriPath;
                } else if (!TextUtils.isEmpty(param.filePath) && param.filePath.startsWith("http")) {
                    item.local = false;
                    item.url = param.filePath;
                    String cacheDir = FileConfig.getThumbnailCacheDir();
                    File cacheFile = new File(cacheDir);
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    // If MD5 is unavailable, md5 stays null and the cache name becomes null.jpg.
                    String md5 = null;
                    try {
                        md5 = new MD5Digest().md5crypt(item.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    item.cachedFile = cacheDir + File.separator + md5 + ".jpg";
                } else {
                    item.local = true;
                    item.url = param.filePath;
                    item.cachedFile = param.filePath;
                }
            }
        }
        // Applies to every branch and overrides any uri set above; in the local-data branch
        // param.fileUri was copied from lfd, so the same uri is parsed again.
        if (!TextUtils.isEmpty(param.fileUri)) {
            item.uri = Uri.parse(param.fileUri);
        }
        return item;
    }
}
