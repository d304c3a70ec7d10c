/*
 * Carries the outcome of one load: its status, the result object in retBody (RequestManager puts
 * drawables there for failures and placeholders), the target, request tag, pre-draw listener and
 * where the result came from. Status starts as FAIL and the source as NONE, and unInit restores
 * those defaults so the same object can be filled again.
 */
package com.dw.core.imageloader.request;

import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.target.BaseTarget;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 载入完成后返回的业务对象,内部以 retBody 字段动态填充任务结果
 */
public class Response {

    /**
     * One-shot claim flag: toReUse returns true once and then false until setCanReuse(true) or
     * unInit resets it.
     */
    private AtomicBoolean canReuse = new AtomicBoolean(true);
    private BaseTarget<?> target;
    private OnPreDrawListener onPreDrawListener;
    private int requestTag;
    private Object retBody;
    private String errorMsg;
    /**
     * Default FAIL, so a fresh or reset response reports isFail.
     */
    private LoadStatus loadStatus = LoadStatus.FAIL;
    private ResponseFrom responseFrom = ResponseFrom.NONE;

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public void setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }

    public ResponseFrom getResponseFrom() {
        return responseFrom;
    }

    public void setResponseFrom(ResponseFrom responseFrom) {
        this.responseFrom = responseFrom;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public Object getRetBody() {
        return retBody;
    }

    public void setRetBody(Object retBody) {
        this.retBody = retBody;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    public BaseTarget<?> getTarget() {
        return target;
    }

    public void setTarget(BaseTarget<?> target) {
        this.target = target;
    }

    /**
     * compareAndSet makes the claim atomic, so only one of several threads calling it at once gets
     * true.
     */
    public boolean toReUse() {
        return this.canReuse.compareAndSet(true, false);
    }

    public void setCanReuse(boolean canReuse) {
        this.canReuse.set(canReuse);
    }

    public void unInit() {
        setErrorMsg(null);
        setRequestTag(0);
        setTarget(null);
        setOnPreDrawListener(null);
        setLoadStatus(LoadStatus.FAIL);
        setRetBody(null);
        setCanReuse(true);
        responseFrom = ResponseFrom.NONE;
    }

    public boolean isSuccess() {
        return loadStatus == LoadStatus.SUCCESS;
    }

    public boolean isFail() {
        return loadStatus == LoadStatus.FAIL;
    }

    public boolean isCancel() {
        return loadStatus == LoadStatus.CANCEL;
    }
}
