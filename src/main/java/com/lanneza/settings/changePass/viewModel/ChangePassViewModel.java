/*
 * Validates a password change form and, once every check passes, sends the change request through
 * the injected CVWebService. The reply is published on a LiveData that screens observe through
 * getmList(). setWebService must be called before a valid form is checked, because the request
 * uses mWebService directly.
 */
package com.lanneza.settings.changePass.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.settings.changePass.model.UpdatePasswordResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassViewModel extends ViewModel {

    CVWebService mWebService;

    public void setWebService(CVWebService webService) {
        mWebService = webService;
    }

    /**
     * Holds the latest reply. A failed call also posts an empty UpdatePasswordResponse, so
     * observers get a value for every outcome.
     */
    private MutableLiveData<UpdatePasswordResponse> passwordUpdateResult = new MutableLiveData<>();


    public MutableLiveData<UpdatePasswordResponse> getmList() {

        return passwordUpdateResult;
    }

    /**
     * The checks run in this order, and the first failure's message is returned: new password
     * empty, new password shorter than 8 characters (7 fails, 8 passes), confirmation empty,
     * confirmation different, old password empty. Only when all pass is changePass started and the
     * literal string "true" returned, so callers must compare against that text.
     */
    public String isDataValid(String newPassEt, String confNewPassEt, String oldPassEt,
                              String token) {
        if (newPassEt.isEmpty()) {

            return "من فضلك أدخل كلمة المرور الجديده";
        } else if (newPassEt.length() < 8) {

            return "من فضلك ادخل كلمة مرور لا تقل عن 8 أحرف أو أرقام";
        } else if (confNewPassEt.isEmpty()) {
            return "من فضلك قم بتاكيد كلمة المرور ";
        } else if (!newPassEt.equals(confNewPassEt)) {

            return " تأكيد كلمة المرور لا تساوي كلمة المرور الجديدة";

        } else if (oldPassEt.isEmpty()) {
            return "من فضلك أدخل كلمة المرور القديمة";

        } else {

            changePass(newPassEt, confNewPassEt, oldPassEt, token);

            return "true";

        }
    }

    public void changePass(String newPass, String confNewPass, String oldPass, String token) {
        // The token is sent prefixed with "Bearer ". enqueue runs the call off the main thread,
        // and on Android Retrofit delivers both callbacks on the main thread, which setValue
        // requires.
        mWebService.changePass(newPass, confNewPass, oldPass,
                "Bearer " + token).enqueue(new Callback<UpdatePasswordResponse>() {
            @Override
            public void onResponse(Call<UpdatePasswordResponse> call, Response<UpdatePasswordResponse> response) {
                // Observers of getmList() receive the body Retrofit returns here, or an empty
                // response, which reads as not changed, when a non-2xx reply has none.
                passwordUpdateResult.setValue(response.body() != null ? response.body() : new UpdatePasswordResponse());
                Log.e("updatePass", "success" + passwordUpdateResult.getValue().getMessage());

            }

            @Override
            public void onFailure(Call<UpdatePasswordResponse> call, Throwable t) {
                Log.e("updatePass", "failed" + t.getMessage());
                // Posts an empty response so getmList() observers stop waiting, as in onResponse.
                passwordUpdateResult.setValue(new UpdatePasswordResponse());

                t.printStackTrace();
            }
        });
    }
}
