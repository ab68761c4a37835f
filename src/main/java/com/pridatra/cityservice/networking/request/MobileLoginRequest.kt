/*
 * Groups a mobile number with validCode, loginName and password in one value.
 */
package com.pridatra.cityservice.networking.request

data class MobileLoginRequest(
    val mobile: String,
    val validCode: String,
    val loginName: String,
    val password: String
)
