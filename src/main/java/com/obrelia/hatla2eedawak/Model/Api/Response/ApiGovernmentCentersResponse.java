/*
 * Holds a status and a list of GovernmentCentersModel entries, both readable and writable; unlike
 * most wrappers here it names its numeric result status rather than code.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import java.util.List;

public class ApiGovernmentCentersResponse {
    private Integer status;
    /**
     * Each entry can carry its parent GovernmentModel, tying centers to governments.
     */
    private List<GovernmentCentersModel> governmentCentersModels;

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public List<GovernmentCentersModel> getGovernmentCentersModels() { return governmentCentersModels; }
    public void setGovernmentCentersModels(List<GovernmentCentersModel> governmentCentersModels) { this.governmentCentersModels = governmentCentersModels; }
}
