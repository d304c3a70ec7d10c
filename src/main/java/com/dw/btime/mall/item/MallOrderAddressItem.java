/*
 * Holds the shipping address shown on an order page, copied field by field from a Location, with
 * flags for editing and for showing the modify button.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.Location;

public class MallOrderAddressItem extends BaseItem {
    public String name;
    public String phone;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public String zip;
    public boolean hasAddress;
    public boolean allowEdit;
    public boolean showModify; // 是否展示修改地址按钮

    /**
     * Both flags are stored even when loc is null; hasAddress then stays false and every address
     * field stays null, including zip, which is never set here.
     */
    public MallOrderAddressItem (Location loc, int channelId, boolean allowEdit, boolean showModify) {
        super(channelId);
        this.allowEdit = allowEdit;
        this.showModify = showModify;
        if (loc != null) {
            hasAddress = true;
            address = loc.getAddress();
            city = loc.getCity();
            province = loc.getProvince();
            country = loc.getCountry();
            district = loc.getDistrict();
            name = loc.getName();
            phone = loc.getPhone();
        } else {
            hasAddress = false;
        }

    }
}
