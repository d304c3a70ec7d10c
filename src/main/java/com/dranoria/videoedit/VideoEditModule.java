/*
 * Sets up the video editor module and launches it. An application context is kept weakly for later
 * lookups, native libraries are loaded explicitly, and VideoEditActivity is started with the video
 * paths in intent extras. A reset clears stored preferences and the filter, music and sticker
 * stores.
 */
package com.dranoria.videoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranoria.videoedit.dao.MusicItemDao;
import com.dranoria.videoedit.dao.VideoFilterDao;
import com.dranoria.videoedit.dao.VideoStickerDao;
import com.dranoria.videoedit.mgr.VESpMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoEditModule {

    public static final String FROM_CAMERA = "from_camera";
    public static final String VIDEO_PATH_LIST = "extra_video_path_list";
    public static final String VIDEO_ORIENTATION = "Orientation";

    public static final int VIDEO_EDIT_VERSION = 1;

    /**
     * Held weakly and as the application context, so this field keeps no Activity alive.
     */
    private static WeakReference<Context> contextRef;


    public static void init(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }


    /**
     * Returns null before init is called or after the context has been collected.
     */
    public static Context getContext(){
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }


    /**
     * Loads the libraries in the listed order. loadLibrary throws UnsatisfiedLinkError for a
     * missing library and nothing here catches it, so the libraries after it are not loaded.
     */
    public static void loadSo() {
            System.loadLibrary("btplatform");
            System.loadLibrary("tffundamental");
            System.loadLibrary("webp");
            System.loadLibrary("vecommon");
            System.loadLibrary("veutility");
            System.loadLibrary("verender");
            System.loadLibrary("veffwrapper");
            System.loadLibrary("bbservice");
            System.loadLibrary("vebbstory");
            System.loadLibrary("vebaopai");
            System.loadLibrary("webpdecoder");
            System.loadLibrary("webpdemux");
    }


    /**
     * Clears the editor's preferences and all rows in its filter, music and sticker stores.
     */
    public static void deleteAll() {
        VESpMgr.getInstance().clearAll();
        VideoFilterDao.Instance().deleteAll();
        MusicItemDao.Instance().deleteAll();
        VideoStickerDao.Instance().deleteAll();
    }

    /**
     * Camera flow: passes the orientation and sets FROM_CAMERA to true. Launch failures are
     * printed, not thrown.
     */
    public static void startVideoEdit(Activity context, ArrayList<String> list, int orientation) {
        try {
            Intent intent = new Intent(context, VideoEditActivity.class);
            intent.putExtra(VIDEO_ORIENTATION, orientation);
            intent.putExtra(VIDEO_PATH_LIST, list);
            intent.putExtra(FROM_CAMERA, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-file flow: wraps the path in a one-element list and sets neither FROM_CAMERA nor the
     * orientation.
     */
    public static void startVideoEdit(Context context, String videoPath) {
        try {
            ArrayList<String> list = new ArrayList<String>(1);
            list.add(videoPath);
            Intent intent = new Intent(context, VideoEditActivity.class);
            intent.putExtra(VIDEO_PATH_LIST, list);
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
