/*
 * Change-password screen. onCreate binds the layout, obtains the ViewModel and subscribes to it,
 * then wires the save button. A click checks the network, reads the three password fields and the
 * session token, and passes them to isDataValid. When the result is "true", the button is locked
 * and progress is shown while the reply is awaited; otherwise the returned text appears in a
 * snackbar. The observer on getmList ends the flow: on success it clears the fields and finishes,
 * and on failure it unlocks the button for a retry.
 */
package com.lanneza.settings.changePass.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityChangePassBinding;
import com.lanneza.settings.changePass.model.UpdatePasswordResponse;
import com.lanneza.settings.changePass.viewModel.ChangePassViewModel;

import java.util.HashMap;

public class ChangePassActivity extends AppCompatActivity {

    private ChangePassViewModel changePassViewModel;
    ActivityChangePassBinding mBinding;

    private SessionManagement mSessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_change_pass);
        mSessionManagement = new SessionManagement(this);
        // obtainViewModel must run before subscribeToUI, because subscribeToUI uses
        // changePassViewModel.
        obtainViewModel();
        subscribeToUI();
        mBinding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtilities.getInstance().checkNetWork(ChangePassActivity.this, mBinding.changePassRoot)) {
                    String oldPass = mBinding.oldPasswordEt.getText().toString();
                    String newPass = mBinding.newPasswordEt.getText().toString();
                    String confirmPass = mBinding.confirmPasswordEt.getText().toString();
                    HashMap<String, String> userDetails = mSessionManagement.getUserSignUpData();
                    // Read from the session map under "key_token"; if that key is missing, null is
                    // passed on to isDataValid.
                    String mToken = userDetails.get("key_token");
                    String dataValidity = changePassViewModel.isDataValid(newPass, confirmPass, oldPass, mToken);

                    if (dataValidity.equalsIgnoreCase("true")) {
                        Log.e("any log", "DataIsValid");
                        // Disabling the button stops repeat submits while the request is pending.
                        // Only the failure branch of the observer enables it again.
                        mBinding.saveBtn.setEnabled(false);
                        mBinding.saveBtn.setBackgroundResource(R.color.darkGray);
                        mBinding.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        AppUtilities.getInstance().showSnackBar(mBinding.changePassRoot, "" + dataValidity);
                    }
                }
            }
        });
    }

    private void subscribeToUI() {
        changePassViewModel.getmList().observe(this, new Observer<UpdatePasswordResponse>() {
            @Override
            public void onChanged(@Nullable UpdatePasswordResponse updatePasswordResponse) {
                // The posted value must be non-null, because getStatus is called on it directly.
                if (updatePasswordResponse.getStatus()) {
                    Log.e("any log", "" + updatePasswordResponse.getMessage());
                    AppUtilities.getInstance().showSnackBar(mBinding.changePassRoot, "تم التغيير");
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    mBinding.newPasswordEt.setText("");
                    mBinding.confirmPasswordEt.setText("");
                    mBinding.oldPasswordEt.setText("");
                    mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);
                    // finish closes the screen right after success, so the field reset above only
                    // matters until the activity is gone.
                    finish();

                } else {

                    // On failure the fields keep their text and the button is enabled again, so
                    // the user can retry.
                    AppUtilities.getInstance().showSnackBar(mBinding.changePassRoot, "لم يتم التغيير");
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    mBinding.saveBtn.setEnabled(true);
                    mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);
                }

            }
        });
    }

    private void obtainViewModel() {
        // ViewModelProviders scopes the ViewModel to this activity, so it survives configuration
        // changes, and setWebService is called again on each onCreate.
        changePassViewModel = ViewModelProviders.of(this).get(ChangePassViewModel.class);
        changePassViewModel.setWebService(InjectorUtils.provideCVWebService());
    }


}
