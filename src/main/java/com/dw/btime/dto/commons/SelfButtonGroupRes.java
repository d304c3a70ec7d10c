package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response data of the SelfButtonGroup request.
 * Fields the server leaves out stay null.
 */
public class SelfButtonGroupRes extends CommonRes {
    private static final long serialVersionUID = 5190685314885527820L;

    private List<SelfButtonGroupDTO> groupDTOS;

    public List<SelfButtonGroupDTO> getGroupDTOS() {
        return groupDTOS;
    }

    public void setGroupDTOS(List<SelfButtonGroupDTO> groupDTOS) {
        this.groupDTOS = groupDTOS;
    }
}
