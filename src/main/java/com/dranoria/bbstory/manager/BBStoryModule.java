/*
 * Holds the story feature's process-wide singleton. It loads the native libraries, creates and
 * initialises a BBStoryMgr, wires in the config and database helper, and keeps shared values such
 * as the current bid, scene id and source. It also offers static intent builders that forward to
 * BBStoryMainActivity, and a helper that loads an image into a view. init must run before
 * getBBStoryMgr, requestData or deleteAll can reach a manager.
 */
package com.dranoria.bbstory.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.FileUtils;
import com.dranoria.bbstory.BBStoryMainActivity;
import com.dranoria.bbstory.dao.BBStoryDataDao;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.helper.DatabaseHelper;

import java.io.File;
import java.util.List;

public class BBStoryModule {
    private Context context;

    private BBStoryMgr bbStoryMgr;
    private BBStroyConfig config;
    private DatabaseHelper dbHelper;

    private boolean needRefresh;

    static {
        // Runs when the class is first initialised, so the native libraries load before any method
        // here is used. System.loadLibrary ignores repeat calls for a name already loaded, so the
        // call in init adds nothing after this.
        loadSo();
    }

    private BBStoryModule() {
    }

    public static BBStoryModule getInstance() {
        return BBStoryModuleHolder.instance;
    }

    /**
     * Holder class: the JVM builds the instance once, thread-safely, when getInstance first
     * touches it.
     */
    static class BBStoryModuleHolder {
        private static final BBStoryModule instance = new BBStoryModule();
    }

    /**
     * 初始化各模块
     *
     * @param context
     */
    public void init(Context context) {
        setContext(context);
        // Each call creates and initialises a new manager, replacing any earlier one.
        bbStoryMgr = new BBStoryMgr();
        bbStoryMgr.init(context);
        config = BBStroyConfig.getInstance();
        dbHelper = DatabaseHelper.getInstance();
        // Opens the config's MMKV store now rather than on its first read.
        BBStroyConfig.getInstance().init();
        loadSo();
    }

    public static void loadSo() {
        System.loadLibrary("vecommon");
        System.loadLibrary("veutility");
        System.loadLibrary("verender");
        System.loadLibrary("veffwrapper");
        System.loadLibrary("vebbstory");
        System.loadLibrary("bbservice");
        System.loadLibrary("webpdecoder");
        System.loadLibrary("webpdemux");
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public BBStoryMgr getBBStoryMgr() {
        return bbStoryMgr;
    }

    public BBStroyConfig getConfig() {
        return config;
    }

    public DatabaseHelper getDb() {
        return dbHelper;
    }

    public void clearCache() {
        // Before init there is no manager, so the cache folder is deleted directly, without the
        // clean-time check or the preview reset.
        if (bbStoryMgr != null) {
            bbStoryMgr.clearResource();
            bbStoryMgr.clearPreviewInfoCache();
        } else {
            FileUtils.deleteFileOrFolder(new File(FileConfig.getBBStoryCacheDir()));
        }
    }

    public void deleteAll() {
        // Needs init first, since bbStoryMgr is used with no null check. clearAll erases the clean
        // time before clearCache runs, so the clearResource step only records a new time; the
        // config store and both DAO tables are then wiped.
        bbStoryMgr.clearAll();
        clearCache();
        BBStroyConfig.getInstance().clearAll();
        BBStoryDataDao.Instance().deleteAll();
        BBStoryTemplateDao.Instance().deleteAll();
    }

    public void setNeedRefreshThemeList(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setBBStoryFrom(String bbStoryFrom) {
        this.bbStoryFrom = bbStoryFrom;
    }

    public String getmBBStoryFrom() {
        return bbStoryFrom;
    }

    private String bbStoryFrom;

    private long sceneId;

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public void setCurBid(long curBid) {
        this.curBid = curBid;
    }

    public long getmCurBid() {
        return curBid;
    }

    private long curBid;

    public void requestData() {
        // Uses curBid as set by setCurBid; with the default 0, no bid is sent.
        bbStoryMgr.requestTemplateList(curBid);
    }

    public static Intent buildIntent(Context context, List<FileClip> fileClips, boolean cameraEnable, long time, long lti, boolean noPhoto, int editMode) {
        return BBStoryMainActivity.buildIntent(context, fileClips, cameraEnable, time, lti, noPhoto, editMode);
    }

    public static Intent buildIntent(Context context, List<FileClip> fileClips, boolean cameraEnable, long time, long lti, boolean noPhoto, int editMode, int scene, int type, long bid) {
        return BBStoryMainActivity.buildIntent(context, fileClips, cameraEnable, time, lti, noPhoto, editMode, scene, type, bid);
    }

    public static Intent buildIntent(Context context, long sid, String secret) {
        return BBStoryMainActivity.buildIntent(context, sid, secret);
    }

    public void preLoad(final Context context, final String src, final ImageView imageView) {
        // Loads src at 640 by 640 and sets the drawable on imageView when the load reports back. A
        // null context or empty src returns at once, and with a null imageView the load still runs
        // but its result is dropped.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }

        FileItem fileItem = new FileItem(0, 1);
        fileItem.setData(src);
        fileItem.displayWidth = 640;
        fileItem.displayHeight = 640;
        ImageLoaderUtil.loadImage(context, fileItem, new SimpleITarget() {
            @Override
            public void loadResult(Object obj, int fitType) {
                setDrawable((Drawable) obj, fitType);
            }

            public void setDrawable(final Drawable d, final int tag) {
                if (imageView != null) {
                    imageView.setImageDrawable(d);
                }
            }
        });
    }


    public int getBBStroyVersion() {
        // Sent as version in every BBStoryMgr request and used to filter local templates.
        return 26;
    }
}
