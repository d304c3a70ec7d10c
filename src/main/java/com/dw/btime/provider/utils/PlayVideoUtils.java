/*
 * Resolves where a video can be played from (a local path, a remote URI and a size) and starts a
 * player screen for it, taking input as a FileItem, a plain file path, a LocalFileData or a
 * FileData. Each entry point first works out videoFilePath, uri, fileSize and isExist, then
 * applies a mobile-network gate: when the file is not on disk and the device is on a mobile
 * network, it either plays at once with a toast (if ProviderConfig already allows it) or asks in a
 * dialog whose confirm button plays and stores that permission. The launch step then branches on
 * ConfigUtils.isCantPlayVideo(Build.MODEL): true starts a generic ACTION_VIEW intent, false builds
 * a router intent carrying playback extras. The Activity and Fragment families mirror each other
 * and differ only in which object supplies the context and calls startActivity. The only state
 * shared between calls is the ProviderConfig allow flag, which, once set, replaces the dialog with
 * a toast on later calls.
 */
package com.dw.btime.provider.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.router.QbbRouter;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class PlayVideoUtils {
    /**
     * Callback run once the user confirms playback from the mobile-network dialog.
     */
    public interface OnCheckVideoPlayListener{
        void goPlayVideo();
    }

    /**
     * Lets a caller add or override extras on the router intent. Only the 11-argument launch
     * overloads call it, and they call it after all their own extras are set, so a key written
     * here replaces the default value.
     */
    public interface OnPlayVideoCustomIntent {
        void putCustomExtras(Intent intent);
    }

    /**
     * The positive button runs the listener first and then sets the ProviderConfig allow flag to
     * true, so every later mobile-network playback skips this dialog and shows a toast instead.
     * The negative button does nothing, so cancelling just leaves the video unplayed.
     */
    public static void showPlayVideoNotInWifiDlg(final Activity activity, final OnCheckVideoPlayListener playListener){
        DWDialog.showCommonDialog(activity,
                R.string.str_flow_prompt, R.string.str_play_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_continue_play, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if(null!= playListener)
                            playListener.goPlayVideo();
                        ProviderConfig.setAllowPlayVideoIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
        });
    }

    /**
     * Plays a FileItem, taking one of two routes. With a non-empty url, the URL is the source and
     * the local path is a temp-cache name. Without one, both path and URI come from the parsed
     * gsonData. It returns silently when item is null or when neither route yields a usable path.
     */
    public static void playVideo(final Activity activity, FileItem item){
        if(item == null) return;
        String videoFilePath = null;
        String uri = null;
        long fileSize = 0;
        boolean isExist = false;

        String cacheFolder = null;
        if (!TextUtils.isEmpty(item.url)) {
            cacheFolder = item.url;
            String localFile = null;
            try {
                // The MD5 of the URL gives each remote video its own cache file name.
                localFile = new MD5Digest().md5crypt(item.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String videoType = getVideoType(item.url);
            if (TextUtils.isEmpty(localFile)) {
                localFile = FileConfig.getTmpCacheDir() + File.separator + "video" + videoType;
            }else {
                localFile = FileConfig.getTmpCacheDir() + File.separator + localFile + videoType;
            }
            videoFilePath = localFile;
            uri = cacheFolder;
            // On the URL route, isExist stays false even when the cache file is already on disk,
            // so the router launch always uses the remote URI.
            isExist = false;
        } else {
            FileData fData = FileDataUtils.createFileData(item.gsonData);
            if (fData != null) {
                // As this code uses it, arr[0] is the remote URI and arr[1] the local cache path.
                // isExist becomes true only when that local file really exists.
                String[] arr = DWImageUrlUtil.getFileUrl(fData);
                if (arr != null) {
                    videoFilePath = arr[1];
                    if (new File(videoFilePath).exists()) {
                        isExist = true;
                    }
                    uri = arr[0];
                }
                if(fData.getSize() != null){
                    fileSize = fData.getSize();
                }
            }
        }

        // Playing needs a local path plus either a file on disk or a remote URI. Otherwise nothing
        // happens.
        if(videoFilePath != null && (isExist || uri != null)){
            // The uri string is checked as a file path, so a uri that names an existing file skips
            // the mobile-network prompt below.
            boolean isExistFile = FileUtils.isFileExist(uri);
            if(!isExist && DWNetWorkUtils.isMobileNetwork(activity) && !isExistFile){
                if(ProviderConfig.isAllowPlayVideoIn4G()){
                    launchVideo(activity,videoFilePath,uri,fileSize,isExist);
                    //show toast when play video in not wifi
                    ConfigCommonUtils.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
                }else {
                    final String localPath = videoFilePath;
                    final String videoUri = uri;
                    final long videoSize = fileSize;
                    showPlayVideoNotInWifiDlg(activity,new OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            // isExist is passed as false because this branch is only reached when
                            // the file was not on disk.
                            launchVideo(activity,localPath,videoUri,videoSize,false);
                        }
                    });
                }
            }
            else
                launchVideo(activity,videoFilePath,uri,fileSize,isExist);

        }
    }

    /**
     * Plays a file already on disk. file_error is true only when the file exists and has length >
     * 0. In any other case a file-error tip is shown and nothing is launched.
     */
    public static void playVideo(final Context activity, String filePath){
        File f = new File(filePath);
        boolean file_error = false;
        if (f.exists() && f.length() > 0) {
            file_error = true;
        }

        if (!file_error) {
            ConfigCommonUtils.showTipInfo(activity, R.string.file_error);
            return;
        }

        // Passes a null uri with isExist true, so the router branch of launchVideo builds a file
        // URI from filePath.
        launchVideo(activity,filePath,null,f.length(),file_error);
    }

    /**
     * Starts playback for the FileItem and plain-path entry points. In the generic branch the
     * source is chosen by checking the disk: the local file if it exists, else the uri, else it
     * returns without launching. In the router branch the choice follows isExist alone. The router
     * extras are fixed here (no download, zero ids, view-only, community source), unlike the
     * 11-argument overloads, which take them from the caller.
     */
    private static void launchVideo(Context activity,String filePath,String uri,long fileSize,boolean isExist){
        if (ConfigUtils.isCantPlayVideo(Build.MODEL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File askFile = new File(filePath);
            Uri dataUri = null;
            String mimeType = null;
            if (askFile.exists()) {
                dataUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                if (!TextUtils.isEmpty(uri)) {
                    dataUri = Uri.parse(uri);
                    mimeType = FileUtils.getMimeType(uri);
                } else {
                    return;
                }
            }
            intent.setDataAndType(dataUri, mimeType);
            // FLAG_ACTIVITY_NEW_TASK is required because the Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
                // These two flags are changed only after startActivity returns without throwing.
                // Any exception is printed and otherwise ignored.
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Router intent for the in-app player. The data URI and the "local_file"/"video_url"
            // extras together give the player both possible sources.
            Intent authorIntent = QbbRouter.with(activity).build("qbb6url://app/video/play").forIntent();
            Uri authorUri = null;
            String mimeType = null;
            if (isExist) {
                authorUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                authorUri = Uri.parse(uri);
                mimeType = FileUtils.getMimeType(uri);
            }
            authorIntent.setDataAndType(authorUri, mimeType);
            authorIntent.putExtra("local_file", filePath);
            authorIntent.putExtra("video_url", uri);
            authorIntent.putExtra("download_file", false);
            authorIntent.putExtra("file_length", fileSize);
            authorIntent.putExtra("actId", 0L);
            authorIntent.putExtra("bid", 0L);
            authorIntent.putExtra("view_ori_video", true);
            authorIntent.putExtra("from_event", false);
            authorIntent.putExtra("from_community", true);
            authorIntent.putExtra("allow_delete", false);
            authorIntent.putExtra("view_video_only", true);
            try {
                activity.startActivity(authorIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches playback with caller-supplied ids and flags. When ConfigUtils.isOperator() is true,
     * the remote uri is copied to the clipboard first, with a tip only if the copy succeeds. It
     * then launches the same way as launchVideo, except that "download_file" is true,
     * actId/bid/view/event/loop come from the arguments, and the custom-extras hook runs last.
     */
    public static void playVideo(final Context context, final long actId, final long bid,
                                 final boolean viewOriVideo, final boolean fromEvent,
                                 final String filePath, final String uri,
                                 final long fileSize, final boolean isExist,
                                 final OnPlayVideoCustomIntent intent, final boolean loopPlayback) {
        if (context == null) return;
        if (ConfigUtils.isOperator()) {
            if (!TextUtils.isEmpty(uri)) {
                if (ClipboardUtils.setText(context, uri)) {
                    ConfigCommonUtils.showTipInfo(context, R.string.str_article_copy);
                }
            }
        }
        if (ConfigUtils.isCantPlayVideo(Build.MODEL)) {
            Intent authorIntent = new Intent(Intent.ACTION_VIEW);
            File askFile = new File(filePath);
            Uri authorUri = null;
            String mimeType = null;
            if (askFile.exists()) {
                authorUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                if (!TextUtils.isEmpty(uri)) {
                    authorUri = Uri.parse(uri);
                    mimeType = FileUtils.getMimeType(uri);
                } else {
                    // A missing local file with no remote URI leaves nothing to open, so it
                    // returns without launching.
                    return;
                }
            }
            authorIntent.setDataAndType(authorUri, mimeType);
            authorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(authorIntent);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
            }
        } else {
            Intent authorIntent = QbbRouter.with(context).build("qbb6url://app/video/play").forIntent();
            Uri authorUri = null;
            String mimeType = null;
            // The caller's isExist decides the source here, with no disk check, so a stale true
            // would send a file URI for a missing file.
            if (isExist) {
                authorUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                authorUri = Uri.parse(uri);
                mimeType = FileUtils.getMimeType(uri);
            }
            authorIntent.setDataAndType(authorUri, mimeType);
            authorIntent.putExtra("local_file", filePath);
            authorIntent.putExtra("video_url", uri);
            authorIntent.putExtra("download_file", true);
            authorIntent.putExtra("file_length", fileSize);
            authorIntent.putExtra("actId", actId);
            authorIntent.putExtra("bid", bid);
            authorIntent.putExtra("view_ori_video", viewOriVideo);
            authorIntent.putExtra("from_event", fromEvent);
            authorIntent.putExtra("loop_playback", loopPlayback);
            if (intent != null){
                intent.putCustomExtras(authorIntent);
            }

            try {
                context.startActivity(authorIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Convenience overload that passes viewOriVideoFlag as false and moves loopPlayback from the
     * sixth position to the last. Its fromVideo argument becomes viewOriVideo.
     */
    public static void playVideo(final Activity activity, final long actId,
                                 final long bid, final boolean fromVideo,
                                 final Object data, final boolean loopPlayback,
                                 final boolean fromEvent,
                                 final boolean disableShare,
                                 final OnPlayVideoCustomIntent intent) {
        playVideo(activity, actId, bid, fromVideo, data,
                false, fromEvent, disableShare, intent, loopPlayback);
    }

    /**
     * fromEvent：是事件列表播放还是动态列表播放
     */
    public static void playVideo(final Activity activity, final long actId,
                                 final long bid, final boolean viewOriVideo,
                                 final Object data, final boolean viewOriVideoFlag,
                                 final boolean fromEvent,
                                 final boolean disableShare,
                                 final OnPlayVideoCustomIntent intent,
                                 final boolean loopPlayback) {
        // Resolves the video source from data and then applies the mobile-network gate. When
        // disableShare and viewOriVideo are both set, it shows a tip and stops before touching
        // data.
        if (activity == null || data == null) return;
        if (disableShare && viewOriVideo) {
            ConfigCommonUtils.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }

        String videoFilePath = null;
        String uri = null;
        long fileSize = 0;
        boolean isExist = false;

        if (viewOriVideo) {
            // viewOriVideo decides the expected type of data: LocalFileData here, FileData
            // otherwise. A mismatch throws ClassCastException. An empty source path returns at
            // once, and a missing file nulls the path so the gate below fails (uri stays null on
            // this route).
            LocalFileData fData = (LocalFileData) data;
            videoFilePath = fData.getSrcFilePath();
            if (TextUtils.isEmpty(videoFilePath)) {
                return;
            }
            if (!new File(videoFilePath).exists()) {
                videoFilePath = null;
            } else {
                isExist = true;
            }
        } else {
            FileData fData = (FileData) data;
            // Same source lookup as the FileItem route: arr[1] is the local path, arr[0] the
            // remote URI.
            String[] arr = DWImageUrlUtil.getFileUrl(fData);
            if (arr != null) {
                videoFilePath = arr[1];
                if (new File(videoFilePath).exists()) {
                    isExist = true;
                }
                uri = arr[0];
            }
            long uploadTime = 0;
            if(fData.getUploadTime() != null){
                uploadTime = fData.getUploadTime().getTime();
            }

            // fileSize is withheld for the first hour after upload. Uploaded 30 minutes ago gives
            // 1,800,000 ms < 3,600,000, so the size is 0. Uploaded two hours ago takes fData's
            // size. A null upload time counts as 0, so the gap is large and the size is used.
            long timeDistance = System.currentTimeMillis() - uploadTime;
            if(timeDistance < 60 * 60 * 1000){
                fileSize = 0;
            }else if(fData.getSize() != null){
                fileSize = fData.getSize();
            }
            if (ConfigUtils.DEBUG) {
                BTLog.i("BTVideoUtils", "playVideo : size = " + fileSize);
            }
        }

        if(videoFilePath != null && (isExist || uri != null)){
            // Unlike the FileItem route, there is no check that the uri names a local file. Any
            // video not on disk triggers the prompt or the toast on a mobile network.
            if(!isExist && DWNetWorkUtils.isMobileNetwork(activity)){
                if(ProviderConfig.isAllowPlayVideoIn4G()){
                    // viewOriVideoFlag, not viewOriVideo, is passed on as the "view_ori_video"
                    // extra. viewOriVideo only chose how data was read.
                    playVideo(activity, actId, bid, viewOriVideoFlag, fromEvent, videoFilePath, uri, fileSize, isExist, intent, loopPlayback);
                    //show toast when play video in not wifi
                    ConfigCommonUtils.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
                }else {
                    final String localPath = videoFilePath;
                    final String videoUri = uri;
                    final long videoSize = fileSize;
                    showPlayVideoNotInWifiDlg(activity,new OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            // isExist is false because this dialog path only runs for a video not
                            // on disk.
                            playVideo(activity, actId, bid, viewOriVideoFlag, fromEvent, localPath, videoUri, videoSize, false, intent, loopPlayback);
                        }
                    });
                }
            }
            else
                playVideo(activity, actId, bid, viewOriVideoFlag, fromEvent, videoFilePath, uri, fileSize, isExist, intent, loopPlayback);

        }
    }

    /**
     * Fragment form of the 11-argument launch. It returns when the fragment is null or has no
     * context (not attached) and starts the activity through the fragment. Otherwise it builds the
     * same intents as the Context version.
     */
    public static void playVideo(final Fragment fragment, final long actId, final long bid,
                                 final boolean viewOriVideo, final boolean fromEvent,
                                 final String filePath, final String uri,
                                 final long fileSize, final boolean isExist,
                                 final OnPlayVideoCustomIntent intent, final boolean loopPlayback) {
        if (fragment == null) {
            return;
        }
        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (ConfigUtils.isOperator()) {
            if (!TextUtils.isEmpty(uri)) {
                if (ClipboardUtils.setText(context, uri)) {
                    ConfigCommonUtils.showTipInfo(context, R.string.str_article_copy);
                }
            }
        }
        if (ConfigUtils.isCantPlayVideo(Build.MODEL)) {
            Intent authorIntent = new Intent(Intent.ACTION_VIEW);
            File askFile = new File(filePath);
            Uri authorUri = null;
            String mimeType = null;
            if (askFile.exists()) {
                authorUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                if (!TextUtils.isEmpty(uri)) {
                    authorUri = Uri.parse(uri);
                    mimeType = FileUtils.getMimeType(uri);
                } else {
                    return;
                }
            }
            authorIntent.setDataAndType(authorUri, mimeType);
            authorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(authorIntent);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
            }
        } else {
            Intent authorIntent = QbbRouter.with(context).build("qbb6url://app/video/play").forIntent();
            Uri authorUri = null;
            String mimeType = null;
            if (isExist) {
                authorUri = Uri.fromFile(new File(filePath));
                mimeType = FileUtils.getMimeType(filePath);
            } else {
                authorUri = Uri.parse(uri);
                mimeType = FileUtils.getMimeType(uri);
            }
            authorIntent.setDataAndType(authorUri, mimeType);
            authorIntent.putExtra("local_file", filePath);
            authorIntent.putExtra("video_url", uri);
            authorIntent.putExtra("download_file", true);
            authorIntent.putExtra("file_length", fileSize);
            authorIntent.putExtra("actId", actId);
            authorIntent.putExtra("bid", bid);
            authorIntent.putExtra("view_ori_video", viewOriVideo);
            authorIntent.putExtra("from_event", fromEvent);
            authorIntent.putExtra("loop_playback", loopPlayback);
            if (intent != null){
                intent.putCustomExtras(authorIntent);
            }

            try {
                fragment.startActivity(authorIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fragment form of the convenience overload, with the same argument reordering and
     * viewOriVideoFlag fixed to false.
     */
    public static void playVideo(final Fragment fragment, final long actId,
                                 final long bid, final boolean fromVideo,
                                 final Object data, final boolean loopPlayback,
                                 final boolean fromEvent,
                                 final boolean disableShare,
                                 final OnPlayVideoCustomIntent intent) {
        playVideo(fragment, actId, bid, fromVideo, data,
                false, fromEvent, disableShare, intent, loopPlayback);
    }

    /**
     * fromEvent：是事件列表播放还是动态列表播放
     */
    public static void playVideo(final Fragment fragment, final long actId,
                                 final long bid, final boolean viewOriVideo,
                                 final Object data, final boolean viewOriVideoFlag,
                                 final boolean fromEvent,
                                 final boolean disableShare,
                                 final OnPlayVideoCustomIntent intent,
                                 final boolean loopPlayback) {
        // Fragment form of the resolving overload. The host FragmentActivity is needed for the
        // network check, the tips and the dialog, so a detached fragment returns early.
        if (fragment == null || data == null) return;
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        if (disableShare && viewOriVideo) {
            ConfigCommonUtils.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }

        String videoFilePath = null;
        String uri = null;
        long fileSize = 0;
        boolean isExist = false;

        if (viewOriVideo) {
            LocalFileData fData = (LocalFileData) data;
            videoFilePath = fData.getSrcFilePath();
            if (TextUtils.isEmpty(videoFilePath)) {
                return;
            }
            if (!new File(videoFilePath).exists()) {
                videoFilePath = null;
            } else {
                isExist = true;
            }
        } else {
            FileData fData = (FileData) data;
            String[] arr = DWImageUrlUtil.getFileUrl(fData);
            if (arr != null) {
                videoFilePath = arr[1];
                if (new File(videoFilePath).exists()) {
                    isExist = true;
                }
                uri = arr[0];
            }
            long uploadTime = 0;
            if(fData.getUploadTime() != null){
                uploadTime = fData.getUploadTime().getTime();
            }

            // Same one-hour rule as the Activity version: a video uploaded less than 3,600,000 ms
            // ago is launched with file_length 0.
            long timeDistance = System.currentTimeMillis() - uploadTime;
            if(timeDistance < 60 * 60 * 1000){
                fileSize = 0;
            }else if(fData.getSize() != null){
                fileSize = fData.getSize();
            }
            if (ConfigUtils.DEBUG) {
                BTLog.i("BTVideoUtils", "playVideo : size = " + fileSize);
            }
        }

        if(videoFilePath != null && (isExist || uri != null)){
            if(!isExist && DWNetWorkUtils.isMobileNetwork(activity)){
                if(ProviderConfig.isAllowPlayVideoIn4G()){
                    playVideo(fragment, actId, bid, viewOriVideoFlag, fromEvent, videoFilePath, uri, fileSize, isExist, intent, loopPlayback);
                    //show toast when play video in not wifi
                    ConfigCommonUtils.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
                }else {
                    final String localPath = videoFilePath;
                    final String videoUri = uri;
                    final long videoSize = fileSize;
                    showPlayVideoNotInWifiDlg(activity,new OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            // Replays through the Fragment launch overload, so the dialog result
                            // starts the player from the same fragment.
                            playVideo(fragment, actId, bid, viewOriVideoFlag, fromEvent, localPath, videoUri, videoSize, false, intent, loopPlayback);
                        }
                    });
                }
            }
            else
                playVideo(fragment, actId, bid, viewOriVideoFlag, fromEvent, videoFilePath, uri, fileSize, isExist, intent, loopPlayback);

        }
    }

    public static String getVideoType(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        String videoType = null;
        int idx = uri.lastIndexOf(".");
        if (idx != -1) {
            videoType = uri.substring(idx);
        }
        if (videoType != null) {
            idx = videoType.indexOf("?");
            if (idx != -1) {
                videoType = videoType.substring(0, idx);
            }
            idx = videoType.indexOf("/");
            if (idx != -1) {
                videoType = videoType.substring(0, idx);
            }
        }
        return videoType;
    }
}
