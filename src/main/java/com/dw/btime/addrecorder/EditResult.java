/*
 * Two flags, both false by default: needEdit and fileUpdated.
 */
package com.dw.btime.addrecorder;

public class EditResult {
    public boolean needEdit = false;
    public boolean fileUpdated = false;
}
