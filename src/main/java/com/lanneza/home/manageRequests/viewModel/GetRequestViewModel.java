/*
 * Fetches service requests from the web service and publishes each outcome on one LiveData.
 * getRequest asks for all requests; getRequestByStatus passes a status code along with the token.
 * Both write to the same mList, so observers see whichever call finished last. setWebService must
 * be called before either fetch, because mWebService starts out null. Results arrive
 * asynchronously through Retrofit's enqueue, and nothing is returned directly.
 */
package com.lanneza.home.manageRequests.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.manageRequests.model.GetRequestResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetRequestViewModel extends ViewModel {
    /**
     * Latest response for observers, shared by both fetch methods; it holds no value until the
     * first callback runs.
     */
    private MutableLiveData<GetRequestResponse> mList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService webService) {
        mWebService = webService;
    }

    public MutableLiveData<GetRequestResponse> getmList() {
        return mList;
    }

    /**
     * The token is passed to the service unchanged, so any scheme prefix must already be part of
     * it.
     */
    public void getRequest(String token){
        mWebService.getRequest(token).enqueue(new Callback<GetRequestResponse>() {
            @Override
            public void onResponse(Call<GetRequestResponse> call, Response<GetRequestResponse> response) {
                // Retrofit gives a null body for non-2xx responses; observers then get an empty
                // response, which reads as no result.
                mList.setValue(response.body() != null ? response.body() : new GetRequestResponse());
                // Logs the HTTP status message at error level on every response, successful or
                // not.
                Log.e("getRequestList" , ""+response.message());

            }

            @Override
            public void onFailure(Call<GetRequestResponse> call, Throwable t) {
                // On failure an empty response is posted, which observers read as no result.
                Log.e("getRequestFail"  , ""+ t.getMessage());
                mList.setValue(new GetRequestResponse());
                t.printStackTrace();
            }
        });
    }



    /**
     * Same flow as getRequest, but the status value is sent to the service so the server can
     * filter the list.
     */
    public void getRequestByStatus(String token , int status){
        mWebService.getRequestByStatus(token , status).enqueue(new Callback<GetRequestResponse>() {
            @Override
            public void onResponse(Call<GetRequestResponse> call, Response<GetRequestResponse> response) {
                // Follows getRequest's rule: a null body becomes an empty response, so observers
                // always receive a value.
                mList.setValue(response.body() != null ? response.body() : new GetRequestResponse());
                Log.e("getRequestList" , ""+response.message());

            }

            @Override
            public void onFailure(Call<GetRequestResponse> call, Throwable t) {
                Log.e("getRequestFail"  , ""+ t.getMessage());
                // Posting an empty response still fires observers, so a waiting screen is never
                // left without an update.
                mList.setValue(new GetRequestResponse());
                t.printStackTrace();
            }
        });
    }

}
