/*
 * Resolves a landing page's video reference to a playable URL and wraps BTVideoPlayer calls so
 * callers can pass a null player without checking it. getVideoUrl accepts either a direct URL or a
 * file reference, which it turns into file data and then into a URL list. The player helpers do
 * nothing, or return 0 or false, when the player is null.
 */
package com.dw.btime.ad;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.player.BTVideoPlayer;

public class AdVideoUtils {
    /**
     * Returns null when the page is null, has no video, or the file reference cannot be resolved.
     * Any exception from parsing or URL building is printed and also gives null.
     */
    public static String getVideoUrl(AdOverlayNativeLandingPage page){
        if(page == null){
            return null;
        }
        String video = page.getVideo();
        if(TextUtils.isEmpty(video)){
            return null;
        }
        // A value already recognized as a URL resource is returned unchanged, skipping file-data
        // parsing.
        if(FileItem.isUrlRes(video)){
            return video;
        }
        try {
            FileData fileData = FileDataUtils.createFileData(video);
            if(fileData != null){
                String[] fileUrl = DWImageUrlUtil.getFileUrl(fileData);
                if(fileUrl != null){
                    // Only the first entry of the URL array is used.
                    return fileUrl[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void play(BTVideoPlayer btVideoPlayer){
        // Checks isPlaying first so play is not issued again to a player that is already running.
        if(btVideoPlayer != null && !isPlaying(btVideoPlayer)){
            btVideoPlayer.play();
        }
    }


    public static boolean isPlaying(BTVideoPlayer btVideoPlayer){
        if(btVideoPlayer != null){
            return btVideoPlayer.isPlaying();
        }
        return false;
    }

    public static void pause(BTVideoPlayer btVideoPlayer){
        if(btVideoPlayer != null){
            btVideoPlayer.pause();
        }
    }

    /**
     * Position and duration both fall back to 0 for a missing player, so any progress ratio built
     * from them needs a zero-duration guard.
     */
    public static long getCurrentPosition(BTVideoPlayer btVideoPlayer){
        if(btVideoPlayer != null){
            return btVideoPlayer.getVideoPosition();
        }
        return 0L;
    }

    public static long getDuration(BTVideoPlayer btVideoPlayer){
        if(btVideoPlayer != null){
            return btVideoPlayer.getVideoDuration();
        }
        return 0L;
    }

    public static void setTextureView(BTVideoPlayer btVideoPlayer, AutoFixedTextureView textureView) {
        if (btVideoPlayer == null) return;
        btVideoPlayer.setTextureView(textureView);
    }
}
