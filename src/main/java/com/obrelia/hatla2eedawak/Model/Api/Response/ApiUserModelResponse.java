/*
 * Holds a code and one UserModel, both readable and writable, unlike the list form, which holds
 * UserChatModel entries.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.UserModel;

public class ApiUserModelResponse {
    private Integer code;
    private UserModel user;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public UserModel getUser() { return user; }
    public void setUser(UserModel user) { this.user = user; }
}
