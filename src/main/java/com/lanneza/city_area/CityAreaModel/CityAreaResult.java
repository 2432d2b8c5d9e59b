/*
 * A city or an area by id and name.
 */
package com.lanneza.city_area.CityAreaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityAreaResult {

    /**
     * Kept as a String, like the city_id that getAreas takes.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
