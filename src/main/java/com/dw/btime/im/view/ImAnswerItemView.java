/*
 * Binds one chat message to a row view. setInfo copies the message's ids, renders its HTML
 * content, decides how the name line reads, sets whether the failure icon shows and sizes the
 * sender's avatar item. The view is also the image loader's target, so placeholder, error and
 * result callbacks all end in setAvatar, which draws a service icon, a default icon or the bitmap.
 * Click and long-click handlers set up in onFinishInflate report to the OnMessageOpListener with
 * the ids stored by the latest setInfo. Both setListener and setInfo must have run for a callback
 * to reach a listener with the right message.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class ImAnswerItemView extends RelativeLayout implements ITarget<Drawable> {
    private ImageView avatarView;
    private MonitorTextView contentView;
    private TextView nameView;
    private ImageView failedView;
    private OnMessageOpListener listener;
    /**
     * Ids copied from the most recently bound message. The handlers read these fields when the
     * event fires, not when they are attached, so each callback carries the ids of the latest
     * bind.
     */
    private long userId;
    private long msgId;
    private int localId;
    /**
     * Set through setNeedHideBirth. When true, the baby-age suffix is left off the name even if
     * the room enables it. It is read only inside setInfo, so a change takes effect on the next
     * bind.
     */
    private boolean hideBirth;
    /**
     * setInfo resets isService to false and sets it to true only in its convertType 2 branch;
     * while it is true, setAvatar ignores any bitmap. isHumanService is written only in that
     * branch and chooses between the two service icons.
     */
    private boolean isService = false;
    private boolean isHumanService = false;
    public ImAnswerItemView(Context context) {
        super(context);
    }

    public ImAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImAnswerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The inflated layout must contain all four ids: the listener setup below dereferences
        // each view, and setInfo uses them without null checks.
        super.onFinishInflate();
        avatarView = findViewById(R.id.head_iv);
        contentView = findViewById(R.id.content_tv);
        nameView = findViewById(R.id.name_tv);
        failedView = findViewById(R.id.failed_iv);
        // Resend is reported by localId, not by msgId.
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResend(localId, false);
                }
            }
        });

        // Returning true consumes the long press, so normal click handling does not also fire for
        // the same touch.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onContentLongClick(msgId, userId);
                }
                return true;
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(userId);
                }
            }
        });

        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onAvatarLongClick(userId);
                }
                return true;
            }
        });
    }

    /**
     * A null item does nothing and leaves the previous contents in place.
     */
    public void setInfo(ImMessageItem item, BTMovementMethod movementMethod) {
        if (item != null) {
            // Replaces any bitmap from a previous bind with a fallback icon before the new
            // sender's avatar is delivered through loadResult.
            setAvatar(null);
            isService = false;
            userId = item.uid;
            msgId = item.mid;
            localId = item.localId;
            // Empty or null content clears the text instead of being parsed. Otherwise the HTML
            // becomes spans, and IMUtils then processes the view's text with this message id, so
            // it must run after setBTText.
            if (!TextUtils.isEmpty(item.content)) {
                contentView.setBTText(Html.fromHtml(item.content));
                IMUtils.replaceWithBTURLSpanAndId(contentView, item.mid);
            } else {
                contentView.setText("");
            }
            // Applied on every bind, including empty text, so link spans in the current text
            // respond to taps.
            contentView.setMovementMethod(movementMethod);
            // The name line depends on convertType and sender. convertType 2 from another user
            // shows the service label. Any other non-zero convertType from another user shows the
            // nickname. convertType 0, or the user's own message, hides it.
            boolean isSelf = item.uid == BTEngine.singleton().getUserMgr().getUID();
            if (item.convertType == 2 && !isSelf) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(getResources().getString(R.string.str_im_service));
                isService = true;
                // uid 13000 is the robot service account
                isHumanService = item.uid > 0 && item.uid != 13000L;
            } else if (item.convertType != 0 && !isSelf) {
                if (item.userItem != null) {
                    if(item.userItem.avatarItem != null){
                        // Writes the chat avatar dimensions into the message's avatar item, which
                        // changes the caller's model object.
                        item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                    }
                    if (!TextUtils.isEmpty(item.userItem.nickName)) {
                        nameView.setVisibility(View.VISIBLE);
                        // The birth suffix appears only when the room setting equals 1, the user
                        // has a birth date and hideBirth is false.
                        boolean showBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                        if (showBirth && item.userItem.babyBirth != null && !hideBirth) {
                            String details = BTDateUtils.getBabyAgeInChatList(getContext(), item.userItem.babyBirth, item.userItem.babyType);
                            if (!TextUtils.isEmpty(details)) {
                                details = getResources().getString(R.string.str_im_room_baby_birth, details);
                            }
                            // Example: nickname "Mia" has length 3, so s = 3; the name color
                            // covers [0,3) and the birth color covers [3,e). If details is empty,
                            // no format string is applied, e equals s and the second span covers
                            // an empty range.
                            String fullDesc = item.userItem.nickName + details;
                            int s = item.userItem.nickName.length();
                            int e = fullDesc.length();
                            SpannableStringBuilder ssb = new SpannableStringBuilder(fullDesc);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name));
                            ssb.setSpan(foregroundColorSpan, 0, s, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth));
                            ssb.setSpan(foregroundColorSpan, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            nameView.setText(ssb);
                        } else {
                            nameView.setText(item.userItem.nickName);
                        }
                    } else {
                        nameView.setVisibility(View.GONE);
                    }
                } else {
                    nameView.setVisibility(View.GONE);
                }
            } else {
                nameView.setVisibility(View.GONE);
                if (item.userItem != null && item.userItem.avatarItem != null)
                {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
            }
            // The failed icon shows only for status 3 when isInFailedList is false. Every other
            // case hides it, which also resets a reused row.
            if (!item.isInFailedList && item.status == 3) {
                failedView.setVisibility(View.VISIBLE);
            } else {
                failedView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnMessageOpListener listener) {
        this.listener = listener;
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) return;
        // A service message always draws one of the two service icons and ignores the bitmap.
        // Otherwise a null bitmap falls back to the default avatar.
        if (isService)
            avatarView.setImageResource(isHumanService ? R.drawable.ic_im_avatar_service : R.drawable.ic_im_avatar_service_robot);
        else if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    public void setNeedHideBirth(boolean hide) {
        this.hideBirth = hide;
    }

    /**
     * The placeholder drawable is discarded and null is passed on, so the row shows setAvatar's
     * fallback icon.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int errorState) {
        loadResult(null, errorState);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorState) {
        // The error drawable is discarded the same way, giving the same fallback as a missing
        // image.
        loadResult(null, errorState);
    }

    @Override
    public void loadResult(Drawable drawable, int errorState) {
        // Only a BitmapDrawable carries a bitmap that setAvatar can use; any other drawable type
        // falls back like a failed load.
        if (drawable instanceof BitmapDrawable) {
            setAvatar(((BitmapDrawable) drawable).getBitmap());
        } else {
            setAvatar(null);
        }
    }
}
