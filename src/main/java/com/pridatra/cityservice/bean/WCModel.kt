package com.pridatra.cityservice.bean

import com.google.gson.JsonObject

/**
 * 公厕信息; location is a JSON object with GPS "lat" and "lng".
 */
data class WCModel(
    val name: String,
    val location: JsonObject,
    val manCount: Int,
    val manUseCount: Int,
    val womanCount: Int,
    val womanUseCount: Int,
    val generalCount: Int,
    val generalUseCount: Int,
    val deformedManCount: Int,
    val deformedManUseCount: Int
)
