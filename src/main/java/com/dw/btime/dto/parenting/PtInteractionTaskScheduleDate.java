/*
 * Serializable pair of a Date and a Boolean done flag; the Date is kept by reference, and either
 * field may be null.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class PtInteractionTaskScheduleDate implements Serializable{

    private Date date;
    private Boolean hasDone;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getHasDone() {
        return hasDone;
    }

    public void setHasDone(Boolean hasDone) {
        this.hasDone = hasDone;
    }
}
