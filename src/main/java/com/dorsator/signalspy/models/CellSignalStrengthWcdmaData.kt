package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import vd.b_2

@Serializable
class CellSignalStrengthWcdmaData(
    var ecNo: Int? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: b_2? = null
) {
    /**
     * Not a constructor parameter: assigned after creation, and "{}" (an empty JSON object) until
     * set.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellSignalStrengthWcdmaData(ecNo=$ecNo, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
