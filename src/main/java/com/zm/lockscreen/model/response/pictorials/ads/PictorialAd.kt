/*
 * Holds one advertised app's listing from a pictorials response: its metadata, download and policy
 * links, images, permissions, templates and tracking values.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

/**
 * Moshi's generated adapter and kotlinx serialization both require the properties without
 * defaults, so JSON lacking any of them fails to parse, while missing defaulted fields become
 * empty or zero.
 */
@JsonClass(generateAdapter = true)
@Keep
@Serializable
data class PictorialAd(
    val name: String,
    val `package`: String,
    val iconUrl: String,
    val version: String,
    val versionCode: String,
    val developer: String,
    val policyUrl: String,
    val apkUrl: String,
    val templateId: String,
    val bgImgUrls: List<String>,
    val adImgUrls: List<String> = emptyList(),
    val permissions: List<AppPermissionsInfo>,
    val templates: List<AdTemplateInfo> = emptyList(),
    val apkMd5: String = "",
    val adType: Int = 0,
    val appId: String = "",
    val interfaceName: String = "",
    val trackId: String = "",
    val trackData: String = "",
    val fileSize: Long = 0
)
