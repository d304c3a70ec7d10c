/*
 * Converts one PushMessageData into the fields a notification needs: id, title, text, sound,
 * vibrate and light switches, group and action. Only the constructor fills them, and it leaves the
 * picture items, bitmaps and url unset.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.push.PushMessageData;
import com.dw.btime.util.Utils;

public class PushMessageItem {
    public int nid;
    public String pushLogType;
    public String logTrackInfo;
    public boolean soundOn = false;
    public boolean vibrateOn = false;
    public boolean lightOn = false;
    public boolean showNewsNotification = false;

    public String title;
    public String des;
    public int gType;
    public long gid;
    public int action;
    public String url;
    public String qbb6url;
    public FileItem smallPictureItem;
    public FileItem largePictureItem;
    public Bitmap smallBitmap;
    public Bitmap largeBitmap;

    public PushMessageItem(){}

    /**
     * Does nothing with a null message. Otherwise context must be non-null, because the title and
     * the unread-count text come from its resources.
     */
    public PushMessageItem(Context context, PushMessageData pushMsg, String pushLogType){
        if(null != pushMsg) {
            // When Utils.isOperator() is true, every item gets nid 2000. The news flag and the
            // unread-count text below both test nid, so neither can apply in that case.
            if(Utils.isOperator()){
                nid = 2000;
            }else{
                nid = pushMsg.getType() != null ? pushMsg.getType() : 0;
            }
            this.pushLogType = pushLogType;
            logTrackInfo = pushMsg.getLogTrackInfo();
            // Each switch is on only for an id above 0; a null or 0 id leaves it off.
            soundOn = pushMsg.getSoundId() != null && pushMsg.getSoundId() > 0;
            vibrateOn = pushMsg.getVibrateId() != null && pushMsg.getVibrateId() > 0;
            lightOn = pushMsg.getLightId() != null && pushMsg.getLightId() > 0;

            gType = pushMsg.getGroupType()!=null?pushMsg.getGroupType():0;
            gid = pushMsg.getGid()!=null?pushMsg.getGid():0;
            action = pushMsg.getAction()!=null?pushMsg.getAction():0;
            if(nid == 10002 || nid == 10003
                    || nid == 10005
                    || nid == 10007) {
                showNewsNotification = true;
            }

            title = context.getResources().getString(R.string.app_name);
            // With empty message text, des is filled only for nid 10001 with a positive unread
            // count; for example, a count of 3 formats str_notification_only with 3. In every
            // other case des stays null.
            if(TextUtils.isEmpty(pushMsg.getMsgText())){
                if(nid == 10001
                        && pushMsg.getUnreadNotifi()!=null){
                    int at = pushMsg.getUnreadNotifi();
                    if (at > 0) {
                        des = context.getResources().getString(R.string.str_notification_only, at);
                    }
                }
            }else{
                des = pushMsg.getMsgText();
            }

            String qbb6url = pushMsg.getQbb6Url();
            // A qbb6 url replaces the action read above with 10000.
            if (!TextUtils.isEmpty(qbb6url)) {
                this.qbb6url = qbb6url;
                this.action = 10000;
            }
        }
    }
}
