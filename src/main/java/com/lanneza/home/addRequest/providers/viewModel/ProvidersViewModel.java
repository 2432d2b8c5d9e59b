/*
 * Fetches the providers of one category and publishes each outcome through a LiveData that the
 * providers screen observes. setWebService must run before getProviders, whose call goes through
 * the stored service. Each enqueued call ends in exactly one setValue, either the parsed body or a
 * new empty GetProviderResponse, so observed values are never null.
 */
package com.lanneza.home.addRequest.providers.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.addRequest.providers.model.GetProviderResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvidersViewModel extends ViewModel {

    /**
     * One instance per ViewModel, so an observer that attaches after the reply still receives the
     * latest value.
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
     * category_id and the token go straight to the service, and the caller supplies the "Bearer "
     * prefix. The callbacks run on the main thread, which setValue requires.
     */
    public void getProviders(int category_id, String token) {
        mWebService.getProviders(category_id, token).enqueue(new Callback<GetProviderResponse>() {
            @Override
            public void onResponse(Call<GetProviderResponse> call, Response<GetProviderResponse> response) {
                // A reply without a body, such as a non-2xx status, reads as no result.
                iList.setValue(response.body() != null ? response.body() : new GetProviderResponse());
                Log.e("providersList", "" + response.message());
            }

            @Override
            public void onFailure(Call<GetProviderResponse> call, Throwable t) {
                // A failure publishes an empty response, which observers read as no result.
                Log.e("providerFail", "" + t.getMessage());
                iList.setValue(new GetProviderResponse());
                t.printStackTrace();
            }
        });
    }
}
