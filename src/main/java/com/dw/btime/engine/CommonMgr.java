/*
 * Sends the app's common requests to the server and caches what comes back: version checks, client
 * config, mine-page buttons, invite templates, phone area codes, location POI code, network-check
 * hosts, privacy policy, QR decoding and main tab info. Each request method fills a parameter map,
 * builds an anonymous CloudCommand listener and passes both to mRPCClient. Most methods return
 * that call's int result; addFeedback, sendErrorLog2Server and decodeUrl return nothing. The
 * listeners write successful replies into fields here, into Config, into SpMgr or ConfigSp, or
 * into IntelCodeDao, and several getters later read those caches back lazily. Resume and pause
 * reporting share two one-shot flags and a timestamp, so the calls are meant to alternate.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.helper.BTMoreHelper;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InviteTempRes;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.FeedbackHumanServiceInfoRes;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.dto.commons.IntlPhoneCodeListRes;
import com.dw.btime.dto.commons.ListRes;
import com.dw.btime.dto.commons.LocationPOIData;
import com.dw.btime.dto.commons.LocationPOIRes;
import com.dw.btime.dto.commons.MainInfoRes;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.SelfButtonGroupRes;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.qrcode.QRCodeRes;
import com.dw.btime.dto.qrcode.QrcodeInfoQueryBody;
import com.dw.btime.engine.dao.IntelCodeDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.core.utils.RandomUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ConfigMgr, which supplies mRPCClient, configGroupDTOS and onConfigGetted used below;
 * init and uninit only delegate to it.
 */
public class CommonMgr extends ConfigMgr {
    public final static int COMMON_NO = 0;
    public final static int COMMON_YES = 1;

    /**
     * Public and static, so it holds one value for all instances; only a successful
     * requestNetCheckHost reply sets it, to the wall-clock millis of that reply.
     */
    public static long mLastRequestNetCheckTime = 0;

    /**
     * Holds the last non-null net-check reply; a failed or null reply leaves the previous value in
     * place.
     */
    private NetCheckHostRes netCheckHostRes;
    private PrivacypolicyDataRes privacyPolicyDataRes;
    /**
     * Holds the redirect-resolved download URL from the latest app-version reply; onResponse
     * clears it on every successful reply and refills it only when the version code changed.
     */
    private String redirectUrl;

    /**
     * In-memory copy of the phone area codes, filled by requestArea or lazily from IntelCodeDao by
     * getIntlCodeList.
     */
    private List<IntlPhoneCode> intlCodeList;
    /**
     * Set to the current millis after each successful requestArea, even when the reply had no
     * codes; deleteAll sets it back to 0.
     */
    private long intelCodeRefreshTime;

    /**
     * Cleared after a successful mine button fetch; setNeedRequestMine lets callers ask for a new
     * fetch.
     */
    private boolean needRequestMine;

    public boolean isNeedRequestMine() {
        return needRequestMine;
    }

    public void setNeedRequestMine(boolean needRequestMine) {
        this.needRequestMine = needRequestMine;
    }

    /**
     * One-shot gate for reportAppResume: it starts true, reportAppResume clears it before sending,
     * and only setNeedReportWhenAppResume can re-arm it.
     */
    private boolean needReportWhenAppResume;

    private boolean isNeedReportWhenAppResume() {
        return needReportWhenAppResume;
    }

    public void setNeedReportWhenAppResume(boolean needReportWhenAppResume) {
        this.needReportWhenAppResume = needReportWhenAppResume;
    }

    /**
     * Same one-shot gate for reportAppPause, re-armed only through setNeedReportWhenAppPause.
     */
    private boolean needReportWhenAppPause;

    private boolean isNeedReportWhenAppPause() {
        return needReportWhenAppPause;
    }

    public void setNeedReportWhenAppPause(boolean needReportWhenAppPause) {
        this.needReportWhenAppPause = needReportWhenAppPause;
    }

    /**
     * Millis at the last resume report that was sent; reportAppPause sends it as resumeTime, so a
     * pause sent before any resume sends 0.
     */
    private long lastResumeTime;

    /**
     * Both report gates start armed, so the first resume and the first pause after construction
     * each get sent when the user is authenticated.
     */
    public CommonMgr() {
        needReportWhenAppResume = true;
        needReportWhenAppPause = true;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Drops cached session data: the area-code refresh time, the in-memory main tab info and the
     * inherited config group list; getMainInfoRes will load from SpMgr again on its next call.
     */
    public void deleteAll() {
        intelCodeRefreshTime = 0;
        mainInfoRes = null;
        if (configGroupDTOS != null) {
            configGroupDTOS.clear();
            configGroupDTOS = null;
        }
    }

    /**
     * Posts the feedback as the request body and ignores the reply; a null feedback sends nothing.
     */
    public void addFeedback(Feedback feedback) {
        if (feedback == null) return;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        mRPCClient.runPostHttps("/feedback/add/with/image", null, feedback,
                CommonRes.class, listener);
    }

    /**
     * Posts the raw log text as the body with a fixed type parameter; the reply is ignored.
     */
    public void sendErrorLog2Server(String logContent) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 20010);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        mRPCClient.runPostHttps("/commons/report/client/error", params, logContent,
                CommonRes.class, listener);
    }

    /**
     * Asks the server whether a newer build exists for appName and verCode, also sending the
     * device API level and whether the check came from an explicit update entry (1) or not (0).
     * For the main Android app name, a successful reply updates the stored UpdateVersionItem.
     * afterResponse puts the download URL under "url" in the result bundle.
     */
    public int checkAppVersion(final String appName, final int verCode, final boolean isEntry) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", appName);
        params.put("appVCode", verCode);
        params.put("deviceApiLevel", Build.VERSION.SDK_INT);
        params.put("updateEntry", isEntry ? 1 : 0);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
                // Only a successful reply touches redirectUrl or the stored item; on error the
                // previous redirectUrl stays.
                if (errorCode == 0) {
                    redirectUrl = null;
                    Config config = BTEngine.singleton().getConfig();
                    AppVersionRes res = (AppVersionRes) response;

                    if (res != null) {
                        // Only the main Android app's reply is written into Config; other app
                        // names are queried but not cached.
                        if ("btime.android".equals(appName)) {
                            UpdateVersionItem item = config.getUpdateVersionItem();
                            if
                                    (item == null) {
                                // With nothing stored yet, a blank item is built so the fields
                                // below have somewhere to go; config.setUpdateVersionItem saves it
                                // either way.
                                item = new UpdateVersionItem();
                            }
                            ApiCacheConfig.saveLastUpdateVersionRequestStamp();

                            boolean isNewVersion = false;
                            String url = res.getDownloadUrl();
                            String des = res.getDes();
                            // Missing flags get defaults: no forced dialog (0), cancel allowed
                            // (1), use not forbidden (0).
                            int forceShowDialog = (res.getForceShowDialog() == null) ? 0 : res.getForceShowDialog();
                            int canCancel = res.getCanCancel() == null ? 1 : res.getCanCancel();
                            if (res.isNewVersion() != null && res.isNewVersion())
                                isNewVersion = true;
                            int forbidUseApp = res.getForbidUseApp() == null ? 0 : res.getForbidUseApp();

                            // 打点记录是否拉到最新更新
                            if (isNewVersion && isDownLoadUrlVaild(res.getDownloadUrl(), res.getDownloadUrlSign())) {
                                item.setForbidUseApp(forbidUseApp == 1);
                                // A forced-dialog reply clears the shown flag only for checks that
                                // did not come from the update entry, so the dialog can appear
                                // again.
                                if (forceShowDialog == 1 && !isEntry) {
                                    item.setShown(false);
                                }
                                if (res.getVersionCode() != null) {
                                    // The item's fields are overwritten only when the reported
                                    // version code differs from the stored one, so repeated checks
                                    // for the same build keep the shown flag as it was. For
                                    // example, a stored 120 with a reply of 121 resets everything
                                    // and sets shown to false, while a reply of 120 again leaves
                                    // it untouched.
                                    if (res.getVersionCode().intValue() != item.getLastVersionCode()) { //新版本号不同，应该重置标志位
                                        item.setHasNewVersion(res.isNewVersion());
                                        item.setDes(des);
                                        redirectUrl = ConfigUtils.getRedirectUrl(url);
                                        // Prefers the redirect-resolved URL when ConfigUtils
                                        // returned a non-empty one, otherwise keeps the server's
                                        // URL.
                                        url = !TextUtils.isEmpty(redirectUrl) ? redirectUrl : url;
                                        item.setDownloadUrl(url);
                                        item.setVersion(res.getVersion());
                                        item.setLastVersionCode(res.getVersionCode());
                                        item.setEncryptionCode(res.getEncryptionCode());
                                        item.setUpgradeTitle(res.getUpdateTitle());
                                        item.setUpdateButtonText(res.getUpdateButtonText());
                                        item.setForceShowDialog(forceShowDialog == 1);
                                        item.setCanCancel(canCancel == 1);
                                        item.setLogTrackInfo(res.getLogTrackInfo());
                                        item.setShown(false);
                                    }
                                }
                                int curVerCode = BTEngine.singleton().getConfigHandler().getVersionCode();
                                int update = 0;
                                // Update is 1 when the stored latest version code is not above the
                                // installed one. For example, stored 120 with installed 120 logs
                                // 1, and stored 121 with installed 120 logs 0.
                                if (item.getLastVersionCode() <= curVerCode) {
                                    update = 1;
                                }
                                HashMap<String, String> params = new HashMap<>();
                                params.put("Update", "" + update);
                                AliAnalytics.logEventV3("Custom_Event", "Origin", "App_Foreground", null, params);
                            }

                            config.setUpdateVersionItem(item);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                String url = null;
                if (errorCode == 0) {
                    AppVersionRes res = (AppVersionRes) response;
                    if (res != null) {
                        url = res.getDownloadUrl();
                    }
                }
                // On success the bundle gets redirectUrl when it is non-empty, else the raw
                // download URL; on error it gets null.
                url = errorCode == 0 && !TextUtils.isEmpty(redirectUrl) ? redirectUrl : url;
                data.putString("url", url);
            }
        };
        return mRPCClient.runGetHttps("/commons/check/app/update/v2", params, AppVersionRes.class, listener, null);
    }

    /**
     * Fetches client config for the given language. On success, when langChanged is true, it first
     * clears the language-dependent caches in Config, Common and ConfigCommonUtils and then stores
     * the photo config data. afterResponse hands the reply to onConfigGetted.
     */
    public int getClientConfigByLang(String lang, final Runnable finishRunnable, final boolean langChanged) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lang", lang);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
                if (errorCode == 0) {
                    // Clearing runs before the new photo config is saved, so nothing from the old
                    // language survives the reply.
                    if (langChanged) {
                        Config.updateCacheAfterLangChange();
                        Common.clear();
                        ConfigCommonUtils.clear();
                    }
                    if (response instanceof ClientConfigRes) {
                        ClientConfigRes combinationRes = (ClientConfigRes) response;
                        ConfigSp.getInstance().setPhotoConfigDatas(combinationRes.getPhotoConfigDatas());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    ClientConfigRes clientConfigRes = (ClientConfigRes) response;
                    onConfigGetted(clientConfigRes);
                }
                // The finish callback runs after both success and error, so callers can rely on it
                // to end any waiting state.
                if (finishRunnable != null) finishRunnable.run();
            }

        };
        return mRPCClient.runGetHttps("/commons/client/config/get", params, ClientConfigRes.class, listener, null);
    }

    /**
     * 获取mine list 接口
     */
    public int requestMineButtonGroupList() {
        // onResponse persists the groups to ConfigSp, stamps the request time in ApiCacheConfig
        // for this endpoint and preloads icons; a reply without groups stores and stamps nothing.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
                if (errorCode == 0) {
                    SelfButtonGroupRes res = (SelfButtonGroupRes) response;
                    if (res != null && res.getGroupDTOS() != null) {
                        List<SelfButtonGroupDTO> selfButtonGroupDTOList = res.getGroupDTOS();
                        ConfigSp.getInstance().updateMineButtonGroupList(selfButtonGroupDTOList);
                        ApiCacheConfig.saveLastRequestStamp("/commons/self/button/group/get", null);
                        BTMoreHelper.preloadIcon(selfButtonGroupDTOList);
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    // Any successful reply clears the flag, including one with no groups, so
                    // callers skip the network until setNeedRequestMine(true).
                    needRequestMine = false; //不要每次都从网络拉取
                    SelfButtonGroupRes res = (SelfButtonGroupRes) response;
                    if (res != null && res.getGroupDTOS() != null) {
                        List<SelfButtonGroupDTO> selfButtonGroupDTOList = res.getGroupDTOS();
                        BTMoreHelper.preloadIcon(selfButtonGroupDTOList);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/self/button/group/get", null, SelfButtonGroupRes.class, listener, null);
    }

    /**
     * 亲友邀请通用模板
     */
    public int getInviteTemp(long bid) {
        // The templates are stored per baby id through SpMgr, while the SMS, WeChat and QQ
        // templates go into Config and are shared by all babies.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
                if (errorCode == 0) {
                    Config config = BTEngine.singleton().getConfig();
                    InviteTempRes res = (InviteTempRes) response;
                    if (res != null) {
                        config.setSmsInviteTemp(res.getMmsTemplate());
                        config.setWchatInviteTemp(res.getWeixinTemplate());
                        config.setQQInviteTemp(res.getQqTemplate());

                        BTEngine.singleton().getSpMgr().setInviteTempList(bid, res.getInviteContentInfos());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/commons/baby/invite/temp/get", params, InviteTempRes.class, listener, null);
    }

    /**
     * Requests the file data with level fixed at 0; the listener stores nothing, so the caller
     * gets the reply through the request id.
     */
    public int getOriginFileData(long fid, final String secret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);
        params.put("secret", secret);
        params.put("level", 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/file/org/get", params, FileDataRes.class, listener, null);
    }

    /**
     * Sends the URL as the webinfo parameter; the reply is not cached here.
     */
    public int requestWebInfo(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("webinfo", url);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/web/url/info/get", params, WebViewInfoRes.class, listener, null);
    }

    public int requestFeedbackHumanServiceInfo() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/feedback/human/service/info/get", null, FeedbackHumanServiceInfoRes.class, listener, null);
    }

    /**
     * afterResponse puts the first non-empty URL in the list under "def_avatar_url". For example,
     * ["", "a.png", "b.png"] yields "a.png", and an empty or all-empty list puts nothing in the
     * bundle.
     */
    public int requestDefAvatar() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    ListRes<String> res = (ListRes) response;
                    List<String> list;
                    if (res != null) {
                        list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!TextUtils.isEmpty(list.get(i))) {
                                    data.putString("def_avatar_url", list.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
        // A TypeToken is needed because ListRes<String> is generic and a plain class literal would
        // lose the element type.
        Type type = new TypeToken<ListRes<String>>(){}.getType();
        return mRPCClient.runGetHttps("/commons/default/avatars/get", null, type, listener, null);
    }

    public long getIntelCodeRefreshTime() {
        return intelCodeRefreshTime;
    }

    /**
     * Fetches international phone codes: onResponse replaces all IntelCodeDao rows with the new
     * list, and afterResponse keeps the same list in memory and stamps the refresh time.
     */
    public int requestArea() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int messageId, int ret, Object data) {
                if (ret == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) data;
                    if (res != null) {
                        List<IntlPhoneCode> intlPhoneCodes = res.getIntlPhoneCodes();
                        // An empty or missing list leaves the stored rows as they were, so a blank
                        // reply never wipes the saved codes.
                        if (intlPhoneCodes != null && !intlPhoneCodes.isEmpty()) {
                            IntelCodeDao.Instance().deleteAll();
                            IntelCodeDao.Instance().insertList(intlPhoneCodes);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) response;
                    if (res != null) {
                        List<IntlPhoneCode> intlPhoneCodes = res.getIntlPhoneCodes();
                        if (intlPhoneCodes != null && !intlPhoneCodes.isEmpty()) {
                            intlCodeList = intlPhoneCodes;
                        }
                    }
                    // The time is stamped on every successful reply, even one without codes, so
                    // getIntelCodeRefreshTime reflects the last successful request, not the last
                    // change to the data.
                    intelCodeRefreshTime = System.currentTimeMillis();
                }
            }
        };
        Type type = new TypeToken<IntlPhoneCodeListRes>() {
        }.getType();
        return mRPCClient.runGetHttps("/commons/intlphonecode/get", null, type, listener, null);
    }

    /**
     * Sends a resume report with device info only when the user is authenticated and the resume
     * gate is armed; it then disarms the gate and records lastResumeTime for the next pause
     * report. It returns 0 when nothing was sent.
     */
    public int reportAppResume(Context context) {
        if (BTEngine.singleton().isAuth()) {
            // Device info is gathered before the gate check, so it is built even when no report is
            // sent.
            DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context);
            if (isNeedReportWhenAppResume()) {
                setNeedReportWhenAppResume(false);
                lastResumeTime = System.currentTimeMillis();
                if (Utils.DEBUG) {
                    BTLog.i("CommonMgr", "reportAppResume : mLastResumeTime = " + lastResumeTime);
                }
                return mRPCClient.runPostHttps("/commons/app/resume", null, deviceInfo, CommonRes.class, null);
            }
        }
        return 0;
    }

    /**
     * Sends a pause report carrying lastResumeTime when authenticated and the pause gate is armed,
     * then disarms that gate. It returns 0 when nothing was sent.
     */
    public int reportAppPause() {
        if (BTEngine.singleton().isAuth()) {
            if (isNeedReportWhenAppPause()) {
                setNeedReportWhenAppPause(false);
                if (Utils.DEBUG) {
                    BTLog.i("CommonMgr", "reportAppPause : mLastResumeTime = " + lastResumeTime);
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("resumeTime", lastResumeTime);
                return mRPCClient.runPostHttps("/commons/app/pause", params, null, CommonRes.class, null);
            }
        }
        return 0;
    }

    /**
     * Loads from IntelCodeDao only while the in-memory list is null; once requestArea or this call
     * has set it, later calls return the cached list without reading the DAO.
     */
    public List<IntlPhoneCode> getIntlCodeList() {
        if (intlCodeList == null) {
            intlCodeList = IntelCodeDao.Instance().queryList();
        }
        return intlCodeList;
    }

    /**
     * On success with a non-empty POI code, onResponse saves the URI-decoded code to SpMgr and
     * stamps the request time that checkIfNeedRequestPoiCode reads; a failed or empty reply leaves
     * both alone.
     */
    public int requestLocationPOICode() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int messageId, int ret, Object data) {
                if (ret == 0) {
                    LocationPOIRes res = (LocationPOIRes) data;
                    if (res != null) {
                        LocationPOIData locationPOIData = res.getLocation();
                        if (locationPOIData != null) {
                            String poiCode = locationPOIData.getPoiCode();
                            if (!TextUtils.isEmpty(poiCode)) {
                                String uriPoiCode = CloudCommandUtils.paramURIDecode(poiCode);
                                BTEngine.singleton().getSpMgr().setPoiCode(uriPoiCode);
                                BTEngine.singleton().getSpMgr().setLastRequestPoiCodeTime();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/commons/lbs/location/poi/get", null, LocationPOIRes.class, listener, null);
    }

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day. For example, with the last stamp 3 hours ago
     * this returns false, and with it 25 hours ago it returns true.
     */
    public boolean checkIfNeedRequestPoiCode() {
        long curTime = System.currentTimeMillis();
        long updateTime = BTEngine.singleton().getSpMgr().getLastRequestPoiCodeTime();
        // 一天内只请求一次
        if ((curTime - updateTime) < 86400000L)
            return false;
        return true;
    }

    public NetCheckHostRes getNetCheckHostRes() {
        return netCheckHostRes;
    }

    /**
     * On success afterResponse records the time in the static field and replaces the cached host
     * reply only when it is non-null.
     */
    public int requestNetCheckHost() {

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    mLastRequestNetCheckTime = System.currentTimeMillis();
                    NetCheckHostRes res = (NetCheckHostRes) response;
                    if (res != null)
                        netCheckHostRes = res;
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/net/check/host/get", null, NetCheckHostRes.class, listener, null);
    }

    /**
     * Sends a fresh 10-character random string together with its natively signed form so the
     * server can check the app's signature.
     */
    public int verifyAppInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "btime.android");
        String random = RandomUtils.getRandomString(10);
        String verSecretStr = null;
        // If the native signing call throws, the exception is printed and encryptStr goes out as
        // null with the same random value.
        try {
            verSecretStr = BTEngine.singleton().native_getSignedUrl(random);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("encryptStr", verSecretStr);
        params.put("random", random);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {

            }
        };
        return mRPCClient.runGetHttps("/commons/check/version/info", params, AppVersionSecretInfoRes.class, listener, null);
    }

    public PrivacypolicyDataRes getPrivacyPolicyDataRes() {
        return privacyPolicyDataRes;
    }

    public void setPrivacyPolicyDataRes(PrivacypolicyDataRes res) {
        this.privacyPolicyDataRes = res;
    }

    /**
     * Caches whatever a successful reply holds, null included, and falls back to the
     * switch-supplied policy version when the reply lacks any field the policy dialog needs.
     */
    public int requestCheckPrivacyPolicy() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                if (errorCode == 0) {
                    PrivacypolicyDataRes privacypolicyDataRes = (PrivacypolicyDataRes) response;
                    setPrivacyPolicyDataRes(privacypolicyDataRes);
                    // 服务端未下发完整协议内容时，将本地协议版本号更新为开关下发的版本号
                    boolean needPolicyUpdate = privacypolicyDataRes == null
                            || privacypolicyDataRes.getData() == null
                            || privacypolicyDataRes.getData().getPid() == null
                            || privacypolicyDataRes.getData().getUrls() == null
                            || privacypolicyDataRes.getData().getUrls().isEmpty()
                            || privacypolicyDataRes.getData().getUrls().get(0) == null
                            || TextUtils.isEmpty(privacypolicyDataRes.getData().getTitle())
                            || TextUtils.isEmpty(privacypolicyDataRes.getData().getContent())
                            || TextUtils.isEmpty(privacypolicyDataRes.getData().getQuitBtnTitle())
                            || TextUtils.isEmpty(privacypolicyDataRes.getData().getConfirmBtnTitle())
                            ;
                    // Only a positive switch value is written. For example, a switch value of 3
                    // sets the local policy version to 3, while 0 or a missing key leaves it
                    // unchanged.
                    if (needPolicyUpdate) {
                        ConfigHandler handler = BTEngine.singleton().getConfigHandler();
                        int nToken = AIFSwitch.getInstance().getInt("privacypolicy_dialog_version");
                        if (nToken > 0) {
                            handler.setLocalPolicyVersion(nToken);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/privacypolicy/check", null, PrivacypolicyDataRes.class, listener, null);
    }

    /**
     * Reports that the user accepted the policy with this pid; the reply is not stored.
     */
    public int confirmPrivacyPolicy(long pid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {

            }
        };

        return mRPCClient.runGetHttps("/commons/privacypolicy/confirm", params, CommonRes.class, listener, null);
    }

    /**
     * Posts the scanned string in the body for decoding and returns no request id; afterResponse
     * puts the original scan string under "fakeUrl" in the result bundle, whatever the error code.
     */
    public void decodeUrl(final String scanStr) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {
                data.putString("fakeUrl", scanStr);
            }
        };
        QrcodeInfoQueryBody body = new QrcodeInfoQueryBody();
        body.setScanStr(scanStr);
        mRPCClient.runPostHttps("/commons/qrcode/info/get", null, body, QRCodeRes.class, listener);
    }

    /**
     * On success the reply, null included, replaces both the in-memory copy and the copy saved in
     * SpMgr, so later getters read this result.
     */
    public int getMainTabInfoList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int errorCode, Object response) {
                if (errorCode == 0) {
                    MainInfoRes res = (MainInfoRes) response;
                    mainInfoRes = res;
                    BTEngine.singleton().getSpMgr().updateMainInfoRes(res);
                }
            }

            @Override
            public void afterResponse(int reqId, int errorCode, Object response, Bundle data) {

            }
        };
        return mRPCClient.runGetHttps("/commons/main/tab/info/get", null, MainInfoRes.class, listener, null);
    }

    private MainInfoRes mainInfoRes;

    /**
     * Loads from SpMgr only while the field is null; once getMainTabInfoList or this call has set
     * it, the cached object is returned.
     */
    public MainInfoRes getMainInfoRes() {
        if (mainInfoRes == null) {
            mainInfoRes = BTEngine.singleton().getSpMgr().getMainInfoRes();
        }
        return mainInfoRes;
    }

    /**
     * Returns the first entry whose type equals the given int. It skips null entries and null
     * types, and returns null when nothing is loaded or nothing matches.
     */
    public MainTabInfo getMainTabInfo(int type) {
        if (mainInfoRes == null) {
            mainInfoRes = BTEngine.singleton().getSpMgr().getMainInfoRes();
        }
        if (mainInfoRes != null && mainInfoRes.getUpdateInfos() != null && !mainInfoRes.getUpdateInfos().isEmpty()) {
            List<MainTabInfo> mainTabInfoList = mainInfoRes.getUpdateInfos();
            for (int i = 0; i < mainTabInfoList.size(); i++) {
                MainTabInfo mainTabInfo = mainTabInfoList.get(i);
                // Checking for null before comparing avoids a NullPointerException when the
                // Integer type is unboxed to compare with the int.
                if (mainTabInfo != null && mainTabInfo.getType() != null && mainTabInfo.getType() == type) {
                    return mainTabInfo;
                }
            }
        }
        return null;
    }

    /**
     * Clears the in-memory copy, the local tab-info time and the saved reply in SpMgr, so the next
     * getter finds nothing until getMainTabInfoList succeeds again.
     */
    public void clearMainInfoRes() {
        mainInfoRes = null;
        BTEngine.singleton().getSpMgr().clearMainTabInfoLocalTime();
        BTEngine.singleton().getSpMgr().updateMainInfoRes(null);
    }
}
