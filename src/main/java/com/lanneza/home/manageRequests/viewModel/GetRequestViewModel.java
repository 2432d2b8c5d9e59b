package com.lanneza.home.manageRequests.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.manageRequests.model.GetRequestResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the latest request list for observers. Both fetch methods write to the same LiveData, so
 * whichever response arrives last replaces the other.
 */
public class GetRequestViewModel extends ViewModel {
    private MutableLiveData<GetRequestResponse> mList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService webService) {
        mWebService = webService;
    }

    public MutableLiveData<GetRequestResponse> getmList() {
        return mList;
    }

    /**
     * setWebService must be called first; until then mWebService is null and both fetch methods
     * throw.
     */
    public void getRequest(String token){
        mWebService.getRequest(token).enqueue(new Callback<GetRequestResponse>() {
            @Override
            public void onResponse(Call<GetRequestResponse> call, Response<GetRequestResponse> response) {
                // Posts the body whatever the status code; Retrofit gives a null body for non-2xx
                // responses, so observers can receive null.
                mList.setValue(response.body());
                Log.e("getRequestList" , ""+response.message());

            }

            @Override
            public void onFailure(Call<GetRequestResponse> call, Throwable t) {
                // On failure nothing is posted, so observers keep the previous value.
                Log.e("getRequestFail"  , ""+ t.getMessage());
                t.printStackTrace();
            }
        });
    }



    public void getRequestByStatus(String token , int status){
        mWebService.getRequestByStatus(token , status).enqueue(new Callback<GetRequestResponse>() {
            @Override
            public void onResponse(Call<GetRequestResponse> call, Response<GetRequestResponse> response) {
                mList.setValue(response.body());
                Log.e("getRequestList" , ""+response.message());

            }

            @Override
            public void onFailure(Call<GetRequestResponse> call, Throwable t) {
                Log.e("getRequestFail"  , ""+ t.getMessage());
                t.printStackTrace();
            }
        });
    }

}
