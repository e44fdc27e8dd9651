/*
 * Pairs a chat partner with a ChatContactModel in one Serializable holder. It has plain getters
 * and setters and no logic.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class VendorChatMessageModel implements Serializable {
    private UserChatModel userChatModel;
    private ChatContactModel contact;

    public UserChatModel getUserChatModel() { return userChatModel; }
    public void setUserChatModel(UserChatModel userChatModel) { this.userChatModel = userChatModel; }
    public ChatContactModel getContact() { return contact; }
    public void setContact(ChatContactModel contact) { this.contact = contact; }
}
