/*
 * Holds a code and a list of UserChatModel entries, with a getter and setter for both; the field
 * is named user though it holds a list.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import java.util.List;

public class ApiUserModelListResponse {
    private Integer code;
    private List<UserChatModel> user;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<UserChatModel> getUser() { return user; }
    public void setUser(List<UserChatModel> user) { this.user = user; }
}
