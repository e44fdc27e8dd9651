/*
 * Carries a code, a message and a list of VendorModel entries; code and message have setters,
 * while the vendor list is only returned, by reference, through its getter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import java.util.List;

public class ApiVendorListResponse {
    private Integer code;
    private String message;
    private List<VendorModel> vendors;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public List<VendorModel> getVendors() { return vendors; }
}
