/*
 * Holds the state of one block of an upload task: its place among the task's blocks, where its
 * bytes live (a block file or a range of a memory block), which host and farm receive it, and its
 * progress, status and retry count. It also carries values that are passed through to the finished
 * upload. Instances are passed on as a Parcel, where writeToParcel and the Parcel constructor must
 * use the same field order, or copied with clone. Every getter and setter here stores or returns
 * the value unchanged, with no checks.
 */
package com.dranoria.upload.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileBlock implements Parcelable, Cloneable {
    //任务ID
    private long taskId;

    //组ID
    private String [] groupId;

    // 任务类型  0 image   1 video   2 pid
    private int fileType;

    //文件块编码顺序
    private int index;

    //文件块路径
    private String path;

    //文件块状态 0 等待上传 1 开始上传
    // 2 上传成功 3 上传块失败(node错误，统计需要替换节点)，4 上传块失败(http非200)
    private int status;

    //文件块总数
    private int totalNum;

    //是否需要异步上传，  true:异步  false:同步
    private boolean taskAsyn;

    //总大小
    private long totalSize;

    //当前文件块上传了多少
    private long currentSize;

    //上传成功后，接口返回的md5
    private String blockMd5;

    //后缀名所代表的文件类型
    private String ext;

    //第一步返回的服务器地址，之后的上传文件块都使用该服务器
    private String host;

    //异常重试次数
    private int retryTime;

    //文件块存储的目录
    private String blockDir;

    //上传地址最后的farm  1 image  2 video
    private int protocol;

    //上传地址的farm
    private String farm;

    /**
     * Not written by writeToParcel, so a FileBlock rebuilt from a Parcel has 0 here. clone copies
     * it.
     */
    private long orgFid;

    /**
     * Like orgFid, this is left out of the Parcel, so it is null after a Parcel round trip. clone
     * keeps it.
     */
    private String orgSecret;

    public String getOrgSecret() {
        return orgSecret;
    }

    public void setOrgSecret(String orgSecret) {
        this.orgSecret = orgSecret;
    }

    private String originPath;

    //父任务ID,如果任务文件夹上传 都有一个PID ，
    private String parentPath;

    //是否使用内存块，如果使用，那么path就是内存块的地址，而不是文件块路径。上传完成后，需要清除
    private boolean useMemoryBlock;

    //内存块起始位置
    private long memoryStart;

    //内存块结束位置
    private long memoryEnd;

    //编号
    private int encodeOrder;

    //新任务规则
    private int version;

    private int originType;

    /**
     * Sent with writeParcelable, which records the concrete Uri class so that the constructor can
     * read it back with the Uri class loader.
     */
    private Uri originFileUri;

    //需要透传一些参数过来，需要上传完成后放进去
    private String uploadTag;

    private String uploadFileName;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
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

    /**
     * Takes the status codes listed at the status field with no range check, so a value outside 0
     * to 4 is stored as given.
     */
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

    /**
     * Returns the stored array itself, so changing its elements also changes this block and any
     * clone that shares the array.
     */
    public String[] getGroupId() {
        return groupId;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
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

    public String getBlockMd5() {
        return blockMd5;
    }

    public void setBlockMd5(String blockMd5) {
        this.blockMd5 = blockMd5;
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

    /**
     * Any count is accepted; no limit is enforced here.
     */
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

    public boolean isUseMemoryBlock() {
        return useMemoryBlock;
    }

    public void setUseMemoryBlock(boolean useMemoryBlock) {
        this.useMemoryBlock = useMemoryBlock;
    }

    public long getMemoryStart() {
        return memoryStart;
    }

    /**
     * Stored without being checked against memoryEnd, so nothing here ensures that start is at
     * most end.
     */
    public void setMemoryStart(long memoryStart) {
        this.memoryStart = memoryStart;
    }

    public long getMemoryEnd() {
        return memoryEnd;
    }

    public void setMemoryEnd(long memoryEnd) {
        this.memoryEnd = memoryEnd;
    }

    public int getEncodeOrder() {
        return encodeOrder;
    }

    public void setEncodeOrder(int encodeOrder) {
        this.encodeOrder = encodeOrder;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Uri getOriginFileUri() {
        return originFileUri;
    }

    public void setOriginFileUri(Uri originFileUri) {
        this.originFileUri = originFileUri;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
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

    public long getOrgFid() {
        return orgFid;
    }

    public void setOrgFid(long orgFid) {
        this.orgFid = orgFid;
    }

    public FileBlock() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 28 values in a fixed order that the Parcel constructor reads back one for one.
     * Booleans go out as single bytes, groupId through writeStringArray and the Uri through
     * writeParcelable. Adding or moving a field here without the same change in the constructor
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.taskId);
        dest.writeStringArray(this.groupId);
        dest.writeInt(this.fileType);
        dest.writeInt(this.index);
        dest.writeString(this.path);
        dest.writeInt(this.status);
        dest.writeInt(this.totalNum);
        // Encoded as 1 for true and 0 for false; the constructor treats any non-zero byte as true.
        dest.writeByte(this.taskAsyn ? (byte) 1 : (byte) 0);
        dest.writeLong(this.totalSize);
        dest.writeLong(this.currentSize);
        dest.writeString(this.blockMd5);
        dest.writeString(this.ext);
        dest.writeString(this.host);
        dest.writeInt(this.retryTime);
        dest.writeString(this.blockDir);
        dest.writeInt(this.protocol);
        dest.writeString(this.farm);
        dest.writeString(this.originPath);
        dest.writeString(this.parentPath);
        dest.writeByte(this.useMemoryBlock ? (byte) 1 : (byte) 0);
        dest.writeLong(this.memoryStart);
        dest.writeLong(this.memoryEnd);
        dest.writeInt(this.encodeOrder);
        dest.writeInt(this.version);
        dest.writeInt(this.originType);
        dest.writeParcelable(this.originFileUri,flags);
        dest.writeString(this.uploadTag);
        dest.writeString(this.uploadFileName);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. orgFid and orgSecret
     * are not read, so they keep their defaults of 0 and null.
     */
    protected FileBlock(Parcel in) {
        this.taskId = in.readLong();
        this.groupId = in.createStringArray();
        this.fileType = in.readInt();
        this.index = in.readInt();
        this.path = in.readString();
        this.status = in.readInt();
        this.totalNum = in.readInt();
        this.taskAsyn = in.readByte() != 0;
        this.totalSize = in.readLong();
        this.currentSize = in.readLong();
        this.blockMd5 = in.readString();
        this.ext = in.readString();
        this.host = in.readString();
        this.retryTime = in.readInt();
        this.blockDir = in.readString();
        this.protocol = in.readInt();
        this.farm = in.readString();
        this.originPath = in.readString();
        this.parentPath = in.readString();
        this.useMemoryBlock = in.readByte() != 0;
        this.memoryStart = in.readLong();
        this.memoryEnd = in.readLong();
        this.encodeOrder = in.readInt();
        this.version = in.readInt();
        this.originType = in.readInt();
        // The Uri class loader lets Parcel load the concrete Uri type that writeParcelable
        // recorded, and a null Uri written there comes back as null.
        this.originFileUri = in.readParcelable(Uri.class.getClassLoader());
        this.uploadTag = in.readString();
        this.uploadFileName = in.readString();
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild FileBlock objects
     * and arrays from a Parcel.
     */
    public static final Creator<FileBlock> CREATOR = new Creator<FileBlock>() {
        @Override
        public FileBlock createFromParcel(Parcel source) {
            return new FileBlock(source);
        }

        @Override
        public FileBlock[] newArray(int size) {
            return new FileBlock[size];
        }
    };

    /**
     * Makes a shallow field-by-field copy through Object.clone, including orgFid and orgSecret.
     * The groupId array and the originFileUri object are shared with the original, so changing an
     * element of groupId shows in both copies. Because the class implements Cloneable,
     * Object.clone does not throw here and the result is non-null.
     */
    @Override
    public FileBlock clone() {
        FileBlock s = null;
        try {
            s = (FileBlock) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return s;
    }
}
