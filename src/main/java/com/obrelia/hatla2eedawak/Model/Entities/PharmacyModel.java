/*
 * Describes a pharmacy by id, name, location and a list of phones, where each phone wraps a
 * country name, code and number.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.List;

public class PharmacyModel implements Serializable {
    private Integer id;
    private String name;
    private LocationModel location;
    /**
     * Stored by reference with no null check, so the list may be null and callers must guard
     * before iterating.
     */
    private List<PhoneModel> phones;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public LocationModel getLocation() { return location; }
    public void setLocation(LocationModel location) { this.location = location; }
    public List<PhoneModel> getPhones() { return phones; }
    public void setPhones(List<PhoneModel> phones) { this.phones = phones; }
}
