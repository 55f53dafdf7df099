/*
 * Holds a cell's identity, signal strength and update time as nullable, serializable fields, with
 * toString as the only behaviour.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import unnamed.CellIdentityData
import unnamed.CellSignalStrengthData
import org.joda.time.DateTime

/**
 * Every constructor argument defaults to null, so a no-argument instance is valid and prints null
 * for each field.
 */
@Serializable
class CellInfoCdmaData(
    var cellIdentity: CellIdentityData? = null,
    var cellSignalStrength: CellSignalStrengthData? = null,
    @Serializable(with = TimestampSerializer::class)
    private val lastUpdated: DateTime? = null,

) {

    /**
     * Nothing assigns this, so it is always {}.
     */
    private val rootData = "{}"

    /**
     * The DateTime prints through its own toString, and the two records print through theirs.
     */
    override fun toString(): String {
        return "CellInfoCdmaData(cellIdentity=$cellIdentity, cellSignalStrength=$cellSignalStrength, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
