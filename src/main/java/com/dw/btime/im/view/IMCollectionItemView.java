/*
 * Renders one collected chat message as a list row and acts as the image loader's target for its
 * avatar and thumbnails. Child views are looked up once in onFinishInflate, so setInfo may only be
 * called on an inflated instance. setInfo caches the item's id, file list and share data, then
 * picks which content area is visible from msgType. Image callbacks arrive later and are matched
 * back to this row through the cached file list by request tag. Clicks on the photo, audio and
 * expand areas go to the listener with the cached message id.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class IMCollectionItemView extends LinearLayout implements ITarget<Drawable> {
    private ImageView shareFlag;
    private ImageView avatarView;
    private TextView timeView;
    private TextView nameView;
    private FrameLayout photoZone;
    private ImageView thumbView;
    private ImageView videoFlag;
    private MonitorTextView contentView;
    private RelativeLayout audioZone;
    private ImageView audioPlayView;
    private TextView audioDurationView;
    private TextView fromView;
    private View shareLayout;
    private ImageView shareThumbView;
    private TextView shareTitleView;
    private OnCollectionOperListener operListener;
    private TextView allTextView;
    
    /**
     * Files of the bound item. loadResult scans this list to match a finished image request to
     * this row, and while it is null every image callback does nothing.
     */
    private List<FileItem> fileItems;
    /**
     * Message id of the bound item. The click listeners read it when the click happens, not when
     * they are registered, so they report the item bound most recently.
     */
    private long itemMid;
    /**
     * Frame animation taken from the audio button's drawable. When that drawable is null this
     * stays null, and setInfo then skips starting and stopping it.
     */
    private AnimationDrawable audioAnimation;
    /**
     * Share payload of the bound item. When it is non-null, loadResult sends non-avatar images to
     * the share thumbnail instead of the photo thumbnail.
     */
    private IMShareV1.IMShareDataV1 shareData;
    /**
     * Display width in pixels. It is used as the layout width when measuring the text to decide
     * whether it must be collapsed.
     */
    private int screenWidth;

    /**
     * 收藏列表子项的操作监听
     */
    public interface OnCollectionOperListener {
        /**
         * Each callback receives the value of itemMid at the moment of the click.
         */
        void onAudioPlay(long mid);
        void onQbb6UrlClick(String url);
        void onPhotoZoneClick(long mid);
        void onToggleText(long mid);
    }
    
    public void setOnCollectionOperListener(OnCollectionOperListener listener) {
        operListener = listener;
    }

    public IMCollectionItemView(Context context) {
        super(context);
        initScreenWidth();
    }
    
    public IMCollectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }
    
    public IMCollectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenWidth();
    }
    
    /**
     * Every constructor calls this, so the width is set before the first setInfo. It is read only
     * here and never refreshed afterwards.
     */
    private void initScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so views are resolved here and not in the
        // constructors. Until this runs, every view field is null.
        shareFlag = (ImageView) findViewById(R.id.share_flag);
        avatarView = (ImageView) findViewById(R.id.avatar_tv);
        timeView = (TextView) findViewById(R.id.time_tv);
        nameView = (TextView) findViewById(R.id.name_tv);
        photoZone = (FrameLayout) findViewById(R.id.photo_zone);
        thumbView = (ImageView) findViewById(R.id.thumb);
        videoFlag = (ImageView) findViewById(R.id.video_flag);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        audioZone = (RelativeLayout) findViewById(R.id.audio_zone);
        audioPlayView = (ImageView) findViewById(R.id.audio_play);
        audioDurationView = (TextView) findViewById(R.id.audio_duration);
        fromView = (TextView) findViewById(R.id.from_tv);
        
        shareLayout = findViewById(R.id.share_ll);
        shareThumbView = (ImageView) findViewById(R.id.share_thumb);
        shareTitleView = (TextView) findViewById(R.id.share_title_tv);
        allTextView = (TextView) findViewById(R.id.all_tv);
        // This click changes no state in the view. updateContentState shows the other text state
        // only after the item's isFullText has changed and setInfo runs again.
        allTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (operListener != null) {
                    operListener.onToggleText(itemMid);
                }
            }
        });
        
        // The cast requires the audio button's drawable to be an AnimationDrawable. The same
        // instance is started and stopped for every item this row shows.
        audioAnimation = (AnimationDrawable)audioPlayView.getDrawable();
        
        audioZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAudioPlay(itemMid);
                }
            }
        });
        photoZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onPhotoZoneClick(itemMid);
                }
            }
        });
    }

    /**
     * 更新内容的显示状态
     */
    private void updateContentState(IMCollectionItem imcollectionItem){
        // Chooses between collapsed text (three lines plus the expand link) and full text. The
        // first pass measures the text, caches canFullText on the item and sets isInited; later
        // binds reuse that cache and only follow isFullText.
        if (contentView == null || allTextView == null) return;
        
        if (imcollectionItem.isInited) {
            if (imcollectionItem.canFullText) {
                if (imcollectionItem.isFullText) {
                    setContentMargins(true);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    allTextView.setVisibility(View.GONE);
                } else {
                    setContentMargins(false);
                    contentView.setMaxLines(3);
                    allTextView.setVisibility(View.VISIBLE);
                }
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
                allTextView.setVisibility(View.GONE);
                setContentMargins(true);
            }
        } else {
            // Measures the current text at size 15 across the screen width and divides by one
            // line's height. With singleLineHeight 40, a measured 160 gives 4 > 3 and collapses,
            // while 120 gives exactly 3 and shows in full.
            if (imcollectionItem.singleLineHeight > 0) {
                int height = BTViewUtils.measureTextViewHeight(getContext(), contentView.getText(), 15, screenWidth);
                if ((float) height / imcollectionItem.singleLineHeight > 3) {
                    imcollectionItem.canFullText = true;
                    setContentMargins(false);
                    contentView.setMaxLines(3);
                    allTextView.setVisibility(View.VISIBLE);
                } else {
                    imcollectionItem.canFullText = false;
                    setContentMargins(true);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    allTextView.setVisibility(View.GONE);
                    // Clears isFullText so text that fits never carries an expanded flag.
                    imcollectionItem.isFullText = false;
                }
                imcollectionItem.isInited = true;
            } else {
                // With no line height nothing is measured and isInited stays false, so the next
                // bind tries again.
                contentView.setMaxLines(Integer.MAX_VALUE);
                allTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Side and top margins always come from resources. The bottom margin is dropped when setBottom
     * is false, which updateContentState uses for the collapsed state where the expand link
     * follows the text.
     */
    private void setContentMargins(boolean setBottom) {
        if (contentView == null) return;
        int b_margin = getResources().getDimensionPixelSize(R.dimen.im_collection_margin_b);
        int lr_margin = getResources().getDimensionPixelSize(R.dimen.im_collection_margin_l);
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // If the view has no layout params yet, wrap-content params are created so the margins are
        // still applied.
        if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = lr_margin;
        params.rightMargin = lr_margin;
        params.topMargin = b_margin;
        if (setBottom) {
            params.bottomMargin = b_margin;
        } else {
            params.bottomMargin = 0;
        }
        contentView.setLayoutParams(params);
    }
    
    /**
     * 设置数据
     */
    public void setInfo(IMCollectionItem imcollectionItem) {
        // A null item changes nothing, so the row keeps showing what it was last bound to.
        if (imcollectionItem != null) {
            // These values must be cached here, before any image callback arrives, because
            // loadResult routes drawables by them.
            fileItems = imcollectionItem.getAllFileList();
            shareData = imcollectionItem.shareData;
            // Hidden first so a reused row never shows a leftover expand link. Only the msgType 1
            // branch can make it visible again.
            allTextView.setVisibility(View.GONE);
            itemMid = imcollectionItem.mid;
            CharSequence item = ConfigCommonUtils.getTimeSpan(getContext(), imcollectionItem.addTime);
            if (!TextUtils.isEmpty(item))
                timeView.setText(item);
            else
                timeView.setText("");
            
            if (imcollectionItem.avatarItem != null) {
                // The avatar display size is written onto the item's avatar FileItem, not onto the
                // view.
                imcollectionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.contact_avatar_width);
                imcollectionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.contact_avatar_height);
            }
            if (!TextUtils.isEmpty(imcollectionItem.screenName))
                nameView.setText(imcollectionItem.screenName);
            else
                nameView.setText("");

            if (!TextUtils.isEmpty(imcollectionItem.roomTitle)) {
                fromView.setText(getResources()
                        .getString(R.string.str_im_from_format, imcollectionItem.roomTitle));
                fromView.setVisibility(View.VISIBLE);
            } else {
                fromView.setText("");
                fromView.setVisibility(View.GONE);
            }
            
            // Every branch sets the visibility of the photo, audio, text and share areas, so a
            // reused row never keeps an area from its previous item. Types 2 and 6 differ only in
            // the video flag, and unknown types hide all four areas.
            if (imcollectionItem.msgType == 1) {
                photoZone.setVisibility(View.GONE);
                audioZone.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imcollectionItem.content)) {
                    contentView.setBTTextSmall(imcollectionItem.content);
                } else
                    contentView.setText("");
                // Must run after the text is set, because updateContentState measures the current
                // contents of contentView.
                updateContentState(imcollectionItem);
            } else if (imcollectionItem.msgType == 2) {
                photoZone.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.GONE);
                audioZone.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            } else if (imcollectionItem.msgType == 6) {
                photoZone.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.VISIBLE);
                audioZone.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            } else if (imcollectionItem.msgType == 3) {
                photoZone.setVisibility(View.GONE);
                audioZone.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                // Audio state 2 plays the animation. Any other state stops it and resets it to
                // frame 0 so the icon does not stay stuck mid-frame.
                if (2 == imcollectionItem.audioState) {
                    if (audioAnimation != null)
                        audioAnimation.start();
                } else {
                    if (audioAnimation != null) {
                        audioAnimation.stop();
                        audioAnimation.selectDrawable(0);
                    }
                }
                
                // The duration comes from the content string parsed as FileData. A parse result of
                // null, or no duration, hides the label.
                FileData audioData = FileDataUtils.createFileData(imcollectionItem.content);
                if (audioData != null && audioData.getDuration() != null) {
                    // Divides by 1000 and adds 0.5 before truncating, which rounds half up: 2600
                    // gives 3.1 and shows 3, 2400 gives 2.9 and shows 2.
                    int duration = (int)(audioData.getDuration()/1000.f + 0.5f);
                    audioDurationView.setText(getResources().getString(R.string.str_im_audio_dur_format,
                            duration));
                    audioDurationView.setVisibility(View.VISIBLE);
                } else {
                    audioDurationView.setText("");
                    audioDurationView.setVisibility(View.GONE);
                }
            } else if (imcollectionItem.msgType == 7) {
                // Title and flag are refreshed only when shareData is present.
                if (imcollectionItem.shareData != null) {
                    if (!TextUtils.isEmpty(imcollectionItem.shareData.shareTitle))
                        shareTitleView.setText(imcollectionItem.shareData.shareTitle);
                    else shareTitleView.setText("");
                    // Media types 3 and 4 show the audio and video flag images. Type 1 and any
                    // other value hide the flag.
                    if (imcollectionItem.shareData.shareMediaType == 1) {
                        shareFlag.setVisibility(View.GONE);
                    } else if (imcollectionItem.shareData.shareMediaType == 3) {
                        shareFlag.setVisibility(View.VISIBLE);
                        shareFlag.setImageResource(R.drawable.ic_im_share_audio_flag);
                    } else if (imcollectionItem.shareData.shareMediaType == 4) {
                        shareFlag.setImageResource(R.drawable.ic_im_share_video_flag);
                        shareFlag.setVisibility(View.VISIBLE);
                    } else {
                        shareFlag.setVisibility(View.GONE);
                    }
                }
                photoZone.setVisibility(View.GONE);
                audioZone.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                photoZone.setVisibility(View.GONE);
                audioZone.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 设置头像
     */
    public void setAvatar(Drawable img) {
        // A null drawable shows the default avatar resource. The placeholder and error callbacks
        // also arrive here as null.
        if (avatarView == null) return;
        if (img == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageDrawable(img);
        }
    }
    /**
     * 设置缩略图
     */
    public void setThumb(Drawable img) {
        if (thumbView == null) return;
        if (img == null) {
            // Without an image, the thumbnail shows the thumb colour resource as a plain drawable.
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(img);
        }
    }
    
    public void setShareThumb(Drawable img,IMShareV1.IMShareDataV1 shareData) {
        if (shareThumbView == null) return;
        if (img == null) {
            // A null image falls back to a default chosen from the share data.
            setDefThumb(shareData);
        } else {
            shareThumbView.setImageDrawable(img);
        }
    }
    
    private void setDefThumb(IMShareV1.IMShareDataV1 shareData) {
        // Picks a default image from shareType and shareMediaType. A null shareData, or a type 2
        // or 3 combination not listed, leaves the current image as it is.
        if (shareData == null) return;
        if (shareData.shareType == 2) {
            if (shareData.shareMediaType == 0) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_timeline_def);
            } else if (shareData.shareMediaType == 5) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_growth_def);
            } else if (shareData.shareMediaType == 1) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_audio_def);
            }
        } else if (shareData.shareType == 3) {
            if (shareData.shareMediaType == 0) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_community_def);
            }
        } else if (shareData.shareType == 0) {
            shareThumbView.setImageResource(R.drawable.ic_im_share_send_invite);        
        } else {
            shareThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }
    
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // Placeholder and error both go through loadResult with null, so this row shows its own
        // defaults and not the loader's drawables.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        // Only the first file whose requestTag matches is used. After a rebind the old file list
        // is replaced, so tags from earlier requests match nothing and are ignored.
        if (fileItems == null) return;
        for (FileItem fileItem : fileItems) {
            if (fileItem != null && fileItem.requestTag == requestTag) {
                if (fileItem.isAvatar) {
                    setAvatar(drawable);
                } else {
                    // Non-avatar images go to the share thumbnail when share data is cached, and
                    // to the photo thumbnail otherwise.
                    if (shareData == null) {
                        setThumb(drawable);
                    } else {
                        setShareThumb(drawable, shareData);
                    }
                }
                break;
            }
        }
    }
    

}
