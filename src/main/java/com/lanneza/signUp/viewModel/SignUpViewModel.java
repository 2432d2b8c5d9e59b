/*
 * Validates sign-up form fields and, if they pass, sends them through CVWebService, publishing the
 * server's SignUpResponse in a LiveData the UI observes. Callers set the web service, observe
 * getmList, then call isSignUpDataValid, whose string is either an error message or "true"; the
 * real outcome arrives later through mList.
 */
package com.lanneza.signUp.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.login.ViewModel.LoginViewModel;
import com.lanneza.signUp.model.SignUpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpViewModel  extends ViewModel {

    /**
     * Created in the constructor so observers can attach before any request; every network
     * outcome, including transport failures, lands here.
     */
    private MutableLiveData<SignUpResponse> mList;
    CVWebService mWebService;


    public SignUpViewModel() {
        this.mList=new MutableLiveData<>();

    }
    /**
     * Must be called before a valid form is submitted, since addSignUp dereferences mWebService.
     */
    public void setWebService(CVWebService mWebService)
    {
        this.mWebService=mWebService;
    }

    public MutableLiveData<SignUpResponse> getmList() {
        return mList;
    }

    /**
     * Checks run in a fixed order and the first failure returns its message, so only one error
     * shows at a time; an empty first name with a 5-character password reports the name, not the
     * password.
     */
    public String isSignUpDataValid(String firstName,String secondName, final String email, String phone,String gender,String password,String passwordConfirmation,String type, String area) {
        // A gender of "0" is rejected before any other field is looked at.
        if (gender.equalsIgnoreCase("0")) {
            return "من فضلك حدد النوع";
        } else if (firstName.isEmpty() || firstName.equalsIgnoreCase("") ||  firstName==null) {
            return "من فضلك ادخل الاسم الاول";
        }else if (secondName.isEmpty() || secondName.equalsIgnoreCase("") ||  secondName==null) {
            return "من فضلك ادخل الاسم الثانى";
        }
        else if (email.isEmpty() || email.equalsIgnoreCase("") || email==null) {
            return "من فضلك اكتب البريد الالكترونى";
        } else if (!LoginViewModel.isValidEmailId(email)) {
            return "من فضلك اكتب بريد الكترونى صحيح";
        } else if (phone.isEmpty() || phone.equalsIgnoreCase("") || phone==null) {
            return "من فضلك ادخل رقم الهاتف ";
        } else if (password.isEmpty()) {
            return "من فضلك أدخل كلمة المرور";
        } else if (password.length() < 8) {
            return "من فضلك ادخل كلمة مرور لا تقل عن 8 أحرف أو أرقام";
        } else if (area.isEmpty() || area.equalsIgnoreCase("0")) {
            return "من فضلك أدخل منطقه سكنك";
        }else addSignUp(firstName,secondName,email, phone,gender,password,passwordConfirmation,type,area);
        // "true" means only that the request was enqueued, not that the server accepted it.
        return "true";
    }

    public void addSignUp(String firstName,String secondName, String email, String phone,String gender, String password, String passwordConfirmation,String type, String area) {

        // enqueue runs the call asynchronously, so this method returns at once.
        mWebService.setSignUp(firstName, secondName, email, phone,gender, password,passwordConfirmation, type, area).enqueue(new Callback<SignUpResponse>() {


            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // Non-200 responses reach observers of mList as an empty SignUpResponse, a refusal.
                if (response.code()!=200){
                    Log.e("List", "" + response.message());
                    mList.setValue(new SignUpResponse());

                }
                else {  mList.setValue(response.body());
                    Log.e("List", "" + response.message()); }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                Log.e("ListFail", "" + t.getMessage());
                // postValue, unlike setValue above, may be called off the main thread and delivers
                // the value to observers later.
                mList.postValue(new SignUpResponse());
                t.printStackTrace();



            }
        });
    }
}
