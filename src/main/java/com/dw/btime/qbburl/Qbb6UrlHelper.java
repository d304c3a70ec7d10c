/*
 * Builds and dispatches qbb6url requests and composes qbb6url strings for a few pages. A caller
 * gets the singleton and calls from with any context object to start a Request. It then chains
 * setters that fill one Qbb6UrlParams and calls start to hand that object to
 * BTUrlHelper.loadBTUrl. The static generators stand apart from that flow and only concatenate a
 * fixed scheme, module and sub_module with the given ids.
 */
package com.dw.btime.qbburl;

import com.dw.btime.config.utils.bturl.BTUrlHelper;

public class Qbb6UrlHelper {

    /**
     * The holder is initialised on the first getInstance call, and JVM class initialisation
     * guarantees a single instance across threads.
     */
    static class InstanceHolder {
        private static Qbb6UrlHelper INSTANCE = new Qbb6UrlHelper();
    }

    private Qbb6UrlHelper() {
    }

    public static Qbb6UrlHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns a fresh Request on each call, so nothing is shared between requests.
     */
    public Request from(Object context) {
        return new Request(context);
    }

    public static class Qbb6UrlParams {
        /**
         * Unset fields keep Java defaults: titleType 0, needToWeb false, and a null url, page name
         * and listener.
         */
        public int requestCode = 0;
        public boolean fromAdScreen = false;
        public Object mContext;
        public Object url;
        public String pageName;
        public int titleType;
        public boolean needToWeb;
        public OnHelperUrlResultListener mOnHelperUrlResultListener;

        public Qbb6UrlParams(Object mContext) {
            this.mContext = mContext;
        }
    }

    public static class Request {
        private Qbb6UrlParams params;

        public Request(Object context) {
            params = new Qbb6UrlParams(context);
        }

        /**
         * Every setter overwrites one field of the same params object and returns this for
         * chaining. Calling a setter twice keeps the last value.
         */
        public Request setUrl(Object url) {
            params.url = url;
            return this;
        }

        public Request setRequestCode(int requestCode) {
            params.requestCode = requestCode;
            return this;
        }

        public Request setPageName(String name) {
            params.pageName = name;
            return this;
        }

        public Request setTitleType(int titleType) {
            params.titleType = titleType;
            return this;
        }

        public Request needToWeb(boolean need) {
            params.needToWeb = need;
            return this;
        }

        public Request fromAdScreen(boolean need) {
            params.fromAdScreen = need;
            return this;
        }

        public Request setOnHelperUrlResultListener(OnHelperUrlResultListener listener) {
            params.mOnHelperUrlResultListener = listener;
            return this;
        }

        /**
         * Passes the params object itself rather than a copy. A second start sends the same
         * object, with whatever fields were set since.
         */
        public void start() {
            BTUrlHelper.getInstance().loadBTUrl(params);
        }
    }

    public static String generateActivityDetailQbb6Url(long bid,long actId,String secret){
        return "qbb6url"+"://"+"module?"+"module="+"activity"
                +"&"+"sub_module="+"detail"+"&"+"bid"
                +"="+bid+"&"+"actId"+"="+actId+"&secret="+secret;
    }

    /**
     * isNotice switches sub_module between notice_detail and detail, and the id goes under cid
     * rather than bid.
     */
    public static String generateLitActivityDetailQbb6Url(long cid,long actId,String secret,boolean isNotice){
        return "qbb6url"+"://"+"module?"+"module="+"litclass_activity"
                +"&"+"sub_module="+(isNotice ? "notice_detail":"detail")
                +"&"+"cid"
                +"="+cid+"&"+"actId"+"="+actId+"&secret="+secret;
    }

    /**
     * Same shape as the topic URL below, plus sub_module=ownPost.
     */
    public static String generateEventTicketQbb6Url(long tid,String secret){
        return "qbb6url"+"://"+"module?"+"module="+"event"
                +"&"+"sub_module="+"ownPost"+"&"+"tid"
                +"="+tid+"&secret="+secret;
    }

    /**
     * Carries no sub_module, only tid and secret.
     */
    public static String generateEventTopicQbb6Url(long tid,String secret){
        return "qbb6url"+"://"+"module?"+"module="+"event"
                +"&"+"tid"+"="+tid+"&secret="+secret;
    }

    /**
     * The only generator without a secret parameter.
     */
    public static String generateCommunityPostDetailQbb6Url(long pid){
        return "qbb6url" + "://" + "module?" + "module=" + "community" + "&"
                + "sub_module=" + "postDetail" + "&"
                + "pid=" + pid;
    }
}
