package com.dw.btime.module.baopai.base;

/**
 * The saved result of a photo edit.
 */
public class SaveResultObj {
    public String filePath;
    public int width;
    public int height;
}
