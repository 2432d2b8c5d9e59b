package com.lanneza.login.ViewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.signUp.model.SignUpResponse;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the login form and publishes the server's answer; the account comes back in the same
 * shape as after sign-up.
 */
public class LoginViewModel extends ViewModel {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private MutableLiveData<SignUpResponse> mList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    public MutableLiveData<SignUpResponse> getmList() {
        return mList;
    }

    public static boolean isValidEmailId(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * Returns the first failing message, or "true" once the login call has started.
     */
    public String isLoginDataValid(String email, String password) {
        if (email.isEmpty()) {
            return "من فضلك اكتب البريد الالكترونى";
        } else if (!isValidEmailId(email)) {
            return "من فضلك اكتب بريد الكترونى صحيح";
        } else if (password.isEmpty()) {
            return "من فضلك أدخل كلمة المرور";
        }
        login(email, password);
        return "true";
    }

    public void login(String email, String password) {
        mWebService.login(email, password).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // A reply without a body reads as a refused login.
                mList.setValue(response.body() != null ? response.body() : new SignUpResponse());
                Log.e("login", "" + response.message());
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                Log.e("loginFail", "" + t.getMessage());
                mList.setValue(new SignUpResponse());
            }
        });
    }
}
