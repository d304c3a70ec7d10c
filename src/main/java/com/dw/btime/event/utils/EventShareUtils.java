/*
 * Builds the text for sharing an event topic: an optional tag string, then the topic name
 * (optionally wrapped in a template chosen by button type), then "... " and an optional
 * post-detail string, with the topic name cut so the whole stays within about 140 characters.
 * Returns null when the topic name is empty or an exception is caught.
 */
package com.dw.btime.event.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.event.R;

public class EventShareUtils extends DWShareUtils {

    public static String getShareEventTopicString(Context context, String topicName, String postText
            , boolean showTag, boolean showPostTitle, int buttonType) {
        if (!TextUtils.isEmpty(topicName)) {
            String postDetail = "";
            if (showPostTitle) {
                postDetail = context.getResources().getString(R.string.str_event_post_share_detail, postText);
            }
            String qbb6String = "";
            if (showTag) {
                qbb6String = context.getResources().getString(R.string.str_event_topic_qbb6);
            }
            String buttonPrefixString = "";
            // button type 0 keeps the topic name unchanged
            if (buttonType != 0) {
                if (buttonType == 1) {
                    buttonPrefixString = context.getResources().getString(R.string.str_event_topic_share_tell, topicName);
                    topicName = buttonPrefixString;
                } else if (buttonType == 2) {
                    buttonPrefixString = context.getResources().getString(R.string.str_event_topic_share_ticket, topicName);
                    topicName = buttonPrefixString;
                } else {
                    topicName = "";
                }
            }
            try {
                int tagLength = 0;
                if (!TextUtils.isEmpty(qbb6String)) {
                    tagLength = qbb6String.length();
                }
                int detailLength = 0;
                if (!TextUtils.isEmpty(postDetail)) {
                    detailLength = postDetail.length();
                }
                // The 4 counts the "... " separator. Example: tag 10, detail 100, topic 40 gives
                // 154 > 140, so the topic is cut to 140-10-100-5 = 25 characters and the result is
                // 139 long.
                if (tagLength + detailLength + 4 + topicName.length() > 140) {
                    int ditelMaxCount = 140 - tagLength - detailLength - 5;
                    // When tag and detail together exceed 135 the limit is negative and the topic
                    // is kept whole, so the result can pass 140.
                    if (ditelMaxCount >= 0 && ditelMaxCount < topicName.length()) {
                        topicName = topicName.substring(0, ditelMaxCount);
                    }
                    // Without a post detail the separator is left out as well.
                    if (TextUtils.isEmpty(postDetail)) {
                        return qbb6String + topicName;
                    }
                    return qbb6String + topicName + "... " + postDetail;
                } else {
                    if (TextUtils.isEmpty(postDetail)) {
                        return qbb6String + topicName;
                    }
                    return qbb6String + topicName + "... " + postDetail;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
