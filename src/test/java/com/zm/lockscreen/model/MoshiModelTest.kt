/*
 * Checks that the Moshi models serialize and parse as expected. A generic Response of pictorials
 * survives a round trip, a RequestBody writes its header beside the page, and classes with default
 * values fill in fields absent from the JSON. Parameterized types are built with Types so Moshi
 * resolves adapters for the generic arguments.
 */
package com.zm.lockscreen.model

import org.robolectric.RuntimeEnvironment
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zm.lockscreen.Magazines
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.ads.Template
import com.zm.lockscreen.model.response.pictorials.ads.yingyongbao.AppRecommend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoshiModelTest {
    /**
     * A plain Moshi with no added factories, so each model must be readable by whatever adapter
     * Moshi resolves for it on its own.
     */
    private val moshi = Moshi.Builder().build()

    @Test
    fun pictorialResponseRoundTrip() {
        val type = Types.newParameterizedType(Response::class.java, Pictorial::class.java)
        val adapter: JsonAdapter<Response<Pictorial>> = moshi.adapter(type)
        // Wraps the default magazine's pictorials with hasNext set to true. The round trip must
        // give back an equal list and keep the flag.
        val json = adapter.toJson(Response(0, Data(Magazines.default.pictorials, true), "ok"))
        val back = adapter.fromJson(json)!!
        assertEquals(Magazines.default.pictorials, back.data.list)
        assertTrue(back.data.hasNext)
    }

    @Test
    fun requestBodyCarriesTheHeader() {
        val type = Types.newParameterizedType(RequestBody::class.java, PictorialPage::class.java)
        val adapter: JsonAdapter<RequestBody<PictorialPage>> = moshi.adapter(type)
        val header = RequestHeader.create(RuntimeEnvironment.getApplication())
        val json = adapter.toJson(RequestBody(header, PictorialPage(2, 50)))
        // The JSON itself is the failure message. The header must be written as an object whose
        // first key is androidId, and the page number must appear as 2.
        assertTrue(json, json.contains("\"header\":{\"androidId\"") && json.contains("\"page\":2"))
    }

    @Test
    fun missingFieldsTakeTheirDefaults() {
        // Only adW is given, so equality with Template(adW = 900) shows that every other field
        // took its constructor default.
        assertEquals(Template(adW = 900), moshi.adapter(Template::class.java).fromJson("{\"adW\":900}"))
        val recommend = moshi.adapter(AppRecommend::class.java)
        val json = """{"name":"n","package":"p","iconUrl":"i","version":"1","versionCode":2,"apkUrl":"a",
            "developer":"d","policyUrl":"u","bgImgUrls":[],"permissions":[],"adImgUrls":[]}"""
        // The second read takes the cached defaults constructor.
        repeat(2) { assertEquals("p", recommend.fromJson(json)!!.toPictorialAd().`package`) }
    }
}
