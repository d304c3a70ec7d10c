/*
 * Holds the data for one assistant evaluation message row, copied out of a MsgAssistantEvaluation
 * with null boxed numbers turned into 0. The constructor sets the list key from the message id and
 * builds an avatar FileItem when the baby data has an avatar; update refreshes the same item in
 * place. babyBirth is not filled here. EvaluationItemView computes and caches it, and update
 * clears it when the timeline date changes so the next bind recomputes it.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgAssistantEvaluation;
import com.dw.btime.dto.msg.MsgTimeline;

import java.util.Date;

public class EvaluationItem extends BaseItem {

    public long mid;
    public long bid;
    public String avatar;

    public Date createDate;

    public long evaId;
    public long random;

    public String title;
    public String content;
    public String url;
    public String detail;

    public BabyData babyData;
    public int year;
    public int month;
    public int day;
    /**
     * Cached birth text; null means it must be rebuilt from year, month and day.
     */
    public String babyBirth;

    public EvaluationItem(int viewType, long mid, MsgAssistantEvaluation evaluation, Date createDate) {
        super(viewType);
        // A null evaluation leaves every field at its default, including mid and key.
        if (evaluation == null) {
            return;
        }
        this.mid = mid;
        // The same key is passed to the avatar FileItem below.
        key = createKey(mid);

        title = evaluation.getTitle();
        content = evaluation.getContent();
        url = evaluation.getUrl();
        detail = evaluation.getDetail();
        babyData = evaluation.getBabyData();

        this.createDate = createDate;

        long evaId = evaluation.getEvaId() == null ? 0 : evaluation.getEvaId();
        this.evaId = evaId;
        long random = evaluation.getRandom() == null ? 0 : evaluation.getRandom();
        this.random = random;
        MsgTimeline timeline = evaluation.getTimeline();
        // Without a timeline the date fields stay 0.
        if (timeline != null) {
            int year = timeline.getYear() == null ? 0 : timeline.getYear();
            this.year = year;
            int month = timeline.getMonth() == null ? 0 : timeline.getMonth();
            this.month = month;
            int day = timeline.getDay() == null ? 0 : timeline.getDay();
            this.day = day;
        }
        if (babyData != null) {
            long bid = babyData.getBID() != null ? babyData.getBID() : 0;
            this.bid = bid;
            avatar = babyData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                // Rows without an avatar string keep avatarItem null, so there is no avatar item
                // to load for them.
                avatarItem = new FileItem(viewType, 0, key);
                avatarItem.fitType = 2;
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * Refreshes content in place. mid and key are not changed, and a null evaluation is ignored.
     */
    public void update(MsgAssistantEvaluation evaluation, Date createDate) {
        if (evaluation == null) {
            return;
        }
        title = evaluation.getTitle();
        content = evaluation.getContent();
        url = evaluation.getUrl();
        detail = evaluation.getDetail();
        babyData = evaluation.getBabyData();
        this.createDate = createDate;
        long evaId = evaluation.getEvaId() == null ? 0 : evaluation.getEvaId();
        this.evaId = evaId;
        long random = evaluation.getRandom() == null ? 0 : evaluation.getRandom();
        this.random = random;
        MsgTimeline timeline = evaluation.getTimeline();
        if (timeline != null) {
            int year = timeline.getYear() == null ? 0 : timeline.getYear();
            int month = timeline.getMonth() == null ? 0 : timeline.getMonth();
            int day = timeline.getDay() == null ? 0 : timeline.getDay();
            // babyBirth is cleared only when the date changes, so the cached text is otherwise
            // kept; e.g. 2019-3-5 to 2019-3-6 forces a rebuild, while the same date reuses the
            // cache. A null timeline keeps both the old date and the cache.
            if (year != this.year || month != this.month || day != this.day) {
                babyBirth = null;
            }
            this.year = year;
            this.month = month;
            this.day = day;
        }
        if (babyData != null) {
            long bid = babyData.getBID() != null ? babyData.getBID() : 0;
            this.bid = bid;
            String avatar = babyData.getAvatar();
            // The avatar FileItem is rebuilt only for a new, non-empty avatar, so an unchanged
            // avatar keeps its existing item and an empty one keeps the old avatar. It uses
            // itemType from BaseItem where the constructor used viewType.
            if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                this.avatar = avatar;
                avatarItem = new FileItem(itemType, 0, key);
                avatarItem.fitType = 2;
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
        }
    }
}
