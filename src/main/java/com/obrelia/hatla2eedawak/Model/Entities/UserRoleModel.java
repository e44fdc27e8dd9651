/*
 * Wraps a single RoleModel, so UserModel's role list holds one wrapper per role.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class UserRoleModel implements Serializable {
    private RoleModel role;

    public RoleModel getRole() { return role; }
    public void setRole(RoleModel role) { this.role = role; }
}
