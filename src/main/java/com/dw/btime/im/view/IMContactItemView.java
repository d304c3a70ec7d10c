/*
 * Renders one IM contact-list row for either a contact or a room, and acts as the image-loader
 * target for that row's avatar. Either setInfo overload fills the name, description and divider,
 * and records whether the row is a room or a service account. setThumb reads those two flags
 * later, so setInfo has to run before the loader delivers a result. Every loader callback ends in
 * setThumb, which shows the bitmap or a fallback image. The search setters pass the text views to
 * IMUtils to redraw the name and description for a query.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.im.IMUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class IMContactItemView extends LinearLayout implements ITarget<Drawable> {
    private ImageView avatarView;
    private MonitorTextView nickNameView;
    private MonitorTextView  desView;
    private ImageView lineView;
    private View contentView;
    /**
     * Copied from the contact item and forced false for rooms; when true, setThumb ignores any
     * bitmap and shows the service icon.
     */
    private boolean isService = false;
    /**
     * True after setInfo(IMRoomItem) and false after setInfo(IMContactItem); it picks the room or
     * contact fallback when no bitmap arrives.
     */
    private boolean isRoom;
    public IMContactItemView(Context context) {
        super(context);
    }

    public IMContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once here. setInfo assumes inflation has finished; only
        // setThumb and the search setters check for null.
        avatarView = findViewById(R.id.avatar);
        desView = findViewById(R.id.des);
        nickNameView= findViewById(R.id.nick_name);
        lineView = findViewById(R.id.line);
        contentView = findViewById(R.id.content);
    }
    public void setInfo(IMContactItem info) {
        if (info != null) {
            // Both flags are reset before the hidden check, so a row last used for a room or
            // service entry does not keep that avatar fallback.
            isRoom=false;
            isService = info.isService;
            // A relative that is not visible collapses the content and returns early, leaving
            // text, divider and avatar descriptor unchanged.
            if (!info.visible && info.relative) {
                contentView.setVisibility(GONE);
                return;
            }
            // Needed so that a row collapsed by an earlier call is shown again.
            contentView.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(info.nickname)) {
                nickNameView.setBTTextSmall(info.nickname);
            } else {
                nickNameView.setText("");
            }

            if (!TextUtils.isEmpty(info.description)) {
                // Middle-ellipsizes the description to 120 dp as measured with desView's paint, so
                // both its start and its end stay readable.
                CharSequence csd = TextUtils.ellipsize(info.description, desView.getPaint(),
                        ScreenUtils.dp2px(getContext(), 120.0f), TextUtils.TruncateAt.MIDDLE);
                desView.setBTTextSmall(csd);
            } else {
                desView.setText("");
            }

            // The last row gets a full-width divider; other rows indent it from the left by
            // contact_line_padding.
            if (info.last) {
                lineView.setPadding(0, 0, 0, 0);
            } else {
                lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_line_padding),
                        0, 0, 0);
            }

            // Only writes the square-avatar flags and the head size in pixels onto the item's
            // avatar descriptor; this view requests no image here.
            if (info.avatarItem != null) {
                info.avatarItem.isAvatar = true;
                info.avatarItem.isSquare = true;
                info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                info.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }

    public void setContactSearchTv(String name,IMContactItem info){
        if(nickNameView == null ||info == null){
            return;
        }
        // An empty query leaves the texts set by setInfo unchanged.
        if(TextUtils.isEmpty( name))return;
        IMUtils.setIMSearchTv(nickNameView,desView,name,info.nickname,info.description,info.canAdd);

    }
    public void setRoomSearchTv(String name,IMRoomItem info){
        if(nickNameView == null){
            return;
        }
        if(TextUtils.isEmpty( name))return;
        IMUtils.setIMSearchTv(nickNameView,null,name,info.name,null, info.canAdd);

    }
    /**
     * Unlike the contact overload, this has no hidden case and shows the description without
     * ellipsizing.
     */
    public void setInfo(IMRoomItem info) {
        if (info != null) {
            isRoom = true;
            isService = false;
            if (!TextUtils.isEmpty(info.name)) {
                nickNameView.setBTTextSmall(info.name);
            } else {
                nickNameView.setText("");
            }

            if (!TextUtils.isEmpty(info.description)) {
                desView.setBTTextSmall(info.description);
            } else {
                desView.setText("");
            }

            if (info.last) {
                lineView.setPadding(0, 0, 0, 0);
            } else {
                lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_line_padding),
                        0, 0, 0);
            }
            if(info.avatarItem != null) {
                info.avatarItem.isAvatar =true;
                info.avatarItem.isSquare = true;
                info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                info.avatarItem.displayHeight= getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }
    public void setThumb(Bitmap bitmap) {
        if (avatarView == null) return;
        // Order of choice: the service icon regardless of the bitmap, then the bitmap, then a
        // plain thumb_color fill for rooms or the default relative face for contacts.
        if (isService) {
            avatarView.setImageResource(R.drawable.ic_im_avatar_service);
        } else {
            if (bitmap == null) {
                if(isRoom ){
                    avatarView.setImageResource(R.color.thumb_color);
                }else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int from) {
        // Placeholders and errors both pass null into loadResult, so the row shows its own
        // fallback avatar rather than the loader's drawable.
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable drawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Drawable drawable, int from) {
        // Only a BitmapDrawable's bitmap is used; any other drawable type is treated as no image.
        if(drawable instanceof BitmapDrawable) {
            setThumb(((BitmapDrawable) drawable).getBitmap());
        } else {
            setThumb(null);
        }
    }
}
