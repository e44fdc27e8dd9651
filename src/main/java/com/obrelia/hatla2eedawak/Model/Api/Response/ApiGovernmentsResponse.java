/*
 * Holds a status and a list of GovernmentModel id and name pairs, with a getter and setter for
 * both; like the login and sign-up wrappers it uses status instead of code.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import java.util.List;

public class ApiGovernmentsResponse {
    private Integer status;
    private List<GovernmentModel> governmentModels;

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public List<GovernmentModel> getGovernmentModels() { return governmentModels; }
    public void setGovernmentModels(List<GovernmentModel> governmentModels) { this.governmentModels = governmentModels; }
}
