package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class SelfButtonGroupDTO implements Serializable {
    private static final long serialVersionUID = 523358507184932922L;

    private List<SelfButtonDTO> buttonDTOS;

    public List<SelfButtonDTO> getButtonDTOS() {
        return buttonDTOS;
    }

    public void setButtonDTOS(List<SelfButtonDTO> buttonDTOS) {
        this.buttonDTOS = buttonDTOS;
    }
}
