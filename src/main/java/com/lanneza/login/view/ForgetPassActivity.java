/*
 * Lets a user ask the server to reset the password for an email address. The restore button
 * rejects an empty field with a snackbar. Otherwise it shows the progress bar and calls callApi,
 * which enqueues the forgetPass request through a new CVWebService proxy. Both Retrofit callbacks
 * hide the progress bar again and report the outcome in a snackbar on mBinding.scroll. The back
 * arrow opens IntroActivity.
 */
package com.lanneza.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.remote.CVWebService;
import com.lanneza.common.remote.WebServiceClient;
import com.lanneza.databinding.ActivityForgetPassBinding;
import com.lanneza.introScreen.IntroActivity;
import com.lanneza.login.model.ForgetPasswordResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassActivity extends AppCompatActivity {
    /**
     * Set in onCreate before any listener can fire; the click handlers and the Retrofit callbacks
     * all reach the views through it.
     */
    ActivityForgetPassBinding mBinding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding= DataBindingUtil.setContentView(this,R.layout.activity_forget_pass);
        mBinding.backVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts IntroActivity without calling finish(), so this screen stays on the back
                // stack beneath it.
                startActivity(new Intent(ForgetPassActivity.this,IntroActivity.class));
            }
        });
        mBinding.restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected here; spaces or a malformed address still go to
                // the server.
                if (mBinding.emailForgetEt.getText().toString().isEmpty()){
                    AppUtilities.getInstance().showSnackBar(mBinding.scroll,"من فضلك أدخل البريد الاكترونى");
                }else {
                    mBinding.progressBar.setVisibility(View.VISIBLE);
                    callApi();
                }
            }
        });
    }
    private void callApi() {
        CVWebService mApiInterface = WebServiceClient.getClient().create(CVWebService.class);
        // The email is read again from the field at call time rather than passed in from the click
        // handler.
        Call<ForgetPasswordResponse> mCall = mApiInterface.forgetPass(mBinding.emailForgetEt.getText().toString());
        mCall.enqueue(new Callback<ForgetPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgetPasswordResponse> call, Response<ForgetPasswordResponse> response) {
                mBinding.progressBar.setVisibility(View.GONE);
                // Success needs a non-null body whose status is true; a null body, as on an HTTP
                // error, falls to the same "not found" message.
                if (response.body() != null && response.body().getStatus()){
                    AppUtilities.getInstance().showSnackBar(mBinding.scroll,"سيتم إرسال كلمة مرور جديده الى بريدك الالكترونى خلال دقائق");
                }else {
                    AppUtilities.getInstance().showSnackBar(mBinding.scroll,"هذا البريد الالكترونى غير موجود , حاول مرة أخرى");
                }
            }

            @Override
            public void onFailure(Call<ForgetPasswordResponse> call, Throwable t) {
                mBinding.progressBar.setVisibility(View.GONE);
                // A transport or parsing failure shows the same message as an unknown email, so
                // the user cannot tell the two apart.
                AppUtilities.getInstance().showSnackBar(mBinding.scroll,"هذا البريد الالكترونى غير موجود , حاول مرة أخرى");
            }
        });
    }
}
