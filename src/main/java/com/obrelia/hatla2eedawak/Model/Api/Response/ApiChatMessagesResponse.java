/*
 * Wraps a code with a list of chat messages; only the code has a setter, and the message list is
 * returned by reference through its getter.
 */
package com.obrelia.hatla2eedawak.Model.Api.Response;

import com.obrelia.hatla2eedawak.Model.Entities.ChatMessageModel;
import java.util.List;

public class ApiChatMessagesResponse {
    private Integer code;
    private List<ChatMessageModel> chatMessageModels;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<ChatMessageModel> getChatMessageModels() { return chatMessageModels; }
}
