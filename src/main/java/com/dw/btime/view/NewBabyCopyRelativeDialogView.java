/*
 * Shows up to three relative avatars from a list of RelativeInfo, using three TextViews found
 * after inflation. Each shown slot first gets a gender-based default background, then an image
 * load whose result replaces it with a converted bitmap. When there are more than three relatives,
 * the third slot shows "+N", and both its default and its loaded image get a dark oval overlay.
 * setRelativeInfos must run after onFinishInflate, which fills the slot list.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.ArrayList;
import java.util.List;

public class NewBabyCopyRelativeDialogView extends LinearLayout {

    private List<TextView> avatarViews;
    private Drawable maleDefaultDrawable;
    private Drawable femaleDefaultDrawable;

    public NewBabyCopyRelativeDialogView(Context context) {
        super(context);
    }

    public NewBabyCopyRelativeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewBabyCopyRelativeDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The slot order matches the indices 0 to 2 used by setRelativeInfos and
        // setAvatarDrawable.
        avatarViews = new ArrayList<>();
        avatarViews.add((TextView) findViewById(R.id.avatar1));
        avatarViews.add((TextView) findViewById(R.id.avatar2));
        avatarViews.add((TextView) findViewById(R.id.avatar3));

        maleDefaultDrawable = getResources().getDrawable(R.drawable.ic_relative_default_m1);
        femaleDefaultDrawable = getResources().getDrawable(R.drawable.ic_relative_default_f1);
    }

    public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
        for (int i = 0; i < avatarViews.size(); i++) {
            // All slots are hidden first, so a shorter list leaves no stale slot visible.
            avatarViews.get(i).setVisibility(GONE);
        }
        // Set before the defaults below, which check this text to decide on the overlay. For
        // example, 5 relatives give "+2", and 3 or fewer give empty text.
        avatarViews.get(2).setText(relativeInfos.size() > 3 ? "+" + (relativeInfos.size() - 3) : "");
        for (int i = 0; i < 3 && i < relativeInfos.size(); ++i) {
            avatarViews.get(i).setVisibility(VISIBLE);
            setDefaultAvatar(avatarViews.get(i), relativeInfos.get(i), i);
            CopyRelativeItem copyRelativeItem = new CopyRelativeItem(relativeInfos.get(i));
            if (copyRelativeItem.avatarItem != null) {
                copyRelativeItem.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                copyRelativeItem.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
            }
            // Effectively final copy of i, captured by the anonymous target.
            int position = i;
            setAvatarDrawable(null, position);
            SimpleITarget<Drawable> target = new SimpleITarget<Drawable>() {

                @Override
                public void loadResult(Drawable result, int percent) {
                    // Load results arrive through the target and go to the outer setAvatarDrawable
                    // for this slot.
                    setAvatarDrawable(result, position);
                }

                public void setAvatarDrawable(Drawable drawable, int position) {
                    NewBabyCopyRelativeDialogView.this.setAvatarDrawable(drawable, position);
                }
            };
            BTImageLoader.loadImage(getContext(), copyRelativeItem.avatarItem, target);
        }
    }

    public void setDefaultAvatar(TextView textView, RelativeInfo relativeInfo, int index) {
        // A gender equal to the male code string picks the male default; any other value,
        // including null, picks the female one.
        Drawable bitmapDrawable = getResources().getString(R.string.str_babyinfo_copy_relative_code_male).equals(relativeInfo.getGender()) ?
                maleDefaultDrawable : femaleDefaultDrawable;
        if (index == 2 && !TextUtils.isEmpty(avatarViews.get(index).getText())) {
            // 0x66000000 is translucent black, layered over the avatar to set off the "+N" text.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(0x66000000);
            bitmapDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, shapeDrawable});
        }
        textView.setBackground(bitmapDrawable);
    }

    private void setAvatarDrawable(Drawable drawable, int position) {
        // Null results are ignored, leaving the current background in place.
        if (drawable == null) {
            return;
        }
        if (avatarViews != null && avatarViews.size() > position) {
            try {
                // Only BitmapDrawable results are applied; any other drawable type leaves the
                // default avatar.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = DWBitmapUtils.getCircleCornerBitmap((((BitmapDrawable) drawable).getBitmap()), 0);
                    Drawable target = new BitmapDrawable(getResources(), bitmap);
                    if (position == 2 && !TextUtils.isEmpty(avatarViews.get(position).getText())) {
                        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                        shapeDrawable.getPaint().setColor(0x66000000);
                        target = new LayerDrawable(new Drawable[]{target, shapeDrawable});
                    }
                    avatarViews.get(position).setBackground(target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
