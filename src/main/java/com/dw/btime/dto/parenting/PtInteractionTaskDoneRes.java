/*
 * Adds a single PtInteractionTaskDone to the CommonRes fields; by its getter the property is named
 * ptInteractionTaskDone, and it stays null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtInteractionTaskDoneRes extends CommonRes {
    private PtInteractionTaskDone ptInteractionTaskDone;

    public PtInteractionTaskDone getPtInteractionTaskDone() {
        return ptInteractionTaskDone;
    }

    public void setPtInteractionTaskDone(PtInteractionTaskDone ptInteractionTaskDone) {
        this.ptInteractionTaskDone = ptInteractionTaskDone;
    }
}
