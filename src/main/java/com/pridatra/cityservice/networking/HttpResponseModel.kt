package com.pridatra.cityservice.networking

/**
 * Every answer of the server; a result ending in "ok" is success.
 */
data class HttpResponseModel<T>(
    val result: String,
    val message: String?,
    val data: T?
)
