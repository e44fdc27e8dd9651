/*
 * Represents a consultation request with a pain description, notes, an image URL, a creation date,
 * the user on the request and the replies it received.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ConsultRequestModel implements Serializable {
    private Integer id;
    private String pain;
    private String notes;
    private String imageUrl;
    /**
     * java.util.Date is mutable and is stored and returned by reference, so changing the returned
     * object alters this request's date.
     */
    private Date creationDate;
    private UserModel user;
    /**
     * Each RequestReplyModel holds its own text, date and user, so the request and its replies can
     * name different users.
     */
    private List<RequestReplyModel> replies;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getPain() { return pain; }
    public void setPain(String pain) { this.pain = pain; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public UserModel getUser() { return user; }
    public void setUser(UserModel user) { this.user = user; }
    public List<RequestReplyModel> getReplies() { return replies; }
    public void setReplies(List<RequestReplyModel> replies) { this.replies = replies; }
}
