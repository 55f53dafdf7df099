/*
 * Holds an NR signal-strength reading of CSI and SS values for RSRP, RSRQ and SINR, each nullable,
 * plus a timestamp, which kotlinx.serialization can encode and decode.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

@Serializable
class CellSignalStrengthNrData(
    var csiRsrp: Int? = null,
    var csiRsrq: Int? = null,
    var csiSinr: Int? = null,
    var ssRsrp: Int? = null,
    var ssRsrq: Int? = null,
    var ssSinr: Int? = null,
    @Serializable(with = TimestampSerializer::class) var lastUpdated: DateTime? = null,
) {
    var rootData: String = "{}"

    /**
     * Prints null for any reading that is not set and shows rootData in quotes after the readings.
     */
    override fun toString(): String {
        return "CellSignalStrengthNrData(csiRsrp=$csiRsrp, csiRsrq=$csiRsrq, csiSinr=$csiSinr, ssRsrp=$ssRsrp" +
            ", ssRsrq=$ssRsrq, ssSinr=$ssSinr, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
