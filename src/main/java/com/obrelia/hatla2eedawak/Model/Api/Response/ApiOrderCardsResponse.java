/*
 * Holds a code and a list of CardModel carts, each with its detail lines and totals; the list has
 * no setter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.CardModel;
import java.util.List;

public class ApiOrderCardsResponse {
    private Integer code;
    private List<CardModel> cardModels;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<CardModel> getCardModels() { return cardModels; }
}
