/*
 * Renders a MsgParentTaskItem as a title, a detail tag with a divider line, the baby's birth text,
 * and one inflated row per sub-task showing its title and a complete or uncomplete icon. The view
 * itself is an ITarget<Drawable>, so the image loader's placeholder, error and result callbacks
 * all end in setAvatar. A placeholder or an error shows the default avatar. Child views are only
 * looked up in onFinishInflate, so setInfo needs a view inflated from its layout. setInfo also
 * writes the avatar's display size into the item's FileItem.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.msg.MsgTaskItem;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class MsgParentTaskItemVIew extends FrameLayout implements ITarget<Drawable> {
    private TextView titleView;
    private TextView birthView;
    private TextView tagView;
    private ImageView avatarView;
    private LinearLayout subItemsLayout;
    private View lineView;
    private View tagLayout;

    public MsgParentTaskItemVIew(Context context) {
        super(context);
    }

    public MsgParentTaskItemVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgParentTaskItemVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.avatar_iv);
        titleView = findViewById(R.id.title_tv);
        birthView = findViewById(R.id.birth_tv);
        subItemsLayout = findViewById(R.id.sub_items);
        tagView = findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
        tagLayout = findViewById(R.id.tag_ll);
    }

    /**
     * A null item leaves the previously bound content on screen.
     */
    public void setInfo(MsgParentTaskItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            } else {
                titleView.setText("");
            }

            if (!TextUtils.isEmpty(item.detail)) {
                tagView.setText(item.detail);
            } else {
                tagView.setText("");
            }

            // The birth text is computed once through MsgUtils.getBirthStr and written back into
            // item.babyBirth so later binds reuse it. MsgParentTaskItem.update clears it when the
            // date changes.
            if (!TextUtils.isEmpty(item.babyBirth)) {
                birthView.setText(item.babyBirth);
            } else {
                item.babyBirth = MsgUtils.getBirthStr(getContext(), item.year, item.month, item.day);
                if (!TextUtils.isEmpty(item.babyBirth)) {
                    birthView.setText(item.babyBirth);
                } else {
                    birthView.setText("");
                }
            }

            // The tag row and its divider line are shown or hidden together, depending only on
            // whether detail is empty.
            if (TextUtils.isEmpty(item.detail)) {
                tagLayout.setVisibility(GONE);
                lineView.setVisibility(GONE);
            } else {
                tagLayout.setVisibility(VISIBLE);
                lineView.setVisibility(VISIBLE);
            }

            // The display size is filled from dimension resources only when either side is still 0
            // or negative, so a size that is already set is kept.
            if (item.avatarItem != null && (item.avatarItem.displayWidth <= 0
                    || item.avatarItem.displayHeight <= 0)) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_height);
            }
            addSubItems(item.taskItems);
        }
    }

    /**
     * Removes the old rows first, so that binding a new item does not append to the previous
     * item's rows. Null entries are skipped, and a null or empty list leaves the layout empty.
     */
    private void addSubItems(List<MsgTaskItem> items) {
        if (subItemsLayout == null) {
            return;
        }
        subItemsLayout.removeAllViews();
        if (items != null && !items.isEmpty()) {
            for (MsgTaskItem taskItem : items) {
                if (taskItem == null) {
                    continue;
                }
                View subView = createSubItemView(taskItem);
                subItemsLayout.addView(subView);
            }
        }
    }

    private View createSubItemView(final MsgTaskItem taskItem) {
        // Inflates with the parent but does not attach, so the row gets layout params from
        // subItemsLayout and addSubItems adds it explicitly.
        View subItemView = LayoutInflater.from(getContext()).inflate(R.layout.parent_task_sub_item_view,
                subItemsLayout, false);
        ImageView completeStatus = subItemView.findViewById(R.id.complete_status);
        TextView titleView = subItemView.findViewById(R.id.des_tv);

        if (!TextUtils.isEmpty(taskItem.getTitle())) {
            titleView.setText(taskItem.getTitle());
        } else {
            titleView.setText("");
        }
        // A null complete flag is shown as uncomplete.
        if (taskItem.getComplete() != null && taskItem.getComplete()) {
            completeStatus.setImageResource(R.drawable.ic_parent_task_sub_complete);
        } else {
            completeStatus.setImageResource(R.drawable.ic_parent_task_sub_uncomplete);
        }
        return subItemView;
    }

    /**
     * A null drawable falls back to the default avatar resource.
     */
    public void setAvatar(Drawable avatar) {
        if (avatarView == null) {
            return;
        }
        if (avatar == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageDrawable(avatar);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int flags) {
        loadResult(null, flags);
    }

    @Override
    public void loadError(Drawable error, int flags) {
        loadResult(null, flags);
    }

    @Override
    public void loadResult(Drawable result, int flags) {
        setAvatar(result);
    }
}
