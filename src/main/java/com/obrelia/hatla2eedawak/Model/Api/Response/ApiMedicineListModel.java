/*
 * Wraps a code and a list of MedicineRequestModel items, each a request with its own replies; only
 * the code has a setter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import java.util.List;

public class ApiMedicineListModel {
    private Integer code;
    private List<MedicineRequestModel> medicineResponseModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<MedicineRequestModel> getMedicineResponseModel() { return medicineResponseModel; }
}
