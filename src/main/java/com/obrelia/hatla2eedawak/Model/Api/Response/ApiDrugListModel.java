/*
 * Carries a code, a message and one MedicineSimilarsModel, which groups a list of DrugModel items
 * with a total page count.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineSimilarsModel;

public class ApiDrugListModel {
    private Integer code;
    private String message;
    private MedicineSimilarsModel medicineSimilarsModel;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    /**
     * No setter, so outside code can read this object but not replace it.
     */
    public MedicineSimilarsModel getMedicineSimilarsModel() { return medicineSimilarsModel; }
}
