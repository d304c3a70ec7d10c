/*
 * Starts the screens that create a baby, a pregnancy record or a lit class, or accept an invite,
 * and turns their results into one callback. A host activity or fragment is attached first;
 * resolveContext and startForResult both prefer the activity, and the host must forward its
 * results to onActivityResult. Request code 25 covers the baby, pregnancy and invite screens and
 * 179 the lit class screen; detach drops the host and callback.
 */
package com.dw.btime.helper;

import android.content.Context;
import android.content.Intent;

import com.dw.btime.AcceptInvite;
import com.dw.btime.AddBabyMult;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassCreateActivity;

import java.util.List;

/**
 * 创建宝宝or小组或者添加宝宝的帮助类
 */

public class CreateOrAddBabyHelper {

    //boy or girl type
    public static final int TYPE_BOY = 0;
    public static final int TYPE_GIRL = 1;
    public static final int TYPE_PGNT = 2;


    /**
     * Both hosts may be set; the activity takes priority wherever a context or a start call is
     * needed.
     */
    private BaseActivity activity;
    private BaseFragment fragment;
    /**
     * Receives parsed results; while it is null, results are read but dropped.
     */
    private OnCreateBabyCallback callback;

    public void attach(BaseActivity activity) {
        this.activity = activity;
    }


    public void attach(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public interface OnCreateBabyCallback {
        /**
         * 宝宝或小组创建完成后回调
         */
        void OnBabyOrLitClassCreated(boolean isBaby, long id, boolean isNewBaby, boolean sex,
                                     boolean fromAcceptInvite, boolean acceptInviteToPgnt, boolean changeToBabyPage);
    }

    /**
     * Clears all references so the helper keeps no host or callback after the host goes away.
     */
    public void detach() {
        if (activity != null) {
            activity = null;
        }
        if (fragment != null) {
            fragment = null;
        }

        if (callback != null) {
            callback = null;
        }
    }

    public void setOnCreateBabyCallback(OnCreateBabyCallback callback) {
        this.callback = callback;
    }

    /**
     * 直接引导跳转到创建宝宝界面
     *
     * @param type 根据宝宝的性别来
     */
    public void directToCreateBaby(int type) {
        // When the relationship list is empty, a fresh client config is requested and the default
        // list is loaded from the application context before the create screen opens.
        List settings = ConfigSp.getInstance().getRelationshipList();
        if (settings == null || settings.isEmpty()) {
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            if (resolveContext() != null) {
                ConfigSp.loadDefaultListWhenConfigListEmpty(resolveContext().getApplicationContext());
            }
        }
        Intent intent = null;
        // Gender is passed as "f" or "m"; TYPE_PGNT opens the pregnancy screen with no gender
        // extra.
        if (type == TYPE_GIRL) {
            intent = new Intent(MainTabHelper.getTabActivity(resolveContext()), BabyCreateActivity.class);
            intent.putExtra("baby_gender", "f");
        } else if (type == TYPE_BOY) {
            intent = new Intent(MainTabHelper.getTabActivity(resolveContext()), BabyCreateActivity.class);
            intent.putExtra("baby_gender", "m");
        } else if (type == TYPE_PGNT) {
            intent = new Intent(MainTabHelper.getTabActivity(resolveContext()), PgntBabyCreateActivity.class);
        }
        // Code 25 routes the result through handleAddBabyResult.
        startForResult(intent, 25);
    }

    public void toCreateLit(){
        Context context = resolveContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LitClassCreateActivity.class);
        // Code 179 is read back in onActivityResult as a lit class result.
        startForResult(intent,179);
    }

    /**
     * 跳到创建宝宝界面
     *
     * @param fromMore 从更多页过来
     */
    public void toCreateBaby(boolean fromMore) {
        List settings = ConfigSp.getInstance().getRelationshipList();
        if (settings == null || settings.isEmpty()) {
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            if (resolveContext() != null) {
                ConfigSp.loadDefaultListWhenConfigListEmpty(resolveContext().getApplicationContext());
            }
        }
        // Resolved again after the config step and checked for null before the intent is built.
        Context context = resolveContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AddBabyMult.class);
        intent.putExtra("fromMore", fromMore);
        startForResult(intent, 25);
    }


    /**
     * 跳转到输入邀请码界面
     */
    public void toEnterCode() {
        Context context = resolveContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AcceptInvite.class);
        intent.putExtra("from_login", false);
        startForResult(intent, 25);
    }

    public void onActivityResult(int request, int result, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled screen or any other request code is ignored.
        if (request == 25 && result == -1) {
            handleAddBabyResult(data, callback);
        } else if (request == 179 && result == -1){
            // A lit class result without data makes no callback, while code 25 calls back even
            // when data is null.
            if (data != null){
                // Reported as not a baby with every flag false; a missing id reads as 0.
                long lid = data.getLongExtra("lit_class_id",0l);
                if (callback!=null){
                    callback.OnBabyOrLitClassCreated(false,lid,
                            false,false,false ,false ,false);
                }
            }
        }
    }

    /**
     * Public and static, so it can be called without an instance. When data is null every value
     * stays false or 0 and the callback still runs.
     */
    public static void handleAddBabyResult(Intent data, OnCreateBabyCallback callback) {
        long id = 0;
        boolean isNewBaby = false;
        boolean sex = false;
        boolean fromLitClass = false;
        boolean fromAcceptInvite = false;
        boolean acceptInviteToPgnt = false;
        boolean changeToBabyPage = false;

        if (data != null) {
            isNewBaby = data.getBooleanExtra("invite_is_new_baby", false);
            acceptInviteToPgnt = data.getBooleanExtra("is_accept_invite_to_pgnt", false);
            sex = data.getBooleanExtra("born_flag", false);
            fromLitClass = data.getBooleanExtra("from_lit_class", false);
            fromAcceptInvite = data.getBooleanExtra("is_accept_invite", false);
            changeToBabyPage = data.getBooleanExtra("changetobabylist", false);

            // The id key depends on the source: with from_lit_class true, a lit_class_id of 42
            // gives id 42 and isBaby false; otherwise bid is read and isBaby is true.
            if(fromLitClass){
                id = data.getLongExtra("lit_class_id", 0);
            }else{
                id = data.getLongExtra("bid", 0);
            }
        }

        if (callback != null) {
            callback.OnBabyOrLitClassCreated(!fromLitClass, id, isNewBaby, sex, fromAcceptInvite, acceptInviteToPgnt, changeToBabyPage);
        }
    }

    /**
     * Returns the activity itself, or the fragment's context; null when no host is attached.
     */
    private Context resolveContext() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null) {
            return fragment.getContext();
        }
        return null;
    }

    /**
     * With no host attached the intent is not started.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
