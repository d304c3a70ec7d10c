/*
 * Holds the settings and progress of one upload task as a mutable set of fields, and carries it
 * between Android components as a Parcelable. A caller either builds one with the no-argument
 * constructor and fills it through setters, or rebuilds one from a Parcel through CREATOR, which
 * calls the protected Parcel constructor. writeToParcel and that constructor must handle the same
 * fields in the same order, because a Parcel holds only values and no field names. getClone gives
 * a separate instance with its own block list, but it shares the group id array, the block objects
 * and every string with the original.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UploadTaskConfig0 implements Parcelable {

  /**
   * Status codes for the status field. The steps from idle to end run 0 to 6, while not-exist,
   * cancel and error use the negatives -1, -2 and -3. Nothing in this class checks that status
   * holds one of these values.
   */
  public static final int STATUS_NOT_EXIST = -1;
  public static final int STATUS_IDLE = 0;
  public static final int STATUS_PREPARE = 1;
  public static final int STATUS_PREPARED = 2;
  public static final int STATUS_QUEUE = 3;
  public static final int STATUS_UPLOADING = 4;
  public static final int STATUS_DONE = 5;
  public static final int STATUS_END = 6;
  public static final int STATUS_CANCEL = -2;
  public static final int STATUS_ERROR = -3;

  /**
   * 子状态重试
   */
  public static final int SUB_STATUS_RETRY = 100;

  /**
   * Codes for fileType. The setter accepts any int, so fileType can hold a value that matches none
   * of these.
   */
  public static final int IMAGE =1;
  public static final int VIDEO =2;
  public static final int AUDIO =3;
  public static final int BASE_VERSION =1;
  /**
   * Codes for imageQuality. The numbers do not rank quality: HIGH is 1 while NORMAL is 2.
   */
  public static final int QUALITY_LOW =0;
  public static final int QUALITY_HIGH =1;
  public static final int QUALITY_NORMAL =2;

  /** 原图 */
  private static final int QUALITY_ORIGIN =4;

  /**
   * The decode and encode thread counts stay 0 until set. They are the last two values in the
   * Parcel layout.
   */
  private int decodeThreadNum;
  private int encodeThreadNum;

  //文件类型
  private int fileType;
  //文件路径
  private String filePath;
  private String tempPath;
  //上传路径
  private String uploadPath;
  private String zipPath;
  private String blockDir;
  //Task ID
  private int taskId;
  /**
   * May be null. createStringArray restores a null array as null.
   */
  private String[] groupId;
  //任务状态
  private int status;
  /**
   * Stored apart from status. No setter here changes one when the other changes.
   */
  private int groupStatus;
  // 子状态
  private int subStatus;
  /**
   * Read and written right after subStatus in the Parcel layout.
   */
  private int taskStep;

  //图片宽度

  private int width;
  //图片高度

  private int height;
  //图片大小
  private int photoSize;
  //图片质量
  private int imageQuality;

  /**
   * fid, secret and fidTime are read and written near the end of the Parcel, after fileData. Their
   * order there is fidTime, then fid, then secret, which differs from their order in this field
   * list.
   */
  private long fid;
  private String secret;
  private long fidTime;
  private String tag;
  /**
   * Like every boolean here, this travels through a Parcel as a single byte of 1 or 0.
   */
  private boolean taskAsyn;

  //文件总块数
  private int blockCount;
  //总大小
  private long totalSize;
  //当前大小
  private long currentSize;
  //文件分块列表
  private List<FileBlock0> fileBlockList;
  /**
   * Plain string with no format check. It is copied by reference in getClone and is null until
   * set.
   */
  private String ext;

  //图片上传url
  private String urlPath;
  //是否转码
  private boolean transCode = true;
  //视频上传起始
  private long videoStart;
  //视频上传结束
  private long videoEnd;
  //是否使用软件编码器 软解
  private boolean mSwCoderOnly;
  //是否使用硬解
  private boolean HWDecodec = true;
  /**
   * Independent of crf and of the encoder flags. No code here links these fields.
   */
  private boolean highDefinition;
  /**
   * Stored as given with no range check. The default is 0.
   */
  private int crf;

  //块大小
  private int blockSize;
  //视频帧率分子
  private int videoFpsNum;
  //视频帧率分母
  private int videoFpsDen;
  //视频比特流
  private int videoBitrate;

  /**
   * host, farm and protocol are written one after another in the Parcel, between videoBitrate and
   * orgFid.
   */
  private String host;
  private String farm;
  private int protocol;

  /**
   * orgFid and orgSecret are kept apart from fid and secret. Each pair has its own setters and its
   * own place in the Parcel.
   */
  private long orgFid;
  private String orgSecret;
  /**
   * Held as a String, not a number, so callers parse it themselves.
   */
  private String duration;

  /**
   * endSyn is a byte flag and blockMode a plain int. Both sit between duration and addWaterMark in
   * the Parcel.
   */
  private boolean endSyn;
  private int blockMode;

  /**
   * 剩余块数
   */
  private int leftBlockNum;
  /**
   * Stored as given. Nothing here derives it from currentSize and totalSize, and setting one does
   * not update the others. For example, currentSize 50 with totalSize 200 leaves percent at
   * whatever was last set, not 25.
   */
  private int percent;

  /**
   * Watermark flag. The path, text, icon, chart and location fields below are stored whether or
   * not it is true.
   */
  private boolean addWaterMark;
  private String waterMarkPath;
  //水印文字
  private String waterMarkText;
  /**
   * Int values with no range check. Each of the four icon and chart fields is read and written as
   * its own int.
   */
  private int waterMarkIcon;
  private int waterMarkIcon2;
  //水印图标
  private int waterMarkChart;
  private int waterMarkChart2;
  //水印图标位置
  private int waterMarkLocation;
  //水印中间事件的位置
  private int waterMarkLocationEvent;
  //水印中间事件的文字信息
  private String waterMarkTextEvent;

  //上传来源
  private int from;
  //任务类型
  private int taskType;

  /**
   * Free-form string placed between taskType and fidTime in the Parcel.
   */
  private String fileData;

  /**
   * The last boolean in the Parcel, written just before the block list.
   */
  private boolean useBlockMemory;

  /**
   * The accessor pair is named SwCoderOnly while the field is mSwCoderOnly. getClone goes through
   * this setter.
   */
  public void setSwCoderOnly(boolean swCoderOnly) {
    mSwCoderOnly =swCoderOnly;
  }

  public boolean isSwCoderOnly() {
    return mSwCoderOnly;
  }

  /**
   * Leaves transCode and HWDecodec true. Every other field is zero, false or null, so
   * fileBlockList is null until set.
   */
  public UploadTaskConfig0() {
  }

  /**
   * Restores the fields in exactly the order writeToParcel writes them. Every value overwrites the
   * field defaults, so a parcelled false for transCode stays false.
   */
  protected UploadTaskConfig0(Parcel in) {
    fileType = in.readInt();
    filePath = in.readString();
    tempPath = in.readString();
    uploadPath = in.readString();
    zipPath = in.readString();
    blockDir = in.readString();
    taskId = in.readInt();
    // Yields null when a null array was written, and a new array otherwise.
    groupId = in.createStringArray();
    status = in.readInt();
    groupStatus = in.readInt();
    width = in.readInt();
    height = in.readInt();
    photoSize = in.readInt();
    imageQuality = in.readInt();
    tag = in.readString();
    // Any nonzero byte reads as true. The writer only ever writes 1 or 0.
    taskAsyn = in.readByte() != 0;
    blockCount = in.readInt();
    totalSize = in.readLong();
    currentSize = in.readLong();
    ext = in.readString();
    urlPath = in.readString();
    transCode = in.readByte() != 0;
    videoStart = in.readLong();
    videoEnd = in.readLong();
    mSwCoderOnly = in.readByte() != 0;
    HWDecodec = in.readByte() != 0;
    highDefinition = in.readByte() != 0;
    crf = in.readInt();
    blockSize = in.readInt();
    videoFpsNum = in.readInt();
    videoFpsDen = in.readInt();
    videoBitrate = in.readInt();
    host = in.readString();
    farm = in.readString();
    protocol = in.readInt();
    orgFid = in.readLong();
    orgSecret = in.readString();
    duration = in.readString();
    endSyn = in.readByte() != 0;
    blockMode = in.readInt();
    addWaterMark = in.readByte() != 0;
    waterMarkPath = in.readString();
    waterMarkText = in.readString();
    waterMarkIcon = in.readInt();
    waterMarkIcon2 = in.readInt();
    waterMarkChart = in.readInt();
    waterMarkChart2 = in.readInt();
    waterMarkLocation = in.readInt();
    waterMarkLocationEvent = in.readInt();
    waterMarkTextEvent = in.readString();
    leftBlockNum = in.readInt();
    percent = in.readInt();
    from = in.readInt();
    taskType = in.readInt();
    fileData = in.readString();
    fidTime = in.readLong();
    fid = in.readLong();
    secret = in.readString();
    subStatus = in.readInt();
    taskStep = in.readInt();
    useBlockMemory = in.readByte() != 0;
    // Rebuilds each block through the block type's CREATOR. It gives null when a null list was
    // written.
    fileBlockList = in.createTypedArrayList(FileBlock0.CREATOR);
    // The thread counts come last, matching the final two writes in writeToParcel.
    decodeThreadNum = in.readInt();
    encodeThreadNum = in.readInt();
  }

  /**
   * Android finds this public static field named CREATOR by reflection when it unparcels the
   * class. Renaming it or making it non-static breaks unparcelling.
   */
  public static final Creator<UploadTaskConfig0> CREATOR = new Creator<UploadTaskConfig0>() {
    @Override
    public UploadTaskConfig0 createFromParcel(Parcel in) {
      return new UploadTaskConfig0(in);
    }

    @Override
    public UploadTaskConfig0[] newArray(int size) {
      // Returns an array of the requested size filled with nulls.
      return new UploadTaskConfig0[size];
    }
  };

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getTempPath() {
    return tempPath;
  }

  public void setTempPath(String tempPath) {
    this.tempPath = tempPath;
  }

  public int getTaskId() {
    return taskId;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  /**
   * Returns the stored array itself, so changing its elements changes this task.
   */
  public String[] getGroupId() {
    return groupId;
  }

  public void setGroupId(String[] groupId) {
    this.groupId = groupId;
  }

  public int getFileType() {
    return fileType;
  }

  public void setFileType(int fileType) {
    this.fileType = fileType;
  }

  public String getUploadPath() {
    return uploadPath;
  }

  public void setUploadPath(String uploadPath) {
    this.uploadPath = uploadPath;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getGroupStatus() {
    return groupStatus;
  }

  public void setGroupStatus(int groupStatus) {
    this.groupStatus = groupStatus;
  }

  public int getImageQuality() {
    return imageQuality;
  }

  public void setImageQuality(int imageQuality) {
    this.imageQuality = imageQuality;
  }

  public String getBlockDir() {
    return blockDir;
  }

  public void setBlockDir(String blockDir) {
    this.blockDir = blockDir;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getPhotoSize() {
    return photoSize;
  }

  public void setPhotoSize(int photoSize) {
    this.photoSize = photoSize;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public boolean isTaskAsyn() {
    return taskAsyn;
  }

  public void setTaskAsyn(boolean taskAsyn) {
    this.taskAsyn = taskAsyn;
  }

  public int getBlockCount() {
    return blockCount;
  }

  public void setBlockCount(int blockCount) {
    this.blockCount = blockCount;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }

  public long getCurrentSize() {
    return currentSize;
  }

  public void setCurrentSize(long currentSize) {
    this.currentSize = currentSize;
  }

  public String getExt() {
    return ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  /**
   * Returns the live list, so adding or removing entries through it changes this task.
   */
  public List<FileBlock0> getFileBlockList() {
    return fileBlockList;
  }

  public void setFileBlockList(List<FileBlock0> fileBlockList) {
    this.fileBlockList = fileBlockList;
  }

  public boolean isTransCode() {
    return transCode;
  }

  public void setTransCode(boolean transCode) {
    this.transCode = transCode;
  }

  public long getVideoStart() {
    return videoStart;
  }

  public void setVideoStart(long videoStart) {
    this.videoStart = videoStart;
  }

  public long getVideoEnd() {
    return videoEnd;
  }

  public void setVideoEnd(long videoEnd) {
    this.videoEnd = videoEnd;
  }

  public boolean isHWDecodec() {
    return HWDecodec;
  }

  public void setHWDecodec(boolean HWDecodec) {
    this.HWDecodec = HWDecodec;
  }

  public boolean isHighDefinition() {
    return highDefinition;
  }

  public void setHighDefinition(boolean highDefinition) {
    this.highDefinition = highDefinition;
  }

  public int getCrf() {
    return crf;
  }

  public void setCrf(int crf) {
    this.crf = crf;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }

  public int getVideoFpsNum() {
    return videoFpsNum;
  }

  public void setVideoFpsNum(int videoFpsNum) {
    this.videoFpsNum = videoFpsNum;
  }

  public int getVideoFpsDen() {
    return videoFpsDen;
  }

  public void setVideoFpsDen(int videoFpsDen) {
    this.videoFpsDen = videoFpsDen;
  }

  public int getVideoBitrate() {
    return videoBitrate;
  }

  public void setVideoBitrate(int videoBitrate) {
    this.videoBitrate = videoBitrate;
  }

  /**
   * Stored apart from blockCount and fileBlockList. No method here keeps these counts in step.
   */
  public int getLeftBlockNum() {
    return leftBlockNum;
  }

  public void setLeftBlockNum(int leftBlockNum) {
    this.leftBlockNum = leftBlockNum;
  }

  public boolean isAddWaterMark() {
    return addWaterMark;
  }

  public void setAddWaterMark(boolean addWaterMark) {
    this.addWaterMark = addWaterMark;
  }

  public String getFarm() {
    return farm;
  }

  public void setFarm(String farm) {
    this.farm = farm;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPercent() {
    return percent;
  }

  public void setPercent(int percent) {
    this.percent = percent;
  }

  public String getZipPath() {
    return zipPath;
  }

  public void setZipPath(String zipPath) {
    this.zipPath = zipPath;
  }

  public String getWaterMarkPath() {
    return waterMarkPath;
  }

  public void setWaterMarkPath(String waterMarkPath) {
    this.waterMarkPath = waterMarkPath;
  }

  public String getWaterMarkText() {
    return waterMarkText;
  }

  public void setWaterMarkText(String waterMarkText) {
    this.waterMarkText = waterMarkText;
  }

  public int getWaterMarkIcon() {
    return waterMarkIcon;
  }

  public void setWaterMarkIcon(int waterMarkIcon) {
    this.waterMarkIcon = waterMarkIcon;
  }

  public int getWaterMarkIcon2() {
    return waterMarkIcon2;
  }

  public void setWaterMarkIcon2(int waterMarkIcon2) {
    this.waterMarkIcon2 = waterMarkIcon2;
  }

  public int getWaterMarkChart() {
    return waterMarkChart;
  }

  public void setWaterMarkChart(int waterMarkChart) {
    this.waterMarkChart = waterMarkChart;
  }

  public int getWaterMarkChart2() {
    return waterMarkChart2;
  }

  public void setWaterMarkChart2(int waterMarkChart2) {
    this.waterMarkChart2 = waterMarkChart2;
  }

  public int getWaterMarkLocation() {
    return waterMarkLocation;
  }

  public int getWaterMarkLocationEvent() {
    return waterMarkLocationEvent;
  }

  public void setWaterMarkLocationEvent(int waterMarkLocationEvent) {
    this.waterMarkLocationEvent = waterMarkLocationEvent;
  }

  public String getWaterMarkTextEvent() {
    return waterMarkTextEvent;
  }

  public void setWaterMarkTextEvent(String waterMarkTextEvent) {
    this.waterMarkTextEvent = waterMarkTextEvent;
  }

  public void setWaterMarkLocation(int waterMarkLocation) {
    this.waterMarkLocation = waterMarkLocation;
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getProtocol() {
    return protocol;
  }

  public void setProtocol(int protocol) {
    this.protocol = protocol;
  }

  public int getTaskType() {
    return taskType;
  }

  public void setTaskType(int taskType) {
    this.taskType = taskType;
  }

  public String getFileData() {
    return fileData;
  }

  public void setFileData(String fileData) {
    this.fileData = fileData;
  }

  public long getFidTime() {
    return fidTime;
  }

  public void setFidTime(long fidTime) {
    this.fidTime = fidTime;
  }

  public String getUrlPath() {
    return urlPath;
  }

  public void setUrlPath(String urlPath) {
    this.urlPath = urlPath;
  }

  public long getOrgFid() {
    return orgFid;
  }

  public void setOrgFid(long orgFid) {
    this.orgFid = orgFid;
  }

  public String getOrgSecret() {
    return orgSecret;
  }

  public void setOrgSecret(String orgSecret) {
    this.orgSecret = orgSecret;
  }

  public long getFid() {
    return fid;
  }

  public void setFid(long fid) {
    this.fid = fid;
  }

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public int getSubStatus() {
    return subStatus;
  }

  public void setSubStatus(int subStatus) {
    this.subStatus = subStatus;
  }

  public int getTaskStep() {
    return taskStep;
  }

  public void setTaskStep(int taskStep) {
    this.taskStep = taskStep;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public boolean isEndSyn() {
    return endSyn;
  }

  public void setEndSyn(boolean endSyn) {
    this.endSyn = endSyn;
  }

  public int getBlockMode() {
    return blockMode;
  }

  public void setBlockMode(int blockMode) {
    this.blockMode = blockMode;
  }

  public boolean isUseBlockMemory() {
    return useBlockMemory;
  }

  public void setUseBlockMemory(boolean useBlockMemory) {
    this.useBlockMemory = useBlockMemory;
  }

  public int getDecodeThreadNum() {
    return decodeThreadNum;
  }

  public void setDecodeThreadNum(int decodeThreadNum) {
    this.decodeThreadNum = decodeThreadNum;
  }

  public int getEncodeThreadNum() {
    return encodeThreadNum;
  }

  public void setEncodeThreadNum(int encodeThreadNum) {
    this.encodeThreadNum = encodeThreadNum;
  }

  /**
   * Builds a new instance by passing every field through its setter, including status, progress
   * and the thread counts. For example, a task with status 4 and percent 30 gives a clone with the
   * same values. Changing a number on the clone afterwards leaves the original unchanged.
   */
  public UploadTaskConfig0 getClone() {
    UploadTaskConfig0 uploadTaskConfig0 = new UploadTaskConfig0();
    uploadTaskConfig0.setFileType(fileType);
    uploadTaskConfig0.setFilePath(filePath);
    uploadTaskConfig0.setTempPath(tempPath);
    uploadTaskConfig0.setUploadPath(uploadPath);
    uploadTaskConfig0.setZipPath(zipPath);
    uploadTaskConfig0.setBlockDir(blockDir);
    uploadTaskConfig0.setTaskId(taskId);
    // The clone shares the same array, so changing an element on either task shows on both.
    uploadTaskConfig0.setGroupId(groupId);
    uploadTaskConfig0.setStatus(status);
    uploadTaskConfig0.setGroupStatus(groupStatus);
    uploadTaskConfig0.setWidth(width);
    uploadTaskConfig0.setHeight(height);
    uploadTaskConfig0.setPhotoSize(photoSize);
    uploadTaskConfig0.setImageQuality(imageQuality);
    uploadTaskConfig0.setTag(tag);
    uploadTaskConfig0.setTaskAsyn(taskAsyn);
    uploadTaskConfig0.setBlockCount(blockCount);
    uploadTaskConfig0.setTotalSize(totalSize);
    uploadTaskConfig0.setCurrentSize(currentSize);
    uploadTaskConfig0.setExt(ext);
    uploadTaskConfig0.setUrlPath(urlPath);
    uploadTaskConfig0.setTransCode(transCode);
    uploadTaskConfig0.setVideoStart(videoStart);
    uploadTaskConfig0.setVideoEnd(videoEnd);
    uploadTaskConfig0.setSwCoderOnly(mSwCoderOnly);
    uploadTaskConfig0.setHWDecodec(HWDecodec);
    uploadTaskConfig0.setHighDefinition(highDefinition);
    uploadTaskConfig0.setCrf(crf);
    uploadTaskConfig0.setBlockSize(blockSize);
    uploadTaskConfig0.setVideoFpsNum(videoFpsNum);
    uploadTaskConfig0.setVideoFpsDen(videoFpsDen);
    uploadTaskConfig0.setVideoBitrate(videoBitrate);
    uploadTaskConfig0.setHost(host);
    uploadTaskConfig0.setFarm(farm);
    uploadTaskConfig0.setProtocol(protocol);
    uploadTaskConfig0.setOrgFid(orgFid);
    uploadTaskConfig0.setOrgSecret(orgSecret);
    uploadTaskConfig0.setDuration(duration);
    uploadTaskConfig0.setEndSyn(endSyn);
    uploadTaskConfig0.setBlockMode(blockMode);
    uploadTaskConfig0.setAddWaterMark(addWaterMark);
    uploadTaskConfig0.setWaterMarkPath(waterMarkPath);
    uploadTaskConfig0.setWaterMarkText(waterMarkText);
    uploadTaskConfig0.setWaterMarkIcon(waterMarkIcon);
    uploadTaskConfig0.setWaterMarkIcon2(waterMarkIcon2);
    uploadTaskConfig0.setWaterMarkChart(waterMarkChart);
    uploadTaskConfig0.setWaterMarkChart2(waterMarkChart2);
    uploadTaskConfig0.setWaterMarkLocation(waterMarkLocation);
    uploadTaskConfig0.setWaterMarkLocationEvent(waterMarkLocationEvent);
    uploadTaskConfig0.setWaterMarkTextEvent(waterMarkTextEvent);
    uploadTaskConfig0.setLeftBlockNum(leftBlockNum);
    uploadTaskConfig0.setPercent(percent);
    uploadTaskConfig0.setFrom(from);
    uploadTaskConfig0.setTaskType(taskType);
    uploadTaskConfig0.setFileData(fileData);
    uploadTaskConfig0.setFidTime(fidTime);
    uploadTaskConfig0.setFid(fid);
    uploadTaskConfig0.setSecret(secret);
    uploadTaskConfig0.setSubStatus(subStatus);
    uploadTaskConfig0.setTaskStep(taskStep);
    uploadTaskConfig0.setUseBlockMemory(useBlockMemory);
    // A null list stays null on the clone. Otherwise the clone gets a new ArrayList holding the
    // same block objects. If the original has 3 blocks and the clone removes one, the original
    // still has 3, but changing a block's fields shows on both.
    if (fileBlockList != null) {
      uploadTaskConfig0.setFileBlockList(new ArrayList<FileBlock0>(fileBlockList));
    }
    uploadTaskConfig0.setDecodeThreadNum(decodeThreadNum);
    uploadTaskConfig0.setEncodeThreadNum(encodeThreadNum);

    return uploadTaskConfig0;
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor or another special object.
    return 0;
  }

  /**
   * The write order below is the whole Parcel format. A new field needs a write here and a read at
   * the same position in the Parcel constructor. A mismatch shifts every later read onto the wrong
   * value.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeInt(fileType);
    dest.writeString(filePath);
    dest.writeString(tempPath);
    dest.writeString(uploadPath);
    dest.writeString(zipPath);
    dest.writeString(blockDir);
    dest.writeInt(taskId);
    // Writes a null array as null, which createStringArray then returns as null.
    dest.writeStringArray(groupId);
    dest.writeInt(status);
    dest.writeInt(groupStatus);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(photoSize);
    dest.writeInt(imageQuality);
    dest.writeString(tag);
    // Stores true as 1 and false as 0. For example, taskAsyn true writes 1 and reads back as 1 !=
    // 0, so true.
    dest.writeByte((byte) (taskAsyn ? 1 : 0));
    dest.writeInt(blockCount);
    dest.writeLong(totalSize);
    dest.writeLong(currentSize);
    dest.writeString(ext);
    dest.writeString(urlPath);
    dest.writeByte((byte) (transCode ? 1 : 0));
    dest.writeLong(videoStart);
    dest.writeLong(videoEnd);
    dest.writeByte((byte) (mSwCoderOnly ? 1 : 0));
    dest.writeByte((byte) (HWDecodec ? 1 : 0));
    dest.writeByte((byte) (highDefinition ? 1 : 0));
    dest.writeInt(crf);
    dest.writeInt(blockSize);
    dest.writeInt(videoFpsNum);
    dest.writeInt(videoFpsDen);
    dest.writeInt(videoBitrate);
    dest.writeString(host);
    dest.writeString(farm);
    dest.writeInt(protocol);
    dest.writeLong(orgFid);
    dest.writeString(orgSecret);
    dest.writeString(duration);
    dest.writeByte((byte) (endSyn ? 1 : 0));
    dest.writeInt(blockMode);
    dest.writeByte((byte) (addWaterMark ? 1 : 0));
    dest.writeString(waterMarkPath);
    dest.writeString(waterMarkText);
    dest.writeInt(waterMarkIcon);
    dest.writeInt(waterMarkIcon2);
    dest.writeInt(waterMarkChart);
    dest.writeInt(waterMarkChart2);
    dest.writeInt(waterMarkLocation);
    dest.writeInt(waterMarkLocationEvent);
    dest.writeString(waterMarkTextEvent);
    dest.writeInt(leftBlockNum);
    dest.writeInt(percent);
    dest.writeInt(from);
    dest.writeInt(taskType);
    dest.writeString(fileData);
    dest.writeLong(fidTime);
    dest.writeLong(fid);
    dest.writeString(secret);
    dest.writeInt(subStatus);
    dest.writeInt(taskStep);
    dest.writeByte((byte) (useBlockMemory ? 1 : 0));
    // Writes the element count and then each block through its own writeToParcel. A null list is
    // written as a null marker so the reader can restore it.
    dest.writeTypedList(fileBlockList);
    // Any field added after these two must also be read after them in the Parcel constructor.
    dest.writeInt(decodeThreadNum);
    dest.writeInt(encodeThreadNum);
  }
}
