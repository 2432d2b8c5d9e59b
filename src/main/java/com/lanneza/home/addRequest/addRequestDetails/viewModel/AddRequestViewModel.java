/*
 * Checks the fields of a new request and, when all are filled, uploads them with an image as a
 * multipart call through the web service, then publishes the reply in a LiveData. setWebService
 * must be called before isDataValid or addRequest, since the call goes through mWebService.
 * isDataValid is the entry point: it either returns a message for the first empty field or starts
 * addRequest. addRequest builds the image part with getImageRequestPart and enqueues the call, and
 * the callbacks end in mList, where observers pick up the result.
 */
package com.lanneza.home.addRequest.addRequestDetails.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.home.addRequest.addRequestDetails.model.AddRequestResponse;
import com.lanneza.settings.editProfile.CountingRequestBody;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRequestViewModel extends ViewModel {
    /**
     * Set by setWebService and null until then, so addRequest depends on that call coming first.
     */
    CVWebService mWebService;
    /**
     * Holds only the latest reply: each addRequest overwrites it, and observers see the newest
     * value.
     */
    private MutableLiveData<AddRequestResponse> mList = new MutableLiveData<>();

    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    public MutableLiveData<AddRequestResponse> getmList() {
        return mList;
    }

    public void addRequest(int providerId, String name, String phone, String details, String token, String path) {
        File file = new File(path);
        // The file's existence is only logged; the part is built and the call enqueued either way.
        if (file.exists()) {
            Log.e("okhttp", "uploadImgToServer: " + file.getName());

        }
        MultipartBody.Part Filepart = getImageRequestPart(file);
        Call<AddRequestResponse> addRequestResponseCall = mWebService.addRequest(providerId, name, phone, details, token, Filepart);
        // enqueue runs the call off the main thread and delivers these callbacks on it, which is
        // what allows setValue here rather than postValue.
        addRequestResponseCall.enqueue(new Callback<AddRequestResponse>() {
            @Override
            public void onResponse(Call<AddRequestResponse> call, Response<AddRequestResponse> response) {
                try {
                    // Any exception while reading or publishing the body is only logged, and
                    // nothing is published for that reply.
                    AddRequestResponse addRequestResponse = response.body();
                    mList.setValue(addRequestResponse);
                } catch (Exception e) {
                    Log.e("okhttp", "onResponse: exception " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<AddRequestResponse> call, Throwable t) {
                // A failure publishes an empty response, which observers read as not sent.
                Log.e("okhttp", "onFailure: " + t.getMessage());
                Log.e("okhttp", "onFailure: " + t.toString());
                mList.setValue(new AddRequestResponse());
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns the literal "true" once the upload has been started. Otherwise it returns the
     * message for the first missing field, checked in the order name, phone, details, path. token
     * is not checked.
     */
    public String isDataValid(String name, String phone, String details, int providerId, String token, String path) {
        if (name == null || name.isEmpty() || name.equalsIgnoreCase("")) {
            return "من فضلك ادخل الاسم ";
        } else if (phone.isEmpty()) {
            return "من فضلك أدخل رقم الهاتف" ;
        } else if (details.isEmpty()) {
            return "من فضلك اكتب ملاحظاتك " ;
        } else if (path.isEmpty()) {
            return "من فضلك أرفق صورة الروشتة";
        } else {
            // The upload starts only after every check has passed, so a form with an empty field
            // never reaches the network.
            addRequest(providerId, name, phone, details, token, path);
            return "true";
        }
    }

    /** create the image request multipart*/
    private MultipartBody.Part getImageRequestPart(File file) {
        // create RequestBody instance from file
        final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        CountingRequestBody.Listener listener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Percentage sent so far: for example, 512 of 2048 bytes gives 100 * 512 / 2048 =
                // 25.0.
                float progress=(100.0F*bytesWritten)/contentLength;
                Log.e("okhttp", "onRequestProgress: image= "+progress);
            }
        };
        //requsetBody ---> the wraped requestBody with progressBar listener
        CountingRequestBody requestBody = new CountingRequestBody(requestFile,listener);
        // MultipartBody.Part is used to send also the actual file name AKA ---> key
        MultipartBody.Part Filepart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
        return Filepart;
    }
}
