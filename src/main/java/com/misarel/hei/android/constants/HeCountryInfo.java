/*
 * A plain bean holding a country's name and dialling code as strings. Nothing validates them, so
 * either getter returns null until its setter is called.
 */
package com.misarel.hei.android.constants;

/**
 * One entry of assets/countrycode.json: country name and phone code without "+".
 */
public class HeCountryInfo {
    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
