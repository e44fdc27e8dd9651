/*
 * Pairs a settable code with an Integer body that has only a getter and may be null.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

public class ApiGeneralNumResponse {
    private Integer code;
    private Integer body;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Integer getBody() { return body; }
}
