/*
 * Binds a goods group entry in the mall home list as a single image at the card width, with its
 * height taken from the same ratio MallHomepageGoodsHolderV3 uses for the current show-type
 * switch. The constructor fixes the size and the image target; setInfo only sets the display size
 * and starts the load.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.item.MallHomeGoodsGroupItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class MallHomepageGroupHolderV3 extends BaseRecyclerHolder {
    private int cartWidth;
    private int cartHeight;
    private ITarget<Drawable> thumbTarget;

    public MallHomepageGroupHolderV3(View itemView) {
        super(itemView);
        ImageView thumb = itemView.findViewById(R.id.iv_mall_home_good_group);
        cartWidth = MallHomeHelper.getCartWidth(getContext());

        // A 300 px card width gives 300 / 0.60638297 ≈ 494 px with the switch on and 300 /
        // 0.65267175 ≈ 459 px with it off.
        if (AIFSwitch.getInstance().getBoolean("mall_home_page_goods_show_type_switch_20201111", false, true)){
            cartHeight = (int) (cartWidth / MallHomepageGoodsHolderV3.RATIO_B);
        }else {
            cartHeight = (int) (cartWidth / MallHomepageGoodsHolderV3.RATIO);
        }

        ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = cartWidth;
            layoutParams.height = cartHeight;
            thumb.setLayoutParams(layoutParams);
        }
        thumbTarget = MallUtils.createCommonTarget(thumb);
    }

    public void setInfo(MallHomeGoodsGroupItem item) {
        if (item != null) {
            FileItem fileItem = item.avatarItem;
            // Requests the image at the same size as the view; a null avatar is still passed to
            // the loader.
            if (fileItem != null) {
                fileItem.displayWidth = cartWidth;
                fileItem.displayHeight = cartHeight;
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
        }
    }
}
