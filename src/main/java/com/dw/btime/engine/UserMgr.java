/*
 * Client-side account manager for this app. Most request methods encode phone numbers, passwords,
 * codes and social-account uids with PwdMakerUtils, then send an HTTPS call through the inherited
 * mRPCClient and return the int it gives back. An anonymous OnResponseListener then updates shared
 * state when the reply arrives: the UserDataMgr singleton, the engine's Config and SpMgr, or
 * UserDao. Successful login-style calls store the returned user, clear the logout flag and the
 * offline-kept copy, then call requestPrivacyPolicyView; logout saves an offline copy first, then
 * wipes caches, databases and files. init must run before logout or uploadHead, because both use
 * the stored Context.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.MallEventHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginParam;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.PasswordParam;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsAccountListRes;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.dto.user.UserProfileRes;
import com.dw.btime.engine.dao.UserDao;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.helper.BadgeManager;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.uc.dto.SimpleUserInfo;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.image.fundamental;
import com.dranoria.upload.manager.UploadManage;
import com.dranoria.videoedit.VideoEditModule;
import com.dranoria.videoedit.mgr.VEMgr;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Request methods build their URL parameters and body, attach a listener, and hand both to
 * mRPCClient, which this class does not declare and so inherits from BaseMgr. Callers get the
 * request id back at once; all local state changes happen later, inside the listener callbacks.
 */
public class UserMgr extends BaseMgr {
    /**
     * Assigned only in init and never cleared by uninit. Before init it is null, so logout's call
     * to getAvatarThumbnailPath returns null and MallEventHelper is built with a null context.
     */
    private Context mContext;

    /**
     * The constructor is package-private, so only code in com.dw.btime.engine can create a
     * UserMgr; the name string is handed to BaseMgr unchanged.
     */
    UserMgr() {
        super("RPC-UserMgr");
    }

    /**
     * Calls the BaseMgr setup first, then keeps the context for later use by logout (offline
     * avatar path, MallEventHelper) and by uploadHead (copyPhoto).
     */
    @Override
    public void init(Context context){
        super.init(context);
        mContext = context;
    }

    /**
     * Only delegates to BaseMgr; the stored context is left in place.
     */
    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * 获取当前用户的信息
     */
    public UserData getUserData() {
        // Reads the same UserDataMgr slot as getMyUserData. It returns null when no user is
        // stored, for example after logout has called setUser(null).
        return UserDataMgr.getInstance().getUser();
    }

    /**
     * Reads the lightweight SimpleUserInfo rather than the full UserData and maps a missing user
     * or missing uid to 0. Callers therefore treat 0 as "no current user"; getProfile depends on
     * this by requiring uid > 0 before it takes a profile as the user's own.
     */
    public long getUID() {
        SimpleUserInfo simpleUserInfo = UserDataMgr.getInstance().getSimpleUser();
        if (simpleUserInfo == null || simpleUserInfo.getUid() == null) {
            return 0;
        }
        Long uid = simpleUserInfo.getUid();
        if (uid == null) {
            uid = (long) 0;
        }
        return uid;
    }

    /**
     * Goes through the engine's UserMgr and getMyUserData, which read the same UserDataMgr user;
     * the result is null when no user is stored.
     */
    public String getTrackInfo(){
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        return userData != null ? userData.getTrackinfo() : null;
    }

    /**
     * 登陆
     */
    public int login(final String account, final String pwd, String areaCode, final SnsAccount snsAccount,
                     final boolean replaceExisted) {
        // The listener's onResponse does nothing. All login bookkeeping happens in afterResponse,
        // and only when resultCode is 0.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // On success the returned user replaces the stored one, the offline copy left by
                // an earlier logout is cleared, and the logout flag is reset, so isLogin becomes
                // true as long as the account status is not 3.
                if (resultCode == 0) {
                    LoginRes res = (LoginRes)response;
                    if (res != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        UserData userData = res.getUserData();
                        if (userData != null) {
                            // The reply carries no password, so a fixed non-null value is stored
                            // instead. hasPwd, updateProFile, continueBinding, emailBinding and
                            // requestCancellationRevoke store the same value, while the unbind
                            // methods null it when neither a phone nor an email remains.
                            userData.setPwd("12345");
                        }
                        // This call runs whenever res is non-null, even if getUserData() returned
                        // null. The phone inside the stored user is not run through the encoding
                        // that setUser might apply.
                        userDataMgr.setUserWithoutEncodePhone(userData);
                        userDataMgr.clearOfflineKeepingUserData();
                        userDataMgr.setLogout(false);
                    }
                    // The privacy-policy view is reported on every successful login, even when the
                    // response body was null; requestPrivacyPolicyView itself returns early if its
                    // saved state is 0.
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                }
                // This check does not look at resultCode, so a failed social-account login still
                // carries from_sns_bind=true in handlerBundle.
                if (snsAccount != null) {
                    handlerBundle.putBoolean("from_sns_bind", true);
                }
            }
        };
        // 第三方登录时通过URL参数传入sns账号
        HashMap<String, Object> urlParam = null;
        // For a social-account login the sns uid is encoded, while snsType and replaceExisted go
        // into the URL as given. A plain login leaves urlParam null, so no URL parameters are
        // sent.
        if (snsAccount != null) {
            urlParam = new HashMap<>();
            urlParam.put("snsUid", PwdMakerUtils.encode(snsAccount.getSnsUid()));
            urlParam.put("snsType", snsAccount.getSnsType());
            urlParam.put("replaceExisted", replaceExisted);
        }
        // The account and password are always encoded, and the account type is fixed at 0. The
        // area code is added only when it is non-empty, otherwise the field is left unset.
        LoginParam param = new LoginParam();
        param.setAccount(PwdMakerUtils.encode(account));
        param.setPwd(PwdMakerUtils.encode(pwd));
        param.setAccountType(0);
        if (!TextUtils.isEmpty(areaCode)) {
            param.setAreaCode(areaCode);
        }

        // The result is whatever runPostHttps returns, which callers use to match the later
        // callback.
        return mRPCClient.runPostHttps("/user/login", urlParam, param, LoginRes.class, listener);
    }

    /**
     * Passing false for skipOfflineSave means the outgoing user is kept as offline data unless the
     * two-argument overload is called directly.
     */
    public int logout(boolean clearConfig) {
        return logout(clearConfig, false);
    }

    /**
     * 注销当前用户
     * @param clearConfig 是否清除配置
     */
    public int logout(final boolean clearConfig, final boolean skipOfflineSave) {
        // This runs before the request is sent, so the analytics user is logged out whatever the
        // server later answers.
        AliAnalytics.logoutUser();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // onResponse never checks resultCode, so a failed logout request still clears push
            // state, downloaded and edited media, logs, every local database and the cache folders
            // listed below.
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {
                BTEngine.singleton().getPushMgr().logout();
                BaoPaiModule.deleteAll();//将宝派下载和完程视频删除
                VideoEditModule.deleteAll();
                BBStoryModule.getInstance().deleteAll();
                BBStoryProvider.getInstance().clearAll();
                AliAnalytics.clearCost();//清掉监控时间
                AliAnalytics.clearAllLog();//清掉阿里日志
                MallEventHelper mallEventHelper = new MallEventHelper(mContext);
                mallEventHelper.deleteAllFile();
                // Deletes all local databases, including the UserDao table that getUserDataByUID
                // and getProfile use.
                BTEngine.singleton().deleteAllDB();//清掉所有本地数据库
                // Each folder is removed as a whole. The thumbnail cache folder is not in this
                // list, so the file named by the saved offline avatar path can outlive the logout.
                BTFileUtils.deleteFileOrFolder(FileConfig.getBBStoryCacheDir());
                BTFileUtils.deleteFileOrFolder(FileConfig.getBBmusicFileDir());
                BTFileUtils.deleteFileOrFolder(FileConfig.getUploadActPath());
                BTFileUtils.deleteFileOrFolder(FileConfig.getUploadImPath());
                BTFileUtils.deleteFileOrFolder(FileConfig.getUploadEventPath());
                BTFileUtils.deleteFileOrFolder(FileConfig.getAdCacheDir());
                BTFileUtils.deleteFileOrFolder(FileConfig.getOverlayCacheDir());
                BTFileUtils.deleteFileOrFolder(FileConfig.getLogoutDeleteDir());
                BadgeManager.clearBadge();
                // Uploads are cancelled here in onResponse, before afterResponse clears the user
                // they may belong to.
                UploadManage.cancelAll();
                BTEngine.singleton().getImMgr().logout();
            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // afterResponse also ignores resultCode. Its order matters: the current user must
                // be read and saved as offline data before setUser(null) below erases it.
                Config config = BTEngine.singleton().getConfig();
                UserDataMgr userDataMgr = UserDataMgr.getInstance();

                UserData user = userDataMgr.getUser();
                // With skipOfflineSave true, or with no stored user, nothing is kept. A null UID
                // is treated as 0 for the avatar file name.
                if (user != null && !skipOfflineSave) {
                    long userId = 0;
                    if (user.getUID() != null) {
                        userId = user.getUID();
                    }
                    // getAvatarThumbnailPath gives the same file name that downloadAvatarThumbnail
                    // uses for URL avatars, so the offline copy points at a file that may already
                    // be cached; it returns null if init was never called.
                    String avatarThumbnailPath = getAvatarThumbnailPath(mContext, user.getAvatar(), userId);
                    userDataMgr.setOfflineKeepingUserData(user, avatarThumbnailPath);
                }

                // Clearing the user and setting the logout flag is what makes isLogin return false
                // from here on.
                userDataMgr.setUser(null);
                userDataMgr.setLogout(true);
                BTEngine.singleton().getConfigHandler().clearCache();
                // clearConfig is passed through to Config.clearCache, so the caller decides how
                // much configuration survives the logout.
                config.clearCache(clearConfig);
                CommunitySp.getInstance().clearCache();
                GesturePWDUtils.clearGestureData();
                BTEngine.singleton().deleteCache();
                AliAnalytics.resetAliLogNum();
                BTExecutorService.shutDown();
                // Resets static switch values in DWBTimeSwitcher so that the next session starts
                // from their defaults.
                DWBTimeSwitcher.preTime = 0L;
                DWBTimeSwitcher.isQrCodeInviteOpen = null;
                FDMgr.instance().deleteAll();
                BTEngine.singleton().getSpMgr().clearCache();
                VEMgr.getInstance().deleteVideoEditData();
                ApiCacheConfig.clear();
                ConfigSp.getInstance().clear();
            }
        };
        // Logout sends neither URL parameters nor a body; the server is expected to identify the
        // session from the request itself.
        return mRPCClient.runPostHttps("/user/logout", null, null, CommonRes.class, listener);
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        //注销中状态
        boolean logoutStatus = false;
        // Status 3 is the same value isCancellationing tests. An account in that state counts as
        // not logged in even though its uid is present.
        SimpleUserInfo simpleUser = UserDataMgr.getInstance().getSimpleUser();
        if (simpleUser != null && simpleUser.getStatus() != null
                && simpleUser.getStatus() == 3) {
            logoutStatus = true;
        }
        // All three conditions must hold: a simple user with a non-null uid, the logout flag
        // clear, and a status other than 3. After logout, setUser(null) and setLogout(true) make
        // this false.
        return simpleUser != null && simpleUser.getUid() != null
                && !UserDataMgr.getInstance().isLogout() && !logoutStatus;
    }

    /**
     * Repeats the status-3 test from isLogin on its own. It is true only when a simple user exists
     * and its status is exactly 3.
     */
    public boolean isCancellationing(){
        SimpleUserInfo simpleUser = UserDataMgr.getInstance().getSimpleUser();
        return simpleUser != null && simpleUser.getStatus() != null
                && simpleUser.getStatus() == 3;
    }
    /**
     * 更新用户信息
     *
     * @param isFromValidate 是否为验证码输入页面请求
     */
    public int updateProFile(final UserData profile, final boolean isFromValidate,
                             final int updateType) {
        // The plain password is captured before encoding. A non-null value later tells the
        // listener that a password was set, so the stored user gets the fixed password value.
        final String password = profile.getPwd();
        try {// 外部异常
            // Encodes the password inside the caller's profile object, so the caller's copy
            // changes. If encoding throws or runs out of memory, the method returns -1 and sends
            // no request.
            profile.setPwd(PwdMakerUtils.encode(password));
        } catch (Exception | OutOfMemoryError e) {
            return -1;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // On success the reply is not used; fields are copied from the submitted profile
                // into the stored user. Each string field is copied only when non-empty and each
                // boxed field only when non-null, so this update can never clear a field, with one
                // exception below.
                if (resultCode == 0) {
                    UserDataMgr userDataMgr = UserDataMgr.getInstance();
                    UserData userData = userDataMgr.getUser();
                    if (userData != null) {
                        if (!TextUtils.isEmpty(profile.getAreaCode())) {
                            userData.setAreaCode(profile.getAreaCode());
                        }
                        if (profile.getGeoEnabled() != null) {
                            userData.setGeoEnabled(profile.getGeoEnabled());
                        }
                        if (profile.getActiNum() != null) {
                            userData.setActiNum(profile.getActiNum());
                        }
                        if (!TextUtils.isEmpty(profile.getAvatar())) {
                            userData.setAvatar(profile.getAvatar());
                        }
                        if (profile.getBabyBirthday() != null) {
                            userData.setBabyBirthday(profile.getBabyBirthday());
                        }
                        if (profile.getBirthday() != null) {
                            userData.setBirthday(profile.getBirthday());
                        }
                        if (!TextUtils.isEmpty(profile.getCity())) {
                            userData.setCity(profile.getCity());
                        }
                        // The description is the only field copied without a check, and only when
                        // updateType is 5. With type 5 a null or empty description overwrites the
                        // stored one; every other type leaves it untouched.
                        if (updateType == 5) {
                            userData.setDes(profile.getDes());
                        }
                        if (!TextUtils.isEmpty(profile.getEmail())) {
                            userData.setEmail(profile.getEmail());
                        }
                        if (!TextUtils.isEmpty(profile.getGender())) {
                            userData.setGender(profile.getGender());
                        }
                        if (profile.getLastLogin() != null) {
                            userData.setLastLogin(profile.getLastLogin());
                        }
                        if (!TextUtils.isEmpty(profile.getLocation())) {
                            userData.setLocation(profile.getLocation());
                        }
                        if (profile.getMaxSpace() != null) {
                            userData.setMaxSpace(profile.getMaxSpace());
                        }
                        if (profile.getMsgNum() != null) {
                            userData.setMsgNum(profile.getMsgNum());
                        }
                        if (!TextUtils.isEmpty(profile.getPhone())) {
                            userData.setPhone(profile.getPhone());
                        }
                        if (!TextUtils.isEmpty(profile.getProvince())) {
                            userData.setProvince(profile.getProvince());
                        }
                        if (profile.getRegAppid() != null) {
                            userData.setRegAppid(profile.getRegAppid());
                        }
                        if (profile.getRegDeviceid() != null) {
                            userData.setRegDeviceid(profile.getRegDeviceid());
                        }
                        if (profile.getRegTime() != null) {
                            userData.setRegTime(profile.getRegTime());
                        }
                        if (!TextUtils.isEmpty(profile.getScreenName())) {
                            userData.setScreenName(profile.getScreenName());
                        }
                        if (profile.getStatus() != null) {
                            userData.setStatus(profile.getStatus());
                        }
                        if (profile.getUsedSpace() != null) {
                            userData.setUsedSpace(profile.getUsedSpace());
                        }
                        // Uses the captured plain value rather than profile.getPwd(), which now
                        // holds the encoded form. A null password leaves the stored pwd as it was.
                        if (password != null) {
                            userData.setPwd("12345");//只有变化过密码才会有
                        }
                    }
                    if (userData != null) {
                        userDataMgr.setUser(userData);
                    }
                    // The logout flag is cleared on any success, even when no stored user existed
                    // to update.
                    userDataMgr.setLogout(false);
                }
                // From here on the code runs for every resultCode. The flags go into handlerBundle
                // and both update messages are sent with updateType in arg1, even if the update
                // failed.
                handlerBundle.putBoolean("isFromValidate", isFromValidate);
                handlerBundle.putInt("user_update_type", updateType);
                Message msg = Message.obtain();
                msg.arg1 = updateType;
                BTEngine.singleton().getMessageLooper().sendMessage("im_own_user_update", msg);
                BTEngine.singleton().getMessageLooper().sendMessage("key_update_own_info", msg);
            }
        };
        // The body is the caller's profile object, now holding the encoded password.
        return mRPCClient.runPostHttps("/user/profile/update", null, profile, CommonRes.class, listener);
    }

    /**
     * 重置密码
     */
    public int resetPwd(String phone, String email, String areaCode) {
        // The email and phone are each encoded and added only when non-empty, and the area code is
        // added raw. If all three are empty, the request carries an empty map.
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(email)) {
            urlParam.put("email", PwdMakerUtils.encode(email));
        }
        if (!TextUtils.isEmpty(phone)) {
            urlParam.put("phone", PwdMakerUtils.encode(phone));
        }
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }

        // Both callbacks are empty, so a reset request changes no local state.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
            }
        };
        return mRPCClient.runPostHttps("/user/pwd/reset", urlParam, null, CommonRes.class, listener);
    }

    /**
     * 注册
     *
     * @param afterTrial 是否是在游客状态下注册
     * @param checkCode  是否校验手机号
     */
    public int register(final UserData userData, final boolean afterTrial, final boolean autoLogin,
                        String phoneCode, boolean encodeCode, String openID, final int snsType, final String avatarPath, boolean checkCode) {
        // afterTrial, autoLogin, openID, snsType and checkCode are always sent. openID can be null
        // and is still put into the map.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("afterTrial", afterTrial);
        urlParam.put("autoLogin", autoLogin);
        // encodeCode also selects the registration style. With false, simple=1 and the validation
        // code is sent as typed. With true, simple=0 and the code is encoded. The code is left out
        // when it is empty.
        boolean regEmail = !encodeCode;
        urlParam.put("simple", regEmail ? 1 : 0);
        if (!TextUtils.isEmpty(phoneCode)) {
            if (encodeCode) {
                urlParam.put("validationCode", PwdMakerUtils.encode(phoneCode));
            } else {
                urlParam.put("validationCode", phoneCode);
            }
        }
        urlParam.put("openID", openID);
        urlParam.put("snsType", snsType);
        urlParam.put("checkCode", checkCode);//是否检查手机号校验状态

        // The password and phone are encoded inside the caller's UserData object, which then
        // becomes the request body.
        userData.setPwd(PwdMakerUtils.encode(userData.getPwd()));
        userData.setPhone(PwdMakerUtils.encode(userData.getPhone()));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {
                // On success an avatar path chosen before registering is uploaded in the
                // background. The isNewUser value is read into a local that nothing uses.
                if (resultCode == 0) {
                    if (!TextUtils.isEmpty(avatarPath)) {
                        Utils.uploadAvatarAsyn(avatarPath);
                    }
                    LoginRes res = (LoginRes)response;
                    if (res != null && res.isNewUser() != null) {
                        boolean newUser = res.isNewUser();
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // The monitor event is logged for every result code, before the success check.
                AliAnalytics.logAppMonitor("Register_API",
                        "Page_AppMonitor", null, resultCode);
                if (resultCode == 0) {
                    LoginRes res = (LoginRes)response;
                    if (res != null) {
                        Config config = BTEngine.singleton().getConfig();
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        // Like login, this stores the returned user without phone encoding, clears
                        // the logout flag and offline data, and records login type 0.
                        // requestPrivacyPolicyView runs on any success, even if res is null.
                        userDataMgr.setUserWithoutEncodePhone(res.getUserData());
                        userDataMgr.setLogout(false);
                        config.setLoginType(0);//0普通登录
                        userDataMgr.clearOfflineKeepingUserData();
                    }
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                }
            }
        };

        return mRPCClient.runPostHttps("/user/reg", urlParam, userData, LoginRes.class, listener);
    }

    /**
     * 使用第三方账号自动登录
     */
    public int loginBySns(final SnsAccount account, boolean autoRegister) {
        // Only autoRegister goes into the URL; the SnsAccount itself is the request body.
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("autoRegister", autoRegister);

        // snsType is read before the uid is encoded in place. The caller's SnsAccount holds the
        // encoded uid afterwards, so reusing it for another call would encode it a second time.
        String snsUid = account.getSnsUid();
        final int snsType = account.getSnsType();
        account.setSnsUid(PwdMakerUtils.encode(snsUid));

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {
            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // Unlike login, all local changes here, including the privacy-policy view, happen
                // only when the reply carries non-null user data.
                if (resultCode == 0) {
                    LoginRes res = (LoginRes)response;
                    if (res != null) {
                        UserData userData = res.getUserData();
                        if (userData != null) {
                            Config config = BTEngine.singleton().getConfig();
                            UserDataMgr userDataMgr = UserDataMgr.getInstance();
                            userDataMgr.setUser(userData);
                            userDataMgr.setLogout(false);
                            // Saves the social-account type as the login type, where register and
                            // the other login paths save 0 or leave it unchanged.
                            config.setLoginType(snsType);
                            userDataMgr.clearOfflineKeepingUserData();
                            BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                        }
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/user/login/sns", urlParam, account, LoginRes.class, listener);
    }

    /**
     * 修改密码
     */
    public int changePwd(String oldPwd, String newPwd) {
        // Both passwords are encoded. Both callbacks are empty, so a successful change leaves the
        // stored user, including its pwd value, as it was.
        PasswordParam param = new PasswordParam();
        param.setOldPwd(PwdMakerUtils.encode(oldPwd));
        param.setNewPwd(PwdMakerUtils.encode(newPwd));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };
        return mRPCClient.runPostHttps("/user/password/change", null, param, CommonRes.class, listener);
    }

    /**
     * 是否有密码
     */
    public int hasPwd(final UserData oldUserData) {
        // Checks with the server whether the account has a password and records the answer in the
        // stored user.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                UserDataMgr userDataMgr = UserDataMgr.getInstance();
                UserData userData = userDataMgr.getUser();
                // Success marks the stored user as having a password by writing the fixed pwd
                // value.
                if (resultCode == 0) {
                    if (userData != null) {
                        userData.setPwd("12345");
                        userDataMgr.setUser(userData);
                    }
                } else if (resultCode == ConfigErrorCode.ERR_NO_PASSWORD) {
                    userDataMgr.setUser(oldUserData);
                }
            }
        };
        return mRPCClient.runGetHttps("/user/has/pwd", null, CommonRes.class, listener, null);
    }

    /**
     * Callback for uploadHead. rc 0 means success with fileData set. rc 100, 106 and 107 come from
     * uploadHead's own failure paths; any other rc is the server's.
     */
    public interface FileUploadListener {
        void onFileUpload(int rc, int reqId, FileData fileData);
    }

    /**
     * 上传用户头像
     *
     * @param filePath     所选图片的本地路径
     * @param fileListener 监听
     */
    public int uploadHead(final String filePath, final FileUploadListener fileListener) {
        // The temp file takes the source file's extension as its suffix. When getFileType returns
        // null, File.createTempFile uses ".tmp".
        String type = BTFileUtils.getFileType(filePath);
        if (type == null) {
            type = null;
        }
        // If format detection throws, the exception is logged and the format stays T_UNKNOWN, so
        // the suffix from the source file is kept.
        int format = fundamental.T_UNKNOWN;
        try {
            format = fundamental.getimagefomat(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A HEIF source gets a ".jpg" suffix for its temp copy.
        if (format == fundamental.T_HEIF) {
            type = ".jpg";
        }
        File tempFile = null;
        try {
            tempFile = File.createTempFile("avatar", type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When no temp file can be created, the listener gets rc 100 with request id 0 on the
        // caller's thread, and the method returns 0 without generating an id.
        if (tempFile == null) {
            if (fileListener != null) {
                fileListener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tempFile.getAbsolutePath();
        // The id is generated up front so it can be returned at once and then passed to every
        // later listener call for this upload.
        final int requestId = mRPCClient.generateRequestID();
        // The copy and the upload run off the calling thread, so every listener call after this
        // point happens on a background thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // createTempFile created an empty file at this path; it is deleted before
                // copyPhoto writes the image there.
                File tempImage = new File(tempPath);
                if (tempImage.exists()) {
                    tempImage.delete();
                }
                boolean copySuc = false;
                try {
                    // The current screen name, or "" when no user is stored, is passed into
                    // copyPhoto along with the size and quality arguments.
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    String userName = "";
                    if (userData != null) {
                        userName = userData.getScreenName();
                    }
                    copySuc = DWBitmapUtils.copyPhoto(mContext, filePath, tempPath,
                            640, 640, 85, false, 0, 0, null, userName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // A failed copy, including an OutOfMemoryException caught above, reports rc 106
                // and removes whatever part of the temp file exists.
                if (!copySuc) {
                    if (fileListener != null) {
                        fileListener.onFileUpload(106, requestId, null);
                    }
                    if (tempImage != null && tempImage.exists()) {
                        tempImage.delete();
                    }
                    return;
                }
                // The file type comes from the original path's extension, not from the temp file's
                // suffix, so a HEIF source is typed by its own extension. The "avatar" farm is set
                // on the upload data.
                LocalFileData localFileData = new LocalFileData();
                String fileType = BTFileUtils.getFileType(filePath);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("avatar");

                FileUploadRunnable runnable = new FileUploadRunnable(
                        localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localFile,
                                                 FileDataRes res, String reqToken) {
                        // rc starts at 0 and data at null. A non-null response supplies both.
                        int rc = 0;
                        FileData data = null;
                        if (res != null) {
                            rc = res.getRc();
                            data = res.getFileData();
                            // On success the compressed temp file is moved to the local path of
                            // the large-image URL (urls[1]), and that path is registered with
                            // FileCacheMgr.
                            if (rc == 0 && data != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(data);
                                if (urls != null) {
                                    File tempFile = new File(localFile.getUploadTempPath());
                                    tempFile.renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        } else {
                            // A null response is reported as rc 107 with null data.
                            rc = 107;
                        }
                        if (fileListener != null) {
                            fileListener.onFileUpload(rc, requestId, data);
                        }
                        // After a successful rename nothing is left at tempPath, so this delete
                        // only removes the temp file when the rename was skipped or failed.
                        File tempFile = new File(tempPath);//删除压缩过的头像文件
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localFile, int rc) {
                    }

                    @Override
                    public void onUploadProgress(LocalFileData localFile, int progress) {
                    }

                });
                // The upload runs on its own new thread; the outer thread ends after starting it.
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
        thread.start();
        // Returned before the copy or the upload has finished; the outcome arrives only through
        // fileListener.
        return requestId;
    }

    /**
     * 获取指定用户的信息
     *
     * @param uid
     * @param checkAvatar 是否检查头像需要更新
     */
    public int getProfile(final long uid, final boolean checkAvatar) {
        // Fetches any user's profile by uid. Only the afterResponse branch decides whether it is
        // the current user.
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("uid", uid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {
                // The avatar check runs only when checkAvatar is set and the request succeeded
                // with a non-empty avatar.
                if (!checkAvatar) {
                    return;
                }
                if (resultCode == 0) {
                    UserProfileRes res = (UserProfileRes)response;
                    if (res != null) {
                        UserData userData = res.getUserData();
                        if (userData == null) {
                            return;
                        }
                        String avatarPath = userData.getAvatar();
                        if (TextUtils.isEmpty(avatarPath)) {
                            return;
                        }
                        //如果头像为网络图片,则只更新现其中超过一周的图片。图片命名uid + url 这样防止其他统一图片变更了头像
                        if (FileItem.isUrlRes(avatarPath) && !avatarPath.toLowerCase().contains("imagehost.example")) {
                            long curTime = System.currentTimeMillis();
                            // 604800000 ms is 7 × 24 × 60 × 60 × 1000, which is one week. The
                            // last-check time lives in Config and is shared by all uids, so after
                            // one refresh no user's avatar is checked again for a week.
                            if (curTime - BTEngine.singleton().getConfig().getLastCheckAvatarTime() > 604800000L) {
                                BTEngine.singleton().getConfig().setLastCheckAvatarTime(curTime);
                                //下载头像
                                if (userData.getUID() != null) {
                                    // The time is saved before the download is started, so a
                                    // failed download is not retried until the next week either.
                                    downloadAvatarThumbnail(avatarPath, userData.getUID());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    UserProfileRes res = (UserProfileRes)response;
                    if (res != null && res.getUserData() != null) {
                        // The uid > 0 test keeps getUID's 0 for "no user" from matching a request
                        // for uid 0. A match stores the profile as the current user and records
                        // the request time for /user/profile/get.
                        if (uid > 0 && getUID() == uid) {
                            ApiCacheConfig.saveLastRequestStamp("/user/profile/get", uid);
                            UserDataMgr userDataMgr = UserDataMgr.getInstance();
                            userDataMgr.setUser(res.getUserData());
                        } else {
                            // Other users' profiles replace any earlier row: the old row for uid
                            // is deleted before the new data is inserted.
                            UserDao.Instance().delete(uid);
                            UserDao.Instance().insert(res.getUserData());
                        }
                    }
                }
                // uid is added to handlerBundle whatever the result, so the handler can tell which
                // profile the reply belongs to.
                handlerBundle.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/user/profile/get", urlParam, UserProfileRes.class, listener, null);
    }

    /**
     * 绑定第三方账号
     */
    public int bindSns(SnsAccount sns, boolean replaceExisted, long uid) {
        // The type is captured before the caller's SnsAccount has its uid encoded in place. The
        // uid to bind goes into the URL as "UID", together with replaceExisted.
        final int snsType = sns.getSnsType();
        sns.setSnsUid(PwdMakerUtils.encode(sns.getSnsUid()));
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("UID", uid);
        urlParam.put("replaceExisted", replaceExisted);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // No local state changes; the result handler only receives sns_type.
                handlerBundle.putInt("sns_type", snsType);
            }
        };
        return mRPCClient.runPostHttps("/user/bind/sns", urlParam, sns, UserDataRes.class, listener);
    }

    /**
     * 解绑第三方账号
     */
    public int unBindSns(SnsAccount sns) {
        // Same in-place uid encoding as bindSns. Local Config accounts are not cleared here;
        // getSnsAccountList brings them in line with the server.
        final int snsType = sns.getSnsType();
        sns.setSnsUid(PwdMakerUtils.encode(sns.getSnsUid()));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                handlerBundle.putInt("sns_type", snsType);
            }
        };
        return mRPCClient.runPostHttps("/user/unbind/sns", null, sns, CommonRes.class, listener);
    }

    /**
     * 获取ThirdAccounts列表
     */
    public int getSnsAccountList() {
        // Brings the QQ, Sina and WeChat accounts saved in Config in line with the server's list,
        // and only when resultCode is 0 and res is non-null.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    SnsAccountListRes res = (SnsAccountListRes)response;
                    if (res != null) {
                        List<SnsAccount> snsList = res.getList();
                        Config config = BTEngine.singleton().getConfig();

                        // A null or empty list removes all three saved accounts (the else branch
                        // below). Otherwise each type is updated from the list, and any type the
                        // list lacks is removed afterwards.
                        if (snsList != null && snsList.size() > 0) {
                            boolean hasQQ = false;
                            boolean hasSina = false;
                            boolean hasWeChat = false;
                            for (int i = 0; i < snsList.size(); i++) {
                                SnsAccount account = snsList.get(i);
                                if (account != null) {
                                    if (account.getSnsType() != null) {
                                        // Type 2 feeds the QQ account, 1 the Sina account and 4
                                        // the WeChat account. Entries that are null, have a null
                                        // type or have any other type are skipped. When a type
                                        // appears twice, the later entry wins, because each
                                        // overwrites the saved account.
                                        if (account.getSnsType() == 2) {
                                            hasQQ = true;
                                            QQAccount qqAccount = config.getQQAccount();
                                            if (qqAccount == null) {
                                                qqAccount = new QQAccount();
                                            }
                                            // An existing saved account object is reused, so
                                            // fields not set here keep their old values. The sns
                                            // uid becomes the QQ open id, or the union id for Sina
                                            // and WeChat.
                                            qqAccount.setOpenId(account.getSnsUid());
                                            qqAccount.setToken(account.getSnsToken());
                                            qqAccount.setScreenName(account.getScreenName());
                                            config.setQQAccount(qqAccount);
                                        } else if (account.getSnsType() == 1) {
                                            hasSina = true;
                                            SinaAccount sinaAccount = config.getSinaAccount();
                                            if (sinaAccount == null) {
                                                sinaAccount = new SinaAccount();
                                            }
                                            sinaAccount.setUnionId(account.getSnsUid());
                                            sinaAccount.setToken(account.getSnsToken());
                                            sinaAccount.setScreenName(account.getScreenName());
                                            config.setSinaAccount(sinaAccount);
                                        } else if (account.getSnsType() == 4) {
                                            hasWeChat = true;
                                            WeiXinAccount weixinAccount = config.getWechatAccount();
                                            if (weixinAccount == null) {
                                                weixinAccount = new WeiXinAccount();
                                            }
                                            weixinAccount.setToken(account.getSnsToken());
                                            weixinAccount.setUnionid(account.getSnsUid());
                                            weixinAccount.setScreenName(account.getScreenName());
                                            config.setWechatAccount(weixinAccount);
                                        }
                                    }
                                }
                            }
                            // Saved accounts whose type did not appear in a non-empty list are
                            // removed.
                            if (!hasQQ && config.getQQAccount() != null) {
                                config.setQQAccount(null);
                            }

                            if (!hasSina && config.getSinaAccount() != null) {
                                config.setSinaAccount(null);
                            }

                            if (!hasWeChat && config.getWechatAccount() != null) {
                                config.setWechatAccount(null);
                            }
                        } else {
                            config.setQQAccount(null);
                            config.setSinaAccount(null);
                            config.setWechatAccount(null);
                        }
                    }
                }
            }
        };

        return mRPCClient.runGetHttps("/user/sns/list/get", null, SnsAccountListRes.class, listener, null);
    }

    /**
     * 账号校验
     *
     * @param activityType 调用校验账号的对应的页面
     */
    public int verifyAccount(String mail, String pwd, String areaCode, final int activityType) {
        // Checks an account and password with the server without changing local state;
        // activityType is only echoed back in handlerBundle.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                handlerBundle.putInt("key_vertify_activity_type", activityType);
            }
        };
        // Built the same way as in login: the account and password are encoded, the account type
        // is 0, and the area code is set only when non-empty.
        LoginParam param = new LoginParam();
        param.setAccount(PwdMakerUtils.encode(mail));
        param.setPwd(PwdMakerUtils.encode(pwd));
        param.setAccountType(0);
        if (!TextUtils.isEmpty(areaCode)) {
            param.setAreaCode(areaCode);
        }

        return mRPCClient.runPostHttps("/user/verify", null, param, CommonRes.class, listener);
    }

    /**
     * 解除手机号绑定
     */
    public int unBindPhone() {
        // On success the stored phone is removed.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    UserDataMgr userDataMgr = UserDataMgr.getInstance();
                    UserData userData = userDataMgr.getUser();
                    if (userData != null) {
                        userData.setPhone(null);
                        // With neither a phone nor an email left, the pwd value is nulled, so the
                        // stored user is no longer marked as having a password.
                        if (TextUtils.isEmpty(userData.getEmail())) {  //既没有邮箱也没有手机号的账号密码置为空
                            userData.setPwd(null);
                        }
                        userDataMgr.setUser(userData);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/user/unbind/phone", null, null, CommonRes.class, listener);
    }

    /**
     * 解除邮箱绑定
     */
    public int unBindEmail() {
        // Mirrors unBindPhone: the email is removed, and the pwd value is nulled when no phone
        // remains either.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    UserDataMgr userDataMgr = UserDataMgr.getInstance();
                    UserData userData = userDataMgr.getUser();
                    if (userData != null) {
                        userData.setEmail(null);
                        if (TextUtils.isEmpty(userData.getPhone())) {  //既没有邮箱也没有手机号的账号密码置为空
                            userData.setPwd(null);
                        }
                        userDataMgr.setUser(userData);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/user/unbind/email", null, null, CommonRes.class, listener);
    }

    /**
     * Same lookup as getUserData.
     */
    public UserData getMyUserData() {
        return UserDataMgr.getInstance().getUser();
    }

    /**
     * Reads the local UserDao row, which getProfile fills for users other than the current one.
     * The result is null when no row exists, and the table is wiped by logout's deleteAllDB.
     */
    public UserData getUserDataByUID(long uid) {
        return UserDao.Instance().query(uid);
    }

    /**
     * Returns true only when exactly one row was updated; a uid with no row gives false.
     */
    public boolean updateUserDataLocal(UserData userData) {
        return UserDao.Instance().update(userData) == 1;
    }

    /**
     * 注销当前用户所在的设备
     */
    public int logoutAllDevice() {
        // Both callbacks are empty, so this device's stored user is left untouched by a successful
        // call.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };
        return mRPCClient.runPostHttps("/user/logout/all/devices", null, null, CommonRes.class, listener);
    }

    /**
     * 获取手机验证码
     */
    public int acquireVertifyCode(String phoneNumber, final int type, int sendType, int simple, String areaCode) {
        // The phone is encoded, while sendType and simple are sent as given. type is never sent;
        // it only comes back in handlerBundle so the caller can tell which flow asked for the
        // code.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phoneNumber));
        urlParam.put("sendType", sendType);
        urlParam.put("simple", simple);
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                handlerBundle.putInt("type", type);
            }
        };
        return mRPCClient.runPostHttps("/identification/phone/cert/code/send", urlParam, null, IdentValidationCodeRes.class, listener);
    }

    /**
     * 提交用户输入验证码
     */
    public int checkVertifyCode(String phone, String code, String areaCode) {
        // The phone and code are both encoded. The IdentUserDataRes reply goes to the result
        // handler, while the listener changes no local state.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        urlParam.put("code", PwdMakerUtils.encode(code));
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };
        return mRPCClient.runPostHttps("/identification/phone/cert/code/check", urlParam, null, IdentUserDataRes.class, listener);
    }

    /**
     * 手机号免密码登录
     */
    public int loginImmediately(String phone, String code, String areaCode, boolean needPwdMaker) {
        // needPwdMaker chooses between the encoded and the raw code, while the phone is always
        // encoded.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        if (needPwdMaker) {
            urlParam.put("code", PwdMakerUtils.encode(code));
        } else {
            urlParam.put("code", code);
        }
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                // Success with user data stores the user, clears the logout flag and the offline
                // copy. The privacy-policy view is sent on every success, even without user data.
                if (resultCode == 0) {
                    LoginRes res = (LoginRes)response;
                    if (res != null && res.getUserData() != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        userDataMgr.setUserWithoutEncodePhone(res.getUserData());
                        userDataMgr.setLogout(false);
                        userDataMgr.clearOfflineKeepingUserData();
                    }
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                }
            }
        };
        return mRPCClient.runPostHttps("/identification/phone/cert/code/login", urlParam, null, LoginRes.class, listener);
    }

    /**
     * 提供密码接口
     */
    public int continueBinding(String code, String phone, String password, String confirmPassword, final boolean isFromVertify, String areaCode) {
        // Phone, code and both password fields are encoded, and the area code is added only when
        // non-empty.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        urlParam.put("code", PwdMakerUtils.encode(code));
        urlParam.put("password", PwdMakerUtils.encode(password));
        urlParam.put("confirmPassword", PwdMakerUtils.encode(confirmPassword));
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    IdentUserDataRes res = (IdentUserDataRes)response;
                    if (res != null && res.getUserData() != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        UserData userData = res.getUserData();
                        userData.setPwd("12345");//接口不返回密码，设为占位值
                        userDataMgr.setUser(userData);
                        userDataMgr.setLogout(false);
                    }
                }
                // isFromVertify is put into handlerBundle for every result; the stored user
                // changes only on success with user data.
                handlerBundle.putBoolean("isFromVertify", isFromVertify);
            }
        };
        return mRPCClient.runPostHttps("/identification/phone/rebind", urlParam, null, IdentUserDataRes.class, listener);
    }

    /**
     * 检查手机号是否被占用(未登录)
     */
    public int validatePhoneBeforeLogin(String phone, String areaCode, final boolean fromlogin) {
        // The phone is encoded before the check. fromlogin is only echoed back in handlerBundle.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                handlerBundle.putBoolean("fromlogin", fromlogin);
            }
        };
        return mRPCClient.runPostHttps("/identification/phone/validate/public", urlParam, null, IdentificationPhoneValidationRes.class, listener);
    }

    /**
     * 检查手机号是否被占用（登录）
     */
    public int validatePhoneAfterLogin(String phone, String areaCode) {
        // Passes a null listener, so no local state changes and nothing is added to handlerBundle.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        return mRPCClient.runPostHttps("/identification/phone/validate/normal", urlParam, null, IdentificationPhoneValidationRes.class, null);
    }

    /**
     * 重置密码并登录
     */
    public void resetPwdandLogin(String phone, String code, String password, String confirmPassword, String areaCode) {
        // Returns nothing, so callers cannot match the reply by request id. The phone, code and
        // both passwords are encoded.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("phone", PwdMakerUtils.encode(phone));
        urlParam.put("code", PwdMakerUtils.encode(code));
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        urlParam.put("password", PwdMakerUtils.encode(password));
        urlParam.put("confirmPassword", PwdMakerUtils.encode(confirmPassword));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    LoginRes res = (LoginRes)response;
                    if (res != null && res.getUserData() != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        userDataMgr.setUserWithoutEncodePhone(res.getUserData());
                        userDataMgr.setLogout(false);
                        userDataMgr.clearOfflineKeepingUserData();
                    }
                    // A cancellation date in the reply is saved to SpMgr as epoch milliseconds,
                    // apart from the user-data check above.
                    if (res != null && res.getCancellationDate() != null) {
                        BTEngine.singleton().getSpMgr().updateCancellationDate(res.getCancellationDate().getTime());
                    }
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
                }
            }
        };
        mRPCClient.runPostHttps("/identification/phone/pwdreset/login", urlParam, null, LoginRes.class, listener);
    }

    /**
     * 邮箱绑定
     */
    public void emailBinding(String email, String password, String confirmPassword, final boolean isFromEmailBinding) {
        // Returns nothing. The email and both password fields are encoded.
        HashMap<String, Object> urlParam = new HashMap<>();
        urlParam.put("email", PwdMakerUtils.encode(email));
        urlParam.put("password", PwdMakerUtils.encode(password));
        urlParam.put("confirmPassword", PwdMakerUtils.encode(confirmPassword));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    IdentUserDataRes res = (IdentUserDataRes)response;
                    if (res != null && res.getUserData() != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        UserData userData = res.getUserData();
                        userData.setPwd("12345");//接口不返回密码，设为占位值
                        userDataMgr.setUser(userData);
                        userDataMgr.setLogout(false);
                    }
                }
                handlerBundle.putBoolean("isFromEmailBinding", isFromEmailBinding);
            }
        };
        mRPCClient.runPostHttps("/identification/email/rebind", urlParam, null, IdentUserDataRes.class, listener);
    }

    /**
     * 下载缩略图
     *
     * @param url 头像路径
     * @param uid 用户id
     */
    private void downloadAvatarThumbnail(String url, long uid) {
        // Called only from getProfile's weekly check. Empty URLs and non-URL avatars download
        // nothing, though the cache folder is still created for a non-URL avatar.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File thumbnailCacheDir = new File(FileConfig.getThumbnailCacheDir());
        if (!thumbnailCacheDir.exists()) {
            thumbnailCacheDir.mkdirs();
        }
        if (FileItem.isUrlRes(url)) {
            String name = null;
            try {
                // The file name is the MD5 of the uid followed by the URL. For example, uid 42 and
                // "x/a.jpg" hash the string "42x/a.jpg". The uid is part of the name so that two
                // users with the same image URL get separate files.
                name = new MD5Digest().md5crypt(uid + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String localFilePath;
            // If hashing fails, the name falls back to the plain uid with ".jpg".
            if (TextUtils.isEmpty(name)) {
                localFilePath = FileConfig.getThumbnailCacheDir() + File.separator + uid + ".jpg";
            } else {
                localFilePath = FileConfig.getThumbnailCacheDir() + File.separator + name + ".jpg";
            }
            if (!TextUtils.isEmpty(localFilePath)) {
                File localFile = new File(localFilePath);
                // Any earlier file at this path is deleted first, so the download replaces it and
                // never mixes with the old content.
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
            if (!TextUtils.isEmpty(localFilePath)) {
                OnDownloadListener downloadListener = new OnDownloadListener() {
                    @Override
                    public void onDownload(int i, boolean bSuc, Bitmap bmp, String url) {
                        // Once the download completes, the listener hands its url argument to
                        // uploadAvatarAsyn, whatever bSuc says.
                        Utils.uploadAvatarAsyn(url);
                    }

                    @Override
                    public void onProgress(String url, int progress, int total) {

                    }

                    @Override
                    public void onError(String url, String message) {

                    }
                };
                // The download is started without blocking; progress and error callbacks do
                // nothing.
                DownloadItem item = new DownloadItem(url, localFilePath, false,
                        downloadListener);
                DownloadUtils.downloadAsync(item);
            }

        }
    }

    /**
     * 获取头像的缩略图路径
     *
     * @param url 头像id
     * @param uid 用户id
     */
    private static String getAvatarThumbnailPath(Context context, String url, long uid) {
        // Computes, without downloading, where the avatar's local thumbnail should be. It returns
        // null for a null context or an empty URL.
        if (context == null) {
            return null;
        }
        String localFilePath = null;
        if (!TextUtils.isEmpty(url)) {
            // The forum head dimensions are read for every non-empty URL but used only in the
            // non-URL branch.
            int width = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            File thumbnailCacheDir = new File(FileConfig.getThumbnailCacheDir());
            if (!thumbnailCacheDir.exists()) {
                thumbnailCacheDir.mkdirs();
            }
            if (FileItem.isUrlRes(url)) {
                String name = null;
                try {
                    // Uses the same MD5 naming and uid fallback as downloadAvatarThumbnail; if
                    // either changes, the two will stop naming the same file.
                    name = new MD5Digest().md5crypt(uid + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(name)) {
                    localFilePath = FileConfig.getThumbnailCacheDir() + File.separator + uid + ".jpg";
                } else {
                    localFilePath = FileConfig.getThumbnailCacheDir() + File.separator + name + ".jpg";
                }
            } else {
                // A non-URL avatar is turned into FileData. null data gives null, and otherwise
                // the local path is urls[1] of the fit-in image URL for the head size.
                FileData data = FileDataUtils.createFileData(url);
                if (data == null) {
                    return null;
                }
                String[] urls = ImageUrlUtil.getFitInImageUrl(data, width, height, true, true);
                if (urls != null) {
                    localFilePath = urls[1];
                }
            }
        }
        return localFilePath;
    }

    //region ----------------------------------------------------------------------注销账号相关
    public int requestCancellationNoticeList() {
        // Fetches the cancellation notice. Both callbacks are empty; the NotificationInfoRes reply
        // reaches the result handler only.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };
        return mRPCClient.runGetHttps("/user/account/cancellation/notice",
                null, NotificationInfoRes.class, listener, null);
    }

    /**
     * Fetches whether the account may be cancelled. No local state changes; the
     * VerificationInfoRes reply goes to the result handler.
     */
    public int requestCancellationVerify() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };
        return mRPCClient.runGetHttps("/user/account/cancellation/verify",
                null, VerificationInfoRes.class, listener, null);
    }

    /**
     * Sends the caller's CancelationInfo as the body. Nothing local changes here, so the status
     * check in isLogin only changes once UserDataMgr holds a user with status 3.
     */
    public int requestCancellationCommit(CancelationInfo info) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };

        return mRPCClient.runPostHttps("/user/account/cancellation/commit",
                null, info, CommonRes.class, listener);
    }

    /**
     * On success the returned user replaces the stored one with the fixed pwd value, the logout
     * flag is cleared and the offline copy removed. If the reply lacks user data, null is stored.
     */
    public int requestCancellationRevoke() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {
                if (resultCode == 0) {
                    UserDataRes res = (UserDataRes)response;
                    if (res != null) {
                        UserDataMgr userDataMgr = UserDataMgr.getInstance();
                        UserData userData = res.getUserData();
                        if (userData != null) {
                            userData.setPwd("12345");
                        }
                        userDataMgr.setUser(userData);
                        userDataMgr.setLogout(false);
                        userDataMgr.clearOfflineKeepingUserData();
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/user/account/cancellation/revoke",
                null, null, UserDataRes.class, listener);
    }
    //endregion

    //region -------------------------------------------------------------------------------隐私协议相关
    public int requestPrivacyPolicyConfirm(String phone) {
        // An empty phone returns 0 without sending a request. Otherwise the phone is encoded into
        // the URL.
        if (TextUtils.isEmpty(phone)) {
            return 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", PwdMakerUtils.encode(phone));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };

        return mRPCClient.runPostHttps("/user/privacypolicy/confirm",
                param, null, CommonRes.class, listener);
    }
    /**
     * Reports a privacy-policy view based on the state saved in SpMgr. State 0 means nothing is
     * pending, and the method returns 0 without a request.
     */
    public int requestPrivacyPolicyView() {
        final SpMgr spMgr = BTEngine.singleton().getSpMgr();
        int stat = spMgr.getPrivacyPolicyState();
        if (stat == 0) {
            return 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        // State 1 adds pid=1. Any other non-zero state sends an empty parameter map.
        if (1 == stat) {
            param.put("pid", 1L);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resultCode, Object response) {
                // The state is reset to 0 whatever resultCode is, so a failed report is not sent
                // again by later logins.
                spMgr.setPrivacyPolicyState(0);
            }

            @Override
            public void afterResponse(int reqId, int resultCode, Object response, Bundle handlerBundle) {

            }
        };

        return mRPCClient.runPostHttps("/user/privacypolicy/view",
                param, null, CommonRes.class, listener);
    }
    //endregion
}
