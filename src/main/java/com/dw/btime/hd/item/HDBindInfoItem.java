/*
 * Turns a device-binding record (HDBindInfo) into a list item showing who is bound to a device and
 * with which baby. update copies the record, using -1 for any missing number, then prepares up to
 * two images: the baby's avatar as avatarItem, looked up through HDUtils by bid, and the device
 * user's avatar appended to fileItemList. selected, from and hasBottomLine are list state that
 * update never touches.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDRemind;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;

public class HDBindInfoItem extends BaseItem {
    private long id; //主键ID
    private long uid; //用户uid
    private long hdUid; //硬件uid
    private long bid; //宝宝id
    private String deviceId; //硬件设备号
    private String productId; //产品id
    private String deviceSn; //产品SN
    private int status; //状态
    /**
     * Never filled from HDBindInfo; only setFrom writes it, and it reads 0 until then.
     */
    private int from;
    private long updateTime; //更新时间
    private UserData hdUserData;
    private boolean hasBottomLine; //底部是否有line
    private boolean selected;
    public HDRemind remind; //备忘录提醒
    /**
     * Not assigned anywhere in this class; it stays false unless a caller sets it directly.
     */
    public boolean isNew = false;

    public long adminUid; //管理员uid
    public int permission; //权限

    public HDBindInfoItem(int itemType, HDBindInfo bindInfo) {
        super(itemType);
        // A null bindInfo leaves every field at its Java default, so ids read 0 here rather than
        // the -1 that update uses for missing values.
        update(bindInfo);
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public void update(HDBindInfo bindInfo) {
        if(bindInfo == null) {
            return;
        }
        logTrackInfoV2 = bindInfo.getLogTrackInfo();
        // Every missing numeric field, ids, status, time, permission and admin uid alike, maps to
        // -1.
        id = bindInfo.getId() == null ? -1 : bindInfo.getId();
        uid = bindInfo.getUid() == null ? -1 : bindInfo.getUid();
        hdUid = bindInfo.getHdUid() == null ? -1 : bindInfo.getHdUid();
        bid = bindInfo.getBid() == null ? -1 : bindInfo.getBid();
        deviceId = bindInfo.getDeviceId();
        productId = bindInfo.getProductId();
        deviceSn = bindInfo.getDeviceSn();
        status = bindInfo.getStatus() == null ? -1 : bindInfo.getStatus();
        updateTime = bindInfo.getUpdateTime() == null ? -1 : bindInfo.getUpdateTime();
        hdUserData = bindInfo.getHdUserData();
        permission = bindInfo.getPermission() == null ? -1 : bindInfo.getPermission();
        adminUid = bindInfo.getAdminUid() == null ? -1 : bindInfo.getAdminUid();
        remind = bindInfo.getRemind();

        // Only a positive baby id triggers the avatar lookup; with -1 or 0, avatarItem keeps
        // whatever it held before.
        if(bid > 0) {
            loadAvatarItem();
        }
        if(hdUserData != null) {
            String avatarId = hdUserData.getAvatar();
            if(!TextUtils.isEmpty(avatarId)) {
                FileItem fileItem = new FileItem(itemType, 1, 1, key);
                // A value beginning with http is stored as a ready URL; anything else is kept raw
                // in gsonData.
                if(avatarId.startsWith("http")) {
                    fileItem.url = avatarId;
                }else {
                    fileItem.gsonData = avatarId;
                }
                // fileItemList is created only when the first image needs it.
                if(fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

    /**
     * Uses the baby's own avatar, falling back to its default avatar when that is empty; if both
     * are empty avatarItem is cleared to null. When HDUtils returns no baby for bid, avatarItem is
     * left unchanged.
     */
    private void loadAvatarItem() {
        BabyData babyData = HDUtils.getBaby(bid);
        if(babyData != null) {
            String avatar = babyData.getAvatar();
            if(TextUtils.isEmpty(avatar)) {
                avatar = babyData.getDefAvatar();
            }
            if(!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }else {
                avatarItem = null;
            }
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getHdUid() {
        return hdUid;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public UserData getHdUserData() {
        return hdUserData;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
