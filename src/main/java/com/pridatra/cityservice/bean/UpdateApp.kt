package com.pridatra.cityservice.bean

//版本更新信息
data class UpdateApp(
    val version: String,
    val description: String
)
