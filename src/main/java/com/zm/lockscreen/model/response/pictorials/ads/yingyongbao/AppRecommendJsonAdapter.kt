/*
 * Converts an AppRecommend to and from a JSON object using Moshi, with one nested adapter per
 * value type and a fixed key table. fromJson reads each key into a local variable and clears a bit
 * in an int mask for every property that has a default in the AppRecommend constructor. If all
 * eight such properties were read, it calls the primary constructor. Otherwise it calls the
 * synthetic default-argument constructor, looked up once by reflection and cached in
 * constructorRef, and passes the mask so the missing values get their defaults. toJson always
 * writes all nineteen keys in the same order.
 */
package com.zm.lockscreen.model.response.pictorials.ads.yingyongbao

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import java.lang.reflect.Constructor

class AppRecommendJsonAdapter(moshi: Moshi): JsonAdapter<AppRecommend>() {
    /**
     * The order of these names is load-bearing. selectName returns the position of the matched
     * name, and the branches in fromJson switch on that position. The same position is the
     * constructor parameter index and the mask bit, so apkMd5 at index 12 clears 0x1000.
     * Reordering this list without changing all three would put values in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "style", "name", "package", "iconUrl",
            "version", "versionCode", "apkUrl", "developer", "policyUrl", "bgImgUrls", "permissions", "adImgUrls",
            "apkMd5", "adType", "appId", "interfaceName", "trackId", "trackData", "fileSize"
        )
    /**
     * Each adapter is shared by every field of its type: this one reads style, versionCode and
     * adType, and stringAdapter reads all twelve string fields. The last argument only names a
     * field for Moshi's messages.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "style")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val listOfStringAdapter =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "bgImgUrls"
        )

    private val listOfPermissionsAdapter =
        moshi.adapter<List<AppPermissionsInfo>>(
            Types.newParameterizedType(List::class.java, AppPermissionsInfo::class.java),
            emptySet(), "permissions"
        )

    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "fileSize")

    /**
     * The capacity 34 is the exact length of the text appended.
     */
    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(AppRecommend)") }

    /**
     * This caches the reflective lookup for later calls. If two threads miss the cache together,
     * each looks the constructor up and stores an equivalent reference, so the race only repeats
     * the work.
     */
    @Volatile
    private var constructorRef: Constructor<AppRecommend>? = null

    /**
     * Keys may come in any order. A repeated key overwrites the earlier value, and a key that is
     * not in options is skipped together with its value.
     */
    override fun fromJson(reader: JsonReader): AppRecommend {
        // style, adType and fileSize start at 0 only so the locals have a value. When their mask
        // bit is still set, the constructor replaces that value with its own default. The nullable
        // locals stay null until their key is read, which is how missing required keys are
        // detected after the loop.
        var style = 0
        var name: String? = null
        var packageName: String? = null
        var iconUrl: String? = null
        var version: String? = null
        var versionCode: Int? = null
        var apkUrl: String? = null
        var developer: String? = null
        var policyUrl: String? = null
        var bgImgUrls: List<String>? = null
        var permissions: List<AppPermissionsInfo>? = null
        var adImgUrls: List<String>? = null
        var apkMd5: String? = null
        var adType: Int? = 0
        var appId: String? = null
        var interfaceName: String? = null
        var trackId: String? = null
        var trackData: String? = null
        var fileSize: Long? = 0
        reader.beginObject()
        // All bits start set, meaning "not supplied". Only properties that have a constructor
        // default own a bit: bits 0 and 12 to 18.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The name must be skipped before the value, or the reader would be left at
                    // the wrong token.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here even for properties that have a default.
                    // Only a key that is absent falls back to the default.
                    val fromJson = intAdapter.fromJson(reader)?: throw Util.unexpectedNull(
                        "style", "style", reader)
                    style = fromJson
                    mask = mask and 1.inv()
                }
                // Required properties clear no mask bit. Whether they are missing is checked only
                // after the whole object has been read.
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "package_", "package", reader)
                3 -> iconUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iconUrl", "iconUrl", reader)
                4 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                5 -> versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "versionCode", "versionCode", reader)
                6 -> apkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkUrl", "apkUrl", reader)
                7 -> developer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("developer", "developer", reader)
                8 -> policyUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("policyUrl", "policyUrl", reader)
                9 -> bgImgUrls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bgImgUrls", "bgImgUrls", reader)
                10 -> permissions = listOfPermissionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                11 -> adImgUrls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "adImgUrls", "adImgUrls", reader)
                12 -> {
                    apkMd5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkMd5", "apkMd5", reader)
                    mask = mask and 0x1000.inv()
                }

                13 -> {
                    adType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adType", "adType",
                        reader)
                    mask = mask and 0x2000.inv()
                }

                14 -> {
                    appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
                        reader)
                    mask = mask and 0x4000.inv()
                }

                15 -> {
                    interfaceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "interfaceName", "interfaceName", reader)
                    mask = 0x8000.inv() and mask
                }
                16 -> {
                    trackId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackId", "trackId",
                        reader)
                    mask = 0x10000.inv() and mask
                }
                17 -> {
                    trackData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackData", "trackData",
                        reader)
                    mask = 0x20000.inv() and mask
                }

                18 -> {
                    fileSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileSize", "fileSize",
                        reader)
                    mask = 0x40000.inv() and mask
                }
            }
        }
        reader.endObject()
        // Every property with a default value was present, so the primary constructor can be used directly
        return if (mask == -520194) {
            AppRecommend(
                style = style,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                `package` = packageName ?: throw Util.missingProperty("package_", "package", reader),
                iconUrl = iconUrl ?: throw Util.missingProperty("iconUrl", "iconUrl", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader),
                versionCode = versionCode ?: throw Util.missingProperty(
                    "versionCode", "versionCode", reader),
                apkUrl = apkUrl ?: throw Util.missingProperty("apkUrl", "apkUrl", reader),
                developer = developer ?: throw Util.missingProperty("developer", "developer", reader),
                policyUrl = policyUrl ?: throw Util.missingProperty("policyUrl", "policyUrl", reader),
                bgImgUrls = bgImgUrls ?: throw Util.missingProperty("bgImgUrls", "bgImgUrls", reader),
                permissions = permissions ?: throw Util.missingProperty("permissions", "permissions", reader),
                adImgUrls = adImgUrls ?: throw Util.missingProperty("adImgUrls", "adImgUrls", reader),

                adType = adType!!,
                appId = appId as String,
                interfaceName = interfaceName as String,
                trackId = trackId as String,
                trackData = trackData as String,
                fileSize = fileSize!!,
                apkMd5 = apkMd5 as String
            )
        } else {
            // Missing defaulted values are passed as null or 0 alongside the mask. For each set
            // bit, the synthetic constructor uses the declared default in place of the passed
            // value. The trailing null fills the marker parameter.
            val localConstructor: Constructor<AppRecommend>? = this.constructorRef
            (localConstructor ?: run {
                // These are the nineteen parameter types in declaration order, then an Int for the
                // mask, then the marker class. Int and Long here are the primitive classes, and
                // List is raw because generics are erased. Any change to the AppRecommend
                // constructor must be mirrored here, or getDeclaredConstructor throws.
                val types: Array<Class<*>?> = arrayOf(
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    List::class.java,

                    String::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.java,

                    Int::class.java,

                    Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                // The constructor is stored on first use, so later objects missing defaulted keys
                // skip the reflective lookup.
                AppRecommend::class.java.getDeclaredConstructor(*types).also { constructorRef = it }
            }).newInstance(style, name ?: throw Util.missingProperty("name", "name", reader),
                packageName ?: throw Util.missingProperty("package_", "package", reader),
                iconUrl ?: throw Util.missingProperty("iconUrl", "iconUrl", reader),
                version ?: throw Util.missingProperty("version", "version", reader),
                versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
                apkUrl ?: throw Util.missingProperty("apkUrl", "apkUrl", reader),
                developer ?: throw Util.missingProperty("developer", "developer", reader),
                policyUrl ?: throw Util.missingProperty("policyUrl", "policyUrl", reader),
                bgImgUrls ?: throw Util.missingProperty("bgImgUrls", "bgImgUrls", reader),
                permissions ?: throw Util.missingProperty("permissions", "permissions", reader),
                adImgUrls ?: throw Util.missingProperty("adImgUrls", "adImgUrls", reader),
                apkMd5,
                adType, appId, interfaceName, trackId, trackData, fileSize,
                mask, null
            )
        }
    }

    /**
     * Each nested adapter writes its own value, so the output shape for nested lists comes from
     * those adapters.
     */
    override fun toJson(writer: JsonWriter, value: AppRecommend?) {
        // A null value is rejected instead of being written as JSON null. Callers that need null
        // must wrap this adapter with nullSafe().
        val recommend =
            value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written, including ones that still hold their defaults. A round trip
        // through fromJson therefore always takes the primary-constructor path.
        writer.beginObject()
        writer.name("style")
        intAdapter.toJson(writer, recommend.style)
        writer.name("name")
        stringAdapter.toJson(writer, recommend.name)
        writer.name("package")
        stringAdapter.toJson(writer, recommend.`package`)
        writer.name("iconUrl")
        stringAdapter.toJson(writer, recommend.iconUrl)
        writer.name("version")
        stringAdapter.toJson(writer, recommend.version)
        writer.name("versionCode")
        intAdapter.toJson(writer, recommend.versionCode)
        writer.name("apkUrl")
        stringAdapter.toJson(writer, recommend.apkUrl)
        writer.name("developer")
        stringAdapter.toJson(writer, recommend.developer)
        writer.name("policyUrl")
        stringAdapter.toJson(writer, recommend.policyUrl)
        writer.name("bgImgUrls")
        listOfStringAdapter.toJson(writer, recommend.bgImgUrls)
        writer.name("permissions")
        listOfPermissionsAdapter.toJson(writer, recommend.permissions)
        writer.name("adImgUrls")
        listOfStringAdapter.toJson(writer, recommend.adImgUrls)
        writer.name("apkMd5")
        stringAdapter.toJson(writer, recommend.apkMd5)
        writer.name("adType")
        intAdapter.toJson(writer, recommend.adType)
        writer.name("appId")
        stringAdapter.toJson(writer, recommend.appId)
        writer.name("interfaceName")
        stringAdapter.toJson(writer, recommend.interfaceName)
        writer.name("trackId")
        stringAdapter.toJson(writer, recommend.trackId)
        writer.name("trackData")
        stringAdapter.toJson(writer, recommend.trackData)
        writer.name("fileSize")
        longAdapter.toJson(writer, recommend.fileSize)
        writer.endObject()
    }

}
