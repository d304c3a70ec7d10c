/*
 * Holds agent service settings as plain strings: a start time and a close time, and three welcome
 * texts for working hours, pre-sale and after-sale.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMConfig implements Serializable {
    /**
     * Kept as a String and not parsed here, so its format is whatever the sender supplies;
     * together with agentCloseTime it marks the span that the trailing comment calls working time.
     */
    private String agentStartTime;
    private String agentCloseTime; //工作时间
    private String agentWorkTimeWelcome; //工作时间欢迎语
    private String agentPresaleWelcome;  //售前欢迎语
    private String agentAfterWelcome;    //售后欢迎语

    public String getAgentStartTime() {
        return agentStartTime;
    }

    public void setAgentStartTime(String agentStartTime) {
        this.agentStartTime = agentStartTime;
    }

    public String getAgentCloseTime() {
        return agentCloseTime;
    }

    public void setAgentCloseTime(String agentCloseTime) {
        this.agentCloseTime = agentCloseTime;
    }

    public String getAgentWorkTimeWelcome() {
        return agentWorkTimeWelcome;
    }

    public void setAgentWorkTimeWelcome(String agentWorkTimeWelcome) {
        this.agentWorkTimeWelcome = agentWorkTimeWelcome;
    }

    public String getAgentPresaleWelcome() {
        return agentPresaleWelcome;
    }

    public void setAgentPresaleWelcome(String agentPresaleWelcome) {
        this.agentPresaleWelcome = agentPresaleWelcome;
    }

    public String getAgentAfterWelcome() {
        return agentAfterWelcome;
    }

    public void setAgentAfterWelcome(String agentAfterWelcome) {
        this.agentAfterWelcome = agentAfterWelcome;
    }
}
