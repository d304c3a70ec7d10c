/*
 * Binds one row of a baby picker: nickname, a selected or unselected check icon, and a second line
 * with either fixed text or the baby's age. The avatar comes in later through the target from
 * getHeadIcon, and both a result and an error go to setHead. The owner picks the bottom separator
 * with setLastLine or setCommonLine.
 */
package com.dw.btime.parent.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingBabySetItem;
import com.dw.core.imageloader.request.target.ITarget;

/*********
 * 选择宝宝
 */
public class ParentingBabySetHolder extends BaseRecyclerHolder {

    /**
     * Passed to the age formatters, which produce the text under the name.
     */
    private Context context;
    public ImageView head;
    public TextView tvName;
    public ImageView ivSelect;
    public TextView tvBirth;
    public LinearLayout llParent;
    public ImageView ivBottomLine;
    public ImageView ivBottomLineMargin;
    /**
     * Set only on a non-null bind; a null item leaves this field and every view as the previous
     * bind left them.
     */
    private ParentingBabySetItem currentItem;

    public ParentingBabySetHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        head = (ImageView) itemView.findViewById(R.id.iv_head);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        tvBirth = (TextView) itemView.findViewById(R.id.tv_birth);
        llParent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        ivBottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        ivBottomLineMargin = (ImageView) itemView.findViewById(R.id.iv_bottom_line_margin);
    }

    public void setInfo(ParentingBabySetItem item) {
        if (item != null) {
            this.currentItem = item;
            if (!TextUtils.isEmpty(currentItem.nickName)) {
                tvName.setText(currentItem.nickName);
            } else {
                // Recycled rows would otherwise keep another baby's name.
                tvName.setText("");
            }
            if (currentItem.isSelected) {
                ivSelect.setImageResource(R.drawable.ic_baby_set_select);
            } else {
                ivSelect.setImageResource(R.drawable.ic_baby_set_unselect);
            }
            // Non-empty forceContent wins and no age is computed.
            if (!TextUtils.isEmpty(item.forceContent)) {
                tvBirth.setText(item.forceContent);
            } else {
                // Without a birthday the line is blanked, which also clears text left from a
                // recycled row.
                if (currentItem.birthDay != null) {
                    String birth = null;
                    // Pregnancy-type babies use the pregnancy age formatter, all others the normal
                    // baby age formatter.
                    if (BabyDataUtils.isPregnancy(currentItem.babyType)) {
                        birth = ConfigDateUtils.getPregBabyAge(context, currentItem.birthDay);
                    } else {
                        birth = ConfigDateUtils.getBabyAge(context, currentItem.birthDay);
                    }
                    // An empty formatter result also blanks the line.
                    if (!TextUtils.isEmpty(birth)) {
                        tvBirth.setText(birth);
                    } else {
                        tvBirth.setText("");
                    }
                } else {
                    tvBirth.setText("");
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so the view is reached as this.head; a null drawable shows
     * the default avatar.
     */
    public void setHead(Drawable head) {
        if (this.head != null) {
            if (head != null) {
                this.head.setImageDrawable(head);
            } else {
                this.head.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    /**
     * One target per holder, with no item check, so any result delivered to it sets this holder's
     * head view.
     */
    ITarget<Drawable> headTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int request) {
            setHead(result);
        }

        @Override
        public void loadError(Drawable errorHolder, int request) {
            setHead(null);
        }

        // Placeholders are ignored, so the current image stays until a result or an error arrives.
        @Override
        public void loadPlaceholder(Drawable placeholder, int request) {

        }
    };

    public ITarget<Drawable> getHeadIcon() {
        return headTarget;
    }

    /**
     * Shows the full bottom line and hides the margin line; setCommonLine does the reverse, so
     * exactly one of the two is visible after either call.
     */
    public void setLastLine(){
        ivBottomLineMargin.setVisibility(View.GONE);
        ivBottomLine.setVisibility(View.VISIBLE);
    }

    public void setCommonLine(){
        ivBottomLineMargin.setVisibility(View.VISIBLE);
        ivBottomLine.setVisibility(View.GONE);
    }
}
