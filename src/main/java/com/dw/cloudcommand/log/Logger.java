/*
 * Wraps android.util.Log behind the global LOG_ENABLE switch, with a default tag for the
 * one-argument overloads and with long messages split into 3072-character pieces. The second half
 * holds dispatch helpers that pass request-lifecycle events to each non-null IHttpLogListener in a
 * given list. These helpers do not consult LOG_ENABLE, so listeners receive events even when
 * console logging is off.
 */
package com.dw.cloudcommand.log;

import android.util.Log;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

import java.util.List;

public class Logger {

    /**
     * Public and mutable; every d/i/w/e overload reads it before printing.
     */
    public static boolean LOG_ENABLE = true;

    public static boolean LOG_EVENT = false;

    /**
     * debug 日志
     */
    public static void d(String msg){
        d("Cloudcommand", msg);
    }

    public static void d(String tag, String msg){
        if(LOG_ENABLE){
            splitAndLog(Log.DEBUG, tag, msg, null);
        }

    }

    /**
     * 一般info记录
     */
    public static void i(String msg){
        i("Cloudcommand", msg);
    }

    public static void i(String tag, String msg){
        if(LOG_ENABLE){
            splitAndLog(Log.INFO, tag, msg, null);
        }
    }

    /**
     * 警告记录
     */
    public static void w(String msg){
        w("Cloudcommand", msg);
    }

    public static void w(String tag, String msg){
        if(LOG_ENABLE){
            splitAndLog(Log.WARN, tag, msg, null);
        }
    }

    //警告记录
    public static void w(Throwable throwable){
        w("Cloudcommand", throwable);
    }

    public static void w(String tag, Throwable throwable){
        if(LOG_ENABLE){
            splitAndLog(Log.WARN, tag, null, throwable);
        }
    }

    /**
     * 错误记录
     */
    public static void e(String msg){
        e("Cloudcommand", msg);
    }

    public static void e(String tag, String msg){
        if(LOG_ENABLE){
            splitAndLog(Log.ERROR, tag, msg, null);
        }
    }

    //错误记录
    public static void e(String msg, Throwable throwable){
        e("Cloudcommand", msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable){
        if(LOG_ENABLE){
            splitAndLog(Log.ERROR, tag, msg, throwable);
        }
    }

    /**
     * Messages under 3072 characters print in one call; longer ones print in pieces, for example
     * 7000 characters print as [0,3072), [3072,6144) and [6144,7000). A message of exactly 3072
     * characters takes the loop and prints as one piece. The same throwable goes with every piece,
     * so a WARN or ERROR stack trace is printed once per piece.
     */
    private static void splitAndLog(int i, String tag, String msg, Throwable throwable){
        //日志过长时按3072长度分段打印
        if(msg == null || msg.length() < 3072){
            printLog(i, tag, msg, throwable);
        }else{
            int start = 0;
            int end;
            while(start < msg.length()){
                end = start + 3072;
                if(end > msg.length()) end = msg.length();
                printLog(i, tag, msg.substring(start, end), throwable);
                start = end;
            }
        }
    }

    private static void printLog(int i, String tag, String msg, Throwable throwable){
        // A null message prints nothing, even when a throwable is given.
        if(msg !=null) {
            // Any level other than INFO, WARN or ERROR, including DEBUG, is printed as debug.
            switch (i) {
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg, throwable);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg, throwable);
                    break;
                default:
                    Log.d(tag, msg);
                    break;
            }
        }
    }

    /***********************************专门用于请求log的记录*******************************************/
    //任务生成
    public static void logHttpLogTaskGenerated(List<IHttpLogListener> iHttpLogListeners, Request2 request2){
        // A null list or null request sends nothing, and null entries are skipped. Listeners run
        // in list order on the calling thread; an exception from one propagates to the caller and
        // skips the listeners after it.
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onTaskGenerated(request2);
                }
            }
        }
    }

    //任务被取消log
    public static void logHttpLogTaskCanceled(List<IHttpLogListener> iHttpLogListeners, Request2 request2){
        // Same dispatch rules as above; CallChain.run calls this when its result is canceled.
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onTaskCanceled(request2);
                }
            }
        }
    }

    //该任务开始执行
    public static void logHttpLogTaskChainStart(List<IHttpLogListener> iHttpLogListeners, Request2 request2){
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onTaskChainStart(request2);
                }
            }
        }
    }

    //该任务执行终止
    public static void logHttpLogTaskChainEnd(List<IHttpLogListener> iHttpLogListeners, Request2 request2){
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onTaskChainEnd(request2);
                }
            }
        }
    }

    //请求拦截器开始执行log
    public static void logHttpLogRequestInterceptorRunStart(List<IHttpLogListener> iHttpLogListeners,
                                    IRequestInterceptor iRequestInterceptor, Request2 request2){
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    // The interceptor itself is passed through unchecked; only the list and the
                    // request are tested for null.
                    listener.onRequestInterceptorRunStart(iRequestInterceptor, request2);
                }
            }
        }
    }

    //请求拦截器执行结束log
    public static void logHttpLogRequestInterceptorRunEnd(List<IHttpLogListener> iHttpLogListeners,
                                                       IRequestInterceptor iRequestInterceptor, Request2 request2, Response2 response2){
        // The response may be null here, because a request interceptor can return null to let the
        // chain continue.
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onRequestInterceptorRunEnd(iRequestInterceptor, request2, response2);
                }
            }
        }
    }

    //响应拦截器开始执行log
    public static void logHttpLogResponseInterceptorRunStart(List<IHttpLogListener> iHttpLogListeners,
                                                        IResponseInterceptor iResponseInterceptor, Request2 request2, Response2 response2){
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onResponseInterceptorRunStart(iResponseInterceptor, request2, response2);
                }
            }
        }
    }

    //响应拦截器结束log
    public static void logHttpLogResponseInterceptorRunEnd(List<IHttpLogListener> iHttpLogListeners,
                                                           IResponseInterceptor iResponseInterceptor, Request2 request2, Response2 response2){
        // Receives the value the response interceptor returned, which replaces the chain's current
        // response.
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onResponseInterceptorRunEnd(iResponseInterceptor, request2, response2);
                }
            }
        }
    }

    //请求结束，收到最终的response的log
    public static void logHttpLogFinalResponseGet(List<IHttpLogListener> iHttpLogListeners, Request2 request2, Response2 response2){
        // Only the request is null-checked; the response is passed on as given.
        if(iHttpLogListeners != null && request2 != null){
            for(IHttpLogListener listener : iHttpLogListeners){
                if(listener != null){
                    listener.onFinalResponseGet(request2, response2);
                }
            }
        }
    }



}
