/*
 * Renders one chat row for a shared item: the sender's name line, an avatar, a thumbnail with an
 * optional media flag, a title and description, and a send-state indicator. Subclasses must call
 * initViews once the child views exist and before setInfo, because setInfo uses the looked-up
 * views without null checks. setInfo copies the message ids into fields that the click listeners
 * later forward to the OnMessageOpListener. It also puts default avatar and thumbnail images in
 * place. Those defaults are replaced when an image loader delivers into the targets returned by
 * getAvatar and getThumb.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.util.BTDateUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class IMBaseShareItemView extends RelativeLayout {
    protected ImageView mHeadIv;
    protected ImageView mFlagIv;
    protected TextView mNameTv;
    protected MonitorTextView mTitleTv;
    protected ImageView mThumb;
    protected MonitorTextView mDesTv;
    protected View mContentView;
    protected ImageView mFailedIv;
    protected ProgressBar mProgressBar;
    protected OnMessageOpListener mListener;
    /**
     * When true, the baby-age suffix is never added to the sender name, whatever the room setting
     * is; set it through setNeedHideBirth before setInfo runs.
     */
    private boolean needHideBirth;
    /**
     * Reset to false at the start of each setInfo and set true only for a convertType 2 message
     * from another user; while true, setAvatar ignores any loaded bitmap.
     */
    protected boolean mIsService = false;
    /**
     * Read only while mIsService is true, so a stale value left from an earlier message has no
     * effect.
     */
    private boolean isRealService = false;
    /**
     * msgId, uid and localId are captured in setInfo so the listeners created once in initViews
     * always report the message currently bound to this view.
     */
    private long msgId;
    private long uid;
    private int localId;

    /**
     * Kept so that thumbTarget can choose the right fallback thumbnail when a load delivers no
     * drawable.
     */
    private IMShareV1.IMShareDataV1 shareData;

    public IMBaseShareItemView(Context context) {
        super(context);
    }

    public IMBaseShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseShareItemView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * content_ll, head_iv and failed_iv get listeners with no null check, so the layout must
     * contain them; progressbar may be absent because setProgressBarState checks for null.
     */
    protected void initViews() {
        mFlagIv = (ImageView) findViewById(R.id.flag_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mContentView = findViewById(R.id.content_ll);
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        mTitleTv = (MonitorTextView) findViewById(R.id.title_tv);
        mThumb = (ImageView) findViewById(R.id.thumb);
        mDesTv = (MonitorTextView) findViewById(R.id.des_tv);
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the fixed value 7 with the current message id; the meaning of that
                    // value is decided by the listener.
                    mListener.onContentClick(7, msgId, null, false);
                }
            }
        });

        mContentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(msgId, uid);
                }
                // Returning true consumes the long press, so a normal click does not also fire
                // when the finger is lifted.
                return true;
            }
        });

        mHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(uid);
                }
            }
        });

        mHeadIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(uid);
                }
                return true;
            }
        });

        mFailedIv = (ImageView) findViewById(R.id.failed_iv);
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Resend is keyed by the local id rather than the server message id.
                    mListener.onResend(localId, false);
                }
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * A null item leaves the view and the stored ids exactly as they were from the previous bind.
     */
    public void setInfo(ImMessageItem msgItem) {
        if (msgItem != null) {
            setProgressBarState(false);
            mIsService = false;
            msgId = msgItem.mid;
            uid = msgItem.uid;
            localId = msgItem.localId;
            boolean mine = false;
            if (msgItem.uid == BTEngine.singleton().getUserMgr().getUID())
                mine = true;
            // Another user's message with convertType 2 shows the fixed service label instead of a
            // nickname; your own messages never show a name.
            if (msgItem.convertType == 2 && !mine) {
                mNameTv.setVisibility(View.VISIBLE);
                mNameTv.setText(getResources().getString(R.string.str_im_service));
                mIsService = true;
                // For example, uid 500 selects the real service avatar, while uid 13000, 0 or any
                // negative uid selects the robot avatar.
                isRealService = msgItem.uid > 0 && msgItem.uid != 13000L;
            } else if (msgItem.convertType != 0 && !mine && msgItem.userItem != null) {
                if (!TextUtils.isEmpty(msgItem.userItem.nickName)) {
                    mNameTv.setVisibility(View.VISIBLE);
                    // The age suffix appears only when the room setting equals 1, a birth date is
                    // present and needHideBirth is false.
                    boolean showBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(msgItem.roomId) == 1;
                    if (showBirth && msgItem.userItem.babyBirth != null && !needHideBirth) {
                        String babyBirthStr = BTDateUtils.getBabyAgeInChatList(getContext(), msgItem.userItem.babyBirth, msgItem.userItem.babyType);
                        if (!TextUtils.isEmpty(babyBirthStr)) {
                            // The age is wrapped in the formatted resource string only when it is
                            // non-empty; an empty age leaves nameInfo equal to the nickname.
                            babyBirthStr = getResources().getString(R.string.str_im_room_baby_birth, babyBirthStr);
                        }
                        String nameInfo = msgItem.userItem.nickName + babyBirthStr;
                        int nameLen = msgItem.userItem.nickName.length();
                        int nameInfoLen = nameInfo.length();
                        SpannableStringBuilder textBulider = new SpannableStringBuilder(nameInfo);
                        // For example, nickname "Amy" with a 5-character suffix gives the name
                        // color over [0,3) and the birth color over [3,8).
                        textBulider.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)), 0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textBulider.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)), nameLen, nameInfoLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNameTv.setText(textBulider);
                    } else {
                        mNameTv.setText(msgItem.userItem.nickName);
                    }
                } else {
                    mNameTv.setVisibility(View.GONE);
                }
            } else {
                mNameTv.setVisibility(View.GONE);
            }
            // Resets the avatar to the default or service image before any asynchronous load, so a
            // reused row does not keep showing the previous sender.
            setAvatar(null);
            // Placeholder first; the thumbTarget result replaces it later.
            setDefThumb(msgItem.shareData);
            shareData = msgItem.shareData;
            if (msgItem.shareData != null) {
                // shareMediaType 3 shows the audio flag and 4 shows the video flag; every other
                // value hides it.
                if (msgItem.shareData.shareMediaType == 1) {
                    mFlagIv.setVisibility(View.GONE);
                } else if (msgItem.shareData.shareMediaType == 3) {
                    mFlagIv.setVisibility(View.VISIBLE);
                    mFlagIv.setImageResource(R.drawable.ic_im_share_audio_flag);
                } else if (msgItem.shareData.shareMediaType == 4) {
                    mFlagIv.setImageResource(R.drawable.ic_im_share_video_flag);
                    mFlagIv.setVisibility(View.VISIBLE);
                } else {
                    mFlagIv.setVisibility(View.GONE);
                }
                // This check runs after the media-type switch, so types that use a default
                // thumbnail always hide the flag.
                if (ImMgr.useDefaultThumb(msgItem.shareData.shareType)) {
                    mFlagIv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(msgItem.shareData.shareTitle)) {
                    mTitleTv.setBTTextSmall(msgItem.shareData.shareTitle);
                } else {
                    // Empty title and description are cleared explicitly, so text from a
                    // previously bound message does not remain.
                    mTitleTv.setText("");
                }
                if (!TextUtils.isEmpty(msgItem.shareData.shareDescription)) {
                    mDesTv.setBTTextSmall(msgItem.shareData.shareDescription);
                } else {
                    mDesTv.setText("");
                }
            } else {
                mFlagIv.setVisibility(View.GONE);
                mTitleTv.setText("");
                mDesTv.setText("");
            }
            // The failed icon shows only when the item is not in the failed list and its status is
            // not 0, 1 or 2. The spinner shows only when the item is in the failed list or its
            // status is 0. For example, status 2 hides both, status 5 shows the failed icon, and
            // status 0 shows the spinner.
            if (!msgItem.isInFailedList && msgItem.status != 0) {
                if (msgItem.status != 1 && msgItem.status != 2) {
                    mFailedIv.setVisibility(View.VISIBLE);
                    setProgressBarState(false);
                } else {
                    mFailedIv.setVisibility(View.INVISIBLE);
                    setProgressBarState(false);
                }
            } else {
                mFailedIv.setVisibility(View.INVISIBLE);
                setProgressBarState(true);
            }
        }
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * A null drawable, which a failed or empty load can deliver, falls back to the type-based
     * default. A missing thumb view makes this method do nothing.
     */
    public void setThumb(Drawable drawable, IMShareV1.IMShareDataV1 share) {
        if (mThumb == null) return;
        if (drawable == null) {
            setDefThumb(share);
        } else {
            mThumb.setImageDrawable(drawable);
        }
    }

    /**
     * The service branch wins over any bitmap, so loader results never replace the service
     * avatars.
     */
    public void setAvatar(Bitmap bitmap) {
        if (mHeadIv == null) return;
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
     * Picks a placeholder by shareType, and for types 2 and 9 also by shareMediaType. For example,
     * type 2 with media 5 gives the growth image, type 9 with media 1 gives the audio image, and
     * unknown types give the timeline image. A null share gives a plain thumb_color drawable.
     * Unlike setThumb, this method does not check mThumb for null.
     */
    public void setDefThumb(IMShareV1.IMShareDataV1 share) {
        if (share == null) {
            mThumb.setImageDrawable(this.getResources().getDrawable(R.color.thumb_color));
        } else if (share.shareType == 2) {
            if (share.shareMediaType == 0) {
                mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
            } else if (share.shareMediaType == 5) {
                mThumb.setImageResource(R.drawable.ic_im_share_growth_def);
            } else if (share.shareMediaType == 1) {
                mThumb.setImageResource(R.drawable.ic_im_share_audio_def);
            } else {
                mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
            }
        } else if (share.shareType == 3) {
            mThumb.setImageResource(R.drawable.ic_im_share_community_def);
        } else if (share.shareType == 0) {
            mThumb.setImageResource(R.drawable.ic_im_share_send_invite);
        } else if (share.shareType == 8) {
            mThumb.setImageResource(R.drawable.ic_im_share_notice_def);
        } else if (share.shareType == 9) {
            if (share.shareMediaType == 1) {
                mThumb.setImageResource(R.drawable.ic_im_share_audio_def);
            } else {
                mThumb.setImageResource(R.drawable.ic_im_share_praise_def);
            }
        } else if (share.shareType == 10) {
            mThumb.setImageResource(R.drawable.ic_im_share_homework_def);
        } else {
            mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
        }
    }

    /**
     * INVISIBLE keeps the spinner's layout space, so the row does not shift when the spinner
     * toggles.
     */
    private void setProgressBarState(boolean start) {
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(start ? VISIBLE : INVISIBLE);
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * Any drawable that is not a BitmapDrawable falls back to the default avatar, because
     * setAvatar accepts only bitmaps.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int source) {
            applyResult(drawable, source);
        }

        public void applyResult(Drawable result, int source) {
            if (result instanceof BitmapDrawable) {
                setAvatar(((BitmapDrawable) result).getBitmap());
            } else {
                setAvatar(null);
            }
        }
    };

    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int source) {
            applyResult(drawable, source);
        }

        // Uses the shareData field as it is at delivery time, which belongs to the most recent
        // setInfo call.
        public void applyResult(Drawable result, int source) {
            setThumb(result, shareData);
        }
    };

    /**
     * Returns the same target instance on every call, so repeated loads for this view go to one
     * target.
     */
    public ITarget getAvatar() {
        return this.avatarTarget;
    }

    public ITarget getThumb() {
        return this.thumbTarget;
    }
}
