/*
 * Builds one Retrofit client lazily, converting JSON bodies with Gson, and hands out the HttpAPI
 * proxy it creates. getInstance creates the client on its first call while holding the class lock,
 * and every later call returns the same object.
 */
package com.pridatra.cityservice.networking;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit at UrlHelper.BASE_URL; the system property cityservice.baseUrl replaces it.
 */
public class HttpServiceHelper {
    private static HttpServiceHelper instance;
    private final HttpAPI httpAPI;

    private HttpServiceHelper() {
        // The property is read only here, so changing it after the first getInstance has no effect
        // until instance is null again.
        httpAPI = new Retrofit.Builder()
                .baseUrl(System.getProperty("cityservice.baseUrl", UrlHelper.INSTANCE.getBASE_URL()))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpAPI.class);
    }

    public static synchronized HttpServiceHelper getInstance() {
        if (instance == null) {
            instance = new HttpServiceHelper();
        }
        return instance;
    }

    public HttpAPI getHttpAPI() {
        return httpAPI;
    }
}
