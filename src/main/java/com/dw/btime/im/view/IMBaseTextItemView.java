/*
 * Renders one text chat row: linkified message content, the sender's name with an optional
 * baby-age suffix, an avatar, and a send-state indicator. The view is itself the image-loader
 * target for the avatar. Placeholder and error callbacks both go to loadResult with null, which
 * shows the default avatar. initViews must run before setInfo, since setInfo uses the content,
 * name and failed views without null checks. setInfo also writes the chat avatar pixel size into
 * the item's avatar data for non-service senders.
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
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * The avatar load result arrives through the ITarget methods at the end of this class.
 */
public class IMBaseTextItemView extends RelativeLayout implements ITarget<Drawable> {
    protected MonitorTextView mContentTv;
    protected ImageView mUserAvatar;
    protected ImageView mFailedIv;
    protected TextView mNameTv;
    protected ProgressBar mProgressBar;
    protected OnMessageOpListener mListener;
    /**
     * When true, the baby-age suffix is never shown, whatever the room setting is.
     */
    private boolean needHideBirth;
    /**
     * Reset at the start of each setInfo; while true, setAvatar ignores loaded bitmaps.
     */
    protected boolean mIsService = false;
    private boolean isRealService = false;

    /**
     * Captured per bind so the listeners created once in initViews report the current message;
     * they are protected so subclasses can read them.
     */
    protected long mMsgId;
    protected long mUid;
    protected int mLocalId;

    public IMBaseTextItemView(Context context) {
        super(context);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * mProgressBar is not looked up here, so it stays null unless a subclass assigns it, and until
     * then setProgressBarState does nothing.
     */
    protected void initViews() {
        mUserAvatar = (ImageView) findViewById(R.id.head_iv);
        mContentTv = (MonitorTextView) findViewById(R.id.content_tv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mFailedIv = (ImageView) findViewById(R.id.failed_iv);
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onResend(mLocalId, false);
                }
            }
        });

        // Only a long press is handled on the content text; returning true consumes it.
        mContentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                return true;
            }
        });

        mUserAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });

        mUserAvatar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });
    }

    /**
     * GONE collapses the spinner's space, unlike the INVISIBLE used by the share row.
     */
    protected void setProgressBarState(boolean start) {
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(start ? VISIBLE : GONE);
    }

    /**
     * A null or empty string leaves the previous text in place, whereas setInfo clears it.
     */
    public void setContent(String raw) {
        if (mContentTv == null)
            return;
        if (!TextUtils.isEmpty(raw)) {
            mContentTv.setBTText(raw);
        }
    }

    /**
     * The mine argument only selects the clickable-span style; the name and service decisions use
     * mine2, which is computed from the logged-in uid.
     */
    public void setInfo(ImMessageItem item, boolean mine) {
        if (item != null) {
            setProgressBarState(false);
            mIsService = false;
            mUid = item.uid;
            mMsgId = item.mid;
            mLocalId = item.localId;
            if (!TextUtils.isEmpty(item.content)) {
                // Any exception thrown while formatting or linking is printed and swallowed, so
                // the text may be left with only some of its links.
                try {
                    mContentTv.setBTText(item.content);
                    Linkify.addLinks(mContentTv, RegexUtils.EMAIL_ADDRESS, null, null, null);
                    // Web URL matches that contain Chinese characters are rejected, so such text
                    // stays unlinked.
                    Linkify.addLinks(mContentTv, RegexUtils.WEB_URL, null, new Linkify.MatchFilter() {
                        @Override
                        public boolean acceptMatch(CharSequence s, int start, int end) {
                            return !RegexUtils.isContainChinese(s.subSequence(start, end).toString());
                        }
                    }, null);
                    Linkify.addLinks(mContentTv, RegexUtils.PHONE, null, null, null);
                    Linkify.addLinks(mContentTv, RegexUtils.IP_ADDRESS, null, null, null);
                    // A movement method is needed for link spans to receive taps; a highlight
                    // color of 0 removes the tinted background on press.
                    BTMovementMethod btLinkMovementMethod = BTMovementMethod.getInstance();
                    mContentTv.setMovementMethod(btLinkMovementMethod);
                    mContentTv.setHighlightColor(0);
                    // Runs last, after every Linkify pass and the movement method are in place.
                    if (mine)
                        IMUtils.replaceWithBTClickableSpanMe(mContentTv);
                    else
                        IMUtils.replaceWithBTClickableSpan(mContentTv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mContentTv.setText("");
            }
            boolean mine2 = false;
            if (item.uid == BTEngine.singleton().getUserMgr().getUID())
                mine2 = true;
            if (item.convertType == 2 && !mine2) {
                mNameTv.setVisibility(View.VISIBLE);
                mNameTv.setText(getResources().getString(R.string.str_im_service));
                mIsService = true;
                // Same rule as the share row: a positive uid other than 13000 selects the real
                // service avatar, and any other uid selects the robot avatar.
                isRealService = item.uid > 0
                        && item.uid != 13000L;
            } else if (item.convertType != 0 && !mine2 && item.userItem != null) {
                // The avatar display size is written in both non-service branches, but not when
                // the sender is shown as the service.
                if (item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    mNameTv.setVisibility(View.VISIBLE);
                    boolean showBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                    // The suffix needs the room setting to equal 1, a birth date to be present and
                    // needHideBirth to be false.
                    if (showBirth && item.userItem.babyBirth != null && !needHideBirth) {
                        String babyBirthStr = BTDateUtils.getBabyAgeInChatList(getContext(), item.userItem.babyBirth, item.userItem.babyType);
                        if (!TextUtils.isEmpty(babyBirthStr)) {
                            babyBirthStr = getResources().getString(R.string.str_im_room_baby_birth, babyBirthStr);
                        }
                        String nameInfo = item.userItem.nickName + babyBirthStr;
                        int nameLen = item.userItem.nickName.length();
                        int nameInfoLen = nameInfo.length();
                        SpannableStringBuilder textBulider = new SpannableStringBuilder(nameInfo);
                        // For example, nickname "Bo" with a 6-character suffix colors [0,2) as the
                        // name and [2,8) as the birth.
                        textBulider.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)), 0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textBulider.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)), nameLen, nameInfoLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNameTv.setText(textBulider);
                    } else {
                        mNameTv.setText(item.userItem.nickName);
                    }
                } else {
                    mNameTv.setVisibility(View.GONE);
                }
            } else {
                mNameTv.setVisibility(View.GONE);
                if (item.userItem != null && item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
            }

            // Resets the avatar before the loader calls back, so a reused row does not show the
            // previous sender.
            setAvatar(null);

            // Status 3 outside the failed list shows the failed icon. Otherwise the icon is
            // hidden, and the spinner shows for any status except 2. For example, status 1 shows
            // the spinner if one exists, and status 2 shows neither.
            if (!item.isInFailedList && item.status == 3) {
                setProgressBarState(false);
                mFailedIv.setVisibility(View.VISIBLE);
            } else {
                mFailedIv.setVisibility(View.GONE);
                if (item.status != 2) {
                    setProgressBarState(true);
                } else {
                    setProgressBarState(false);
                }
            }
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (mUserAvatar == null) return;
        if (mIsService) {
            mUserAvatar.setImageResource(isRealService ? R.drawable.ic_im_avatar_service : R.drawable.ic_im_avatar_service_robot);
        } else {
            if (bitmap == null) {
                mUserAvatar.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                mUserAvatar.setImageBitmap(bitmap);
            }
        }
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * The placeholder drawable is ignored; the default avatar is shown instead.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int source) {
        loadResult(null, source);
    }

    @Override
    public void loadError(Drawable errorDrawable, int source) {
        loadResult(null, source);
    }

    /**
     * Only a BitmapDrawable's bitmap is used; any other drawable, or null, gives the default or
     * service avatar.
     */
    @Override
    public void loadResult(Drawable drawable, int source) {
        if (drawable instanceof BitmapDrawable) {
            setAvatar(((BitmapDrawable) drawable).getBitmap());
        } else {
            setAvatar(null);
        }
    }
}
