/*
 * Holds one CDMA and EVDO signal-strength reading as nullable integers plus a timestamp, which
 * kotlinx.serialization can encode and decode; any field missing from the input stays null.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

@Serializable
class CellSignalStrengthCdmaData(
    var cdmaDbm: Int? = null,
    var cdmaEcio: Int? = null,
    var cdmaLevel: Int? = null,
    var evdoDbm: Int? = null,
    var evdoEcio: Int? = null,
    var evdoLevel: Int? = null,
    var evdoSnr: Int? = null,
    @Serializable(with = TimestampSerializer::class) var lastUpdated: DateTime? = null,
) {
    /**
     * This is a body property, not a constructor parameter, so it starts as {} and can only be set
     * after construction.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthCdmaData(cdmaDbm=$cdmaDbm, cdmaEcio=$cdmaEcio, cdmaLevel=$cdmaLevel, evdoDbm=$evdoDbm" +
            ", evdoEcio=$evdoEcio, evdoLevel=$evdoLevel, evdoSnr=$evdoSnr, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
