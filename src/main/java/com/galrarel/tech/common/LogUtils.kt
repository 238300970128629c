/*
 * Logs at four levels under one fixed tag, prefixing each message with the calling class and
 * method.
 */
package com.galrarel.tech.common

import android.util.Log

object LogUtils {
    fun d(msg: String) {
        Log.d("lny", buildMessage(msg))
    }

    fun i(msg: String) {
        Log.i("lny", buildMessage(msg))
    }

    fun w(msg: String) {
        Log.w("lny", buildMessage(msg))
    }

    fun e(msg: String) {
        Log.e("lny", buildMessage(msg))
    }

    // Prefixes the message with the simple class name and method name of the caller.
    private fun buildMessage(msg: String): String {
        // Index 4 is the caller only when buildMessage is reached directly from d, i, w or e.
        val className = Thread.currentThread().stackTrace[4].className
        // Keeps the text after the last dot, so com.x.Foo becomes Foo.
        val simpleClassName = className.substring(className.lastIndexOf(".") + 1, className.length)
        val methodName = Thread.currentThread().stackTrace[4].methodName
        return "class:$simpleClassName" + " method:" + methodName + " message:" + msg
    }

}
