/*
 * Holds shared constants: intent extra keys, request codes, paging values and several integer type
 * groups. It also holds the toast helpers. Every show method funnels into one of two showMessage
 * overloads, which post to a main-looper Handler so they can be called from any thread. The posted
 * runnable cancels the toast held in mToast and replaces it, so a new message supersedes the
 * previous one instead of queuing behind it. getErrorInfo reads a CommonRes carried in a Message.
 */
package com.dw.btime.base_library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dw.btime.dto.commons.CommonRes;

/**
 * 相关公共函数
 * 类型，属性分类
 */
public class DWCommonUtils {

    public final static String EXTRA_URL = "url";

    public final static String EXTRA_TITLE = "title";

    public final static String EXTRA_ID = "id";

    public final static String EXTRA_UID = "uid";

    public final static String EXTRA_CID = "cid";

    public final static String EXTRA_ITEM_ID = "itemId";

    public final static String EXTRA_YEAR = "year";

    public final static String EXTRA_MONTH = "month";

    public final static String EXTRA_TOP = "top";

    public final static String EXTRA_LEFT = "left";

    public final static String EXTRA_WIDTH = "width";

    public final static String EXTRA_HEIGHT = "height";

    public final static String EXTRA_SECRET = "secret";

    public final static String EXTRA_PAGE_FROM = "page_from";

    public final static String EXTRA_FILE_NAME = "file_name";

    /**
     * Same string as EXTRA_WIDTH, so both constants address one intent extra; likewise
     * EXTRA_FILE_HEIGHT and EXTRA_HEIGHT.
     */
    public final static String EXTRA_FILE_WIDTH = "width";

    public final static String EXTRA_FILE_HEIGHT = "height";

    public static final String EXTRA_LOGTRACKINFO = "logTrackInfo";

    public static final String EXTRA_BABAY_ID = "bid";

    public static final String EXTRA_WEBVIEW_TITLE_TYPE = "webview_title_type";

    public final static String EXTRA_WEBVIEW_URL = "webview_url";

    public final static String EXTRA_WEBVIEW_ACTION = "webview_action";

    /**
     * Request codes 40, 70, 201, 207 and 126 are distinct from each other, so one onActivityResult
     * can tell them apart.
     */
    public static final int REQUEST_CODE_LARGE_VIEW = 40;

    public static final String EXTRA_LARGE_VIEW_PARAMS = "extra_large_view_params";

    public static final int REQUEST_CODE_SELECT_BABY = 70;

    public static final int SELECT_FILE_FROM_GALLERY = 201;

    public static final int SELECT_PHOTO_FROM_CLOUD_ALBUM = 207;

    public static final int REQUEST_CODE_TO_ID_CARD = 126;

    /**
     * Three consecutive values, 1 to 3; GET_FINISH is 0, outside that range, so it never equals
     * any of them.
     */
    public static final int GET_FOR_FIRST = 1;
    public static final int GET_FOR_REFRESH = 2;
    public static final int GET_FOR_MORE = 3;
    //结束
    public static final int GET_FINISH = 0;

    /**
     * Bound to the main looper, so posted toast work runs on the UI thread whatever thread calls
     * showMessage.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Last toast shown by showMessage; it is only read and replaced inside runnables on mHandler,
     * so that access all happens on the main thread.
     */
    protected static Toast mToast = null;//保持单例模式
    public static Toast mCustomThemeToast = null;

    /**
     * 首页标题栏的颜色分类值
     */
    public static class TitlebarColorType {
        public static final int TYPE_NORMAL = 0;//白底，文字黄色
        public static final int TYPE_FFCA39 = 1;
        public static final int TYPE_FFB63A = 2;
        public static final int TYPE_FFB932 = 3;
        public static final int TYPE_FFC849 = 4;
        public static final int TYPE_FFC12E = 5;
        public static final int TYPE_FFD252 = 6;
        public static final int TYPE_FFB51B = 7;
        public static final int TYPE_FBE16B = 8;
        public static final int TYPE_FED23B = 9;
    }

    /**
     * Plain numeric limits that perform no checks themselves; the inline notes count some in bytes
     * and others in characters, so equal numbers can mean different lengths.
     */
    public static class MaxEditLength {
        public final static int MAX_FEEDBACK = 400;//意见反馈最大字节数
        public final static int MAX_BABY_NAME = 20;
        public final static int MAX_BABY_FIRST = 32;
        public final static int MAX_MALL_COMMENT = 800;
        public final static int MAX_MALL_REPORT = 1000;//商城举报原因和留言最大字节数
        public final static int MAX_RELATION = 6;
        public final static int MAX_RELA_NAME = 10;
        public final static int MAX_MALL_RETURN_GOODS_DES = 200;//申请取消订单×商品说明最大字节数
        public final static int MAX_MALL_RETURN_GOODS_REASON = 200;//退货退款原因最大字节数
        public final static int MAX_MALL_ID_CARD = 18;//身份证长度
        public final static int MAX_VACC_DES = 400;
        public final static int MAX_VACC_NAME = 32;
        public final static int MAX_RELA_INVITE = 50;
        public final static int MAX_USER_NAME = 20;
        public final static int MAX_USER_SIGN = 60;
        public final static int MAX_ACTI_COMMENT = 140;
        public final static int MAX_ACTI_CONTENT = 3500;
        public final static int MAX_LOCATION_SEARCH = 20;
        public final static int MAX_COMMUNITY_POST = 2000;//圈子发帖最大字节数
        public final static int MAX_COMMUNITY_COMMENT = 200;//圈子发帖评论最大字节数
        public final static int MAX_COMMUNITY_EXPERT_REAL_NAME = 20;//专家申请真实姓名最大长度
        public final static int MAX_COMMUNITY_EXPERT_APPLY_DES = 400;//专家申请描述最大字节数
        public final static int MAX_PGNT_RECORD_NAME = 15; //姓名的限定字数
        public final static int MAX_PGNT_RECORD_MEMBER = 200; //参与成员的限定字数
        public final static int MAX_SHARE_DES = 2000;//分享对话框输入描述长度
        public final static int MAX_ACT_TAG = 12;//话题标题
        public final static int MAX_CUSTOM_FT = 16;//足迹自定义标题
        public final static int MAX_VIEW_RANGE_GROUP = 20;//创建分现实口令时输入输入分组内容长度的
        public final static int MAX_LIT_CLASS_NAME = 10;//小班  小班名称最大字符
        public final static int MAX_LIT_CLASS_TEXT = 20;//小班  活动训练文字描述最大字符
        public final static int MAX_LIT_CLASS_HOMEWORK_CONTENT = 1000;//小班  作业内容最大字符
    }

    /**
     * Action codes between 1000 and 1021, listed out of order but each distinct, so any one
     * identifies a single action.
     */
    public static class WebViewAction {
        public final static int ACTION_EVENT_DETAIL = 1005;

        public final static int ACTION_EVENT_ORG = 1006;

        public final static int ACTION_APPLY_SALE = 1011;

        public final static int ACTION_COMMUNITY_EXPERT = 1013;

        public final static int ACTION_MALL_GUIDE = 1015;

        public final static int ACTION_WEB_INFO = 1012;

        public final static int ACTION_BABY_BEAN = 1010;

        public final static int ACTION_NEWS = 1008;

        public final static int ACTION_OPEN_WEB_VIEW = 1017;

        public static final int ACTION_PRIVACY_POLICY = 1018;

        public static final int ACTION_PRIVACY_POLICY_LOCAL = 1019;

        public static final int ACTION_DP_H5 = 1020;

        public static final int ACTION_UPDATE_PRIVACY_POLICE = 1021;

        public final static int ACTION_HELP_CENTER = 1000;
    }

    public static class TitleBarType {
        public static final int YELLOW = 0;
        public static final int WHITE = 1;
    }

    /**
     * The long and fast variants differ only in passing Toast.LENGTH_LONG or LENGTH_SHORT; all of
     * them reach showMessage.
     */
    public static void showTipInfo(Context context, String msg) {
        showTipInfo(context, msg, Toast.LENGTH_LONG);
    }

    public static void showTipInfo(Context context, int resId) {
        showTipInfo(context, resId, Toast.LENGTH_LONG);
    }

    public static void showFastTipInfo(Context context, String msg) {
        showTipInfo(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showFastTipInfo(Context context, int resId) {
        showTipInfo(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * duration goes unchanged to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * LENGTH_LONG.
     */
    public static void showTipInfo(Context context, String msg, int duration) {
        showMessage(context, msg, duration);
    }

    public static void showTipInfo(Context context, int resId, int duration) {
        showMessage(context, resId, duration);
    }

    /**
     * Null or empty messages are dropped silently, unlike showTipInfo, which posts whatever text
     * it gets.
     */
    public static void showError(final Context context, final String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showMessage(context, msg, Toast.LENGTH_LONG);
    }

    public static void showMessage(final Context context, final String msg, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // The application context keeps the toast from referencing the caller's
                    // Activity; cancelling first lets the new text replace the old one at once.
                    mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
                    mToast.show();
                } catch (Resources.NotFoundException exception) {
                    Log.e("com.dw.btime", "Can't find resource");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The string is resolved on the calling thread before posting; a missing resource id logs an
     * error and then shows an empty toast rather than nothing.
     */
    protected static void showMessage(final Context context, final int resId, final int duration) {
        String msg = "";
        try {
            msg = context.getResources().getString(resId);
        } catch (Resources.NotFoundException exception) {
            Log.e("com.dw.btime", "Can't find resource");
        }
        final String finalMessage = msg;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // Unlike the String overload, any exception here is swallowed without logging.
                    mToast = Toast.makeText(context.getApplicationContext(), finalMessage, duration);
                    mToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 获取错误信息
     */
    public static String getErrorInfo(Message msg) {
        // Expects msg.obj to be a CommonRes; a null obj gives null, and any other type fails the
        // cast, is caught and also gives null.
        if (msg == null)
            return null;
        try {
            CommonRes res = (CommonRes) msg.obj;
            if (res == null)
                return null;
            return res.getErrorInfo();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * SHARE_NONE is -1, outside the consecutive channel values 0 to 11.
     */
    public final static class ShareType {
        public static final int SHARE_NONE = -1;
        public static final int SHARE_WCHAR = 0;
        public static final int SHARE_WCHAR_TIMELINE = 1;
        public static final int SHARE_QQ = 2;
        public static final int SHARE_QQ_ZONE = 3;
        public static final int SHARE_SINA = 4;
        public static final int SHARE_TENCENT = 5;
        public static final int SHARE_SMS = 6;
        public static final int SHARE_COPY = 7;
        public static final int SHARE_REPORT = 8;
        public static final int SHARE_COMMUNITY = 9;
        public static final int SHARE_IM = 10;//分享给IM
        public static final int SHARE_QBB_TIMELINE = 11;//生成一张图片发到自己的里程上
    }

    /**
     * Sixteen consecutive values, 0 to 15, with FIRSTTIME as 0.
     */
    public final static class HistoryType {
        public final static int FIRSTTIME = 0;//第一次搜索

        public final static int TREASURY_SEARCH = 1;
        public final static int MALL_SEARCH = 2;
        public final static int PARENT_SEARCH = 3;
        public final static int PARENT_SEARCH_HINT = 4;
        public final static int SEARCH_ARTICLE_HINT = 5;
        public final static int SEARCH_RECIPE_HINT = 6;
        public final static int COMMUNITY_SEARCH = 7;
        public final static int SEARCH_FOOD_HINT = 8;
        public final static int ACTIVITY_SEARCH = 9;
        public final static int TREASURY_SEARCH_ARTICLE = 10;
        public final static int TREASURY_SEARCH_RECIPE = 11;
        public final static int TREASURY_SEARCH_FOOD = 12;
        public final static int LIT_ACTIVITY_SEARCH = 13;
        public final static int ACTIVITY_SEARCH_VOICE = 14;
        public final static int MALL_SEARCH_BOOK = 15;
    }

    public static class AuthType {
        public final static int TYPE_SHARE = 0; //分享
        public final static int TYPE_BIND = 1;//绑定
    }
}
