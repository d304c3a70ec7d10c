/*
 * Holds seven String fields for a place and a contact: name, phone, address, district, city,
 * province and country. It is a mutable serializable bean with one getter and setter per field.
 * Nothing checks or normalizes the values, and each field stays null until its setter runs.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class Location implements Serializable {
    /**
     * address is stored separately from city, district, province and country. Nothing here joins
     * them or checks them against each other, so any full address line is built by whoever reads
     * this object.
     */
    private String address;
    private String city;
    private String country;
    private String district;
    private String name;
    private String phone;
    private String province;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
