/*
 * Builds a list item from a community event topic by copying its tracking data, times, texts, urls
 * and counters. The banner image, when present, becomes the only FileItem registered for loading.
 * key comes from the topic id, and the banner item is tied to that key.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.event.CommunityEventTopic;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;

public class CommunityEventTopicItem extends BaseItem {
    public long tid;
    public Date startTime;
    public Date endTime;
    public String title;
    public int status;
    public String des;
    public String picture;
    public String detailUrl;
    public String secret;
    public String timeDes;
    public String banner;
    public String actionUrl;
    public String h5Suffix;

    public int topicType;
    public int action;
    public boolean hasJoined;
    public int hot;
    public int postNum;
    public boolean isLast;

    /**
     * A null topic leaves every field at its default and adds no file item.
     */
    public CommunityEventTopicItem(CommunityEventTopic topic, int type){
        super(type);
        if (topic != null) {
            logTrackInfoV2 = topic.getLogTrackInfo();
            adTrackApiListV2 = topic.getTrackApiList();
            h5Suffix = topic.getH5Suffix();
            tid = V.tl(topic.getTid());
            key = createKey(tid);
            status = V.ti(topic.getStatus());
            startTime = topic.getStartTime();
            endTime = topic.getEndTime();
            title = topic.getTitle();
            des = topic.getDes();
            picture = topic.getPicture();
            detailUrl = topic.getDetailUrl();

            secret = topic.getSecret();
            timeDes = topic.getTimeDes();
            banner = topic.getBanner();
            // With no banner, fileItemList is not touched here; otherwise it is created if absent
            // and receives exactly one item.
            if (!TextUtils.isEmpty(topic.getBanner())){
                if (fileItemList == null){
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                fileItem.setData(topic.getBanner());
                // The item's id is set to the topic id only when setData left a url on it.
                if (fileItem.url != null){
                    fileItem.id = tid;
                }
                fileItemList.add(fileItem);
            }

            topicType = V.ti(topic.getType());
            action = V.ti(topic.getAction());
            hot = V.ti(topic.getHot());
            postNum = V.ti(topic.getPostNum());
            hasJoined = V.tb(topic.getHasJoin());
            actionUrl = topic.getActionUrl();
        }
    }

    public FileItem topicIconItem;
}
