/*
 * Routes a parenting-card jump, using the extras of an Intent, either to
 * NewParentContainerActivity or to a callback the caller supplies. It also keeps an in-memory map
 * from baby id to card type: saveCardTypeFromIntent and setCardType fill it, and getCardType reads
 * it. getInstance creates the shared instance on its first call and returns the same one
 * afterwards.
 */
package com.dw.btime.parent.mgr;

import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;

import com.dw.btime.parent.controller.activity.NewParentContainerActivity;
import com.dw.core.utils.V;

public class ParentRouterHelper {
    private static ParentRouterHelper instance;

    public static ParentRouterHelper getInstance() {
        if (instance == null) {
            instance = new ParentRouterHelper();
        }
        return instance;
    }

    protected ParentRouterHelper() {
    }

    /**
     * 跳转到育儿pgnt页面
     */
    public void jumpToParentPgntByType(Context context, Intent intent, AssociationJumpCallback callback) {
        // A missing context or intent ends the call before any callback runs, so onJump is not
        // reported in that case.
        if (intent == null || context == null) {
            return;
        }
        String url = intent.getStringExtra("association_url");
        // level defaults to -1 when the extra is absent, which sends the call down the callback
        // branch below.
        int level = intent.getIntExtra("level", -1);
        int yuerType = intent.getIntExtra("yuer_type", 0);
        long dnInfo = intent.getLongExtra("dnInfo", 0L);
        long extra_bid = intent.getLongExtra("extra_bid", 0L);
        // With a positive level, a yuer_type of 0 (also its default) opens the container in mode 1
        // with the association url; any other type opens mode 2 without the url.
        if (level > 0) {
            if (yuerType == 0) {
                NewParentContainerActivity.start(context, 1, extra_bid, url);
            } else {
                NewParentContainerActivity.start(context, 2, extra_bid, false);
            }
        } else {
            // 没有等级时交给回调按association_url处理
            if (callback != null) {
                callback.onQbb6(url);
            }
        }
        // onJump runs after either branch, so on the callback branch onQbb6 is called first and
        // onJump second.
        if (callback != null) {
            callback.onJump();
        }
        if (dnInfo > 0) {
            // dnInfo大于0时上报卡片状态变化
            ParentAstMgr.getInstance().requestPTNewCardStatusChanged(1, dnInfo, extra_bid, 0, 0);
        }
    }

    /**
     * 保存card_type
     */
    public void saveCardTypeFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long bid = intent.getLongExtra("extra_bid", 0L);
        int yuerType = intent.getIntExtra("yuer_type", 0);
        // Only yuer_type 0 records a card type. A missing card_type is stored as -1, a missing
        // extra_bid becomes key 0, and a repeated bid overwrites the earlier value.
        if (yuerType == 0) {
            // 根据bid保存card_type
            int cardType = intent.getIntExtra("card_type", -1);
            setCardType(bid, cardType);
        }
    }

    /**
     * Lets the caller handle url-based navigation and learn when jump handling has finished; both
     * methods are called synchronously from jumpToParentPgntByType.
     */
    public interface AssociationJumpCallback {
        /**
         * 跳转处理完成后回调
         */
        void onJump();

        /**
         * 调用association_url跳转
         */
        void onQbb6(String url);
    }

    /**
     * Held only in memory on this instance and keyed by baby id; nothing here persists it.
     */
    private LongSparseArray<Integer> cardTypes;

    private void ensureCardTypes() {
        if (cardTypes == null) {
            cardTypes = new LongSparseArray<>();
        }
    }

    /**
     * 根据bid获取card_type
     */
    public int getCardType(long bid) {
        // Creating the map first means a lookup made before any setCardType works on an empty map
        // instead of a null one.
        ensureCardTypes();
        return V.ti(cardTypes.get(bid), -1);
    }

    public void setCardType(long bid, int cardType) {
        ensureCardTypes();
        cardTypes.put(bid, cardType);
    }
}
