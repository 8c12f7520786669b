/*
 * Wraps a MainPageHost as a function that passes page keys to launch and returns its result.
 */
package com.zm.lockscreen.ui

import app.panel.MainPageHost

class LaunchFunctionReference(private val receiver: MainPageHost) : Function1<String, Any?> {

    override fun invoke(pageKey: String): Any? {
        return receiver.launch(pageKey)
    }
}
