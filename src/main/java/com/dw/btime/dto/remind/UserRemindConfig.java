/*
 * Holds a user's reminder switches as four lists: offBabies and offLitClasses of Long ids, and
 * offItems and onItems of strings.
 */
package com.dw.btime.dto.remind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class UserRemindConfig implements Serializable {
    private static final long serialVersionUID = 5386232002749389776L;

    /**
     * Three fields are typed ArrayList, so their setters do not accept a plain List such as one
     * from List.of; wrap it in new ArrayList first. onItems accepts any List. Nothing here stops a
     * string from appearing in both offItems and onItems.
     */
    private ArrayList<Long> offBabies;
    private ArrayList<String> offItems;
    private ArrayList<Long> offLitClasses;
    private List<String> onItems;

    public ArrayList<Long> getOffBabies() {
        return offBabies;
    }

    public void setOffBabies(ArrayList<Long> offBabies) {
        this.offBabies = offBabies;
    }

    public ArrayList<String> getOffItems() {
        return offItems;
    }

    public void setOffItems(ArrayList<String> offItems) {
        this.offItems = offItems;
    }

    public ArrayList<Long> getOffLitClasses() {
        return offLitClasses;
    }

    public void setOffLitClasses(ArrayList<Long> offLitClasses) {
        this.offLitClasses = offLitClasses;
    }

    public List<String> getOnItems() {
        return onItems;
    }

    public void setOnItems(List<String> onItems) {
        this.onItems = onItems;
    }
}
