package com.dw.btime.data;

/**
 * Help pages that explain how to turn on a system permission; they are served by the main host.
 */
public class H5UrlConfig {
    public static final String URL_SYSTEM_PERMISSION_ALBUM = HostConfig.HOST_NAME + "/h5/permission/album";
    public static final String URL_SYSTEM_PERMISSION_CAMERA = HostConfig.HOST_NAME + "/h5/permission/camera";
    public static final String URL_SYSTEM_PERMISSION_LOCATION = HostConfig.HOST_NAME + "/h5/permission/location";
    public static final String URL_SYSTEM_PERMISSION_VOICE = HostConfig.HOST_NAME + "/h5/permission/voice";
}
