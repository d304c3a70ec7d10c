/*
 * Plain holder for one social-network friend entry: id, type, screen name, avatar, data, state, a
 * bitmap and a file name, each behind a getter and setter with no checks.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;

public class SnsFriend {
    private long sId;
    private int type;
    private String screenname;
    private String favatar;
    private String data;
    private int state;
    /**
     * Holds the Bitmap by reference; this class never recycles or copies it, so whoever sets it
     * decides its lifetime.
     */
    private Bitmap bmp;
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFavatar() {
        return favatar;
    }

    public void setFavatar(String favatar) {
        this.favatar = favatar;
    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    /**
     * The lowercase s in getsId and setsId follows the field name sId.
     */
    public long getsId() {
        return sId;
    }

    public void setsId(long sId) {
        this.sId = sId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
