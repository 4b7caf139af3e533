/*
 * Declares the tracker's HTTP endpoints for Retrofit. Every call is a POST carrying a caller-built
 * body and an Authorization header such as basicAuth returns. getUserInfo and addUser return
 * untyped Objects, which Gson fills with maps, lists, strings and numbers, while getCityList
 * yields CityInfo entries.
 */
package com.lanreren.tracker.network;

import java.util.List;

import com.lanreren.tracker.model.CityInfo;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    @POST("api/devices")
    Call<ResponseBody> getDevices(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("UserMaster/GetUserInfo")
    Call<List<Object>> getUserInfo(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("UserMaster/AddUser")
    Call<Object> addUser(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("CityMaster/GetCityList")
    Call<List<CityInfo>> getCityList(@Header("Authorization") String authorization, @Body RequestBody requestBody);

}
