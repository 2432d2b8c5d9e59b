package com.lanneza.home.addRequest.categories.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.addRequest.categories.model.GetCategoryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the category reply across configuration changes. setWebService must be called before
 * getCategories, or the call has no service to use.
 */
public class GetCategoryViewModel extends ViewModel{
    private MutableLiveData<GetCategoryResponse> iList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService iWebService)
    {
        this.mWebService = iWebService;
    }
    public MutableLiveData<GetCategoryResponse> getmList(){

        return iList;
    }


    public void getCategories()
    {
        // Retrofit on Android delivers callbacks on the main thread, so setValue is allowed. A
        // non-2xx reply leaves body() null, and an empty response is published instead.
        mWebService.getCategory().enqueue(new Callback<GetCategoryResponse>() {
            @Override
            public void onResponse(Call<GetCategoryResponse> call, Response<GetCategoryResponse> response) {
                iList.setValue(response.body() != null ? response.body() : new GetCategoryResponse());
                Log.e("getCategoryList",""+response.message());
            }

            @Override
            public void onFailure(Call<GetCategoryResponse> call, Throwable t) {
                // On failure an empty response is published, which observers read as no result.
                Log.e("getCategoryFail",""+t.getMessage());
                iList.setValue(new GetCategoryResponse());
                t.printStackTrace();
            }
        });
    }
}
