/*
 * Binds one baby row: a round avatar, the nickname, an age text, a bottom divider, and either an
 * arrow or a selection mark. The avatar is loaded asynchronously and falls back to the default
 * avatar when there is no file, no result or a load error. The age text is worked out from the
 * birthday by one of two helpers, chosen by whether the baby data marks a pregnancy. The from
 * argument decides whether the row shows the arrow or the selection mark.
 */
package com.dw.btime.hd.adapter.holder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

public class HdBabyViewHolder extends BaseRecyclerHolder {
    private HdCircleImageView avatarIv;
    private TextView nameTv;
    private TextView ageTv;
    private ImageView selectFlagIv;
    private ImageView arrowFlagIv;
    private View bottomLineView;

    public static int getLayoutId(){
        return R.layout.item_hd_baby;
    }

    public HdBabyViewHolder(View itemView) {
        super(itemView);
        avatarIv = (HdCircleImageView) itemView.findViewById(R.id.avatar_iv);
        nameTv = (TextView) itemView.findViewById(R.id.baby_name_tv);
        ageTv = (TextView) itemView.findViewById(R.id.baby_age_tv);
        selectFlagIv = (ImageView) itemView.findViewById(R.id.select_flag_iv);
        arrowFlagIv = (ImageView) itemView.findViewById(R.id.arrow_flag_iv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_iv);
    }

    /**
     * Shows the given bitmap, or the default avatar when the bitmap is null; a null ImageView is
     * ignored.
     */
    public void setHeadIcon(ImageView headIcon,
                             Bitmap bitmap) {
        if (headIcon != null) {
            if (bitmap != null) {
                headIcon.setImageBitmap(bitmap);
            } else {
                headIcon.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    /**
     * The item must not be null. isLastItem hides the bottom divider, and from chooses between the
     * arrow and the selection mark.
     */
    public void setInfo(BabyItem item, boolean isLastItem, int from){
        if(isLastItem){
            ViewUtils.setViewGone(bottomLineView);
        }else{
            ViewUtils.setViewVisible(bottomLineView);
        }
        final FileItem fileItem = item.getAvatarItem();
        if(avatarIv != null){
            if(fileItem == null){
                avatarIv.setImageResource(R.drawable.ic_default_avatar);
            }else{
                // The item view's context must be an Activity because it is cast before the load.
                // loadResult casts the result to Drawable, so any other result type would throw.
                ImageLoaderUtil.loadImage((Activity) itemView.getContext(), fileItem, new ITarget() {
                    @Override
                    public void loadResult(Object result, int policy) {
                        setDrawable((Drawable) result, policy);
                    }

                    // The placeholder and error callbacks both ignore the drawable they receive
                    // and show the default avatar.
                    @Override
                    public void loadPlaceholder(Drawable placeHolder, int policy) {
                        setHeadIcon(avatarIv, null);
                    }

                    @Override
                    public void loadError(Drawable errorDrawable, int policy) {
                        setHeadIcon(avatarIv, null);
                    }

                    public void setDrawable(Drawable drawable, int policy) {
                        if (drawable != null) {
                            avatarIv.setImageDrawable(drawable);
                        } else {
                            avatarIv.setImageResource(R.drawable.ic_default_avatar);
                        }
                    }
                });
            }
        }
        Resources resources = itemView.getContext().getResources();

        if(nameTv != null){
            nameTv.setText(item.nickName);
            nameTv.setTextColor(resources.getColor(R.color.text_normal));
        }
        if(ageTv != null){
            int ageColor = resources.getColor(R.color.text_prompt_1);
            ageTv.setTextColor(ageColor);
            String age = "";
            // Pregnancy data uses the pregnancy age helper and anything else uses the baby age
            // helper; both work from the birthday.
            if(BabyDataUtils.isPregnancy(item.babyData)){
                age = HDUtils.getHdPgntBabyAge(getContext(), item.birthday);
            }else{
                age = HDUtils.getHdBabyAge(getContext(), item.birthday);
            }
            ageTv.setText(age);
        }
        // For from 0 or 6, the arrow shows and the selection mark is made invisible, keeping its
        // space. For any other value, the arrow is made invisible and the mark follows isSelected.
        if(from == 0
                || from == 6){
            ViewUtils.setViewVisible(arrowFlagIv);
            ViewUtils.setViewInVisible(selectFlagIv);
        }else{
            ViewUtils.setViewInVisible(arrowFlagIv);
            setSelectBaby(item.isSelected);
        }
    }

    /**
     * An unselected mark is set to gone, not invisible, unlike the hidden mark in the arrow case
     * of setInfo.
     */
    public void setSelectBaby(boolean isSelected){
        if(isSelected){
            ViewUtils.setViewVisible(selectFlagIv);
        }else{
            ViewUtils.setViewGone(selectFlagIv);
        }
    }
}
