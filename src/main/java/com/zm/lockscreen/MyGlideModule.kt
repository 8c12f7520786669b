/*
 * Glide app module whose applyOptions leaves every builder setting at Glide's defaults.
 */
package com.zm.lockscreen

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

class MyGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }
}
