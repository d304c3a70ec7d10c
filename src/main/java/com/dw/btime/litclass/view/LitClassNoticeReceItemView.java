/*
 * Renders one row of a notice or homework "received" list: a student's avatar, name, a relative or
 * remark-status line, and a time. The constructor inflates its own layout and attaches a click
 * handler on the root. setInfo decides from submitType and isActOwner whether the row is
 * selectable. Only a selectable row owned by the activity's author reports its student id to the
 * OnRemarkClickListener. The view also acts as the avatar image target, falling back to a default
 * avatar when the image is null.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class LitClassNoticeReceItemView extends LinearLayout implements ITarget<Drawable> {
    private Context context;
    private View relativeView;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView relativeTextView;
    private MonitorTextView timeView;
    private MonitorTextView remarkStatusView;

    private int avatarWidth;
    private int avatarHeight;

    /**
     * remarkId, selectable and isActOwner are set by setInfo and read later by the click handler.
     * A tap only does anything after a bind.
     */
    private View rootView;
    private long remarkId;
    private boolean selectable;
    private boolean isActOwner;
    private OnRemarkClickListener remarkListener;

    public void setRemarkListener(OnRemarkClickListener listener) {
        remarkListener = listener;
    }

    /**
     * Callback for a tap on a remarkable row; it receives the student's sid, stored in remarkId.
     */
    public interface OnRemarkClickListener {
        void onRemark(long remarkId);
    }

    /**
     * Only a Context constructor exists. The layout is inflated here with attachToRoot true, so
     * the view cannot be built from XML attributes.
     */
    public LitClassNoticeReceItemView(Context context) {
        super(context);
        this.context = context;
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.lit_class_notice_received, this, true);
        relativeView = v.findViewById(R.id.relative_view);
        rootView = findViewById(R.id.root);
        avatarView = v.findViewById(R.id.iv_avatar);
        nameView = v.findViewById(R.id.tv_student_name);
        relativeTextView = v.findViewById(R.id.tv_relative);
        timeView = v.findViewById(R.id.tv_time);
        remarkStatusView = v.findViewById(R.id.tv_remark_status);

        // All three conditions must hold, and the listener must have been set before the tap.
        // Otherwise the click is ignored.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectable && remarkListener != null
                        && isActOwner) {
                    remarkListener.onRemark(remarkId);
                }
            }
        });
    }

    /**
     * Binds a received-list row; a null item leaves the view and its click state unchanged.
     */
    public void setInfo(NoticeReceivedItem item) {
        if (item != null) {
            isActOwner = item.isActOwner;
            // Without a student id, remarkId keeps its previous value. The same applies below to
            // the name, title and time when they are empty: the old text stays.
            if (item.student != null && item.student.getSid() != null) {
                remarkId = item.student.getSid();
            }
            setAvatarWH(item.avatarItem);
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setBTText(item.name);
            }
            // Only submitType 1 combined with being the activity owner makes the row selectable
            // and shows the remark status in place of the relative line. Every other combination
            // shows the title and disables tapping.
            if (item.submitType == 1) {
                if (isActOwner) {
                    selectable = true;
                    relativeView.setVisibility(View.GONE);
                    remarkStatusView.setVisibility(View.VISIBLE);
                    // A remarkState of 0 shows the "has" status string, and any other value shows
                    // the "not" string.
                    if (item.remarkState == 0) {
                        remarkStatusView.setBTText(getResources().getString(R.string.str_homework_remark_status_has));
                    } else {
                        remarkStatusView.setBTText(getResources().getString(R.string.str_homework_remark_status_not));
                    }
                } else {
                    selectable = false;
                    relativeView.setVisibility(View.VISIBLE);
                    remarkStatusView.setVisibility(GONE);
                    if (!TextUtils.isEmpty(item.mTitle)) {
                        relativeTextView.setBTText(item.mTitle);
                    }
                }
            } else {
                selectable = false;
                relativeView.setVisibility(View.VISIBLE);
                remarkStatusView.setVisibility(GONE);
                if (!TextUtils.isEmpty(item.mTitle)) {
                    relativeTextView.setBTText(item.mTitle);
                }
            }
            // item.mTime is passed straight to the time-span helper, and the result is shown only
            // when non-empty.
            CharSequence timespan = ConfigCommonUtils.getTimeSpan(context, item.mTime);
            if (!TextUtils.isEmpty(timespan)) {
                timeView.setBTText(timespan);
            }
        }
    }

    /**
     * Fills only an unset (0 or negative) display size on the avatar item, using this list's
     * dimensions.
     */
    private void setAvatarWH(FileItem item) {
        if (item != null) {
            if (item.displayWidth <= 0) {
                item.displayWidth = avatarWidth;
            }
            if (item.displayHeight <= 0) {
                item.displayHeight = avatarHeight;
            }
        }
    }

    public void setAvatar(Drawable drawable) {
        if (avatarView == null)
            return;
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    /**
     * Placeholder and error drawables are both replaced by null, so loadResult shows the default
     * avatar for either.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int pos) {
        loadResult(null, pos);
    }

    @Override
    public void loadError(Drawable errorDrawable, int pos) {
        loadResult(null, pos);
    }

    @Override
    public void loadResult(Drawable result, int pos) {
        setAvatar(result);
    }
}
