/*
 * Immutable user profile record; data-class equality and copy cover all six fields.
 */
package com.pridatra.cityservice.bean

data class UserInfoModel(
    val id: String,
    val nick: String,
    val loginName: String,
    val mobile: String,
    val mail: String,
    val note: String
)
