package app.util

import android.util.Log

fun printLog(tag: String, msg: String) {
    Log.i(tag, msg)
}

fun writeLog(tag: String, msg: String) {
    Log.w(tag, msg)
}
