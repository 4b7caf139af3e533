/*
 * Builds Retrofit implementations of ApiService over OkHttp, with 60 s connect, write and read
 * timeouts, basic request logging and Gson JSON conversion. getDefaultService creates its service
 * on the first call and returns that same instance afterwards. getService builds a fresh client
 * for a caller-chosen base URL on every call. basicAuth produces the value callers pass as the
 * Authorization header of each ApiService method.
 */
package com.lanreren.tracker.network;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Set on the first getDefaultService call and never replaced afterwards.
     */
    private static ApiService defaultService = null;
    /**
     * Overwritten on every getService call, so it holds only the most recently built service.
     */
    private static ApiService customService = null;

    public static ApiService getDefaultService() {
        if (defaultService == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(60000, TimeUnit.MILLISECONDS);
            httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);
            httpClient.readTimeout(60000, TimeUnit.MILLISECONDS);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // add logging interceptor
            httpClient.interceptors().add(logging);
            httpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    Response.Builder responseBuilder = originalResponse.newBuilder();
                    responseBuilder.header("Cache-Control", "only-if-cached");
                    responseBuilder.header("Content-Type", "application/json");
                    // the rebuilt response is discarded; the original one is returned
                    responseBuilder.build();
                    return originalResponse;
                }
            });

            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit requires a base URL ending in "/", and the relative paths in ApiService are
            // resolved against it.
            builder.baseUrl("http://tracker-api.example:1221/");
            builder.client(httpClient.build());
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();
            defaultService = retrofit.create(ApiService.class);
        }
        return defaultService;
    }

    /**
     * baseUrl must end in "/" or Retrofit's builder throws. Each call builds a new OkHttpClient
     * and Retrofit with the same settings as the default service.
     */
    public static ApiService getService(String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60000, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(60000, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // add logging interceptor
        httpClient.interceptors().add(logging);
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder responseBuilder = originalResponse.newBuilder();
                responseBuilder.header("Cache-Control", "only-if-cached");
                responseBuilder.header("Content-Type", "application/json");
                // the rebuilt response is discarded; the original one is returned
                responseBuilder.build();
                return originalResponse;
            }
        });

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(httpClient.build());
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        customService = retrofit.create(ApiService.class);
        return customService;
    }

    /**
     * Joins username and password with a colon and Base64-encodes the UTF-8 bytes; for "user" and
     * "pass" the result is "Basic dXNlcjpwYXNz".
     */
    public static String basicAuth(String username, String password) {
        byte[] authHeader = new byte[0];
        try {
            authHeader = (username + ":" + password).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the encoded text free of line breaks, which a header value cannot contain.
        return "Basic " + Base64.encodeToString(authHeader, Base64.NO_WRAP);
    }
}
