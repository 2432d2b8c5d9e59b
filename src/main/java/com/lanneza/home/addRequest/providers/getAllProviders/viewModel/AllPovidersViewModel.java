/*
 * Fetches the full provider list with a bearer token and publishes each outcome through a LiveData
 * that the providers screen observes. setWebService must be called before getAllProviders, because
 * the request goes through the stored service. Each enqueued call ends in exactly one setValue,
 * either the parsed body or a new empty GetProviderResponse, so observed values are never null.
 */
package com.lanneza.home.addRequest.providers.getAllProviders.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.addRequest.providers.model.GetProviderResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllPovidersViewModel extends ViewModel {
    /**
     * One LiveData lives as long as the ViewModel, so an observer added later, or again after
     * rotation, gets the last published response once it becomes active.
     */
    private MutableLiveData<GetProviderResponse> iList = new MutableLiveData<>();
    CVWebService mWebService;


    public void setWebService(CVWebService iWebService) {
        this.mWebService = iWebService;
    }

    public MutableLiveData<GetProviderResponse> getmList() {

        return iList;
    }

    /**
     * The token is passed to the service unchanged, so the caller must already have added the
     * "Bearer " prefix.
     */
    public void getAllProviders(String token) {
        mWebService.getAllProviders(token).enqueue(new Callback<GetProviderResponse>() {
            @Override
            public void onResponse(Call<GetProviderResponse> call, Response<GetProviderResponse> response) {
                // A reply without a body, such as a non-2xx status, reads as no result.
                iList.setValue(response.body() != null ? response.body() : new GetProviderResponse());
                Log.e("AllProvidersList", "" + response.message());
            }

            @Override
            public void onFailure(Call<GetProviderResponse> call, Throwable t) {
                // A failure publishes an empty response, which observers read as no result.
                Log.e("AllProviderFail", "" + t.getMessage());
                iList.setValue(new GetProviderResponse());
                t.printStackTrace();
            }
        });
    }
}
