/*
 * Displays one row for a student who has not received a notice or homework, with an avatar, a name
 * and either a remind button or a status label. setInfo copies the activity, class and student ids
 * from a NoticeUnreceivedItem into fields. The remind button reads those fields when it is
 * clicked, so setInfo must run before a click carries useful ids. The image loader fills the
 * avatar through the ITarget callbacks, and placeholder and error both end in the default avatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.imageloader.request.target.ITarget;

public class LitClassNoticeUnReceItemView extends RelativeLayout implements ITarget<Drawable> {
    /**
     * Filled by setInfo and read by the click handler. They start at 0, and sid is overwritten
     * only when the item has a student with a non-null sid, so otherwise the previous value stays.
     */
    private long actId, cid, sid;
    private ImageView avatarIv;
    private MonitorTextView nameTv;
    private OnRemindClickListener remindListener;
    private Button remindBtn;
    private MonitorTextView hasRemindTv;
    /**
     * These resolve during field initialisation, which runs after super(context), so
     * getResources() is already usable here; setAvatarWH uses them as fallback sizes.
     */
    private int avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
    private int avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);

    public void setRemindListener(OnRemindClickListener remindListener) {
        this.remindListener = remindListener;
    }

    public LitClassNoticeUnReceItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view, so the lookups
        // below search inside it.
        View itemLayout = layoutInflater.inflate(R.layout.lit_class_notice_unreceived, this, true);
        avatarIv = itemLayout.findViewById(R.id.iv_avatar);
        nameTv = itemLayout.findViewById(R.id.tv_student_name);
        remindBtn = itemLayout.findViewById(R.id.btn_remind);
        hasRemindTv = itemLayout.findViewById(R.id.tv_has_remind);
        remindBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindListener != null) {
                    // Always false here, which marks a single-student remind rather than a batch
                    // one.
                    remindListener.onRemind(actId, cid, sid, false);
                }
            }
        });
    }

    /**
     * A null item leaves the row unchanged. An empty name also keeps the earlier text.
     */
    public void setInfo(NoticeUnreceivedItem item) {
        if (item != null) {
            cid = item.cid;
            actId = item.actId;
            if (item.student != null) {
                if (item.student.getSid() != null) {
                    sid = item.student.getSid();
                }
            }
            setAvatarWH(item.avatarItem);
            if (!TextUtils.isEmpty(item.name)) {
                nameTv.setBTText(item.name);
            }
            // Visibility table: needShowRemind false hides both controls; remindStatus 1 shows the
            // button, or the over-deadline label when isOverDeadline is set; remindStatus 0 shows
            // the already-reminded label. Any other status leaves visibility as it was.
            if (item.needShowRemind) {
                if (item.remindStatus == 1) {
                    if (item.isOverDeadline) {
                        remindBtn.setVisibility(GONE);
                        hasRemindTv.setVisibility(VISIBLE);
                        hasRemindTv.setBTText(getResources().getString(R.string.str_homework_over_deadline));
                    } else {
                        remindBtn.setVisibility(VISIBLE);
                        hasRemindTv.setVisibility(GONE);
                    }
                } else if (item.remindStatus == 0) {
                    remindBtn.setVisibility(GONE);
                    hasRemindTv.setVisibility(VISIBLE);
                    hasRemindTv.setBTText(getResources().getString(R.string.str_notice_has_remind));
                }
            } else {
                remindBtn.setVisibility(GONE);
                hasRemindTv.setVisibility(GONE);
            }
        }
    }

    /**
     * Writes into the item's own FileItem and fills only sizes that are not positive. For example,
     * displayWidth 0 becomes avatarWidth, while an existing width of 80 is kept.
     */
    private void setAvatarWH(FileItem avatarItem) {
        if (avatarItem != null) {
            if (avatarItem.displayWidth <= 0) {
                avatarItem.displayWidth = avatarWidth;
            }
            if (avatarItem.displayHeight <= 0) {
                avatarItem.displayHeight = avatarHeight;
            }
        }
    }

    /**
     * A null drawable falls back to the default avatar resource. The method does nothing if the
     * avatar view is missing.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarIv == null) {
            return;
        }
        if (drawable == null) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarIv.setImageDrawable(drawable);
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable drawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Drawable drawable, int from) {
        setAvatar(drawable);
    }

    /**
     * Receives the ids stored from the last setInfo call, plus a flag telling batch reminds from
     * single ones.
     */
    public interface OnRemindClickListener {
        void onRemind(long actId, long cid, long sid, boolean isBatchRemind);
    }
}
