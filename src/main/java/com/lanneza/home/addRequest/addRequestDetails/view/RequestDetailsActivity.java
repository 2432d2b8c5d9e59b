/*
 * Collects a request for one provider, whose name, image and id come from the intent, and submits
 * it through AddRequestViewModel. The send button first checks the network. It then passes
 * isDataValid the form texts, the provider id, the bearer token and the photo path, and shows any
 * answer other than "true" as a snackbar. The photo arrives from PhotoPicker through
 * onActivityResult. The observed answer either returns to HomeActivity or re-enables sending.
 */
package com.lanneza.home.addRequest.addRequestDetails.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.PhotoPicker;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityRequestDetailsBinding;
import com.lanneza.home.HomeActivity;
import com.lanneza.home.addRequest.addRequestDetails.viewModel.AddRequestViewModel;

import java.io.File;

/**
 * The request form for the chosen provider: name, phone, details and the prescription photo.
 */
public class RequestDetailsActivity extends AppCompatActivity {
    ActivityRequestDetailsBinding mBinding;
    AddRequestViewModel addRequestViewModel;
    SessionManagement mSessionManagement;
    /**
     * Empty until a photo is picked, then the path of PhotoPicker's file; isDataValid receives it
     * as it is.
     */
    String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_request_details);
        mSessionManagement = new SessionManagement(this);
        mBinding.providerName.setText(getIntent().getStringExtra("provider_name"));
        // The placeholder shows while the provider image loads.
        Glide.with(this).load(getIntent().getStringExtra("provider_img")).placeholder(R.drawable.place_holder).into(mBinding.providerImg);
        obtainViewModel();
        subscribeToUI();

        mBinding.prescriptionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.showDialog(RequestDetailsActivity.this);
            }
        });
        mBinding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtilities.getInstance().checkNetWork(RequestDetailsActivity.this, mBinding.requestDetailsRoot)) {
                    // provider_id falls back to 0 when the extra is absent.
                    String dataValid = addRequestViewModel.isDataValid(mBinding.nameEt.getText().toString(),
                            mBinding.phoneEt.getText().toString(), mBinding.detailsEt.getText().toString(),
                            getIntent().getIntExtra("provider_id", 0),
                            "Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), imagePath);
                    // Compared ignoring case; any other string is shown to the user as it is.
                    if (dataValid.equalsIgnoreCase("true")) {
                        // Disabled so a second tap cannot submit twice; the observer re-enables it
                        // on failure.
                        mBinding.sendBtn.setEnabled(false);
                        mBinding.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        AppUtilities.getInstance().showSnackBar(mBinding.requestDetailsRoot, dataValid);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = PhotoPicker.onResult(this, requestCode, resultCode, data);
        if (path != null) {
            // Kept for the next send; a later pick from the same source overwrites the same file.
            imagePath = path;
            // Cleared first, since the same file name can come back with a new photo in it.
            mBinding.prescriptionImg.setImageURI(null);
            mBinding.prescriptionImg.setImageURI(Uri.fromFile(new File(path)));
        }
    }

    private void subscribeToUI() {
        addRequestViewModel.getmList().observe(this, addRequestResponse -> {
            // Hidden for every answer, whether or not it succeeded.
            mBinding.progressBar.setVisibility(View.GONE);
            if (addRequestResponse != null && addRequestResponse.getStatus()) {
                AppUtilities.getInstance().showSnackBar(mBinding.requestDetailsRoot, "تم ارسال طلبك");
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP closes the screens above an existing HomeActivity in the task rather
                // than stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish removes this screen even when no HomeActivity was below it.
                finish();
            } else {
                // A null answer or status false lets the user try again.
                mBinding.sendBtn.setEnabled(true);
                AppUtilities.getInstance().showSnackBar(mBinding.requestDetailsRoot, "لم يتم ارسال طلبك");
            }
        });
    }

    private void obtainViewModel() {
        addRequestViewModel = ViewModelProviders.of(this).get(AddRequestViewModel.class);
        addRequestViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
