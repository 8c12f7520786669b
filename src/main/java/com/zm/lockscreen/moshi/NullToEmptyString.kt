package com.zm.lockscreen.moshi

import com.squareup.moshi.JsonQualifier

/** A string that reads JSON null as "". */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NullToEmptyString
