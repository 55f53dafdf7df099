package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import vd.b_2

@Serializable
class CellSignalStrengthTdscdmaData(
    var rscp: Int? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: b_2? = null
) {
    /**
     * Kept out of the constructor, so it is set after creation; "{}" (an empty JSON object) until
     * then.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthTdscdmaData(rscp=$rscp, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
