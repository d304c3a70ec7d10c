/*
 * Holds metadata for one stored file as nullable boxed fields and moves it between components
 * through Android Parcels. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, because a Parcel stores values by position, not by name. CREATOR is the hook the
 * framework uses to rebuild single instances and arrays.
 */
package com.dranoria.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FileData implements Parcelable {


  private Long fid;
  private Long owner;
  private String secret;
  private Integer farm;
  private Integer fileType;
  private Long size;
  private Date uploadTime;
  private Integer status;
  private Integer width;
  private Integer height;
  private String name;
  private Integer duration;
  private Date origTime;
  private String gpsInfo;
  private Long orgFid;

  private String uploadTag;

  /**
   * Only getFid and getFileType turn an unset value into 0; every other getter can return null.
   */
  public Long getFid() {
    return fid == null ? 0 : fid;
  }

  public void setFid(Long fid) {
    this.fid = fid;
  }

  public Long getOwner() {
    return owner;
  }

  public void setOwner(Long owner) {
    this.owner = owner;
  }

  public Integer getFileType() {
    return fileType == null ? 0 : fileType;
  }

  public void setFileType(Integer fileType) {
    this.fileType = fileType;
  }

  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    this.size = size;
  }

  public Date getUploadTime() {
    return uploadTime;
  }

  public void setUploadTime(Date uploadTime) {
    this.uploadTime = uploadTime;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Integer getHeight() {
    return height;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public Integer getFarm() {
    return farm;
  }

  public void setFarm(Integer farm) {
    this.farm = farm;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  public Date getOrigTime() {
    return origTime;
  }

  public void setOrigTime(Date origTime) {
    this.origTime = origTime;
  }

  public String getGpsInfo() {
    return gpsInfo;
  }

  public void setGpsInfo(String gpsInfo) {
    this.gpsInfo = gpsInfo;
  }

  public Long getOrgFid() {
    return orgFid;
  }

  public void setOrgFid(Long orgFid) {
    this.orgFid = orgFid;
  }

  public String getUploadTag() {
    return uploadTag;
  }

  public void setUploadTag(String uploadTag) {
    this.uploadTag = uploadTag;
  }

  @Override
  public int describeContents() {
    // Returning 0 declares that no file descriptors are written into the Parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue stores a type tag with each value, so null boxed numbers survive the round trip
    // as null instead of turning into 0.
    dest.writeValue(this.fid);
    dest.writeValue(this.owner);
    dest.writeString(this.secret);
    dest.writeValue(this.farm);
    dest.writeValue(this.fileType);
    dest.writeValue(this.size);
    // Dates are written as epoch milliseconds with -1 meaning null, so a Date whose time is
    // exactly -1 also reads back as null.
    dest.writeLong(this.uploadTime != null ? this.uploadTime.getTime() : -1);
    dest.writeValue(this.status);
    dest.writeValue(this.width);
    dest.writeValue(this.height);
    dest.writeString(this.name);
    dest.writeValue(this.duration);
    dest.writeLong(this.origTime != null ? this.origTime.getTime() : -1);
    dest.writeString(this.gpsInfo);
    dest.writeValue(this.orgFid);
    dest.writeString(this.uploadTag);
  }

  /**
   * All fields start as null; only fid and fileType read as 0 through their getters.
   */
  public FileData() {
  }

  /**
   * Each read must mirror the matching write in writeToParcel. Adding or reordering a field on one
   * side alone shifts every later value and can make the casts fail.
   */
  protected FileData(Parcel in) {
    this.fid = (Long) in.readValue(Long.class.getClassLoader());
    this.owner = (Long) in.readValue(Long.class.getClassLoader());
    this.secret = in.readString();
    this.farm = (Integer) in.readValue(Integer.class.getClassLoader());
    this.fileType = (Integer) in.readValue(Integer.class.getClassLoader());
    this.size = (Long) in.readValue(Long.class.getClassLoader());
    long tmpUploadTime = in.readLong();
    // The -1 sentinel written for a missing date is mapped back to null here.
    this.uploadTime = tmpUploadTime == -1 ? null : new Date(tmpUploadTime);
    this.status = (Integer) in.readValue(Integer.class.getClassLoader());
    this.width = (Integer) in.readValue(Integer.class.getClassLoader());
    this.height = (Integer) in.readValue(Integer.class.getClassLoader());
    this.name = in.readString();
    this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
    long tmpOrigTime = in.readLong();
    this.origTime = tmpOrigTime == -1 ? null : new Date(tmpOrigTime);
    this.gpsInfo = in.readString();
    this.orgFid = (Long) in.readValue(Long.class.getClassLoader());
    this.uploadTag = in.readString();
  }

  /**
   * The framework looks up this static field by name to unparcel instances, so it must stay
   * public, static and named CREATOR.
   */
  public static final Creator<FileData> CREATOR = new Creator<FileData>() {
    @Override
    public FileData createFromParcel(Parcel source) {
      return new FileData(source);
    }

    @Override
    public FileData[] newArray(int size) {
      // Returns an array of the requested length with every element null, for the framework to
      // fill.
      return new FileData[size];
    }
  };
}
