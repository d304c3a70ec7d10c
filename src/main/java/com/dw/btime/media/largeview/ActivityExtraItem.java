/*
 * Builds the per-activity summary shown beside the large view from an Activity: its description,
 * comment count and tracking info, the number of quick likes of type 2, and the type and name of
 * the current user's own like. The height fields are not set here.
 */
package com.dw.btime.media.largeview;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.List;

public class ActivityExtraItem {
    public String desc;
    public int showHeight;
    public int hideHeight;
    public int zanNum;
    public int commentNum;
    /**
     * Stays 9999 when no like in the list belongs to the current user.
     */
    public int ownerType = 9999;
    public String ownerName;
    public String logTrackInfo;

    public ActivityExtraItem(Activity activity) {
        desc = activity.getDes();
        commentNum = V.ti(activity.getCommentNum());
        logTrackInfo = activity.getLogTrackInfo();

        List<QuickLike> likeList = activity.getLikeList();
        zanNum = 0;
        if (ArrayUtils.isNotEmpty(likeList)) {
            for (QuickLike like : likeList) {
                if (like == null) continue;

                int type = V.ti(like.getType(), 9999);
                // type 2 is a "zan" (like)
                if (type == 2) {
                    zanNum++;
                }
                // If several likes belong to the current user, the last one in list order wins.
                if (V.tl(like.getOwner()) == BTEngine.singleton().getUserMgr().getUID()) {
                    ownerType = type;
                    ownerName = like.getOwnerName();
                }
            }
        }
    }
}
