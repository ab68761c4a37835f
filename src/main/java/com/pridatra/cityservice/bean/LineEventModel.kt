/*
 * Immutable value pairing a name with an event string; equality compares both.
 */
package com.pridatra.cityservice.bean

data class LineEventModel(val name: String, val event: String)
