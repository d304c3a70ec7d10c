/*
 * Migrates stored settings and databases when the app is upgraded, picking steps by comparing the
 * previously installed version number against fixed thresholds. onUpgrade runs the light
 * preference and flag changes, and onUpgradeAsync runs the database moves and deletions; both do
 * their version-gated work only when oldVersion lies between 1 and 1504. Several steps set static
 * flags (APPInitHelper.isFromUpgradeNeedRequest, IConfig.shouldShowCommunityOverlay) or persisted
 * switches that other code reads later. Each entry point wraps all its steps in one try block, so
 * a failing step skips every step after it, and the failure is reported to analytics under its own
 * tag.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.APPInitHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.dto.timelinetip.TimeLineTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.dao.DeleteDaoHelper;
import com.dw.btime.engine.dao.TimeLineTipDao;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.hd.dao.HdFavAudioFullDao;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.provider.BTProvider;
import com.dw.btime.usermsg.NotificationUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.BabyDao;

public class UpgradeDataUtils {
    /**
     * Steps run top to bottom and each threshold is checked on its own. For example, oldVersion
     * 1250 skips the below-1240 and below-1160 steps, but runs the below-1260 refresh (when logged
     * in), the baby count, and the 1340, 1380 and 1501 steps.
     */
    public static void onUpgrade(int oldVersion) {
        Config config = BTEngine.singleton().getConfig();
        boolean isLogin = BTEngine.singleton().isLogin();
        try {
            // A zero or negative oldVersion, or any version from 1505 up, skips this whole block
            // but still reaches the provider moves below.
            if (oldVersion < 1505 && oldVersion > 0) {
                adjustLargeFont(oldVersion);
                checkOldNotification(oldVersion);
                APPInitHelper.isFromUpgradeNeedRequest = true;
                BTEngine.singleton().getLaunchSp().setNeedRefreshConfig(true);
                initCommunityOverlay(oldVersion);
                // This test is inclusive, so version 1100 itself also has its push client ids
                // cleared.
                if (oldVersion <= 1100) {
                    BTEngine.singleton().getPushMgr().clearAllClientIds();
                }
                if (oldVersion < 1240) {
                    BTEngine.singleton().getPushMgr().removeXgClientId();
                }
                if (oldVersion < 1140) {
                    BTEngine.singleton().getConfig().clearUpdateGrowthTime();
                }
                markMediaTransform(oldVersion);
                if (oldVersion < 1160) {
                    TimelineWorksHelper.getInstance().setV865upgrade(true);
                }
                if (oldVersion < 1240) {
                    // The old id is read before its key is removed; reversing the order would lose
                    // the last viewed baby.
                    long lastBabyID = config.getOldLastViewBaby();
                    BabyDataMgr.getInstance().setLastViewBaby(lastBabyID);
                    config.removeLastViewBaby();
                }
                if (oldVersion < 1260 && isLogin) {
                    BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                    BTEngine.singleton().getConfig().removeVaccTimeKey();
                    BTEngine.singleton().getSpMgr().removeCompleteShowSimple();
                    BTEngine.singleton().getSpMgr().removeThirdLoginSimple();
                }
                saveBabyCount(oldVersion);
                if (oldVersion < 1340 && isLogin) {
                    BTEngine.singleton().getConfig().removeVaccTimeKey();
                }
                if (oldVersion < 1380 && isLogin) {
                    ParentAstMgr.getInstance().removeEvaluationBabyList();
                    ParentAstMgr.getInstance().removeSkip();
                    ParentSp.getInstance().removeMultipleBabyOverlay();
                    // The stored app info is handed to AIFSwitch only when non-empty, so an absent
                    // value leaves the switch state untouched.
                    String appInfo = ConfigProvider.getInstance().getLaunchSp().getSerAppInfo();
                    if (!TextUtils.isEmpty(appInfo)) {
                        AIFSwitch.getInstance().saveAppInfoSwitch(appInfo);
                    }
                    BTEngine.singleton().getSpMgr().removeUploadServerArea();
                }
                if (oldVersion < 1501) {
                    //升级保持语言设置为旧版
                    BTEngine.singleton().getSpMgr().saveLanguageOldSetting(true);
                }
            }
            // These moves run for every oldVersion, because each receives the version and decides
            // for itself. An exception in an earlier step still skips them.
            BTProvider.init().moveMallSp(oldVersion);
            BTProvider.init().moveParentSp(oldVersion);
            BTProvider.init().moveCommunitySp(oldVersion);
        } catch (Exception e) {
            // getMessage() may be null; the report then carries a null "exception" value.
            reportUpgradeException("sync_upgrade_exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the login state itself rather than taking it from the caller. An empty baby list
     * stores 0, and a null list stores nothing.
     */
    private static void saveBabyCount(int version) {
        boolean isLogin = BTEngine.singleton().isLogin();
        if (version < 1280 && isLogin) {
            List<BabyData> mBabyList = BabyDataMgr.getInstance().getBabyList();
            if (mBabyList != null) {
                BTEngine.singleton().getSpMgr().setBabyCount(mBabyList.size());
            }
        }
    }

    private static void markMediaTransform(int version) {
        // Marks the media data for conversion only if the path-to-id step has not already
        // finished, so a completed conversion is not redone.
        if (version < 1142 && !MediaStoreMgr.getInstance().isPathToIdDone()) {
            MediaStoreMgr.getInstance().setUpgradeDataTransform(true);
        }
    }

    private static void checkOldNotification(int oldVersion) {
        Config config = BTEngine.singleton().getConfig();
        SpMgr sp = BTEngine.singleton().getSpMgr();
        // For versions below 322, a flag is saved when the in-app message setting is off while
        // NotificationUtils reports true for the system notification state.
        if (oldVersion < 322) {
            if (!config.isNofiMsgOn()) {
                if (NotificationUtils.getNotificationState(MyApplication.instance)) {
                    sp.setOldNotiClose(true);
                }
            }
        }
    }

    private static void adjustLargeFont(int oldVersion) {
        Config config = BTEngine.singleton().getConfig();
        if (oldVersion < 320) {
            float fontScale = BTViewUtils.getDefaultFontScale(MyApplication.instance);
            if (config.isLargeFont()) {
                UIFrameMgr.getInstance().setLargeFontSet();
                // The negated comparisons mean any scale at or below 1.3, or NaN, becomes 1.3. A
                // default of 1.0 becomes 1.3, while 1.5 is kept.
                if (!(fontScale > 0.0f) || !(fontScale > 1.3f)) {
                    fontScale = 1.3f;
                }
                UIFrameMgr.getInstance().setLargeFontScale(fontScale);
            }
        }
    }

    private static void initCommunityOverlay(int oldVersion) {
        // Versions up to 1041 always get the overlay. From 1042 to 1080 it depends on the parent
        // type resource being absent, and later versions get it only if it was never shown. Each
        // branch sets both the persisted flag and the in-memory static flag.
        if (oldVersion <= 1041) {
            BTEngine.singleton().getSpMgr().setCommunityOverlayShown(true);
            IConfig.shouldShowCommunityOverlay = true;
        } else if (oldVersion <= 1080) {
            if (ParentAstMgr.getInstance().getNewParentTypeRes() == null) {
                BTEngine.singleton().getSpMgr().setCommunityOverlayShown(true);
                IConfig.shouldShowCommunityOverlay = true;
            }
        } else {
            if (!BTEngine.singleton().getSpMgr().isCommunityOverlayShown()) {
                BTEngine.singleton().getSpMgr().setCommunityOverlayShown(true);
                IConfig.shouldShowCommunityOverlay = true;
            }
        }
    }

    public static void onUpgradeAsync(boolean needUpgrade, int oldVersion) {
        // Unlike onUpgrade, this also needs needUpgrade to be true, and nothing at all runs
        // outside the 1 to 1504 range.
        if (needUpgrade && oldVersion < 1505 && oldVersion > 0) {
            try {
                if (oldVersion < 1160) {
                    // Babies from the old table are handed to BabyDataMgr only when present. The
                    // table is cleared either way, so an empty or null result still empties it.
                    List<BabyData> mLoadingBabies = BabyDao.getInstance().getBabies();
                    if (mLoadingBabies != null && !mLoadingBabies.isEmpty()) {
                        BabyDataMgr.getInstance().setBabyDataList(mLoadingBabies);
                    }
                    BabyDao.getInstance().clearBabies();
                }
                if (oldVersion <= 1080) {
                    HdFavAudioFullDao.Instance().deleteAll();
                }
                if (oldVersion <= 1380) {
                    // Tips are read and moved before deleteAll. If the move throws, control jumps
                    // to the catch and the old rows are kept.
                    List<TimeLineTip> timelineTips = TimeLineTipDao.Instance().queryList();
                    BTEngine.singleton().getTimeLineTipMgr().moveDBDataToSp(timelineTips);
                    TimeLineTipDao.Instance().deleteAll();
                }
                //移除不用的数据库
                DeleteDaoHelper.deleteUselessDB(oldVersion);
                FDMgr.instance().transDBToMMKVIfNeed(oldVersion);

                if (oldVersion < 1280) {
                    //创建表信息
                    FarmMgr.getInstance().createFileTypeDaoForFlutter();
                    MallMgr.getInstance().transMoveSearchRecords();
                }
            } catch (Exception e) {
                reportUpgradeException("async_upgrade_exception", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The tag key maps to the current time in milliseconds, so the sync and async failures are
     * told apart by key.
     */
    private static void reportUpgradeException(String tag, String msg) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put(tag, String.valueOf(System.currentTimeMillis()));
        map.put("exception", msg);
        AliAnalytics.logEventV3("Custom_Event",
                "Page_AppMonitor", "APP_INIT", null, map);
    }
}
