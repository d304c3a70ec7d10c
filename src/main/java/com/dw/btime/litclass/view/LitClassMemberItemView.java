/*
 * Renders one row of a class member list for a teacher, a parent or a student. After inflation,
 * the view caches the avatar size and finds its child views. The setInfo overload that matches the
 * item type then fills the name, the "own" flag and an info line built from visit count and time.
 * The view is also the image loader's target, so a loaded avatar, a placeholder or an error all go
 * through loadResult to setAvatar. A null or failed image falls back to the default avatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * Implements ITarget so the image loader can deliver the avatar drawable straight to this row.
 */
public class LitClassMemberItemView extends RelativeLayout implements ITarget<Drawable> {
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView ownFlagView;
    private MonitorTextView infoView;
    private ImageView lineView;
    private int avatarWidth;
    private int avatarHeight;
    
    public LitClassMemberItemView(Context context) {
        super(context);
    }

    public LitClassMemberItemView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * The avatar size is read here and used by setAvatarWH. A setInfo call before inflation
     * finishes would hit null child views and a zero default size.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_member_item_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_member_item_avatar_height);
        avatarView = (ImageView) this.findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) this.findViewById(R.id.name_tv);
        ownFlagView = (MonitorTextView) this.findViewById(R.id.own_flag);
        infoView = (MonitorTextView) this.findViewById(R.id.info_tv);
        lineView = (ImageView) this.findViewById(R.id.line);
    }

    /**
     * Fills the row for a teacher. The info line is built from up to two parts: the visit count,
     * and an arrival time. A spacer string is placed between the parts only when both are present.
     */
    public void setInfo(TeacherItem teacher) {
        if (teacher != null) {
            setAvatarWH(teacher.avatarItem);
            // The divider is shown inversely to teacher.visible: true hides the line, false shows
            // it.
            lineView.setVisibility(teacher.visible ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(teacher.name)) {
                nameView.setBTText(getResources().getString(R.string.str_lit_class_teacher_format, teacher.name));
            } else {
                nameView.setText("");
            }
            // The row belongs to the signed-in user when the engine's current UID equals the
            // teacher's uid.
            boolean own = BTEngine.singleton().getUserMgr().getUID() == teacher.uid;
            if (own) {
                ownFlagView.setVisibility(View.VISIBLE);
            } else {
                ownFlagView.setVisibility(View.GONE);
            }
            // For example, visitNum 3 with visitTime set gives "count + spacer + come-time label +
            // MM-dd HH:mm". With visitNum 0 and no visitTime on another user's row, the builder
            // stays empty.
            StringBuilder builder = new StringBuilder();
            if (teacher.visitNum > 0) {
                builder.append(getResources().getString(R.string.str_lit_class_member_visit_num_format, teacher.visitNum));
            }
            if (own) {
                if (builder.length() > 0) {
                    builder.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                builder.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                // For the user's own row, the shown time is the current clock rather than
                // teacher.visitTime. As a result, the own row always has some info text.
                builder.append(DateUtils.getDateFormat(System.currentTimeMillis(), "MM-dd HH:mm"));
            } else {
                if (teacher.visitTime != null) {
                    if (builder.length() > 0) {
                        builder.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                    }
                    builder.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                    builder.append(DateUtils.getDateFormat(teacher.visitTime.getTime(), "MM-dd HH:mm"));
                }
            }
            // An empty builder falls back to the "not arrived" string, set through plain setText
            // rather than setBTText.
            if (!TextUtils.isEmpty(builder)) {
                infoView.setBTText(builder);
            } else {
                builder.append(getResources().getString(R.string.invite_parent_not_arrival));
                infoView.setText(builder);
            }
        }
    }

    /**
     * Fills the row for a parent. The avatar size and the divider line are not touched here, so
     * they keep whatever a previous bind set on this view.
     */
    public void setInfo(ParentItem parent) {
        if (parent != null) {
            if (!TextUtils.isEmpty(parent.nickName)) {
                nameView.setBTText(parent.nickName);
            } else {
                nameView.setText("");
            }
            boolean own = BTEngine.singleton().getUserMgr().getUID() == parent.uid;
            if (own) {
                ownFlagView.setVisibility(View.VISIBLE);
            } else {
                ownFlagView.setVisibility(View.GONE);
            }
            StringBuilder builder = new StringBuilder();
            if (parent.visitNum > 0) {
                builder.append(getResources().getString(R.string.str_lit_class_member_visit_num_format, parent.visitNum));
            }
            // The parent time has no come-time label; only the formatted MM-dd HH:mm date is
            // appended. An empty result clears the info text.
            if (parent.visitTime != null) {
                if (builder.length() > 0) {
                    builder.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                builder.append(DateUtils.getDateFormat(parent.visitTime.getTime(), "MM-dd HH:mm"));
            }

            if (!TextUtils.isEmpty(builder)) {
                infoView.setBTText(builder);
            } else {
                infoView.setText("");
            }
        }
    }

    /**
     * Fills the row for a student. The own flag is always hidden and the divider always shown,
     * because the current user is never compared with a student.
     */
    public void setInfo(StudentItem student) {
        if (student != null) {
            ownFlagView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);

            setAvatarWH(student.avatarItem);
            if (!TextUtils.isEmpty(student.name)) {
                nameView.setBTText(student.name);
            } else {
                nameView.setBTText("");
            }

            // With parents present, parentsJson is passed as a second format argument when
            // non-empty. Otherwise the shorter format with the count alone is used. A parentNum of
            // 0 or less clears the info line.
            if (student.parentNum > 0) {
                String text = null;
                if (!TextUtils.isEmpty(student.parentsJson)) {
                    text = getResources().getString(R.string.str_lit_class_member_relative_format, student.parentNum, student.parentsJson);
                } else {
                    text = getResources().getString(R.string.str_lit_class_member_relative_format1, student.parentNum);
                }
                if (!TextUtils.isEmpty(text)) {
                    infoView.setBTText(text);
                } else {
                    infoView.setText("");
                }
            } else {
                infoView.setText("");
            }
        }
    }

    /**
     * Only fills in a display size that is still unset (0 or negative), so a size already chosen
     * elsewhere for the FileItem is kept. A null item is ignored.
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

    /**
     * A null drawable shows the default avatar resource. This is the path taken by placeholders
     * and load errors.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarView == null)
            return;
        if (drawable == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    public void setDefAvatar(int resId) {
        if (avatarView == null) {
            return;
        }
        avatarView.setImageResource(resId);
    }

    /**
     * Placeholder and error drawables are both ignored: each is turned into loadResult(null), so
     * the default avatar appears in either case.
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
