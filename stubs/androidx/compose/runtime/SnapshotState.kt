// Stand-in for the Compose runtime's snapshot state factory (mutableStateOf).
package androidx.compose.runtime

import unnamed.MutableState

object SnapshotStateKt {
    fun mutableStateOf(value: Any?): MutableState = MutableState(value)
}
