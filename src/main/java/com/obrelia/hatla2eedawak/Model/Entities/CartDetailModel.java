/*
 * Holds one cart line with two ids, a name, quantity, price, discount, netprofit and the vendor,
 * each with a getter and setter.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class CartDetailModel implements Serializable {
    /**
     * id and cartDetailId are independent fields; neither is derived from the other, so each must
     * be set on its own.
     */
    private Integer id;
    private Integer cartDetailId;
    private String name;
    private Integer quantity;
    private Double price;
    /**
     * Price, discount and netprofit are separate Doubles; no method here computes netprofit from
     * price, discount or quantity, and any may be null.
     */
    private Double discount;
    private Double netprofit;
    /**
     * The VendorModel is held by reference, so lines sharing one vendor object all see changes
     * made to it.
     */
    private VendorModel vendor;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCartDetailId() { return cartDetailId; }
    public void setCartDetailId(Integer cartDetailId) { this.cartDetailId = cartDetailId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public Double getDiscount() { return discount; }
    public void setDiscount(Double discount) { this.discount = discount; }
    public Double getNetprofit() { return netprofit; }
    public void setNetprofit(Double netprofit) { this.netprofit = netprofit; }
    public VendorModel getVendor() { return vendor; }
    public void setVendor(VendorModel vendor) { this.vendor = vendor; }
}
