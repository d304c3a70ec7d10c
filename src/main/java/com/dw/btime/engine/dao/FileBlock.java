/*
 * Plain holder of public mutable fields with no behaviour beyond toString, which joins them as
 * "name : value" pairs.
 */
package com.dw.btime.engine.dao;

public class FileBlock {
    /**
     * 文件在本地的路径（包含文件名）
     */
    public String srcPath;
    /*
        文件索引路径
     */
    public String indexPath;

    public String secret;
    public String fileName; //文件名
    public long fileId;
    public int index;
    public int state;
    public long size;
    public int last;
    public String host;
    public int useMemory;
    /**
     * Starts at -1, while every other numeric field starts at 0 and every String at null.
     */
    public int startPos = -1;
    public String uploadTag;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("srcPath : ").append(srcPath)
                .append(", indexPath : ").append(indexPath)
                .append(", secret : ").append(secret)
                .append(", fileId : ").append(fileId)
                .append(", index : ").append(index)
                .append(", state : ").append(state)
                .append(", size : ").append(size)
                .append(", last : ").append(last)
                .append(", host : ").append(host)
                .append(", useMemory :").append(useMemory)
                .append(", startPos : ").append(startPos)
                .append(", uploadTag : ").append(uploadTag);

        return sb.toString();
    }
}
