package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.ClockSerializer
import vd.b_2

/**
 * All parameters are optional; readings that are not passed stay null.
 */
@Serializable
class CellSignalStrengthNrData(
    var csiRsrp: Int? = null,
    var csiRsrq: Int? = null,
    var csiSinr: Int? = null,
    var ssRsrp: Int? = null,
    var ssRsrq: Int? = null,
    var ssSinr: Int? = null,
    @Serializable(with = ClockSerializer::class) var lastUpdated: b_2? = null,
) {
    /**
     * Outside the constructor, so callers set it afterwards; defaults to an empty JSON object
     * string.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthNrData(csiRsrp=$csiRsrp, csiRsrq=$csiRsrq, csiSinr=$csiSinr, ssRsrp=$ssRsrp" +
            ", ssRsrq=$ssRsrq, ssSinr=$ssSinr, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
