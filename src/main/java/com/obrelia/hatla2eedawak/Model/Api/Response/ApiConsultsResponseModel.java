/*
 * List counterpart of the single-consultation wrapper: a settable code plus a list of
 * ConsultRequestModel items under the medicineResponseModel name, with no setter for the list.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import java.util.List;

public class ApiConsultsResponseModel {
    private Integer code;
    private List<ConsultRequestModel> medicineResponseModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<ConsultRequestModel> getMedicineResponseModel() { return medicineResponseModel; }
}
