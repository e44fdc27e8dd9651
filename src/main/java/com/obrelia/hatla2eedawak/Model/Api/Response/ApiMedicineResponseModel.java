/*
 * Single-item counterpart of the medicine list wrapper: a settable code plus one
 * MedicineRequestModel exposed through a getter only.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;

public class ApiMedicineResponseModel {
    private Integer code;
    private MedicineRequestModel medicineResponseModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public MedicineRequestModel getMedicineResponseModel() { return medicineResponseModel; }
}
