/*
 * Renders one row of a contact picker: a selection mark, the contact's name and description, a
 * divider, and the avatar, for which this view is also the image-loader target. setInfo draws the
 * text and selection state from an IMContactItem. All loader callbacks end in setThumb, which
 * shows the bitmap or a default face. setContactSearchTv can afterwards redraw the name and
 * description through IMUtils for a search query.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.im.IMUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class IMContactSelectItemView extends LinearLayout implements ITarget<Drawable> {
    private ImageView selectView;
    private ImageView avatarView;
    private MonitorTextView nickNameView;
    private MonitorTextView desView;
    private ImageView lineView;
    private LinearLayout contentView;
    public IMContactSelectItemView(Context context) {
        super(context);
    }

    public IMContactSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMContactSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.content);
        selectView = findViewById(R.id.select_iv);
        avatarView = findViewById(R.id.avatar);
        desView = findViewById(R.id.des);
        nickNameView= findViewById(R.id.nick_name);
        lineView = findViewById(R.id.line);
    }

    public void setInfo(IMContactItem info) {
        if (info != null) {
            // A hidden relative collapses the content and returns before the selection mark, text
            // or divider are updated; the VISIBLE call below restores a row collapsed earlier.
            if (!info.visible && info.relative) {
                contentView.setVisibility(GONE);
                return;
            }
            contentView.setVisibility(VISIBLE);

            // Three mark states: selected and enabled, selected but disabled, and unselected. The
            // enable flag is read only when the item is selected.
            if (info.selected) {
                if (info.enable) {
                    selectView.setImageResource(R.drawable.ic_im_contact_selected);
                } else {
                    selectView.setImageResource(R.drawable.ic_im_contact_selected_disable);
                }

            } else {
                selectView.setImageResource(R.drawable.ic_im_contact_unselected);
            }

            if (!TextUtils.isEmpty(info.nickname)) {
                nickNameView.setBTTextSmall(info.nickname);
            } else {
                nickNameView.setText("");
            }

            // Unlike the plain contact row, the description is set here without shortening.
            if (!TextUtils.isEmpty(info.description)) {
                desView.setBTTextSmall(info.description);
            } else {
                desView.setText("");
            }

            // Rows other than the last indent the divider by contact_line_padding_select; the last
            // row spans the full width.
            if (info.last) {
                lineView.setPadding(0, 0, 0, 0);
            } else {
                lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_line_padding_select),
                        0, 0, 0);
            }
            // Only the display size in pixels is written to the avatar descriptor; the square and
            // avatar flags are not set here.
            if(info.avatarItem != null) {
                info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                info.avatarItem.displayHeight= getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        // There is no service or room case: a missing bitmap always shows the default relative
        // face.
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    public void setContactSearchTv(String name, IMContactItem info){
        if(info == null){
            return;
        }
        // An empty query keeps the texts from setInfo.
        if(TextUtils.isEmpty( name))return;
        IMUtils.setIMSearchTv(nickNameView,desView,name,info.nickname,info.description,info.canAdd);

    }


    @Override
    public void loadPlaceholder(Drawable drawable, int from) {
        // Placeholder and error both reach setThumb(null) through loadResult, which shows the
        // default face.
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable drawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Drawable drawable, int from) {
        // Drawables that are not bitmaps are treated as no image.
        if(drawable instanceof BitmapDrawable) {
            setThumb(((BitmapDrawable) drawable).getBitmap());
        } else {
            setThumb(null);
        }
    }
}
