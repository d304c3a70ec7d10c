/*
 * Displays one selectable child row with an avatar, a name and a selected or unselected check
 * icon. Child views are bound in onFinishInflate, so setInfo needs inflation first. setInfo shows
 * or hides the content block from item.open. It always overwrites the avatar FileItem's display
 * size with fixed dimension resources, unlike the other rows, which fill in only missing sizes.
 * The avatar is delivered through the ITarget callbacks, and placeholder and error fall back to
 * the default avatar.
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
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.imageloader.request.target.ITarget;

public class LitClassSelectBabyItemView extends RelativeLayout implements ITarget<Drawable> {
    private ImageView selectedIv;
    private ImageView avatarIv;
    private MonitorTextView nameTv;
    private View contentView;

    public LitClassSelectBabyItemView(Context context) {
        super(context);
    }

    public LitClassSelectBabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassSelectBabyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectedIv = findViewById(R.id.selected_iv);
        avatarIv = findViewById(R.id.avatar_iv);
        nameTv = findViewById(R.id.name_tv);
        contentView = findViewById(R.id.content);
    }

    /**
     * A null item leaves the row unchanged.
     */
    public void setInfo(StudentItem item) {
        if (item != null) {
            // When open is false the whole content block is GONE, so only the parts outside it
            // remain.
            if (item.open) {
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(item.name)) {
                nameTv.setBTText(item.name);
            } else {
                // An empty or null name is written as an empty string, so text from an earlier
                // item is cleared.
                nameTv.setBTText("");
            }

            // The size is replaced even when it is already positive, and the item's FileItem is
            // changed in place.
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);
            }

            // The check icon follows the selected flag on each call.
            if (item.selected) {
                selectedIv.setImageResource(R.drawable.ic_select_baby_selected);
            } else {
                selectedIv.setImageResource(R.drawable.ic_select_baby_unselected);
            }
        }
    }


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
}
