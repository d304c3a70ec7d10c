package com.dw.btime.vaccine.item;

/**
 * One choosable option of a vaccine with several kinds.
 */
public class VaccineOptionItem {
    public int vaccId;
    public String title;
    public boolean selected;
    public boolean isLast;

    public VaccineOptionItem() {
    }
}
