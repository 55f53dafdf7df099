/*
 * Runs a suspending lambda at once on the calling thread instead of dispatching it, by calling it
 * as a plain two-argument function that takes a continuation. startUndispatched reports the
 * outcome through resumeWith. The two z_2 extensions return the outcome directly, or
 * COROUTINE_SUSPENDED when the block or the state from h0 is not final yet. In each path a thrown
 * exception becomes a failure.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.h_2
import kotlinx.coroutines.internal.f0_2
import kotlinx.coroutines.internal.z_2
import tc.b0_2
import tc.g2_2
import tc.y2_2

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend (R) -> T).startUndispatched(receiver: R, completion: Continuation<T>) {
    val probeCompletion = h_2.a(completion)
    val result = try {
        val context = completion.context
        // The block runs with the completion's thread context, which is restored afterwards
        val oldValue = f0_2.c(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, probeCompletion)
        } finally {
            f0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // The return after resuming with the failure keeps the completion from being resumed a
        // second time below.
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so nothing is resumed here.
    if (result === COROUTINE_SUSPENDED) return
    probeCompletion.resumeWith(Result.success(result as T))
}

@Suppress("UNCHECKED_CAST")
fun <T, R> z_2<in T>.runUndispatchedOrCancel(
    receiver: R,
    block: suspend (R) -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // Wrapping the exception as a b0_2 value sends it through h0 like any normal result.
        b0_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = h0(result)
    if (state === g2_2.b) return COROUTINE_SUSPENDED
    if (state is b0_2) throw state.a
    return g2_2.h(state)
}

@Suppress("UNCHECKED_CAST")
internal fun <T, R> z_2<in T>.runUndispatchedWorkOrCancel(
    receiver: R,
    block: suspend (R) -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        b0_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = h0(result)
    if (state === g2_2.b) return COROUTINE_SUSPENDED
    if (state is b0_2) {
        val cause = state.a
        // A y2_2 that belongs to this coroutine is not rethrown; the block's own outcome is used instead
        if (cause !is y2_2 || cause.a !== this) throw cause
        // For that case, an exception from the block is rethrown and any other result is returned
        // unchanged.
        if (result is b0_2) throw result.a
        return result
    }
    return g2_2.h(state)
}
