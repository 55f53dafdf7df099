/*
 * Serializable pairing of a data-type string with signal strength details; both private fields
 * start null and appear only through toString.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable

@Serializable
class ListenerData {
    private var dataType: String? = null

    private var signalStrengthDetails: SignalStrengthDetails? = null
    override fun toString(): String {
        return "ListenerData(dataType=$dataType, signalStrengthDetails=$signalStrengthDetails)"
    }
}
