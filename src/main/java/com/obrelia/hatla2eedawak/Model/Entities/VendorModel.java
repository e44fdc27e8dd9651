/*
 * Serializable vendor record with an id, a name, a location and a list of phones. Its three
 * constructors differ only in which of id and name they set; location and vendorPhones start null
 * in every case.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.List;

public class VendorModel implements Serializable {
    private Integer id;
    private String name;
    private LocationModel location;
    private List<PhoneModel> vendorPhones;

    public VendorModel() {
    }

    /**
     * The id stays null, for a vendor that has no server id yet.
     */
    public VendorModel(String name) {
        this.name = name;
    }

    /**
     * Sets the id and name, leaving location and phones null.
     */
    public VendorModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public LocationModel getLocation() { return location; }
    public void setLocation(LocationModel location) { this.location = location; }
    public List<PhoneModel> getVendorPhones() { return vendorPhones; }
    public void setVendorPhones(List<PhoneModel> vendorPhones) { this.vendorPhones = vendorPhones; }
}
