/*
 * Converts RequestHeader objects to and from JSON objects with Moshi, sharing one String, one Int
 * and one Long adapter across the fifteen named fields. Reading walks the object once and matches
 * each name to an index in the options table. It collects values in locals and clears an int mask
 * bit for each defaulted field it sees. After the object closes, a full mask selects the plain
 * constructor; any other mask goes through a reflectively looked-up constructor cached in a
 * volatile field. Writing emits all fifteen fields in one fixed order.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RequestHeaderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestHeader>() {
    /**
     * Name order fixes the indexes that selectName returns and that fromJson switches on, so
     * inserting or reordering a name shifts every case after it; "channel_no", "customer_br" and
     * "customer_no" are the JSON spellings read into the channelNo, customerBr and customerNo
     * locals.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("androidId", "imei", "mac", "oaid", "channel_no", "customer_br", "customer_no", "manufacture", "model", "sdkVersionCode", "timestamp", "clientPackage", "versionCode", "versionName", "chipId")

    /**
     * Shared by all twelve String fields, both when reading and when writing.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "androidId")

    /**
     * Shared by sdkVersionCode and versionCode.
     */
    @JvmField
    val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sdkVersionCode")

    /**
     * Used for timestamp alone.
     */
    @JvmField
    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")

    @Volatile
    @JvmField
    var cachedConstructor: Constructor<RequestHeader>? = null

    /**
     * Expects the reader to be positioned at an object. Unknown names are skipped, a JSON null for
     * any known name throws unexpectedNull, and a repeated name overwrites the earlier value and
     * clears the same bit again.
     */
    override fun fromJson(reader: JsonReader): RequestHeader {
        var versionCode = 0
        var timestamp = 0L
        reader.beginObject()
        // A cleared bit marks a property with a default value that was read from the JSON
        var mask = -1
        // An absent defaulted field keeps its null or zero placeholder, and its still-set mask bit
        // tells the fallback constructor to replace it.
        var versionName: String? = null
        var model: String? = null
        var manufacture: String? = null
        var androidId: String? = null
        var imei: String? = null
        var mac: String? = null
        var oaid: String? = null
        var channelNo: String? = null
        var customerBr: String? = null
        var clientPackage: String? = null
        var customerNo: String? = null
        var chipId: String? = null
        // Starts at 0, like versionCode; if the key is absent this 0 is passed only as a
        // placeholder.
        var sdkVersionCode = versionCode

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Consumes both the unmatched name and its whole value, nested objects and
                    // arrays included, so the loop resumes at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                // Indexes 0 to 6 are required fields: they clear no mask bit and are checked for
                // presence only after the object ends.
                0 -> {
                    androidId = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("androidId", "androidId", reader)
                }
                1 -> {
                    imei = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("imei", "imei", reader)
                }
                2 -> {
                    mac = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mac", "mac", reader)
                }
                3 -> {
                    oaid = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("oaid", "oaid", reader)
                }
                4 -> {
                    channelNo = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("channel_no", "channel_no", reader)
                }
                5 -> {
                    customerBr = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("customer_br", "customer_br", reader)
                }
                6 -> {
                    customerNo = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("customer_no", "customer_no", reader)
                }
                7 -> {
                    manufacture = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("manufacture", "manufacture", reader)
                    // Index 7 clears bit 0x80 = 1 shl 7; each later index n clears 1 shl n, up to
                    // 0x4000 for chipId at index 14.
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    model = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("model", "model", reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    sdkVersionCode = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sdkVersionCode", "sdkVersionCode", reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    timestamp = this.longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    clientPackage = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("clientPackage", "clientPackage", reader)
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    versionCode = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("versionCode", "versionCode", reader)
                    mask = mask and 0x1000.inv()
                }
                13 -> {
                    versionName = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("versionName", "versionName", reader)
                    mask = mask and 0x2000.inv()
                }
                14 -> {
                    chipId = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("chipId", "chipId", reader)
                    mask = mask and 0x4000.inv()
                }
            }
        }
        reader.endObject()
        // Every property with a default value was present, so the primary constructor is enough
        if (mask == -32641) {
            // Required fields are checked in options order, so the first absent one is the one
            // named in the error.
            if (androidId == null) throw Util.missingProperty("androidId", "androidId", reader)
            if (imei == null) throw Util.missingProperty("imei", "imei", reader)
            if (mac == null) throw Util.missingProperty("mac", "mac", reader)
            if (oaid == null) throw Util.missingProperty("oaid", "oaid", reader)
            if (channelNo == null) throw Util.missingProperty("channel_no", "channel_no", reader)
            if (customerBr == null) throw Util.missingProperty("customer_br", "customer_br", reader)
            if (customerNo == null) throw Util.missingProperty("customer_no", "customer_no", reader)
            // A cleared bit proves the matching local was assigned a non-null value, so these
            // casts hold on this path.
            return RequestHeader(
                androidId, imei, mac, oaid,
                channelNo, customerBr, customerNo, manufacture as String,
                model as String, sdkVersionCode, timestamp, clientPackage as String, versionCode,
                versionName as String, chipId as String
            )
        }
        // Otherwise the synthetic constructor fills in the defaults for the bits still set in the mask
        var constructor = this.cachedConstructor
        if (constructor == null) {
            // The parameters are the fifteen property types in declaration order, then the int
            // mask and Moshi's marker class; together these pick out Kotlin's default-argument
            // constructor, and a mismatch throws NoSuchMethodException here.
            constructor = RequestHeader::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.java, Long::class.java, String::class.java,
                Int::class.java, String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.cachedConstructor = constructor
        }
        // Seventeen slots: fifteen properties, the mask at index 15 and the null marker at index
        // 16.
        val args = arrayOfNulls<Any>(17)
        // The required fields are validated again because this path is reached whenever any
        // defaulted field was absent.
        if (androidId == null) throw Util.missingProperty("androidId", "androidId", reader)
        args[0] = androidId
        if (imei == null) throw Util.missingProperty("imei", "imei", reader)
        args[1] = imei
        if (mac == null) throw Util.missingProperty("mac", "mac", reader)
        args[2] = mac
        if (oaid == null) throw Util.missingProperty("oaid", "oaid", reader)
        args[3] = oaid
        if (channelNo == null) throw Util.missingProperty("channel_no", "channel_no", reader)
        args[4] = channelNo
        if (customerBr == null) throw Util.missingProperty("customer_br", "customer_br", reader)
        args[5] = customerBr
        if (customerNo == null) throw Util.missingProperty("customer_no", "customer_no", reader)
        args[6] = customerNo
        // Defaulted fields are passed even when they are null or zero; their set mask bits make
        // the constructor substitute its defaults.
        args[7] = manufacture
        args[8] = model
        args[9] = sdkVersionCode
        args[10] = timestamp
        args[11] = clientPackage
        args[12] = versionCode
        args[13] = versionName
        args[14] = chipId
        args[15] = mask
        args[16] = null
        // Reflection wraps any exception thrown by the constructor in InvocationTargetException.
        return constructor.newInstance(*args)
    }

    /**
     * A null RequestHeader throws instead of writing JSON null, so callers that need null must use
     * nullSafe(). Every field is written, so values filled in from defaults on reading come back
     * out explicitly.
     */
    override fun toJson(writer: JsonWriter, value: RequestHeader?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("androidId")
        stringAdapter.toJson(writer, value.androidId)
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)
        writer.name("mac")
        stringAdapter.toJson(writer, value.mac)
        writer.name("oaid")
        stringAdapter.toJson(writer, value.oaid)
        writer.name("channel_no")
        stringAdapter.toJson(writer, value.channel_no)
        writer.name("customer_br")
        stringAdapter.toJson(writer, value.customer_br)
        writer.name("customer_no")
        stringAdapter.toJson(writer, value.customer_no)
        writer.name("manufacture")
        stringAdapter.toJson(writer, value.manufacture)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("sdkVersionCode")
        intAdapter.toJson(writer, value.sdkVersionCode)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("clientPackage")
        stringAdapter.toJson(writer, value.clientPackage)
        writer.name("versionCode")
        intAdapter.toJson(writer, value.versionCode)
        writer.name("versionName")
        stringAdapter.toJson(writer, value.versionName)
        writer.name("chipId")
        stringAdapter.toJson(writer, value.chipId)
        writer.endObject()
    }

    /**
     * Capacity 35 is exactly the length of the fixed label.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(RequestHeader)")
    }
}
