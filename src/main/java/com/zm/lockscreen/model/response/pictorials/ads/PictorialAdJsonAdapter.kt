/*
 * Converts between a JSON object and PictorialAd with Moshi. fromJson reads each known key into a
 * local using the adapter for its type, skips unknown keys, and records in mask0 which keys with
 * constructor defaults were supplied. If every such key appeared, it calls the constructor
 * directly; otherwise it calls Kotlin's synthetic defaults constructor by reflection and passes
 * mask0, so the missing properties take their declared defaults. That reflected constructor is
 * looked up once and cached in constructorRef. toJson writes all twenty properties in the same
 * order as the key list.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [PictorialAd].
 */
internal class PictorialAdJsonAdapter(moshi: Moshi) : JsonAdapter<PictorialAd>() {
    /**
     * selectName returns the matched key's index in this list, which is the branch number in
     * fromJson. For each defaulted key, the mask comments show that the bit cleared is this same
     * index, so the list order must stay in step with both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "package",
        "iconUrl", "version", "versionCode", "developer", "policyUrl", "apkUrl",
            "templateId", "bgImgUrls", "adImgUrls", "permissions", "templates", "apkMd5",
            "adType", "appId", "interfaceName", "trackId", "trackData", "fileSize")

    /**
     * One String adapter serves every string property, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by bgImgUrls and adImgUrls.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "bgImgUrls")

    private val listOfAppPermissionsInfoAdapter: JsonAdapter<List<AppPermissionsInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AppPermissionsInfo::class.java),
            emptySet(), "permissions")

    private val listOfAdTemplateInfoAdapter: JsonAdapter<List<AdTemplateInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdTemplateInfo::class.java),
            emptySet(), "templates")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "adType")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "fileSize")

    @Volatile
    private var constructorRef: Constructor<PictorialAd>? = null

    override fun fromJson(reader: JsonReader): PictorialAd {
        // Every property starts in a nullable local, so an absent key can be told apart from a
        // present one until the whole object has been read.
        var name: String? = null
        var package_: String? = null
        var iconUrl: String? = null
        var version: String? = null
        var versionCode: String? = null
        var developer: String? = null
        var policyUrl: String? = null
        var apkUrl: String? = null
        var templateId: String? = null
        var bgImgUrls: List<String>? = null
        var adImgUrls: List<String>? = null
        var permissions: List<AppPermissionsInfo>? = null
        var templates: List<AdTemplateInfo>? = null
        var apkMd5: String? = null
        var adType: Int? = 0
        var appId: String? = null
        var interfaceName: String? = null
        var trackId: String? = null
        var trackData: String? = null
        var fileSize: Long? = 0L
        // mask0 starts with all 32 bits set. Reading a defaulted key clears its bit, and any bit
        // still set tells the defaults constructor to use the declared default for that parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For every key, an explicit JSON null throws unexpectedNull straight away, and a
                // repeated key overwrites the earlier value.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name",
                            reader)
                // The local is named package_ because package is a Kotlin keyword; errors report
                // it as package_ with JSON key "package".
                1 -> package_ = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("package_", "package",
                            reader)
                2 -> iconUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("iconUrl", "iconUrl",
                            reader)
                3 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version",
                            reader)
                4 -> versionCode = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("versionCode", "versionCode", reader)
                5 -> developer = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("developer", "developer", reader)
                6 -> policyUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("policyUrl", "policyUrl", reader)
                7 -> apkUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("apkUrl", "apkUrl", reader)
                8 -> templateId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("templateId", "templateId", reader)
                9 -> bgImgUrls = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bgImgUrls", "bgImgUrls", reader)
                10 -> {
                    // adImgUrls is the first defaulted key: 0xfffffbff is -1 with only bit 10
                    // cleared.
                    adImgUrls = listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("adImgUrls", "adImgUrls", reader)
                    // $mask = $mask and (1 shl 10).inv()
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                // permissions has no default, so unlike its neighbours it clears no bit; if it is
                // absent, missingProperty catches that at construction.
                11 -> permissions = listOfAppPermissionsInfoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                12 -> {
                    templates = listOfAdTemplateInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("templates", "templates", reader)
                    // $mask = $mask and (1 shl 12).inv()
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    apkMd5 = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("apkMd5", "apkMd5", reader)
                    // $mask = $mask and (1 shl 13).inv()
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    adType = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("adType", "adType", reader)
                    // $mask = $mask and (1 shl 14).inv()
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    appId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appId", "appId", reader)
                    // $mask = $mask and (1 shl 15).inv()
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    interfaceName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("interfaceName", "interfaceName", reader)
                    // $mask = $mask and (1 shl 16).inv()
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    trackId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("trackId", "trackId", reader)
                    // $mask = $mask and (1 shl 17).inv()
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    trackData = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("trackData", "trackData", reader)
                    // $mask = $mask and (1 shl 18).inv()
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    // fileSize clears bit 19, the highest bit this adapter touches.
                    fileSize = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("fileSize", "fileSize", reader)
                    // $mask = $mask and (1 shl 19).inv()
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Construction waits until the object is fully consumed, because keys may arrive in any
        // order.
        reader.endObject()
        // 0xfff00bff is -1 with bits 10 and 12 through 19 cleared, which mask0 reaches only when
        // all nine defaulted keys appeared; bit 11 stays set because permissions never clears it.
        // In that case the casts and !! below cannot fail, because each local was assigned a
        // non-null value. For example, if only trackId is missing, bit 17 stays set, mask0 ends as
        // 0xfff20bff, and the reflective branch runs.
        return if (mask0 == 0xfff00bff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            PictorialAd(
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    `package` = package_ ?: throw Util.missingProperty("package_", "package",
                            reader),
                    iconUrl = iconUrl ?: throw Util.missingProperty("iconUrl", "iconUrl", reader),
                    version = version ?: throw Util.missingProperty("version", "version", reader),
                    versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
                    developer = developer ?: throw Util.missingProperty("developer", "developer", reader),
                    policyUrl = policyUrl ?: throw Util.missingProperty("policyUrl", "policyUrl", reader),
                    apkUrl = apkUrl ?: throw Util.missingProperty("apkUrl", "apkUrl", reader),
                    templateId = templateId ?: throw Util.missingProperty("templateId", "templateId", reader),
                    bgImgUrls = bgImgUrls ?: throw Util.missingProperty("bgImgUrls", "bgImgUrls", reader),
                    adImgUrls = adImgUrls as List<String>,
                    permissions = permissions ?: throw Util.missingProperty("permissions", "permissions", reader),
                    templates = templates as List<AdTemplateInfo>,
                    apkMd5 = apkMd5 as String,
                    adType = adType!!,
                    appId = appId as String,
                    interfaceName = interfaceName as String,
                    trackId = trackId as String,
                    trackData = trackData as String,
                    fileSize = fileSize!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PictorialAd> = this.constructorRef ?:
                    PictorialAd::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, List::class.java,
                    List::class.java, List::class.java, List::class.java, String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // The parameter types looked up above must match PictorialAd's constructor in
                    // order, followed by the int mask and Kotlin's marker type; the result is
                    // cached so later calls skip this lookup.
                    this.constructorRef = it }
            // Arguments follow constructor order. Required properties are still checked with
            // missingProperty. Absent defaulted values are passed as null or 0, and the
            // constructor replaces them because their bits in mask0 are set. The trailing null
            // fills the marker parameter. An exception thrown inside the constructor arrives
            // wrapped by reflection.
            localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                package_ ?: throw Util.missingProperty("package_", "package", reader),
                iconUrl ?: throw Util.missingProperty("iconUrl", "iconUrl", reader),
                version ?: throw Util.missingProperty("version", "version", reader),
                versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
                developer ?: throw Util.missingProperty("developer", "developer", reader),
                policyUrl ?: throw Util.missingProperty("policyUrl", "policyUrl", reader),
                apkUrl ?: throw Util.missingProperty("apkUrl", "apkUrl", reader),
                templateId ?: throw Util.missingProperty("templateId", "templateId", reader),
                bgImgUrls ?: throw Util.missingProperty("bgImgUrls", "bgImgUrls", reader),
                adImgUrls,
                permissions ?: throw Util.missingProperty("permissions", "permissions", reader),
                templates,
                apkMd5,
                adType,
                appId,
                interfaceName,
                trackId,
                trackData,
                fileSize,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PictorialAd?) {
        // Writing a null value throws; wrapping this adapter with nullSafe() handles null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including ones that still hold their defaults, so output
        // always contains all twenty keys.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        // The property needs backticks because package is a keyword, while its JSON key is the
        // plain word.
        writer.name("package")
        stringAdapter.toJson(writer, value.`package`)
        writer.name("iconUrl")
        stringAdapter.toJson(writer, value.iconUrl)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("versionCode")
        stringAdapter.toJson(writer, value.versionCode)
        writer.name("developer")
        stringAdapter.toJson(writer, value.developer)
        writer.name("policyUrl")
        stringAdapter.toJson(writer, value.policyUrl)
        writer.name("apkUrl")
        stringAdapter.toJson(writer, value.apkUrl)
        writer.name("templateId")
        stringAdapter.toJson(writer, value.templateId)
        writer.name("bgImgUrls")
        listOfStringAdapter.toJson(writer, value.bgImgUrls)
        writer.name("adImgUrls")
        listOfStringAdapter.toJson(writer, value.adImgUrls)
        writer.name("permissions")
        listOfAppPermissionsInfoAdapter.toJson(writer, value.permissions)
        writer.name("templates")
        listOfAdTemplateInfoAdapter.toJson(writer, value.templates)
        writer.name("apkMd5")
        stringAdapter.toJson(writer, value.apkMd5)
        writer.name("adType")
        intAdapter.toJson(writer, value.adType)
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("interfaceName")
        stringAdapter.toJson(writer, value.interfaceName)
        writer.name("trackId")
        stringAdapter.toJson(writer, value.trackId)
        writer.name("trackData")
        stringAdapter.toJson(writer, value.trackData)
        writer.name("fileSize")
        longAdapter.toJson(writer, value.fileSize)
        writer.endObject()
    }

    /**
     * Capacity 33 is the exact label length: 21 characters of prefix, 11 for PictorialAd and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PictorialAd").append(')')
    }
}
