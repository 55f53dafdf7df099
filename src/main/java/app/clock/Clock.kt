/*
 * Source of time: elapsed real time as a Duration, and currentMicros as a Long.
 */
package app.clock

import kotlin.time.Duration

interface Clock {
    fun elapsedRealtime(): Duration

    fun currentMicros(): Long
}
