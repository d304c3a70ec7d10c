/*
 * Shows a BtShareView of web page share options with a font scale bar in a bottom dialog. The
 * constructor inflates the view once and builds a config with cancel enabled. updateShareItem
 * fills the primary share types from boolean flags and toggles the font scale bar, and
 * showActionBar wraps that same view in a new dialog on each call. A share click goes to the
 * ShareActionListener and closes the dialog, a cancel click just closes it, and a font scale click
 * goes to the constructor's listener and leaves the dialog open.
 */
package com.dw.btime.share.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.share.OnShareClickListener;
import com.dw.btime.share.R;
import com.dw.btime.share.ShareConfigItem;
import com.dw.btime.share.view.BtShareView;

public class ShareWebViewFontBar {
    private Dialog dialog;
    private Context context;
    private int itemWidth;
    private int screenWidth;
    private BtShareView shareView;
    private LayoutInflater inflater;
    private ShareConfigItem config;
    private int scrollPadding;
    /**
     * The last flags applied by updateShareItem. They all start false, so a first call with every
     * flag false never calls setInfo.
     */
    private boolean showIm, showCommunity, showTimeline, showNormal, showLarge, showWebFontScale;
    private ShareActionListener actionListener;
    private OnShareWebViewFontBarShowListener showListener;

    /**
     * A width of zero or less falls back to the scroll_share_bar_item_width dimension.
     */
    public ShareWebViewFontBar(Context context, WebViewFontScaleBar.WebViewFontScaleChangedListener listener, int width) {
        if (width > 0) {
            this.itemWidth = width;
        } else {
            this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.scroll_share_bar_item_width);
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        scrollPadding = context.getResources().getDimensionPixelSize(R.dimen.scroll_share_bar_padding_scroll);
        this.context = context;
        inflater = LayoutInflater.from(context);
        shareView = (BtShareView)
                inflater.inflate(BtShareView.getLayoutId(), null);
        this.config = new ShareConfigItem.Builder()
                .withCanCancel(true)
                .build();
        // Set only once, here. The callbacks read actionListener at click time, so setListener may
        // be called later. A share click closes the dialog after the action callback runs.
        shareView.setOnShareClickListener(new OnShareClickListener() {
            @Override
            public void onShareClick(View view, int type) {
                if (actionListener != null) {
                    actionListener.onAction(type);
                }
                dismissDialog();
            }

            @Override
            public void onCancelClick(View view) {
                dismissDialog();
            }

            @Override
            public void onFontScaleClick(View v, int scale) {
                if (listener != null) {
                    listener.onFontScaleChanged(scale);
                }
            }
        });
    }


    public void uninit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * The view is reused across dialogs, so it is first detached from any parent left by an
     * earlier dialog; Android refuses to add a view that already has a parent.
     */
    private Dialog createDialog(Context mContext) {
        if(shareView != null && shareView.getParent() != null){
            ((ViewGroup)shareView.getParent()).removeView(shareView);
        }
        dialog = new Dialog(mContext, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestFeature must come before setContentView, because Android rejects it once content
        // has been added. The next line's alpha of 0 makes the window background fully
        // transparent.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        window.setContentView(shareView, lp);
        return dialog;
    }

    /**
     * onShown runs right after show(), and onHidden runs whenever the dialog is dismissed. Any
     * exception while building or showing the dialog is printed and swallowed, so onShown is
     * skipped in that case.
     */
    public void showActionBar() {
        try {
            dialog = createDialog(context);
            if (dialog == null) {
                return;
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (showListener != null) {
                        showListener.onHidden();
                    }
                }
            });
            dialog.show();
            if (showListener != null) {
                showListener.onShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the field only when the dialog was showing, whereas uninit dismisses and clears it in
     * every case.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * showFontScale is left out, so updateShareItem applies it on every call even when the share
     * types are unchanged.
     */
    private boolean isSameState(boolean showIm, boolean showTimeline, boolean showNormal, boolean showCommunity, boolean showLarge, boolean showWebFontScale) {
        return this.showNormal == showNormal && this.showCommunity == showCommunity &&
                this.showIm == showIm && this.showTimeline == showTimeline && this.showLarge == showLarge && this.showWebFontScale == showWebFontScale;
    }

    /**
     * Rebuilds the types only when one of the six flags has changed, in the fixed order 0, 1, 10,
     * 9 for normal, community, large and web font scale. Example: with only showNormal and
     * showWebFontScale true, shareCount is 2 and types is {0, 9}. showIm and showTimeline are
     * stored but add no type, and all four false gives an empty array.
     */
    public void updateShareItem(boolean showIm, boolean showTimeline, boolean showNormal, boolean showCommunity, boolean showLarge, boolean showWebFontScale, boolean showFontScale) {
        boolean isSame = isSameState(showIm, showTimeline, showNormal, showCommunity, showLarge, showWebFontScale);

        int shareCount = countShareTypes(showNormal, showCommunity, showLarge, showWebFontScale);
        if (!isSame) {
            this.showNormal = showNormal;
            this.showCommunity = showCommunity;
            this.showIm = showIm;
            this.showTimeline = showTimeline;
            this.showLarge = showLarge;
            this.showWebFontScale = showWebFontScale;

            int[] types = new int[shareCount];
            int index = 0;
            if (showNormal && index < shareCount) {
                types[index++] = 0;
            }
            if (showCommunity && index < shareCount) {
                types[index++] = 1;
            }

            if (showLarge && index < shareCount) {
                types[index++] = 10;
            }

            if (showWebFontScale && index < shareCount) {
                // This is the last possible slot, so index is not advanced.
                types[index] = 9;
            }
            this.config.setPrimaryShareTypes(types);
            shareView.setInfo(this.config);
        }
        // The cancel entry is shown only while the font scale bar is hidden.
        if (shareView != null) {
            shareView.setCancelVisible(!showFontScale);
        }
        updateFontScaleBar(showFontScale);
    }

    private void updateFontScaleBar(boolean showFontScale) {
        if (shareView != null) {
            shareView.setFontScalebarVisible(showFontScale);
        }
    }

    public void setListener(ShareActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ShareActionListener {
        void onAction(int shareType);
    }

    /**
     * Stores the scale in the config and pushes it to the view now; each step is skipped when its
     * target is null.
     */
    public void setTextSize(int textScale) {
        if (config != null) {
            config.setFontScale(textScale);
        }
        if (shareView != null) {
            shareView.setFontScaleSize(textScale);
        }
    }

    public void setOnShowListener(OnShareWebViewFontBarShowListener listener) {
        showListener = listener;
    }

    public interface OnShareWebViewFontBarShowListener {
        void onHidden();

        void onShown();
    }

    /**
     * Counts the four flags updateShareItem writes a type for. showIm and showTimeline (Help's QQ
     * and QQ zone) have no share type, so they take no slot and are not passed here.
     */
    private int countShareTypes(boolean showNormal, boolean showCommunity, boolean showLarge, boolean showWebFontScale) {
        int count = 0;
        if (showNormal) count++;
        if (showCommunity) count++;
        if (showLarge) count++;
        if (showWebFontScale) count++;
        return count;
    }

}
