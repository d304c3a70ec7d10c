/*
 * Card that shows an avatar, a status line with an optional time, a week text, stature and weight
 * values, a hint text and an edit button. The constructor inflates view_pgnt_baby_info into this
 * layout and caches its child views. Callers then push values through the setters, which write
 * straight into those cached views. The card holds no state of its own beyond the view references.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.OutOfMemoryException;

public class PgntBabyInfoView extends LinearLayout {
    private ImageView avatarImage;
    private TextView statusTv;
    private TextView statusTimeTv;
    private TextView pregWeekTv;
    private TextView statureTv;
    private TextView weightTv;
    private LinearLayout weightContainer;
    private LinearLayout lengthContainer;
    private View editView;
    private TextView topHipTv;

    public PgntBabyInfoView(Context context) {
        this(context, null);
    }

    public PgntBabyInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntBabyInfoView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's views directly as children, so the
        // orientation and gravity set below apply to them.
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_baby_info,
                this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.icon_pregnant_background);
        int padding = BTScreenUtils.dp2px(context, 12);
        // 12dp padding on the left, top and bottom, and 8dp on the right.
        setPadding(padding, padding, BTScreenUtils.dp2px(context, 8), padding);
        avatarImage = (ImageView) findViewById(R.id.img_baby_info_avatar);
        statusTv = (TextView) findViewById(R.id.tv_baby_info_status);
        statusTimeTv = (TextView) findViewById(R.id.tv_preg_day);
        pregWeekTv = (TextView) findViewById(R.id.preg_week);
        statureTv = (TextView) findViewById(R.id.tv_baby_info_stature);
        weightTv = (TextView) findViewById(R.id.tv_baby_info_weight);
        weightContainer = (LinearLayout) findViewById(R.id.weight_container);
        lengthContainer = (LinearLayout) findViewById(R.id.length_container);
        editView = findViewById(R.id.iv_edit);
        topHipTv = (TextView) findViewById(R.id.tv_top_hip);
    }

    /**
     * The listener goes to the edit icon only, not to the whole card.
     */
    public void setEditOnClickListener(View.OnClickListener onClickListener) {
        editView.setOnClickListener(onClickListener);
    }

    public void setPgntStatus(int res){
        // Takes a string resource id; the String overload below sets literal text. The null checks
        // skip views that the inflated layout did not provide.
        if(statusTv != null){
            statusTv.setText(res);
        }
    }

    public void setPgntStatus(String text){
        if(statusTv != null){
            statusTv.setText(text);
        }
    }

    public void setPgntStatusTimeVisible(boolean visible) {
        if (visible) {
            IdeaViewUtils.setViewVisible(statusTimeTv);
        } else {
            // Gone removes the time text from the layout, unlike the container setters below,
            // which keep the space by using INVISIBLE.
            IdeaViewUtils.setViewGone(statusTimeTv);
        }
    }

    public void setPgntEditImageVisible(boolean visible) {
        if (visible) {
            IdeaViewUtils.setViewVisible(editView);
        } else {
            IdeaViewUtils.setViewGone(editView);
        }
    }

    public void setPgntStatusTime(String time) {
        if(statusTimeTv != null){
            statusTimeTv.setText(time);
        }
    }

    public void setPregWeek(String week) {
        if(pregWeekTv != null){
            pregWeekTv.setText(week);
        }

    }

    public void setStature(String stature) {
        if(statureTv != null){
            statureTv.setText(stature);
        }
    }

    public void setWeight(String weight) {
        if(weightTv != null){
            weightTv.setText(weight);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if(avatarImage != null){
            // A non-null bitmap is replaced by the result of DWBitmapUtils.getCircleCornerBitmap
            // before display. If that call throws OutOfMemoryException, or the bitmap is null, the
            // default placeholder drawable is shown instead.
            if(bitmap != null){
                try {
                    bitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                    avatarImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                }
            }else{
                avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
            }
        }
    }

    public void setTopHipText(String hip) {
        if (topHipTv != null) {
            topHipTv.setText(hip);
        }
    }

    /**
     * Exposes the avatar view so callers can load images into it directly.
     */
    public ImageView getAvatarImage() {
        return avatarImage;
    }

    public void setWeightContainerVisible(boolean visible){
        // INVISIBLE keeps the weight block's space in the row, so the neighbouring views do not
        // shift.
        weightContainer.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
    }

    public void setLengthContainerVisible(boolean visible){
        // Same as for the weight block: hidden but still taking up space.
        lengthContainer.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
    }
}
