/*
 * Collects search filters (name, vendorId, governmentID, governmentCenterID, username and
 * effectedMaterial) with a page number and page size, all settable.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class SearchBodyModel implements Serializable {
    private String name;
    /**
     * Ids are kept as Strings rather than numbers, so callers convert numeric ids first; for
     * example, 12 becomes "12".
     */
    private String vendorId;
    private String governmentID;
    private String governmentCenterID;
    private String username;
    private String effectedMaterial;
    /**
     * pageNumber and pageSize are boxed Integers, so both stay null when not set, and no default
     * page or size is filled in here.
     */
    private Integer pageNumber;
    private Integer pageSize;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVendorId() { return vendorId; }
    public void setVendorId(String vendorId) { this.vendorId = vendorId; }
    public String getGovernmentID() { return governmentID; }
    public void setGovernmentID(String governmentID) { this.governmentID = governmentID; }
    public String getGovernmentCenterID() { return governmentCenterID; }
    public void setGovernmentCenterID(String governmentCenterID) { this.governmentCenterID = governmentCenterID; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getEffectedMaterial() { return effectedMaterial; }
    public void setEffectedMaterial(String effectedMaterial) { this.effectedMaterial = effectedMaterial; }
    public Integer getPageNumber() { return pageNumber; }
    public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }
    public Integer getPageSize() { return pageSize; }
    public void setPageSize(Integer pageSize) { this.pageSize = pageSize; }
}
