package unnamed

/** A value computed by its initializer on the first read, then kept. */
class LazyValue(initializer: () -> Any?) {
    val value: Any? by lazy(initializer)
}
