/*
 * Shows one of two panels above the timeline for a baby-story prompt. The make panel has status
 * STATUS_TIP, and the share panel has WeChat buttons and status STATUS_ACTIVITY. Child views are
 * looked up once in onFinishInflate, so the setters only work after inflation from a layout that
 * holds those ids. Callers fill the title and button text from a TimeLineTipMgr.InviteItem, pick
 * backgrounds and colors with initStyle and showShareView, and load the thumbnail through
 * BTImageLoader with this view as the ITarget. Every loader callback ends in setThumbImg, which
 * falls back to a thumb_color fill when no drawable arrives.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.dw.btime.view.OnTimelineShareListener;
import com.dw.core.imageloader.request.target.ITarget;

public class BBStoryInviteBar extends RelativeLayout implements ITarget<Drawable> {
    public static final int STATUS_TIP = 0;
    public static final int STATUS_ACTIVITY = 1;
    /**
     * Records which panel is visible: showMakeView sets STATUS_TIP and showShareView sets
     * STATUS_ACTIVITY. The field is public, so callers read it directly.
     */
    public int status = STATUS_TIP;
    /**
     * Holds the activity id from the latest showShareView call; it stays -1 until that method
     * runs.
     */
    public long relateActId = -1L;

    private ImageView thumb;
    private MonitorTextView title;
    private ImageView closeButton;
    private TextView previewText;
    private View previewButton;
    private TextView wechatButton;
    private TextView wechatFriendButton;
    private MonitorTextView shareText;
    private View shareView;
    private View makeView;
    private ImageView background;

    private FileItem thumbFileItem;
    private String qbbUrl;
    /**
     * Holds the style passed to the latest showShareView, which getSubState returns; it starts at
     * 9 before any call.
     */
    private int subState = 9;

    public BBStoryInviteBar(Context context) {
        this(context, null);
    }

    public BBStoryInviteBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBStoryInviteBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        makeView = findViewById(R.id.layout_bbstory_invite_bar_make);
        shareView = findViewById(R.id.layout_bbstory_invite_bar_share);

        title = findViewById(R.id.tv_bbstory_invite_bar_title);
        thumb = findViewById(R.id.img_bbstory_invite_bar_thumb);
        closeButton = findViewById(R.id.img_bbstory_invite_bar_close);
        previewText = findViewById(R.id.tv_bbstory_invite_bar_preview);
        previewButton = findViewById(R.id.layout_bbstory_invite_bar_preview);
        background = findViewById(R.id.iv_invite_bg);
        shareText = findViewById(R.id.tv_share);
        wechatButton = findViewById(R.id.tv_bbstory_invite_bar_share_wechat);
        wechatFriendButton = findViewById(R.id.tv_bbstory_invite_bar_share_wechat_friend);
    }

    /**
     * Style 10 swaps in the greeting-card background, the preview button background and a left
     * icon on the preview text. Any other value restores the default backgrounds and clears the
     * compound drawables. The icon gets explicit bounds because setCompoundDrawables, unlike
     * setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable whose bounds are
     * empty.
     */
    public void initStyle(int bbtoryStyle) {
        if (bbtoryStyle == 10) {
            background.setImageResource(R.drawable.icon_bbstory_greeting_card_share_bg);
            previewButton.setBackgroundResource(R.drawable.icon_bbstory_greeting_card_btn_preview);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_bbstory_greeting_card_preview_left);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            previewText.setCompoundDrawables(drawable, null, null, null);
        } else {
            background.setImageResource(R.drawable.bbstory_invite_bg);
            previewButton.setBackgroundResource(R.drawable.bbstory_btn_bg);
            previewText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Switches to the make panel; relateActId and subState keep their last values.
     */
    public void showMakeView() {
        status = STATUS_TIP;
        BTViewUtils.setViewVisible(makeView);
        BTViewUtils.setViewGone(shareView);
    }

    /**
     * Switches to the share panel and records the activity id and style. A non-empty outTitle
     * always wins. Otherwise style 10 formats upload_done_to_share_new_year with babyName, or with
     * the str_baby string when babyName is empty, and other styles use upload_done_to_share. Style
     * 10 also sets 17dip text in the fixed hex color, and other styles use text_normal at 13dip.
     */
    public void showShareView(long actId, int bbstoryStyle, String babyName, String outTitle) {
        status = STATUS_ACTIVITY;
        subState = bbstoryStyle;
        BTViewUtils.setViewGone(makeView);
        BTViewUtils.setViewVisible(shareView);

        relateActId = actId;
        if (bbstoryStyle == 10) {
            if (!TextUtils.isEmpty(outTitle)) {
                shareText.setText(outTitle);
            } else {
                String baby;
                if (TextUtils.isEmpty(babyName)) {
                    baby = getResources().getString(R.string.str_baby);
                } else {
                    baby = babyName;
                }
                shareText.setText(getResources().getString(R.string.upload_done_to_share_new_year, baby));
            }
            // parseColor throws IllegalArgumentException on a malformed string; the catch then
            // leaves the previous text color in place.
            try {
                shareText.setTextColor(Color.parseColor("#A17730"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        } else {
            if (!TextUtils.isEmpty(outTitle)) {
                shareText.setText(outTitle);
            } else {
                shareText.setText(getResources().getString(R.string.upload_done_to_share));
            }
            shareText.setTextColor(getResources().getColor(R.color.text_normal));
            shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        }
    }

    /**
     * A null item is ignored, leaving the previous title, button text and qbbUrl as they were.
     */
    public void setInviteInfo(TimeLineTipMgr.InviteItem item) {
        if (item != null) {
            setTitleText(item);
            qbbUrl = item.qbbUrl;
        }
    }

    /**
     * item must be non-null because item.thumb is read directly. thumbFileItem is replaced by the
     * result even when that result is null, and then no load starts, so the current thumbnail
     * stays on screen.
     */
    public void loadThumbImage(TimeLineTipMgr.InviteItem item) {
        thumbFileItem = createThumbFileItem(item.thumb);
        if (thumbFileItem != null) {
            BTImageLoader.loadImage(this, thumbFileItem, this);
        }
    }

    /**
     * Returns the qbbUrl stored by the last setInviteInfo call that had a non-null item, or null
     * before any such call.
     */
    public String getQbb6Url() {
        return qbbUrl;
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewClickListener(OnClickListener listener) {
        if (previewButton != null) {
            previewButton.setOnClickListener(listener);
        }
    }

    public void setOnThumbClickListener(OnClickListener listener) {
        if (thumb != null) {
            thumb.setOnClickListener(listener);
        }
    }

    /**
     * Both buttons pass this bar to the listener, not the clicked button, so the listener can read
     * relateActId, getSubState and getQbb6Url. With a null listener the click handlers are still
     * installed but do nothing.
     */
    public void setShareListener(final OnTimelineShareListener shareListener) {
        if (wechatButton != null) {
            wechatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onWechatClick(BBStoryInviteBar.this);
                    }
                }
            });
        }
        if (wechatFriendButton != null) {
            wechatFriendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onFriendClick(BBStoryInviteBar.this);
                    }
                }
            });
        }
    }

    public int getSubState() {
        return subState;
    }

    /**
     * The title color follows item.subState: 10 selects the fixed hex color and any other value
     * uses text_normal.
     */
    public void setTitleText(TimeLineTipMgr.InviteItem item) {
        if (item != null) {
            title.setBTText(item.title);
            if (item.subState == 10) {
                title.setTextColor(Color.parseColor("#A17730"));
            } else {
                title.setTextColor(getResources().getColor(R.color.text_normal));
            }
            if (previewText != null) {
                if (!TextUtils.isEmpty(item.btnTitle)) {
                    String btnText = item.btnTitle;
                    // The button label is cut to its first 5 chars; for example, a 7-char btnTitle
                    // shows only its first 5. An empty btnTitle falls back to the preview string.
                    if (btnText.length() > 5)
                        btnText = item.btnTitle.substring(0, 5);
                    previewText.setText(btnText);
                } else {
                    previewText.setText(R.string.preview);
                }
            }
        }
    }

    /**
     * A null drawable, which the placeholder and error callbacks always send, shows the
     * thumb_color resource instead.
     */
    public void setThumbImg(Drawable resource) {
        if (thumb != null) {
            if (resource != null) {
                thumb.setImageDrawable(resource);
            } else {
                thumb.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * Builds a request only for a non-empty URL, and only when Utils.fileItemUpdate(thumbUrl,
     * thumbFileItem) returns true against the item from the previous load; otherwise it returns
     * null. Width and height use the same dimension, so the thumbnail is requested square.
     */
    private FileItem createThumbFileItem(String thumbUrl) {
        FileItem fileItem = null;
        if (!TextUtils.isEmpty(thumbUrl)) {
            if (Utils.fileItemUpdate(thumbUrl, thumbFileItem)) {
                fileItem = new FileItem(255, 0, 2, "BBStory_invite");
                fileItem.setData(thumbUrl);
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.bbstory_invite_bar_pic_width_height);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.bbstory_invite_bar_pic_width_height);
            }
        }
        return fileItem;
    }

    @Override
    public void loadPlaceholder(Drawable resource, int index) {
        loadResult(null, index);
    }

    @Override
    public void loadError(Drawable resource, int index) {
        loadResult(null, index);
    }

    @Override
    public void loadResult(Drawable resource, int index) {
        setThumbImg(resource);
    }
}
