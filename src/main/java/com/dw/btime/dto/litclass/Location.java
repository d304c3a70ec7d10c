/*
 * Holds a province, city and district as three independent strings; nothing ties them together or
 * checks them, so any of them may be null or disagree with the others.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class Location implements Serializable {
    private String city;
    private String district;
    private String province;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
