/*
 * Response giving a country string and an isChina flag; the flag is a Boolean, so it can be null
 * as well as true or false.
 */
package com.dw.btime.dto.commons;

public class HostRes extends CommonRes  {
    private static final long serialVersionUID = 1L;

    private String  country;
    private Boolean isChina;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the Boolean as stored; an if test on a null result throws a NullPointerException
     * when it is unboxed.
     */
    public Boolean getIsChina() {
        return isChina;
    }

    public void setIsChina(Boolean isChina) {
        this.isChina = isChina;
    }

}
