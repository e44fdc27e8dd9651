/*
 * Holds a code and an untyped list of notification entries, both readable and writable.
 */
package com.obrelia.hatla2eedawak.Model.Entities.Chat;

import java.io.Serializable;
import java.util.List;

public class NotificationSocketResponseModel implements Serializable {
    private Integer code;
    /**
     * Typed as List<Object>, so callers must cast each element themselves, and a wrong cast fails
     * only at runtime with ClassCastException.
     */
    private List<Object> userNotificationModelLis;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public List<Object> getUserNotificationModelLis() { return userNotificationModelLis; }
    public void setUserNotificationModelLis(List<Object> userNotificationModelLis) { this.userNotificationModelLis = userNotificationModelLis; }
}
