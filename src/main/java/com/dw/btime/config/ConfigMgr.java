/*
 * Fetches client configuration and runs a few other server calls through the CloudCommand client
 * that BaseMgr sets up. A lazily created singleton initializes that client in its constructor, so
 * every request method can use mRPCClient at once. refreshGetClientConfig sends a push-sender
 * hint. In onResponse it compares the server's supported push senders with the cached list and
 * notifies the app provider when they differ. In afterResponse it passes a successful result to
 * onConfigGetted, which copies each present setting into ConfigSp and other stores. Each request
 * method returns the client's request id, except that a throttled reportUserLocation returns 0.
 */
package com.dw.btime.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.BTMoreHelper;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.H5Token;
import com.dw.btime.dto.commons.H5TokenRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.share.ShareTagRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.CloudCommand;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配置
 */
public class ConfigMgr extends BaseMgr{
    /**
     * Static copy of the last non-null button group list received in a config. It stays null until
     * such a config arrives.
     */
    public static List<SelfButtonGroupDTO> configGroupDTOS;
    /**
     * Milliseconds of the last successful location upload. The starting value of 0 makes the first
     * call pass the five-minute throttle.
     */
    private long lastLocationUploadTime = 0;

    private static ConfigMgr instance;
    /**
     * Creates the instance on the first call, and that construction also builds and initializes
     * the network client.
     */
    public static ConfigMgr getInstance() {
        if(instance == null) {
            instance = new ConfigMgr();
        }
        return instance;
    }

    /**
     * init runs right here, so interceptors added later through addRequestInterceptor never reach
     * this client unless init is called again.
     */
    protected ConfigMgr() {
        super("RPC-ConfigMgr");
        init(LifeApplication.instance);
    }

    /**
     * Compares the caller's signature with one that BTEngine2 computes natively for the same url.
     * Empty inputs, or any exception while signing, give false. equals is called on urllSign, so a
     * null signUrl also gives false.
     */
    public static boolean isDownLoadUrlVaild(String url, String urllSign) {
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(urllSign)) {
            return false;
        }
        if (DWUtils.DEBUG) {
            BTLog.d("ConfigMgr", "url = " + url + ", urllSign = " + urllSign);
        }
        boolean isVaild = false;
        try {
            String signUrl = BTEngine2.singleton().native_getSignedUrl(url);
            isVaild = (urllSign.equals(signUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVaild;
    }

    /**
     * A null or empty h5Token leaves the body's token field unset instead of setting it to an
     * empty string. The result is parsed as H5TokenRes and goes to the caller's listener.
     */
    public int requestH5Token(String h5Token, CloudCommand.OnResponseListener listener) {
        H5Token token = new H5Token();
        if (!TextUtils.isEmpty(h5Token)) {
            token.setH5Token(h5Token);
        }
        String uri = "/auth/h5pub/token/exchange";
        return mRPCClient.runPostHttps(uri, null, token, H5TokenRes.class, listener);
    }

    /**
     * Shortcut for share requests that need no URL, gson list or file names; those three arrive in
     * the response Bundle as null.
     */
    public int refreshShareTag(final long itemId, final String secret, final int shareFrom, final int shareTo, final boolean from) {
        return refreshShareTag(itemId, secret, shareFrom, shareTo, from, null, null, null);
    }

    /**
     * Only itemId, secret, shareFrom and shareTo are sent as query parameters. from, shareUrl and
     * the two lists are never sent; afterResponse copies them into the response Bundle so the
     * reader can match the result to this share action.
     */
    public int refreshShareTag(final long itemId, final String secret, final int shareFrom, final int shareTo, final boolean from
            , String shareUrl, ArrayList<String> gsonList, ArrayList<String> fileName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("secret", secret);
        params.put("shareFrom", shareFrom);
        params.put("shareTo", shareTo);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object httpData) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object responseData, Bundle bundle) {
                // The keys are string literals, so any reader of this Bundle has to use exactly
                // these spellings.
                bundle.putBoolean("from", from);
                bundle.putInt("share_from", shareFrom);
                bundle.putInt("share_to", shareTo);
                bundle.putString("share_url", shareUrl);
                bundle.putStringArrayList("gson_list", gsonList);
                bundle.putStringArrayList("file_name", fileName);
            }
        };
        return mRPCClient.runGetHttps("/share/tag/get", params, ShareTagRes.class, listener, null);
    }

    public int refreshGetClientConfig() {
        // The capacity is 1 because sender is the only parameter.
        final HashMap<String, Object> params = new HashMap<>(1);
        // Xiaomi is checked first, so a device that passes both checks is reported as XIAOMI; any
        // other device is reported as OTHERS.
        if (BTDeviceInfoUtils.isXIAOMI()) {
            params.put("sender", IConfig.Sender.XIAOMI);
        } else if (BTDeviceInfoUtils.isHUAWEI()) {
            params.put("sender", IConfig.Sender.HUAWEI);
        } else {
            params.put("sender", IConfig.Sender.OTHERS);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object httpData) {
                // The instanceof test also rejects a null response, so nothing is cached when the
                // data is missing.
                if (httpData instanceof ClientConfigRes) {
                    ClientConfigRes configRes = (ClientConfigRes)httpData;
                    // Photo config is stored on every parsed response, even when its value is
                    // null.
                    ConfigSp.getInstance().setPhotoConfigDatas(configRes.getPhotoConfigDatas());
                    List<Integer> supportSenderList = configRes.getSupportSenderList();
                    if (DWUtils.DEBUG) {
                        if (supportSenderList != null) {
                            BTLog.i("PushMgr", "supportSenderList: " + GsonUtil.createSimpleGson().toJson(supportSenderList));
                        } else {
                            BTLog.i("PushMgr", "supportSenderList: null");
                        }
                    }
                    List<Integer> cacheChannelList = ConfigSp.getInstance().getPushChannels();
                    //只看是否变化这件事
                    boolean switchPushChannel = (CollectionUtils.isNullOrEmpty(supportSenderList) && CollectionUtils.isNullOrEmpty(cacheChannelList))
                            || (cacheChannelList != null && !cacheChannelList.isEmpty()
                            && (supportSenderList == null || supportSenderList.containsAll(cacheChannelList) && cacheChannelList.containsAll(supportSenderList)));
                    // The expression above is true when nothing changed, and inverting it makes
                    // switchPushChannel mean "changed". Unchanged means both lists are null or
                    // empty, or the cache is non-empty and the new list is either null or contains
                    // the same elements. Examples: cached [1,2] and new [2,1] count as unchanged,
                    // because containsAll ignores order. Cached [] and new [3] count as changed.
                    // Cached [1] and new null count as unchanged.
                    if (switchPushChannel) {
                        switchPushChannel = false;
                    } else {
                        switchPushChannel = true;
                    }
                    if (switchPushChannel) {
                        //渠道当前支持的推送方式和上次的有区别，注册一下（pushmgr那边主要自己也要判断要不要重新获取token重新注册上传）
                        try {
                            // The exception is swallowed so that the cache update below still runs
                            // after a provider failure.
                            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,
                                    "check_support_senders", Void.class, supportSenderList, true);
                        } catch (Exception e) {
                        }
                    }
                    // The new list is saved even when null, so the next response is compared
                    // against this one.
                    ConfigSp.getInstance().setPushChannels(supportSenderList);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object responseData, Bundle bundle) {
                // Only errorCode 0 reaches onConfigGetted. The cast assumes a ClientConfigRes, and
                // onConfigGetted ignores null.
                if (errorCode == 0) {
                    onConfigGetted((ClientConfigRes)responseData);
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/client/config/get", params, ClientConfigRes.class, listener, null);
    }

    /**
     * 上传用户位置到服务器
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    public int reportUserLocation(double latitude, double longitude) {
        //用户5分钟内只能上传一次地址
        long currentTime = System.currentTimeMillis();
        // Integer division gives whole minutes. After 299 s, 299/60 = 4, so the call is skipped
        // and returns 0. After 300 s, 300/60 = 5, so the upload goes ahead.
        long secondDiff = (currentTime - lastLocationUploadTime) / 1000;
        if (secondDiff / 60 < 5) {
            return 0;
        }

        //地图获取到的是火星坐标，需要转换成gps坐标传给server
        double[] location = ConfigLocationUtils.gcj02_To_Gps84(latitude, longitude);
        UserLocation userLocation = new UserLocation();
        // The converted array is read as index 0 for latitude and index 1 for longitude.
        userLocation.setLatitude(location[0]);
        userLocation.setLongitude(location[1]);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object httpData) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object responseData, Bundle extras) {
                if (errorCode == 0) {
                    // The timestamp is set only on success and only when the response arrives. A
                    // failed upload can therefore retry at once, and calls made before the first
                    // response are not throttled.
                    lastLocationUploadTime = System.currentTimeMillis();
                }
            }
        };
        return mRPCClient.runPostHttps("/commons/user/location/upload", null, userLocation, CommonRes.class, listener);
    }

    /**
     * Exposes the shared client so other code can send requests on the same configured connection.
     */
    public CloudCommand getCloudCommand(){
        return mRPCClient;
    }

    /**
     * Each setting overwrites its cached value only when the server sent it, so absent fields keep
     * the old value. Empty bitrate and feeds-channel lists are skipped as well.
     */
    public void onConfigGetted(ClientConfigRes res) {
        if (res != null) {
            //关系码列表缓存，用于选择显示的层级
            if(res.getRelationShipCodes() != null) {
                ConfigSp.getInstance().setRelationshipList(res.getRelationShipCodes());
            }
            //小视频最大录制时长
            if(res.getMaxCommunityVideoDuration() != null) {
                ConfigUtils.setMaxCommunityVideoDuration(res.getMaxCommunityVideoDuration());
            }
            //缓存码率相关信息
            List<ClientVideoBitrateData> videoBitrateList = res.getVideoBitrateList();
            if(videoBitrateList != null && !videoBitrateList.isEmpty()) {
                ConfigSp.getInstance().setVideoBitrateList(videoBitrateList);
            }
            if(res.getMaxVideoDuration() != null) {
                ConfigSp.getInstance().setMaxVideoDuration(res.getMaxVideoDuration());
            }
            if(res.getMaxPhotoSize() != null) {
                ConfigSp.getInstance().setMaxPhotoSize(res.getMaxPhotoSize());
            }
            if(res.getVideoCRF() != null) {
                ConfigSp.getInstance().setVideoCRF(res.getVideoCRF());
            }
            if(res.getFileBlockSize() != null) {
                ConfigSp.getInstance().setFileBlockSize(res.getFileBlockSize());
            }
            //缓存Android版本养育活动时候展示的频道
            List<Integer> channels = res.getAndroidFeedsChannels();
            if (channels != null && !channels.isEmpty()) {
                ConfigSp.getInstance().setAndroidFeedsChannels(channels);
            }
            //缓存立即打印url
            final String mamiyinQbburl = res.getCloudPrintUrl();
            if (!TextUtils.isEmpty(mamiyinQbburl)) {
                ConfigSp.getInstance().setMamiyinQbburl(mamiyinQbburl);
            }
            // The whole response goes to the app provider. This call has no try/catch, unlike the
            // one in onResponse, so an exception here stops the button groups and intervals below
            // from being stored.
            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,
                    "handleClientConfig", Void.class, res);
            List<SelfButtonGroupDTO> buttonGroupDTOS = res.getButtonGroupDTOS();
            // An empty list still replaces the static field and the stored list, unlike bitrates
            // and channels, where an empty list is skipped.
            if (buttonGroupDTOS != null) {
                configGroupDTOS = buttonGroupDTOS;
                BTMoreHelper.preloadIcon(buttonGroupDTOS);
                ConfigSp.getInstance().updateMineButtonGroupList(buttonGroupDTOS);
            }
            if (res.getStartPageShowInterval() != null) {
                ConfigSp.getInstance().setStartPageShowInterval(res.getStartPageShowInterval());
            }
            if (res.getOverlayShowInterval() != null) {
                ConfigSp.getInstance().setOverlayShowInterval(res.getOverlayShowInterval());
            }
            if (res.getOverlayRequestInterval() != null) {
                ConfigSp.getInstance().setOverlayRequestInterval(res.getOverlayRequestInterval());
            }
        }
    }
}
