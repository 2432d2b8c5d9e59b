package com.lanneza.payment.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.payment.model.SendFawryNumResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the Fawry number of a request and publishes the server reply to observers of getmList.
 */
public class SendFawryNumViewModel extends ViewModel {

    CVWebService mWebService;
    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }
    private MutableLiveData<SendFawryNumResponse> iList = new MutableLiveData<SendFawryNumResponse>();
    public MutableLiveData<SendFawryNumResponse> getmList() {
        return iList;
    }



    /**
     * setWebService must be called first or mWebService is null here. A non-2xx reply posts an
     * empty response.
     */
    public void sendFawryNum(int requestId, String fawryNumber, String token) {


        Call<SendFawryNumResponse> call = mWebService.sendFawryNum(requestId, fawryNumber, token);

        call.enqueue(new Callback<SendFawryNumResponse>() {
            @Override
            public void onResponse(Call<SendFawryNumResponse> call, Response<SendFawryNumResponse> response) {
                    iList.setValue(response.body() != null ? response.body() : new SendFawryNumResponse());
                    Log.e("sendFawryNum", "onSuccess: " + response.message());


            }

            // Network errors are only logged; observers get no value.
            @Override
            public void onFailure(Call<SendFawryNumResponse> call, Throwable t) {
                Log.e("sendFawryNum", "onFailure: " + t.getMessage());
                t.printStackTrace();
            }
        });



    }



}
