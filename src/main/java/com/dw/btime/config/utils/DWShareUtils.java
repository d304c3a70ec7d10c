/*
 * Launches the share screens for IM and community through router URLs and packs the shared content
 * into Intent extras. shareToIM builds the IM share-list intent, fills it via initShareIntent and
 * starts it for a result. The short shareToCommunity overload forwards with a null field to the
 * full version, which opens the community post editor. Any exception while building or starting an
 * intent is caught and ignored, so a failed launch produces no feedback to the caller.
 */
package com.dw.btime.config.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dw.btime.dto.share.ShareTag;
import com.dw.core.utils.ShareUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;

public class DWShareUtils extends ShareUtils {

    /**
     * 分享到im
     */
    public static void shareToIM( Activity activity, String shareTitle, String shareImgUrl, String shareDes, String shareWeb, int shareType, int shareMediaType, String shareZip, String flurryContext ) {

        try {
            // The result comes back to the activity's onActivityResult under
            // REQUEST_CODE_TO_IM_SHARE_RESULT.
            Intent intent = QbbRouter.with( activity )
                    .build( "qbb6url://im/share/list" )
                    .forIntent();
            initShareIntent( intent, shareTitle, shareImgUrl, shareDes, shareWeb, shareType, shareMediaType, shareZip, flurryContext );
            activity.startActivityForResult( intent, ConfigCommonUtils.REQUEST_CODE_TO_IM_SHARE_RESULT );
        } catch ( Exception ex ) {
        }
    }

    /**
     * Copies the share content onto the given intent under the keys the IM share screen reads. It
     * can also be used to prepare an intent built elsewhere.
     */
    public static void initShareIntent( Intent intent, String shareTitle, String shareImgUrl, String shareDes, String shareWeb, int shareType, int shareMediaType, String shareZip, String flurryContext ) {

        intent.putExtra( "im_share_title", shareTitle );
        intent.putExtra( "im_share_des", shareDes );
        intent.putExtra( "im_share_picture", shareImgUrl );
        intent.putExtra( "", shareWeb );
        intent.putExtra( "im_share_type", shareType );
        intent.putExtra( "im_share_media_type", shareMediaType );
        intent.putExtra( "flurry_type", flurryContext );
    }


    public static void shareToCommunity( Context context, ShareTag shareTag, String url, ArrayList<String> localList, ArrayList<String> dbList ) {
        shareToCommunity( context, shareTag, null, url, localList, dbList );
    }


    /**
     * 分享到community
     */
    public static void shareToCommunity( Context context, ShareTag shareTag, String field, String url, ArrayList<String> localList, ArrayList<String> dbList ) {
        // Nothing is launched without a ShareTag, since title, inner URL and source all come from
        // it.
        if( shareTag == null ) {
            return;
        }
        int shareFrom;
        // A missing share source is sent as −1 so the receiver always gets an int.
        if( shareTag.getShareFrom() == null ) {
            shareFrom = -1;
        } else {
            shareFrom = shareTag.getShareFrom();
        }


        try {
            Intent intent = QbbRouter.with( context )
                    .build( "qbb6url://community/add/topic" )
                    .forIntent();
            intent.putExtra( "title", shareTag.getTitle() );
            intent.putExtra( "url", shareTag.getInnerUrl() );
            intent.putExtra("inner_title", field);
            intent.putExtra("share_url", url);
            intent.putExtra("gson_list", localList);
            intent.putExtra("file_name", dbList);
            intent.putExtra( "type", shareFrom );
            // The editor is asked to return a result rather than navigate to the user's own posts
            // after posting.
            intent.putExtra( "to_own_after_add_post", false );
            intent.putExtra( "extra_need_result", true );
            // Only an Activity can receive the result. With another Context type the editor starts
            // without a result callback.
            if(context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_COMMUNITY_SHARE_RESULT);
            } else {
                context.startActivity(intent);
            }
        } catch ( Exception ex ) {
        }
    }

}
