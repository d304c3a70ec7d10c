/*
 * Sends local broadcasts through DWBroadcastMgr so that other mall screens can react to prompt,
 * tip and SKU background events. Each public method builds one Intent whose action is one of the
 * string constants declared here, so a receiver has to register for those exact strings to hear
 * them.
 */
package com.dw.btime.mall.mgr;

import android.content.Intent;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;

public class MallBroadcastUtils {

    public static final String DISMISS_SKU_BG = "com.btime.mall_activity_dismiss_bg";
    public static final String SHOW_SKU_BG = "com.btime.mall_activity_show_bg";

    /**
     * The three ints travel as Intent extras under the keys "tipPaddingTop", "tipPaddingLeft" and
     * "pageIndex", so receivers must read them back with the same keys.
     */
    public static void sendNeedMallCustomPrompt(int tipPaddingTop, int tipPaddingLeft, int pageIndex){
        Intent intent = new Intent(ACTION_NEED_MALL_CUSTOM_PROMPT);
        intent.putExtra("tipPaddingTop", tipPaddingTop);
        intent.putExtra("tipPaddingLeft", tipPaddingLeft);
        intent.putExtra("pageIndex", pageIndex);
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

    public static void sendNeedMallCustomTip(){
        Intent intent = new Intent(ACTION_NEED_MALL_CUSTOM_TIP);
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

    public static final String ACTION_NEED_MALL_CUSTOM_PROMPT = "action_need_mall_custom_prompt";
    public static final String ACTION_NEED_MALL_CUSTOM_TIP = "action_need_mall_custom_tip";

    /**
     * @param show true:show false:dismiss
     */
    public static void sendShowMallItemDetailSkuBg(boolean show){
        // The state is carried by choosing one of two actions, not by a boolean extra, so a
        // receiver has to register for both actions to see both states.
        Intent intent;
        if(show){
            intent = new Intent(SHOW_SKU_BG);
        } else {
            intent = new Intent(DISMISS_SKU_BG);
        }
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

}
