// Stand-in for Firebase's component runtime (containers, components, library versions), under
// the short names this app's code uses.
package unnamed

/** Hands out instances by class. */
interface InstanceContainer {
    fun get(type: Class<*>): Any?
}

/** Makes an instance from a container. */
fun interface InstanceFactory {
    fun create(p0: InstanceContainer): Any?
}

/** The runtime's container: the instances it was given, by class. */
class InstanceRuntime(private val instances: Map<Class<*>, Any>) : InstanceContainer {
    override fun get(type: Class<*>): Any? = instances[type]
}

/** A component registered with the runtime, made by its factory. */
class RegisteredComponent(@JvmField val factory: InstanceFactory)

/** Reads a library's version from the app; [kind] picks what is read. */
class VersionExtractor(@JvmField val kind: Byte)

/** A library's name and version, as reported in the user agent. */
data class LibraryVersionEntry(val name: String?, val version: String)
