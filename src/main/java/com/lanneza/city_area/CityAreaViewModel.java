/*
 * Fetches the cities, and the areas of one city, and publishes each answer into its own LiveData
 * for observers. setWebService has to run before getCity or getArea, since both call the stored
 * service. Both requests use a callback built by publishTo, and the two callbacks differ only in
 * the LiveData they fill.
 */
package com.lanneza.city_area;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.city_area.CityAreaModel.CityAreaResponse;
import com.lanneza.common.remote.CVWebService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the cities and the areas of the chosen city for the sign-up spinners.
 */
public class CityAreaViewModel extends ViewModel {
    /**
     * Two holders, so a city answer never replaces the area list and the reverse.
     */
    private MutableLiveData<CityAreaResponse> mCityList = new MutableLiveData<>();
    private MutableLiveData<CityAreaResponse> mAreaList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    public MutableLiveData<CityAreaResponse> getCityList() {
        return mCityList;
    }

    public MutableLiveData<CityAreaResponse> getAreaList() {
        return mAreaList;
    }

    public void getCity() {
        // Returns at once; the answer reaches mCityList later.
        mWebService.getCities().enqueue(publishTo(mCityList));
    }

    public void getArea(String cityId) {
        // Each success replaces mAreaList, so choosing city "3" after city "1" leaves only the
        // areas of "3".
        mWebService.getAreas(cityId).enqueue(publishTo(mAreaList));
    }

    /**
     * Only successful answers are published; the spinners keep their lists otherwise.
     */
    private Callback<CityAreaResponse> publishTo(MutableLiveData<CityAreaResponse> target) {
        return new Callback<CityAreaResponse>() {
            @Override
            public void onResponse(Call<CityAreaResponse> call, Response<CityAreaResponse> response) {
                if (response.body() != null && response.body().getStatus()) {
                    // setValue must run on the main thread; WebServiceClient's callback executor
                    // posts every callback there.
                    target.setValue(response.body());
                }
                Log.e("cityArea", "" + response.message());
            }

            @Override
            public void onFailure(Call<CityAreaResponse> call, Throwable t) {
                Log.e("cityAreaFail", "" + t.getMessage());
            }
        };
    }
}
