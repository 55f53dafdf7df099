package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import unnamed.CellIdentityData
import unnamed.CellSignalStrengthData
import org.joda.time.DateTime

@Serializable
class CellInfoLteData(
    var cellIdentity: CellIdentityData? = null,
    var cellSignalStrength: CellSignalStrengthData? = null,
    @Serializable(with = TimestampSerializer::class)
    private val lastUpdated: DateTime? = null,

    ) {

    /**
     * Always the literal {}.
     */
    private val rootData = "{}"

    override fun toString(): String {
        return "CellInfoLteData(cellIdentity=$cellIdentity, cellSignalStrength=$cellSignalStrength, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
