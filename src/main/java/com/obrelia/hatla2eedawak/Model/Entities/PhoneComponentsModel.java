/*
 * Holds a phone number split into country name, code and number strings.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class PhoneComponentsModel implements Serializable {
    private String countryName;
    /**
     * Kept as a String, so any leading zeros or plus sign stay exactly as given.
     */
    private String code;
    private String number;

    public PhoneComponentsModel() {
    }

    /**
     * Stores the three strings as passed, with no trimming or validation.
     */
    public PhoneComponentsModel(String countryName, String code, String number) {
        this.countryName = countryName;
        this.code = code;
        this.number = number;
    }

    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
