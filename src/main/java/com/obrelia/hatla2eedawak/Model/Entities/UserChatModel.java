/*
 * Chat partner record that ChatActivity reads from its intent under AppParameters.mUserChat. Its
 * id filters incoming socket messages and addresses outgoing ones, while name and imageUrl fill
 * the conversation header. Being Serializable is what lets it travel as an intent extra.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class UserChatModel implements Serializable {
    private Integer id;
    private Integer chatId;
    private String name;
    private String imageUrl;
    private LocationModel location;

    public UserChatModel() {
    }

    /**
     * Sets only the name and picture, so id, chatId and location stay null until their setters are
     * called.
     */
    public UserChatModel(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getChatId() { return chatId; }
    public void setChatId(Integer chatId) { this.chatId = chatId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public LocationModel getLocation() { return location; }
    public void setLocation(LocationModel location) { this.location = location; }
}
