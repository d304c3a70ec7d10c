/*
 * Renders one voice message in a chat list and reports taps back through an OnMessageOpListener.
 * setInfo copies the message's ids into fields and sizes the audio bubble from the first attached
 * file's duration. It then picks the sender label and, from the send status, shows the failed
 * icon, the spinner or the duration, plus the unread dot. initViews must run before setInfo,
 * because setInfo uses the name, failed, duration and unread views without null checks. Avatar
 * bitmaps arrive through the target returned by getAvatar, and stateChanged switches the play icon
 * between its still frame and its animation.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class IMBaseVoiceItemView extends RelativeLayout {

    protected ImageView mHeadIv;
    protected TextView mNameTv;
    protected ImageView mFailedIv;
    /**
     * Clickable bubble whose width setVoiceViewLayoutParams changes to match the clip length.
     */
    private RelativeLayout audioLayout;
    private ImageView audioIv;
    protected TextView mDurationTv;
    protected ImageView mUnreadIv;
    protected ProgressBar mProgressBar;

    protected long mMsgId;
    protected int mLocalId;
    protected long mUid;
    protected OnMessageOpListener mListener;
    /**
     * Set in setInfo; with isRealService it decides which service icon setAvatar shows in place of
     * a user bitmap.
     */
    protected boolean mIsService = false;
    private boolean isRealService = false;
    private Context context;
    /**
     * Pixel bounds for the bubble width, read once from dimens; calcVoiceWidth clamps to them at
     * the 1 s and 60 s ends.
     */
    private int maxWidth;
    private int minWidth;
    /**
     * Bubble height, used only when the audio layout has no LayoutParams yet.
     */
    protected int mHeight;

    /**
     * When true, the baby age is left out of the name even if the room is set to show it.
     */
    private boolean needHideBirth;


    public IMBaseVoiceItemView(Context context) {
        super(context);
        this.context = context;
        initDimens();
    }

    public IMBaseVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDimens();
    }

    public IMBaseVoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDimens();
    }

    /**
     * Every constructor calls this, so the width bounds are ready before the first setInfo.
     */
    private void initDimens() {
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.msg_voice_max_width);
        minWidth = context.getResources().getDimensionPixelSize(R.dimen.msg_voice_min_width);
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.im_chat_list_item_head_width);
    }

    /**
     * Each handler reads mMsgId, mLocalId and mUid at click time, so one set of listeners serves
     * whichever message was bound last; nothing happens while no listener is set.
     */
    protected void initViews() {
        mHeadIv = findViewById(R.id.head_iv);
        mNameTv = findViewById(R.id.name_tv);
        mFailedIv = findViewById(R.id.failed_iv);
        audioLayout = findViewById(R.id.audio_rl);
        audioIv = findViewById(R.id.audio_iv);
        mDurationTv = findViewById(R.id.duration_tv);
        mUnreadIv = findViewById(R.id.audio_unread_flag_iv);
        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onContentClick(3, mMsgId, null, false);
                }
            }
        });

        audioLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onResend(mLocalId, false);
                }
            }
        });
        mHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });
        mHeadIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });
        mProgressBar = findViewById(R.id.progressbar);

    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * A null item leaves the view exactly as it was.
     */
    public void setInfo(ImMessageItem item) {
        if (item == null) {
            return;
        }
        // Clears the avatar and spinner first, because the row may be rebound from an earlier
        // message.
        setAvatar(null);
        setProgressBarState(false);
        mIsService = false;
        mMsgId = item.mid;
        mLocalId = item.localId;
        mUid = item.uid;
        // Returns before the name, status and unread views are touched when the message has no
        // file attached.
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        // 更新时长
        updateDuration(item.fileItemList.get(0));
        // Compares the sender with the logged-in user's uid; the sender label is never shown for
        // one's own messages.
        boolean isMe = item.uid == BTEngine
                .singleton().getUserMgr().getUID();
        if (item.convertType == 2 && !isMe) {
            mNameTv.setVisibility(VISIBLE);
            mNameTv.setText(getResources().getString(R.string.str_im_service));
            mIsService = true;
            // A positive uid other than 13000 makes setAvatar use the non-robot service icon.
            isRealService = item.uid > 0 && item.uid != 13000L;
        } else if (item.convertType != 0
                && !isMe) {
            if (item.userItem != null) {
                if (item.userItem.avatarItem != null) {
                    // Stores the chat avatar pixel size on the avatar item before it is loaded.
                    item.userItem.avatarItem.displayWidth = getResources()
                            .getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources()
                            .getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    mNameTv.setVisibility(VISIBLE);
                    // The age is added only if the room setting equals 1, a birth date exists and
                    // needHideBirth is false.
                    boolean showBirth = BTEngine.singleton()
                            .getImMgr()
                            .getImRoomShowBabyBirth(item.roomId) == 1;
                    if (showBirth && item.userItem.babyBirth != null && !needHideBirth) {
                        String age = BTDateUtils
                                .getBabyAgeInChatList(getContext(), item.userItem.babyBirth, item.userItem.babyType);
                        // Only a non-empty age is wrapped in the birth format string.
                        if (!TextUtils.isEmpty(age)) {
                            age = getResources().getString(R.string.str_im_room_baby_birth, age);
                        }
                        // The name and the age take separate colours. For the nickname "Amy" and
                        // an age string of 5 characters, content is 8 long: span1 covers 0..3 and
                        // span2 covers 3..8.
                        String content = item.userItem.nickName + age;
                        int nameLen = item.userItem.nickName.length();
                        int contentLen = content.length();
                        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name));
                        spannable.setSpan(span1, 0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth));
                        spannable.setSpan(span2, nameLen, contentLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNameTv.setText(spannable);
                    } else {
                        mNameTv.setText(item.userItem.nickName);
                    }
                } else {
                    mNameTv.setVisibility(GONE);
                }
            } else {
                mNameTv.setVisibility(GONE);
            }
        } else {
            mNameTv.setVisibility(GONE);
            if (item.userItem != null && item.userItem.avatarItem != null) {
                item.userItem.avatarItem.displayWidth = getResources()
                        .getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources()
                        .getDimensionPixelSize(R.dimen.im_chat_avatar_height);
            }
        }
        // Status 0, or any item with isInFailedList set, shows the spinner. Otherwise status 1 or
        // 2 shows the duration, and any other value shows the failed icon and hides the duration.
        if (!item.isInFailedList && item.status != 0) {
            if (item.status != 1 && item.status != 2) {
                mFailedIv.setVisibility(VISIBLE);
                setProgressBarState(false);
                mDurationTv.setVisibility(GONE);
            } else {
                mFailedIv.setVisibility(GONE);
                setProgressBarState(false);
                //播放时长只在成功获取到才会显示，正在加载或失败，均不显示
                mDurationTv.setVisibility(VISIBLE);
            }
        } else {
            mFailedIv.setVisibility(GONE);
            setProgressBarState(true);
            mDurationTv.setVisibility(GONE);
        }
        // Only audioPlayState 1 shows the unread dot; stateChanged can change it later.
        if (item.audioPlayState == 1) {
            mUnreadIv.setVisibility(View.VISIBLE);
        } else {
            mUnreadIv.setVisibility(View.GONE);
        }
    }

    /**
     * Parses gsonData lazily and caches the result in fileItem.fileData, so later bindings skip
     * the parse. Local items are parsed as LocalFileData and remote ones as FileData, and the
     * duration is read in milliseconds.
     */
    private void updateDuration(final FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        int duration = 0;
        if (fileItem.fileData != null
                || !TextUtils.isEmpty(fileItem.gsonData)) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils
                            .createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    // A fileData of the other kind for this item leaves the duration at 0.
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        if (fileData != null && fileData.getDuration() != null) {
                            duration = fileData.getDuration();
                        }
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fileData = (FileData) fileItem.fileData;
                        if (fileData != null && fileData.getDuration() != null) {
                            duration = fileData.getDuration();
                        }
                    }
                }
            }

            // Rounds to whole seconds: 2499 ms gives 2.999 and prints 2, while 2500 ms gives 3.0
            // and prints 3.
            if (duration > 0) {
                mDurationTv
                        .setText(context
                                .getResources()
                                .getString(
                                        R.string.str_im_audio_duration,
                                        (int) ((float) duration / 1000 + 0.5f)));
                setVoiceViewLayoutParams(calcVoiceWidth(duration));
            } else {
                // With no usable duration the text is cleared, but the bubble keeps whatever width
                // it already had.
                mDurationTv.setText("");
            }
        }
        // A non-empty url overrides any parsed duration with a fixed 30 seconds and the matching
        // width.
        if (!TextUtils.isEmpty(fileItem.url)) {
            mDurationTv
                    .setText(context
                            .getResources()
                            .getString(
                                    R.string.str_im_audio_duration,
                                    30));
            setVoiceViewLayoutParams(calcVoiceWidth(30 * 1000));
        }
    }

    /**
     * Reuses the existing LayoutParams and changes only the width. The cast requires audio_rl to
     * sit in a RelativeLayout.
     */
    private void setVoiceViewLayoutParams(int width) {
        if (audioLayout == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) audioLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, mHeight);
        } else {
            layoutParams.width = width;
        }
        audioLayout.setLayoutParams(layoutParams);
    }

    /**
     * Durations up to 1 s give minWidth and 60 s or more give maxWidth. Between those, each whole
     * second past the first adds 2dp: 5400 ms gives 5.4, which floors to 5, so delta is 4 and, at
     * density 3, the width is minWidth + 24 px.
     */
    private int calcVoiceWidth(int duration) {
        if (duration <= 1000) {// <=1s
            return minWidth;
        } else if (duration >= 60000) {// >=1min
            return maxWidth;
        } else {// 2s-60s
            int delta = (int) ((duration / 1000f)) - 1;
            // 每增加一秒增加2dp
            return (int) (minWidth + delta * 2 * getResources().getDisplayMetrics().density);
        }
    }

    /**
     * For service messages the bitmap is ignored, and a null bitmap shows the default avatar.
     */
    public void setAvatar(Bitmap bitmap) {
        if (mHeadIv == null) {
            return;
        }
        if (mIsService) {
            mHeadIv.setImageResource(isRealService ? R.drawable.ic_im_avatar_service : R.drawable.ic_im_avatar_service_robot);
        } else {
            if (bitmap == null) {
                mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                mHeadIv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Image loader callback that feeds setAvatar. The load status is ignored, and a null or
     * non-Bitmap drawable falls back to the default avatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int status) {
            applyAvatar(resource, status);
        }

        public void applyAvatar(Drawable drawable, int status) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                setAvatar(bitmap);
            } else {
                setAvatar(null);
            }
        }
    };

    /**
     * State 0 stops any running frame animation and then shows the still icon; state 2 sets the
     * animated icon and starts it. Only itemType 6 (left) and 2 (right) change the icon, and other
     * states change only the unread dot, which shows when unread is 1.
     */
    public void stateChanged(int state, int itemType, int unread) {
        if (state == 0) {
            if (audioIv != null) {
                try {
                    Drawable drawable = audioIv.getDrawable();
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (itemType == 6) {
                    audioIv.setImageResource(R.drawable.im_audio_play_left_3);
                } else if (itemType == 2) {
                    audioIv.setImageResource(R.drawable.im_audio_play_right_3);
                }
            }
        } else if (state == 2) {
            if (audioIv != null) {
                if (itemType == 6) {
                    audioIv.setImageResource(R.drawable.im_audio_play_anim_left);
                } else if (itemType == 2) {
                    audioIv.setImageResource(R.drawable.im_audio_play_anim_right);
                }
                try {
                    Drawable drawable = audioIv.getDrawable();
                    if (drawable != null && drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (mUnreadIv != null) {
            if (unread == 1) {
                mUnreadIv.setVisibility(VISIBLE);
            } else {
                mUnreadIv.setVisibility(GONE);
            }
        }
    }

    private void setProgressBarState(boolean show) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }


    /**
     * Returns the same target instance on every call, so loads for this row always land in
     * setAvatar.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }
}
