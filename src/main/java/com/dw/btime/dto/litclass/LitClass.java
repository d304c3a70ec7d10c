/*
 * Describes one class record with ids (cid, creator, roomId), text fields such as name, des and
 * schoolName, counts, Integer status codes, timestamps and an attached Student. It extends
 * BaseObject and adds only private fields with plain getters and setters, so every value is
 * exactly what the caller last set.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class LitClass extends BaseObject {
    /**
     * actiNum, studentNum and teacherNum are stored numbers; nothing here counts activities or
     * members, so they change only through their setters.
     */
    private Integer actiNum;
    private String avatar;
    private Integer belong;
    /**
     * A Long wrapper, so compare two cid values with equals; == on Long compares references once
     * values fall outside the small cached range.
     */
    private Long cid;
    private String cover;
    private Date createTime;
    private Long creator;
    private String des;
    /**
     * A String, while status, belong and right are Integer codes; comparisons on it need equals,
     * not ==.
     */
    private String litClassType;
    private String location;
    private String name;
    /**
     * A Boolean wrapper read through getNeedShowOverlay, so testing the getter's result directly
     * in an if throws NullPointerException while it is unset.
     */
    private Boolean needShowOverlay;
    /**
     * An Integer with no range enforced; sorting by it must handle null entries.
     */
    private Integer order;
    private Integer relShipWithClass;
    /**
     * right and relShipWithClass are both Integer codes set independently; this class defines no
     * values for them.
     */
    private Integer right;
    /**
     * roomId is a separate Long from cid, and nothing here ties the two.
     */
    private Long roomId;
    private String schoolName;
    private String secret;
    private Integer status;
    /**
     * A single Student reference, kept as set and independent of studentNum.
     */
    private Student student;
    private Integer studentNum;
    private Integer teacherNum;
    /**
     * createTime and updateTime are separate mutable Date references, and neither is set
     * automatically here.
     */
    private Date updateTime;

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getBelong() {
        return belong;
    }

    public void setBelong(Integer belong) {
        this.belong = belong;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLitClassType() {
        return litClassType;
    }

    public void setLitClassType(String litClassType) {
        this.litClassType = litClassType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getNeedShowOverlay() {
        return needShowOverlay;
    }

    public void setNeedShowOverlay(Boolean needShowOverlay) {
        this.needShowOverlay = needShowOverlay;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getRelShipWithClass() {
        return relShipWithClass;
    }

    public void setRelShipWithClass(Integer relShipWithClass) {
        this.relShipWithClass = relShipWithClass;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Integer getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(Integer studentNum) {
        this.studentNum = studentNum;
    }

    public Integer getTeacherNum() {
        return teacherNum;
    }

    public void setTeacherNum(Integer teacherNum) {
        this.teacherNum = teacherNum;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
