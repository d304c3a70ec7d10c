/*
 * Router service that opens a post tag detail screen, choosing the video or the normal page from a
 * numeric type string. The single instance comes from init, and go does nothing.
 */
package com.dw.btime.community.provider;

import android.content.Context;
import android.text.TextUtils;

import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

public class CommunityProvider implements IBaseProvider {

    private static CommunityProvider instance;

    public static CommunityProvider init() {
        if (null == instance) {
            instance = new CommunityProvider();
        }
        return instance;
    }

    private CommunityProvider() {}
    @Override
    public void go(RouteUrl url) {

    }

    @Service(key = "openPostTagDetail")
    public void openPostTagDetail(Context context, String tid, String md5, String type) {

        // The type stays 0, which opens the normal page, when the string is empty, has a sign or
        // any non-digit, or is too large for an int. For example, "99999999999" makes parseInt
        // throw, and the exception is caught.
        int tagType = 0;
        try {
            if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
                tagType = Integer.parseInt(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tidL = V.tl(tid);
        // Only type 1 opens the video detail route. Both routes receive the same tid and md5
        // extras, and navigation exceptions are only printed.
        if (tagType == 1) {
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://community/post/tag/detail/video")
                                .withLong("tid", tidL)
                                .withString("md5", md5)
                                .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://community/post/tag/detail/normal")
                                .withLong("tid", tidL)
                                .withString("md5", md5)
                                .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
