/*
 * The account filled by Gson after sign-up, login and profile updates, including the api_token
 * that later calls send as a Bearer value. Every value except id is a string, so area_id and
 * gender arrive as text.
 */
package com.lanneza.signUp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpResult {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("area_id")
    @Expose
    private String areaId;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Text rather than a number: AccountTest expects 2 after the female option is chosen.
     */
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("api_token")
    @Expose
    private String apiToken;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public String getApiToken() {
        return apiToken;
    }
}
