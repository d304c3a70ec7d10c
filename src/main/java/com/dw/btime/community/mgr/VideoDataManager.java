/*
 * Coordinates paged loading of video tag feeds for any number of screens, each represented by a
 * VideoDataHolder registered under a string tag. Requesting data for a tag sends one CommunityMgr
 * call for the next page using the holder's paging cursors, and stores the returned request id on
 * that holder. A single message receiver is registered when the lazily built instance is created.
 * It matches each response to the holder carrying that request id and clears the id so another
 * page can be requested. It then updates the cursors, builds FeedsVideoItem objects and notifies
 * each of the holder's listeners with the items, with null, or with a failure.
 */
package com.dw.btime.community.mgr;

import android.os.Message;
import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.adapter.holder.VideoDataHolder;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.PostVideoTageDetailFeedsRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoDataManager {

    /**
     * Maps a tag to its holder. pushHolder with a tag already in use replaces the old holder
     * without releasing it.
     */
    private HashMap<String, VideoDataHolder> holders = new HashMap<>();

    private VideoDataManager() {
        registerMessageReceiver();
    }

    public static VideoDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 存储holder
     */
    public void pushHolder(String tag, VideoDataHolder holder) {
        holders.put(tag, holder);
    }

    public void removeHolder(String tag) {
        if (holders != null) {
            // release is called only when a holder was actually registered under the tag.
            VideoDataHolder holder = holders.remove(tag);
            if (holder != null) {
                holder.release();
            }
        }
    }

    /**
     * 请求更多数据
     */
    public void requestVideoData(String tag) {
        if (holders != null) {
            VideoDataHolder dataHolder = holders.get(tag);
            if (dataHolder != null) {
                requestHolderData(dataHolder);
            }
        }
    }

    private void requestHolderData(VideoDataHolder holder) {
        // A nonzero requestId marks a page already in flight, so repeated calls before the
        // response arrives send nothing. The receiver resets it to 0.
        if (holder.requestId == 0) {
            holder.requestId = CommunityMgr.getInstance().requestVideoPostTagMoreData(holder.tid,
                    holder.startIndex, holder.startId, holder.listId);
        }
    }

    private void registerMessageReceiver() {
        DWMessageLoopMgr.getMessageLooper().registerReceiver(
                "/community/post/video/tag/item/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // A message without a requestId reads as 0 and matches no holder, because
                        // 0 also means no request is pending.
                        int requestId = message.getData().getInt("requestId", 0);
                        if (holders != null && !holders.isEmpty()) {
                            Iterator iterator = holders.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, VideoDataHolder> entry = (Map.Entry<String, VideoDataHolder>) iterator.next();
                                VideoDataHolder dataHolder = entry.getValue();
                                if (dataHolder != null && dataHolder.requestId == requestId && requestId != 0) {
                                    // Cleared before the result is handled so that, whether the
                                    // page succeeds or fails, the next requestVideoData can issue
                                    // a new call.
                                    dataHolder.requestId = 0;
                                    if (ErrorCode.isOK(message.arg1)) {
                                        PostVideoTageDetailFeedsRes res = (PostVideoTageDetailFeedsRes) message.obj;
                                        // A successful response without an item list is handled as
                                        // empty data rather than as a failure.
                                        if (res != null && res.getItemDataList() != null) {
                                            fillHolder(dataHolder, res.getItemDataList());
                                        } else {
                                            notifyHolderEmpty(dataHolder);
                                        }
                                    } else {
                                        // On an error code the paging cursors are left unchanged,
                                        // so the next request asks for the same page again.
                                        if (dataHolder.mOnMessageListener != null) {
                                            for (int i = 0 ; i < dataHolder.mOnMessageListener.size() ; i++) {
                                                if (dataHolder.mOnMessageListener.get(i) != null) {
                                                    dataHolder.mOnMessageListener.get(i).onFail();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void fillHolder(VideoDataHolder holder, ItemDataList itemDataList) {
        if (itemDataList != null) {
            // The next request continues from these cursors, so they are copied from every
            // response that has an item list, even when none of its items is usable.
            holder.listId = itemDataList.getListId();
            holder.startId = itemDataList.getStartId();
            holder.startIndex = itemDataList.getStartIdx();
            holder.loadMore = itemDataList.getLoadMore();
            List<MItemData> itemDataList2 = itemDataList.getList();
            List<FeedsVideoItem> videoItems = new ArrayList<>();
            // A new user cache is created for each page, filled from that page's user infos, and
            // shared by every item built from the page.
            CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();
            userCacheHelper.addUserCache(itemDataList.getUserInfos());
            if (itemDataList2 != null) {
                for (int i = 0; i < itemDataList2.size(); i++) {
                    MItemData itemData = itemDataList2.get(i);
                    // Items with a null type, empty data, data that fails to convert, or a type
                    // other than 20 or 5 are skipped silently.
                    if (itemData != null && itemData.getType() != null) {
                        int type = itemData.getType();
                        // item type 20 is a video post, 5 is a flow ad
                        if (type == 20) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                PostVideo video = GsonUtil.convertJsonToObj(itemData.getData(), PostVideo.class);
                                if (video != null) {
                                    videoItems.add(new FeedsVideoItem(1, video, userCacheHelper));
                                }
                            }
                        } else if (type == 5) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                AdFlow adFlow = GsonUtil.convertJsonToObj(itemData.getData(), AdFlow.class);
                                if (adFlow != null) {
                                    videoItems.add(new FeedsVideoItem(4, adFlow, userCacheHelper));
                                }
                            }
                        }
                    }
                }
            }
            // Only non-empty batches are appended to the holder, yet the listeners below still
            // receive the list when it is empty.
            if (!videoItems.isEmpty()) {
                holder.addData(videoItems);
            }
            if (holder.mOnMessageListener != null) {
                for (int i = 0 ; i < holder.mOnMessageListener.size() ; i++) {
                    if (holder.mOnMessageListener.get(i) != null) {
                        holder.mOnMessageListener.get(i).onMessage(videoItems);
                    }
                }
            }
        }
    }

    private void notifyHolderEmpty(VideoDataHolder holder) {
        // Clears every paging cursor, so a later request passes nulls to CommunityMgr. Listeners
        // receive null rather than an empty list.
        holder.listId = null;
        holder.startId = null;
        holder.startIndex = null;
        holder.loadMore = null;
        if (holder.mOnMessageListener != null) {
            for (int i = 0 ; i < holder.mOnMessageListener.size() ; i++) {
                if (holder.mOnMessageListener.get(i) != null) {
                    holder.mOnMessageListener.get(i).onMessage(null);
                }
            }
        }
    }

    public VideoDataHolder getHolder(String tag) {
        if (holders != null) {
            return holders.get(tag);
        }
        return null;
    }

    /**
     * Keeping the instance in a nested class delays construction, and with it the receiver
     * registration, until the first getInstance call.
     */
    static class InstanceHolder {
        private static VideoDataManager instance = new VideoDataManager();
    }
}
