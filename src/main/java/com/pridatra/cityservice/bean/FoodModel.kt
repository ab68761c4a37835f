package com.pridatra.cityservice.bean

/**
 *
 *   CLS名称：FoodModel
 *   描述: 美食详情
 */
data class FoodModel(
    val id: String,
    val imgUrl: String,
    val longitude: Double,
    val latitude: Double,
    val address: String,
    val name: String,
    var markId: String = ""
)
