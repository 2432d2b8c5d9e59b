/*
 * One request filled by Gson from the server's JSON: id, note, image, status, the two prices,
 * fawry_number, admin_id and its items, with getters only. Both prices stay as strings, so any
 * arithmetic on them needs parsing first.
 */
package com.lanneza.home.manageRequests.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetRequestResult {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("price_after_discount")
    @Expose
    private String priceAfterDiscount;
    @SerializedName("fawry_number")
    @Expose
    private String fawryNumber;
    /**
     * Boxed Integer, unlike id and status, so an absent or JSON null admin_id reads as null rather
     * than 0; unboxing it without a null check throws.
     */
    @SerializedName("admin_id")
    @Expose
    private Integer adminId;
    /**
     * Null when the key is missing; an empty JSON array gives an empty list.
     */
    @SerializedName("items")
    @Expose
    private List<RequestItems> items;

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getImage() {
        return image;
    }

    public int getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public String getFawryNumber() {
        return fawryNumber;
    }

    public Integer getAdminId() {
        return adminId;
    }

    public List<RequestItems> getItems() {
        return items;
    }
}
