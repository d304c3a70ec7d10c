/*
 * Holds one runtime permission name together with its explanation text, an optional extra-info map
 * and the refusal kind that PermissionTool.checkPermissions records on it. Static helpers turn a
 * list of these into the String array that the platform request APIs take. They also map a
 * permission name to a readable group label from resources.
 */
package com.dw.btime.base_library.permission;

import android.Manifest;
import android.content.Context;

import com.dw.btime.base_library.R;

import java.util.List;
import java.util.Map;

public class PermissionObj {

    /**
     * Refusal kinds written by checkPermissions: 0 when both checks pass, 1 when only the runtime
     * grant is missing, 2 when only app-ops refuses, and 3 when both fail.
     */
    public static int REFUSE_DEFAULT = 0;
    public static int REFUSE_TYPE_NEW_PERMISSION = 1;
    public static int REFUSE_TYPE_APPOPS = 2;
    public static int REFUSE_TYPE_BOTH = 3;

    /**
     * Stays 0 until a checkPermissions call on Android M or later writes it, and each such call
     * overwrites it.
     */
    private int refuseType = REFUSE_DEFAULT;

    private String permission;

    /**
     * Text shown to the user; PermissionHelper fills it from the storage_des string.
     */
    private String permissionDescription;

    /**
     * Free-form extras keyed by strings such as IPermissionKey.KEY_SUFFIX; it is null unless set,
     * as the two-argument constructor leaves it.
     */
    private Map<String, Object> extInfo;
    /**
     * Leaves the name, description and extras null; a name must be set before getPermissionStr,
     * whose string switch throws NullPointerException on null.
     */
    public PermissionObj(){
        this(null, null);
    }
    public PermissionObj(String permission, String permissionDescription) {
       this(permission, permissionDescription, null);
    }

    public PermissionObj(String permission, String permissionDescription, Map<String, Object> extInfo) {
        this.permission = permission;
        this.permissionDescription = permissionDescription;
        this.extInfo = extInfo;
    }

    public int getRefuseType() {
        return refuseType;
    }

    public void setRefuseType(int refuseType) {
        this.refuseType = refuseType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }

    public Map<String, Object> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Returns null for a null or empty list; otherwise the names come in list order, so index i of
     * the array matches index i of the list. For example, [WRITE, READ] storage objects give a
     * two-element array in that same order.
     */
    public static String[] getPermissions(List<PermissionObj> permissionObjs) {
        if (permissionObjs == null || permissionObjs.isEmpty()) {
            return null;
        }
        String[] permissions = new String[permissionObjs.size()];
        for (int i = 0; i < permissionObjs.size(); i++) {
            permissions[i] = permissionObjs.get(i).getPermission();
        }
        return permissions;
    }

    /**
     * Maps a permission name to its group label. Related names share a label (both calendar
     * permissions give permission_calendar), while coarse and fine location get separate labels.
     * Any name not listed returns null, and a null name throws NullPointerException from the
     * string switch.
     */
    public static String getPermissionStr(Context context, String permission) {
        String permissionStr = null;
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                permissionStr = context.getResources().getString(R.string.permission_calendar);
                break;
            case Manifest.permission.CAMERA:
                permissionStr = context.getResources().getString(R.string.permission_camera);
                break;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                permissionStr = context.getResources().getString(R.string.permission_contact);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionStr = context.getResources().getString(R.string.permission_location_network);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionStr = context.getResources().getString(R.string.permission_location_gps);
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionStr = context.getResources().getString(R.string.permission_audio_record);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionStr = context.getResources().getString(R.string.permission_phone_info);
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                permissionStr = context.getResources().getString(R.string.permission_phone);
                break;
            case Manifest.permission.BODY_SENSORS:
                permissionStr = context.getResources().getString(R.string.permission_body_sensors);
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                permissionStr = context.getResources().getString(R.string.permission_sms);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionStr = context.getResources().getString(R.string.permission_external_storage);
                break;
        }
        return permissionStr;
    }
}
