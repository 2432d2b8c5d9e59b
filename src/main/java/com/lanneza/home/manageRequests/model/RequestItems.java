/*
 * Carries one item record, an Integer id that may be null and a title, which Gson fills from the
 * JSON keys "demand_id" and "title" through the annotated fields. It also travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order and the same null marker, or reading the parcel back gives wrong values.
 */
package com.lanneza.home.manageRequests.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestItems implements Parcelable {

    @SerializedName("demand_id")
    @Expose
    private Integer demandId;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: a marker byte, then the int
     * only when the marker is nonzero, then the title.
     */
    protected RequestItems(Parcel in) {
        if (in.readByte() == 0) {
            demandId = null;
        } else {
            demandId = in.readInt();
        }
        title = in.readString();
    }

    public static final Creator<RequestItems> CREATOR = new Creator<RequestItems>() {
        @Override
        public RequestItems createFromParcel(Parcel in) {
            return new RequestItems(in);
        }

        @Override
        public RequestItems[] newArray(int size) {
            return new RequestItems[size];
        }
    };

    public Integer getDemandId() {
        return demandId;
    }

    public void setDemandId(Integer demandId) {
        this.demandId = demandId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading byte records whether the id is null, because writeInt cannot hold null: null
        // writes 0 then the title, and an id of 7 writes 1, 7, then the title.
        if (demandId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(demandId);
        }
        dest.writeString(title);
    }
}
