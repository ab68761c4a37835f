/*
 * Declares the app's HTTP calls for Retrofit: a verification code request, password and mobile
 * login, user-info lookup, update info and the toilet list. Each call returns a Call wrapping the
 * HttpResponseModel envelope, which HttpResponseProcess unwraps. Relative paths resolve against
 * the Retrofit base URL, while the two absolute URLs replace it.
 */
package com.pridatra.cityservice.networking;

import com.pridatra.cityservice.bean.LoginModel;
import com.pridatra.cityservice.bean.UpdateApp;
import com.pridatra.cityservice.bean.UserInfoModel;
import com.pridatra.cityservice.bean.WCModel;
import com.pridatra.cityservice.networking.request.LoginRequest;
import com.pridatra.cityservice.networking.request.MobileLoginRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HttpAPI {

    //获取验证码
    @POST("user/valid/mobile/{mobile}")
    Call<HttpResponseModel<String>> getCodeWithMobile(@Path("mobile") String mobile);

    @POST("user/login")
    Call<HttpResponseModel<LoginModel>> login(@Body LoginRequest params);

    @POST("user/mobilelogin")
    Call<HttpResponseModel<LoginModel>> mobileLogin(@Body MobileLoginRequest params);

    //获取用户信息
    @GET("user/{ticket}")
    Call<HttpResponseModel<UserInfoModel>> getUserInfo(@Path("ticket") String ticket);
    //获取升级信息
    @GET("https://cityapp.example/api/v1/app/version")
    Call<HttpResponseModel<UpdateApp>> getUpdateInfo(@Query("deviceType") String deviceType);
    //获取厕所列表信息
    @GET("https://cityapp.example/api/v1/app/toilet/list")
    Call<HttpResponseModel<List<WCModel>>> getWCList();
}
