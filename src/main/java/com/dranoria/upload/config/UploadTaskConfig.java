/*
 * Holds the whole state of one upload task as plain fields behind getters and setters that store
 * values without any checks: source and temporary paths, size and block bookkeeping, video encode
 * options, watermark options, server target and status codes. An instance can be duplicated in two
 * ways. getClone copies every field into a new object in memory. writeToParcel and the Parcel
 * constructor flatten the object into an Android Parcel and rebuild it from one. The Parcel path
 * works only while both methods handle the same fields in the same order, so a new field has to be
 * added to getClone, writeToParcel and the Parcel constructor at matching positions. No method
 * here is synchronized.
 */
package com.dranoria.upload.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 与task映射关联，用于记录task处理程序的一些相关信息（图片，视频上传配置）
 * 
 */
public class UploadTaskConfig implements Parcelable,Cloneable {
    /**
     * Written first to a Parcel and read first from it. Apart from that, this class only stores,
     * clones and parcels the value.
     */
    private int version;// 版本
    /**
     * Type codes for fileType; AUDIO (3) is declared further down. setFileType takes any int, so
     * values outside these codes pass through unchanged.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    /**
     * Kept in subStatus, not status. 100 lies outside the STATUS_* range of -4 to 6, so it cannot
     * be mistaken for a main status code.
     */
    public static final int SUB_STATUS_RETRY = 100; // 重试的子状态

    /** 上传图片质量（低 ；中；高）**/
    public static final int QUALITY_LOW = 0;
    /**
     * The numbers do not follow quality order: HIGH is 1 and NORMAL is 2, so a larger imageQuality
     * value does not mean a better image.
     */
    public static final int QUALITY_HIGH = 1;
    public static final int QUALITY_NORMAL = 2;

    private static final int QUALITY_ORIGIN = 4;
    public static final int AUDIO = 3;

    /**
     * Status codes for the status field. The negative values -1 to -4 mark tasks that are missing,
     * cancelled, failed or deleted, while 0 to 6 run from idle through prepare, queue and upload
     * to done and end.
     */
    public static final int STATUS_CANCEL = -2; // 任务取消

    public static final int STATUS_ERROR = -3; // 任务错误or任务失败
    public static final int STATUS_NOT_EXIST = -1; // 不存在
    public static final int STATUS_IDLE = 0; // 等待
    public static final int STATUS_PREPARE = 1; // 准备中
    public static final int STATUS_PREPARED = 2; // 已准备
    public static final int STATUS_QUEUE = 3; // 队列
    public static final int STATUS_UPLOADING = 4; // 上传
    public static final int STATUS_DONE = 5; // 完成
    public static final int STATUS_END = 6; // 结束
    public static final int STATUS_DEL = -4; // 删除

    /**
     * Defaults to false, because the no-arg constructor presets only transCode and HWDecodec.
     */
    private boolean mSwCoderOnly;

    private String filePath;
    // 临时文件信息
    private String tempPath;

    /**
     * Both getClone and the Parcel round trip copy this id, so a copy reports the same taskId as
     * its source.
     */
    private long taskId;
    private int fileType;
    /**
     * The array reference is stored and handed out as is. getClone gives the clone this same array
     * object, so changing an element through either instance shows in both.
     */
    private String[] groupId;
    /**
     * An instance from the no-arg constructor starts at 0, which equals STATUS_IDLE.
     */
    private int status;
    private int groupStatus;

    /**
     * Defaults to 0, which is the value of QUALITY_LOW.
     */
    private int imageQuality;

    private String uploadPath;

    private String blockDir;

    // zip压缩后的文件
    private String zipPath;

    private long width;

    private long height;

    private long photoSize;

    private String tag;
    private boolean taskAsyn;

    /**
     * blockCount, leftBlockNum and fileBlockList are stored, cloned and parceled separately.
     * Nothing in this class derives one from another, so callers keep them consistent.
     */
    private int blockCount;

    private long totalSize;

    private long currentSize;

    private String ext;

    private String urlPath;

    private boolean transCode; // 是否视频转码

    private long videoStart; // startTime

    private long videoEnd; // endTime

    private boolean HWDecodec;// 是否使用硬件解码

    private boolean highDefinition; // 是否高清

    private int crf; // 质量因子

    private String farm; // 上传至哪个空间
    private String host; // 上传地址（图片/视频）的域名
    /**
     * Any int is accepted. Nothing here limits it to 0..100 or computes it from currentSize and
     * totalSize.
     */
    private int percent; // 图片/视频上传百分百
    private int protocol; // 请求协议
    private long orgFid; // 原文件fid
    private String orgSecret; // 原secret
    private String duration; // 时长

    /**
     * getFileBlockList returns this list object itself, not a copy, so callers can change the
     * task's blocks through it. getClone is the only method here that builds a new list.
     */
    private List<FileBlock> fileBlockList;// 分片信息
    private int leftBlockNum;// 剩余分片的个数
    private int blockSize;
    /**
     * The frame rate is held as a numerator and a denominator, for example 30000 and 1001 for
     * about 29.97 frames per second. Nothing here divides them, so a zero denominator is stored
     * and parceled like any other value.
     */
    private int videoFpsNum;
    private int videoFpsDen;
    private int videoBitrate;

    private int blockMode;// 分片方案
    private boolean addWaterMark;// 是否添加水印
    private String waterMarkPath;
    private String waterMarkText; // 水印文字
    private int waterMarkIcon; // 水印图片
    private int waterMarkIcon2; // 水印图片
    private int waterMarkChart; // 水印2
    private int waterMarkChart2; // 水印2
    private int waterMarkLocation; // 水印位置
    private int waterMarkLocationEvent; // 贴图水印位置
    private String waterMarkTextEvent; // 文字水印
    private int from; // 上传来源
    private int taskType; // 任务类型
    private String fileData;// 文件签名用到的fileData
    private long fidTime;// 文件签名用到的fidTime
    private String uploadTag;// 上传标签

    private String uploadFileName;// 上传文件名

    /**
     * 子状态
     */
    private int subStatus;

    private int taskStep; // 任务分配到的第几步
    private String mergePath; // 分片merge文件地址
    private boolean useBlockMemory; // 是否直接使用内存中的分片数据
    private int decodeThreadNum; // 解码线程数
    private int encodeThreadNum; // 编码线程数
    private String pathMd5; // 文件的额外信息MD5等

    private Uri fileUri; // 文件uri
    private int originType;

    /**
     * The explicit false is also Java's default for a boolean. When an instance is rebuilt, the
     * Parcel constructor overwrites the field from the parcel.
     */
    private boolean useOriginFileWhileCompressError = false; // 当压缩出错时是否使用原文件上传
    private int startEnterTime;
    /**
     * Only stored, cloned and parceled; no ordering of tasks happens in this class.
     */
    private int priority;// 优先级（任务执行顺序）
    private boolean allowWifiControl;// 是否支持任务由wifi控制启动和暂停
    /**
     * Presets transCode and HWDecodec to true; every other field keeps its Java default. The
     * Parcel constructor does not call this constructor, so an unparceled instance takes those two
     * flags only from the parcel.
     */
    public UploadTaskConfig() {
    	transCode = true;
    	HWDecodec = true;
    }

    public void setSwCoderOnly(boolean swCoderOnly) {
        this.mSwCoderOnly = swCoderOnly;
    }
     
    public boolean isSwCoderOnly() {
        return mSwCoderOnly;
    }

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

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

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

    /**
     * Stores any int without checking it against the STATUS_* constants or the current status, so
     * no order of transitions is enforced here.
     */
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

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(long photoSize) {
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

    /**
     * Stored as given; nothing here compares it with totalSize.
     */
    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public List<FileBlock> getFileBlockList() {
        return fileBlockList;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show through
     * this config and through writeToParcel.
     */
    public void setFileBlockList(List<FileBlock> fileBlockList) {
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

	public String getUploadTag() {
		return uploadTag;
	}

	public void setUploadTag(String uploadTag) {
		this.uploadTag = uploadTag;
	}

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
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

    public boolean isUseOriginFileWhileCompressError() {
        return useOriginFileWhileCompressError;
    }

    public void setUseOriginFileWhileCompressError(boolean useOriginFileWhileCompressError) {
        this.useOriginFileWhileCompressError = useOriginFileWhileCompressError;
    }

    public int getStartEnterTime() {
        return startEnterTime;
    }

    public void setStartEnterTime(int startEnterTime) {
        this.startEnterTime = startEnterTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAllowWifiControl() {
        return allowWifiControl;
    }

    public void setAllowWifiControl(boolean allowWifiControl) {
        this.allowWifiControl = allowWifiControl;
    }

    public String getPathMd5() {
        return pathMd5;
    }

    public void setPathMd5(String pathMd5) {
        this.pathMd5 = pathMd5;
    }

    public String getMergePath() {
        return mergePath;
    }

    public void setMergePath(String mergePath) {
        this.mergePath = mergePath;
    }

    /**
     * Builds the copy with the no-arg constructor and the public setters, not Object.clone. The
     * transCode and HWDecodec defaults set by that constructor are therefore replaced at once by
     * this instance's values. Every instance field is copied: primitives and Strings end up
     * independent, while groupId, fileUri and the FileBlock elements stay shared with the source.
     */
    public UploadTaskConfig getClone(){
        UploadTaskConfig clone = new UploadTaskConfig();
        clone.setFileType(this.fileType);
        clone.setFilePath(this.filePath);
        clone.setTempPath(this.tempPath);
        clone.setUploadPath(this.uploadPath);
        clone.setZipPath(this.zipPath);
        clone.setBlockDir(this.blockDir);
        clone.setTaskId(this.taskId);
        // Copies the array reference only, so the clone and the source point at the same String
        // array.
        clone.setGroupId(this.groupId);
        clone.setStatus(this.status);
        clone.setGroupStatus(this.groupStatus);
        clone.setWidth(this.width);
        clone.setHeight(this.height);
        clone.setPhotoSize(this.photoSize);
        clone.setImageQuality(this.imageQuality);
        clone.setTag(this.tag);
        clone.setTaskAsyn(this.taskAsyn);
        clone.setBlockCount(this.blockCount);
        clone.setTotalSize(this.totalSize);
        clone.setCurrentSize(this.currentSize);
        clone.setExt(this.ext);
        clone.setUrlPath(this.urlPath);
        clone.setTransCode(this.transCode);
        clone.setVideoStart(this.videoStart);
        clone.setVideoEnd(this.videoEnd);
        clone.setSwCoderOnly(this.mSwCoderOnly);
        clone.setHWDecodec(this.HWDecodec);
        clone.setHighDefinition(this.highDefinition);
        clone.setCrf(this.crf);
        clone.setBlockSize(this.blockSize);
        clone.setVideoFpsNum(this.videoFpsNum);
        clone.setVideoFpsDen(this.videoFpsDen);
        clone.setVideoBitrate(this.videoBitrate);
        clone.setHost(this.host);
        clone.setFarm(this.farm);
        clone.setProtocol(this.protocol);
        clone.setOrgFid(this.orgFid);
        clone.setOrgSecret(this.orgSecret);
        clone.setDuration(this.duration);
        clone.setBlockMode(this.blockMode);
        clone.setAddWaterMark(this.addWaterMark);
        clone.setWaterMarkPath(this.waterMarkPath);
        clone.setWaterMarkText(this.waterMarkText);
        clone.setWaterMarkIcon(this.waterMarkIcon);
        clone.setWaterMarkIcon2(this.waterMarkIcon2);
        clone.setWaterMarkChart(this.waterMarkChart);
        clone.setWaterMarkChart2(this.waterMarkChart2);
        clone.setWaterMarkLocation(this.waterMarkLocation);
        clone.setWaterMarkLocationEvent(this.waterMarkLocationEvent);
        clone.setWaterMarkTextEvent(this.waterMarkTextEvent);
        clone.setLeftBlockNum(this.leftBlockNum);
        clone.setPercent(this.percent);
        clone.setFrom(this.from);
        clone.setTaskType(this.taskType);
        clone.setFileData(this.fileData);
        clone.setFidTime(this.fidTime);
        clone.setUploadTag(this.uploadTag);
        clone.setUploadFileName(this.uploadFileName);
        clone.setSubStatus(this.subStatus);
        clone.setTaskStep(this.taskStep);
        clone.setUseBlockMemory(this.useBlockMemory);
        // A null source list leaves the clone's list null. Otherwise a new ArrayList holds the
        // same FileBlock objects: adding or removing blocks on the clone leaves the source list
        // unchanged, but changing a block's own state shows in both.
        if(this.fileBlockList != null)
            clone.setFileBlockList(new ArrayList<FileBlock>(this.fileBlockList));
        clone.setDecodeThreadNum(this.decodeThreadNum);
        clone.setEncodeThreadNum(this.encodeThreadNum);
        clone.setVersion(this.version);
        // Both instances refer to the same Uri object; android.net.Uri is immutable, so one shared
        // reference is enough.
        clone.setFileUri(this.fileUri);
        clone.setOriginType(this.originType);
        clone.setUseOriginFileWhileCompressError(this.useOriginFileWhileCompressError);
        clone.setStartEnterTime(this.startEnterTime);
        clone.setPriority(this.priority);
        clone.setAllowWifiControl(this.allowWifiControl);
        clone.setPathMd5(this.pathMd5);
        clone.setMergePath(this.mergePath);
        return clone;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so inserting, removing or reordering one read shifts every later value onto the wrong field,
     * for example a long read where a String was written. This constructor does not call the
     * no-arg one, so each field, including transCode and HWDecodec, comes only from the parcel.
     */
    protected UploadTaskConfig(Parcel in) {
        // version comes first, matching its place at the start of writeToParcel.
        version = in.readInt();
        fileType = in.readInt();
        filePath = in.readString();
        tempPath = in.readString();
        uploadPath = in.readString();
        zipPath = in.readString();
        blockDir = in.readString();
        taskId = in.readLong();
        // createStringArray returns null when writeStringArray was given a null array, so a null
        // groupId survives the round trip.
        groupId = in.createStringArray();
        status = in.readInt();
        groupStatus = in.readInt();
        width = in.readLong();
        height = in.readLong();
        photoSize = in.readLong();
        imageQuality = in.readInt();
        tag = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false. On reading, any non-zero byte
        // counts as true.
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
        subStatus = in.readInt();
        taskStep = in.readInt();
        useBlockMemory = in.readByte() != 0;
        // Needs FileBlock.CREATOR to rebuild each element, because writeTypedList stores no class
        // names. A list written as null comes back null, and an empty list comes back as a new
        // empty list.
        fileBlockList = in.createTypedArrayList(FileBlock.CREATOR);
        decodeThreadNum = in.readInt();
        encodeThreadNum = in.readInt();
        // Passes Uri's class loader so the parcel can load the concrete Uri subclass that
        // writeParcelable recorded. A null fileUri is written and read back as null.
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        originType = in.readInt();
        // Read after originType to mirror writeToParcel, although the field is declared next to
        // fidTime. The parcel order follows the write method, not the declaration order.
        uploadTag = in.readString();
        uploadFileName = in.readString();
        useOriginFileWhileCompressError = in.readByte() != 0;
        startEnterTime = in.readInt();
        priority = in.readInt();
        allowWifiControl = in.readByte() != 0;
        pathMd5 = in.readString();
        mergePath = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors; fileUri travels as a Uri, not as
        // an open descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here needs a matching read at the same position in the Parcel constructor,
        // and the two methods list the fields in the same sequence. Any change to one has to be
        // made to the other.
        dest.writeInt(version);
        dest.writeInt(fileType);
        dest.writeString(filePath);
        dest.writeString(tempPath);
        dest.writeString(uploadPath);
        dest.writeString(zipPath);
        dest.writeString(blockDir);
        dest.writeLong(taskId);
        dest.writeStringArray(groupId);
        dest.writeInt(status);
        dest.writeInt(groupStatus);
        dest.writeLong(width);
        dest.writeLong(height);
        dest.writeLong(photoSize);
        dest.writeInt(imageQuality);
        dest.writeString(tag);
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
        dest.writeInt(subStatus);
        dest.writeInt(taskStep);
        dest.writeByte((byte) (useBlockMemory ? 1 : 0));
        // Writes each FileBlock through its own writeToParcel, which is why the reader has to name
        // FileBlock.CREATOR explicitly.
        dest.writeTypedList(fileBlockList);
        dest.writeInt(decodeThreadNum);
        dest.writeInt(encodeThreadNum);
        // flags is passed on, so the Uri is written with the same write flags this config
        // received.
        dest.writeParcelable(fileUri, flags);
        dest.writeInt(originType);
        dest.writeString(uploadTag);
        dest.writeString(uploadFileName);
        dest.writeByte((byte) (useOriginFileWhileCompressError ? 1 : 0));
        dest.writeInt(startEnterTime);
        dest.writeInt(priority);
        dest.writeByte((byte) (allowWifiControl ? 1 : 0));
        dest.writeString(pathMd5);
        dest.writeString(mergePath);
    }

    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR, so this
     * field's name and modifiers have to stay as they are.
     */
    public static final Parcelable.Creator<UploadTaskConfig> CREATOR
            = new Parcelable.Creator<UploadTaskConfig>() {
        @Override
        public UploadTaskConfig createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the read order is defined in one place only.
            return new UploadTaskConfig(in);
        }

        @Override
        public UploadTaskConfig[] newArray(int size) {
            // The entries start as null; the platform fills them when it unparcels an array of
            // this type.
            return new UploadTaskConfig[size];
        }
    };
}
