/*
 * Holds one buyer comment for the mommy-buy view as plain public fields: author name and avatar,
 * rating, text pieces, props, baby info, like state and a reply. The constructor only passes the
 * channel id to BaseItem, and reset clears the fields so the instance can be filled again.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.PostPiece;

import java.util.Date;
import java.util.List;

public class MallMommyBuyComment extends BaseItem{
    public long id;
    public String userName;
    public String avatar;
    public double rate;
    public List<PostPiece> content;
    public Date createTime;
    public List<MKeyValue> props;
    public Date babyBirthday;
    public int babyType;
    public String logTrackInfo;
    //点赞数量
    public int likeNum;
    //是否点赞
    public boolean isLiked;
    //是否在给标准的点赞
    public boolean zaning = false;

    public String reply;
    public String replyName;
    public boolean bottom;

    public MallMommyBuyComment(int channelId){
        super(channelId);
    }

    /**
     * Also drops the inherited fileItemList and avatarItem; logTrackInfo and the channel are left
     * untouched.
     */
    public void reset(){
        id = 0;
        userName = null;
        rate = 0;
        content = null;
        createTime = null;
        props = null;
        babyBirthday = null;
        babyType = 0;
        reply = null;
        replyName = null;
        bottom = false;
        fileItemList = null;
        avatar = null;
        likeNum = 0;
        isLiked=false;
        zaning = false;
        avatarItem = null;
    }
}
