/*
 * Pairs a settable code with one VendorChatMessageModel that has only a getter, so outside code
 * can read but not replace it.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.VendorChatMessageModel;

public class ApiVendorChatMessageResponse {
    private Integer code;
    private VendorChatMessageModel vendorChatMessageModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public VendorChatMessageModel getVendorChatMessageModel() { return vendorChatMessageModel; }
}
