/*
 * Sends chat messages through CVWebService and publishes the results as LiveData. Each reply body
 * goes to the LiveData from getmList, and the upload progress of an image message goes to the one
 * from getbList as a true or false flag. setWebService must be called before either send method,
 * because both use mWebService directly. Text is sent as type 1 and images as type 2 multipart
 * uploads, each tied to a requestId.
 */
package com.lanneza.chat.sendMsg.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.chat.sendMsg.model.SendMsgResponse;
import com.lanneza.common.remote.CVWebService;
import com.lanneza.settings.editProfile.CountingRequestBody;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMsgViewModel extends ViewModel {
    CVWebService mWebService;
    /**
     * Holds the latest send result, whichever method sent it.
     */
    private MutableLiveData<SendMsgResponse> iList = new MutableLiveData<>();
    /**
     * Holds whether the current image upload has passed the 99 percent mark.
     */
    private MutableLiveData<Boolean> bList = new MutableLiveData<>();


    public void setWebService(CVWebService mWebService) {
        this.mWebService = mWebService;
    }

    public MutableLiveData<SendMsgResponse> getmList() {
        return this.iList;
    }

    public MutableLiveData<Boolean> getbList() {
        return bList;
    }


    /**
     * Type 1 marks a text message. A non-2xx response sets a null body; a network failure sets an
     * empty response. Both read as not sent.
     */
    public void sendChatMsg(int userID , String msg , String requestId) {
        mWebService.sendChatMsg(userID, 1, msg, requestId).enqueue(new Callback<SendMsgResponse>() {
            @Override
            public void onResponse(Call<SendMsgResponse> call, Response<SendMsgResponse> response) {
                iList.setValue(response.body());
                Log.e("sendMsg success",""+response.message());
            }

            @Override
            public void onFailure(Call<SendMsgResponse> call, Throwable t) {
                Log.e("sendMsgFail",""+t.getMessage());
                iList.setValue(new SendMsgResponse());
                t.printStackTrace();
            }
        });
    }

    public void sendChatImgMsg(int userID , String imgPath , String requestId) {
        // The file's existence is only logged; the request is built and sent either way.
        File file = new File(imgPath);
        if (file.exists()) {
            Log.e("okhttp", "uploadImgToServer: " + file.getName());
        }
        MultipartBody.Part body = getImageRequestPart(file);
        // Type 2 marks an image message, and the file travels as the multipart part built below.
        mWebService.sendChatImgMsg(userID, 2, requestId , body).enqueue(new Callback<SendMsgResponse>() {
            @Override
            public void onResponse(Call<SendMsgResponse> call, Response<SendMsgResponse> response) {
                iList.setValue(response.body());
                Log.e("sendMsgSuccess",""+response.message());
            }

            @Override
            public void onFailure(Call<SendMsgResponse> call, Throwable t) {
                Log.e("sendMsgFail",""+t.getMessage());
                iList.setValue(new SendMsgResponse());
                t.printStackTrace();
            }
        });

    }

    private MultipartBody.Part getImageRequestPart(File imageFile) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
        // CountingRequestBody reports bytes written against total length, and these callbacks
        // drive the flag in bList.
        CountingRequestBody.Listener countingListener = new CountingRequestBody.Listener() {

            @Override
            public void onRequestProgress(long bytesRead, long contentLength) {

                float progress = bytesRead * 100.0f / contentLength;

                Log.e("okhttp", "onRequestProgress: image= " + progress);

                // True from 99 percent on, for example 9900 of 10000 bytes, whatever steps the
                // writes take. postValue can be called from any thread.
                if (progress >= 99)
                    bList.postValue(true);
                else
                    bList.postValue(false);

            }

        };
        CountingRequestBody countingRequestBodyBulk = new CountingRequestBody(requestBody, countingListener);
        // The form field is named "message" and carries the file's own name as its filename.
        return MultipartBody.Part.createFormData("message", imageFile.getName(), countingRequestBodyBulk);
    }


}
