/*
 * Serializable holder for a list of LocationInfoDTO entries. The getter and setter pass the list
 * reference straight through, with no copy and no null check.
 */
package com.dranoria.bbstory.dto;

import java.io.Serializable;
import java.util.List;

public class LocationInfoSearchDTO implements Serializable {

    /**
     * A fixed serialVersionUID keeps older serialized instances readable after compatible edits.
     * Changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -9141206170577295320L;
    private List<LocationInfoDTO> locationInfos;

    public List<LocationInfoDTO> getLocationInfos() {
        return locationInfos;
    }

    public void setLocationInfos(List<LocationInfoDTO> locationInfos) {
        this.locationInfos = locationInfos;
    }

}
