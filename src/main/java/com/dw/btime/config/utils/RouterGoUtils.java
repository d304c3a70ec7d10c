/*
 * Opens screens in other modules through QbbRouter in two ways. It either builds a route URL with
 * parameters and calls go(), or resolves a route into an Intent that the caller's Activity starts
 * itself. Every method catches exceptions and only prints them, so a failed navigation leaves the
 * user on the current screen with no notice.
 */
package com.dw.btime.config.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

/**
 * 模块间跳转工具类
 */
public class RouterGoUtils {

    /**
     * 跳转到帮助页面
     * @param context
     * @param url
     */
    public static void toHelp(Context context, String url){
        try {
            // The two help overloads differ only in one int parameter: this one fixes
            // webview_title_type at 1, while the other sends the caller's webview_action and no
            // title type.
            RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://help")
                    .withInt("webview_title_type", 1)
                    .withString("webview_url", url);
            QbbRouter.with(context).build(builder.build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到帮助页面
     * @param context
     * @param url
     * @param action
     */
    public static void toHelp(Context context, String url, int action){
        try {
            RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://help")
                    .withInt("webview_action", action)
                    .withString("webview_url", url);
            QbbRouter.with(context).build(builder.build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳转到选择宝宝界面
     * @param activity
     * @param extra_baby_filter_right 筛选权限
     * @param count 数量限制
     * @param needCancelPrompt 选择是否弹取消选择的提示
     * @param router 跳转标识
     * @param extras 要携带的数据
     * @param requestCode 请求码，0 时不需要返回结果
     */
    public static void toSelectBaby(Activity activity, int extra_baby_filter_right, int count, boolean needCancelPrompt, int router, Intent extras, int requestCode){
        try {
            // forIntent resolves the route without launching it, so extras can be added and the
            // start mode chosen here; when it returns null, nothing is started.
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/baby/select").forIntent();
            if (intent == null) {
                return;
            }
            intent.putExtra("extra_baby_filter_right", extra_baby_filter_right);
            intent.putExtra("count", count);
            intent.putExtra("extra_need_cancel_prompt", needCancelPrompt);
            intent.putExtra("extra_router", router);
            // Caller extras are merged after the fixed ones, so an extras entry with the same
            // name, such as count, replaces the value set above.
            if (extras != null) {
                intent.putExtras(extras);
            }
            // A requestCode of 0 starts the screen without waiting for a result; any other value
            // uses startActivityForResult, and the result comes back to this activity's
            // onActivityResult.
            if (requestCode == 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开通提醒
     * @param activity
     * @param is_from_litnews
     * @param requestCode
     */
    public static void toAlertNotify(Activity activity, boolean is_from_litnews, int requestCode){
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/setting/notify").forIntent();
            if (intent == null) {
                return;
            }
            intent.putExtra("is_from_litnews", is_from_litnews);
            // Same rule as toSelectBaby: 0 starts the screen without expecting a result.
            if (requestCode == 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
