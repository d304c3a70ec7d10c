/*
 * Binds one device row for choosing a camera. The row shows an arrow or a selection mark depending
 * on the item's from value, the screen name or a default name, the avatar, a bottom divider, and a
 * tip for new devices. notifyItem later refreshes only the selection mark.
 */
package com.dw.btime.hd.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HDBindInfoItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ViewUtils;

/**
 * 相机选择
 */
public class HdChooseDeviceHolder extends BaseRecyclerHolder {
    private ImageView selectFlagIv;
    private ImageView arrowFlagIv;
    private ImageView avatarIv;
    private TextView titleTv;
    private View bottomLineView;
    private MonitorTextView tipTv;
    private HDBindInfoItem item;
    public static int getLayoutId(){
        return R.layout.item_hd_device;
    }

    public HdChooseDeviceHolder(View itemView) {
        super(itemView);
        selectFlagIv = (ImageView) itemView.findViewById(R.id.select_flag_iv);
        arrowFlagIv = (ImageView) itemView.findViewById(R.id.arrow_flag_iv);
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_view);
        tipTv = (MonitorTextView) itemView.findViewById(R.id.tv_device_tip);
    }

    /**
     * A null item returns at once and leaves the row as it was. Only from 4 shows the arrow; from
     * 3 and every other value hide it and show the mark only when the item is selected.
     */
    public void setInfo(HDBindInfoItem item,final String deviceId){
        if(item == null){
            return;
        }
        this.item = item;
        if(item.getFrom() == 4){
            ViewUtils.setViewVisible(arrowFlagIv);
            ViewUtils.setViewGone(selectFlagIv);
        }else if(item.getFrom() == 3){
            ViewUtils.setViewGone(arrowFlagIv);
            if(item.isSelected()){
                ViewUtils.setViewVisible(selectFlagIv);
            }else{
                ViewUtils.setViewGone(selectFlagIv);
            }
        } else{
            ViewUtils.setViewGone(arrowFlagIv);
            if(item.isSelected()){
                ViewUtils.setViewVisible(selectFlagIv);
            }else{
                ViewUtils.setViewGone(selectFlagIv);
            }
        }


        // The title comes from user data. Without it the default device name is shown.
        if(item.getHdUserData() != null){
            titleTv.setText(item.getHdUserData().getScreenName());
        }else{
            titleTv.setText(R.string.str_hd_ai_name);
        }

        if(item.getAvatarItem() == null){
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        }else{
            // The avatar loads straight into the ImageView, and the item view's context must be an
            // Activity because of the cast.
            ImageLoaderUtil.loadImage((Activity) itemView.getContext()
                    ,item.getAvatarItem(),avatarIv);
        }

        // The divider and the new-device tip each follow a flag on the item.
        if(item.isHasBottomLine()){
            ViewUtils.setViewVisible(bottomLineView);
        }else{
            ViewUtils.setViewGone(bottomLineView);
        }

        if(item.isNew){
            ViewUtils.setViewVisible(tipTv);
        }else{
            ViewUtils.setViewGone(tipTv);
        }

    }

    /**
     * Updates only the selection mark from the item, so a selection change does not rebind the
     * title, avatar or tip; a null item is ignored.
     */
    public void notifyItem(HDBindInfoItem item){
        if(item != null){
            if(!item.isSelected()){
                ViewUtils.setViewGone(selectFlagIv);
            }else{
                ViewUtils.setViewVisible(selectFlagIv);
            }
        }

    }

}
