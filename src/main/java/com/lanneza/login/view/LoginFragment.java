/*
 * Login screen. It binds itself as the layout's click handler, gets a fragment-scoped
 * LoginViewModel wired to the web service, and observes the view model's login response. onClick
 * checks the network and asks isLoginDataValid to validate the email and password; that method
 * returns the text "true" or an error message. On "true" the button is disabled and progress
 * shown, and only the observer hides progress again. The observer then either stores the session
 * and opens HomeActivity in a fresh task, or re-enables the button and shows an error.
 */
package com.lanneza.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.FragmentLoginBinding;
import com.lanneza.home.HomeActivity;
import com.lanneza.login.LoginClickListener;
import com.lanneza.login.ViewModel.LoginViewModel;

public class LoginFragment extends Fragment implements LoginClickListener {
    private LoginViewModel loginViewModel;
    private FragmentLoginBinding mBinding;
    private View view;
    private SessionManagement mSessionManagement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);
        view = mBinding.getRoot();
        mSessionManagement = new SessionManagement(getContext());
        // Hands this fragment to the binding, so the layout's click bindings call onClick and
        // onForgetPass below.
        mBinding.setOnClickCall(this);
        // Must run before subscribeToUI, which dereferences loginViewModel.
        obtainViewModel();
        subscribeToUI();
        return view;
    }

    private void subscribeToUI() {
        // The observer is tied to the view's lifecycle, so it is removed when the view is
        // destroyed. LiveData hands its latest value to each new observer, so a response already
        // held is delivered again when the view is recreated.
        loginViewModel.getmList().observe(getViewLifecycleOwner(),
                loginResponse -> {
                    mBinding.progressBar.setVisibility(View.GONE);
                    if (loginResponse.getStatus()) {
                        Log.e("any log", "" + loginResponse.getMessage());
                        // The password stored is the one already in the session under "key_pass",
                        // not the one typed; the numeric id is stored as a String.
                        mSessionManagement.createSignUpSession(loginResponse.getResult().getApiToken(), String.valueOf(loginResponse.getResult().getId()), loginResponse.getResult().getFirstName(), loginResponse.getResult().getLastName(), loginResponse.getResult().getEmail(), mSessionManagement.getUserSignUpData().get("key_pass"), loginResponse.getResult().getPhone(), loginResponse.getResult().getAreaId(), loginResponse.getStatus(), loginResponse.getResult().getImage(), loginResponse.getResult().getGender());
                        Log.e("any log", "" + mSessionManagement.getUserSignUpData().get("key_token"));
                        Intent mIntent = new Intent(getContext(), HomeActivity.class);
                        // The isLogin extra is read back from the session just written by
                        // createSignUpSession.
                        mIntent.putExtra("isLogin", mSessionManagement.getUserSignUpData().get("isLogin"));
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                        // HomeActivity does not return to this login screen.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(mIntent);
                    } else {
                        // Undoes what onClick did on valid input: restores the button colour and
                        // enables it for another try.
                        mBinding.loginBtn.setBackgroundResource(R.color.colorPrimaryDark);
                        mBinding.loginBtn.setEnabled(true);
                        AppUtilities.getInstance().showSnackBar(mBinding.loginRoot, "يوجد خطأ فى البريد الالكترونى / كلمة المرور");
                    }
                });
    }

    private void obtainViewModel() {
        // Scoping to this fragment lets the view model outlive configuration changes;
        // setWebService is called again on each onCreateView.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        loginViewModel.setWebService(InjectorUtils.provideCVWebService());
    }

    @Override
    public void onClick() {
        // When checkNetWork returns false nothing more happens in this method.
        if (AppUtilities.getInstance().checkNetWork(getContext(), mBinding.loginRoot)) {
            String dataValid = this.loginViewModel.isLoginDataValid(mBinding.emailEt.getText().toString(), mBinding.passwordEt.getText().toString());
            // The comparison ignores case; any other returned text is treated as an error message
            // and shown as is.
            if (dataValid.equalsIgnoreCase("true")) {
                Log.e("any log", "DataIsValid");
                // Disabled to block repeat submissions until the observer receives a failed
                // response and re-enables it.
                mBinding.loginBtn.setEnabled(false);
                mBinding.loginBtn.setBackgroundResource(R.color.darkGray);
                mBinding.progressBar.setVisibility(View.VISIBLE);
            } else {
                mBinding.progressBar.setVisibility(View.GONE);
                AppUtilities.getInstance().showSnackBar(mBinding.loginRoot, dataValid + "");
            }
        }
    }

    @Override
    public void onForgetPass() {
        // Opens ForgetPassActivity on top, leaving this fragment underneath.
        startActivity(new Intent(getContext(), ForgetPassActivity.class));
    }
}
