/*
 * Holds an LTE signal-strength reading of six nullable metrics and a timestamp, which
 * kotlinx.serialization can encode and decode; constructing it with no arguments leaves every
 * field null.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

/**
 * This is a plain class, not a data class, so two instances with equal readings still compare
 * unequal under ==.
 */
@Serializable
class CellSignalStrengthLteData(
    var timingAdvance: Int? = null,
    var cqi: Int? = null,
    var rsrp: Int? = null,
    var rsrq: Int? = null,
    var rssnr: Int? = null,
    var rssi: Int? = null,
    @Serializable(with = TimestampSerializer::class) var lastUpdated: DateTime? = null,
) {
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthLteData(timingAdvance=$timingAdvance, cqi=$cqi, rsrp=$rsrp, rsrq=$rsrq" +
            ", rssnr=$rssnr, rssi=$rssi, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
