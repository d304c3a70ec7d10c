package com.dranoria.upload.config;

/**
 * One block of a file to upload: either a byte range [start, end) of the file or a block file at
 * path.
 */
public class BlockInfo {
    //块起始位置
    private long start;

    //块结束位置（不含）
    private long end;

    //块文件路径
    private String path;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
