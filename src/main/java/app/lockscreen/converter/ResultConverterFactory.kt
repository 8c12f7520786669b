/*
 * Retrofit converter factory that wraps Moshi JSON in a byte transform on both sides. Response
 * bytes go through decrypt, are read as UTF-8 and parsed. Request objects are serialized, encoded
 * as UTF-8 bytes and passed through encrypt. A null from either transform becomes an IOException,
 * which Retrofit reports as a failed call.
 */
package app.lockscreen.converter

import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * JSON through the models' Moshi adapters; request bodies are encrypted with [encrypt], response bodies
 * decrypted with [decrypt], and each message is handed to [log].
 */
class ResultConverterFactory(
    private val log: (String) -> Unit,
    private val decrypt: (ByteArray?) -> ByteArray?,
    private val encrypt: (ByteArray?) -> ByteArray?,
) : Converter.Factory() {
    /**
     * A plain Moshi builder with no added factories, so each model type needs an adapter Moshi can
     * find on its own.
     */
    private val moshi = Moshi.Builder().build()

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> {
        // The adapter is looked up once per type when Retrofit asks for the converter, not once
        // per call.
        val adapter = moshi.adapter<Any>(type)
        return Converter<ResponseBody, Any> { body ->
            body.use {
                val plain = decrypt(it.bytes()) ?: throw IOException("cannot decrypt the response")
                val json = String(plain, Charsets.UTF_8)
                // log receives the decrypted JSON text.
                log("response $json")
                adapter.fromJson(json)
            }
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, okhttp3.RequestBody> {
        val adapter = moshi.adapter<Any>(type)
        return Converter<Any, okhttp3.RequestBody> { value ->
            val json = adapter.toJson(value)
            log("request $json")
            val body = encrypt(json.toByteArray(Charsets.UTF_8)) ?: throw IOException("cannot encrypt the request")
            // The encrypted bytes go out as the body with a text/plain UTF-8 media type.
            body.toRequestBody("text/plain; charset=utf-8".toMediaType())
        }
    }
}
