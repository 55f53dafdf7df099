package com.dorsator.signalspy

import jb.c_2
import org.reactivestreams.Subscription

/**
 * Subscription handler that ignores any received subscription
 */
@Suppress("unused")
object NoOpConsumer : c_2<Subscription> {
    /**
     * This is left empty, so the subscription is neither requested nor cancelled here.
     */
    override fun accept(t: Subscription) {
    }
}
