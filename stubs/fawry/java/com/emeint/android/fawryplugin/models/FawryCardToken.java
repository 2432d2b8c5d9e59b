/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a token and last four digits, parcelled and restored in that same field order.
 */
public class FawryCardToken implements Parcelable {
    private final String token;
    private final String lastFourDigits;

    public FawryCardToken(String token, String lastFourDigits) {
        this.token = token;
        this.lastFourDigits = lastFourDigits;
    }

    public String getToken() {
        return token;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(lastFourDigits);
    }

    public static final Creator<FawryCardToken> CREATOR = new Creator<FawryCardToken>() {
        @Override
        public FawryCardToken createFromParcel(Parcel in) {
            return new FawryCardToken(in.readString(), in.readString());
        }

        @Override
        public FawryCardToken[] newArray(int size) {
            return new FawryCardToken[size];
        }
    };
}
