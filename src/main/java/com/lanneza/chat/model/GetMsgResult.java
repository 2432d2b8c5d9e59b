/*
 * One chat message as Gson reads it: sender id, int type, text and image.
 */
package com.lanneza.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMsgResult {

    /**
     * Boxed, so a message without user_id reads as null, while a missing type reads as 0.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private String image;

    public Integer getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
