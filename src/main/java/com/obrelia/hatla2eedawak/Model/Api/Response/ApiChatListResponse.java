/*
 * Holds a code and a list of chat contacts; the code can be set, while the contact list has only a
 * getter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.ChatContactModel;
import java.util.List;

public class ApiChatListResponse {
    private Integer code;
    private List<ChatContactModel> chatModels;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<ChatContactModel> getChatModels() { return chatModels; }
}
