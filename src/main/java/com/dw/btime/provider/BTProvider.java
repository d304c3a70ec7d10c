/*
 * Serves as one provider object that other modules reach through keyed @Service methods, so they
 * can use app-level managers, DAOs and screens without importing them. Most methods only forward
 * their arguments to BTEngine managers, static helpers or the single PregnantUploader field, and
 * return null through a Void type. One group creates or upgrades every DAO's tables on the same
 * SQLiteDatabase. Another group of plain public methods moves stored preference values from the
 * old Config and SpMgr stores into per-module stores when the previous app version is low enough.
 * The navigation methods build an Intent and hand it to startActivitySafely, which picks an
 * Activity context when one can be reached.
 */
package com.dw.btime.provider;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dw.ad.dao.AdBannerDao;
import com.dw.ad.utils.AdMonitor;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.PageLifeCycleHelper;
import com.dw.btime.R;
import com.dw.btime.SendInvite;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.dao.CommunityCategoryDao;
import com.dw.btime.community.dao.CommunityPostDao;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.config.dao.FileCacheDao;
import com.dw.btime.config.dao.StickerDao;
import com.dw.btime.config.dao.WebViewScrollCacheDao;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.course.dao.ChapterProgressDao;
import com.dw.btime.course.dao.CourseDetailDao;
import com.dw.btime.course.dao.CourseLastChapterDao;
import com.dw.btime.course.dao.ParentingCourseDao;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.engine.ActivityContainer;
import com.dw.btime.engine.AlarmMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityMediaStatisDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.ActivityTagDao;
import com.dw.btime.engine.dao.AdScreenOverlayDao;
import com.dw.btime.engine.dao.BBStoryTipDao;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.CloudFileMapDao;
import com.dw.btime.engine.dao.FaceAgeDetDao;
import com.dw.btime.engine.dao.FarmDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.FdFileDao;
import com.dw.btime.engine.dao.GrowthDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;
import com.dw.btime.engine.dao.HomeworkRemarkDataDao;
import com.dw.btime.engine.dao.IdeaQuestionDetailDao;
import com.dw.btime.engine.dao.IntelCodeDao;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassMediaStatisDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.LocalUserMsgDao;
import com.dw.btime.engine.dao.MsgUserDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.dao.RelativeDao;
import com.dw.btime.engine.dao.StudentCardInfoDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TagDataV1Dao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.engine.dao.TimeLineTipDao;
import com.dw.btime.engine.dao.ToolBabyDao;
import com.dw.btime.engine.dao.UserDao;
import com.dw.btime.engine.dao.UserMsgDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.event.dao.EventPostDao;
import com.dw.btime.event.dao.EventTopicDao;
import com.dw.btime.event.dao.EventUserDao;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.hd.dao.HdFavAudioFullDao;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.idea.dao.IdeaQuestionDao;
import com.dw.btime.idea.dao.IdeaUploadAnswerDao;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;
import com.dw.btime.mall.dao.MallAddressDao;
import com.dw.btime.mall.dao.MallAreaItemDao;
import com.dw.btime.mall.dao.MallRecommItemDao;
import com.dw.btime.mall.helper.H5WXTimelineShareMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.media.clipper.MovieControllerConfig;
import com.dw.btime.parent.dao.ParentCommentDao;
import com.dw.btime.parent.dao.ParentingDailyNewsDao;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.pregnant.PregnantSp;
import com.dw.btime.pregnant.dao.PgntWeightRecordDao;
import com.dw.btime.pregnant.dao.PrenatalCareDao;
import com.dw.btime.pregnant.dao.PrenatalCareIndexDao;
import com.dw.btime.pregnant.dao.PrenatalCareItemDao;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.ShareItem;
import com.dw.btime.share.WXMiniProParams;
import com.dw.btime.treasury.dao.LitNewsDao;
import com.dw.btime.treasury.dao.RecipeGroupDao;
import com.dw.btime.treasury.dao.TreasuryAudioDao;
import com.dw.btime.treasury.dao.TreasuryCategoryDao;
import com.dw.btime.treasury.dao.TreasuryDao;
import com.dw.btime.treasury.dao.TreasuryFavAudioDao;
import com.dw.btime.upload.PregnantUploader;
import com.dw.btime.util.BTAlarmUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;
import com.dw.uc.dto.UserData;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.themestore.BBStoryThemeStoreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one lazily created instance and one uploader; every other piece of state it touches lives
 * in BTEngine, the DAO singletons or the various Sp stores, so these methods can be called in any
 * order once init() has returned.
 */
public class BTProvider implements IBaseProvider {

    /**
     * Filled on the first init() call and reused afterwards; the constructor is private, so init()
     * is the only way to obtain it.
     */
    private static BTProvider instance;
    /**
     * Created once in the constructor and used by the four prenatal-care service methods; each of
     * them checks it for null before use.
     */
    private PregnantUploader uploader;

    /**
     * Creates the provider on the first call and returns that same object on every later call;
     * nothing here locks, so the single-instance rule rests on the null check alone.
     */
    public static BTProvider init() {
        if(instance == null){
            instance = new BTProvider();
        }
        return instance;
    }

    /**
     * Builds the uploader from LifeApplication.instance, so the uploader is bound to whatever
     * application object that field holds at the first init() call.
     */
    private BTProvider(){
        uploader = new PregnantUploader(LifeApplication.instance);
    }


    @Override
    public void go(RouteUrl routeUrl) {

    }

    @Service(key = "show_upgrade_app_dialog")
    public Void showUpgradeAppDialog(Context context , String url){
        return null;
    }



    @Service(key = "onSnsActivityResult")
    public Void onSnsActivityResult(int requestCode, int resultCode, Intent data){
        return null;
    }

    @Service(key = "release")
    public Void release(){
        return null;
    }


    /**
     * Forwards the care data with both trailing flags fixed to false; when the uploader is null
     * the call does nothing and still returns null.
     */
    @Service(key = "postCareDataNotification")
    public Void postCareDataNotification(PrenatalCareData careData){
        if(uploader != null){
            uploader.postCareDataNotification(careData, false, false);
        }
        return null;
    }

    /**
     * Hands the care record to the uploader's delete path; a null uploader turns this into a
     * no-op.
     */
    @Service(key = "uploadDeleteCareData")
    public Void uploadDeleteCareData(PrenatalCareData careData){
        if(uploader != null){
            uploader.deleteCareData(careData);
        }
        return null;
    }

    /**
     * Returns the uploader's own result for the baby and activity ids, or the fixed value 102 when
     * there is no uploader, so callers always get a non-null Integer.
     */
    @Service(key = "requestEditLocalCareData")
    public Integer requestEditLocalCareData(long newBid, long aid){
        return uploader != null ? uploader.requestEditLocalCareData(newBid, aid) : 102;
    }

    /**
     * Starts the uploader's work; a null uploader skips the call.
     */
    @Service(key = "startPregnantUpload")
    public Void startPregnantUpload(){
        if(uploader != null){
            uploader.start();
        }
        return null;
    }



    /**
     * Calls onCreate on each DAO singleton in turn, all on the same db, so every table is created
     * inside whatever transaction the caller has open on that database. A DAO that is missing here
     * gets no table on a fresh install, so a new DAO needs a line both here and in onUpgradeDB. If
     * one onCreate throws, the DAOs after it are not reached and the exception passes to the
     * caller.
     */
    @Service(key = "onCreateDB")
    public Void onCreateDB(SQLiteDatabase db){
        GrowthDao.Instance().onCreate(db);
        ActivityDao.Instance().onCreate(db);
        ActivityStatisDao.Instance().onCreate(db);
        FileCacheDao.Instance().onCreate(db);
        RelativeDao.Instance().onCreate(db);
        LitNewsDao.Instance().onCreate(db);
        UserDao.Instance().onCreate(db);
        RefreshTimeDao.Instance().onCreate(db);
        HistoryDao.Instance().onCreate(db);
        CloudFileDao.Instance().onCreate(db);
        MsgUserDao.Instance().onCreate(db);
        AdBannerDao.Instance().onCreate(db);
        TreasuryDao.Instance().onCreate(db);
        TreasuryAudioDao.Instance().onCreate(db);
        ActivityMediaStatisDao.Instance().onCreate(db);
        EventTopicDao.Instance().onCreate(db);
        EventPostDao.Instance().onCreate(db);
        EventUserDao.Instance().onCreate(db);
        MallRecommItemDao.Instance().onCreate(db);
        MallAddressDao.Instance().onCreate(db);
        LocalActCommentDao.Instance().onCreate(db);
        LocalActQuickLikeDao.Instance().onCreate(db);
        FavorFileDao.Instance().onCreate(db);
        TreasuryCategoryDao.Instance().onCreate(db);
        PrenatalCareDao.Instance().onCreate(db);
        PrenatalCareIndexDao.Instance().onCreate(db);
        PrenatalCareItemDao.Instance().onCreate(db);
        CommunityCategoryDao.Instance().onCreate(db);
        CommunityPostDao.Instance().onCreate(db);
        MallAreaItemDao.Instance().onCreate(db);
        AdScreenOverlayDao.Instance().onCreate(db);
        WebViewScrollCacheDao.Instance().onCreate(db);
        ActivityPrivacyDao.Instance().onCreate(db);
        UserMsgDao.Instance().onCreate(db);
        UserMsgGroupDao.Instance().onCreate(db);
        IntelCodeDao.Instance().onCreate(db);
        TreasuryFavAudioDao.Instance().onCreate(db);
        LitClassOptDao.Instance().onCreate(db);
        LitClassDao.Instance().onCreate(db);
        LitClassActivityDao.Instance().onCreate(db);
        LitClassCloudFileDao.Instance().onCreate(db);
        LitClassRefreshTimeDao.Instance().onCreate(db);
        TeacherDao.Instance().onCreate(db);
        StudentDao.Instance().onCreate(db);
        LitParentDao.Instance().onCreate(db);
        LitActivityStatDao.Instance().onCreate(db);
        LitFavorFileDao.Instance().onCreate(db);
        LitActCommentExDao.Instance().onCreate(db);
        LitActQuickLikeExDao.Instance().onCreate(db);
        LitClassMediaStatisDao.Instance().onCreate(db);
        LitClassNoticeReceiveInfoDao.Instance().onCreate(db);
        LitClassWorkReceiveInfoDao.Instance().onCreate(db);
        HomeWorkSubmitDataDao.Instance().onCreate(db);
        HomeworkRemarkDataDao.Instance().onCreate(db);
        HomeWorkSubmitTypeDao.Instance().onCreate(db);
        RecipeGroupDao.Instance().onCreate(db);
        BBStoryTipDao.Instance().onCreate(db);
        LocalUserMsgDao.Instance().onCreate(db);
        StudentCardInfoDao.Instance().onCreate(db);
        ParentingDailyNewsDao.Instance().onCreate(db);
        IdeaQuestionDao.Instance().onCreate(db);
        IdeaQuestionDetailDao.Instance().onCreate(db);
        IdeaUploadAnswerDao.Instance().onCreate(db);
        ParentingCourseDao.Instance().onCreate(db);
        CourseDetailDao.Instance().onCreate(db);
        ChapterProgressDao.Instance().onCreate(db);
        CourseLastChapterDao.Instance().onCreate(db);
        FarmDao.Instance().onCreate(db);
        ToolBabyDao.Instance().onCreate(db);
        StickerDao.Instance().onCreate(db);
        PgntWeightRecordDao.Instance().onCreate(db);
        FaceAgeDetDao.Instance().onCreate(db);
        FdFileDao.Instance().onCreate(db);
        ActivityTagDao.Instance().onCreate(db);
        HdFavAudioFullDao.Instance().onCreate(db);
        TimeLineTipDao.Instance().onCreate(db);
        CloudFileMapDao.Instance().onCreate(db);
        ParentCommentDao.Instance().onCreate(db);
        TagDataV1Dao.Instance().onCreate(db);

        return null;
    }

    /**
     * Passes the same db and version pair to each DAO's onUpgrade. Every DAO decides for itself
     * what to change for a given oldVersion and newVersion. The list holds the same DAOs as
     * onCreateDB, so a table that was created on install is also offered every upgrade.
     */
    @Service(key = "onUpgradeDB")
    public Void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion){
        GrowthDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitNewsDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RefreshTimeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HistoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CloudFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MsgUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdBannerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryAudioDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityMediaStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        EventTopicDao.Instance().onUpgrade(db, oldVersion, newVersion);
        EventPostDao.Instance().onUpgrade(db, oldVersion, newVersion);
        EventUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallRecommItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallAddressDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActCommentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActQuickLikeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FavorFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareIndexDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityPostDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallAreaItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdScreenOverlayDao.Instance().onUpgrade(db, oldVersion, newVersion);
        WebViewScrollCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityPrivacyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IntelCodeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryFavAudioDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassOptDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassActivityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassCloudFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassRefreshTimeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TeacherDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StudentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitParentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActivityStatDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitFavorFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActCommentExDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActQuickLikeExDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassMediaStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassNoticeReceiveInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RecipeGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BBStoryTipDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalUserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassWorkReceiveInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeWorkSubmitDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeworkRemarkDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeWorkSubmitTypeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StudentCardInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingDailyNewsDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaUploadAnswerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingCourseDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CourseDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ChapterProgressDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CourseLastChapterDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FarmDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ToolBabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PgntWeightRecordDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FaceAgeDetDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FdFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityTagDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HdFavAudioFullDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TimeLineTipDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CloudFileMapDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentCommentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TagDataV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);

        return null;
    }

    /**
     * With add true, schedules a sale reminder from the item's url, start time and title for the
     * given user. With add false, cancels the reminder whose notification id AlarmMgr derives from
     * the start time alone. Setting and cancelling therefore meet only when the item's start time
     * has not changed in between. The item must be non-null on both paths.
     */
    @Service(key = "checkMallAlarmNotice")
    public Void checkMallAlarmNotice(boolean add, SaleSeckillItem item, long uid){
        if(add){
            BTEngine.singleton().getAlarmMgr().setMallAlarmNotice(item.getUrl(),item.getStartTime(),item.getTitle(),uid);
        }else{
            BTEngine.singleton().getAlarmMgr().cancelMallAlarmNotice(AlarmMgr.getNotificationId(item.getStartTime()),uid);
        }
        return null;
    }

    /**
     * This method and the six page methods below each forward one lifecycle event of a
     * BaseActivity to the matching static PageLifeCycleHelper method, without checking or changing
     * anything.
     */
    @Service(key = "window_focus_changed")
    public Void pageWindowFocusChanged(BaseActivity activity){
        PageLifeCycleHelper.onPageWindowFocusChanged(activity);
        return null;
    }

    @Service(key = "pageAttach")
    public Void pageAttach(BaseActivity activity) {
        PageLifeCycleHelper.onPageAttach(activity);
        return null;
    }

    @Service(key = "pageResume")
    public Void pageResume(BaseActivity activity){
        PageLifeCycleHelper.onPageResume(activity);
        return null;
    }

    @Service(key = "pagePause")
    public Void pagePause(BaseActivity activity){
        PageLifeCycleHelper.onPagePause(activity);
        return null;
    }
    @Service(key = "pageStop")
    public Void pageStop(BaseActivity activity){
        PageLifeCycleHelper.onPageStop(activity);
        return null;
    }
    @Service(key = "pageDestroy")
    public Void pageDestroy(BaseActivity activity){
        PageLifeCycleHelper.onPageDestroy(activity);
        return null;
    }
    /**
     * Passes the activity-result triple through unchanged, so request codes chosen by the page
     * reach PageLifeCycleHelper as they are.
     */
    @Service(key = "pageResult")
    public Void pageResult(BaseActivity activity, int requestCode, int resultCode, Intent data){
        PageLifeCycleHelper.onPageResult(activity, requestCode, resultCode, data);
        return null;
    }

    /**
     * Returns the helper's answer, or null when the helper throws. Callers therefore see three
     * outcomes: granted, not granted, and unknown. They should not unbox the result without a null
     * check.
     */
    @Service(key = "checkStoragePermission")
    public Boolean checkStoragePermission(Activity activity){
        try {
            return PermissionHelper.checkStoragePermission(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the app permission dialog with the fixed value 8000 as its second argument; any
     * exception is printed and the method still returns null.
     */
    @Service(key = "showStoragePermissionDlg")
    public Void showStoragePermissionDlg(Activity activity){
        try {
            PermissionHelper.showAPPPermissionDlg(activity, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception from the media-store save is dropped without logging, so the caller cannot
     * tell a failed save from a successful one.
     */
    @Service(key = "saveImageToMediaStore")
    public Void saveImageToMediaStore(String filepath){
        try {
            MediaStoreMgr.saveImageToMediaStore(filepath);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Clears the unread counter that MsgMgr keeps under the given key.
     */
    @Service(key = "resetUnreadCount")
    public Void resetUnreadCount(String key){
        BTEngine.singleton().getMsgMgr().resetUnreadCount(key);
        return null;
    }

    /**
     * Builds a usual-contact entry with uid 0, the service flag set and the localized service
     * name, then stores it through ImMgr. Each call saves a fresh object with those same three
     * values.
     */
    @Service(key = "saveServiceIMUsualContact")
    public Void saveServiceIMUsualContact(){
        IMUsualContactV1 imUsualContactV1=new IMUsualContactV1();
        imUsualContactV1.uid=0;
        imUsualContactV1.isService=true;
        imUsualContactV1.nickname= MyApplication.instance.getString(R.string.str_im_service);
        BTEngine.singleton().getImMgr().saveIMUsualContact(imUsualContactV1);
        return null;
    }

    /**
     * Adds the fixed trailing arguments false and "ad" to the web-page share, so every share sent
     * through this key carries the same tag.
     */
    @Service(key = "sendWebPageMessage")
    public Void sendWebPageMessage(String title, String content, String bitmapUrl, String targetUrl, String path, String userName, int scene){
        BTEngine.singleton().getAgencySNS().sendWebPageMessage(title,content,bitmapUrl,targetUrl,path,userName,scene,false,"ad");
        return null;
    }

    /**
     * Forwards the bitmap and scene value to the SNS agency without checking either.
     */
    @Service(key = "sendWebPageMessageToWXTimeline")
    public Void sendWebPageMessageToWXTimeline(Bitmap bitmap, int scene){
        BTEngine.singleton().getAgencySNS().sendWebPageMessageToWXTimeline(bitmap,scene);
        return null;
    }

    /**
     * Packs the six strings into one WXMiniProParams object, because the agency method takes a
     * single parameter object rather than separate strings.
     */
    @Service(key = "sendMinProMessageToWX")
    public Void sendMinProMessageToWX(String title, String des, String fileName, String webUrl, String userName, String miniProgramPath){
        WXMiniProParams params=new WXMiniProParams();
        params.title=title;
        params.des=des;
        params.fileName=fileName;
        params.webUrl=webUrl;
        params.userName=userName;
        params.miniProgramPath=miniProgramPath;
        BTEngine.singleton().getAgencySNS().sendMinProMessageToWX(params);
        return null;
    }

    /**
     * Takes only innerTitle and weburl from the share item, which must be non-null, and passes the
     * image and video lists through unchanged.
     */
    @Service(key = "shareToCommunity")
    public Void shareToCommunity(BaseActivity activity, ShareTag shareTag, ShareItem shareItem, ArrayList<String> imgs, ArrayList<String> videos){
        DWShareUtils.shareToCommunity(activity,shareTag,shareItem.innerTitle,shareItem.weburl,imgs,videos);
        return null;
    }

    /**
     * Uses the overload that takes a Context and a plain url instead of a share item.
     */
    @Service(key = "shareToCommunity2")
    public Void shareToCommunity2(Context context, ShareTag shareTag, String url, ArrayList<String> imgs, ArrayList<String> videos){
        DWShareUtils.shareToCommunity(context,shareTag,url,imgs,videos);
        return null;
    }

    /**
     * Passes every argument to DWShareUtils.shareToIM in the same order it arrived.
     */
    @Service(key = "shareToIM")
    public Void shareToIM(BaseActivity activity, String subtitle, String msg, String msglogo, String url, int from, int sType, String appName, String des){
        DWShareUtils.shareToIM(activity, subtitle, msg, msglogo, url, from, sType,appName,des);
        return null;
    }

    /**
     * Checks the two lists one after the other with the same helper; what happens to a null list
     * depends on BTAlarmUtils.
     */
    @Service(key = "checkAlarm")
    public Void checkAlarm(List<SaleSeckillItem> saleSeckillItems1,  List<SaleSeckillItem> saleSeckillItems2){
        BTAlarmUtils.checkAlarm(saleSeckillItems1);
        BTAlarmUtils.checkAlarm(saleSeckillItems2);
        return null;
    }

    /**
     * Forwards the tracking list and the expiry value to AdMonitor without changing them.
     */
    @Service(key = "addMonitorLog")
    public Void addMonitorLog(Context context, List<AdTrackApi> lists, int adExpires){
        AdMonitor.addMonitorLog(context, lists, adExpires);
        return null;
    }

    /**
     * Lets BTNotificationDialog decide, from the type and value, whether a notification prompt is
     * needed.
     */
    @Service(key = "checkNotification")
    public Void checkNotification(Context context, String type, int value){
        BTNotificationDialog.checkNotification(context, type, value);
        return null;
    }

    /**
     * Forwards the extra notify text as well as the type and value.
     */
    @Service(key = "showDialogWhenNotificationOff")
    public Void showDialogWhenNotificationOff(Context context, String type, String notify, int value){
        BTNotificationDialog.showDialogWhenNotificationOff(context, type, notify, value);
        return null;
    }

    /**
     * Applies the wait time only when both the config and its wait-time field are non-null.
     * Otherwise HdMgr keeps the value it already had, so a response without the field never clears
     * an earlier setting.
     */
    @Service(key = "handleClientConfig")
    public Void handleClientConfig(ClientConfigRes config){
        if (config != null && config.getAistoryWRWaitTime() != null) {
            HdMgr.getInstance().setAiStoryWRWaitTime(config.getAistoryWRWaitTime());
        }
        return null;
    }

    /**
     * Resets the growth time stored in the engine's Config.
     */
    @Service(key = "resetGrowthTime")
    public Void resetGrowthTime(){
        BTEngine.singleton().getConfig().resetGrowthTime();
        return null;
    }

    /**
     * Forwards both follow flags unchanged; how follow and realFollow differ is up to the
     * community manager.
     */
    @Service(key = "requestUserFollow")
    public Void requestUserFollow(long uid, long tid, boolean follow, boolean realFollow){
        BTEngine.singleton().getCommunityMgr().requestUserFollow(uid,tid,follow,realFollow);
        return null;
    }

    /*mall*/
    public void moveMallSp(int oldVersion){
        // Runs only for an oldVersion from 1 to 1021. For example 1021 migrates, while 1022 or 0
        // skips the whole block. Each old value is read before any removal, and then written to
        // MallSp before its old key is removed. This order keeps the value from being lost between
        // the two stores. The mall tip key at the end is removed without being copied.
        if (oldVersion > 0 && oldVersion < 1022) {
            Config config = BTEngine.singleton().getConfig();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            MallSp mallSp = MallSp.getInstance();
            int goodsCartCountState = spMgr.getGoodsCartCountState();
            String saleSearchCache = config.getSaleSearchCache();
            boolean needMallCustomPrompt = config.needMallCustomPrompt();
            mallSp.updateGoodsCartCountState(goodsCartCountState);
            mallSp.setSaleSearchCache(saleSearchCache);
            mallSp.setNeedMallCustomPrompt(needMallCustomPrompt);
            spMgr.removeGoodsCartCountState();
            config.removeSaleSearchCache();
            config.removeNeedMallCustomPrompt();
            spMgr.removeMallTipRemind();
        }
    }

    /*parent*/
    public void moveParentSp(int oldVersion){
        // Guarded by the same 1 to 1021 range as moveMallSp, so both move their values under the
        // same version condition. The block reads every old value first, then writes them into
        // ConfigSp, ParentSp or PregnantSp, and only then removes the old keys. A value is
        // therefore not removed before its copy has been written.
        if (oldVersion > 0 && oldVersion < 1022) {
            Config config = BTEngine.singleton().getConfig();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            ConfigSp configSp = ConfigSp.getInstance();
            PregnantSp pregnantSp = PregnantSp.getInstance();
            ParentSp parentSp = ParentSp.getInstance();
            // All reads happen here before any write, so a setter further down cannot change what
            // a later getter returns during this migration.
            ArrayList<RelationshipCode> oldRelationshipList = config.getOldRelationshipList();
            List<ClientPhotoConfigData> oldPhotoConfigDatas = spMgr.getOldPhotoConfigDatas();
            int oldMaxCommunityVideoDuration = spMgr.getOldMaxCommunityVideoDuration();
            List<ClientVideoBitrateData> videoBitrateList = config.getOldVideoBitrateList();
            int maxVideoDuration = config.getOldMaxVideoDuration();
            long maxPhotoSize = config.getOldMaxPhotoSize();
            int videoCRF = config.getOldVideoCRF();
            int fileBlockSize = config.getOldFileBlockSize();
            String oldMamiyinQbburl = spMgr.getOldMamiyinQbburl();
            long oldStartPageShowInterval = spMgr.getOldStartPageShowInterval();
            long oldOverlayShowInterval = spMgr.getOldOverlayShowInterval();
            String mineButtonMap = spMgr.getMineButtonMap();
            String lastPlayedChapter = spMgr.getOldLastPlayedChapter();
            boolean needLrcTip = config.getNeedLrcTip();
            boolean showPhotoShopIndicator = BTEngine.singleton().getLitClassMgr().getShowPhotoShopIndicator();
            int webFontSize = spMgr.getOldWebFontSize();
            String userRemindConfig = config.getOldUserRemindConfig();
            String pgnWeightTime = config.getOldLastUpdatePgntWeightTime();
            boolean createPregnancyBabyOverlay = spMgr.getOldCreatePregnancyBabyOverlay();
            long newParentBabyItemCloudTime = spMgr.getOldNewParentBabyItemCloudTime();
            long newParentBabyItemLocalTime = spMgr.getOldNewParentBabyItemLocalTime();
            int parentBabyUnreadCount = spMgr.getOldParentBabyUnreadCount();
            String oldChangeModelTimeJson = config.getOldChangeModelTimeJson();
            int showPgntDatePickTipCount = config.getOldShowPgntDatePickTipCount();
            long showPgntDatePickShowTime = config.getOldShowPgntDatePickShowTime();
            boolean singleToMultipleOverlay = spMgr.getOldSingleToMultipleOverlay();
            spMgr.getOldMultipleBabyOverlay();
            int keyBoardHeight = spMgr.getOldKeyBoardHeight();
            boolean babyFoodOverlay = spMgr.getOldBabyFoodOverlay();
            String androidFeedsChannels = config.getOldAndroidFeedsChannels();
            // The photo, video, block-size and relationship settings go to ConfigSp in the same
            // form they were read, with no conversion.
            configSp.setRelationshipList(oldRelationshipList);
            configSp.setPhotoConfigDatas(oldPhotoConfigDatas);
            configSp.setMaxCommunityVideoDuration(oldMaxCommunityVideoDuration);
            configSp.setVideoBitrateList(videoBitrateList);
            configSp.setMaxVideoDuration(maxVideoDuration);
            configSp.setMaxPhotoSize(maxPhotoSize);
            configSp.setVideoCRF(videoCRF);
            configSp.setFileBlockSize(fileBlockSize);
            // The url is copied only when it is non-empty, so an existing ConfigSp value is not
            // overwritten by an empty one. The old key is still removed further down either way.
            if (!TextUtils.isEmpty(oldMamiyinQbburl)){
                configSp.setMamiyinQbburl(oldMamiyinQbburl);
            }

            configSp.setStartPageShowInterval(oldStartPageShowInterval);
            configSp.setOverlayShowInterval(oldOverlayShowInterval);
            configSp.setMineButtonMapToSp(mineButtonMap);
            configSp.setShowPhotoShopIndicatorFlag(showPhotoShopIndicator);
            configSp.saveWebFontSize(webFontSize);
            configSp.setUserRemindConfigJson(userRemindConfig);
            configSp.setKeyBoardHeight(keyBoardHeight);
            configSp.setAndroidFeedsChannels(androidFeedsChannels);

            // The chapter, lyric tip, baby item times, unread count and overlays go to ParentSp.
            // The weight time, date-pick tip and pregnancy overlay go to PregnantSp, through
            // movePgntWeightTime for the weight time.
            parentSp.setLastPlayedChapter(lastPlayedChapter);
            parentSp.setNeedLrcTip(needLrcTip);
            pregnantSp.movePgntWeightTime(pgnWeightTime);
            parentSp.setNewParentBabyItemCloudTime(newParentBabyItemCloudTime);
            parentSp.setNewParentBabyItemLocalTime(newParentBabyItemLocalTime);
            parentSp.setParentBabyUnreadCount(parentBabyUnreadCount);
            parentSp.setChangeModelJson(oldChangeModelTimeJson);
            pregnantSp.setShowPgntDatePickTipCount(showPgntDatePickTipCount);
            pregnantSp.setShowPgntDatePickShowTime(showPgntDatePickShowTime);
            parentSp.setSingleToMultipleOverlay(singleToMultipleOverlay);
            pregnantSp.setCreatePregnancyBabyOverlay(createPregnancyBabyOverlay);
            parentSp.setBabyFoodOverlay(babyFoodOverlay);

            // The old relationship list is cleared by setting it to null rather than through a
            // remove call. The vaccine list is removed here without having been copied anywhere
            // above.
            config.setRelationshipList(null);
            spMgr.removePhotoConfigDatas();
            spMgr.removeMaxCommunityVideoDuration();
            config.removeVaccineList();
            config.removeVideoBitrateList();
            config.removeMaxVideoDuration();
            config.removeMaxPhotoSize();
            config.removeVideoCRF();
            config.removeFileBlockSize();

            // The mine-button group list moves only for a logged-in user. When nobody is logged
            // in, the old list stays in SpMgr and is not copied.
            if(BTEngine.singleton().getUserMgr().isLogin()){
                configSp.updateMineButtonGroupList(spMgr.getOldMineButtonGroupList());
                spMgr.removeMineButtonGroupList();
            }
            spMgr.removeMamiyinQbburl();
            spMgr.removeStartPageShowInterval();
            spMgr.removeOverlayShowInterval();
            spMgr.removeMineButtonMap();
            spMgr.removeLastPlayedChapter();
            config.removeNeedLrcTip();
            BTEngine.singleton().getLitClassMgr().removeShowPhotoShopIndicatorFlag();
            spMgr.removeWebFontSize();
            config.removeUserRemindConfig();
            config.removePgntWeightTime();
            spMgr.removeCreatePregnancyBabyOverlay();
            spMgr.removeNewParentBabyItemCloudTime();
            spMgr.removeNewParentBabyItemLocalTime();
            spMgr.removeParentBabyUnreadCount();
            config.removeChangeModelTime();
            config.removeShowPgntDatePickTipCount();
            config.removeShowPgntDatePickShowTime();
            spMgr.removeSingleToMultipleOverlay();
            spMgr.removeMultipleBabyOverlay();
            spMgr.removeKeyBoardHeight();
            spMgr.removeBabyFoodOverlay();
            config.removeAndroidFeedsChannels();
            // Each baby's close-invite time is stored under its own bid, so it is moved one baby
            // at a time. Null entries and babies without a BID are skipped. A stored time of 0 is
            // neither copied nor removed. For example, bid 7 with time 0 is left alone, while bid
            // 7 with a non-zero time is copied into ParentSp and then removed from SpMgr.
            List<BabyData> babyDataList = BabyDataMgr.getInstance().getBabyList();
            if(babyDataList!=null&&!babyDataList.isEmpty()){
                for(BabyData babyData:babyDataList){
                    if(babyData==null||babyData.getBID()==null){
                        continue;
                    }
                    long bid=babyData.getBID();
                    long time= spMgr.getOldCloseParentInviteTime(bid);
                    if(time!=0){
                        parentSp.setCloseParentInviteTime(bid,time);
                        spMgr.removeCloseParentInviteTime(bid);
                    }
                }
            }
        }
    }

    /*community*/
    public void moveCommunitySp(int oldVersion){
        // Uses its own bound of 1240, so versions from 1022 to 1239, which moveMallSp and
        // moveParentSp skip, still migrate the three community values. For example oldVersion 1239
        // moves them and 1240 does not. Each value is copied into CommunitySp before its old key
        // is removed.
        if (oldVersion > 0 && oldVersion < 1240) {
            Config config = BTEngine.singleton().getConfig();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            CommunitySp communitySp = CommunitySp.getInstance();
            long oldCommunityFlagLocalTime = config.getOldCommunityFlagLocalTime();
            int oldFeedsVideoOverlayStatus = spMgr.getOldFeedsVideoOverlayStatus();
            boolean oldShowCommunityRecommUser = spMgr.getShowCommunityRecommUser();
            communitySp.setCommunityFlagLocalTime(oldCommunityFlagLocalTime);
            communitySp.setFeedsVideoOverlayStatus(oldFeedsVideoOverlayStatus);
            communitySp.setCommunityShowRecommUserFlag(oldShowCommunityRecommUser);

            config.removeCommunityFlagLocalTime();
            spMgr.removeFeedsVideoOverlayStatus();
            spMgr.removeCommunityShowRecommUserFlag();
        }
    }

    /**
     * Returns MsgMgr's group info for the given group type and id directly, without caching or
     * null handling here.
     */
    @Service(key = "getUserMsgGroup")
    public UserMsgGroupInfo getUserMsgGroup(int group, long groupId){
        return BTEngine.singleton().getMsgMgr().getUserMsgGroup(group,groupId);
    }

    /**
     * Opens order confirmation with the sku and baby ids swapped into the helper's argument order,
     * plus the fixed value 1.
     */
    @Service(key = "toConfirmOrder")
    public Void toConfirmOrder(Context context, long bid, long skuId){
        MallOrderConfirmActivity.openOrderConfirmFromCourse(context, skuId, bid, 1);
        return null;
    }

    /**
     * Adds the activity from the response to the baby's in-memory container only. Nothing is
     * written to the database here, which addNewActivityByDB handles. A null activity or a missing
     * container makes this a no-op, and res itself must be non-null.
     */
    @Service(key = "addNewActivity")
    public Void addNewActivity(PregnantWeightRes res, long bid){
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
            if (container != null) {
                container.addNewActivity(activity);
            }
        }
        return null;
    }

    /**
     * Writes the response's activity straight to ActivityDao, without touching any in-memory
     * container.
     */
    @Service(key = "addNewActivityByDB")
    public Void addNewActivityByDB(PregnantWeightRes res){
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityDao.Instance().insert(activity);
        }
        return null;
    }

    /**
     * Replaces the activity in the baby's in-memory container; it is skipped when the activity or
     * the container is null.
     */
    @Service(key = "updateActivity")
    public Void updateActivity(PregnantWeightRes res, long bid){
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
            if (container != null) {
                container.updateActivity(activity);
            }
        }
        return null;
    }

    /**
     * Updates the database row only; the container copy is refreshed through updateActivity.
     */
    @Service(key = "updateActivityByDB")
    public Void updateActivityByDB(PregnantWeightRes res){
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityDao.Instance().update(activity);
        }
        return null;
    }

    /**
     * Removes the activity from the container when one exists, using 0 for both extra arguments.
     * It returns the activity's actid, or 0 when there is no activity or no actid. The id is
     * returned even if no container was found, so a non-zero result does not prove that anything
     * was removed from memory.
     */
    @Service(key = "deleteActivity")
    public Long deleteActivity(PregnantWeightRes res, long bid){
        long row = 0;
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
            if (container != null)
                container.deleteActivity(activity, 0, 0);
            if (activity.getActid() != null) {
                row = activity.getActid();
            }
        }
        return row;
    }

    /**
     * Deletes the activity row, and when an actid exists also deletes the user messages tied to
     * it, first in the database and then in MsgMgr's cache, so both copies drop the same messages.
     */
    @Service(key = "deleteActivityByDB")
    public Void deleteActivityByDb(PregnantWeightRes res){
        com.dw.btime.dto.activity.Activity activity = res.getActivity();
        if (activity != null) {
            ActivityDao.Instance().deleteAt(activity);
            if (activity.getActid() != null) {
                MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                msgMgr.deleteUserMsgByActIdInDb(activity.getActid());
                msgMgr.deleteUserMsgByActIdInCache(activity.getActid());
            }
        }
        return null;
    }

    /**
     * Delegates to CommonUI with the fixed last argument 0 and returns the prompt text it builds.
     */
    @Service(key = "getDeleteActPrompt")
    public String getDeleteActPrompt(Context context, BabyData babyData, long sourceKey){
        return CommonUI.getDeleteActPrompt(context, babyData, sourceKey, 0);
    }

    /**
     * Starts a refresh of both the baby list and the class list through BabyMgr.
     */
    @Service(key = "refreshBabyAndLitClassList")
    public Void refreshBabyAndLitClassList(){
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        return null;
    }

    /**
     * Takes the caller as an Object and checks for Fragment before BaseActivity, picking the
     * matching playVideo overload. Any other type, or a null fileItem, plays nothing. Both
     * branches pass 0, 0 and false for the same leading and middle arguments and forward the
     * share, favor and custom-intent values.
     */
    @Service(key = "playVideoFromVideoUtils")
    public Void playVideoFromVideoUtils(Object activity, FileItem fileItem, boolean from_share, boolean favor, PlayVideoUtils.OnPlayVideoCustomIntent videoCustomIntent){
        if (fileItem != null) {
            if(activity instanceof Fragment){
                PlayVideoUtils.playVideo((Fragment)activity, 0, 0, fileItem.local, fileItem.fileData, false, from_share, favor, videoCustomIntent);
            }else if(activity instanceof BaseActivity){
                PlayVideoUtils.playVideo((BaseActivity)activity, 0, 0, fileItem.local, fileItem.fileData, false, from_share, favor, videoCustomIntent);
            }
        }
        return null;
    }

    /**
     * Plain-Activity variant that forwards the fileItem's local and fileData fields and passes
     * false for every flag and null for the custom intent.
     */
    @Service(key = "playVideoFromVideoUtilsActivity")
    public Void playVideoFromVideoUtilsActivity(Activity activity, FileItem fileItem){
        if (fileItem != null) {
            PlayVideoUtils.playVideo(activity, 0, 0, fileItem.local, fileItem.fileData, false, false, false, null);
        }
        return null;
    }

    /**
     * Returns whatever request id or status integer the BBStory manager gives back for the page
     * size and starting aid.
     */
    @Service(key = "requestSpecialTemplateList")
    public Integer requestSpecialTemplateList(int count, long aidStart){
        return BTEngine.singleton().getBBStoryMgr().requestSpecialTemplateList(count, aidStart);
    }

    /**
     * Reports ImMgr's current connection state without trying to connect.
     */
    @Service(key = "mqttIsConnected")
    public Boolean mqttIsConnected(){
        return BTEngine.singleton().getImMgr().isConnected();
    }

    /**
     * Sends only when ImMgr reports a live connection, and then returns true. Otherwise the
     * message is not sent or queued. If the network is up and no connection attempt is already
     * running, a reconnect is started, and the method returns false. For example, an offline
     * device gets false with no reconnect, while an online but disconnected one gets false and a
     * recovery attempt. The caller has to send again after the reconnect.
     */
    @Service(key = "sendAISMqttMsg")
    public Boolean sendAISMqttMsg(long bid,int msgType, int msgSubType, AISBaseMsg aisMsg){
        boolean mqttSuccess = false;
        if(BTEngine.singleton().getImMgr().isConnected()) {
            BTEngine.singleton().getImMgr().sendAIStoryMsg(bid,msgType,msgSubType,aisMsg);
            mqttSuccess = true;
        }else {
            if(DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if(!imMgr.checkMqttConnecting()) {
                    imMgr.recoverConnect();
                }
            }
        }
        return mqttSuccess;
    }

    /**
     * Returns BabyMgr's static check directly.
     */
    @Service(key = "is_baby_all_pregnant")
    public Boolean isBabyAllPregnant(){
        return BabyMgr.isAllBabyPregnant();
    }

    /**
     * Returns the poster bitmap built by H5WXTimelineShareMgr, or whatever that helper returns on
     * failure.
     */
    @Service(key = "wx_timeline_poster_share")
    public Bitmap createPoster2WX(Context context, String url, String path, boolean isPregnant, long bid) {
        return H5WXTimelineShareMgr.createH5Poster(context, url, path, isPregnant, bid);
    }

    /**
     * A null regen is treated as true, so callers may pass null to get the default behaviour.
     */
    @Service(key = "check_support_senders")
    public Void checkSupportSenders(List<Integer> senders, Boolean regen) {
        BTEngine.singleton().getPushMgr().compareSupportSenders(senders, regen == null ? true : regen);
        return null;
    }

    /**
     * Always parses the same switch key, so the result depends only on the current switcher data.
     */
    @Service(key = "getCommunityModFlagInfo")
    public ModFlagInfo getCommunityModFlagInfo(){
        return BtimeSwitcher.parseModFlag("comm.new.post");
    }

    /**
     * Forwards the request code so the result comes back to the calling activity.
     */
    @Service(key = "startCameraActivityForMakeMV")
    public void startCameraActivityForMakeMV(Activity activity, int requestCode){
        CameraCompatActivity.startCameraActivityForMakeMV(activity, requestCode);
    }

    /**
     * The chat title extra is added only when UserMgr already holds data for this uid, so an
     * unknown user opens the chat without it. The contact is sent as a Gson JSON string under
     * im_usual_contact. CLEAR_TOP together with SINGLE_TOP brings an existing chat screen forward
     * instead of stacking a new one. This path calls context.startActivity directly rather than
     * through startActivitySafely.
     */
    @Service(key = "toChatActivity")
    public void toChatActivity(Context context, long uid, BrandUser user){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("uid", uid);
        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
        if(userData != null){
            intent.putExtra("im_chat_title", userData.getScreenName());
        }
        intent.putExtra("type", 0);

        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 imUsualContactV1 = buildUsualContact(uid, user);
        if (imUsualContactV1 != null) {
            intent.putExtra("im_usual_contact", GsonUtil.createGson().toJson(imUsualContactV1));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * Always returns a new object carrying the uid. Name, avatar and track info are added only
     * when the brand user has a User. The nickname comes from the display name, or from UserMgr's
     * screen name when the display name is empty. With a null brandUser only the uid is set.
     */
    private IMUsualContactV1 buildUsualContact(long uid, BrandUser brandUser){
        IMUsualContactV1 imUsualContactV1 = new IMUsualContactV1();
        imUsualContactV1.uid = uid;
        User user = null;
        if (brandUser != null) {
            user = brandUser.getUser();
        }
        if (user != null) {
            if(!TextUtils.isEmpty(user.getDisplayName())) {
                imUsualContactV1.nickname = user.getDisplayName();
            }
            if (TextUtils.isEmpty(imUsualContactV1.nickname)) {
                UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(uid);
                if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                    imUsualContactV1.nickname = userData.getScreenName();
                }
            }
            imUsualContactV1.avatar = user.getAvatar();
            imUsualContactV1.logTrackInfo = user.getLogTrackInfo();
        }
        return imUsualContactV1;
    }

    /**
     * Sets the shared movie controller configuration to type 1; the value stays until some other
     * code sets a different type.
     */
    @Service(key = "setMovieControllerCommunity")
    public void setMovieControllerCommunity(){
        MovieControllerConfig.getInstance().setType(1);
    }


    /**
     * An empty action opens the help route with the url under web_info and the fixed webview
     * action 1010. A non-empty action must parse as an integer. For example "1" shows the check-in
     * reminder dialog, but only when the reminder is not yet enabled. "abc" throws inside the try,
     * and any other number falls through the switch; both end silently.
     */
    @Service(key = "qbb6urlBaoDou")
    public void qbb6urlBaoDou(Context context, String action, String url){
        if (TextUtils.isEmpty(action)) {//跳转H5
            try {
                RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://help");
                builder.withString("web_info", url);
                builder.withInt("webview_action", 1010);
                QbbRouter.with(context).build(builder.build()).go();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{//跳转原生界面
            try {
                int intActionType = Integer.valueOf(action);
                switch (intActionType){
                    case 1://签到
                        AlarmMgr alarmMgr = BTEngine.singleton().getAlarmMgr();
                        if(!alarmMgr.isBaodouCheckInEnable()) {
                            BTDialog.showBaodouCheckInRemindDialog(context);
                        }
                        break;
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Both the id and the path must be non-empty; otherwise nothing is launched.
     */
    @Service(key = "qbb6urlShareMiniPro")
    public void qbb6urlShareMiniPro(String originalId, String path){
        if (TextUtils.isEmpty(originalId) || TextUtils.isEmpty(path))
            return;
        BTEngine.singleton().getAgencySNS().launchWXMinPro(originalId, path);
    }

    /**
     * The calendar intent is started through startActivitySafely, so a null context or intent is
     * ignored.
     */
    @Service(key = "qbb6urlOpenRecordCalendar")
    public void qbb6urlOpenRecordCalendar(Context context, long bid, long curTime, long maxTime){
        Intent intent = ToolsContainerActivity.buildIntentToRecordCalendar(context, bid, curTime, maxTime);
        startActivitySafely(context, intent);
    }

    /**
     * A null, empty or non-numeric bid leaves babyId at 0, and 0 marks the page as a local tip.
     * For example "42" opens baby 42 with isLocalTip false, while "abc" opens with 0 and
     * isLocalTip true.
     */
    @Service(key = "qbb6urlOpenTaskListHistory")
    public void qbb6urlOpenTaskListHistory(Context context, String bid){
        long babyId = 0;
        if(!TextUtils.isEmpty(bid)){
            try {
                babyId = Long.valueOf(bid);
            }catch (NumberFormatException e){

            }
        }
        boolean isLocalTip = babyId == 0;
        Intent intent = ToolsContainerActivity.buildIntentToTaskList(context, babyId, isLocalTip);
        startActivitySafely(context, intent);
    }

    /**
     * The local-tip flag follows the same rule as above, bid equal to 0, and the vaccine intent
     * gets the fixed value -1 as its third argument.
     */
    @Service(key = "qbb6urlOpenBabyVaccine")
    public void qbb6urlOpenBabyVaccine(Context context, String babyId, String vaccineId){
        long bid = V.toLong(babyId);
        boolean isLocalTip = bid == 0;
        long vid = V.toLong(vaccineId);
        Intent intent = ToolsContainerActivity.buildIntentToVaccine(context, bid, -1, isLocalTip, vid);
        startActivitySafely(context, intent);
    }

    /**
     * Parses the bid exactly as qbb6urlOpenTaskListHistory does, so a bad value again opens the
     * growth page with babyId 0 as a local tip.
     */
    @Service(key = "qbb6urlOpenBabyGrowth")
    public void qbb6urlOpenBabyGrowth(Context context, String bid){
        long babyId = 0;
        if(!TextUtils.isEmpty(bid)){
            try {
                babyId = Long.valueOf(bid);
            }catch (NumberFormatException e){

            }
        }
        boolean isLocalTip = babyId == 0;
        Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(context, babyId, isLocalTip);
        startActivitySafely(context, intent);
    }

    /**
     * Each id is parsed on its own, and a null or malformed value stays 0, since
     * Long.valueOf(null) also throws NumberFormatException. The title is passed on unchanged.
     * Unlike the other openers, this one starts the list directly rather than through
     * startActivitySafely.
     */
    @Service(key = "qbb6urlOpenTimelineTag")
    public void qbb6urlOpenTimelineTag(Context context, String bid, String tagId, String tagTitle){
        long b_id = 0;
        try {
            b_id = Long.valueOf(bid);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        long t_id = 0;
        try {
            t_id = Long.valueOf(tagId);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        String title = tagTitle;
        ActiListContainerActivity.startTimelineTagActivityList(context, b_id, t_id, title);
    }

    /**
     * Below Lollipop only a prompt dialog with empty button handlers is shown and nothing opens.
     * Otherwise both bid and aid must be non-empty. A bid that fails parseLong is caught and
     * printed, so nothing opens then either.
     */
    @Service(key = "qbb6urlOpenBBStoryMain")
    public void qbb6urlOpenBBStoryMain(Context context, String bid, String aid){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DWDialog.showCommonDialog(context, R.string.str_prompt, R.string.system_version_too_low,
                    R.layout.bt_custom_hdialog, true, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            return;
        }

        try {
            if(TextUtils.isEmpty(bid) || TextUtils.isEmpty(aid)){
                return;
            }
            long bbId = Long.parseLong(bid);
            Intent intent = BBStoryModule.buildIntent(context, bbId, aid);
            startActivitySafely(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The from marker is set on BBStoryModule before the intent is built, so the theme store
     * opened here sees the qbbUrl origin.
     */
    @Service(key = "qbb6urlOpenBBStoryThemeStore")
    public void qbb6urlOpenBBStoryThemeStore(Context context, String bid, String tmpId, String tmpSetId){
        try {
            long babyId = V.toLong(bid);
            long templateId = V.toLong(tmpId);
            long templateSetId = V.toLong(tmpSetId);
            BBStoryModule.getInstance().setBBStoryFrom("bbstory_from_qbbUrl");
            Intent intent = BBStoryThemeStoreActivity.buildIntent(context, babyId, templateId, templateSetId);
            startActivitySafely(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * BtimeSwitcher chooses between the QR-code invite screen and the plain invite screen. Both
     * get the same pregnancy flag and bid.
     */
    @Service(key = "openInvite")
    public void openInvite(Context context, boolean showPregnancy, long bid){
        try {
            Intent intent  = null;
            if(BtimeSwitcher.isQRCodeInviteOpen()){
                intent = SendInviteQrcodeActivity.getIntent(context, showPregnancy, bid);
            }else{
                intent =  SendInvite.getIntent(context, showPregnancy, bid);
            }
            startActivitySafely(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks BabyMgr to update the visit count for the given baby.
     */
    @Service(key = "updateVisitNum")
    public void updateVisitNum(long bid){
        BTEngine.singleton().getBabyMgr().updateVisitNum(bid);
    }


    // Starts the intent from an Activity when one is reachable, else as a new task
    private void startActivitySafely(Context context, Intent intent){
        // A null context or intent returns quietly, so callers may pass the result of a builder
        // that can fail.
        if(context == null || intent == null){
            return;
        }
        try {
            // An Activity can start the intent within its own task, so no flags are added.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else if (context instanceof ContextWrapper){
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    baseContext.startActivity(intent);
                }else{
                    // Without an Activity in reach, NEW_TASK is required to start from this
                    // context, and CLEAR_TOP is added along with it. setFlags replaces any flags
                    // the intent already carried. A context that is neither an Activity nor a
                    // ContextWrapper starts nothing, and any exception from startActivity is
                    // dropped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        }catch (Exception e){
        }
    }
}
