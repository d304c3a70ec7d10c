/*
 * Builds the flat row list for the "more" screen from groups of SelfButtonDTOs, and supplies a
 * fixed set of local button groups plus an icon preloader for cloud groups. buildCloudButtonGroups
 * appends each non-empty group to the caller's list, opening it with a group divider (type 2) and
 * placing item dividers (type 3) between buttons; each button becomes a BTMoreButtonItem of item
 * type 1. isOldButtonType lists the type codes that BTMoreButtonItem treats as fixed buttons,
 * which skip remind-time tracking.
 */
package com.dw.btime.config.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.DividerItem;
import com.dw.btime.config.R;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.engine.DownloadMgr;

import java.util.ArrayList;
import java.util.List;

public class BTMoreHelper {
    /**
     * Appends to the caller's list and does not clear it. Example: one group of two buttons yields
     * divider(2), button, divider(3), button, then a closing divider(2).
     */
    public void buildCloudButtonGroups(List<BaseItem> items, List<SelfButtonGroupDTO> buttonGroupDTOS) {
        if (buttonGroupDTOS != null && !buttonGroupDTOS.isEmpty()) {
            for (int i = 0; i < buttonGroupDTOS.size(); i++) {
                SelfButtonGroupDTO buttonGroupDTO = buttonGroupDTOS.get(i);
                if (null != buttonGroupDTO) {
                    List<BaseItem> groupItems = buildButtonGroupItems(buttonGroupDTO);
                    if (null != groupItems) {
                        items.addAll(groupItems);
                    }
                }
            }
        }

        // The check counts every row in the list, including rows that were there before the call,
        // so the closing divider is added whenever the list has more than one row.
        if (items.size() > 1) {
            DividerItem divider = new DividerItem(2);
            items.add(divider);
        }
    }

    private List<BaseItem> buildButtonGroupItems(SelfButtonGroupDTO buttonGroupDTO) {
        List<SelfButtonDTO> buttonDTOS = buttonGroupDTO.getButtonDTOS();
        if (null == buttonDTOS || buttonDTOS.isEmpty()) {
            // A null result tells the caller to skip the group, so an empty group adds no divider.
            return null;
        }

        List<BaseItem> items = new ArrayList<>();
        items.add(new DividerItem(2));
        for (int i = 0; i < buttonDTOS.size(); i++) {
            SelfButtonDTO buttonDTO = buttonDTOS.get(i);
            if (null != buttonDTO) {
                items.add(new BTMoreButtonItem(1, buttonDTO));
                // A divider is added after every button whose index is not the last one, so
                // nothing follows the final entry.
                if (i != buttonDTOS.size() - 1) {
                    DividerItem divider = new DividerItem(3);
                    items.add(divider);
                }
            }
        }
        return items;
    }

    /**
     * Starts a download for each non-empty icon URL across all groups, skipping null groups and
     * buttons. Any exception is printed and stops the remaining downloads.
     */
    public static void preloadIcon(List<SelfButtonGroupDTO> buttonGroupDTOS) {
        if (buttonGroupDTOS != null && !buttonGroupDTOS.isEmpty()) {
            try {
                for (SelfButtonGroupDTO buttonGroupDTO : buttonGroupDTOS) {
                    if (buttonGroupDTO == null) {
                        continue;
                    }

                    List<SelfButtonDTO> buttonDTOS = buttonGroupDTO.getButtonDTOS();
                    if (null == buttonDTOS || buttonDTOS.isEmpty()) {
                        continue;
                    }

                    for (int i = 0; i < buttonDTOS.size(); i++) {
                        SelfButtonDTO buttonDTO = buttonDTOS.get(i);
                        if (null != buttonDTO && !TextUtils.isEmpty(buttonDTO.getIcon())) {
                            DownloadMgr.downloadFile(buttonDTO.getIcon(), 0, 0);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns six fixed groups holding nine local buttons, with titles from string resources and
     * types -1000 and 1001 to 1008. Buttons are grouped as 1, 2, 1, 2, 2 and 1 per group, and each
     * is flagged local.
     */
    public List<SelfButtonGroupDTO> initLocalButtonDTOS(Context ctx) {
        List<SelfButtonGroupDTO> buttonGroupDTOS = new ArrayList<>();
        Resources res = ctx.getResources();

        SelfButtonGroupDTO oprGroupDTO = new SelfButtonGroupDTO();
        List<SelfButtonDTO> buttonDTOS = new ArrayList<>();
        SelfButtonDTO tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_more_my_youpin_oper));
        tmp.setButtonType(-1000);
        buttonDTOS.add(tmp);
        oprGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(oprGroupDTO);

        SelfButtonGroupDTO attentionGroupDTO = new SelfButtonGroupDTO();
        buttonDTOS = new ArrayList<>();
        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_member_title));
        tmp.setButtonType(1001);
        buttonDTOS.add(tmp);

        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_more_my_baby_bean));
        tmp.setButtonType(1002);
        buttonDTOS.add(tmp);
        attentionGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(attentionGroupDTO);

        SelfButtonGroupDTO crazyBuyGroupDTO = new SelfButtonGroupDTO();
        buttonDTOS = new ArrayList<>();
        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_crazy_buy_title_mommy_yin));
        tmp.setButtonType(1003);
        buttonDTOS.add(tmp);
        crazyBuyGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(crazyBuyGroupDTO);

        SelfButtonGroupDTO orderGroupDTO = new SelfButtonGroupDTO();
        buttonDTOS = new ArrayList<>();
        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_mall_order_my_order));
        tmp.setButtonType(1004);
        buttonDTOS.add(tmp);

        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.str_mall_coupon));
        tmp.setButtonType(1005);
        buttonDTOS.add(tmp);
        orderGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(orderGroupDTO);


        SelfButtonGroupDTO studioGroupDTO = new SelfButtonGroupDTO();
        buttonDTOS = new ArrayList<>();
        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.course_my));
        tmp.setButtonType(1006);
        buttonDTOS.add(tmp);

        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.favorite));
        tmp.setButtonType(1007);
        buttonDTOS.add(tmp);
        studioGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(studioGroupDTO);

        SelfButtonGroupDTO recomGroupDTO = new SelfButtonGroupDTO();
        buttonDTOS = new ArrayList<>();
        tmp = new SelfButtonDTO();
        tmp.setLocal(true);
        tmp.setTitle(res.getString(R.string.compensable_recommend));
        tmp.setButtonType(1008);
        buttonDTOS.add(tmp);
        recomGroupDTO.setButtonDTOS(buttonDTOS);
        buttonGroupDTOS.add(recomGroupDTO);
        return buttonGroupDTOS;
    }

    /**
     * True for -1000 and for 1001 through 1011. That range covers every type created by
     * initLocalButtonDTOS, so rows built from these local DTOs never set a cloud remind time.
     */
    public static boolean isOldButtonType(int type) {
        if (type == -1000
                || type == 1001
                || type == 1002
                || type == 1003
                || type == 1004
                || type == 1005
                || type == 1006
                || type == 1007
                || type == 1008
                || type == 1009
                || type == 1010
                || type == 1011) {
            return true;
        }
        return false;
    }

}
