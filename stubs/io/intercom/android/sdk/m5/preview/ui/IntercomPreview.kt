// Stand-in for the Intercom SDK's preview screen (io.intercom.android.sdk.m5.preview.ui).
package io.intercom.android.sdk.m5.preview.ui

import android.net.Uri
import androidx.activity.ComponentActivity
import io.intercom.android.sdk.m5.preview.data.IntercomPreviewArgs

open class IntercomPreviewActivity : ComponentActivity() {
    /** The preview args from the starting intent. */
    @Suppress("DEPRECATION")
    fun previewArgs() = IntercomPreviewArgs(intent.getParcelableArrayListExtra<Uri>(IntercomPreviewArgs.EXTRA) ?: emptyList())
}
