/*
 * Holds one ad report record that kotlinx.serialization, Moshi's generated adapter and Java
 * serialization can all read and write, with four `var` fields that callers can change after
 * construction.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input may leave any field out; `isShow` is a JVM transient field,
 * so Java serialization and Moshi skip it.
 */
@Serializable
@JsonClass(generateAdapter = true)
@Keep
data class Report(
    val adType: Int = 0,
    val appId: String = "",
    val appName: String = "",
    val pkgName: String = "",
    val fileSize: Long = 0L,
    val isUpdate: Boolean = false,
    var operateTime: Long = 0L,
    var reportType: String = "",
    var lastInterfaceName: String = "",
    val trackId: String = "",
    val trackData: String = "",
    val useTime: Int = 0,
    val verCode: Int = 0,
    @Transient
    var isShow: Int = 0
) : java.io.Serializable
