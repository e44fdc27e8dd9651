/*
 * Represents a request with text, an image URL, a creation date, a user and a list of replies.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MedicineRequestModel implements Serializable {
    private Integer id;
    private String text;
    private String imageUrl;
    /**
     * Date is mutable and kept by reference, so callers sharing it see each other's changes.
     */
    private Date creationDate;
    private UserModel user;
    /**
     * Each RequestReplyModel has its own user, which can differ from the request's user; the list
     * is stored and returned by reference.
     */
    private List<RequestReplyModel> replies;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public UserModel getUser() { return user; }
    public void setUser(UserModel user) { this.user = user; }
    public List<RequestReplyModel> getReplies() { return replies; }
    public void setReplies(List<RequestReplyModel> replies) { this.replies = replies; }
}
