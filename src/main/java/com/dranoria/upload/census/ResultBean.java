/*
 * Records the attributes and timing of one upload task for statistics: the task id and url, the
 * media type and resolution, and a start and end time for each stage, from queueing and
 * transcoding through copying, clipping, getting the fid and the network transfer to the final
 * report. Most setters ignore null, non-positive or false values, so a stage that was not measured
 * keeps the value stored before. The blockSize setter and the setters for the fid and end-report
 * times store whatever they are given. The object is Parcelable, and DataManager rebuilds it from
 * its store with decodeParcelable.
 */
package com.dranoria.upload.census;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultBean implements Parcelable {
    //task id
    private long taskId;

    //服务器地址
    private String uploadUrl;

    //任务类型0 image 1 video
    private int type;

    //分辨率
    private int width;

    /**
     * Pairs with width; as with width, only a positive value replaces the stored one.
     */
    private int height;

    //doTask 入队列
    private long taskStartTime;

    //doTask 出队列
    private long taskEndTime;

    //是否转码
    private boolean transcode;

    /**
     * With transCodeEnd it gives the transcoding span: for example, 1500 and 4200 give 2700.
     */
    private long transCodeStart;

    private long transCodeEnd;

    //一个文件块 真正开始上传
    private long netStartTime;

    /**
     * Closes the network span opened by netStartTime; the span is the difference of the two
     * values.
     */
    private long netEndTime;

    //文件字段第一步 开始
    private long fileUploadStart;

    //文件字段第一步 结束
    private long fileUploadEnd;

    //上传完成上报服务器
    private long uploadEndStart;

    /**
     * Ends the completion report; unlike most timestamps here, its setter also accepts zero or
     * negative values.
     */
    private long uploadEndEnd;

    /**
     * The copy and clip stages each have a start and end pair, and each value is kept only when it
     * is positive.
     */
    private long copyStart;

    private long copyEnd;

    private long clipStart;

    private long clipEnd;

    private long getFidStart;

    private long getFidEnd;

    /**
     * Stored as given by its setter, including 0.
     */
    private long blockSize;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        // Null is ignored, so once a url is set it can be replaced only by another non-null
        // string.
        if (uploadUrl == null) {
            return;
        }
        this.uploadUrl = uploadUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Only positive values are kept: setType(1) stores 1, but a later setType(0) leaves the 1
        // in place, so type can be 0 only from its default.
        if (type <= 0) {
            return;
        }
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        if (width <= 0) {
            return;
        }
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (height <= 0) {
            return;
        }
        this.height = height;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(long taskStartTime) {
        // Zero or negative timestamps are skipped, so setTaskStartTime(0) after
        // setTaskStartTime(1700) still leaves 1700.
        if (taskStartTime <= 0) {
            return;
        }
        this.taskStartTime = taskStartTime;
    }

    public long getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(long taskEndTime) {
        if (taskEndTime <= 0) {
            return;
        }
        this.taskEndTime = taskEndTime;
    }

    public boolean isTranscode() {
        return transcode;
    }

    public void setTranscode(boolean transcode) {
        // Only true is stored, so once set, setTranscode(false) does not clear the flag.
        if (!transcode) {
            return;
        }
        this.transcode = transcode;
    }

    public long getTransCodeStart() {
        return transCodeStart;
    }

    public void setTransCodeStart(long transCodeStart) {
        if (transCodeStart <= 0) {
            return;
        }
        this.transCodeStart = transCodeStart;
    }

    public long getTransCodeEnd() {
        return transCodeEnd;
    }

    public void setTransCodeEnd(long transCodeEnd) {
        if (transCodeEnd <= 0) {
            return;
        }
        this.transCodeEnd = transCodeEnd;
    }

    public long getNetStartTime() {
        return netStartTime;
    }

    public void setNetStartTime(long netStartTime) {
        if (netStartTime <= 0) {
            return;
        }
        this.netStartTime = netStartTime;
    }

    public long getFileUploadStart() {
        return fileUploadStart;
    }

    public void setFileUploadStart(long fileUploadStart) {
        if (fileUploadStart <= 0) {
            return;
        }
        this.fileUploadStart = fileUploadStart;
    }

    public long getFileUploadEnd() {
        return fileUploadEnd;
    }

    public void setFileUploadEnd(long fileUploadEnd) {
        if (fileUploadEnd <= 0) {
            return;
        }
        this.fileUploadEnd = fileUploadEnd;
    }

    public long getNetEndTime() {
        return netEndTime;
    }

    public void setNetEndTime(long netEndTime) {
        if (netEndTime <= 0) {
            return;
        }
        this.netEndTime = netEndTime;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        // Same rule as the timestamps: a taskId of 0 or below leaves the previous id in place.
        if (taskId <= 0) {
            return;
        }
        this.taskId = taskId;
    }

    public long getCopyStart() {
        return copyStart;
    }

    public void setCopyStart(long copyStart) {
        if (copyStart <= 0) {
            return;
        }
        this.copyStart = copyStart;
    }

    public long getCopyEnd() {
        return copyEnd;
    }

    public void setCopyEnd(long copyEnd) {
        if (copyEnd <= 0) {
            return;
        }
        this.copyEnd = copyEnd;
    }

    public long getClipStart() {
        return clipStart;
    }

    public void setClipStart(long clipStart) {
        if (clipStart <= 0) {
            return;
        }
        this.clipStart = clipStart;
    }

    public long getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(long clipEnd) {
        if (clipEnd <= 0) {
            return;
        }
        this.clipEnd = clipEnd;
    }

    public long getBlockSize() {
        return blockSize;
    }

    /**
     * No guard here, unlike the setters above: any value, 0 included, overwrites the field.
     */
    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public long getGetFidStart() {
        return getFidStart;
    }

    public void setGetFidStart(long getFidStart) {
        this.getFidStart = getFidStart;
    }

    public long getGetFidEnd() {
        return getFidEnd;
    }

    public void setGetFidEnd(long getFidEnd) {
        this.getFidEnd = getFidEnd;
    }

    public long getUploadEndStart() {
        return uploadEndStart;
    }

    /**
     * Stored as given. This setter, setUploadEndEnd and the two getFid setters have no
     * positive-value check, so passing 0 resets them.
     */
    public void setUploadEndStart(long uploadEndStart) {
        this.uploadEndStart = uploadEndStart;
    }

    public long getUploadEndEnd() {
        return uploadEndEnd;
    }

    public void setUploadEndEnd(long uploadEndEnd) {
        this.uploadEndEnd = uploadEndEnd;
    }

    public ResultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 23 values in a fixed order that the Parcel constructor reads back one for one.
     * blockSize goes between clipEnd and getFidStart rather than in declaration order, so any
     * change must be made in both methods together or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.taskId);
        dest.writeString(this.uploadUrl);
        dest.writeInt(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.taskStartTime);
        dest.writeLong(this.taskEndTime);
        // The boolean is sent as one byte, 1 for true and 0 for false.
        dest.writeByte(this.transcode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.transCodeStart);
        dest.writeLong(this.transCodeEnd);
        dest.writeLong(this.netStartTime);
        dest.writeLong(this.netEndTime);
        dest.writeLong(this.fileUploadStart);
        dest.writeLong(this.fileUploadEnd);
        dest.writeLong(this.copyStart);
        dest.writeLong(this.copyEnd);
        dest.writeLong(this.clipStart);
        dest.writeLong(this.clipEnd);
        dest.writeLong(this.blockSize);
        dest.writeLong(this.getFidStart);
        dest.writeLong(this.getFidEnd);
        dest.writeLong(this.uploadEndStart);
        dest.writeLong(this.uploadEndEnd);
    }

    /**
     * Assigns fields directly instead of calling the setters, so zero, negative and null values
     * read from the Parcel are kept exactly as written.
     */
    protected ResultBean(Parcel in) {
        this.taskId = in.readLong();
        this.uploadUrl = in.readString();
        this.type = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.taskStartTime = in.readLong();
        this.taskEndTime = in.readLong();
        // Any non-zero byte reads back as true.
        this.transcode = in.readByte() != 0;
        this.transCodeStart = in.readLong();
        this.transCodeEnd = in.readLong();
        this.netStartTime = in.readLong();
        this.netEndTime = in.readLong();
        this.fileUploadStart = in.readLong();
        this.fileUploadEnd = in.readLong();
        this.copyStart = in.readLong();
        this.copyEnd = in.readLong();
        this.clipStart = in.readLong();
        this.clipEnd = in.readLong();
        this.blockSize = in.readLong();
        this.getFidStart = in.readLong();
        this.getFidEnd = in.readLong();
        this.uploadEndStart = in.readLong();
        this.uploadEndEnd = in.readLong();

    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild ResultBean objects
     * and arrays from a Parcel.
     */
    public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
        @Override
        public ResultBean createFromParcel(Parcel source) {
            return new ResultBean(source);
        }

        @Override
        public ResultBean[] newArray(int size) {
            return new ResultBean[size];
        }
    };
}
