/*
 * Holds static constants for the vaccine API paths and the int codes 0 through 4 for a vaccine's
 * state. The class has no instance state, so callers only read its constants through the class
 * name.
 */
package com.dw.btime.dto.vaccine;

public class IVaccine {

    public static final String APIPATH_GET_VACCINE_LIST_V2 = "/vaccine/list/v2";
    public static final String APIPATH_BABY_VACCINE_ITEM_ADD_V2 = "/vaccine/baby/item/add/v2";
    public static final String APIPATH_BABY_VACCINE_ITEM_UPDATE_V2 = "/vaccine/baby/item/update/v2";
    public static final String APIPATH_BABY_VACCINE_ITEM_REMOVE_V2 = "/vaccine/baby/item/remove/v2";
    public static final String APIPATH_BABY_VACCINE_ITEM_CHANGE = "/vaccine/baby/item/change";

    /**
     * 未完成
     */
    public static final int VACCINE_STATE_NONE = 0;
    /**
     * 尚未接种
     */
    public static final int VACCINE_STATE_UNCOMPLETEED = 1;
    /**
     * 已接种
     */
    public static final int VACCINE_STATE_COMPLETEED = 2;
    /**
     * 推迟
     */
    public static final int VACCINE_STATE_POSTPONE = 3;
    /**
     * 不再接种
     */
    public static final int VACCINE_STATE_CANCEL = 4;

}
