package com.lanneza.common.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app. Its base URL is the production backend unless the system property
 * lanneza.base_url names another one, such as the backend stand-in on this machine.
 */
public class WebServiceClient {
    public static final String BASE_URL = "http://www.app.example/admin/public/api/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("lanneza.base_url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where LiveData.setValue may be called.
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
