/*
 * Plain holder for a logout flag, the user's data and offline user info, starting as false, null
 * and null.
 */
package com.dw.btime.config;

import com.dw.uc.dto.OfflineKeepUserInfo;
import com.dw.uc.dto.UserData;

public class UserInitData {
    /**自动登录状态*/
    public boolean mIsLogout = false;
    /**用户信息*/
    public UserData mUserData = null;

    public OfflineKeepUserInfo offlineKeepUserInfo = null;
}
