/*
 * Retrofit builds the implementation of this interface, and each method returns a Call that
 * callers run with enqueue. Paths are relative to the shared base URL. @Field methods send a form
 * body, @Multipart methods send parts with a file part, and @Query values go into the URL.
 */
package com.lanneza.common.remote;

import com.lanneza.chat.model.GetMsgResponse;
import com.lanneza.chat.sendMsg.model.SendMsgResponse;
import com.lanneza.city_area.CityAreaModel.CityAreaResponse;
import com.lanneza.home.addRequest.addRequestDetails.model.AddRequestResponse;
import com.lanneza.home.addRequest.categories.model.GetCategoryResponse;
import com.lanneza.home.addRequest.providers.model.GetProviderResponse;
import com.lanneza.home.manageRequests.model.GetRequestResponse;
import com.lanneza.home.notifications.model.GetNotificationsResponse;
import com.lanneza.home.requestImg.model.GetRequestImgResponse;
import com.lanneza.login.model.ForgetPasswordResponse;
import com.lanneza.payment.model.AddPaymentResponse;
import com.lanneza.payment.model.SendFawryNumResponse;
import com.lanneza.settings.changePass.model.UpdatePasswordResponse;
import com.lanneza.settings.contactUs.model.ContactUsResponse;
import com.lanneza.settings.editProfile.model.UpdateUserResponse;
import com.lanneza.settings.editProfile.updateUserImage.model.UserImageResponse;
import com.lanneza.signUp.model.SignUpResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's REST calls. Parameters keep the order the callers pass them in; each is sent under
 * the name of the value it carries. Bearer tokens travel in the Authorization header.
 */
public interface CVWebService {

    /**
     * Takes no Authorization header, like login, forget-password, cities, areas and categories.
     */
    @FormUrlEncoded
    @POST("register")
    Call<SignUpResponse> setSignUp(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                   @Field("email") String email, @Field("phone") String phone,
                                   @Field("gender") String gender, @Field("password") String password,
                                   @Field("password_confirmation") String passwordConfirmation,
                                   @Field("type") String type, @Field("area_id") String areaId);

    /**
     * Answers with the same SignUpResponse shape as register.
     */
    @FormUrlEncoded
    @POST("login")
    Call<SignUpResponse> login(@Field("email") String email, @Field("password") String password);

    /**
     * Sends only the email.
     */
    @FormUrlEncoded
    @POST("forget-password")
    Call<ForgetPasswordResponse> forgetPass(@Field("email") String email);

    @GET("cities")
    Call<CityAreaResponse> getCities();

    /**
     * A cityId of "3" requests areas?city_id=3.
     */
    @GET("areas")
    Call<CityAreaResponse> getAreas(@Query("city_id") String cityId);

    @GET("categories")
    Call<GetCategoryResponse> getCategory();

    /**
     * Combines a category filter in the URL with the header.
     */
    @GET("providers")
    Call<GetProviderResponse> getProviders(@Query("category_id") int categoryId, @Header("Authorization") String token);

    /**
     * The same answer type as getProviders, without a category filter.
     */
    @GET("all-providers")
    Call<GetProviderResponse> getAllProviders(@Header("Authorization") String token);

    /**
     * Ids and texts go as parts and the image as the file part; the token goes in the header.
     */
    @Multipart
    @POST("requests")
    Call<AddRequestResponse> addRequest(@Part("provider_id") int providerId, @Part("name") String name,
                                        @Part("phone") String phone, @Part("details") String details,
                                        @Header("Authorization") String token, @Part MultipartBody.Part image);

    @GET("requests")
    Call<GetRequestResponse> getRequest(@Header("Authorization") String token);

    /**
     * The same path as getRequest plus a filter; status 1 requests requests?status=1.
     */
    @GET("requests")
    Call<GetRequestResponse> getRequestByStatus(@Header("Authorization") String token, @Query("status") int status);

    /**
     * request_id is an int here, while the messages calls take it as a String.
     */
    @GET("request-image")
    Call<GetRequestImgResponse> getRequestImg(@Query("request_id") int requestId, @Header("Authorization") String token);

    @GET("notifications")
    Call<GetNotificationsResponse> getAllNotifications(@Header("Authorization") String token);

    /**
     * ChatActivity's loader; a requestId of "7" gives GET messages?request_id=7.
     */
    @GET("messages")
    Call<GetMsgResponse> getChatMsgs(@Header("Authorization") String token, @Query("request_id") String requestId);

    /**
     * A text message as a form body; the caller picks the type value.
     */
    @FormUrlEncoded
    @POST("messages")
    Call<SendMsgResponse> sendChatMsg(@Field("user_id") int userId, @Field("type") int type,
                                      @Field("message") String message, @Field("request_id") String requestId);

    /**
     * The same path as sendChatMsg, sent as multipart, with the photo in the caller's
     * MultipartBody.Part.
     */
    @Multipart
    @POST("messages")
    Call<SendMsgResponse> sendChatImgMsg(@Part("user_id") int userId, @Part("type") int type,
                                         @Part("request_id") String requestId, @Part MultipartBody.Part message);

    /**
     * Payment with an image part; here type is the last parameter.
     */
    @Multipart
    @POST("payments")
    Call<AddPaymentResponse> addPayment(@Part("request_id") int requestId, @Part("transaction_id") String transactionId,
                                        @Part("amount") int amount, @Header("Authorization") String token,
                                        @Part MultipartBody.Part image, @Part("type") String type);

    /**
     * The same payments path as a form body with no image.
     */
    @FormUrlEncoded
    @POST("payments")
    Call<AddPaymentResponse> addPaymentWithCard(@Field("request_id") int requestId, @Field("transaction_id") String transactionId,
                                                @Field("amount") int amount, @Header("Authorization") String token,
                                                @Field("type") String type);

    /**
     * Sends the fawry_number for one request.
     */
    @FormUrlEncoded
    @POST("fawry-number")
    Call<SendFawryNumResponse> sendFawryNum(@Field("request_id") int requestId, @Field("fawry_number") String fawryNumber,
                                            @Header("Authorization") String token);

    /**
     * Profile update without email or password; the area goes as area_id.
     */
    @FormUrlEncoded
    @POST("update-profile")
    Call<UpdateUserResponse> setUpdateUser(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                           @Field("phone") String phone, @Field("gender") String gender,
                                           @Field("area_id") String areaId, @Header("Authorization") String token);

    /**
     * Only the header and the file part.
     */
    @Multipart
    @POST("update-image")
    Call<UserImageResponse> uploadImage(@Header("Authorization") String token, @Part MultipartBody.Part image);

    /**
     * Sends the new password twice together with the old one.
     */
    @FormUrlEncoded
    @POST("change-password")
    Call<UpdatePasswordResponse> changePass(@Field("password") String password,
                                            @Field("password_confirmation") String passwordConfirmation,
                                            @Field("old_password") String oldPassword, @Header("Authorization") String token);

    /**
     * A message form whose reply details, email and phone, travel as fields.
     */
    @FormUrlEncoded
    @POST("contact-us")
    Call<ContactUsResponse> contactUs(@Field("email") String email, @Field("phone") String phone,
                                      @Field("subject") String subject, @Field("message") String message,
                                      @Header("Authorization") String token);
}
