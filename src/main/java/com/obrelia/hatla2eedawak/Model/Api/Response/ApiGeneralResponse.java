/*
 * Holds a code, a message and a Boolean body; code and message are settable, while the body has
 * only a getter and may be null.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

public class ApiGeneralResponse {
    private Integer code;
    private Boolean body;
    private String message;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public Boolean getBody() { return body; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
