/*
 * Prenatal-care card that adds a careTip, a careRemind string and one PrenatalCareData object to
 * the PregnantBaseCard fields, each through a plain getter and setter.
 */
package com.dw.btime.dto.pregnant;

public class ParentingPregCareCard extends PregnantBaseCard {
    private String careTip;
    private String careRemind;
    /**
     * Held by reference, so changing the returned object changes this card's data.
     */
    private PrenatalCareData prenatalCareData;

    public String getCareTip() {
        return careTip;
    }

    public void setCareTip(String careTip) {
        this.careTip = careTip;
    }

    public String getCareRemind() {
        return careRemind;
    }

    public void setCareRemind(String careRemind) {
        this.careRemind = careRemind;
    }

    public PrenatalCareData getPrenatalCareData() {
        return prenatalCareData;
    }

    public void setPrenatalCareData(PrenatalCareData prenatalCareData) {
        this.prenatalCareData = prenatalCareData;
    }
}
