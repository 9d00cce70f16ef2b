// Stand-in for the Compose runtime's snapshot state factory, addressed under the short name e.e
// (mutableStateOf).
package androidx.compose.runtime

import unnamed.MutableState

object e {
    fun e(value: Any?): MutableState = MutableState(value)
}
