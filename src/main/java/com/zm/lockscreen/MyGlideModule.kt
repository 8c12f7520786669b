package com.zm.lockscreen

import android.content.Context
import com.bumptech.glide.GlideBuilder
import module.BaseGlideModule

class MyGlideModule : BaseGlideModule() {
    /**
     * The empty body skips super, so no GlideBuilder options are set here.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }
}
