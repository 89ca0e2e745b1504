@file:JvmName("a")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package h.z2

import kotlin.internal.InlineOnly

/**
 * Calls block with [this] as its argument and then closes it down correctly whether an exception
 * is thrown or not.
 */
@SinceKotlin("1.2")
@InlineOnly
private inline fun <T : AutoCloseable?, R> T.a(block: (T) -> R): R {
    // Kept so a failure in close() during an unwinding exception is added as suppressed to it
    // instead of replacing it.
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        // Runs on both normal return and throw; exception is null only after a normal return.
        this.a(exception)
    }
}

/**
 * Closes a closeable resource correctly handling nulls and possible exceptions thrown during closing.
 * An exception thrown while closing is added as suppressed to [cause].
 */
@SinceKotlin("1.2")
@PublishedApi
internal fun AutoCloseable?.a(cause: Throwable?) = when {
    this == null -> {
    }
    // With no pending cause, an exception from close() propagates to the caller.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // The original cause stays the thrown exception; the close failure is only recorded on
            // it.
            cause.addSuppressed(closeException)
        }
}
