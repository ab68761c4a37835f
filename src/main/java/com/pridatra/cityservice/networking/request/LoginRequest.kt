/*
 * Carries a username and password pair for a password login.
 */
package com.pridatra.cityservice.networking.request

data class LoginRequest(
    val username: String,
    val password: String
)
