/*
 * Serializable holder for an optional rscp reading and the time it was last updated;
 * TimestampSerializer encodes that time.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

@Serializable
class CellSignalStrengthTdscdmaData(
    var rscp: Int? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null
) {
    /**
     * This is not a constructor parameter, so callers assign it after construction. Until then it
     * holds "{}".
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthTdscdmaData(rscp=$rscp, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
