/*
 * Builds router intents. The constructor switches QbbRouter logging off, and the photo-edit
 * builder packs its arguments into a qbb6url route.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.Intent;

import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

public class RouteMgr{
    /**
     * Package-private, so only classes in this package can create it; each new instance switches
     * router logging off.
     */
    RouteMgr(){
        QbbRouter.log(false);
    }

    public static Intent buildIntentForPhotoEdit(Context context, String filename, String left,
                                                  String right, boolean needDownload, long modifyBid,
                                                  String room, int width, int height, String from){
        // A width or height of 0 or less becomes 4096; for example, width 0 and height 800 give
        // 4096 by 800.
        RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://bp/main")
                .withBoolean("need_download", needDownload)
                .withString("filename", filename)
                .withLong("extra_bid", modifyBid)
                .withString("ext_info", room)
                .withString("extra_right_btn", right)
                .withString("extra_left_btn", left)
                .withInt("out_width", width > 0 ? width: 4096)
                .withInt("out_height", height > 0 ? height: 4096)
                .withString("from", from);
        return QbbRouter.with(context).setRouteUrl(builder.build()).forIntent();
    }

}
