/*
 * Plain data holder for one city's integer id and name, filled while parsing XML and compared by
 * lookups.
 */
package com.dw.btime.config.utils.provinces;

public class City {

    private int id;
    private String name;
    public City() {}

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
