/*
 * Serializable CDMA cell identity with nullable integer fields and an update time encoded with
 * TimestampSerializer.
 */
package com.dorsator.signalspy.models

import serializers.TimestampSerializer
import kotlinx.serialization.Serializable
import org.joda.time.DateTime

@Serializable
data class CellIdentityCdmaData(

    var basestationId: Int? = null,
    var latitude: Int? = null,
    var longitude: Int? = null,
    var networkId: Int? = null,
    var systemId: Int? = null,
    @Serializable(with = TimestampSerializer::class)
    private var lastUpdated: DateTime? = null
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy; it defaults to an
     * empty JSON object string.
     */
    private var rootData: String = "{}"

    /**
     * Written by hand so that rootData appears in the output as well.
     */
    override fun toString(): String {
        return "CellIdentityCdmaData(basestationId=$basestationId, latitude=$latitude, longitude=$longitude, networkId=$networkId, systemId=$systemId, lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
