// Stand-in for AndroidX Activity (androidx.activity): the activity base class with a view-model
// store, on top of the real android.app.Activity.
package androidx.activity

open class ComponentActivity : android.app.Activity()
