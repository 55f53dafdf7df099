package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import unnamed.CellIdentityData
import unnamed.CellSignalStrengthData
import org.joda.time.DateTime

@Serializable
class CellInfoTdscdmaData(
    var cellIdentity: CellIdentityData? = null,
    var cellSignalStrength: CellSignalStrengthData? = null,
    @Serializable(with = TimestampSerializer::class)
    private val lastUpdated: DateTime? = null,

    ) {

    /**
     * Holds {} for every instance.
     */
    private val rootData = "{}"

    override fun toString(): String {
        return "CellInfoTdscdmaData(cellIdentity=$cellIdentity, cellSignalStrength=$cellSignalStrength, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
