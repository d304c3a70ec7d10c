/*
 * Builds and drives a share confirmation dialog that shows an avatar, a name, a description and an
 * optional text box, then reports the shared item to a callback when Send is tapped. The
 * constructor inflates the layout, wires the input limit, places the Send button and creates the
 * dialog once, so one instance can be shown many times. Each showShareDlg call stores the item
 * fields, clears the input and starts the avatar load before showing. The Send handler later hands
 * those stored fields and the typed text to OnSendClickListener. Avatar loading goes through
 * loadAvatar and always ends in setAvatarDrawable, which falls back to defaultImageRes or a plain
 * color.
 */
package com.dw.btime.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * 分享对话框
 */
public class BTShareDlg {
    //默认图像资源
    private int defaultImageRes;
    //分享内容对应的内容模块
    private int itemType;
    //分享内容对应的内容Id
    private long itemId;
    //分享内容对应的标识
    private String itemTag;
    //布局内对应的 ImageView
    private ImageView avatarView;
    //布局内对应的 昵称文本
    private MonitorTextView nameView;
    //布局内对应的 描述文本的
    private MonitorTextView desView;
    //取消按钮对应的文本
    private MonitorTextView cancelView;
    //发送按钮对应的文本
    private MonitorTextView sendView;
    //布局内对应的 附属输入框
    private MonitorEditText extInfoEdit;
    //点击发送按钮后的回调
    private OnSendClickListener sendListener;
    //显示对话框的的 activity 实例(这里主要用于 activity 对象检查)
    private BaseActivity activity;
    private Dialog dialog;

    /**
     * 创建分享对话框
     *
     * @param activity      显示对话框的的 activity 实例
     * @param sendListener  点击发送按钮后的回调
     * @param hideExtInfoEt 布局内是否隐藏附属输入框
     */
    public BTShareDlg(BaseActivity activity, OnSendClickListener sendListener, boolean hideExtInfoEt) {
        this.sendListener = sendListener;
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.im_share_dialog, null);
        avatarView = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.name_tv);
        desView = view.findViewById(R.id.des_tv);
        cancelView = view.findViewById(R.id.cancel_btn);
        sendView = view.findViewById(R.id.send_btn);
        extInfoEdit = view.findViewById(R.id.extinfo_et);
        extInfoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over 2000 characters, the text is cut back by Utils.afterBeyondMaxText around
                // the cursor position and the cursor is moved to the end. The setText call fires
                // this watcher again. The tip appears each time the limit is passed.
                if (editable.length() > 2000) {
                    if (null != extInfoEdit) {
                        String text = editable.toString();
                        int startSelection = extInfoEdit.getSelectionStart();
                        text = Utils.afterBeyondMaxText(startSelection, 2000, text);
                        extInfoEdit.setText(text);
                        extInfoEdit.setSelection(text.length());
                    }
                    CommonUI.showTipInfo(BTShareDlg.this.activity, R.string.str_comment_text_count_limit);
                }
            }
        });
        extInfoEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // showShareDlg hides the cursor, so it is made visible again on the first touch.
                // Returning false lets the EditText still handle the touch as usual.
                extInfoEdit.requestFocus();
                extInfoEdit.setCursorVisible(true);
                return false;
            }
        });


        int share_et_margin = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_btn_margin_et);
        int share_tv_margin = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_btn_margin_tv);
        RelativeLayout.LayoutParams sendViewLayoutParams = (RelativeLayout.LayoutParams) sendView.getLayoutParams();
        if (sendViewLayoutParams == null) {
            sendViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The Send button is always right-aligned. It sits below the description when the input is
        // hidden and below the input otherwise, with the matching top margin.
        sendViewLayoutParams.rightMargin = share_et_margin;
        sendViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (hideExtInfoEt) {
            sendViewLayoutParams.addRule(RelativeLayout.BELOW, desView.getId());
            sendViewLayoutParams.topMargin = share_tv_margin;
            extInfoEdit.setVisibility(View.GONE);
        } else {
            sendViewLayoutParams.addRule(RelativeLayout.BELOW, extInfoEdit.getId());
            sendViewLayoutParams.topMargin = share_et_margin;
            extInfoEdit.setVisibility(View.VISIBLE);
        }
        sendView.setLayoutParams(sendViewLayoutParams);


        dialog = new Dialog(activity, R.style.bt_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        try {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // The dialog content is 80% of the screen width, for example 864 px on a 1080 px
                // wide screen, and its height wraps the content.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Android requires requestFeature before any content is set, so this call must
                // stay ahead of setContentView. If anything in this block throws, the content view
                // may not be set at all.
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
                //清除默认窗口背景颜色
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
                dialogWindow.setContentView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the dialog closed before the callback runs. The item
                // fields come from the latest showShareDlg call. extInfo is an empty string when
                // nothing was typed and stays null only if reading the text failed.
                KeyBoardUtils.hideSoftKeyBoard(BTShareDlg.this.activity, extInfoEdit);
                dismiss();
                String extInfo = null;
                try {
                    extInfo = extInfoEdit.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (BTShareDlg.this.sendListener != null) {
                    BTShareDlg.this.sendListener.onSend(itemType, itemId, itemTag, extInfo);
                }
            }
        });
    }

    /**
     * 取消显示对话框
     */
    private void dismiss() {
        // Dismissing is skipped while the activity is finishing, and when the dialog is not
        // showing.
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * 显示分享对话框
     *
     * @param nameText    昵称文本
     * @param desText     描述文本
     * @param extInfoText 未使用
     * @param avatarUrl   头像地址
     * @param itemType    分享内容对应的内容模块
     * @param itemId      分享内容对应的内容Id
     * @param itemTag     分享内容对应的标识
     * @param imageRes    默认图像资源
     */
    public void showShareDlg(String nameText, String desText, String extInfoText, String avatarUrl, int itemType, long itemId, String itemTag, int imageRes) {
        // Nothing is shown without a dialog or a live activity, and in that case the stored item
        // fields are left unchanged.
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (extInfoEdit != null) {
            //清空输入框并隐藏光标
            extInfoEdit.setText("");
            extInfoEdit.setCursorVisible(false);
        }
        this.itemType = itemType;
        this.itemId = itemId;
        this.itemTag = itemTag;

        nameView.setBTTextSmall(nameText);
        desView.setBTTextSmall(desText);

        // defaultImageRes changes only for a positive imageRes, so an earlier default carries over
        // to later calls that pass zero.
        if (imageRes > 0) {
            defaultImageRes = imageRes;
            if (avatarView != null) {
                avatarView.setImageResource(imageRes);
            }
        }

        // With an empty URL and no positive imageRes, loadAvatar returns at once, so the avatar
        // keeps whatever image the view already had.
        if (TextUtils.isEmpty(avatarUrl) && imageRes > 0) {
            if (avatarView != null) {
                avatarView.setImageResource(imageRes);
            }
        } else {
            loadAvatar(avatarUrl);
        }


        dialog.show();

    }

    /**
     * Turns the avatar string into a source URL and a local cache path, then loads it. A URL
     * resource is cached under the thumbnail directory by the MD5 of the URL plus ".jpg". Any
     * other string is parsed into FileData and sized to the avatar dimensions by ImageUrlUtil.
     */
    private void loadAvatar(String avatarUri) {
        if (TextUtils.isEmpty(avatarUri)) {
            return;
        }

        int share_avatar_width = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_avatar_width);
        int share_avatar_height = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_avatar_height);

        String url = avatarUri;
        String path = null;
        String requestUrl = null;
        int imageSize = 0;
        if (FileItem.isUrlRes(avatarUri)) {
            String key = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                key = md5Digest.md5crypt(avatarUri);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(key)) {
                String name = avatarUri;
                int index = avatarUri.indexOf(".");
                if (index > 0) {
                    name = avatarUri.substring(0, index);
                }
                path = FileConfig.getThumbnailCacheDir() + File.separator + name + ".jpg";
            } else {
                path = FileConfig.getThumbnailCacheDir() + File.separator + key + ".jpg";
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(avatarUri);
            if (fileData == null) {
                return;
            }
            FileDataUtils.isLongImage(fileData);
            Long fid = fileData.getFid();
            if (fid != null) {
                fid.longValue();
            }
            // The result array holds the URL at 0, the cache path at 1 and a tag at 2. Only the
            // "larger" tag supplies a request URL at 4 and a numeric size at 5. imageSize stays 0
            // otherwise.
            String[] pathInfo = ImageUrlUtil.getFitinImageUrl(fileData, share_avatar_width, share_avatar_height, true);
            url = null;
            if (pathInfo != null) {
                url = pathInfo[0];
                path = pathInfo[1];
                String tag = pathInfo[2];
                if ("larger".equals(tag)) {
                    requestUrl = pathInfo[4];
                    imageSize = Integer.parseInt(pathInfo[5]);
                }
            }
        }

        // Without a cache path nothing is requested, and the default image is shown straight away.
        if (path != null) {
            BTImageLoader.loadImage(activity, url, requestUrl, path, 2, imageSize, imageSize, imageSize, new SimpleITarget() {
                @Override
                public void loadResult(Object obj, int ret) {
                    applyResult((Drawable) obj, ret);
                }

                public void applyResult(Drawable drawable, int ret) {
                    // The result can arrive after the activity starts finishing, so it is applied
                    // only while the activity is still alive.
                    if (activity != null && !activity.isFinishing()) {
                        setAvatarDrawable(drawable);
                    }
                }
            }, RequestManager.generateRequestTag());
        } else {
            setAvatarDrawable(null);
        }
    }

    /**
     * 为图片控件设置图片
     *
     * @param drawable 要显示的图片，为 null 时显示默认图像
     */
    private void setAvatarDrawable(Drawable drawable) {
        if (avatarView == null) {
            return;
        }
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
        } else {
            //默认图像资源
            if (defaultImageRes > 0) {
                avatarView.setImageResource(defaultImageRes);
            } else {
                // With no default resource, the thumb_color color resource is drawn as a plain
                // fill.
                Drawable bgDrawable = avatarView.getContext().getResources().getDrawable(R.color.thumb_color);
                avatarView.setImageDrawable(bgDrawable);
            }
        }
    }

    /**
     * Receives the item type, id and tag stored by the last showShareDlg call, plus the typed
     * extra text.
     */
    public interface OnSendClickListener {
        void onSend(int itemType, long itemId, String itemTag, String extInfo);
    }

}
