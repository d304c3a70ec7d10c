/*
 * Holds one classroom's data for a list row, copied from a LitClass object into plain fields that
 * views read directly. The constructor fills every field and builds the row key from the class id,
 * plus an avatar FileItem when the class has an avatar URL. update() refreshes the same item in
 * place from a newer LitClass. Several fields handle a null source value differently between
 * construction and update. The avatarItem, key, itemType and logTrackInfoV2 fields it writes are
 * inherited from BaseItem.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;

import java.util.Date;

//教室列表显示的item
public class LitClassItem extends BaseItem {
    public long cid;                    //教室的id
    public String secret;               //教室的密码
    public int status;                 //状态
    public String litClassType;             //教室类型
    public String name;                 //班级名称
    public String schoolName;           //学校的名称
    public String des;                  //简介
    public String location;             //班级所在地
    public long creator;                //创建人的id
    public int relShipWithClass;           //与该班级的关系
    public String cover;                //班级封面
    public int actiNum;                //活动数量
    public int teacherNum;             //老师数量
    public int studentNum;              //学生数量
    public Date updateTime;             //更新时间
    public int order;                   //排序
    public boolean isNew;
    public int memberNum;
    public Date createTime;             //创建时间
    public String avatar;               //班级头像
    public boolean expanded;
    public boolean isSelected;
    public Student student;
    public int right;
    public long roomId;

    /**
     * Copies a LitClass into the row; a null litClass leaves every field at its Java default (0,
     * null, false) and creates no key or avatar item.
     */
    public LitClassItem(int itemType, LitClass litClass) {
        super(itemType);
        if (litClass != null) {
            logTrackInfoV2 = litClass.getLogTrackInfo();
            // A missing class id becomes 0 so that the key built below always has a number to work
            // from.
            if (litClass.getCid() != null) {
                this.cid = litClass.getCid();
            } else {
                this.cid = 0;
            }

            // The key is derived from cid only here; update() never rebuilds it, so an item keeps
            // the key from its first class even if a later update carries a different id.
            key = createKey(cid);

            this.secret = litClass.getSecret();
            this.litClassType = litClass.getLitClassType();
            this.name = litClass.getName();
            this.schoolName = litClass.getSchoolName();
            this.des = litClass.getDes();
            this.location = litClass.getLocation();
            // For boxed numbers such as creator, a null source value leaves the primitive at 0.
            if (litClass.getCreator() != null) {
                this.creator = litClass.getCreator();
            }
            if (litClass.getStatus() != null) {
                this.status = litClass.getStatus();
            }
            if (litClass.getRelShipWithClass() != null) {
                this.relShipWithClass = litClass.getRelShipWithClass();
            }
            this.cover = litClass.getCover();
            avatar = litClass.getAvatar();
            // The avatar FileItem is made only when the URL is non-empty; otherwise avatarItem
            // stays as BaseItem left it and views must handle it being absent.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            if (litClass.getActiNum() != null) {
                this.actiNum = litClass.getActiNum();
            }
            if (litClass.getTeacherNum() != null) {
                this.teacherNum = litClass.getTeacherNum();
            }
            if (litClass.getStudentNum() != null) {
                this.studentNum = litClass.getStudentNum();
            }

            if (litClass.getOrder() != null) {
                this.order = litClass.getOrder();
            }
            if (litClass.getRight() != null) {
                this.right = litClass.getRight();
            }

            this.createTime = litClass.getCreateTime();
            this.updateTime = litClass.getUpdateTime();
            this.student = litClass.getStudent();
            if (litClass.getRoomId() != null) {
                this.roomId = litClass.getRoomId();
            }
        }
    }

    /**
     * Refreshes this row in place from a newer LitClass; null input changes nothing. Null creator,
     * status, relShipWithClass and right keep their previous values. Null counts, order and roomId
     * are reset to 0.
     */
    public void update(LitClass litClass) {
        if (litClass != null) {
            logTrackInfoV2 = litClass.getLogTrackInfo();
            if (litClass.getCid() != null) {
                this.cid = litClass.getCid();
            } else {
                this.cid = 0;
            }
            this.secret = litClass.getSecret();
            this.litClassType = litClass.getLitClassType();
            this.name = litClass.getName();
            this.schoolName = litClass.getSchoolName();
            this.des = litClass.getDes();
            this.location = litClass.getLocation();
            if (litClass.getCreator() != null) {
                this.creator = litClass.getCreator();
            }
            if (litClass.getStatus() != null) {
                this.status = litClass.getStatus();
            }
            if (litClass.getRelShipWithClass() != null) {
                this.relShipWithClass = litClass.getRelShipWithClass();
            }
            this.cover = litClass.getCover();
            // The avatar is replaced only when the new URL is non-empty and differs from the
            // current one. An empty new URL keeps the old avatar and avatarItem, and an unchanged
            // URL avoids creating a new FileItem.
            String t = litClass.getAvatar();
            if (!TextUtils.isEmpty(t) && !TextUtils.equals(avatar, t)) {
                avatar = t;
                // The new avatar item reuses the key from construction, so it stays tied to this
                // row's original key.
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // Unlike the constructor, a null count here resets the field to 0 rather than keeping
            // the old number.
            if (litClass.getActiNum() != null) {
                this.actiNum = litClass.getActiNum();
            } else {
                this.actiNum = 0;
            }
            if (litClass.getTeacherNum() != null) {
                this.teacherNum = litClass.getTeacherNum();
            } else {
                this.teacherNum = 0;
            }
            if (litClass.getStudentNum() != null) {
                this.studentNum = litClass.getStudentNum();
            } else {
                this.studentNum = 0;
            }
            if (litClass.getOrder() != null) {
                this.order = litClass.getOrder();
            } else {
                this.order = 0;
            }
            // A null right keeps the last known value rather than falling back to 0.
            if (litClass.getRight() != null) {
                this.right = litClass.getRight();
            }
            this.createTime = litClass.getCreateTime();
            this.updateTime = litClass.getUpdateTime();
            this.student = litClass.getStudent();
            if (litClass.getRoomId() != null) {
                this.roomId = litClass.getRoomId();
            } else {
                this.roomId = 0;
            }
        }
    }
}
