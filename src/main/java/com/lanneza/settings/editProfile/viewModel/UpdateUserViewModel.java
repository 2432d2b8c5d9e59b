/*
 * Backs the edit-profile screen: it validates and submits profile fields and uploads a profile
 * image through the injected web service. Each result goes into its own LiveData for the screen to
 * observe. isUpdateDataValid is the entry point for profile edits; only when the name and phone
 * are non-empty does it call updateUserData, whose callbacks fill the profile-update LiveData.
 * uploadImageToServer builds a multipart part via getImageRequestPart and fills the image
 * LiveData. setWebService must be called before either request, since both use mWebService without
 * a check.
 */
package com.lanneza.settings.editProfile.viewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.settings.editProfile.CountingRequestBody;
import com.lanneza.settings.editProfile.model.UpdateUserResponse;
import com.lanneza.settings.editProfile.updateUserImage.model.UserImageResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateUserViewModel extends ViewModel {
    CVWebService mWebService;
    private MutableLiveData<UserImageResponse> mUserImageList = new MutableLiveData<>();
    private MutableLiveData<UpdateUserResponse> mUpdateUserList = new MutableLiveData<>();


    public void setWebService(CVWebService ptWebService) {
        this.mWebService = ptWebService;
    }

    public MutableLiveData<UserImageResponse> getUserImageList() {
        return mUserImageList;
    }

    public MutableLiveData<UpdateUserResponse> getmList() {
        return mUpdateUserList;
    }

    void updateUserData(String firstName, String lastName, String phone, String gender,
                        String areaId, String userToken) {

        // The token arrives bare and gets the Bearer scheme prefix here; the call is enqueued
        // asynchronously, so this method returns before either callback fires.
        mWebService.setUpdateUser(firstName, lastName, phone, gender, areaId, "Bearer " + userToken).enqueue
                (new Callback<UpdateUserResponse>() {
                    @Override
                    public void onResponse(Call<UpdateUserResponse> call, final Response<UpdateUserResponse> response) {
                        // A missing body, as on an error status, is replaced by an empty response
                        // so observers always receive a non-null value from this path.
                        mUpdateUserList.setValue(response.body() != null ? response.body() : new UpdateUserResponse());
                        Log.e("UpdateResponse", response.message());
                    }

                    @Override
                    public void onFailure(Call<UpdateUserResponse> call, Throwable t) {
                        Log.e("UpdateFail", "" + t.getMessage());
                        // Failure also publishes an empty response, so the screen stops waiting
                        // even when no network reply arrived.
                        mUpdateUserList.setValue(new UpdateUserResponse());
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Returns the literal string "true" after starting the update, or a prompt message for the
     * first empty required field; callers tell the cases apart by comparing with "true". Last
     * name, gender, area and token are not checked.
     */
    public String isUpdateDataValid(String firstName, String lastName, String phoneNumber, String gender,
                                    String areaId, String userToken) {
        if (firstName.isEmpty() || firstName.equalsIgnoreCase("") || firstName == null) {
            return "من فضلك ادخل الاسم ";

        } else if (phoneNumber.isEmpty() || phoneNumber.equalsIgnoreCase("") || phoneNumber == null) {
            return "من فضلك ادخل رقم الهاتف ";
        } else {
            updateUserData(firstName, lastName, phoneNumber, gender, areaId, userToken);
            return "true";
        }
    }

    public void uploadImageToServer(String imagePath, String userToken) {
        File imageFile = new File(imagePath);

        if (imageFile.exists())
            Log.e("okhttp", "uploadImgToServer: " + imageFile.getName());
        MultipartBody.Part imageRequestPart = getImageRequestPart(imageFile);

        mWebService.uploadImage(userToken, imageRequestPart).enqueue(new Callback<UserImageResponse>() {
            @Override
            public void onResponse(Call<UserImageResponse> call, Response<UserImageResponse> response) {


                try {
                    // On an error status body() may be null, and that null is published as is,
                    // unlike the failure path below, which publishes an empty response.
                    mUserImageList.setValue(response.body());

                } catch (Exception exception) {
                    Log.e("okhttp", "onResponse: exception " + exception.getMessage());
                }

            }

            @Override
            public void onFailure(Call<UserImageResponse> call, Throwable t) {
                Log.e("okhttp", "onFailure: " + t.getMessage());
                Log.e("okhttp", "onFailure: " + t.toString());
                mUserImageList.setValue(new UserImageResponse());
                t.printStackTrace();

            }
        });


    }


    private MultipartBody.Part getImageRequestPart(File imageFile) {
        // The file is sent with the wildcard image media type; wrapping it in CountingRequestBody
        // lets the listener below see upload progress.
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("image/*"),
                imageFile
        );

        // MultipartBody.Part is used to send also the actual image file
        CountingRequestBody.Listener progressListener = new CountingRequestBody
                .Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {

                // Percentage as a float: 512 of 2048 bytes gives 25.0. A zero content length
                // yields NaN or Infinity rather than an exception, because the division is done in
                // float.
                float progress = bytesWritten * 100.0F / contentLength;
                Log.e("okhttp", "onRequestProgress: image= " + progress);

            }
        };

        CountingRequestBody countingBody = new CountingRequestBody(requestFile, progressListener);


        // The form field is named "image" and carries the file's own name as its filename.
        return MultipartBody.Part.createFormData("image", imageFile.getName(), countingBody);

    }

}
