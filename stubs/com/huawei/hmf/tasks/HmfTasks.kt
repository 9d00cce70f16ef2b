// Stand-in for Huawei's task library (com.huawei.hmf.tasks): a finished task and its listener.
package com.huawei.hmf.tasks

/** The finished outcome of an asynchronous operation. */
class Task<TResult>(@JvmField val result: TResult?, @JvmField val exception: Exception?) {
    val isSuccessful get() = exception == null
}

interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>?)
}
