// Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves: only the members the app calls; no push connection is made.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }
}
