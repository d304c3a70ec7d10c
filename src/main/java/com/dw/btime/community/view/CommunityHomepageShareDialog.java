/*
 * A bottom-anchored, full-width share sheet that offers Moments, WeChat friend and in-app chat
 * targets plus a cancel button. The views are looked up and click listeners attached in onCreate,
 * so they exist only after the dialog has been created. Each share choice is forwarded to the
 * ShareCallback set through setShareCallback.
 */
package com.dw.btime.community.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.community.R;

public class CommunityHomepageShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout circleLayout;
    private LinearLayout wechatLayout;
    private LinearLayout imLayout;
    private TextView cancelTv;

    private ShareCallback callback;

    public CommunityHomepageShareDialog(Context context) {
        this(context, R.style.bt_dialog);
    }

    public CommunityHomepageShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_community_homepage_share);
        initViews();
    }

    private void initViews() {
        circleLayout = findViewById(R.id.ll_circle);
        wechatLayout = findViewById(R.id.ll_wechat);
        imLayout = findViewById(R.id.ll_im);
        cancelTv = findViewById(R.id.tv_cancel);
        circleLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        imLayout.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        // The window is made full width and content height, pinned to the bottom, with a
        // transparent background so the layout's own background shows.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lps = dialogWindow.getAttributes();
            lps.width = WindowManager.LayoutParams.MATCH_PARENT;
            lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lps.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lps);
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        }
        // Both back and an outside tap cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Share targets are matched by view id. A share tap both notifies the callback and
        // dismisses, but without a callback the dialog stays open. Cancel always dismisses.
        if (id == R.id.ll_circle) {
            // 点击到朋友圈
            if (callback != null) {
                callback.onCircleShare();
                dismiss();
            }
        } else if (id == R.id.ll_wechat) {
            // 点击到微信好友
            if (callback != null) {
                callback.onWeChatShare();
                dismiss();
            }
        } else if (id == R.id.ll_im) {
            // 点击到IM
            if (callback != null) {
                callback.onChatShare();
                dismiss();
            }
        } else if (id == R.id.tv_cancel) {
            // 点击取消
            dismiss();
        }
    }

    /**
     * Can be set before or after the dialog is shown, because the callback is read only when an
     * option is tapped.
     */
    public void setShareCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public interface ShareCallback {
        void onCircleShare();

        void onWeChatShare();

        void onChatShare();
    }
}
