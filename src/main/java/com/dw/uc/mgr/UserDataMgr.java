/*
 * Persists the signed-in user in an MMKV store and keeps an in-memory UserData cache so most reads
 * skip deserialization. The phone number is stored encoded with PwdMaker and held decoded in
 * memory: setUserWithoutEncodePhone encodes it before writing, and getUser decodes it after
 * reading. A separate offline-keeping record under its own key holds a smaller copy of the user,
 * and setUser removes it once a real user is set. The constructor moves legacy SharedPreferences
 * data in on first use and loads the stored user, so getUID and getTrackinfo can read the cache
 * directly. A logout flag and a user version number are stored alongside.
 */
package com.dw.uc.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.engine.PwdMaker;
import com.dw.uc.dto.OfflineKeepUserInfo;
import com.dw.uc.dto.SimpleUserInfo;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

public class UserDataMgr extends BaseMgr {
    private static UserDataMgr instance;
    /**
     * In-memory copy of the stored user with its phone decoded; null until getUser finds stored
     * data or a setter assigns it.
     */
    private UserData userData = null;
    /**
     * Reused holder returned by getSimpleUser; it is refreshed from userData on each call while a
     * user is cached.
     */
    private SimpleUserInfo simpleUserInfo = null;
    private MMKV kvStore;
    private boolean logout;

    /**
     * Lazily created with the application instance; the constructor loads the stored user, so the
     * first call also warms the cache.
     */
    public static UserDataMgr getInstance() {
        if (instance == null) {
            instance = new UserDataMgr(LifeApplication.instance);
        }
        return instance;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        // The field answers isLogout at once, while the stored flag is what the constructor reads
        // on the next start.
        this.logout = logout;
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putBoolean("islogout", logout);
        editor.apply();
    }

    public int getUserVersion() {
        // Returns 0 when no version has been stored.
        return kvStore.getInt("user_version", 0);
    }

    public void setUserVersion(int version) {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putInt("user_version", version);
        editor.apply();
    }

    /**
     * While a user is cached, copies uid, status and phone into the reused holder; otherwise it
     * parses the stored user JSON straight into a SimpleUserInfo, matching fields by JSON name.
     * Exceptions are printed, and the holder's last value is returned.
     */
    public SimpleUserInfo getSimpleUser() {
        try {
            if (userData != null) {
                if (simpleUserInfo == null) {
                    simpleUserInfo = new SimpleUserInfo();
                }
                simpleUserInfo.setUid(userData.getUID());
                simpleUserInfo.setStatus(userData.getStatus());
                simpleUserInfo.setPhone(userData.getPhone());
                return simpleUserInfo;
            }

            String userJson = kvStore.getString("user_data", "");
            Gson gson = GsonUtil.createGson();
            simpleUserInfo = gson.fromJson(userJson, SimpleUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleUserInfo;
    }

    /**
     * Returns the cached user, or parses the stored JSON and decodes its phone with
     * PwdMaker.decodePhone before caching it. An empty store gives null; exceptions are printed
     * and not rethrown.
     */
    public UserData getUser() {
        if (userData != null) {
            return userData;
        }
        String userJson = kvStore.getString("user_data", "");
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            userData = gson.fromJson(userJson, UserData.class);
            if(!TextUtils.isEmpty(userData.getPhone())) {
                userData.setPhone(PwdMaker.decodePhone(userData.getPhone()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Reads only the cache, not the store; gives 0 when no user or no UID is loaded.
     */
    public long getUID() {
        return userData != null && userData.getUID() != null ? userData.getUID() : 0;
    }

    public String getTrackinfo() {
        return userData != null ? userData.getTrackinfo() : null;
    }



    /**
     * setUserWithoutEncodePhone assigns userData = u, so the offline record is cleared only for a
     * non-null user; passing null keeps it.
     */
    public void setUser(UserData u) {
        setUserWithoutEncodePhone(u);
        if (userData != null) {
            clearOfflineKeepingUserData();
        }
    }

    /**
     * Writes u with an encoded phone and caches u with a plain phone. The phone first goes through
     * PwdMakerUtils.decode, falling back to the raw value when that returns empty, so decodable
     * and plain input both end as one plain value, which PwdMaker.encodePhone encodes for storage.
     * A null u stores an empty string, which getUser reads as no user.
     */
    public void setUserWithoutEncodePhone(UserData u) {
        String userJson = "";
        String decodePhone = "";
        if (u != null) {
            if (!TextUtils.isEmpty(u.getPhone())) {
                decodePhone = u.getPhone();
                String encodePhone = PwdMakerUtils.decode(decodePhone);
                if (!TextUtils.isEmpty(encodePhone)) {
                    decodePhone = encodePhone;
                }
            }
            if (!TextUtils.isEmpty(decodePhone)) {
                u.setPhone(PwdMaker.encodePhone(decodePhone));
            }

            Gson gson = GsonUtil.createGson();
            // Serialized while u holds the encoded phone; the plain value is put back after the
            // write.
            userJson = gson.toJson(u);
        }
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putString("user_data", userJson);
        editor.apply();
        // u itself becomes the cache, so later changes the caller makes to u are seen by getUser.
        userData = u;
        if (u != null) {
            // A user who had no phone ends with an empty-string phone here.
            u.setPhone(decodePhone);
        }
    }

    /**
     * Saves a reduced copy: area code, encoded phone, avatar, local avatar path, UID with null
     * mapped to 0, and gender. A null u writes an empty string, which getOfflineKeepingUserData
     * reads as no record.
     */
    public void setOfflineKeepingUserData(UserData u, String localAvatar) {
        String userJson = "";
        if (u != null) {
            OfflineKeepUserInfo info = new OfflineKeepUserInfo();
            info.setAreaCode(u.getAreaCode());
            info.setPhone(PwdMaker.encodePhone(u.getPhone()));
            info.setAvatar(u.getAvatar());
            info.setAvatarLocal(localAvatar);
            info.setUid(u.getUID() == null ? 0L : u.getUID());
            info.setGender(u.getGender());
            Gson gson = GsonUtil.createGson();
            userJson = gson.toJson(info);
        }
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putString("offline_keeping_phone", userJson);
        editor.apply();
    }

    /**
     * Stores info as given with no phone encoding, while getOfflineKeepingUserData runs
     * decodePhone on whatever phone it reads back.
     */
    public void setOfflineBackup(OfflineKeepUserInfo info) {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putString("offline_keeping_phone", GsonUtil.createGson().toJson(info));
        editor.apply();
    }

    /**
     * Returns null when the key is missing or empty; otherwise it parses the record and decodes
     * the phone. Exceptions are printed, and the method may then return null.
     */
    public OfflineKeepUserInfo getOfflineKeepingUserData() {
        String userJson = kvStore.getString("offline_keeping_phone", "");
        if (userJson.length() <= 0) {
            return null;
        }
        OfflineKeepUserInfo info = null;
        Gson gson = GsonUtil.createGson();
        try {
            info = gson.fromJson(userJson, OfflineKeepUserInfo.class);
            if(!TextUtils.isEmpty(info.getPhone())) {
                info.setPhone(PwdMaker.decodePhone(info.getPhone()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public void clearOfflineKeepingUserData() {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.remove("offline_keeping_phone");
        editor.apply();
    }

    private UserDataMgr(Context context) {
        super("RPC-UserDataMgr");
        kvStore = MMKV.mmkvWithID("user_file");
        // The legacy SharedPreferences file of the same name is cleared after import, so later
        // starts do not import it again.
        if (kvStore.allKeys() == null) {     //没有数据则从SharedPreferences导入数据
            SharedPreferences sharedPreferences = context.getSharedPreferences("user_file", Context.MODE_PRIVATE);
            kvStore.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().apply();
        }
        // Loads the stored user so getUID and getTrackinfo, which read only the cache, work from
        // the start.
        getUser();
        // Defaults to true when the flag was never written, so with no stored flag the user counts
        // as logged out.
        logout = kvStore.getBoolean("islogout", true);
    }
}
