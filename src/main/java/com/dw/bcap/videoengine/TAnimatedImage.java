/*
 * A plain holder pairing an image file name with a duration. The no-argument constructor leaves
 * the name null and the duration 0. Both setters return the same instance, so calls can be
 * chained, as in new TAnimatedImage().setFileName(f).setDuration(d).
 */
package com.dw.bcap.videoengine;

/**  动图信息类    */
public class TAnimatedImage {
    public String fileName;
    public int duration;

    public TAnimatedImage(){

    }

    public TAnimatedImage(String fileName,int duration){
        this.fileName = fileName;
        this.duration = duration;
    }

    public int getDuration(){
        return duration;
    }

    public String getFileName(){
        return fileName;
    }

    public TAnimatedImage setDuration(int durationTemp){
        this.duration = durationTemp;
        return this;
    }

    public TAnimatedImage setFileName(String fileNameTemp){
        this.fileName = fileNameTemp;
        return this;
    }
}
