/*
 * Constant holder for the device-binding API: request paths for binding, unbinding, sharing, share
 * info, device lists, bind info, baby updates and network config, plus integer codes for
 * permission and bind status.
 */
package com.dw.btime.dto.hardware.bind;

public interface IHDBind {
    public static final String APIPATH_HD_BIND_BABY_UPDATE ="/hd/bind/baby/update";

    public static final String APIPATH_HD_BIND = "/hd/bind";

    public static final String APIPATH_HD_BIND_UNBIND = "/hd/bind/remove";

    public static final String APIPATH_HD_BIND_SHARE = "/hd/bind/share";

    public static final String APIPATH_HD_CONFIG_NET_INFO_GET ="/hd/network/conf/get";

    public static final String APIPATH_HD_BIND_SHARE_INFO_GET = "/hd/bind/share/info/get";

    public static final String APIPATH_HD_BIND_DEVICE_LIST_GET = "/hd/bind/devices/get";

public static final String APIPATH_HD_BINDINFO_GET ="/hd/bind/bindinfo/get" ;

    //权限 0=> 默认,游客; 1=>管理员
    public static class Permission {
        public static int VISITOR = 0;
        public static int ADMIN = 1;
    }
    public static class BindStatus{
        /**
         * Zero means bound and one means removed, so a default-initialized int status reads as
         * bound.
         */
        public static int BINDED = 0;
        public static int REMOVED = 1;
    }
}
