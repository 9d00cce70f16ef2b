/*
 * Logs through Android's Log. It formats with String.format in Locale.ROOT only when arguments are
 * given, so a bare message containing "%" is logged unchanged.
 */
package com.huawei.hms.ads.vast.openalliance.ad.log

import android.util.Log
import java.util.Locale

object HiAdLog {
    @JvmStatic
    fun d(tag: String, message: String, vararg args: Any?) {
        Log.d(tag, format(message, args))
    }

    @JvmStatic
    fun i(tag: String, message: String, vararg args: Any?) {
        Log.i(tag, format(message, args))
    }

    @JvmStatic
    fun e(tag: String, message: String, vararg args: Any?) {
        Log.e(tag, format(message, args))
    }

    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(Locale.ROOT, message, *args)
}
