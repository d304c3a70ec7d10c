/*
 * Holds the state of one file in an upload task, including ids, file paths, chunk count, sizes,
 * retry count, host and an optional in-memory byte range, and passes it between Android components
 * as a Parcelable. Callers fill it through setters. writeToParcel then flattens all 26 fields in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order. No field is validated, so ranges and consistency between fields such as currentSize and
 * totalSize are left to callers.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plain mutable holder with no synchronization, so a block shared between threads needs outside
 * coordination.
 */
public class FileBlock0 implements Parcelable {
    private long taskId;
    /**
     * May be null; writeStringArray and createStringArray carry a null array through the parcel as
     * null.
     */
    private String[] groupId;
    private long fid; // fid
    private String secret; // secret
    private int fileType; // 文件类型 图片/视频
    private int index; // 第几个上传
    private String path; // 路径

    private int status; // 状态
    private int totalNum; // 总分片
    private boolean taskAsyn;
    private long totalSize; // 文件总大小
    private long currentSize; //当前分存大小
    private String fileMd5; //md5
    private String ext; //文件后缀名
    private String host; //域名
    private int retryTime; //重试次数
    private String blockDir; //block分块目录
    private int protocol; //协议
    private String farm; //farm
    private String originPath; //原图存放的具体路径
    private String parentPath; //原图存放的目录
    private boolean endSyn;

    private boolean useMemoryBlock; //是否使用内存中的分片片段
    /**
     * memoryStart and memoryEnd only describe a byte range; nothing here checks that start is not
     * after end or that both lie within totalSize.
     */
    private long memoryStart; //在内存中读取的起始位置
    private long memoryEnd; //在内存中读取的结束位置

    private int encodeOrder;

    public long getTaskId() {
        return taskId;
    }

    /**
     * Takes an int that is widened into the long field, so ids set here lie in int range, while a
     * parceled value may use the full long range.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public boolean isTaskAsyn() {
        return taskAsyn;
    }

    public void setTaskAsyn(boolean taskAsyn) {
        this.taskAsyn = taskAsyn;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String[] getGroupId() {
        return groupId;
    }

    public void setGroupId(String[] groupId) {
        this.groupId = groupId;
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

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public String getBlockDir() {
        return blockDir;
    }

    public void setBlockDir(String blockDir) {
        this.blockDir = blockDir;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public boolean isEndSyn() {
        return endSyn;
    }

    public void setEndSyn(boolean endSyn) {
        this.endSyn = endSyn;
    }

    public boolean isUseMemoryBlock() {
        return useMemoryBlock;
    }

    public void setUseMemoryBlock(boolean useMemoryBlock) {
        this.useMemoryBlock = useMemoryBlock;
    }

    public long getMemoryStart() {
        return memoryStart;
    }

    public void setMemoryStart(long memoryStart) {
        this.memoryStart = memoryStart;
    }

    public long getMemoryEnd() {
        return memoryEnd;
    }

    public void setMemoryEnd(long memoryEnd) {
        this.memoryEnd = memoryEnd;
    }

    /**
     * Leaves every field at its Java default: null strings and array, zero numbers and false
     * flags.
     */
    public FileBlock0() {
    }

    public int getEncodeOrder() {
        return encodeOrder;
    }

    public void setEncodeOrder(int encodeOrder) {
        this.encodeOrder = encodeOrder;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. The Parcel constructor must read the same types in
        // the same order, so adding, removing or reordering a field means changing both methods
        // together.
        dest.writeLong(this.taskId);
        dest.writeStringArray(this.groupId);
        dest.writeLong(this.fid);
        dest.writeString(this.secret);
        dest.writeInt(this.fileType);
        dest.writeInt(this.index);
        dest.writeString(this.path);
        dest.writeInt(this.status);
        dest.writeInt(this.totalNum);
        // Booleans go out as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.taskAsyn ? (byte) 1 : (byte) 0);
        dest.writeLong(this.totalSize);
        dest.writeLong(this.currentSize);
        dest.writeString(this.fileMd5);
        dest.writeString(this.ext);
        dest.writeString(this.host);
        dest.writeInt(this.retryTime);
        dest.writeString(this.blockDir);
        dest.writeInt(this.protocol);
        dest.writeString(this.farm);
        dest.writeString(this.originPath);
        dest.writeString(this.parentPath);
        dest.writeByte(this.endSyn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useMemoryBlock ? (byte) 1 : (byte) 0);
        dest.writeLong(this.memoryStart);
        dest.writeLong(this.memoryEnd);
        dest.writeInt(this.encodeOrder);
    }

    /**
     * Rebuilds a block by reading fields in the order writeToParcel wrote them; a mismatch in type
     * or position would shift every later read onto the wrong bytes.
     */
    protected FileBlock0(Parcel in) {
        this.taskId = in.readLong();
        this.groupId = in.createStringArray();
        this.fid = in.readLong();
        this.secret = in.readString();
        this.fileType = in.readInt();
        this.index = in.readInt();
        this.path = in.readString();
        this.status = in.readInt();
        this.totalNum = in.readInt();
        this.taskAsyn = in.readByte() != 0;
        this.totalSize = in.readLong();
        this.currentSize = in.readLong();
        this.fileMd5 = in.readString();
        this.ext = in.readString();
        this.host = in.readString();
        this.retryTime = in.readInt();
        this.blockDir = in.readString();
        this.protocol = in.readInt();
        this.farm = in.readString();
        this.originPath = in.readString();
        this.parentPath = in.readString();
        this.endSyn = in.readByte() != 0;
        this.useMemoryBlock = in.readByte() != 0;
        this.memoryStart = in.readLong();
        this.memoryEnd = in.readLong();
        this.encodeOrder = in.readInt();
    }

    /**
     * Android finds this public static field by name when unparceling. createFromParcel delegates
     * to the protected constructor, and newArray returns an array of null slots.
     */
    public static final Parcelable.Creator<FileBlock0> CREATOR = new Parcelable.Creator<FileBlock0>() {
        @Override
        public FileBlock0 createFromParcel(Parcel source) {
            return new FileBlock0(source);
        }

        @Override
        public FileBlock0[] newArray(int size) {
            return new FileBlock0[size];
        }
    };
}
