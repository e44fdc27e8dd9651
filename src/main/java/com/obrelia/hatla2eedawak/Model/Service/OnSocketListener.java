package com.obrelia.hatla2eedawak.Model.Service;

import com.obrelia.hatla2eedawak.Model.Entities.Chat.NotificationSocketResponseModel;

import org.json.JSONObject;

/** What the chat socket hands to the open screen; called on the socket's thread. */
public interface OnSocketListener {
    void chatMessageRecieved(JSONObject newMessageFromSender);

    void notificationRecieved(NotificationSocketResponseModel notification);
}
