/*
 * Holds an event organizer's name and url as plain strings. The url is stored unchecked, so it may
 * be empty, malformed or null.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventOrganizer implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
