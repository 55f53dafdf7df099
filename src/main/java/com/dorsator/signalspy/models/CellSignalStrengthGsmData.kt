/*
 * Holds a GSM signal-strength reading of nullable integers and an optional timestamp, which
 * kotlinx.serialization can encode and decode.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

@Serializable
class CellSignalStrengthGsmData(
    var timingAdvance: Int? = null,
    var bitErrorRate: Int? = null,
    var rssi: Int? = null,
    @Serializable(with = TimestampSerializer::class) var lastUpdated: DateTime? = null
) {
    var rootData: String = "{}"

    /**
     * Written by hand because a plain class without it would print only its class name and hash
     * code.
     */
    override fun toString(): String {
        return "CellSignalStrengthGsmData(timingAdvance=$timingAdvance, bitErrorRate=$bitErrorRate, rssi=$rssi" +
            ", lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
