/*
 * Serializable record of an actId, a fileId and a file name.
 */
package com.dw.btime.engine;

import java.io.Serializable;

public class CloudFile implements Serializable {

    public long actId;
    public long fileId;
    public String filename;
}
