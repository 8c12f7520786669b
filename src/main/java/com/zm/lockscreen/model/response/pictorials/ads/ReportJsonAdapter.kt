/*
 * Converts Report objects to and from JSON objects with Moshi, reading each of thirteen known keys
 * through a per-type adapter and skipping any other key. While reading, a bit mask records which
 * keys were seen. When all thirteen appear, the Report constructor is called directly; otherwise a
 * defaults constructor, found by reflection and cached after first use, fills in the missing
 * fields. Writing emits all thirteen keys in one fixed order.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Obtains its field adapters from the given Moshi at construction and reuses them for every read
 * and write.
 */
class ReportJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Report>() {
    /**
     * The key order here fixes the index that selectName returns, so 0 is adType and 12 is
     * verCode; the when branches and the mask bits in fromJson rely on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adType",
	"appId", "appName", "pkgName", "fileSize", "isUpdate", "operateTime", "reportType",
	"lastInterfaceName", "trackId", "trackData", "useTime", "verCode")

    /**
     * One adapter per value type is shared by every field of that type; the trailing name only
     * feeds Moshi's error messages and does not tie the adapter to that field.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
	emptySet(), "adType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
	emptySet(), "appId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
	emptySet(), "fileSize")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
	emptySet(), "isUpdate")

    @Volatile
    private var constructorRef: Constructor<Report>? = null

    /**
     * Reads one JSON object; a JSON null for any known key throws through Util.unexpectedNull, and
     * a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Report {
        var adType: Int? = 0
        var appId: String? = null
        var appName: String? = null
        var pkgName: String? = null
        var fileSize: Long? = 0L
        var isUpdate: Boolean? = false
        var operateTime: Long? = 0L
        var reportType: String? = null
        var lastInterfaceName: String? = null
        var trackId: String? = null
        var trackData: String? = null
        var useTime: Int? = 0
        var verCode: Int? = 0
        // Starts with every bit set, and each key read clears its own bit, from bit 0 for adType
        // up to bit 12 for verCode. A bit left set marks an absent field, so the defaults
        // constructor uses Report's declared default in place of the initial value held in that
        // variable.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    adType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adType",
					"adType", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
					"appId", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName",
					"appName", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    pkgName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pkgName",
					"pkgName", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    fileSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileSize",
					"fileSize", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    isUpdate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isUpdate",
					"isUpdate", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    operateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("operateTime",
					"operateTime", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    reportType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reportType",
					"reportType", reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    lastInterfaceName = stringAdapter.fromJson(reader) ?:
					throw Util.unexpectedNull("lastInterfaceName", "lastInterfaceName", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    trackId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackId",
					"trackId", reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    trackData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackData",
					"trackData", reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    useTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("useTime",
					"useTime", reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    verCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verCode",
					"verCode", reader)
                    mask0 = mask0 and 4096.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue together consume the unknown key and its whole value,
                    // nested content included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffe000 is -1 with exactly the low thirteen bits cleared, so it matches only when
        // every known key was read. For example, with only adType and appId present, mask0 is
        // 0xfffffffc, which fails the test and takes the reflective path.
        return if (mask0 == 0xffffe000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Report(
                adType = adType!!,
                appId = appId!!,
                appName = appName!!,
                pkgName = pkgName!!,
                fileSize = fileSize!!,
                isUpdate = isUpdate!!,
                operateTime = operateTime!!,
                reportType = reportType!!,
                lastInterfaceName = lastInterfaceName!!,
                trackId = trackId!!,
                trackData = trackData!!,
                useTime = useTime!!,
                verCode = verCode!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?: Report::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
				String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType,
				Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
				String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
				Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
				Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter list: the thirteen fields, one further Int
            // parameter, the mask that tells the constructor which parameters take their declared
            // defaults, and null in the marker slot.
            localConstructor.newInstance(
                adType,
                appId,
                appName,
                pkgName,
                fileSize,
                isUpdate,
                operateTime,
                reportType,
                lastInterfaceName,
                trackId,
                trackData,
                useTime,
                verCode,
                // Value for the constructor parameter that is not read from JSON
                0,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; callers that need a nullable Report must
     * wrap this adapter with nullSafe, as the message says.
     */
    override fun toJson(writer: JsonWriter, value: Report?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adType")
        intAdapter.toJson(writer, value.adType)
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("appName")
        stringAdapter.toJson(writer, value.appName)
        writer.name("pkgName")
        stringAdapter.toJson(writer, value.pkgName)
        writer.name("fileSize")
        longAdapter.toJson(writer, value.fileSize)
        writer.name("isUpdate")
        booleanAdapter.toJson(writer, value.isUpdate)
        writer.name("operateTime")
        longAdapter.toJson(writer, value.operateTime)
        writer.name("reportType")
        stringAdapter.toJson(writer, value.reportType)
        writer.name("lastInterfaceName")
        stringAdapter.toJson(writer, value.lastInterfaceName)
        writer.name("trackId")
        stringAdapter.toJson(writer, value.trackId)
        writer.name("trackData")
        stringAdapter.toJson(writer, value.trackData)
        writer.name("useTime")
        intAdapter.toJson(writer, value.useTime)
        writer.name("verCode")
        intAdapter.toJson(writer, value.verCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Report)"
}
