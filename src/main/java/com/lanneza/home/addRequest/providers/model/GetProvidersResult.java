/*
 * One provider filled by Gson from the JSON keys id, name, address and image, read through getters
 * only. A key the server leaves out keeps its Java default: id stays 0, and address or image stays
 * null, so displays must allow for null.
 */
package com.lanneza.home.addRequest.providers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetProvidersResult {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("image")
    @Expose
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }
}
