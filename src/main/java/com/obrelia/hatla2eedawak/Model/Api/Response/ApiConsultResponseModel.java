/*
 * Holds a code and one consultation request.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;

public class ApiConsultResponseModel {
    private Integer code;
    private ConsultRequestModel medicineResponseModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    /**
     * The field and getter carry a medicineResponseModel name but hold a ConsultRequestModel.
     */
    public ConsultRequestModel getMedicineResponseModel() { return medicineResponseModel; }
}
