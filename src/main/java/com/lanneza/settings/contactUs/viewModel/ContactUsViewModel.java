/*
 * Checks the contact form field by field and, once every check passes, sends it through the web
 * service and publishes the reply in mList. setWebService must run before isDataValid or
 * contactUs, or the send throws a NullPointerException. The email check reuses LoginViewModel's
 * pattern, so both screens accept the same addresses.
 */
package com.lanneza.settings.contactUs.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.login.ViewModel.LoginViewModel;
import com.lanneza.settings.contactUs.model.ContactUsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsViewModel extends ViewModel {
    private MutableLiveData<ContactUsResponse> mList = new MutableLiveData<>();
    CVWebService mWebService;

    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    public MutableLiveData<ContactUsResponse> getmList() {
        return mList;
    }

    /**
     * Returns the first failing message, or "true" once the message is on its way.
     */
    public String isDataValid(String email, String phone, String subject, String message, String token) {
        // The checks stop at the first failure: an empty email with an empty phone returns only
        // the email message.
        if (email.isEmpty()) {
            return "من فضلك اكتب البريد الالكترونى";
        } else if (!LoginViewModel.isValidEmailId(email)) {
            return "من فضلك اكتب بريد الكترونى صحيح";
        } else if (phone.isEmpty()) {
            return "من فضلك ادخل رقم الهاتف ";
        } else if (subject.isEmpty()) {
            return "من فضلك اكتب عنوان الرسالة";
        } else if (message.isEmpty()) {
            return "من فضلك اكتب رسالتك";
        }
        contactUs(email, phone, subject, message, token);
        return "true";
    }

    public void contactUs(String email, String phone, String subject, String message, String token) {
        // The token is sent as a Bearer authorization value.
        mWebService.contactUs(email, phone, subject, message, "Bearer " + token).enqueue(new Callback<ContactUsResponse>() {
            @Override
            public void onResponse(Call<ContactUsResponse> call, Response<ContactUsResponse> response) {
                // A reply without a body, for example an error status, and a network failure both
                // publish an empty ContactUsResponse. Observers therefore get a value in every
                // case and must inspect it to tell success from failure.
                mList.setValue(response.body() != null ? response.body() : new ContactUsResponse());
                Log.e("contactUs", "" + response.message());
            }

            @Override
            public void onFailure(Call<ContactUsResponse> call, Throwable t) {
                Log.e("contactUsFail", "" + t.getMessage());
                mList.setValue(new ContactUsResponse());
            }
        });
    }
}
