/*
 * Converts a server MallComment into a displayable comment item. The key is derived from the
 * comment id first, so the avatar and image file items created later carry it. Author details come
 * from the matching entry in the users list. The body is decoded from JSON into text pieces and
 * image file items, and props are decoded from a second JSON string.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.MallComment;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallMommyBuyCommentItem extends BaseItem{
    public long cid;
    public String userName;
    public String avatar;
    public double rate;
    public List<PostPiece> postPieceList;
    public Date createTime;
    public List<MKeyValue> props;
    public Date babyBirthday;
    public int babyType;
    //点赞数量
    public int likeNum;
    //是否点赞
    public boolean isLiked;
    //是否在给标准的点赞
    public boolean zaning = false;

    public String replyName;
    public boolean bottom;

    public MallMommyBuyCommentItem(int channelId, MallComment mcomm, List<UserData> users){
        super(channelId);
        if(mcomm != null){
            cid = V.tl(mcomm.getCommentid());
            // Must run before any FileItem below is built, since each one is given this key.
            key = createKey(cid);

            // Users are matched by uid, and the first match fills the author fields and ends the
            // loop. With no match, userName, likeNum, the baby fields, the avatar and
            // logTrackInfoV2 keep their defaults.
            if (ArrayUtils.isNotEmpty(users)) {
                for(UserData user : users) {
                    if (user == null) {
                        continue;
                    }

                    Long uid1 = mcomm.getUid();
                    Long uid2 = user.getUID();
                    // Comparing longValue() avoids Long reference equality, which would fail for
                    // equal ids outside the boxed cache range.
                    if (uid1 != null && uid2 != null && uid1.longValue() == uid2.longValue()) {
                        logTrackInfoV2 = mcomm.getLogTrackInfo();
                        userName = user.getScreenName();
                        likeNum = V.ti(mcomm.getLikeNum());
                        babyBirthday = user.getBabyBirthday();
                        babyType = V.ti(user.getBabyType());
                        if(!TextUtils.isEmpty(user.getAvatar())) {
                            avatarItem = new FileItem(channelId, 0, key);
                            avatarItem.setData(user.getAvatar());
                        }
                        break;
                    }
                }
            }

            createTime = mcomm.getCreateTime();
            rate = V.ti(mcomm.getRate());

            // The body is a JSON array of PostPiece. Type 0 pieces are kept as text in
            // postPieceList, and type 1 pieces with data become image FileItems in fileItemList.
            // Null pieces, untyped pieces and other types are dropped. Example: text, image, and
            // image with empty data give one text piece and one image item. Both lists are created
            // lazily and stay null when nothing qualifies.
            String data = mcomm.getData();
            if(!TextUtils.isEmpty(data)){
                List<PostPiece> postPieces = GsonUtil.convertJsonToObj(data,
                        new TypeToken<List<PostPiece>>(){}.getType());
                if(postPieces != null){
                    for (PostPiece piece : postPieces) {
                        if (piece != null && piece.getType() != null) {
                            //文本
                            if (piece.getType() == 0) {
                                if (postPieceList == null) {
                                    postPieceList = new ArrayList<>();
                                }
                                postPieceList.add(piece);
                            }
                            //图片
                            else if (piece.getType() == 1 &&
                                    !TextUtils.isEmpty(piece.getData())) {
                                FileItem item = new FileItem(channelId,
                                        0, key);
                                item.setData(piece.getData());
                                if(fileItemList == null){
                                    fileItemList = new ArrayList<>();
                                }
                                fileItemList.add(item);
                            }
                        }
                    }
                }
            }

            String propStr = mcomm.getProp();
            // props stays null when the prop string is empty.
            if(!TextUtils.isEmpty(propStr)){
                props = GsonUtil.convertJsonToObj(propStr,
                        new TypeToken<List<MKeyValue>>(){}.getType());
            }
        }
    }
}
