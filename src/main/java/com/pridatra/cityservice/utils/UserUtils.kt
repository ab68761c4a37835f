/*
 * Stores the login result and the user profile in the default MMKV store as Gson JSON strings
 * under fixed keys. isLogin() works out the state from the stored ticket on every call. The
 * private flag is only written by saveLogin and logout.
 */
package com.pridatra.cityservice.utils

import com.google.gson.Gson
import com.pridatra.cityservice.bean.LoginModel
import com.pridatra.cityservice.bean.UserInfoModel
import com.tencent.mmkv.MMKV

object UserUtils {
    private var isLogin: Boolean = false

    /**
     * A missing entry reads back as "", which Gson parses to null, so a missing record or an empty
     * ticket counts as logged out.
     */
    fun isLogin(): Boolean {
        val ticket = getTicket()
        if (ticket == null) return false
        return !ticket.isNullOrEmpty()
    }
    fun saveLogin(loginModel: LoginModel) {
        val kv = MMKV.defaultMMKV()
        kv.putString("loginModel", Gson().toJson(loginModel))
        this.isLogin = true
    }

    fun getTicket(): String? {
        return getLogin()?.ticket
    }

    fun getLogin(): LoginModel? {
        val kv = MMKV.defaultMMKV()
        val loginModel = kv.getString("loginModel", "")
        return Gson().fromJson(loginModel, LoginModel::class.java)
    }

    /**
     * After the key is removed, getLogin returns null. The stored userInfo entry is left in place.
     */
    fun logout() {
        this.isLogin = false
        val kv = MMKV.defaultMMKV()
        kv.removeValueForKey("loginModel")
    }

    fun saveUserInfo(userInfoModel: UserInfoModel) {
        val kv = MMKV.defaultMMKV()
        kv.putString("userInfo", Gson().toJson(userInfoModel))
    }

    fun getUserInfo(): UserInfoModel? {
        val kv = MMKV.defaultMMKV()
        val userInfo = kv.getString("userInfo", "")
        return Gson().fromJson(userInfo, UserInfoModel::class.java)
    }
}
