/*
 * Wraps the app's HTTP API calls for email login, user info, SMS code, mobile registration, the
 * public toilet list and the update check. Most methods show a progress HUD on the given context,
 * then enqueue the request wrapped in HttpResponseProcess. The success callback dismisses the HUD,
 * casts the data to the expected type, sometimes stores it through UserUtils, and posts it on a
 * LiveDataBus key. Screens get the result by observing that key, not from a return value. Only
 * onSuccess is overridden here.
 */
package com.pridatra.cityservice.networking.manager

import android.content.Context

import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.bean.LoginModel
import com.pridatra.cityservice.bean.UserInfoModel
import com.pridatra.cityservice.networking.HttpResponseProcess
import com.pridatra.cityservice.networking.HttpServiceHelper
import com.pridatra.cityservice.networking.request.LoginRequest
import com.pridatra.cityservice.networking.request.MobileLoginRequest
import com.pridatra.cityservice.utils.HUD
import com.pridatra.cityservice.utils.UserUtils

class NetworkManager(context: Context) {

    /**
     * Used only as the host for the progress HUD.
     */
    private val mContext: Context = context

    /**
     * 邮箱 + 密码 登录
     * @param username 用户邮箱
     * @param password 用户密码
     */
    fun login(username: String, password: String) {

        // The HUD is shown before the request is queued and dismissed in onSuccess.
        HUD.showProgressHUD(mContext)
        HttpServiceHelper.getInstance().httpAPI
                .login(LoginRequest(username, password))
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?) {
                        HUD.dismissProgressHUD()
                        // The login is saved before the event is posted, so observers of the
                        // success key can already read it from UserUtils.
                        UserUtils.saveLogin(data as LoginModel)
                        //使用 LiveDataBus 类发布登录成功的消息
                        LiveDataBus.get().with(BusConfig.BUS_KEY_LOGIN_SUCCESS).postValue(true)
                    }
                }))
    }

    /**
     * ticket 获取用户信息
     */
    fun getUserInfo() {

        // Without a stored ticket no request is sent and no HUD is shown; only a toast appears.
        if (UserUtils.getTicket() == null) {
            ToastUtils.showShort("登录状态错误")
            return
        }
        HUD.showProgressHUD(mContext)
        HttpServiceHelper.getInstance()
                .httpAPI.getUserInfo(UserUtils.getTicket())
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?) {
                        HUD.dismissProgressHUD()
                        // The same model is first saved, then posted, so stored and broadcast user
                        // info match.
                        val model = data as UserInfoModel
                        UserUtils.saveUserInfo(model)
                        LiveDataBus.get().with(BusConfig.BUS_KEY_USERINFO).postValue(model)
                    }
                }))
    }

    /**
     *手机号请求短信验证码
     * @param mobile 输入的手机号
     */
    fun getCodeWithMobile(mobile:String) {
        HUD.showProgressHUD(mContext)
        HttpServiceHelper.getInstance()
                .httpAPI.getCodeWithMobile(mobile)
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?){
                        HUD.dismissProgressHUD()
                        // The response data is treated as a String and posted for observers of the
                        // code key.
                        LiveDataBus.get().with(BusConfig.BUS_KEY_GET_CODE).postValue(data as String)
                    }
                }))
    }

    /**
     *手机号+手机验证码注册
     * @param mobile 输入的手机号
     * @param code 手机验证码
     * @param username 邮箱
     * @param password 密码
     */
    fun mobileLogin(mobile: String,code: String,username: String,password:String) {

        // A successful registration is saved as a login, like email login, but it is announced on
        // a separate key so listeners can tell the two flows apart.
        HUD.showProgressHUD(mContext)
        HttpServiceHelper.getInstance().httpAPI
                .mobileLogin(MobileLoginRequest(mobile,code,username, password))
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?) {
                        HUD.dismissProgressHUD()
                        UserUtils.saveLogin(data as LoginModel)
                        //使用 LiveDataBus 类发布登录成功的消息
                        LiveDataBus.get().with(BusConfig.BUS_KEY_MOBILE_LOGIN_SUCCESS).postValue(true)
                    }
                }))
    }

    /**
     * 获取公厕信息列表
     */
    fun getWCList() {
        HUD.showProgressHUD(mContext)
        HttpServiceHelper.getInstance().httpAPI
                .getWCList()
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?) {
                        HUD.dismissProgressHUD()
                        // The list is posted without a cast, so observers must know its element
                        // type.
                        LiveDataBus.get().with(BusConfig.BUS_KEY_WC_LIST).postValue(data)
                    }

                }))
    }





    /**
     * 版本更新
     */
    fun getUpdateInfo() {
        // No HUD is shown, so the update check runs silently; the platform name is sent as the
        // request parameter.
        HttpServiceHelper.getInstance().httpAPI
                .getUpdateInfo("android")
                .enqueue(HttpResponseProcess(object : HttpResponseProcess.httpResponseListener<Any> {
                    override fun onSuccess(data: Any?) {
                        LiveDataBus.get().with(BusConfig.BUS_KEY_UPDATE_INFO).postValue(data)
                    }
                }))
    }
}
