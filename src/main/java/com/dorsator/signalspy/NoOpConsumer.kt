package com.dorsator.signalspy

import io.reactivex.rxjava3.functions.Consumer
import org.reactivestreams.Subscription

/**
 * Subscription handler that ignores any received subscription
 */
@Suppress("unused")
object NoOpConsumer : Consumer<Subscription> {
    /**
     * This is left empty, so the subscription is neither requested nor cancelled here.
     */
    override fun accept(t: Subscription) {
    }
}
