/*
 * Shows the request id, amount and card token passed in the launching Intent, and on the send
 * button hands them with the session's bearer token to PaymentViewModel.isDataValidWithCard. The
 * string that call returns decides whether the screen enters a waiting state (button disabled and
 * grayed, progress shown) or shows that string in a snackbar. An observer on the view model's
 * LiveData ends the wait: a true status shows a message, opens ManageRequestsActivity and finishes
 * this screen, while a false status shows a message and restores the button.
 */
package com.lanneza.payment;

import android.content.Intent;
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
import com.lanneza.databinding.ActivityFawryCardBinding;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.payment.model.AddPaymentResponse;
import com.lanneza.payment.viewModel.PaymentViewModel;

import java.util.ArrayList;

public class FawryCardActivity extends AppCompatActivity {
    ActivityFawryCardBinding mBinding;
    PaymentViewModel paymentViewModel;
    SessionManagement mSessionManagement;
    ArrayList<Item> itemList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_fawry_card);
        mSessionManagement = new SessionManagement(this);
        itemList = new ArrayList<>();
        // The three extras are copied into text views, and the click handler later reads its
        // values back from those views rather than from the Intent; PaymentActivity fills
        // "transaction_id" with the card token.
        mBinding.requestId.setText(getIntent().getStringExtra("request_id"));
        mBinding.amount.setText(getIntent().getStringExtra("after_desc"));
        mBinding.transactionId.setText(getIntent().getStringExtra("transaction_id"));

        // obtainViewModel must run before subscribeToUI, which dereferences paymentViewModel to
        // observe its LiveData.
        obtainViewModel();
        subscribeToUI();
        mBinding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is read and checked only when checkNetWork returns true.
                if (AppUtilities.getInstance().checkNetWork(FawryCardActivity.this, mBinding.getRoot())) {
                    // The request id must parse as an int and the amount as a double, else
                    // NumberFormatException is thrown; the amount is rounded to the nearest int,
                    // so "150.6" becomes 151 and "150.4" becomes 150, and the token gets a "Bearer
                    // " prefix.
                    String dataValid = paymentViewModel.isDataValidWithCard(Integer.parseInt(mBinding.requestId.getText().toString()), mBinding.transactionId.getText().toString(), (int) Math.round(Double.parseDouble(mBinding.amount.getText().toString())), "Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));

                    // Any returned string other than "true" in any letter case is treated as an
                    // error message and shown to the user.
                    if (dataValid.equalsIgnoreCase("true")) {
                        Log.e("any log", "DataIsValid");
                        // Disabling the button blocks repeated sends while a result is awaited;
                        // only the observer's failure branch enables it again.
                        mBinding.sendBtn.setEnabled(false);
                        mBinding.sendBtn.setBackgroundResource(R.color.darkGray);
                        mBinding.progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "" + dataValid);
                    }
                }
            }
        });
    }

    private void subscribeToUI() {
        // The observer is bound to this activity's lifecycle, so results arrive only while it is
        // active and the observer is removed when it is destroyed.
        paymentViewModel.getmList().observe(this, new Observer<AddPaymentResponse>() {
            @Override
            public void onChanged(AddPaymentResponse addPaymentResponse) {
                if (addPaymentResponse.getStatus()) {
                    Log.e("any log", "" + addPaymentResponse.getMessage());
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "تم ارسال بياناتك ");
                    Intent intent = new Intent(FawryCardActivity.this, ManageRequestsActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from
                    // ManageRequestsActivity does not return here.
                    finish();
                }
                else {
                    mBinding.progressBar.setVisibility(View.INVISIBLE);
                    AppUtilities.getInstance().showSnackBar(mBinding.getRoot(), "لم يتم ارسال بياناتك  ");
                    // Undoes the waiting state set in the click handler so the user can send
                    // again.
                    mBinding.sendBtn.setEnabled(true);
                    mBinding.sendBtn.setBackgroundResource(R.color.colorPrimary);
                }
            }
        });
    }

    private void obtainViewModel() {
        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        paymentViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
