// Stand-in for the compose-style foundation and UI libraries: lazy list scopes and measured
// layouts, scrolling, focus, the soft keyboard and text input sessions.
package unnamed

import kotlin.math.abs

class LazyContentScope {
    class Item(@JvmField val key: Any?, @JvmField val contentType: Any?, @JvmField val content: Any?)

    @JvmField val entries = ArrayList<Item>()

    fun items(count: Int, key: ((Int) -> Any?)?, contentType: (Int) -> Any?, content: Any?) {
        for (index in 0 until count) entries.add(Item(key?.invoke(index), contentType(index), content))
    }

    companion object {
        @JvmStatic fun addItems(scope: LazyContentScope, count: Int, content: Any?) = scope.items(count, null, { null }, content)

        @JvmStatic fun addItem(scope: LazyContentScope, key: Any?, content: Any?, mask: Int) {
            scope.entries.add(Item(key, null, content))
        }
    }
}

enum class LayoutOrientation { Vertical, Horizontal }

class ListLayoutConfig(@JvmField val orientation: LayoutOrientation)

class MeasuredLayout(@JvmField val itemSizes: Sizes?) {
    /** Item sizes packed as width in the high 32 bits and height in the low 32 bits. */
    class Sizes(private vararg val packed: Long) {
        fun count(): Int = packed.size
        fun packedSizeAt(index: Int): Long = packed[index]
    }
}

/** A scrollable position within 0..max. */
class ScrollScope(@JvmField var position: Float, private val max: Float) {
    fun scrollBy(delta: Float): Float {
        val next = (position + delta).coerceIn(0f, max)
        val consumed = next - position
        position = next
        return consumed
    }
}

class ScrollHandler {
    fun scrollBy(scope: ScrollScope, delta: Float): Float = scope.scrollBy(delta)
}

object FloatChecks {
    @JvmStatic fun isNegligible(value: Float): Boolean = abs(value) < 0.5f
}

class FocusControl(@JvmField var focused: Boolean) {
    companion object {
        @JvmStatic fun clearFocus(focus: FocusControl) {
            focus.focused = false
        }
    }
}

open class KeyboardControl(@JvmField var visible: Boolean)

class KeyboardControlImpl(visible: Boolean) : KeyboardControl(visible) {
    fun hide() {
        visible = false
    }
}

object DoneAction

/** A text input session: typed text becomes the state's text on commit. */
class InputSession(private val typed: String, private val action: Any?) {
    class State(@JvmField var text: String)

    @JvmField val state = State("")

    fun commit() {
        state.text = typed
    }

    fun currentAction(): Any? = action
}
