/*
 * Checks under Robolectric that the manifest makes App the application class and that its startup
 * has already set umengInitializedFlow to true.
 */
package com.zm.lockscreen

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun manifestStartsTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertTrue(AppGlobals.umengInitializedFlow.value)
    }
}
