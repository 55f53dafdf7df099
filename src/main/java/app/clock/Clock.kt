package app.clock

import kotlin.time.Duration

interface Clock {
    fun elapsedNanos(): Duration

    fun currentMicros(): Long
}
