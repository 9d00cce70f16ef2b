// Stand-in for Google Play's in-app review library (com.google.android.play.core.review). The
// Play Store is not rebuilt: a review request answers with the app's package name as its info,
// and a launched flow is kept, with the activity it was launched on, and finishes at once.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** The review manager of an app. */
class ReviewManager(private val context: Context) {
    /** Requests a review flow. */
    fun requestReviewFlow(): Task<Any> = TaskCompletionSource<Any>().also { it.setResult(context.packageName) }.task

    /** Launches the review flow of [reviewInfo] on [activity]. */
    fun launchReviewFlow(activity: Activity?, reviewInfo: Any?): Task<Any> {
        launched = activity to reviewInfo
        return TaskCompletionSource<Any>().also { it.setResult(null) }.task
    }

    companion object {
        /** The last flow launched: the activity and the review info. */
        @JvmStatic var launched: Pair<Activity?, Any?>? = null
            private set
    }
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager(context.applicationContext ?: context)
}
