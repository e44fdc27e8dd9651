/*
 * Carries a status, a token string and an authentication scheme string; status and token are
 * settable, while the authtincationSchema field has only a getter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

public class ApiLoginResponse {
    private Integer status;
    private String token;
    private String authtincationSchema;

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAuthtincationSchema() { return authtincationSchema; }
}
