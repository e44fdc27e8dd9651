/*
 * Represents a location as free-text address details plus its government center, which can in turn
 * link to its government.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private String addressDetails;
    private GovernmentCentersModel governmentCenter;

    public LocationModel() {
    }

    /**
     * Stores the given center by reference, so later changes to that center object are visible
     * through this location.
     */
    public LocationModel(String addressDetails, GovernmentCentersModel governmentCenter) {
        this.addressDetails = addressDetails;
        this.governmentCenter = governmentCenter;
    }

    public String getAddressDetails() { return addressDetails; }
    public void setAddressDetails(String addressDetails) { this.addressDetails = addressDetails; }
    public GovernmentCentersModel getGovernmentCenter() { return governmentCenter; }
    public void setGovernmentCenter(GovernmentCentersModel governmentCenter) { this.governmentCenter = governmentCenter; }
}
