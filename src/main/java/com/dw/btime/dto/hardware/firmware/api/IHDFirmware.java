/*
 * Firmware API constants for the operations console: paths to get, add, edit or add-and-edit
 * firmware entries, and release stages given twice, as int codes and as matching Chinese display
 * labels.
 */
package com.dw.btime.dto.hardware.firmware.api;

/**
 * 固件相关API
 */
public interface IHDFirmware {

    /*********************************************************运营后台*****************************************************/
    public static final String APIPATH_HD_FIRMWARE_OPT_GET = "/hd/firmware/opt/get";
    public static final String APIPATH_HD_FIRMWARE_OPT_ADD = "/hd/firmware/opt/add";
    public static final String APIPATH_HD_FIRMWARE_OPT_EDIT = "/hd/firmware/opt/edit";
    public static final String APIPATH_HD_FIRMWARE_OPT_ADD_EDIT = "/hd/firmware/opt/add/edit";

    public static class FirmwareStatus {
        //测试
        public static final int TEST = 0;
        //预发布
        public static final int PREVIEW = 1;
        //发布
        public static final int PUBLISH = 2;
    }

    /**
     * Each label pairs with the FirmwareStatus code of the same name, so TEST 0, PREVIEW 1 and
     * PUBLISH 2 must stay aligned whenever either class changes.
     */
    public static class FirmwareStatusStr {
        //测试
        public static final String TEST = "测试";
        //预发布
        public static final String PREVIEW = "预发布";
        //发布
        public static final String PUBLISH = "发布";
    }
}
