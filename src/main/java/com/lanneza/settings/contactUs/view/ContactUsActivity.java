/*
 * Lets the signed-in user send a contact message. The email field is prefilled from the session,
 * and the save button checks the network and hands the fields plus the session token to
 * ContactUsViewModel. The reply posted on that view model's getmList() LiveData decides the
 * outcome. obtainViewModel must run before subscribeToUI, which reads contactUsViewModel. While a
 * send is pending the button is disabled and the progress bar shown; success finishes the activity
 * and failure re-enables the button.
 */
package com.lanneza.settings.contactUs.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityContactUsBinding;
import com.lanneza.settings.contactUs.model.ContactUsResponse;
import com.lanneza.settings.contactUs.viewModel.ContactUsViewModel;

public class ContactUsActivity extends AppCompatActivity {
    ActivityContactUsBinding mBinding;

    private ContactUsViewModel contactUsViewModel;
    private SessionManagement mSessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_contact_us);

        mSessionManagement = new SessionManagement(ContactUsActivity.this);
        // Reads the "key_email" entry of the session map; the phone, subject and message fields
        // start empty.
        mBinding.emailContactUsEt.setText(mSessionManagement.getUserSignUpData().get("key_email"));

        obtainViewModel();
        subscribeToUI();


        mBinding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is validated or sent when checkNetWork returns false, and the button
                // stays enabled.
                if (AppUtilities.getInstance().checkNetWork(
                        ContactUsActivity.this, mBinding.contactUsRoot)) {

                    String dataValidResult = contactUsViewModel.isDataValid(
                            mBinding.emailContactUsEt.getText().toString(),
                            mBinding.phoneNumberEt.getText().toString(),
                            mBinding.subjectEt.getText().toString(),
                            mBinding.messageEt.getText().toString(),
                            mSessionManagement.getUserSignUpData().get("key_token"));

                    // isDataValid returns either "true" or a message to show, and the comparison
                    // ignores case. On "true" the progress bar and disabled button stay until the
                    // observer in subscribeToUI receives a reply.
                    if (dataValidResult.equalsIgnoreCase("true")) {
                        Log.e("any log", "DataIsValid");
                        mBinding.saveBtn.setEnabled(false);
                        mBinding.saveBtn.setBackgroundResource(R.color.darkGray);
                        mBinding.progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), ""+dataValidResult);
                    }
                }
            }
        });
    }

    private void subscribeToUI() {
        // The activity is the lifecycle owner, so updates stop once it is destroyed.
        // ViewModelProviders keeps the same view model across recreation, and LiveData hands its
        // latest value to a new observer. A reply received before a rotation is therefore
        // delivered again to the recreated activity.
        contactUsViewModel.getmList().observe(this, new Observer<ContactUsResponse>() {
            @Override
            public void onChanged(ContactUsResponse contactUsResponse) {

                // On success the subject and message are cleared before finish closes the screen;
                // the email is left as it was.
                if (contactUsResponse.getStatus()){

                    Log.e("any log", ""+contactUsResponse.getMessage());
                    AppUtilities.getInstance().showSnackBar(mBinding.contactUsRoot,
                            "تم الارسال");
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    mBinding.messageEt.setText("");
                    mBinding.subjectEt.setText("");
                    mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);
                    ContactUsActivity.this.finish();

                }else {
                    // The button is enabled again, so the user can retry.
                    AppUtilities.getInstance().showSnackBar(mBinding.contactUsRoot,
                            "لم يتم الارسال ");
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    mBinding.saveBtn.setEnabled(true);
                    mBinding.saveBtn.setBackgroundResource(R.color.colorPrimary);

                }

            }
        });

    }

    private void obtainViewModel() {

        // Returns the view model scoped to this activity, which is reused across configuration
        // changes. The web service is set again each time the activity is created.
        contactUsViewModel = ViewModelProviders.of(ContactUsActivity.this)
                .get(ContactUsViewModel.class);

        contactUsViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
