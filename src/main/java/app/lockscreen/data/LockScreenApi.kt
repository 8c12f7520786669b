/*
 * Describes the lock-screen content server as a Retrofit interface and builds a client for it.
 * Creator.create wires in an OkHttp client carrying HeaderInterceptor. It takes the base URL from
 * a JVM system property, with a fallback host. It plugs in ResultConverterFactory with a logger,
 * an AES decryptor and an AES encryptor. The two cipher classes hold the same key and IV, so bytes
 * produced by one can be read by the other, and both return null instead of throwing on failure.
 */
package app.lockscreen.data

import android.content.Context
import android.util.Base64
import app.lockscreen.converter.ResultConverterFactory
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.model.Config
import com.zm.lockscreen.model.Page
import com.zm.lockscreen.model.PictorialPage
import com.zm.lockscreen.model.RequestBody
import com.zm.lockscreen.model.Response
import com.zm.lockscreen.model.Response2
import com.zm.lockscreen.model.ResponseList
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import com.zm.lockscreen.model.response.pictorials.ads.Report
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

interface LockScreenApi {

    @GET("/v1/config")
    suspend fun fetchConfig(): Response2<Config>

    @POST("/v1/pictorials")
    suspend fun fetchPictorials(@Body body: RequestBody<PictorialPage>): Response<Pictorial>

    @POST("/v1/pictorials/ads")
    suspend fun fetchPictorialAds(@Body body: RequestBody<Page>): Response<PictorialAd>


    @POST("/v1/app/report")
    suspend fun reportApp(@Body body: RequestBody<Report>): ResponseList<String>

    class Creator {

        fun create(context: Context) : LockScreenApi {
            return Retrofit.Builder().apply {
                val mHttpClient = OkHttpClient().newBuilder()
                    .addInterceptor(HeaderInterceptor(context)).build();
                // System.getProperty returns the fallback host when the property is unset; because
                // every endpoint path starts with a slash, Retrofit resolves it against the host
                // root, dropping any path in the base URL.
                baseUrl(System.getProperty("content.server.url", "https://content-server.example"))
                client(mHttpClient)
                // The order is decryptor then encryptor; both share the (ByteArray?) -> ByteArray?
                // type, so swapping them would compile and silently invert the transform.
                addConverterFactory(ResultConverterFactory(LogAction(), AesDecryptor(), AesEncryptor()))
            }.build().create(LockScreenApi::class.java)
        }

        class LogAction: (String) -> Unit {
            override fun invoke(message: String): Unit {
                a_2.D(message, "MagazineLock")
            }
        }

        class AesEncryptor: (ByteArray?) -> ByteArray? {
            val sKey = "AES_KEY_PLACEHOLDER_0123456789AB".toByteArray()
            val sIv = "IV_PLACEHOLDER01".toByteArray()

            /**
             * AES/CBC/PKCS7Padding encryption, result Base64-encoded.
             */
            override fun invoke(source: ByteArray?): ByteArray? {
                try {
                    val key = SecretKeySpec(sKey, "AES");
                    val iv = IvParameterSpec(sIv);
                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                    // PKCS7 padding always adds 1 to 16 bytes, so a 20-byte input gives 32
                    // encrypted bytes.
                    val encryptBytes: ByteArray = cipher.doFinal(source, 0, source?.size ?: 0)
                    // Base64.DEFAULT wraps lines and ends with a newline, so 32 encrypted bytes
                    // become 44 characters plus a line break.
                    return Base64.encode(encryptBytes, Base64.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached only after a caught exception, so callers must read null as failure.
                return null
            }
        }


        class AesDecryptor: (ByteArray?) -> ByteArray? {
            val sKey = "AES_KEY_PLACEHOLDER_0123456789AB".toByteArray();
            val sIv = "IV_PLACEHOLDER01".toByteArray();

            /**
             * Base64-decodes the input, then AES/CBC/PKCS7Padding decryption.
             */
            override fun invoke(source: ByteArray?): ByteArray? {
                try {
                    val key = SecretKeySpec(sKey, "AES");
                    val iv = IvParameterSpec(sIv);
                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key, iv);
                    // Base64.decode skips the line breaks that DEFAULT encoding inserts; a decoded
                    // length that is not a multiple of 16, or bad padding, makes doFinal throw,
                    // which ends in a null result.
                    val decodeBytes: ByteArray? = Base64.decode(source, Base64.DEFAULT)
                    return cipher.doFinal(decodeBytes, 0, decodeBytes?.size ?: 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (outOfMemoryError: OutOfMemoryError) {
                    System.gc()
                    outOfMemoryError.printStackTrace()
                }
                return null
            }
        }
    }
}
