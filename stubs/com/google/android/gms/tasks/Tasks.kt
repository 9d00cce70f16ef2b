// Stand-in for Google Play services' task library (com.google.android.gms.tasks): a task that is
// completed once with a result or an exception and tells its listeners.
package com.google.android.gms.tasks

/** Told when a task completes, whatever its outcome. */
fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

/** The outcome of an asynchronous operation. */
abstract class Task<TResult> {
    abstract val isComplete: Boolean

    abstract val isSuccessful: Boolean

    abstract val result: TResult?

    abstract val exception: Exception?

    abstract fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult>
}

/** Creates a task and completes it. */
class TaskCompletionSource<TResult> {
    private val lock = Any()
    private var done = false
    private var value: TResult? = null
    private var error: Exception? = null
    private val listeners = ArrayList<OnCompleteListener<TResult>>()

    val task: Task<TResult> = object : Task<TResult>() {
        override val isComplete: Boolean get() = synchronized(lock) { done }

        override val isSuccessful: Boolean get() = synchronized(lock) { done && error == null }

        override val result: TResult?
            get() = synchronized(lock) {
                check(done) { "Task is not yet complete" }
                error?.let { throw RuntimeException(it) }
                value
            }

        override val exception: Exception? get() = synchronized(lock) { error }

        override fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
            val runNow = synchronized(lock) {
                if (!done) listeners.add(listener)
                done
            }
            if (runNow) listener.onComplete(this)
            return this
        }
    }

    fun setResult(result: TResult?) = complete(result, null)

    fun setException(e: Exception) = complete(null, e)

    private fun complete(result: TResult?, e: Exception?) {
        val toTell = synchronized(lock) {
            check(!done) { "Task is already complete" }
            done = true
            value = result
            error = e
            ArrayList(listeners).also { listeners.clear() }
        }
        toTell.forEach { it.onComplete(task) }
    }
}
