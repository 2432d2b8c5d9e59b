/*
 * Fetches all notifications through the web service and publishes the outcome on one LiveData. A
 * 200 response posts its body. Any other code, or a network failure, posts an empty response.
 * setWebService must be called before getNotifications, because the service field starts out null.
 */
package com.lanneza.home.notifications.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.notifications.model.GetNotificationsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNotificationsViewModel extends ViewModel {
    /**
     * Latest notifications response; NotificationsActivity observes it and reads the status from
     * it.
     */
    private MutableLiveData<GetNotificationsResponse> mList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService webService) {
        mWebService = webService;
    }

    public MutableLiveData<GetNotificationsResponse> getmList() {
        return mList;
    }


    public void getNotifications(String token){
        mWebService.getAllNotifications(token).enqueue(new Callback<GetNotificationsResponse>() {
            @Override
            public void onResponse(Call<GetNotificationsResponse> call, Response<GetNotificationsResponse> response) {
                // Only exactly 200 counts as success; another 2xx code such as 201 goes to the
                // empty-response branch.
                if (response.code() == 200){
                    mList.setValue(response.body());
                    Log.e("List" ,""+response.body().getMessage());
                }
                else
                    mList.setValue(new GetNotificationsResponse());
                // Runs for every response, whatever the code, and logs the HTTP status message.
                Log.e("getNotificationsList" , ""+response.message());

            }

            // On failure an empty response is posted too, which observers read as no result.
            @Override
            public void onFailure(Call<GetNotificationsResponse> call, Throwable t) {
                Log.e("getNotificationsFail"  , ""+ t.getMessage());
                mList.setValue(new GetNotificationsResponse());
                t.printStackTrace();
            }
        });
    }

}
