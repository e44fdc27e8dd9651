/*
 * Represents a cart as its list of detail lines plus a creation date, a netprofit value and a
 * total quantity, all mutable through getters and setters.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CardModel implements Serializable {
    private List<CartDetailModel> cartDetails;
    private Date creationDate;
    /**
     * Stored as given; nothing here recomputes netprofit or totalQuantity from cartDetails, so
     * they match the lines only if the code setting them keeps them so.
     */
    private Double netprofit;
    private Integer totalQuantity;

    public List<CartDetailModel> getCartDetails() { return cartDetails; }
    public void setCartDetails(List<CartDetailModel> cartDetails) { this.cartDetails = cartDetails; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public Double getNetprofit() { return netprofit; }
    public void setNetprofit(Double netprofit) { this.netprofit = netprofit; }
    public Integer getTotalQuantity() { return totalQuantity; }
    public void setTotalQuantity(Integer totalQuantity) { this.totalQuantity = totalQuantity; }
}
