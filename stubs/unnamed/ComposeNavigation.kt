// Stand-in for the compose-style navigation library: typed route arguments, a graph builder whose
// destinations match routes, and a navigation core keeping its back stack.
package unnamed

import android.os.Bundle

class NavigationController

object NavTypes {
    @JvmField val stringType: (String) -> Any? = { it }
    @JvmField val boolType: (String) -> Any? = { it.toBooleanStrict() }
    /**
     * This parses decimal text only, unlike the library's IntType, which also reads a value that
     * starts with 0x as hexadecimal.
     */
    @JvmField val intType: (String) -> Any? = { it.toInt() }
}

class ArgumentBuilder(mask: Int) {
    class Argument(@JvmField val type: ((String) -> Any?)?, @JvmField val nullable: Boolean, @JvmField val hasDefault: Boolean, @JvmField val defaultValue: Any?)

    @JvmField var type: ((String) -> Any?)? = null
    @JvmField var nullable = false
    private var hasDefault = false
    private var defaultValue: Any? = null

    fun setDefaultValue(value: Any?) {
        defaultValue = value
        hasDefault = true
    }

    fun build() = Argument(type, nullable, hasDefault, defaultValue)
}

class NamedArgument(@JvmField val name: String, @JvmField val argument: ArgumentBuilder.Argument)

class Destination(
    @JvmField val route: String,
    @JvmField val arguments: List<NamedArgument> = emptyList(),
    @JvmField val content: Any? = null,
    @JvmField val transitions: List<Any?> = emptyList(),
) {
    /** The route's argument values (given, else defaults, else null when nullable), or null when it does not match. */
    fun match(target: String): Map<String, Any?>? {
        // Path and query values are used as they appear in the target, without the URL decoding
        // that route matching in the navigation library applies.
        val patternPath = route.substringBefore('?').split('/')
        val path = target.substringBefore('?').split('/')
        if (patternPath.size != path.size) return null
        val given = HashMap<String, String>()
        for (i in path.indices) {
            if (patternPath[i].startsWith("{")) given[patternPath[i].trim('{', '}')] = path[i] else if (patternPath[i] != path[i]) return null
        }
        val query = target.substringAfter('?', "").split('?', '&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        for (part in route.substringAfter('?', "").split('?', '&')) {
            val value = query[part.substringBefore('=')]
            if (value != null && '=' in part) given[part.substringAfter('=').trim('{', '}')] = value
        }
        val values = LinkedHashMap<String, Any?>(given)
        for (named in arguments) {
            val argument = named.argument
            val value = given[named.name]
            values[named.name] = when {
                value != null -> argument.type?.invoke(value) ?: value
                argument.hasDefault -> argument.defaultValue
                argument.nullable -> null
                else -> return null
            }
        }
        return values
    }
}

class BackStackEntry(@JvmField val destination: Destination, @JvmField val arguments: Map<String, Any?>)

class RouteGraphBuilder {
    @JvmField val destinations = ArrayList<Destination>()

    fun match(route: String): BackStackEntry? =
        destinations.firstNotNullOfOrNull { destination -> destination.match(route)?.let { BackStackEntry(destination, it) } }
}

object RouteRegistry {
    @JvmStatic fun composable(
        builder: RouteGraphBuilder, route: String, arguments: List<*>?, enter: Any?, exit: Any?,
        popEnter: Any?, popExit: Any?, content: ComposableContent, mask: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        builder.destinations.add(Destination(route, (arguments ?: emptyList<NamedArgument>()) as List<NamedArgument>, content, listOf(enter, exit, popEnter, popExit)))
    }
}

object EmptyEntries {
    @JvmField val instance: List<Any?> = emptyList()
}

class NavigationCore {
    @JvmField val backStack = ArrayList<BackStackEntry>()

    fun navigateTo(destination: Destination, arguments: Bundle?, entry: BackStackEntry, extras: List<Any?>) {
        backStack.add(entry)
    }
}
