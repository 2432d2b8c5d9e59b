/*
 * Submits a payment for a request either with an uploaded receipt image or with card details, and
 * publishes each reply through the one MutableLiveData returned by getmList. The view calls
 * isDataValidWithImage or isDataValidWithCard, which check the input and, only when they return
 * "true", enqueue addPayment or addPaymentWithCard through the Retrofit service. setWebService
 * must be called before either request, because mWebService starts out null. Both callbacks post
 * an empty AddPaymentResponse when the call fails or the body is null, so failures still reach
 * observers as a value.
 */
package com.lanneza.payment.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.payment.model.AddPaymentResponse;
import com.lanneza.settings.editProfile.CountingRequestBody;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentViewModel extends ViewModel {

    /**
     * Null until setWebService is called, and both request methods use it directly.
     */
    CVWebService mWebService;
    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }
    /**
     * One LiveData is shared by both payment paths, so an observer cannot tell from the value
     * alone which request replied.
     */
    private MutableLiveData<AddPaymentResponse> iList = new MutableLiveData<AddPaymentResponse>();
    public MutableLiveData<AddPaymentResponse> getmList() {
        return iList;
    }



    /**
     * Builds a multipart receipt part from path and enqueues it. The exists check only logs, and
     * the part is created either way.
     */
    public void addPayment(int requestId, String transactionId, int amount,String token,String path) {

        File file = new File(path);
        if (file.exists()) {
            Log.e("okhttp", "uploadImgToServer: "+file.getName() );
        }
        MultipartBody.Part image = getImageRequestPart(file);

        Call<AddPaymentResponse> call = mWebService.addPayment(requestId, transactionId, amount,token,image,"1");

        call.enqueue(new Callback<AddPaymentResponse>() {
            @Override
            public void onResponse(Call<AddPaymentResponse> call, Response<AddPaymentResponse> response) {
                // Retrofit gives a null body for a non-2xx response; observers then get an empty
                // response, which reads as not sent. Callbacks run on the main thread, which
                // allows setValue.
                try {

                    iList.setValue(response.body() != null ? response.body() : new AddPaymentResponse());
                } catch (Exception ex) {
                    Log.e("okhttp", "onResponse: exception "+ex.getMessage() );
                }
            }

            @Override
            public void onFailure(Call<AddPaymentResponse> call, Throwable t) {
                Log.e("okhttp", "onFailure: "+t.getMessage() );
                Log.e("okhttp", "onFailure: "+t.toString() );
                // Posting an empty response on failure lets the same observer handle network
                // errors the same way as a reply with no body.
                iList.setValue(new AddPaymentResponse());
                t.printStackTrace();
            }
        });



    }

    public void addPaymentWithCard(int requestId, String transactionId, int amount,String token) {

        Call<AddPaymentResponse> call = mWebService.addPaymentWithCard(requestId, transactionId, amount,token,"2");

        call.enqueue(new Callback<AddPaymentResponse>() {
            @Override
            public void onResponse(Call<AddPaymentResponse> call, Response<AddPaymentResponse> response) {
                iList.setValue(response.body() != null ? response.body() : new AddPaymentResponse());
                Log.e("addPaymentWithCard", "onSuccess: " + response.message());
            }

            @Override
            public void onFailure(Call<AddPaymentResponse> call, Throwable t) {
                Log.e("addPaymentWithCard", "onFailure: " + t.getMessage());
                iList.setValue(new AddPaymentResponse());
                t.printStackTrace();
            }
        });



    }


    /**
     * The checks run in order and the first failing one's message is returned. Only an amount of
     * exactly 0 is rejected, so for example -5 passes and the request is sent. A returned "true"
     * means addPaymentWithCard has already been enqueued.
     */
    public String isDataValidWithCard(int requestId, String transactionId, int amount,String token) {

        if (transactionId == null || transactionId.isEmpty() || transactionId.equalsIgnoreCase("")) {
            return "من فضلك ادخل رقم المعامله ";
        }
        else if (amount == 0) {
            return "من فضلك أدخل قيمه الدفع الصحيحه";
        } else {
            addPaymentWithCard(requestId,transactionId, amount,token);
            return "true";
        }
    }

    public String isDataValidWithImage(int requestId, String transactionId, int amount,String token,String path) {

        if (transactionId == null || transactionId.isEmpty() || transactionId.equalsIgnoreCase("")) {
            return "من فضلك ادخل رقم الطلب ";
        }
        else if (amount == 0) {
            return "من فضلك أدخل قيمه الدفع الصحيحه";
        }else if (path.isEmpty()) {
            return "من فضلك  ارفق الايصال ";
        } else {
            addPayment(requestId,transactionId, amount,token,path);
            return "true";
        }
    }


    private MultipartBody.Part getImageRequestPart(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        CountingRequestBody.Listener countListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Percent of bytes written; for example 512 of 2048 gives 25.0. A contentLength of
                // 0 gives NaN or Infinity in float arithmetic.
                float progressFloat = (100.0F * bytesWritten) / contentLength;
                Log.e("okhttp", "onRequestProgress: image= " + progressFloat);
            }
        };
        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, countListener);
        return MultipartBody.Part.createFormData("image", file.getName(),  countingRequestBody );
    }
}
