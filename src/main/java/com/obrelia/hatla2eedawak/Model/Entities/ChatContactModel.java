/*
 * Describes one chat contact: the initiating and receiving users, the last message exchanged and a
 * count of unread messages, all mutable.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class ChatContactModel implements Serializable {
    private Integer id;
    private UserChatModel initiatorUser;
    private UserChatModel reciverUser;
    /**
     * A full ChatMessageModel, not just its text, so this preview also keeps the message's date,
     * receiver and image flag.
     */
    private ChatMessageModel lastContactMessage;
    /**
     * Boxed Integer, so it is null until set, and unboxing it to int then throws a
     * NullPointerException.
     */
    private Integer unReadMessages;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public UserChatModel getInitiatorUser() { return initiatorUser; }
    public void setInitiatorUser(UserChatModel initiatorUser) { this.initiatorUser = initiatorUser; }
    public UserChatModel getReciverUser() { return reciverUser; }
    public void setReciverUser(UserChatModel reciverUser) { this.reciverUser = reciverUser; }
    public ChatMessageModel getLastContactMessage() { return lastContactMessage; }
    public void setLastContactMessage(ChatMessageModel lastContactMessage) { this.lastContactMessage = lastContactMessage; }
    public Integer getUnReadMessages() { return unReadMessages; }
    public void setUnReadMessages(Integer unReadMessages) { this.unReadMessages = unReadMessages; }
}
