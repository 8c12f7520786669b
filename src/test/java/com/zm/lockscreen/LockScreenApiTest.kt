package com.zm.lockscreen

import app.lockscreen.data.LockScreenApi
import com.zm.lockscreen.model.PictorialPage
import com.zm.lockscreen.model.RequestBody
import com.zm.lockscreen.model.RequestHeader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LockScreenApiTest {
    @get:Rule val server = ContentServerRule()

    @Test
    fun talksToTheServerInTheAesForm() = runBlocking {
        val ctx = RuntimeEnvironment.getApplication()
        val api = LockScreenApi.Creator().create(ctx)
        assertEquals(4, api.fetchConfig().data.rate)
        val page = api.fetchPictorials(RequestBody(RequestHeader.create(ctx), PictorialPage(1, 2)))
        assertEquals(2, page.data.list.size)
    }
}
