/*
 * Groups a list of DrugModel items with a totalPages count, both settable; nothing here ties the
 * list size to that count.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.List;

public class MedicineSimilarsModel implements Serializable {
    private List<DrugModel> drugModels;
    private Integer totalPages;

    public List<DrugModel> getDrugModels() { return drugModels; }
    public void setDrugModels(List<DrugModel> drugModels) { this.drugModels = drugModels; }
    public Integer getTotalPages() { return totalPages; }
    public void setTotalPages(Integer totalPages) { this.totalPages = totalPages; }
}
