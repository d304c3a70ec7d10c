/*
 * Serializable record of one video to trim: source size, duration, creation time, act id, path and
 * uri, maximum duration, and the chosen start and end positions. It also holds trim-bar offsets
 * and a scroll offset matching MovieControllerOverlay's getLeftTrimBarLeft, getRightTrimBarLeft
 * and getThumbnailScrollX. Every setter stores its value as given, with no range or order checks.
 */
package com.dw.btime.media.clipper;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class structure, and
 * changing the fields changes that id.
 */
public class VideoClipper implements Serializable {
    private int width;
    private int height;
    private int duration;
    private long createTime;
    private long actId;
    private String videoPath;
    private String videoUri;
    private int maxDuration;
    /**
     * startPos and endPos are stored independently; nothing here keeps startPos at or below endPos
     * or within duration.
     */
    private int startPos;
    private int endPos;
    /**
     * Pixel offsets kept alongside startPos and endPos, so both the trim times and the trim-bar
     * positions travel with the record.
     */
    private int leftTrimBarLeft;
    private int rightTrimBarLeft;
    private int scrollX;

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public int getLeftTrimBarLeft() {
        return leftTrimBarLeft;
    }

    public void setLeftTrimBarLeft(int leftTrimBarLeft) {
        this.leftTrimBarLeft = leftTrimBarLeft;
    }

    public int getRightTrimBarLeft() {
        return rightTrimBarLeft;
    }

    public void setRightTrimBarLeft(int rightTrimBarLeft) {
        this.rightTrimBarLeft = rightTrimBarLeft;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }
}
