/*
 * Wraps one LteConnectionTools instance. register hands its callback result to the listener as a
 * new LteBandDetails, or as null when nothing was found.
 */
package app.signal

import android.content.Context
import com.dorsator.fispy.helpers.LteConnectionTools
import com.dorsator.signalspy.models.LteBandDetails

/**
 * Reports the LTE band of the serving cell through LteConnectionTools, copied into the model
 * that MobileData carries.
 */
class LteBandMonitor private constructor(private val tools: LteConnectionTools) {

    fun interface Listener {
        fun onFinished(details: LteBandDetails?)
    }

    fun register(listener: Listener) {
        tools.getLteBand { found ->
            listener.onFinished(found?.let {
                LteBandDetails().apply {
                    band = it.band
                    frequency = it.frequency
                    exactFrequency = it.exactFrequency
                    isGuessed = it.isGuessed
                }
            })
        }
    }

    companion object {
        fun getInstance(context: Context): LteBandMonitor? {
            // Builds a new monitor on every call; the shown code never returns null.
            return LteBandMonitor(LteConnectionTools.getInstance(context))
        }
    }
}
