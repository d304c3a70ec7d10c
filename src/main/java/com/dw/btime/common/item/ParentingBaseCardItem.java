/*
 * Base list item for parenting cards, holding the fields every card shares: title, more-link,
 * type, update time, status, participants, puId and timeline flag. The DTO constructor and update
 * copy the same fields, turning null numbers into 0 and a null timeline flag into false. The bare
 * constructor leaves all fields at their defaults for subclasses to fill.
 */
package com.dw.btime.common.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.parenting.ParentingBaseCard;

import java.util.Date;
import java.util.List;

public class ParentingBaseCardItem extends BaseItem {
    public String title;
    public String moreUrl;
    public int type;
    public Date updateTime;
    public int status;
    public long puId;
    public List<Relative> participator;
    public int cardIndex;//位置角标
    public boolean showTimeline;

    public ParentingBaseCardItem(int viewType) {
        super(viewType);
    }

    public ParentingBaseCardItem(int viewType, ParentingBaseCard cardDto) {
        super(viewType);
        if (cardDto != null) {
            this.title = cardDto.getTitle();
            this.moreUrl = cardDto.getMoreUrl();
            this.type = cardDto.getType() == null ? 0 : cardDto.getType();
            this.updateTime = cardDto.getUpdateTime();
            this.status = cardDto.getStatus() == null ? 0 : cardDto.getStatus();
            this.participator = cardDto.getParticipators();
            this.puId = cardDto.getPuId() == null ? 0 : cardDto.getPuId();
            this.showTimeline = cardDto.getShowTimeline() != null ? cardDto.getShowTimeline() : false;
        }
    }

    /**
     * Applies the constructor's mapping to an existing item. A null DTO keeps every current value,
     * and cardIndex is never set here or in either constructor.
     */
    protected void update(ParentingBaseCard cardDto) {
        if (cardDto != null) {
            this.title = cardDto.getTitle();
            this.moreUrl = cardDto.getMoreUrl();
            this.type = cardDto.getType() == null ? 0 : cardDto.getType();
            this.updateTime = cardDto.getUpdateTime();
            this.status = cardDto.getStatus() == null ? 0 : cardDto.getStatus();
            this.participator = cardDto.getParticipators();
            this.puId = cardDto.getPuId() == null ? 0 : cardDto.getPuId();
            this.showTimeline = cardDto.getShowTimeline() != null ? cardDto.getShowTimeline() : false;
        }
    }
}
