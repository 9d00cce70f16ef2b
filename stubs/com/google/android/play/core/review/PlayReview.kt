// Stand-in for Google Play's in-app review library (com.google.android.play.core.review). The
// Play Store is not rebuilt: a review request answers with the app's package name as its info.
package com.google.android.play.core.review

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** The review manager of an app. */
class b(private val context: Context) {
    /** Requests a review flow. */
    fun b(): Task<Any> = TaskCompletionSource<Any>().also { it.setResult(context.packageName) }.task
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): b = b(context.applicationContext ?: context)
}
