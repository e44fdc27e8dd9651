/*
 * Describes one item to add to a cart as a quantity and a medicine id, both mutable.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class AddCardModel implements Serializable {
    private Integer quantity;
    private Integer medicineId;

    /**
     * Quantity arrives as a primitive int and is autoboxed, so it is non-null right after
     * construction; medicineId may still be null.
     */
    public AddCardModel(int quantity, Integer medicineId) {
        this.quantity = quantity;
        this.medicineId = medicineId;
    }

    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
    public Integer getMedicineId() { return medicineId; }
    public void setMedicineId(Integer medicineId) { this.medicineId = medicineId; }
}
