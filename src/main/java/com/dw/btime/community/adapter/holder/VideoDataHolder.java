/*
 * Holds a video feed's paging fields and item list together with two listener lists. The addData
 * overloads create the list lazily before adding. updateData applies a like change to the item
 * with a matching pid at most once per position. updateItem passes an id pair to every registered
 * item listener. release clears the data, both listener lists and the recorded positions, but
 * leaves the paging fields as they are.
 */
package com.dw.btime.community.adapter.holder;

import com.dw.btime.community.item.FeedsVideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoDataHolder {
    public Long tid;
    public Long listId;
    public Integer startIndex; //起始返回的index
    public Long startId; //起始返回的listid
    public Boolean loadMore; //标识是否是加载更多数据的请求，如果是代表后面还有
    public List<FeedsVideoItem> data; //数据
    public int requestId;
    public List<OnMessageListener> mOnMessageListener;
    private List<OnItemUpdateListener> itemListeners;
    /**
     * Positions already handled by updateData. A repeat call for the same position is ignored
     * until release clears this list.
     */
    private ArrayList<Integer> updatedIds;

    public VideoDataHolder() {
        data = new ArrayList<FeedsVideoItem>();
    }

    public void addListener(OnMessageListener listener) {
        if (mOnMessageListener == null) {
            mOnMessageListener = new ArrayList<>();
        }
        mOnMessageListener.add(listener);
    }

    public void addItemListener(OnItemUpdateListener listener) {
        if (itemListeners == null) {
            itemListeners = new ArrayList<>();
        }
        itemListeners.add(listener);
    }

    public void addData(List<FeedsVideoItem> list) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(list);
    }

    public void addData(int index, FeedsVideoItem item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(index, item);
    }

    public void addData(FeedsVideoItem item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(item);
    }

    /**
     * Deduplicates by position but matches items by pid, and stops at the first match. With addNum
     * true, liking raises likeNum from 4 to 5. Unliking lowers it from 5 to 4, but never below 0.
     * zaning is cleared on the matched item either way.
     */
    public void updateData(int position, long id, boolean liked, boolean addNum) {
        if (updatedIds == null) {
            updatedIds = new ArrayList<>();
        }
        if (updatedIds.contains(position)) {
            return;
        }
        updatedIds.add(position);
        if (data != null) {
            for (FeedsVideoItem feedsVideoItem : data) {
                if (feedsVideoItem.pid == id) {
                    feedsVideoItem.liked = liked;
                    feedsVideoItem.zaning = false;
                    if (addNum) {
                        if (liked) {
                            feedsVideoItem.likeNum++;
                        } else if (feedsVideoItem.likeNum > 0) {
                            feedsVideoItem.likeNum--;
                        }
                    }
                    break;
                }
            }
        }
    }

    public void updateItem(long oid, long otherId) {
        // Null entries in the list are skipped.
        if (itemListeners != null && !itemListeners.isEmpty()) {
            List<OnItemUpdateListener> listeners = itemListeners;
            for (OnItemUpdateListener listener : listeners) {
                if (listener != null) {
                    listener.onUpdate(oid, otherId);
                }
            }
        }
    }

    public List<FeedsVideoItem> getData() {
        return data;
    }

    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }

    private void clearMessageListeners() {
        if (mOnMessageListener != null) {
            mOnMessageListener.clear();
        }
    }

    private void clearItemListeners() {
        if (itemListeners != null) {
            itemListeners.clear();
        }
    }

    private void clearUpdatedIds() {
        if (updatedIds != null) {
            updatedIds.clear();
        }
    }

    public boolean isLoadMore() {
        // A null loadMore is treated as false.
        return loadMore == null ? false : loadMore;
    }

    /**
     * tid, listId, startIndex, startId, loadMore and requestId are not reset here.
     */
    public void release() {
        clearData();
        clearMessageListeners();
        clearUpdatedIds();
        clearItemListeners();
    }

    public interface OnMessageListener {
        void onMessage(List<FeedsVideoItem> data);

        void onFail();
    }

    public void removeListener(OnMessageListener listener) {
        if (mOnMessageListener != null && listener != null) {
            mOnMessageListener.remove(listener);
        }
    }

    public void removeItemListener(OnItemUpdateListener listener) {
        if (itemListeners != null && listener != null) {
            itemListeners.remove(listener);
        }
    }

    public interface OnItemUpdateListener {
        void onUpdate(long postId, long profileId);
    }
}
