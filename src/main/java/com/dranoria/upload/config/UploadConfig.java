/*
 * Holds the settings for one file upload as plain fields with getters and setters: the source path
 * or Uri, compression size and quality, video trim and codec options, watermark, endpoint,
 * priority and the current status code. Being Parcelable lets the whole set be passed between
 * Android components or processes. Callers build an instance with the no-argument constructor and
 * fill it through setters, which store values as given without checks or links between fields.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. CREATOR
 * is how Android rebuilds an instance from a Parcel.
 */
package com.dranoria.upload.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadConfig implements Parcelable {
    /**
     * Status codes are plain ints kept in the status field, which starts at 0 (equal to
     * STATUS_IDLE) until setStatus is called. The not-exist, cancel and error codes are negative,
     * and the rest run from 0 to 6.
     */
    public static final int STATUS_NOT_EXIST = -1;
    public static final int STATUS_CANCEL = -2;
    public static final int STATUS_ERROR = -3;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_QUEUE = 3;
    public static final int STATUS_UPLOADING = 4;
    public static final int STATUS_DONE = 5;
    public static final int STATUS_END = 6;

    /**
     * Corner codes for waterMarkLocation, numbered 1 to 4. The field is a plain int, so an unset
     * config holds 0, which matches none of these four.
     */
    public static final int LOCATION_TOP_LEFT=1;
    public static final int LOCATION_TOP_RIGHT=2;
    public static final int LOCATION_BOTTOM_LEFT=3;
    public static final int LOCATION_BOTTOM_RIGHT=4;

    /**
     * Sample points on the 1-10 scale noted on the priority field. A freshly built config holds
     * priority 0, not PRIORITY_NORMAL, until setPriority is called.
     */
    public static final int PRIORITY_LOW =   1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH =   10;

    private FileType fileType;
    private String filePath;
    private String[] groupIds;
    private long compressWidth;
    private long compressHeight;
    private long photoSize;
    private int quality;
    private String tag;
    private boolean mSwCoderOnly;
    private boolean transCode;
    private long videoStart;
    private long videoEnd;
    private boolean HWDecodec = false;      // 是否启用硬件解码
    private boolean highDefinition = true;  // 是否高清上传
    private int crf;                        // 质量
    private int blockSize;
    /**
     * The frame rate is kept as a fraction so that non-integer rates stay exact; for example,
     * 30000 over 1001 gives about 29.97 fps.
     */
    private int videoFpsNum;                // fps 分子
    private int videoFpsDen;                // fps 分母
    private int videoBitrate;               // 视频比特率
    private int status;
    private String farm;
    private boolean addWaterMark;
    private String waterMarkText;
    private int waterMarkIcon;
    private int waterMarkIcon2;
    private int waterMarkChart;
    private int waterMarkChart2;
    private int waterMarkLocation;

    private int waterMarkLocationEvent;
    private String waterMarkTextEvent;
    private int protocol;
    private String urlPath;
    private long orgFid;
    private String orgSecret;
    private String duration;
    private int blockMode;
    private int decodeThreadNum;
    private int encodeThreadNum;
    /**
     * Stored independently of useUri and filePath; this class does not decide which of them an
     * upload reads.
     */
    private Uri fileUri;
    private boolean useUri;

    /**
     * 在video压缩出错时，是否直接返回原video?
     */
    private boolean useOriginFileWhileCompressError;
    /**
     * 优先级 1-10
     */
    private int priority;

    public UploadConfig() {
    }

    /**
     * The value is stored in mSwCoderOnly, which writeToParcel sends as one byte right after tag.
     */
    public void setSwCoderOnly(boolean enableSwCoder) {
        this.mSwCoderOnly = enableSwCoder;
    }

    public boolean isSwCoderOnly() {
        return this.mSwCoderOnly;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen by this
     * config.
     */
    public String[] getGroupIds() {
        return groupIds;
    }

    /**
     * Varargs: a call with no arguments stores an empty array, while passing an explicit null
     * array stores null. The array is kept by reference, so a caller who passed its own array and
     * later edits it changes this config too.
     */
    public void setGroupIds(String... groupIds) {
        this.groupIds = groupIds;
    }

    public long getCompressWidth() {
        return compressWidth;
    }

    public void setCompressWidth(long compressWidth) {
        this.compressWidth = compressWidth;
    }

    public long getCompressHeight() {
        return compressHeight;
    }

    public void setCompressHeight(long compressHeight) {
        this.compressHeight = compressHeight;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public long getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(long photoSize) {
        this.photoSize = photoSize;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted, including values outside the STATUS_ constants.
     */
    public void setStatus(int status) {
        this.status = status;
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

    public int getWaterMarkLocationEvent() {
        return waterMarkLocationEvent;
    }

    public void setWaterMarkLocationEvent(int waterMarkLocationEvent) {
        this.waterMarkLocationEvent = waterMarkLocationEvent;
    }

    public String getWaterMarkTextEvent() {
        return waterMarkTextEvent;
    }

    /**
     * Despite the parameter name, the value goes to waterMarkTextEvent and the tag field is left
     * untouched.
     */
    public void setWaterMarkTextEvent(String tag) {
        this.waterMarkTextEvent = tag;
    }

    public int getWaterMarkLocation() {
        return waterMarkLocation;
    }

    public void setWaterMarkLocation(int waterMarkLocation) {
        this.waterMarkLocation = waterMarkLocation;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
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

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public boolean isUseUri() {
        return useUri;
    }

    public void setUseUri(boolean useUri) {
        this.useUri = useUri;
    }

    public boolean isUseOriginFileWhileCompressError() {
        return useOriginFileWhileCompressError;
    }

    public void setUseOriginFileWhileCompressError(boolean useOriginFileWhileCompressError) {
        this.useOriginFileWhileCompressError = useOriginFileWhileCompressError;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Stored as given, with no clamping to the 1-10 range noted on the field.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Declared after the accessors but serialized last, after priority. The Parcel constructor
     * overwrites its false initializer with the byte it reads.
     */
    private boolean allowWifiControl=false;

    public boolean isAllowWifiControl() {
        return allowWifiControl;
    }

    public void setAllowWifiControl(boolean allowWifiControl) {
        this.allowWifiControl = allowWifiControl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null fileType is written as -1, otherwise as its enum ordinal; for example, the third
        // FileType constant is written as 2. Both ends therefore need the same FileType
        // declaration order.
        dest.writeInt(this.fileType == null ? -1 : this.fileType.ordinal());
        dest.writeString(this.filePath);
        // writeStringArray accepts null, and createStringArray on the read side returns null for
        // it, so an unset groupIds comes back as null rather than an empty array.
        dest.writeStringArray(this.groupIds);
        dest.writeLong(this.compressWidth);
        dest.writeLong(this.compressHeight);
        dest.writeLong(this.photoSize);
        dest.writeInt(this.quality);
        dest.writeString(this.tag);
        dest.writeByte((byte) (this.mSwCoderOnly ? 1 : 0));
        dest.writeByte((byte) (this.transCode ? 1 : 0));
        dest.writeLong(this.videoStart);
        dest.writeLong(this.videoEnd);
        dest.writeByte((byte) (this.HWDecodec ? 1 : 0));
        dest.writeByte((byte) (this.highDefinition ? 1 : 0));
        dest.writeInt(this.crf);
        dest.writeInt(this.blockSize);
        dest.writeInt(this.videoFpsNum);
        dest.writeInt(this.videoFpsDen);
        dest.writeInt(this.videoBitrate);
        dest.writeInt(this.status);
        dest.writeString(this.farm);
        dest.writeByte((byte) (this.addWaterMark ? 1 : 0));
        dest.writeString(this.waterMarkText);
        dest.writeInt(this.waterMarkIcon);
        dest.writeInt(this.waterMarkIcon2);
        dest.writeInt(this.waterMarkChart);
        dest.writeInt(this.waterMarkChart2);
        dest.writeInt(this.waterMarkLocation);
        dest.writeInt(this.waterMarkLocationEvent);
        dest.writeString(this.waterMarkTextEvent);
        dest.writeInt(this.protocol);
        dest.writeString(this.urlPath);
        dest.writeLong(this.orgFid);
        dest.writeString(this.orgSecret);
        dest.writeString(this.duration);
        dest.writeInt(this.blockMode);
        // writeParcelable records the Uri's class name before its data and also accepts null,
        // which the reader turns back into null.
        dest.writeParcelable(this.fileUri, flags);
        dest.writeByte((byte) (this.useUri ? 1 : 0));
        dest.writeInt(this.decodeThreadNum);
        dest.writeInt(this.encodeThreadNum);
        dest.writeByte((byte) (this.useOriginFileWhileCompressError ? 1 : 0));
        dest.writeInt(this.priority);
        dest.writeByte((byte) (this.allowWifiControl ? 1 : 0));
    }

    protected UploadConfig(Parcel in) {
        // Reads start at the Parcel's current position and must mirror writeToParcel exactly, one
        // read per write of the same type.
        int tmpFileType = in.readInt();
        // -1 maps back to null. Any other value indexes FileType.values(), so an ordinal outside
        // that array throws ArrayIndexOutOfBoundsException.
        this.fileType = tmpFileType == -1 ? null : FileType.values()[tmpFileType];
        this.filePath = in.readString();
        this.groupIds = in.createStringArray();
        this.compressWidth = in.readLong();
        this.compressHeight = in.readLong();
        this.photoSize = in.readLong();
        this.quality = in.readInt();
        this.tag = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 written for each flag.
        this.mSwCoderOnly = in.readByte() != 0;
        this.transCode = in.readByte() != 0;
        this.videoStart = in.readLong();
        this.videoEnd = in.readLong();
        this.HWDecodec = in.readByte() != 0;
        this.highDefinition = in.readByte() != 0;
        this.crf = in.readInt();
        this.blockSize = in.readInt();
        this.videoFpsNum = in.readInt();
        this.videoFpsDen = in.readInt();
        this.videoBitrate = in.readInt();
        this.status = in.readInt();
        this.farm = in.readString();
        this.addWaterMark = in.readByte() != 0;
        this.waterMarkText = in.readString();
        this.waterMarkIcon = in.readInt();
        this.waterMarkIcon2 = in.readInt();
        this.waterMarkChart = in.readInt();
        this.waterMarkChart2 = in.readInt();
        this.waterMarkLocation = in.readInt();
        this.waterMarkLocationEvent = in.readInt();
        this.waterMarkTextEvent = in.readString();
        this.protocol = in.readInt();
        this.urlPath = in.readString();
        this.orgFid = in.readLong();
        this.orgSecret = in.readString();
        this.duration = in.readString();
        this.blockMode = in.readInt();
        // Uri's class loader is passed so the class name recorded by writeParcelable can be
        // resolved.
        this.fileUri = in.readParcelable(Uri.class.getClassLoader());
        this.useUri = in.readByte() != 0;
        this.decodeThreadNum = in.readInt();
        this.encodeThreadNum = in.readInt();
        this.useOriginFileWhileCompressError = in.readByte() != 0;
        this.priority = in.readInt();
        this.allowWifiControl = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<UploadConfig> CREATOR = new Parcelable.Creator<UploadConfig>() {
        @Override
        public UploadConfig createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the fields in the order
            // writeToParcel wrote them.
            return new UploadConfig(source);
        }

        @Override
        public UploadConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when it
            // reads arrays of this type.
            return new UploadConfig[size];
        }
    };
}
