/*
 * Wraps a PhoneComponentsModel so a phone is one nested object.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class PhoneModel implements Serializable {
    private PhoneComponentsModel phoneComponents;

    public PhoneModel() {
    }

    /**
     * Builds a new PhoneComponentsModel from the three strings, while the no-argument constructor
     * leaves phoneComponents null.
     */
    public PhoneModel(String countryName, String code, String number) {
        this.phoneComponents = new PhoneComponentsModel(countryName, code, number);
    }

    public PhoneComponentsModel getPhoneComponents() { return phoneComponents; }
    public void setPhoneComponents(PhoneComponentsModel phoneComponents) { this.phoneComponents = phoneComponents; }
}
