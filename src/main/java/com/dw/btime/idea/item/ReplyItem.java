/*
 * Builds a reply row from a Reply: ids, status, time, the replier as a LibIdeaUserItem from the
 * IdeaUserCacheHelper, the reply text, and the names of the replier and the recipient. The reply
 * data is a JSON array of ContentData, and its text entries are concatenated into data. update
 * reapplies the same mapping to an existing item. updateKey and getAvatarItem pass through to the
 * nested user item.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class ReplyItem extends BaseItem{
    public long replyId;
    public long commentId;
    public long uid;
    public long uidTo;
    public long replyTo;
    public String data;
    public String userName;
    public String userToName;
    public Date createTime;
    public int status;
    public int libType;
    public int itemId;
    public LibIdeaUserItem libUserItem;

    public ReplyItem(int type, Reply reply, IdeaUserCacheHelper helper) {
        super(type);
        if (reply != null) {
            logTrackInfoV2 = reply.getLogTrackInfo();
            if (reply.getRid() != null) {
                replyId = reply.getRid();
            }
            // key is derived from replyId, so a reply with no rid gets the key made from 0.
            key = createKey(replyId);
            status = V.toInt(reply.getStatus());
            commentId = V.toLong(reply.getCid());
            uid = V.toLong(reply.getUid());
            uidTo = V.toLong(reply.getUidTo());
            replyTo = V.toLong(reply.getReplyTo());
            // createTime stays null when the reply has no time.
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }

            IdeaUser user = null;
            if (helper != null){
                user = helper.getUserInCache(uid);
            }
            // libUserItem exists only when the replier is found in the cache; otherwise
            // getAvatarItem returns null.
            if (user != null) {
                libUserItem = new LibIdeaUserItem(type, user);
            }

            String dataJson = reply.getData();
            // Null or empty data leaves data null; malformed JSON is printed and also leaves it
            // unchanged.
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    // The anonymous TypeToken subclass carries the generic type List<ContentData>,
                    // so Gson builds ContentData elements instead of maps.
                    Type listType = new TypeToken<List<ContentData>>() {}.getType();
                    List<ContentData> contentDataList = GsonUtil.createGson().fromJson(dataJson, listType);
                    StringBuilder contentDesBuilder = new StringBuilder("");
                    for (int i = 0; contentDataList != null && i < contentDataList.size(); i++) {
                        ContentData contentData = contentDataList.get(i);
                        if (contentData.getType() == null) {
                            continue;
                        }
                        // Type 1, type 2 and untyped entries are skipped, so only other types with
                        // data reach the text; for example, [text "ok", type 1, text "!"] gives
                        // "ok!".
                        if (contentData.getType() == 1) {
                            continue;
                        } else if (contentData.getType() == 2) {
                            continue;
                        } else if (contentData.getData() != null) {
                            contentDesBuilder.append(contentData.getData());
                        }
                    }
                    data = contentDesBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Names sent with the reply take priority; the cache is used only when a name is
            // empty.
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(userToName)) {
                // The user variable is reused for the recipient lookup.
                if (helper != null){
                    user = helper.getUserInCache(uidTo);
                }
                if (user != null) {
                    userToName = user.getDisplayName();
                }
            }
        }
    }

    /**
     * Updates an existing row in place. Unlike the constructor, it does not recompute key even if
     * replyId changes.
     */
    public void update(Reply reply, IdeaUserCacheHelper helper) {
        if (reply != null) {
            logTrackInfoV2 = reply.getLogTrackInfo();
            replyId = V.toLong(reply.getRid(), replyId);
            status = V.toInt(reply.getStatus(), status);
            commentId = V.toLong(reply.getCid(), commentId);
            uid = V.toLong(reply.getUid(), uid);
            uidTo = V.toLong(reply.getUidTo(), uidTo);
            replyTo = V.toLong(reply.getReplyTo(), replyTo);
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }

            IdeaUser user = null;
            if (helper != null){
                user = helper.getUserInCache(uid);
            }
            if (user != null) {
                // An existing user item is updated in place when it belongs to the same uid, and
                // replaced otherwise; a cache miss keeps the old one.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(user);
                } else {
                    libUserItem = new LibIdeaUserItem(itemType, user);
                }
            }

            String dataJson = reply.getData();
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    Type listType = new TypeToken<List<ContentData>>() {}.getType();
                    List<ContentData> contentDataList = GsonUtil.createGson().fromJson(dataJson, listType);
                    StringBuilder contentDesBuilder = new StringBuilder("");
                    for (int i = 0; contentDataList != null && i < contentDataList.size(); i++) {
                        ContentData contentData = contentDataList.get(i);
                        if (contentData.getType() == null) {
                            continue;
                        }
                        if (contentData.getType() == 1) {
                            continue;
                        } else if (contentData.getType() == 2) {
                            continue;
                        } else if (contentData.getData() != null) {
                            contentDesBuilder.append(contentData.getData());
                        }
                    }
                    data = contentDesBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(userToName)) {
                if (helper != null){
                    user = helper.getUserInCache(uidTo);
                }
                if (user != null) {
                    userToName = user.getDisplayName();
                }
            }
        }
    }

    @Override
    public void updateKey(String parentKey) {
        // The same parent key is passed down to the nested user item.
        super.updateKey(parentKey);
        if (libUserItem != null) {
            libUserItem.updateKey(parentKey);
        }
    }

    @Override
    public FileItem getAvatarItem() {
        // The avatar comes from the nested user item, so a reply whose replier was not cached has
        // no avatar.
        if (libUserItem != null){
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
