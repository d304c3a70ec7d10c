/*
 * Builds a WeChat invite for a baby and hands the title, description, web page URL and avatar path
 * to TimelineShareHelper. The text comes from the supplied invite entries, chosen by content type.
 * That type depends on the inviter's relationship code, the chosen relationship and, for some
 * codes, the baby's pregnancy state. When no complete matching entry exists, localized default
 * title and description are used instead.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.share.helper.TimelineShareHelper;

import java.util.List;

public class BTWeChatInviteUtil {
    public static boolean sendWxInvite(Activity activity, BabyData baby, int relationship, List<InviteContentInfo> infos) {
        if (baby == null || activity == null) return false;
        // A missing baby id is passed on as -1.
        long bid = baby.getBID() == null ? -1 : baby.getBID();
        String[] contents = getInviteContent(baby, relationship, infos);
        String avatatPath = Utils.getAvatarPath(baby, (int)
                        activity.getResources().getDimension(R.dimen.list_headicon_width),
                (int) activity.getResources().getDimension(R.dimen.list_headicon_height));

        //微信默认邀请内容
        if (contents == null) {
            // The default text fills only the title and description; the URL slot stays null and
            // is passed on as null.
            contents = new String[3];
            contents[0] = activity.getResources().getString(R.string.str_send_invite_default_title);
            contents[1] = activity.getResources().getString(R.string.str_add_relationship_Invit_weixin_des);
        }

        return TimelineShareHelper.sendInviteWebPageMessage(
                activity,
                contents[0], contents[1],
                avatatPath, contents[2],
                bid);
    }

    /**
     * Looks up the entry with invite type 2 and returns its title, description and URL only when
     * all three are non-empty. Otherwise it returns null, so the caller falls back to the
     * defaults.
     */
    private static String[] getInviteContent(BabyData baby, int relationship, List<InviteContentInfo> infos) {
        InviteContentInfo weChatContent = findInviteContent(baby, 2, relationship, infos);
        String title = null;
        String desc = null;
        String url = null;

        if (weChatContent != null) {
            title = weChatContent.getTitle();
            desc = weChatContent.getDescription();
            url = weChatContent.getWebpageUrl();
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url)) {
            return null;
        }
        return new String[]{title, desc, url};
    }

    private static InviteContentInfo findInviteContent(BabyData baby, int type, int relationship, List<InviteContentInfo> infos) {
        if (baby == null) return null;
        long bid = baby.getBID() == null ? -1 : baby.getBID();
        int userRelationship = BabyDataUtils.getRelativeship(baby);
        int relCode = ConfigUtils.getRelaCode(userRelationship);
        // Content type comes from relCode and relationship. relCode 0 gives 1 for relationship 1
        // and 2 otherwise; relCode 1 gives 3 for relationship 0 and 4 otherwise. Any other relCode
        // gives 5, unless the baby is flagged pregnant, in which case it gives 6, 7 or 8 for
        // relationship 1, 0 or anything else.
        int contentType = 1;
        if (relCode == 0) {
            contentType = relationship == 1 ? 1 : 2;
        } else if (relCode == 1) {
            contentType = relationship == 0 ? 3 : 4;
        } else {
            boolean isPrenancy = BabyDataUtils.isPregnancy(bid);
            if (isPrenancy) {
                if (relationship == 1) {
                    contentType = 6;
                } else {
                    contentType = relationship == 0 ? 7 : 8;
                }
            } else {
                contentType = 5;
            }
        }
        if (infos != null) {
            for (InviteContentInfo filterInfo : infos) {
                // Null fields are skipped before comparing, because comparing a null Integer with
                // an int would throw. The first entry matching both type and content type wins.
                if (filterInfo == null || filterInfo.getInviteType() == null) continue;
                if (filterInfo.getInviteType() != type || filterInfo.getContentType() == null) continue;

                if (filterInfo.getContentType() == contentType) {
                    return filterInfo;
                }
            }
        }
        return null;
    }
}
