/*
 * Holds the base URLs used by the app's network requests.
 */
package com.pridatra.cityservice.networking

/**
 * 用来统一管理Retrofit的URL
 */
object UrlHelper {

    //生产域名
    val BASE_URL = "https://api.appbackend.example/v1/"

    val HTML_BASE_URL = "http://web.portalhost.example"
}
