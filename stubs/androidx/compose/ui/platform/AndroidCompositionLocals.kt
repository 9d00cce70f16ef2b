// Stand-in for Compose UI's Android composition locals (androidx.compose.ui.platform): the context
// and configuration the composer answers for them.
package androidx.compose.ui.platform

import unnamed.ComposerImpl

object AndroidCompositionLocals_androidKt {
    val LocalContext = ComposerImpl.Local { it.context }
    val LocalConfiguration = ComposerImpl.Local { it.context.resources.configuration }
}
