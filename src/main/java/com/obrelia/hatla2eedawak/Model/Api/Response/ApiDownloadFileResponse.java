/*
 * Pairs a code with an OkHttp ResponseBody, both readable and writable.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import okhttp3.ResponseBody;

public class ApiDownloadFileResponse {
    private Integer code;
    /**
     * An OkHttp ResponseBody streams its content and should be closed once read, so whoever
     * consumes it owns that close.
     */
    private ResponseBody responseBody;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public ResponseBody getResponseBody() { return responseBody; }
    public void setResponseBody(ResponseBody responseBody) { this.responseBody = responseBody; }
}
