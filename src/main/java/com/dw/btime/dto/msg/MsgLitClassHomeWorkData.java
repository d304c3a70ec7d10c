/*
 * Bundles a litclass Activity and its HomeWorkSubmitData with a receiver's avatar and title
 * strings in one serializable value. Each setter stores its argument unchecked, so the four fields
 * need not agree with one another and any of them may be missing.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgLitClassHomeWorkData implements Serializable {
    private static final long serialVersionUID = 3020318560994786442L;

    private Activity activity;
    private String receiverAvatar;
    private String receiverTitle;
    private HomeWorkSubmitData submitData;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    /**
     * Returns the same HomeWorkSubmitData instance that was set, not a copy, so edits to it change
     * this object as well.
     */
    public HomeWorkSubmitData getSubmitData() {
        return submitData;
    }

    public void setSubmitData(HomeWorkSubmitData submitData) {
        this.submitData = submitData;
    }
}
