// Stand-in for AndroidX Fragment (androidx.fragment.app): fragments that an activity's fragment
// manager adds to a container.
package androidx.fragment.app

import android.os.Bundle
import androidx.activity.ComponentActivity

open class Fragment {
    var arguments: Bundle? = null
    var tag: String? = null
        internal set
    var containerId = 0
        internal set
}

open class FragmentActivity : ComponentActivity() {
    val supportFragmentManager by lazy { FragmentManager(this) }
}

/** The fragments added to an activity. */
class FragmentManager(private val host: FragmentActivity) {
    val fragments = ArrayList<Fragment>()

    fun beginTransaction() = FragmentTransaction(this)

    fun findFragmentByTag(tag: String?) = fragments.lastOrNull { it.tag == tag }

    internal fun attach(fragment: Fragment) {
        checkNotNull(host.findViewById(fragment.containerId)) { "No view found for id " + fragment.containerId }
        fragments.add(fragment)
    }
}

/** Adds fragments when committed. */
class FragmentTransaction(private val manager: FragmentManager) {
    private val added = ArrayList<Fragment>()

    /**
     * Ignores all four animations and returns the same transaction, unlike AndroidX, which records
     * them for the fragments this transaction adds.
     */
    fun setCustomAnimations(enter: Int, exit: Int, popEnter: Int, popExit: Int) = this

    fun add(containerViewId: Int, fragment: Fragment, tag: String?): FragmentTransaction {
        fragment.containerId = containerViewId
        fragment.tag = tag
        added.add(fragment)
        return this
    }

    fun commitNow() {
        added.forEach(manager::attach)
        added.clear()
    }
}
