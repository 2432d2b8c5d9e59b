package com.lanneza.home.requestImg.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.requestImg.model.GetRequestImgResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the latest request-image response. setWebService must be called before getRequestImg.
 */
public class RequestImgViewModel extends ViewModel {
    CVWebService mWebService;

    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    private MutableLiveData<GetRequestImgResponse> mList = new MutableLiveData<>();

    public MutableLiveData<GetRequestImgResponse> getmList() {
        return mList;
    }

    public void getRequestImg(int request_id , String token) {
        mWebService.getRequestImg(request_id, token).enqueue(new Callback<GetRequestImgResponse>() {
            @Override
            public void onResponse(Call<GetRequestImgResponse> call, Response<GetRequestImgResponse> response) {
                // Retrofit returns a null body for non-2xx responses; observers then get an empty
                // response, which reads as no result.
                mList.setValue(response.body() != null ? response.body() : new GetRequestImgResponse());
                Log.e("getRequestImgResponse", "" + response.message());
            }

            @Override
            public void onFailure(Call<GetRequestImgResponse> call, Throwable t) {
                // A failed call posts an empty response, which observers read as no result.
                Log.e("getRequestImgFail", "" + t.getMessage());
                mList.setValue(new GetRequestImgResponse());
                t.printStackTrace();
            }
        });
    }
}
