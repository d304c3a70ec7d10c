/*
 * Displays one class member row: an avatar, a display name, a nickname, a flag marking the
 * signed-in user, and a line about visits. The constructors only call super. Child views and
 * avatar sizes are bound in onFinishInflate, so the view must come from XML inflation before
 * setInfo is called. The avatar arrives through the ITarget callbacks, and placeholder or error
 * fall back to a default relative avatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class LitClassParentItemView extends RelativeLayout implements ITarget<Drawable> {
    private ImageView avatarIv;
    private MonitorTextView nameTv;
    private MonitorTextView nickTv;
    private MonitorTextView ownFlagTv;
    private MonitorTextView infoTv;

    /**
     * Zero until onFinishInflate reads the dimension resources.
     */
    private int avatarWidth;
    private int avatarHeight;

    public LitClassParentItemView(Context context) {
        super(context);
    }

    public LitClassParentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassParentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);
        avatarIv = findViewById(R.id.avatar_iv);
        nameTv = findViewById(R.id.name_tv);
        nickTv = findViewById(R.id.nick_tv);
        ownFlagTv = findViewById(R.id.own_flag);
        infoTv = findViewById(R.id.info_tv);
    }

    /**
     * A null item leaves the row unchanged.
     */
    public void setInfo(ParentItem item) {
        if (item != null) {
            setAvatarWH(item.avatarItem);
            // The name comes from rsName first, then the title ConfigUtils gives for the
            // relationship, and otherwise is cleared. Clearing to an empty string stops an earlier
            // item's name from staying visible.
            if (!TextUtils.isEmpty(item.rsName)) {
                nameTv.setBTText(item.rsName);
            } else {
                final String reTitle = ConfigUtils.getTitleByRelationship(item.relationShip);
                if (TextUtils.isEmpty(reTitle)) {
                    nameTv.setText("");
                } else {
                    nameTv.setBTText(reTitle);
                }
            }
            if (!TextUtils.isEmpty(item.nickName)) {
                nickTv.setBTText(item.nickName);
            } else {
                nickTv.setText("");
            }
            // The own-flag shows only when the signed-in user's id equals the item's uid.
            if (BTEngine.singleton().getUserMgr().getUID() == item.uid) {
                ownFlagTv.setVisibility(VISIBLE);
            } else {
                ownFlagTv.setVisibility(GONE);
            }

            // The info line joins up to two parts: a visit-count phrase when visitNum is positive,
            // then the come-time label with visitTime formatted as MM-dd HH:mm. With visitNum 0
            // and visitTime null the builder stays empty.
            final StringBuilder info = new StringBuilder();
            if (item.visitNum > 0) {
                info.append(getResources().getString(R.string.str_lit_class_member_visit_num_format, item.visitNum));
            }
            if (item.visitTime != null) {
                // A separator is added only when the count part already exists, so a line showing
                // only the time has no leading separator.
                if (info.length() > 0) {
                    info.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                info.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                info.append(DateUtils.getDateFormat(item.visitTime.getTime(), "MM-dd HH:mm"));
            }
            // An empty builder means no visit data, so the not-arrived string is shown with plain
            // setText.
            if (!TextUtils.isEmpty(info)) {
                infoTv.setBTText(info);
            } else {
                infoTv.setText(info.append(getResources().getString(R.string.invite_parent_not_arrival)));
            }
        }
    }

    /**
     * Fills only sizes that are not positive, writing into the item's FileItem and keeping sizes
     * that are already set.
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
     * A null drawable shows the default relative avatar.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarIv == null) {
            return;
        }
        if (drawable == null) {
            avatarIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarIv.setImageDrawable(drawable);
        }
    }

    /**
     * Shows the given drawable resource id directly. It is skipped when the avatar view was not
     * found.
     */
    public void setDefAvatar(int id) {
        if (avatarIv == null) {
            return;
        }
        avatarIv.setImageResource(id);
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
}
