// Stand-in for the Intercom SDK's preview screen data (io.intercom.android.sdk.m5.preview.data).
package io.intercom.android.sdk.m5.preview.data

import android.net.Uri

/** The files a preview screen shows. */
class IntercomPreviewArgs(@JvmField val uris: List<Uri>) {
    companion object {
        const val EXTRA = "intercom_preview_args"
    }
}
