/*
 * Wraps a code and a list of RequestReplyModel replies, each holding text, a creation date and a
 * user; only the code can be set.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.RequestReplyModel;
import java.util.List;

public class ApiRequestReplyResponse {
    private Integer code;
    private List<RequestReplyModel> medicineResponseModels;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<RequestReplyModel> getMedicineResponseModels() { return medicineResponseModels; }
}
