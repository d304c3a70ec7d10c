/*
 * Vlog invite bar with a make view and a share view, plus title, thumbnail, preview button, close
 * and share controls, all bound in onFinishInflate. The view is itself the image-loader target.
 * loadThumbImage builds a FileItem from the item's thumb string and passes this view to
 * BTImageLoader, whose result or error then reaches setThumbImg. setInviteInfo stores the item's
 * URL for getQbb6Url, and the click setters hand listeners straight to the child views.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.target.ITarget;

public class TimelineInviteBarVlogTipView extends RelativeLayout implements ITarget<Drawable> {
    public static final int STATUS_TIP = 0;
    public static final int STATUS_ACTIVITY = 1;
    /**
     * Set back to STATUS_TIP by showMakeView; public so callers can read and change it.
     */
    public int status = STATUS_TIP;
    private MonitorTextView titleTv;
    private ImageView       thumbIv;

    private ImageView closeIv;
    private TextView  previewTv;
    private TextView  friendTv;
    private TextView  wechatTv;
    private ImageView bgIv;
    private MonitorTextView shareTv;
    private View previewLayout;

    private View makeLayout;
    private View shareLayout;

    private String qbb6Url;
    /**
     * The last FileItem built by createThumbItem, or null when the last call built none. The next
     * createThumbItem compares against this value.
     */
    private FileItem thumbItem;

    public TimelineInviteBarVlogTipView(Context context) {
        this(context,null);
    }

    public TimelineInviteBarVlogTipView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimelineInviteBarVlogTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        makeLayout = findViewById(R.id.layout_bbstory_invite_bar_make);
        shareLayout = findViewById(R.id.layout_bbstory_invite_bar_share);
        titleTv = (MonitorTextView) findViewById(R.id.tv_bbstory_invite_bar_title);
        thumbIv = (ImageView) findViewById(R.id.img_bbstory_invite_bar_thumb);
        closeIv = (ImageView) findViewById(R.id.img_bbstory_invite_bar_close);
        previewTv = (TextView) findViewById(R.id.tv_bbstory_invite_bar_preview);
        previewLayout = findViewById(R.id.layout_bbstory_invite_bar_preview);
        bgIv = (ImageView) findViewById(R.id.iv_invite_bg);
        shareTv = (MonitorTextView) findViewById(R.id.tv_share);
        wechatTv = (TextView) findViewById(R.id.tv_bbstory_invite_bar_share_wechat);
        friendTv = (TextView) findViewById(R.id.tv_bbstory_invite_bar_share_wechat_friend);
    }

    public void initStyle() {
        // There are no null checks here, so this must run after onFinishInflate.
        bgIv.setImageResource(R.drawable.bbstory_invite_bg);
        previewLayout.setBackgroundResource(R.drawable.bbstory_btn_bg);
        Drawable drawable= getResources().getDrawable(R.drawable.bbstory_preview_left_drawable);
        // setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
        // so the bounds are set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        previewTv.setCompoundDrawables(drawable, null, null, null);
    }

    public void setPreview(String preview) {
        if (previewTv != null) {
            // An empty or null text falls back to the preview string resource.
            if (!TextUtils.isEmpty(preview)) {
                previewTv.setText(preview);
            } else {
                previewTv.setText(getResources().getString(R.string.preview));
            }
        }
    }

    public void showMakeView() {
        status = STATUS_TIP;
        BTViewUtils.setViewVisible(makeLayout);
        BTViewUtils.setViewGone(shareLayout);
    }

    public void setInviteInfo(TimeLineTipMgr.InviteItem item) {
        // A null item leaves the title and URL unchanged.
        if (item != null) {
            setTitleText(item.title);
            qbb6Url = item.qbbUrl;
        }
    }

    public void loadThumbImage(TimeLineTipMgr.InviteItem item) {
       // item must be non-null. When createThumbItem returns null nothing is loaded and the
       // current thumbnail stays.
       thumbItem = createThumbItem(item.thumb);
       if (thumbItem != null) {
           BTImageLoader.loadImageFitFace(getContext(), thumbItem, this);
       }
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setOnCloseClickListener(OnClickListener onClickListener) {
        if (null != closeIv) {
            closeIv.setOnClickListener(onClickListener);
        }
    }

    public void setOnPreviewClickListener(OnClickListener onClickListener) {
        if (null != previewLayout) {
            previewLayout.setOnClickListener(onClickListener);
        }
    }

    public void setOnThumbClickListener(OnClickListener onClickListener) {
        if (null != thumbIv) {
            thumbIv.setOnClickListener(onClickListener);
        }
    }

    /**
     * Both share buttons report this view itself to the listener. setOnWechatClickListener and
     * setOnFriendClickListener set listeners on the same two views, so whichever call comes last
     * replaces the other.
     */
    public void setShareListener(final OnTimelineShareListener shareListener) {
        if (null != wechatTv) {
            wechatTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != shareListener) {
                        shareListener.onWechatClick(TimelineInviteBarVlogTipView.this);
                    }
                }
            });
        }

        if (null != friendTv) {
            friendTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != shareListener) {
                        shareListener.onFriendClick(TimelineInviteBarVlogTipView.this);
                    }
                }
            });
        }
    }

    public void setOnWechatClickListener(OnClickListener onClickListener) {
        if (null != wechatTv) {
            wechatTv.setOnClickListener(onClickListener);
        }
    }

    public void setOnFriendClickListener(OnClickListener onClickListener) {
        if (null != friendTv) {
            friendTv.setOnClickListener(onClickListener);
        }
    }

    public void setTitleText(CharSequence titleText) {
        // No null check; onFinishInflate must have bound the title first.
        titleTv.setBTText(titleText);
    }

    public void setThumbImg(Drawable drawable) {
        if (null != thumbIv) {
            // A null drawable, which is what a load error passes, shows the thumb_color colour
            // instead.
            if (drawable != null) {
                thumbIv.setImageDrawable(drawable);
            } else {
                thumbIv.setImageResource(R.color.thumb_color);
            }
        }
    }

    private FileItem createThumbItem(String avatar) {
        FileItem thmbItem = null;
        // A new item is built only when the avatar string is non-empty and
        // Utils.fileItemUpdate(avatar, thumbItem) returns true; otherwise null is returned. Width
        // and height come from the same dimension, so the display size is square.
        if (!TextUtils.isEmpty(avatar) && Utils.fileItemUpdate(avatar, thumbItem)) {
            thmbItem = new FileItem(255, 0, 2, "BBStory_invite");
            thmbItem.setData(avatar);
            thmbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.bbstory_invite_bar_pic_width_height);
            thmbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.bbstory_invite_bar_pic_width_height);
        }
        return thmbItem;
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int type) {

    }

    @Override
    public void loadError(Drawable error, int type) {
        loadResult(null, type);
    }

    @Override
    public void loadResult(Drawable result, int type) {
        setThumbImg(result);
    }
}
