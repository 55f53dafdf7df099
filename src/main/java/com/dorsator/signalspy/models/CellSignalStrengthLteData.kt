package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.ClockSerializer
import vd.b_2

@Serializable
class CellSignalStrengthLteData(
    var timingAdvance: Int? = null,
    var cqi: Int? = null,
    var rsrp: Int? = null,
    var rsrq: Int? = null,
    var rssnr: Int? = null,
    var rssi: Int? = null,
    @Serializable(with = ClockSerializer::class) var lastUpdated: b_2? = null,
) {
    /**
     * Declared in the body, so it is left out of the constructor and defaults to an empty JSON
     * object string.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthLteData(timingAdvance=$timingAdvance, cqi=$cqi, rsrp=$rsrp, rsrq=$rsrq" +
            ", rssnr=$rssnr, rssi=$rssi, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
