/*
 * Base for load targets: it stores the owning RequestManager, fixed at construction, and a mutable
 * position index that defaults to 0. Subclasses supply the object being loaded into and its key.
 * unInit returns the index to 0, so a pooled instance starts out like a fresh one.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 加载目标的基类。getKey 标识目标（同一目标的新请求顶掉旧请求），index 区分同一目标上的多个位置。
 * 结果送达后 recycler 把自己交回 RequestManager 复用。
 */
public abstract class BaseTarget<T> {

    private RequestManager requestManager;
    private int index;

    public BaseTarget(RequestManager rm) {
        this.requestManager = rm;
    }

    public abstract T getTarget();

    public abstract String getKey();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    /**
     * 结果送达后调用：交回 RequestManager 的复用队列（入队时会 unInit）
     */
    public void recycler() {
        if (requestManager != null) {
            requestManager.addToReUseTargetQueue(this);
        }
    }

    /**
     * 清掉状态以便复用；RequestManager 保留，复用时仍属于同一个管理器
     */
    public void unInit() {
        index = 0;
    }
}
