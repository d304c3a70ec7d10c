/*
 * Builds a row for a relative from an HDShareRelative. Both constructors go through applyRelative,
 * which copies fields with null-safe defaults and decides the initial checked state. It also marks
 * the logged-in user as admin and wraps a non-empty avatar in a FileItem. The three-argument
 * constructor acts like the four-argument one with clipLimit true.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.hardware.bind.HDShareRelative;

public class HdShareRelativeItem extends BaseItem {
    public long bid;
    public long uid;
    public String title;
    public int right;
    public int relationship;
    public String rsName;
    public int babyOrder;
    public boolean isBinded;
    public String avatar;

    //extra data
    public boolean isAdmin = false;
    public boolean isChecked = false;

    public HdShareRelativeItem(int type, HDShareRelative item, long loginId) {
        super(type);
        applyRelative(item, loginId, true);
    }

    public HdShareRelativeItem(int type, HDShareRelative item, long loginId, boolean clipLimit) {
        super(type);
        applyRelative(item, loginId, clipLimit);
    }

    private void applyRelative(HDShareRelative item, long loginId, boolean clipLimit) {
        // A null item leaves every field at its default: no avatar, with isChecked and isAdmin
        // false.
        if (item == null) return;
        bid = item.getBid() == null ? 0L : item.getBid();
        uid = item.getUid() == null ? 0L : item.getUid();
        title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle();
        if (item.getRight() != null) right = item.getRight();
        if (item.getRelationship() != null) relationship = item.getRelationship();
        rsName = TextUtils.isEmpty(item.getRsName()) ? "" : item.getRsName();
        if (item.getBabyOrder() != null) babyOrder = item.getBabyOrder();
        if (item.getIsBinded() != null) isBinded = item.getIsBinded();

        // Checked starts as the bound state. When clipLimit is on and the relative is not bound,
        // ConfigUtils.closeRelative(relationship) decides; if clipLimit is off, an unbound
        // relative stays unchecked.
        isChecked = isBinded;
        if (clipLimit && !isChecked) {
            isChecked = ConfigUtils.closeRelative(relationship);
        }

        // A loginId of 0 or less never marks admin, so a uid that defaulted to 0 cannot match.
        isAdmin = (loginId > 0 && loginId == uid);

        if (!TextUtils.isEmpty(item.getAvatar())) {
            // The avatar goes into the inherited avatarItem, flagged as an avatar, and not into
            // the file list.
            avatarItem = new FileItem(itemType, 0, key);
            avatarItem.fitType = 2;
            avatarItem.isAvatar = true;
            avatarItem.setData(item.getAvatar());
        }
    }
}
