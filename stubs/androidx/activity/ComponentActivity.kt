// Stand-in for AndroidX Activity (androidx.activity): the activity base class with a view-model
// store, on top of the real android.app.Activity.
package androidx.activity

import unnamed.ExtrasBundle
import unnamed.ModelStore
import unnamed.ViewModelResolver

open class ComponentActivity : android.app.Activity() {
    val viewModelStore: ModelStore by lazy { ModelStore() }

    val defaultViewModelProviderFactory: ViewModelResolver.Factory get() = ViewModelResolver.DefaultFactory

    val defaultViewModelCreationExtras: ExtrasBundle get() = ExtrasBundle(mapOf("application" to application))
}
