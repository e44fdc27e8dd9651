/*
 * Represents one reply with text, a creation date and a user, all mutable.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Date;

public class RequestReplyModel implements Serializable {
    private Integer id;
    private String text;
    private Date creationDate;
    private UserModel user;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /**
     * Date is mutable and returned by reference, so changing the returned object changes this
     * reply's date.
     */
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public UserModel getUser() { return user; }
    public void setUser(UserModel user) { this.user = user; }
}
