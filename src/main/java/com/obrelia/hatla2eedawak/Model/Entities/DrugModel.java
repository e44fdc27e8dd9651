/*
 * Describes a drug with id, name, nameAr, price, effectedMaterial, company name, purpose and image
 * URL, all mutable. Equality compares all eight fields, while the hash uses only three of them.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Objects;

public class DrugModel implements Serializable {
    private Integer id;
    private String name;
    private String nameAr;
    private Double price;
    private String effectedMaterial;
    private String companyName;
    private String purpose;
    private String imageUrl;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameAr() { return nameAr; }
    public void setNameAr(String nameAr) { this.nameAr = nameAr; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public String getEffectedMaterial() { return effectedMaterial; }
    public void setEffectedMaterial(String effectedMaterial) { this.effectedMaterial = effectedMaterial; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getPurpose() { return purpose; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false, and an instance of a
        // subclass can compare equal to a plain DrugModel.
        if (!(o instanceof DrugModel)) return false;
        DrugModel m = (DrugModel) o;
        // Objects.equals treats two nulls as equal, so two drugs with id 5 and every other field
        // null are equal.
        return Objects.equals(id, m.id) && Objects.equals(name, m.name) && Objects.equals(nameAr, m.nameAr) && Objects.equals(price, m.price)
                && Objects.equals(effectedMaterial, m.effectedMaterial) && Objects.equals(companyName, m.companyName)
                && Objects.equals(purpose, m.purpose) && Objects.equals(imageUrl, m.imageUrl);
    }

    /**
     * Hashes only id, name and price; equal drugs share all three, so they hash alike, while drugs
     * that differ only in other fields collide.
     */
    @Override
    public int hashCode() { return Objects.hash(id, name, price); }
}
