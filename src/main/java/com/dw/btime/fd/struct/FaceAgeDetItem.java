/*
 * Holds one detection record for a path: its id, the faceNum and faceAge values, and creation and
 * detection times. It is built through a static factory and prints every field in toString.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;

public class FaceAgeDetItem implements Serializable{
    public long pathId;
    public String path;
    public int faceNum;
    public int faceAge;
    public long createTime;
    public long detectTime;



    /**
     * Copies each argument into the matching public field of a new instance without any checks, so
     * a null path stays null.
     */
    public static FaceAgeDetItem build(long pathId, String path, int faceNum, int faceAge, long createTime, long detectTime){
        FaceAgeDetItem detItem = new FaceAgeDetItem();
        detItem.pathId = pathId;
        detItem.path = path;
        detItem.faceNum = faceNum;
        detItem.faceAge = faceAge;
        detItem.createTime = createTime;
        detItem.detectTime = detectTime;

        return detItem;
    }


    @Override
    public String toString() {
        return "pathId = " + pathId + ", path == " + path + ", faceNum = " + faceNum + ", faceAge = " + faceAge + ", createTime = " + createTime + ", detectTime = " + detectTime;
    }
}
