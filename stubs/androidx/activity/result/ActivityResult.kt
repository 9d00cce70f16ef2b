// Stand-in for AndroidX Activity's ActivityResult (androidx.activity.result): a result code and its data.
package androidx.activity.result

import android.content.Intent

class ActivityResult(val resultCode: Int, val data: Intent?)
