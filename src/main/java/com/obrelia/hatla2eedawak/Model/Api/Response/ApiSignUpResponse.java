/*
 * Holds a single readable and writable status integer and nothing else.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

public class ApiSignUpResponse {
    private Integer status;

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
}
