/*
 * Holds only a code integer, with a getter and a setter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

public class ApiUserRequestsResponse {
    private Integer code;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
}
