/*
 * Shows one baby in the list for binding to a Wi-Fi device: a round avatar, the nickname and an
 * age line. The avatar loads asynchronously. The placeholder and error callbacks show the default
 * avatar, and the result callback shows the loaded drawable, or the default if that is null. The
 * age text uses the pregnancy format or the baby format, depending on the baby data.
 */
package com.dw.btime.hd.adapter.holder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class HdWifiBabyViewHolder extends BaseRecyclerHolder {

    private HdCircleImageView avatarView;
    private TextView nameView;
    private TextView birthView;

    public static int getLayoutId() {
        return R.layout.item_hd_bind_baby;
    }

    public HdWifiBabyViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_baby_name);
        birthView = itemView.findViewById(R.id.tv_baby_birth);
    }

    /**
     * A null drawable shows ic_default_avatar, so every path of the avatar callbacks leaves some
     * image in place.
     */
    public void setHeadIcon(ImageView v, Drawable background) {
        if (v != null) {
            if (background != null) {
                v.setImageDrawable(background);
            } else {
                v.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    /**
     * item must not be null, because its avatar item is read before any check. addBottomMarging
     * gives the row a 60dp bottom margin; otherwise the margin is reset to 0, which clears any
     * margin left from an earlier bind.
     */
    public void setInfo(BabyItem item, boolean addBottomMarging) {
        //获取设置边距参数
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (addBottomMarging) {
            //尾部添加边距
            lp.bottomMargin = BTScreenUtils.dp2px(itemView.getContext(), 60);
        } else {
            if (lp.bottomMargin != 0) {
                lp.bottomMargin = 0;
            }
        }

        FileItem avatarPathItem = item.getAvatarItem();
        if (avatarView != null) {
            if (avatarPathItem == null) {
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            } else {
                // The avatar is requested at 80dp by 80dp.
                avatarPathItem.displayWidth = BTScreenUtils.dp2px(itemView.getContext(), 80);
                avatarPathItem.displayHeight = BTScreenUtils.dp2px(itemView.getContext(), 80);
                // The holder's context is cast to Activity, so the item view must have been
                // inflated with an Activity context.
                ImageLoaderUtil.loadImage((Activity) itemView.getContext(), avatarPathItem, new ITarget<Drawable>() {
                    @Override
                    public void loadResult(Drawable resource, int errCode) {
                        setAvatarDrawable(resource, errCode);
                    }

                    @Override
                    public void loadPlaceholder(Drawable placeholder, int errCode) {
                        setHeadIcon(avatarView, null);
                    }

                    @Override
                    public void loadError(Drawable errDrawable, int errCode) {
                        setHeadIcon(avatarView, null);
                    }

                    public void setAvatarDrawable(Drawable resource, int errCode) {
                        setHeadIcon(avatarView, resource);
                    }
                });
            }
        }

        Resources r = itemView.getContext().getResources();
        if (nameView != null) {
            nameView.setText(item.nickName);
        }

        if (birthView != null) {
            birthView.setTextColor(r.getColor(R.color.text_prompt_1));
            // The pregnancy check on babyData decides whether the birthday is shown with
            // getHdPgntBabyAge or getHdBabyAge. The text color is set to text_prompt_1 on every
            // bind.
            if (BabyDataUtils.isPregnancy(item.babyData)) {
                birthView.setText(HDUtils.getHdPgntBabyAge(getContext(), item.birthday));
            } else {
                birthView.setText(HDUtils.getHdBabyAge(getContext(), item.birthday));
            }
        }
    }
}
