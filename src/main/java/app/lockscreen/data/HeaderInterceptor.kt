/*
 * Attaches identifying headers to every outgoing OkHttp request: three values read from system
 * build properties, a fixed package name and version code, and the device's SDK level.
 */
package app.lockscreen.data

import android.content.Context
import system.SystemProperties
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds device channel/customer and app identification headers to every request.
 */
class HeaderInterceptor : Interceptor {

    private lateinit var context: Context

    constructor(context: Context) {
        this.context = context
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The properties are read again on every request rather than cached.
        val channelNo = SystemProperties.get(context,"ro.build.freemeos_channel_no")
        val customerBr = SystemProperties.get(context,"ro.build.freemeos_customer_br")
        val customerNo = SystemProperties.get(context,"ro.build.freemeos_customer_no")
        // addHeader appends rather than replaces, so a header the request already carries will
        // appear twice.
        return chain.proceed(chain.request().newBuilder()
                    .addHeader("channelNo",channelNo)
                    .addHeader("customerBr",customerBr)
                    .addHeader("customerNo",customerNo)
                    .addHeader("X-App-Pkg","com.example.lockscreen")
                    .addHeader("X-App-VersionCode","1516")
                    .addHeader("sdkVersionCode",android.os.Build.VERSION.SDK_INT.toString())
                    .build())
    }
}
