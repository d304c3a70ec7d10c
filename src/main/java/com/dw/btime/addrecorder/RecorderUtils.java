/*
 * Builds and inspects LargeViewParams lists, the photo and video descriptions passed between the
 * media picker, the large-image viewer and the record editor. Sources are content or file Uris
 * (resolved on a background task), FileItem lists whose FileData is lazily parsed from gsonData,
 * picker results held in the MediaTmpStorage singleton, or plain paths. Other helpers compare two
 * param sets through their Parcel bytes, pick a record time, look up GPS data, and find the
 * FileItem that matches a param. The video thumbnail loaders send a file path or Uri to
 * SimpleImageLoader, with a MediaVideoThumbnailDecoder placed at the front of the decoder list.
 */
package com.dw.btime.addrecorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RecorderUtils {
    /**
     * Resolves each Uri to a readable local image of at least 1 KB, copying it into the temp cache
     * when no usable path exists, and keeps at most 20 results. The work runs inside a task given
     * to BTExecutorService, and the listener is called from that task. When the resolver or list
     * is null or empty the method returns with no callback at all; if every Uri is rejected, the
     * listener still gets an empty LargeViewParams.
     */
    public static void loadRecordParam(final ContentResolver cr, final ArrayList<Uri> uris, final OnRecordInitCallback listener) {
        if(cr ==null || uris==null || uris.isEmpty()){
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LargeViewParam> paramList = new ArrayList<>(uris.size());
                // params wraps paramList, so items added to paramList below show up in the object
                // handed to the listener.
                final LargeViewParams params = new LargeViewParams(paramList);
                for (Uri uri :uris) {
                    if(uri == null) continue;
                    String scheme = uri.getScheme();
                    String url = null;
                    long dateTaken = 0;
                    String mimeType = "";
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        url = uri.getPath();
                        mimeType = BTFileUtils.getMimeType(uri.getPath());
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // Column order matters: index 0 is the path, 1 the MIME type and 2 the
                        // date taken, as read back below.
                        String[] columns = {
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.MIME_TYPE,
                                MediaStore.Images.ImageColumns.DATE_TAKEN
                        };
                        Cursor c = null;
                        try {
                            c = cr.query(uri, columns, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                url = c.getString(0);
                                dateTaken = c.getLong(2);
                                // A failed MIME read is caught on its own, so the path and date
                                // already read are kept.
                                try {
                                    mimeType = c.getString(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                    // Covers file Uris with no known extension, content queries that gave no row,
                    // and empty MIME columns, by asking the resolver for the Uri's type.
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = cr.getType(uri);
                    }
                    if (isUnsupportedImageMime(mimeType))
                        continue;
                    // A copy is needed when the query gave no path or the path is not readable as
                    // an existing file, for example on scoped storage.
                    boolean needCopyTmp = url == null || !(new File(url)).exists();
                    // An existing original under 1024 bytes is skipped and never copied.
                    if (!needCopyTmp && (new File(url)).length() < 1024) {
                        continue;
                    }
                    if (needCopyTmp) {
                        url = copyToTempFile(cr, uri, mimeType);
                    }
                    if (url == null)
                        continue;
                    // Once the early size check has run, this check in practice only catches a
                    // temp copy under 1 KB, and that copy is deleted so it does not pile up in the
                    // cache.
                    File outFile = new File(url);
                    if (outFile.length() < 1024) {
                        try {
                            outFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Date fallback order: MediaStore DATE_TAKEN, then the EXIF date of the file,
                    // then the file's last-modified time.
                    if (dateTaken <= 0) {
                        dateTaken = BTBitmapUtils.getExifDateTime(url, 0L);
                    }
                    if (dateTaken <= 0) {
                        dateTaken = outFile.lastModified();
                    }
                    LargeViewParam largeViewParam = new LargeViewParam();
                    largeViewParam.filePath = url;
                    largeViewParam.fileUri = uri.toString();
                    largeViewParam.dateTaken = dateTaken;
                    paramList.add(largeViewParam);
                    // Hard cap: once 20 images are collected, the remaining Uris are ignored.
                    if (paramList.size() >= 20) {
                        break;
                    }
                }
                if (listener != null) {
                    listener.onInited(params);
                }
            }
        });
    }

    /**
     * Whitelist check: returns false only for the listed GIF, PNG, JPEG and BMP types, so null or
     * any other type counts as unsupported.
     */
    private static boolean isUnsupportedImageMime(String mime) {
        if("image/gif".equals(mime) || "image/png".equals(mime)
                || "image/jpeg".equals(mime) || "image/bmp".equals(mime)
                || "image/jpg".equals(mime) || "image/x-ms-bmp".equals(mime)) {
            return false;
        }
        return true;
    }

    /**
     * Copies the Uri's content through MediaStoreMgr into a new temp file in the tmp cache dir and
     * returns its absolute path, or null when the file cannot be created or the copy fails.
     */
    private static String copyToTempFile(ContentResolver cr, Uri uri, String mime) {
        // Only GIF and PNG get their own suffix; BMP and every other type is written with .jpg.
        String suffix = ".jpg";
        if("image/gif".equals(mime)) {
            suffix = ".gif";
        } else if("image/png".equals(mime)) {
            suffix = ".png";
        }
        File outFile = null;
        try {
            outFile = File.createTempFile("temp", suffix, new File(FileConfig.getTmpCacheDir()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outFile == null)
            return null;
        boolean ret = MediaStoreMgr.copyFromMediaStore(cr, outFile.getAbsolutePath(), uri);
        if(ret)
            return outFile.getAbsolutePath();
        // On a failed copy the empty temp file is removed before null is returned.
        outFile.delete();
        return null;
    }

    /**
     * Serialises params into raw Parcel bytes; the Parcel is recycled after marshall because the
     * byte array is an independent copy.
     */
    private static byte[] marshallParams(LargeViewParams params) {
        if (params != null) {
            Parcel parcel = Parcel.obtain();
            params.writeToParcel(parcel, params.describeContents());
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            return bytes;
        }
        return null;
    }

    /**
     * Equality is byte-for-byte on the parcelled form, so every parcelled field counts, including
     * list order and qualityType. If either side is null the result is false, so two nulls are not
     * equal.
     */
    public static boolean isParamsEqual(LargeViewParams paramsOne, LargeViewParams paramsTwo) {
        byte[] bytesOne = marshallParams(paramsOne);
        byte[] bytesTwo = marshallParams(paramsTwo);
        return bytesOne != null && bytesTwo != null && TextUtils.equals(Arrays.toString(bytesOne), Arrays.toString(bytesTwo));
    }


    /**
     * Turns FileItems into viewer params. width and height choose the fit-in size of remote image
     * URLs. Each FileItem whose fileData is missing gets it parsed from gsonData and stored back,
     * so this mutates the caller's items.
     */
    public static LargeViewParams initPhotoRecordParams(List<FileItem> fileList, int width, int height){
        if (fileList == null || fileList.isEmpty()) {
            return null;
        }
        ArrayList<LargeViewParam> paramList = new ArrayList<>(fileList.size());
        LargeViewParams params = new LargeViewParams(paramList);
        FileItem fileItem;
        FileData fd;
        String[] urls;
        for (int i = 0; i < fileList.size(); i++) {
            fileItem = fileList.get(i);
            if (fileItem == null) {
                continue;
            }
            if (fileItem.fileData == null) {
                // Local items parse as LocalFileData and remote ones as FileData; items whose
                // gsonData cannot be parsed are skipped.
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData == null) {
                continue;
            }
            LargeViewParam param = new LargeViewParam();
            param.gsonData = fileItem.gsonData;
            if (fileItem.local) {
                if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFile = (LocalFileData) fileItem.fileData;
                    param.filePath = localFile.getSrcFilePath();
                    param.fileUri = localFile.getFileUri();
                    // qualityType belongs to the whole params object, so with several local items
                    // the last one processed decides it; a selected original forces 3, otherwise a
                    // missing quality becomes -1.
                    boolean selectOri = localFile.getSelectOri() == null? false: localFile.getSelectOri();
                    if (selectOri) {
                        params.qualityType = 3;
                    } else {
                        params.qualityType = localFile.getQualityType() == null? -1: localFile.getQualityType();
                    }
                    param.dateTaken = localFile.getDateTaken() == null? 0:localFile.getDateTaken();
                }
            } else {
                if (fileItem.fileData instanceof FileData) {
                    fd = (FileData) fileItem.fileData;
                    urls = ImageUrlUtil.getFitinImageUrl(fd, width, height, true);
                    // When no URL can be built, a dev event is logged and the param is still added
                    // with a null filePath.
                    if (urls != null) {
                        param.filePath = urls[1];
                        if (fd.getOrigTime() != null) {
                            param.dateTaken = fd.getOrigTime().getTime();
                        }
                    }else {
                        AliAnalytics.logDev("AppMonitor", "RECORD_PATH_NULL", null);
                    }
                }
            }
            paramList.add(param);
        }
        return params;
    }


    /**
     * Builds a single-item video param from a FileItem, also caching any parsed fileData into the
     * item. If parsing fails, the returned params are empty, not null.
     */
    public static LargeViewParams initVideoParams(FileItem fileItem, int width, int height) {
        if (fileItem == null) {
            return null;
        }
        ArrayList<LargeViewParam> paramList = new ArrayList<>(1);
        LargeViewParams params = new LargeViewParams(paramList);
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData != null) {
            LargeViewParam param = new LargeViewParam();
            param.mineType = 1; // video type
            param.gsonData = fileItem.gsonData;
            FileData fd;
            String[] urls;
            if (fileItem.local) {
                if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFile = (LocalFileData) fileItem.fileData;
                    param.fileUri = localFile.getFileUri();
                    param.dateTaken = localFile.getDateTaken() == null? 0 : localFile.getDateTaken();
                    param.videoOriPath = localFile.getSrcFilePath();
                    // For local videos the source path serves as both the original and the editing
                    // path.
                    param.videoRecorderPath = localFile.getSrcFilePath();
                    if(localFile.getVideoTrimLeft() != null) {
                        param.leftTrimBarLeft = localFile.getVideoTrimLeft();
                    }
                    if(localFile.getVideoTrimRight() != null) {
                        param.rightTrimBarLeft = localFile.getVideoTrimRight();
                    }
                    if(localFile.getVideoTrimScroll() != null) {
                        param.scrollPos = localFile.getVideoTrimScroll();
                    }
                    if(localFile.getVideoStartPos() != null) {
                        param.startPos = localFile.getVideoStartPos();
                    }
                    if(localFile.getVideoEndPos() != null) {
                        param.endPos = localFile.getVideoEndPos();
                    }
                    // The loaded trim bar positions are copied into the ori fields, leaving the
                    // left and right positions at their defaults when the stored values are null.
                    param.oriLeftTrimBarLeft = param.leftTrimBarLeft;
                    param.oriRightTrimBarLeft = param.rightTrimBarLeft;
                }
            } else {
                fd = (FileData) fileItem.fileData;
                // Remote videos take the playable path from getFileUrl and, on a separate call, a
                // cover image path sized by width and height.
                urls = ImageUrlUtil.getFileUrl(fd);
                if (urls != null) {
                    param.videoOriPath = urls[1];
                    param.videoRecorderPath = param.videoOriPath;
                }
                urls = ImageUrlUtil.getFitinImageUrl(fd, width, height, true);
                if (urls != null) {
                    param.filePath = urls[1];
                    if (fd.getOrigTime() != null) {
                        param.dateTaken = fd.getOrigTime().getTime();
                    }
                }
            }
            paramList.add(param);
        }
        return params;
    }

    /**
     * Wraps one image path and timestamp in a params object without checking either value.
     */
    public static LargeViewParams initFromPPT(final String filePath, final long dateTaken) {
        ArrayList<LargeViewParam> paramList = new ArrayList<>(1);
        LargeViewParam param = new LargeViewParam();
        param.filePath = filePath;
        param.dateTaken = dateTaken;
        paramList.add(param);
        return new LargeViewParams(paramList);
    }

    /**
     * Reads picker results from the shared MediaTmpStorage singleton and copies its quality and
     * video mode onto the new params; returns null when nothing is stored.
     */
    public static LargeViewParams initFromMediaPicker(int maxCount) {
        //mediaPicker init TmpStorage
            final PickerParams tmpStorage = MediaTmpStorage.getInstance().getTmpStorage();
            if(tmpStorage == null|| tmpStorage.getMediaParams() == null ||
                    tmpStorage.getMediaParams().isEmpty()) {
                return null;
            }
            ArrayList<MediaParam> paramList = tmpStorage.getMediaParams();
        {
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<LargeViewParam>();
            LargeViewParam largeViewParam;
            MediaParam mediaParam;
            final LargeViewParams params;
            params = new LargeViewParams(largeViewParams);
            params.qualityType = tmpStorage.getQuality();
            params.videoMode = tmpStorage.getVideoMode();
            // With maxCount 1 only the first picked media is converted even if the storage holds
            // more; otherwise every entry is converted in order.
            if (maxCount == 1) { //if Single
                mediaParam = paramList.get(0);
                largeViewParam = new LargeViewParam(mediaParam);
                params.add(largeViewParam);
            } else {
                for (int index = 0; index < paramList.size(); index++) {
                    mediaParam = paramList.get(index);
                    largeViewParam = new LargeViewParam(mediaParam);
                    params.add(largeViewParam);
                }
            }
            return params;
        }
    }

    /**
     * Builds a single video param from explicit values, using guidImgPath as both the original and
     * the editing path. The param's duration comes from videoLength, while its dateTaken comes
     * from the duration argument.
     */
    public static LargeViewParams initVideoParams(String guidImgPath,long duration, int width, int height,
                                                                 long videoLength,int videoMode, int startPosition, int endPosition,
                                                                 int leftTrim, int rightTrim, int scrollX){
        ArrayList<LargeViewParam> largeViewParams = new ArrayList<LargeViewParam>();
        LargeViewParam largeViewParam = new LargeViewParam();
        largeViewParam.videoOriPath = guidImgPath;
        largeViewParam.videoRecorderPath = guidImgPath;
        largeViewParam.duration = videoLength;
        largeViewParam.width = width;
        largeViewParam.height = height;
        largeViewParam.mineType = 1;
        largeViewParam.startPos = startPosition;
        largeViewParam.endPos = endPosition;
        largeViewParam.leftTrimBarLeft = leftTrim;
        largeViewParam.rightTrimBarLeft = rightTrim;
        largeViewParam.dateTaken = duration;
        largeViewParam.scrollPos = scrollX;
        largeViewParams.add(largeViewParam);
        LargeViewParams params = new LargeViewParams(largeViewParams);
        params.videoMode = videoMode;
        return params;
    }

    /**
     * Overwrites the size, trim and scroll values of the first item in place and returns the same
     * object. Null or empty params are returned unchanged, and paths, duration and dateTaken are
     * left as they were.
     */
    public static LargeViewParams updateVideoParams(LargeViewParams params,int width, int height,
                                         int startPosition, int endPosition, int leftTrim, int rightTrim,int scrollX, int videoMode){
        if(params != null && params.size()>0){
            params.videoMode = videoMode;
            LargeViewParam largeViewParam = params.get(0);
            largeViewParam.width = width;
            largeViewParam.height = height;
            largeViewParam.mineType = 1;
            largeViewParam.startPos = startPosition;
            largeViewParam.endPos = endPosition;
            largeViewParam.leftTrimBarLeft = leftTrim;
            largeViewParam.rightTrimBarLeft = rightTrim;
            largeViewParam.scrollPos = scrollX;
        }
        return params;
    }


    /**
     * Converts only the first picked media into a video param, turning its Uri into a string;
     * returns null when the picker params are null or empty.
     */
    public static LargeViewParams initVideoParams(PickerParams pickerParams){
        if(pickerParams != null && pickerParams.size() > 0) {
            MediaParam mediaParam = pickerParams.getMediaParams().get(0);
            final ArrayList<LargeViewParam> largeViewParams = new ArrayList<LargeViewParam>(1);
            LargeViewParam largeViewParam = new LargeViewParam();
            String fileUri = mediaParam.getFileUri()==null?null:mediaParam.getFileUri().toString();
            largeViewParam.fileUri = fileUri;
            largeViewParam.duration = mediaParam.getDuration();
            largeViewParam.width = mediaParam.getWidth();
            largeViewParam.height = mediaParam.getHeight();
            largeViewParam.mineType = 1;
            largeViewParam.startPos = mediaParam.getStartPosition();
            largeViewParam.endPos = mediaParam.getEndPosition();
            largeViewParam.leftTrimBarLeft = mediaParam.getLeftTrim();
            largeViewParam.rightTrimBarLeft = mediaParam.getRightTrim();
            largeViewParam.dateTaken = mediaParam.getDateTaken();
            largeViewParam.scrollPos = mediaParam.getScrollX();
            largeViewParam.videoOriPath = mediaParam.getFilePath();
            largeViewParam.videoRecorderPath = mediaParam.getFilePath();
            largeViewParams.add(largeViewParam);
            final LargeViewParams params = new LargeViewParams(largeViewParams);
            params.videoMode = pickerParams.getVideoMode();
            return params;
        }
        return null;
    }


    /**
     * Builds image params from paths and drops empty entries. orientationTimes is indexed by the
     * original position, so times stay aligned when entries are skipped: paths [a, "", c] with
     * times [10, 20, 30] give a→10 and c→30. Missing times leave dateTaken at its default.
     */
    public static LargeViewParams initPhotoParams(List<String> paths, long[] orientationTimes) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        ArrayList<LargeViewParam> list = new ArrayList<>(paths.size());
        for (int i = 0; i < paths.size(); i++) {
            String url = paths.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            LargeViewParam param = new LargeViewParam();
            param.filePath = url;
            if (orientationTimes != null && i < orientationTimes.length) {
                param.dateTaken = orientationTimes[i];
            }
            list.add(param);
        }
        return new LargeViewParams(list);
    }


    /**
     * Appends one image param per picked media to largeViewParams, creating the params object when
     * it is null, and returns it. With null or empty picker params the input is returned as is,
     * possibly null.
     */
    public static LargeViewParams addPhotoParams(LargeViewParams largeViewParams, PickerParams pickerParams) {
        if (pickerParams != null && pickerParams.size() > 0) {
            ArrayList<LargeViewParam> list = new ArrayList<>(pickerParams.size());
            if (largeViewParams == null) {
                largeViewParams = new LargeViewParams(list);
            } else {
                largeViewParams.addAll(list);
            }
            for (MediaParam mediaParam: pickerParams.getMediaParams()) {
                LargeViewParam param = new LargeViewParam();
                // A null media entry still adds a blank param, so the appended count always equals
                // the number of picker entries; gsonData is filled with the file path.
                if (mediaParam != null) {
                    param.width = mediaParam.getWidth();
                    param.height = mediaParam.getHeight();
                    param.size = mediaParam.getSize();
                    param.gsonData = mediaParam.getFilePath();
                    param.filePath = mediaParam.getFilePath();
                    if(mediaParam.getFileUri()!=null){
                        param.fileUri = mediaParam.getFileUri().toString();
                    }
                    param.dateTaken = mediaParam.getDateTaken();
                }
                largeViewParams.add(param);
            }
        }
        return largeViewParams;
    }

    /**
     * Writes latitude into lanLong[0] and longitude into lanLong[1], so the caller must pass an
     * array of at least two. Server GPS info in gsonData wins. A param whose gsonData parses only
     * as local data reads EXIF from that file's source path, and the rest read EXIF from filePath.
     */
    public static boolean getPhotoLanLong(LargeViewParam param, float[] lanLong) {
        if (param == null)
            return false;
        String url = param.filePath;
        // use real path
        if (!TextUtils.isEmpty(param.gsonData)) {
            FileData fileData = FileDataUtils.createFileData(param.gsonData);
            if (fileData != null) {
                if (!TextUtils.isEmpty((fileData.getGpsInfo()))) {
                    try {
                        JSONObject json = new JSONObject(fileData.getGpsInfo());
                        // The gpsInfo JSON holds rational strings for each coordinate and a
                        // separate reference field, and both are needed for the float conversion.
                        String latiR = json.optString("latiR");
                        String longR = json.optString("longR");
                        String lati = json.optString("lati");
                        String longti = json.optString("long");
                        float latF = Utils.convertRationalLatLonToFloat(lati, latiR);
                        float longF = Utils.convertRationalLatLonToFloat(longti, longR);
                        lanLong[0] = latF;
                        lanLong[1] = longF;
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(param.gsonData);
                if (localFileData != null) {
                    url = localFileData.getSrcFilePath();
                }
            }
        }

        return BTBitmapUtils.getLatLong(url, lanLong);
    }

    /**
     * Returns the latest dateTaken among the items, where the first item is taken without a null
     * check and later null items are skipped. Empty params or a latest time at or below 57,600,000
     * ms (16 hours after the epoch) give the current time: times [0, 1500000000000] give
     * 1500000000000, and all zeros give now.
     */
    public static long getRecordTime(LargeViewParams params) {
        if (params == null || params.size() <= 0) return System.currentTimeMillis();
        long time = params.mLargeViewParams.get(0).dateTaken;
        for (int i = 1; i < params.mLargeViewParams.size(); i++) {
            LargeViewParam param = params.mLargeViewParams.get(i);
            if (param == null) continue;
            if (time < param.dateTaken) {
                time = param.dateTaken;
            }
        }
        if (time <= (16 * 60 * 60 * 1000)) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Linear search for an exact filePath string match; an empty or null path always gives false.
     */
    public static boolean containFilePath(LargeViewParams params, String filePath) {
        if (params == null || params.size() <= 0 || TextUtils.isEmpty(filePath)) return false;
        for (LargeViewParam param : params.mLargeViewParams) {
            if (param != null && TextUtils.equals(param.filePath, filePath)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Loads a video frame at timeMs into the target. The thumbnail decoder is inserted at index 0,
     * ahead of the normal decoders, and decodeType goes on as the request tag.
     */
    public static void loadLocalVideoThumb(Activity activity, String path, Uri uri, ITarget<Drawable> into, int defaultRes, int errorRes,
                                           int decodeType, long timeMs, boolean isRecorder){
        Request2 request = SimpleImageLoader
                .with(activity)
                .load(ImageUrlImpl.getFileUri(path, uri));
        MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
        mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isRecorder));
        request.setMediaDecoders(mediaDecoders)
                .setWidthAndHeight(defaultRes, errorRes)
                .setTimeMs(timeMs)
                .setRequestTag(decodeType)
                .into(into);
    }

    /**
     * Remote or already-cached thumbnails go through the shared ImageLoaderUtil path with no
     * custom decoder.
     */
    public static void loadVideoThumb(Activity activity, String path, ITarget<Drawable> into, int defaultRes, int errorRes, int decodeType){
        ImageLoaderUtil.loadImage(activity, path, null, 2, defaultRes, errorRes, into, decodeType);
    }

    /**
     * Uses only the first param's editing path and Uri for the source. A timeMs of 0 or less is
     * replaced by 50 ms, and null or empty params load nothing.
     */
    public static void loadLocalVideoThumb(Activity activity, LargeViewParams larParams, ITarget<Drawable> into, int width, int height,
                                           long timeMs, int decodeType, boolean isRecorder){
        if (larParams != null && larParams.size()>0) {
            LargeViewParam mNeedRecordViewParam = larParams.get(0);
            RequestManager requestManager = SimpleImageLoader.with(activity);
            Uri uri = null;
            if (mNeedRecordViewParam.fileUri != null) {
                uri = Uri.parse(mNeedRecordViewParam.fileUri);
            }
            Request2 request = requestManager.load(ImageUrlImpl.getFileUri(mNeedRecordViewParam.videoRecorderPath, uri));
            MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
            mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isRecorder));
            request.setMediaDecoders(mediaDecoders)
                    .setWidthAndHeight(width, height)
                    .setTimeMs(timeMs>0? timeMs:50)
                    .setRequestTag(decodeType)
                    .into(into);
        }
    }

    /**
     * Finds the FileItem that produced param, scanning from the end so the last match in the list
     * wins. Remote items only match by fit-in URL, so width and height must equal those passed to
     * initPhotoRecordParams or no remote item will match. Any fileData parsed here is cached into
     * the item.
     */
    public static FileItem getItemPhoto(List<FileItem> fileList, LargeViewParam param, int width, int height) {
        if (fileList == null || param == null) {
            return null;
        }
        FileItem fileItem;
        FileData fd;
        String[] urls;
        String fileUrl;
        String uri;
        for (int i = fileList.size() - 1; i >= 0; i--) {
            fileUrl = null;
            uri = null;
            fileItem = fileList.get(i);
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFile = (LocalFileData) fileItem.fileData;
                        fileUrl = localFile.getSrcFilePath();
                        uri = localFile.getFileUri();
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        fd = (FileData) fileItem.fileData;
                        urls = ImageUrlUtil.getFitinImageUrl(fd, width, height,
                                true);
                        if (urls != null) {
                            fileUrl = urls[1];
                            // Remote items never match by Uri.
                            uri = null;
                        }
                    }
                }
            }
            // For each item, a Uri match is checked before a path match.
            if (uri != null && uri.equals(param.fileUri)) return fileItem;
            if (fileUrl != null && fileUrl.equals(param.filePath)) return fileItem;
        }
        return null;
    }

    // The video counts as edited unless the first params share the recorder path or the file uri
    public static boolean isVideoEdited(LargeViewParams params, LargeViewParams cParams) {
        // Missing params on either side count as edited, so callers that get false know both first
        // items exist.
        if(params == null || params.size() <= 0 || cParams == null || cParams.size() <=0){
            return true;
        }
        LargeViewParam param = params.get(0);
        LargeViewParam cParam = cParams.get(0);
        if(param == null || cParam == null){
            return true;
        }
        boolean res1 = false;
        boolean res2 = false;
        // A null recorder path or fileUri on the first params cannot produce a match. For example,
        // paths "/a.mp4" vs "/b.mp4" with equal fileUris still give false (not edited).
        if(param.videoRecorderPath != null){
            res1 = TextUtils.equals(param.videoRecorderPath, cParam.videoRecorderPath);
        }
        if(param.fileUri != null){
            res2 = TextUtils.equals(param.fileUri, cParam.fileUri);
        }
        if(res1 || res2){
            return false;
        }
        return true;
    }
}
