/*
 * Serializable bean with two parallel groups of membership data, one prefixed qb and one prefixed
 * pay. Each group holds a level, a status, a start and end time, a title and an icon URL. It has
 * no logic: fields are only stored and returned by accessors. UserData carries it across a Parcel
 * by writing it whole through Java serialization.
 */
package com.dw.uc.dto;

import java.io.Serializable;
import java.util.Date;

public class UserMembershipInfoDTO implements Serializable {
    /**
     * Fixing the id keeps serialized streams readable while the fields stay compatible. Changing
     * it makes older streams fail to deserialize.
     */
    private static final long serialVersionUID = 7119532819551540938L;

    /**
     * Boxed Integers, so an absent value is null rather than 0.
     */
    private Integer qbLevel;
    private Integer qbStatus;
    private Date qbStartTime;
    /**
     * The getters return the stored Date itself, so a caller who mutates it changes this object.
     */
    private Date qbEndTime;

    /**
     * Mirrors the qb group field for field.
     */
    private Integer payLevel;
    private Integer payStatus;
    private Date payStartTime;
    private Date payEndTime;

    private String qbLevelTitle;
    /**
     * The URL is kept as a plain String and is never parsed or checked here.
     */
    private String qbIconURL;

    private String payLevelTitle;
    private String payIconURL;


    /**
     * Like every accessor below, it only reads or assigns the field, with no validation or null
     * handling.
     */
    public Integer getQbLevel() {
        return qbLevel;
    }

    public void setQbLevel(Integer qbLevel) {
        this.qbLevel = qbLevel;
    }

    public Integer getQbStatus() {
        return qbStatus;
    }

    public void setQbStatus(Integer qbStatus) {
        this.qbStatus = qbStatus;
    }

    public Date getQbStartTime() {
        return qbStartTime;
    }

    public void setQbStartTime(Date qbStartTime) {
        this.qbStartTime = qbStartTime;
    }

    public Date getQbEndTime() {
        return qbEndTime;
    }

    public void setQbEndTime(Date qbEndTime) {
        this.qbEndTime = qbEndTime;
    }

    public Integer getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(Integer payLevel) {
        this.payLevel = payLevel;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public Date getPayStartTime() {
        return payStartTime;
    }

    public void setPayStartTime(Date payStartTime) {
        this.payStartTime = payStartTime;
    }

    public Date getPayEndTime() {
        return payEndTime;
    }

    public void setPayEndTime(Date payEndTime) {
        this.payEndTime = payEndTime;
    }

    public String getQbLevelTitle() {
        return qbLevelTitle;
    }

    public void setQbLevelTitle(String qbLevelTitle) {
        this.qbLevelTitle = qbLevelTitle;
    }

    public String getQbIconURL() {
        return qbIconURL;
    }

    public void setQbIconURL(String qbIconURL) {
        this.qbIconURL = qbIconURL;
    }

    public String getPayLevelTitle() {
        return payLevelTitle;
    }

    public void setPayLevelTitle(String payLevelTitle) {
        this.payLevelTitle = payLevelTitle;
    }

    public String getPayIconURL() {
        return payIconURL;
    }

    public void setPayIconURL(String payIconURL) {
        this.payIconURL = payIconURL;
    }
}
