// Stand-in for AndroidX Lifecycle's view-model classes (store, provider, factory, creation extras),
// in `unnamed`.
package unnamed

import android.app.Application

/** View models by key. */
class ModelStore {
    private val models = HashMap<String, Any>()

    operator fun get(key: String): Any? = models[key]

    fun put(key: String, model: Any) {
        models[key] = model
    }
}

/** Values a factory may use to create a view model, such as the application. */
class ExtrasBundle(private val values: Map<String, Any?>) {
    operator fun get(key: String): Any? = values[key]
}

/** Finds a view model in a store by key, or creates it with the factory and keeps it there. */
class ViewModelResolver(private val store: ModelStore, private val factory: Factory, private val extras: ExtrasBundle) {
    fun get(modelClass: ClassReference, key: String): Any {
        val existing = store[key]
        if (modelClass.jClass.isInstance(existing)) return existing!!
        return factory.create(modelClass, extras).also { store.put(key, it) }
    }

    interface Factory {
        fun create(modelClass: ClassReference, extras: ExtrasBundle): Any
    }

    /** Uses the class's (Application) constructor, else its constructor without arguments. */
    object DefaultFactory : Factory {
        override fun create(modelClass: ClassReference, extras: ExtrasBundle): Any {
            val withApplication = modelClass.jClass.constructors.find { it.parameterTypes.contentEquals(arrayOf(Application::class.java)) }
            return withApplication?.newInstance(extras["application"]) ?: modelClass.jClass.getDeclaredConstructor().newInstance()
        }
    }
}
