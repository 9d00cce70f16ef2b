// Stand-in for Compose UI and foundation (modifiers, layout nodes, locals, insets, lists): plain
// values that record what the screen asks for; nothing is measured or drawn.
package unnamed

import java.util.WeakHashMap

open class Modifier(val elements: List<Any?> = emptyList()) {
    fun then(element: Any?) = Modifier(elements + element)
}

object BaseModifier : Modifier() {
    val INSTANCE: BaseModifier get() = this
}

object SizeModifiers {
    val fillMaxSize = "fillMaxSize"
    fun withElement(modifier: Modifier, element: Any?) = modifier.then(element)
}

object BackgroundModifiers {
    fun background(modifier: Modifier, color: Long, shape: Any?) = modifier.then(listOf("background", color, shape))
}

object Shapes {
    val Rectangle = "Rectangle"
}

class WindowInsetsHolder {
    val systemBars = "systemBars"

    companion object {
        val viewMap = WeakHashMap<Any, WindowInsetsHolder>()
    }
}

object Insets {
    fun current(composer: Composer): WindowInsetsHolder = WindowInsetsHolder.viewMap.getOrPut(composer) { WindowInsetsHolder() }
}

object InsetsPadding {
    fun windowInsetsPadding(modifier: Modifier, insets: Any?) = modifier.then(insets)
}

object Alignments {
    val TopStart = "TopStart"
}

object BoxLayouts {
    fun boxMeasurePolicy(alignment: Any?, propagateMinConstraints: Boolean) = "Box($alignment, $propagateMinConstraints)"
}

object ModifierMaterializer {
    /**
     * The modifier is returned unchanged, unlike Compose, which expands composed modifier elements
     * at this point.
     */
    fun materializeModifier(composer: Composer, modifier: Modifier) = modifier
}

object ComposeUiNodes {
    val Constructor = { ComposerImpl.Node("Layout") }
    val SetMeasurePolicy = attr("measurePolicy")
    val SetResolvedCompositionLocals = attr("locals")
    val SetCompositeKeyHash = attr("keyHash")
    val SetModifier = attr("modifier")
    val ApplyOnDeactivatedNodeAssertion = { _: ComposerImpl.Node -> }

    private fun attr(name: String) = { node: ComposerImpl.Node, value: Any? -> node.attrs[name] = value }
}

interface KeyboardController

/** The software keyboard's controller; the device is not rebuilt, it keeps whether it was hidden. */
class DelegatingKeyboardController : KeyboardController {
    var hidden = false

    /**
     * This only records the request, while the Compose controller asks the platform to hide the
     * software keyboard.
     */
    fun hide() {
        hidden = true
    }
}

class FocusManager

class Density(val density: Float) {
    fun toPx(dp: Float) = dp * density
}

object CompositionLocals {
    val LocalKeyboardController = ComposerImpl.Local { DelegatingKeyboardController() }
    val LocalFocusManager = ComposerImpl.Local { FocusManager() }
    val LocalDensity = ComposerImpl.Local { Density(it.context.resources.displayMetrics.density) }
}

object StringResources {
    fun stringResource(composer: Composer, id: Int): String = (composer as ComposerImpl).context.getString(id)
}

class ListScrollState(val firstVisibleItemIndex: Int) {
    var scrollOffset = 0f
}

object ListScrollStates {
    fun rememberListScrollState(initialIndex: Int, composer: Composer, changed: Int, default: Int) =
        (composer as ComposerImpl).remember { ListScrollState(initialIndex) }
}
