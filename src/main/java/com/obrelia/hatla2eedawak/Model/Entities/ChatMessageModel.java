/*
 * Models one chat message that can carry text, file content with a filename, an image URL, a
 * creation date and a receiver, plus a flag marking it as an image.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.Date;

public class ChatMessageModel implements Serializable {
    private Integer id;
    private String text;
    private String fileContent;
    private String filename;
    private String imageUrl;
    private Date creationDate;
    private UserChatModel reciverUser;
    /**
     * A primitive boolean, so it defaults to false rather than null when never set.
     */
    private boolean isImage;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getFileContent() { return fileContent; }
    public void setFileContent(String fileContent) { this.fileContent = fileContent; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public UserChatModel getReciverUser() { return reciverUser; }
    public void setReciverUser(UserChatModel reciverUser) { this.reciverUser = reciverUser; }
    /**
     * Named IsImage with a capital I, not isImage, so callers must use this exact name.
     */
    public boolean IsImage() { return isImage; }
    public void setIsImage(boolean isImage) { this.isImage = isImage; }
}
