/*
 * Offers two ways to pay for a request whose id, amounts and transaction number arrive as Intent
 * extras, and lists the request's items in a RecyclerView. The Fawry pay button either starts the
 * SDK payment flow, when the passed transaction number is 0, or forwards the extras to
 * FawryActivity; the card button starts the SDK card tokenizer. Both SDK flows are set up with
 * this activity as callback and with distinct request codes, so onActivityResult can tell them
 * apart. A successful tokenization opens FawryCardActivity with the token as transaction id, and a
 * successful payment callback opens FawryActivity, reports the transaction number through
 * SendFawryNumViewModel, resets the SDK and finishes.
 */
package com.lanneza.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emeint.android.fawryplugin.Plugininterfacing.FawrySdk;
import com.emeint.android.fawryplugin.Plugininterfacing.PayableItem;
import com.emeint.android.fawryplugin.exceptions.FawryException;
import com.emeint.android.fawryplugin.interfaces.FawrySdkCallback;
import com.emeint.android.fawryplugin.managers.FawryPluginAppClass;
import com.emeint.android.fawryplugin.models.FawryCardToken;
import com.emeint.android.fawryplugin.utils.UiUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.lanneza.R;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityPaymentBinding;
import com.lanneza.home.manageRequests.model.RequestItems;
import com.lanneza.payment.model.SendFawryNumResponse;
import com.lanneza.payment.viewModel.SendFawryNumViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

 public class PaymentActivity extends AppCompatActivity implements FawrySdkCallback{
     /**
      * Request codes passed to the SDK initializers and matched in onActivityResult; they must
      * stay different from each other.
      */
     private final int CARD_TOKENIZER_REQUEST = 1024;
     private final int PAYMENT_PLUGIN_REQUEST = 1023;
     ActivityPaymentBinding mBinding;
     RecyclerView mRecyclerView;
     ItemsAdapter mAdapter;
     SessionManagement mSessionManagement;
     ArrayList<RequestItems> mList = new ArrayList<>();
     String request_id;
     String before_desc;
     String after_desc;
     String fawry_num;
     SendFawryNumViewModel sendFawryNumViewModel;
     /**
      * Both fields are reused on every initPaymentSDK call; the list is cleared before the item is
      * added, so it holds exactly one item.
      */
     Item item = new Item();
     List<PayableItem> items = new ArrayList<>();

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         mBinding = DataBindingUtil.setContentView(this, R.layout.activity_payment);
         // The SDK is initialized with a style before either button can call an SDK initializer or
         // startPaymentActivity.
         FawrySdk.init(FawrySdk.Styles.STYLE1);

         // ProviderInstaller runs synchronously on the main thread here; its failures are handled
         // inside the method and do not stop onCreate.
         updateAndroidSecurityProvider(this);
         mSessionManagement = new SessionManagement(this);
         request_id = getIntent().getStringExtra("request_id");
         before_desc = getIntent().getStringExtra("before_desc");
         after_desc = getIntent().getStringExtra("after_desc");
         // fawry_num decides which path the Fawry pay button takes.
         fawry_num = getIntent().getStringExtra("transaction_id");
         intiRV();

         obtainViewModel();
         subscribeToUi();
         mBinding.beforeDesc.setText(before_desc);
         mBinding.afterDesc.setText(after_desc);

         mBinding.fawryPay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Integer.parseInt throws NumberFormatException if the extra is missing or not
                 // numeric; "0" starts the SDK payment flow, while any other number, such as
                 // "12345", is forwarded to FawryActivity with the other extras.
                 if (Integer.parseInt(fawry_num) == 0) {
                     initPaymentSDK();
                     // Each button calls its own initializer immediately before this shared
                     // startPaymentActivity call.
                     FawrySdk.startPaymentActivity(PaymentActivity.this);
                 }
                 else {
                     Intent intent = new Intent(PaymentActivity.this, FawryActivity.class);
                     intent.putExtra("request_id", request_id);
                     intent.putExtra("after_desc", after_desc);
                     intent.putExtra("transaction_id", fawry_num);
                     startActivity(intent);
                 }
             }
         });

         mBinding.cardPay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 initCardSDK();
                 FawrySdk.startPaymentActivity(PaymentActivity.this);
             }
         });
     }

     private void subscribeToUi() {
         // Only a true status is acted on, and then just by logging the message; a false status
         // has no visible effect.
         sendFawryNumViewModel.getmList().observe(this, new Observer<SendFawryNumResponse>() {
             @Override
             public void onChanged(SendFawryNumResponse sendFawryNumResponse) {
                 if (sendFawryNumResponse.getStatus()) {
                     Log.e("any log", "" + sendFawryNumResponse.getMessage());
                 }
             }
         });
     }

     private void obtainViewModel() {
         sendFawryNumViewModel = ViewModelProviders.of(this).get(SendFawryNumViewModel.class);
         sendFawryNumViewModel.setWebService(InjectorUtils.provideCVWebService());
     }


     public void initCardSDK() {
         // A new 16-character random merchant reference is made on each call, so every attempt
         // carries a different reference.
         String merchChantRef = AppUtilities.randomAlphaNumeric(16);
         // The user's phone number from the session serves as the customer profile id.
         String customerProfileId = mSessionManagement.getUserSignUpData().get("key_phone");
         String email = mSessionManagement.getUserSignUpData().get("key_email");

         try {
             FawrySdk.initializeCardTokenizer(
//                      the parent activity
                     this,
//                     the base url that will by used to build the url
                     "https://atfawry.fawrystaging.com",
//                      your callback to receive the success and fail result
                     this,
//                    the security key provided from Fawry
                     "YOUR_FAWRY_SECURITY_KEY",
//                      merchant reference number
                     merchChantRef,
//                       customer profile id and email
                     customerProfileId,
                     email,
//                      the language which will be used in interface
                     FawrySdk.Language.AR,
//                     the request code
                     CARD_TOKENIZER_REQUEST,
//                    Map of extra header you want to add to the request
                     null,
//                      secure unique id
                     new UUID(1L, 2L));
         } catch (FawryException e) {
             // The SDK shows the error in a dialog; the click handler still calls
             // startPaymentActivity after this method returns.
             UiUtils.showDialog(
                     this,
                     e,
                     false);
             e.printStackTrace();
         }
     }

     public void initPaymentSDK() {

         // The single payable item costs the same "after_desc" value shown in the afterDesc view,
         // with quantity 1.
         item.setPrice(getIntent().getStringExtra("after_desc"));
         item.setDescription("Lanneza App");
         item.setQty("1");
         item.setSku("1");
         items.clear();
         items.add(item);

         // SDK logging is switched off before the payment initializer runs.
         FawryPluginAppClass.enableLogging = false;
         String merchChantRef = AppUtilities.randomAlphaNumeric(16);

         try {
             FawrySdk.initialize(
//                     the parent activity
                     this,
//                     the base url that will by used to build the url
                     "https://atfawry.fawrystaging.com",
//                      your callback to receive the success and fail result
                     this,
//                     the security key provided from Fawry
                     "YOUR_FAWRY_SECURITY_KEY",
//                     merchant reference number
                     merchChantRef,
//                     list of items
                     items,
//                      the language which will be used in interface
                     FawrySdk.Language.AR,
//                     the request code
                     PAYMENT_PLUGIN_REQUEST,
//                     Map of extra header you want to add to the request
                     null,
//                     secure unique id
                     new UUID(1L, 2L)
             );

         } catch (FawryException e) {
             UiUtils.showDialog(
                     this,
                     e,
                     false);
             e.printStackTrace();
         }
     }



     private void intiRV() {
         // Showing and hiding the progress bar both happen synchronously in this method on the
         // main thread.
         mBinding.progressBar.setVisibility(View.VISIBLE);
         mRecyclerView = findViewById(R.id.item_rv);
         Bundle bundle = getIntent().getExtras();
         if (bundle != null) {
             // Without any extras the initial empty list is kept; otherwise the "list" extra
             // replaces it.
             mList = bundle.getParcelableArrayList("list");
         }
         mBinding.progressBar.setVisibility(View.GONE);
         mAdapter = new ItemsAdapter(mList, this);
         mRecyclerView.setAdapter(mAdapter);
         LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                 LinearLayoutManager.VERTICAL, false);
         mRecyclerView.setLayoutManager(linearLayoutManager);
     }

     private void updateAndroidSecurityProvider(Activity callingActivity)
     {
         try
         {
             // The provider is installed for this activity's context; callingActivity is only used
             // for the error dialog.
             ProviderInstaller.installIfNeeded(this);
         }
         catch (GooglePlayServicesRepairableException e)
         {
             GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
         }
         catch (GooglePlayServicesNotAvailableException e)
         {
             // A missing Google Play Services is only logged and onCreate continues.
             Log.e("SecurityException", "Google Play Services not available.");
         }
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
         super.onActivityResult(requestCode, resultCode, data);

         // The request code tells which SDK flow produced this result.
         if (requestCode == PAYMENT_PLUGIN_REQUEST) {
                 if (resultCode == RESULT_OK) {
                     //result code
                     data.getIntExtra("request_result", -1);
                 }

         }
         else if (requestCode == CARD_TOKENIZER_REQUEST) {
             if (resultCode == RESULT_OK) {
                 //result data
                 FawryCardToken token = data.getParcelableExtra("card_token");
                 UiUtils.showDialog(
                         this,
                         "Saving card result",
                         "token: " + token.getToken() +
                                 "\n\nlast four digits: " + token.getLastFourDigits(),
                         "ok",
                         null,
                         null,
                         null,
                         true);
                 Log.i("@@", "card tokenizer is succeed !");
                 // The token travels as "transaction_id" with request_id and after_desc unchanged;
                 // this activity is not finished, so going back from FawryCardActivity returns
                 // here.
                 Intent intent = new Intent(PaymentActivity.this, FawryCardActivity.class);
                 intent.putExtra("request_id", request_id);
                 intent.putExtra("after_desc", after_desc);
                 intent.putExtra("transaction_id", token.getToken());
                 startActivity(intent);
             } else {
                 Log.i("@@", "Error card tokenizer");
             }

         }
     }


     @Override
     public void onSuccess(String transactionId, Object extra) {
         // FawryActivity is started with the transaction id from the SDK before the number is
         // reported.
         Intent intent = new Intent(PaymentActivity.this, FawryActivity.class);
         intent.putExtra("request_id", request_id);
         intent.putExtra("after_desc", after_desc);
         intent.putExtra("transaction_id", transactionId);
         startActivity(intent);
         // request_id must parse as an int; the transaction number is sent with the session token
         // prefixed by "Bearer ".
         sendFawryNumViewModel.sendFawryNum(Integer.parseInt(request_id), transactionId, "Bearer " + mSessionManagement.getUserSignUpData().get("key_token"));
         // The SDK is reset before this screen finishes.
         FawrySdk.resetFawrySDK();
         finish();
     }

     @Override
     public void paymentOperationSuccess(String transactionId, Object extra) {

     }

     @Override
     public void onFailure(String reason) {

     }

     @Override
     public void paymentOperationFailure(String reason, Object extra) {

     }
 }
