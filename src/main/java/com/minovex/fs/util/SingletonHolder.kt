/*
 * Lazily creates a single instance of T from one argument, using double-checked locking on a
 * volatile field. Only the first successful call's argument is used and later arguments are
 * ignored. The creator is cleared once the instance exists, so it runs at most once.
 */
package com.minovex.fs.util

/**
 * Singleton holder class to implement singleton with one constructor param.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val current = instance
        if (current != null) {
            return current
        }
        return synchronized(this) {
            val existing = instance
            if (existing != null) {
                existing
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
