/*
 * Runs one request through its request interceptors and then its response interceptors, and checks
 * a cancel flag before and after each phase and before each interceptor. run() registers the chain
 * with TaskManager as in progress, calls doIntercept(), unregisters it, and then either logs the
 * final response and passes it to the callback or logs the cancellation. cancel() can be called
 * while the chain runs: it sets a volatile flag and cancels whichever interceptor is recorded as
 * current.
 */
package com.dw.cloudcommand.interceptors;

import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.InnerRequest;
import com.dw.cloudcommand.OnCallResult;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.cloudcommand.log.Logger;

import java.util.List;

public class CallChain implements Runnable{

    /**
     * Copied once in the constructor; these stay 0 and null when the chain was built with a null
     * request.
     */
    private int requestId;
    private String taskName;

    private final InnerRequest innerRequest;
    private final OnCallResult resultCallback;
    /**
     * Volatile so that a cancel() from another thread is seen by the loop checks in doIntercept().
     */
    private volatile boolean canceled;

    /**
     * 当前正在执行的拦截器，cancel的时候用于取消它
     */
    private volatile IInterceptor currentInterceptor;

    public CallChain(InnerRequest request){
        this(request, null);
    }

    public CallChain(InnerRequest request, OnCallResult resultCallback){
        this.innerRequest = request;
        this.resultCallback = resultCallback;
        if(this.innerRequest != null) {
            requestId = this.innerRequest.getRequestId();
            taskName = this.innerRequest.getTaskName();
        }
    }

    public Request2 getRequest(){
        if(innerRequest != null) {
            return innerRequest.getRequest2();
        }
        return null;
    }

    public int getRequestId(){
        return requestId;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Returns null only when innerRequest is null; otherwise it returns a response, either the
     * interceptors' result or a canceled one. Request interceptors stop at the first non-null
     * response, while response interceptors all run, each receiving the previous one's result.
     */
    public Response2 doIntercept(){
        if(innerRequest == null) return null;
        Response2 res = null;
        Request2 request = innerRequest.getRequest2();
        // Both the chain's own flag and the request's flag count as cancellation.
        if(canceled || request.isCanceled()){
            return createCanceledResponse(innerRequest);
        }
        List<IRequestInterceptor> reqInterList = innerRequest.getReqInterceptors();
        try{
            for(IRequestInterceptor interceptor : reqInterList){
                // Checked before each interceptor, so one that is already running finishes (or is
                // stopped through currentInterceptor) and only the later ones are skipped.
                if(canceled || request.isCanceled()) break;
                if(interceptor == null) continue;
                // Recorded so that cancel() can reach the interceptor that is running now.
                this.currentInterceptor = interceptor;
                //开始请求拦截器
                Logger.logHttpLogRequestInterceptorRunStart(HttpGlobalConfig.getInstance().getHttpLogListeners(),
                        interceptor, request);
                res = interceptor.intercept(request);
                //请求拦截器结束
                Logger.logHttpLogRequestInterceptorRunEnd(HttpGlobalConfig.getInstance().getHttpLogListeners(),
                        interceptor, request, res);
                // The first response ends the request phase; for example, if the second of three
                // interceptors returns one, the third never runs.
                if(res != null) break;
            }
        }catch(Exception ex){
            // An exception from any request interceptor or its log listeners replaces res with a
            // fresh response that carries the throwable, and the response interceptors still run
            // on it.
            res = new Response2();
            res.setThrowable(ex);
        }

        // Checked again because cancellation may have happened during the last interceptor that
        // ran.
        if(canceled || request.isCanceled()){
            //如果是在请求拦截器的时候被取消了，直接返回取消的response
            //如果是在response拦截器的时候被取消了，见下面判断
            return createCanceledResponse(innerRequest);
        }
        //如果上面的请求拦截器返回了response，这里要设置response的url等属性
        if(res == null){
            // An empty list, or interceptors that all returned null, leave res null, so an empty
            // response is created for the response interceptors to fill.
            res = new Response2();
        }
        res.setUrl(request.getUrl());
        res.setRequestId(innerRequest.getRequestId());
        List<IResponseInterceptor> responseInterceptorList = innerRequest.getResInterceptors();
        try{
            for(IResponseInterceptor interceptor : responseInterceptorList) {
                if(canceled || request.isCanceled()) break;
                if(interceptor == null) continue;
                this.currentInterceptor = interceptor;
                //开始响应拦截器
                Logger.logHttpLogResponseInterceptorRunStart(HttpGlobalConfig.getInstance().getHttpLogListeners(),
                        interceptor, request, res);
                // Each interceptor's return value becomes the input of the next one.
                res = interceptor.handleResponse(request, res);
                //响应拦截器结束
                Logger.logHttpLogResponseInterceptorRunEnd(HttpGlobalConfig.getInstance().getHttpLogListeners(),
                        interceptor, request, res);
            }
        }catch(Exception ex){
            // An exception stops the remaining response interceptors, and the throwable is
            // attached to the latest response.
            res.setThrowable(ex);
        }
        // Any result, even a completed one, is replaced by a canceled response if cancellation
        // arrived during the response phase.
        if(canceled || request.isCanceled()){
            //如果是在response拦截器的时候被取消了，同样返回取消的response
            return createCanceledResponse(innerRequest);
        }
        return res;
    }

    @Override
    public void run() {
        if(innerRequest == null) return;
        // Read again from innerRequest; this local shadows the field of the same name.
        int requestId = innerRequest.getRequestId();

        //投递到正在执行请求的队列
        TaskManager taskManager = TaskManager.getInstance();
        // Added before doIntercept() and removed right after it, so TaskManager lists the chain as
        // in progress only while the interceptors run.
        taskManager.addDoingRequestToQueue(this);

        Response2 response = doIntercept();

        //从taskManager正在执行请求的队列中删除这个请求
        taskManager.removeDoingRequest(this);

        if(response != null){
            // The response's own canceled flag is set by createCanceledResponse, so the two
            // early-cancel paths are also caught here.
            if(!canceled && !response.isCanceled()) {

                //请求的最终结果
                Logger.logHttpLogFinalResponseGet(HttpGlobalConfig.getInstance().getHttpLogListeners(),
                        getRequest(), response);

                //最终结果回调
                if(resultCallback != null) {
                    resultCallback.onResult(requestId, response);
                }

            }else {
                //日志
                logTaskCanceled();
            }
        }

    }

    /**
     * 请求可以被cancel的情况有三：
     * 1、在requestInterceptor时取消
     * 2、在doIntercept时取消(见RealCallInterceptor)
     * 3、在responseInterceptor时取消，这个需要单独再判断
     */
    public void cancel(){
        // The flag is set first so the loops stop even if cancelling the interceptor throws.
        this.canceled = true;
        //取消当前拦截器
        if(currentInterceptor != null) {
            try{
                // Exceptions are printed and swallowed so cancel() never throws to its caller.
                currentInterceptor.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the URL from InnerRequest, while the normal path in doIntercept() takes it from
     * Request2.
     */
    private Response2 createCanceledResponse(InnerRequest request){
        Response2 res = new Response2();
        res.setUrl(request.getUrl());
        res.setRequestId(request.getRequestId());
        res.setCanceled();
        return res;
    }

    private void logTaskCanceled(){
        Logger.logHttpLogTaskCanceled(
                HttpGlobalConfig.getInstance().getHttpLogListeners(),
                getRequest());
    }
}
