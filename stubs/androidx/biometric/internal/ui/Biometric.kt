// Stand-in for AndroidX Biometric (androidx.biometric): the activity that hosts the fingerprint
// dialog.
package androidx.biometric.internal.ui

import androidx.activity.ComponentActivity

open class FingerprintDialogActivity : ComponentActivity()
