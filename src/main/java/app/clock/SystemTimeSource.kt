/*
 * Reads the platform clocks: time since boot as a Duration, and wall time in microseconds at
 * millisecond precision.
 */
package app.clock

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class SystemTimeSource : Clock {
    companion object {}

    override fun elapsedRealtime(): Duration {
        return SystemClock.elapsedRealtime().milliseconds
    }

    override fun currentMicros(): Long {
        return System.currentTimeMillis() * 1000
    }
}
