/*
 * Pairs a code with a single cart object; despite the plural field name, one CardModel is held and
 * it has no setter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.CardModel;

public class ApiActiveOrderCardsResponse {
    private Integer code;
    private CardModel cardModels;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public CardModel getCardModels() { return cardModels; }
}
