/*
 * Carries a code, a message, a list of medicines and a total page count; only the code and message
 * have setters, so outside code can read the list and page count but not assign them.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import java.util.List;

public class APiMedicineSearchPagingResponse {
    private Integer code;
    private String message;
    private List<MedicineModel> medicineModelList;
    /**
     * Boxed Integer, so it reads null when never assigned and unboxing it then throws a
     * NullPointerException.
     */
    private Integer totalPages;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public List<MedicineModel> getMedicineModelList() { return medicineModelList; }
    public Integer getTotalPages() { return totalPages; }
}
