/*
 * Serializable LTE band record holding a band number, an integer frequency, a double
 * exactFrequency and an isGuessed flag.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable

@Serializable
class LteBandDetails {
    /**
     * Every field defaults to zero or false until set.
     */
    var band = 0
    var frequency = 0
    var exactFrequency = 0.0
    var isGuessed = false
    override fun toString(): String {
        return "Band = " + band + " / Frequency = " + frequency + " / exactFrequency = " + exactFrequency + " / isGuessed = " + isGuessed
    }
}
