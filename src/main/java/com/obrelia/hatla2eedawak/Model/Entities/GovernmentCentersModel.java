/*
 * Holds a government center's id, name and the government it belongs to.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class GovernmentCentersModel implements Serializable {
    private Integer id;
    private String name;
    private GovernmentModel government;

    /**
     * Leaves all three fields null.
     */
    public GovernmentCentersModel() {
    }

    /**
     * Sets only id and name; government stays null until setGovernment is called.
     */
    public GovernmentCentersModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public GovernmentModel getGovernment() { return government; }
    public void setGovernment(GovernmentModel government) { this.government = government; }
}
