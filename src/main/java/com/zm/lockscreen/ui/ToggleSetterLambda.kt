/*
 * Sets the controller's enabled flag to the inverse of the boolean it receives.
 */
package com.zm.lockscreen.ui

class ToggleSetterLambda(private val helper: MainPageHelper) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        helper.controller.enabled = !value
    }
}
