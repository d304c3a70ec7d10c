/*
 * Copies an EventTopic into a list item and turns its banner image, when present, into the only
 * FileItem in fileItemList. The constructor derives key from tid. update rewrites the same fields
 * but rebuilds the banner item only when the banner string changes. Boxed numeric and boolean
 * fields keep their previous value when the topic leaves them null.
 */
package com.dw.btime.event.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.event.EventTopic;

import java.util.ArrayList;
import java.util.Date;

public class EventTopicItem extends BaseItem {

    public long tid;

    public int status; // 1:待开始，2：进行中，3：已结束

    public Date startTime; //活动开始时间

    public Date endTime;   //活动结束时间

    public int hot; //是否精华

    public String banner;

    public String title; //活动标题

    public String timeDes;//展示在App上的描述

    public String des; //描述简介

    public String picture;

    public String detailUrl;

    public String secret;

    public String h5Suffix;

    public String actionUrl;

    public int topicType; //专栏类型（0普通，1家长圈封面）

    public int action; //专栏动作（1无动作，2播放音乐，3分享）

    public int postNum; //帖子数

    /**
     * Neither the constructor nor update sets this field.
     */
    public boolean isLast;

    public boolean hasJoined;
    /**
     * A null topic leaves all fields, key included, at their defaults.
     */
    public EventTopicItem(EventTopic eventTopic, int index) {
        super(index);
        if (eventTopic != null) {
            logTrackInfoV2 = eventTopic.getLogTrackInfo();
            adTrackApiListV2 = eventTopic.getTrackApiList();
            h5Suffix = eventTopic.getH5Suffix();
            if (eventTopic.getTid() != null) {
                this.tid = eventTopic.getTid();
            }
            // key is created only after tid is resolved; a missing tid gives createKey(0).
            key = createKey(tid);
            if (eventTopic.getStatus() != null) {
                status = eventTopic.getStatus();
            }
            startTime = eventTopic.getStartTime();
            endTime = eventTopic.getEndTime();
            title = eventTopic.getTitle();
            des = eventTopic.getDes();
            picture = eventTopic.getPicture();
            detailUrl = eventTopic.getDetailUrl();
            secret = eventTopic.getSecret();
            timeDes = eventTopic.getTimeDes();
            banner = eventTopic.getBanner();
            // The list is created only when there is a banner, so a topic without one leaves
            // fileItemList null.
            if (!TextUtils.isEmpty(eventTopic.getBanner())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                fileItem.setData(eventTopic.getBanner());
                // The FileItem's id is set to tid only when setData produced a url.
                if (fileItem.url != null) {
                    fileItem.id = tid;
                }
                fileItemList.add(fileItem);
            }

            if (eventTopic.getType() != null) {
                topicType = eventTopic.getType();
            }
            if (eventTopic.getAction() != null) {
                action = eventTopic.getAction();
            }
            if (eventTopic.getHot() != null) {
                hot = eventTopic.getHot();
            }
            if (eventTopic.getPostNum() != null) {
                postNum = eventTopic.getPostNum();
            }
            if (eventTopic.getHasJoin() != null) {
                hasJoined = eventTopic.getHasJoin();
            }
            actionUrl = eventTopic.getActionUrl();
        }
    }

    /**
     * Refreshes the item in place; a null topic changes nothing. key is not recomputed, so a
     * banner FileItem rebuilt here still uses the key from construction, even if tid has changed.
     */
    public void update(EventTopic eventTopic) {
        if (eventTopic != null) {
            logTrackInfoV2 = eventTopic.getLogTrackInfo();
            adTrackApiListV2 = eventTopic.getTrackApiList();
            h5Suffix = eventTopic.getH5Suffix();
            if (eventTopic.getTid() != null) {
                this.tid = eventTopic.getTid();
            }
            if (eventTopic.getStatus() != null) {
                status = eventTopic.getStatus();
            }
            startTime = eventTopic.getStartTime();
            endTime = eventTopic.getEndTime();
            title = eventTopic.getTitle();
            des = eventTopic.getDes();
            picture = eventTopic.getPicture();
            detailUrl = eventTopic.getDetailUrl();
            secret = eventTopic.getSecret();
            timeDes = eventTopic.getTimeDes();
            // Only a changed banner rebuilds the list, so an unchanged banner keeps its existing
            // FileItem. A banner that changes to empty leaves an empty but non-null list.
            if (!TextUtils.equals(banner, eventTopic.getBanner())) {
                banner = eventTopic.getBanner();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    fileItemList.clear();
                }
                if (!TextUtils.isEmpty(banner)) {
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    fileItem.setData(eventTopic.getBanner());
                    if (fileItem.url != null) {
                        fileItem.id = tid;
                    }
                    fileItemList.add(fileItem);
                }
            }

            if (eventTopic.getType() != null) {
                topicType = eventTopic.getType();
            }
            if (eventTopic.getAction() != null) {
                action = eventTopic.getAction();
            }
            if (eventTopic.getHot() != null) {
                hot = eventTopic.getHot();
            }
            if (eventTopic.getPostNum() != null) {
                postNum = eventTopic.getPostNum();
            }
            if (eventTopic.getHasJoin() != null) {
                hasJoined = eventTopic.getHasJoin();
            }
            actionUrl = eventTopic.getActionUrl();
        }
    }
}
