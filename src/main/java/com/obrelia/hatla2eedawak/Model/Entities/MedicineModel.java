/*
 * Describes a medicine with id, name, price, discount and a vendor. Equality compares the vendor
 * only by its id, and the hash leaves the vendor out.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Objects;

public class MedicineModel implements Serializable {
    private Integer id;
    private String name;
    private Double price;
    private Double discount;
    private VendorModel vendor;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public Double getDiscount() { return discount; }
    public void setDiscount(Double discount) { this.discount = discount; }
    public VendorModel getVendor() { return vendor; }
    public void setVendor(VendorModel vendor) { this.vendor = vendor; }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types, returning false.
        if (!(o instanceof MedicineModel)) return false;
        MedicineModel m = (MedicineModel) o;
        // Vendors match when both are null or their ids are equal, so a vendor with id 3 matches a
        // different vendor object that also has id 3; a null vendor also matches a vendor whose id
        // is null.
        return Objects.equals(id, m.id) && Objects.equals(name, m.name) && Objects.equals(price, m.price)
                && Objects.equals(discount, m.discount) && Objects.equals(vendor == null ? null : vendor.getId(), m.vendor == null ? null : m.vendor.getId());
    }

    /**
     * Leaves vendor out of the hash; equal medicines share id, name, price and discount, so they
     * still hash alike.
     */
    @Override
    public int hashCode() { return Objects.hash(id, name, price, discount); }
}
