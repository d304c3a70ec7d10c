/*
 * Renders one voice-message row: an avatar, an audio bubble whose width grows with the clip's
 * length, a duration label and a play/stop animation. Width bounds and the fallback height come
 * from the screen and resources in every constructor, and the child views are bound in
 * onFinishInflate, so setInfo and stateChanged work only after inflation. setInfo reads the
 * duration from the first attached file and resizes the bubble from it. A tap on the bubble
 * reports the last bound item to the listener, and avatarTarget passes drawables from the image
 * loader into setAvatar.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class ScriptionA5ItemView extends RelativeLayout {
    private ImageView headIv;
    private RelativeLayout audioRl;
    private ImageView audioIv;
    private MonitorTextView durationTv;
    private ImageView audioUnreadFlagIv;

    /**
     * Bubble width bounds in pixels: the widest is two thirds of the screen width and the
     * narrowest is one sixth.
     */
    private int maxWidth;
    private int minWidth;

    private ScriptionItem scriptionItem;
    private OnAudioClickListener audioClickListener;
    /**
     * Height given to the bubble only when it has no layout params yet.
     */
    protected int mHeight;

    public void setOnAudioClickListener(OnAudioClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    /**
     * Runs from onFinishInflate, so every lookup finds its child, and the unread flag starts
     * hidden.
     */
    private void bindViews() {
        headIv = (ImageView) findViewById(R.id.head_iv);
        audioRl = (RelativeLayout) findViewById(R.id.audio_rl);
        audioIv = (ImageView) findViewById(R.id.audio_iv);
        durationTv = (MonitorTextView) findViewById(R.id.duration_tv);
        audioUnreadFlagIv = (ImageView) findViewById(R.id.audio_unread_flag_iv);
        audioUnreadFlagIv.setVisibility(View.GONE);

        // scriptionItem is read at click time, so the listener gets the item from the latest
        // setInfo call, or null if setInfo has not run yet.
        audioRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onAudioClick(scriptionItem);
                }
            }
        });
    }

    public ScriptionA5ItemView(Context context) {
        super(context);
        initSize();
    }

    public ScriptionA5ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public ScriptionA5ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
    }

    /**
     * For a 1080-pixel-wide screen, maxWidth is 720 and minWidth is 180.
     */
    private void initSize(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        maxWidth = screenWidth * 2 / 3;
        minWidth = screenWidth / 6;
        mHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_list_item_head_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * A null item is ignored and the row keeps its old content. Only the first file is used. An
     * empty list clears the text but leaves the bubble width as it was.
     */
    public void setInfo(ScriptionItem info){
        if (info != null){
            this.scriptionItem = info;

            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                bindDuration(info.fileItemList.get(0));
            }else{
                durationTv.setText("");
            }
        }
    }

    /**
     * Any other state value leaves the icon unchanged.
     */
    public void stateChanged(int state) {
        // 0: stopped, 2: playing
        if (state == 0){
            if (audioIv != null){
                try {
                    // The cast sits inside try because the current drawable may be the static
                    // frame, which is not an AnimationDrawable. That case is only logged.
                    AnimationDrawable ad = (AnimationDrawable) audioIv.getDrawable();
                    ad.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After stopping, the static frame replaces the animation so the icon rests on one
                // image.
                audioIv.setImageResource(R.drawable.im_audio_play_left_3);
            }
        }else if (state == 2){
            if (audioIv != null){
                // The animated resource has to be set before getDrawable, or the cast would hit
                // the old static drawable.
                audioIv.setImageResource(R.drawable.im_audio_play_anim_left);
                try {
                    AnimationDrawable ad = (AnimationDrawable) audioIv.getDrawable();
                    ad.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void bindDuration(FileItem fileItem){
        if(fileItem == null) return;
        int duration = 0;
        // Parsed file data is cached on the FileItem, so each later bind of the same item skips
        // parsing gsonData.
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                LocalFileData fileData;
                // Local items must hold LocalFileData and remote ones FileData. Any other type, or
                // a null duration, leaves duration at 0.
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        fileData = (LocalFileData) fileItem.fileData;
                        if (fileData != null && fileData.getDuration() != null) {
                            duration = fileData.getDuration();
                        }
                    }
                } else {
                    FileData fileDataTmp;
                    if (fileItem.fileData instanceof FileData) {
                        fileDataTmp = (FileData) fileItem.fileData;
                        if (fileDataTmp != null && fileDataTmp.getDuration() != null) {
                            duration = fileDataTmp.getDuration();
                        }
                    }
                }
            }
            // With no positive duration, the label and width keep their previous values.
            if (duration > 0){
                // duration is in milliseconds, shown rounded to seconds
                durationTv.setText(getResources().getString(R.string.str_im_audio_duration,
                        (int) (duration / 1000.0f + 0.5f)));
                setVoiceViewLayoutParams(calcVoiceWidth(duration));
            }
        }
    }

    private void setVoiceViewLayoutParams(int width) {
        if (audioRl == null) {
            return;
        }
        // The cast assumes the bubble's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioRl.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, mHeight);
        } else {
            layoutParams.width = width;
        }
        audioRl.setLayoutParams(layoutParams);
    }

    /**
     * Clips of 1 s or less get minWidth, and clips of 60 s or more get maxWidth. Between those,
     * width grows linearly. With bounds 180 and 720, a 30000 ms clip gives 180 + 540 * 30000 /
     * 60000 = 450.
     */
    private int calcVoiceWidth(int duration) {
        int width;
        if (duration <= 1000) {
            width = minWidth;
        } else if (duration >= 60000) {
            width = maxWidth;
        } else {
            width = minWidth + (maxWidth - minWidth) * duration / 60000;
        }
        return width;
    }

    /**
     * A null drawable, such as a failed load, shows the default avatar.
     */
    public void setAvatar(Drawable avatarDra) {
        if (headIv == null) {
            return;
        }
        if (avatarDra == null) {
            headIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            headIv.setImageDrawable(avatarDra);
        }
    }

    /**
     * Image-loader callback: the loaded drawable goes to setAvatar and sampleSize is ignored.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sampleSize) {
            applyDrawable(result, sampleSize);
        }

        protected void applyDrawable(Drawable drawable, int sampleSize) {
            setAvatar(drawable);
        }
    };

    /**
     * Returns the same target object on every call, for callers to hand to the image loader.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public interface OnAudioClickListener {
        void onAudioClick(ScriptionItem item);
    }
}
