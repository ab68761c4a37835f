package com.pridatra.cityservice.bean

//登录model
data class LoginModel(
    val ticket: String,
    val token: String,//验证凭据
    val newUser: Boolean//是否为新用户
)
