/*
 * Holds one TD-SCDMA cell's identity as nullable, mutable properties for kotlinx.serialization,
 * with a nested closed subscriber group object and a timestamp encoded through
 * TimestampSerializer. As a plain class rather than a data class, two instances with equal fields
 * are still unequal under equals.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import unnamed.ClosedSubscriberGroupInfoData
import org.joda.time.DateTime

@Serializable
class CellIdentityTdscdmaData(
    var cid: Int? = null,
    var cpid: Int? = null,
    var lac: Int? = null,
    var mccString: String? = null,
    var mncString: String? = null,
    var mobileNetworkOperator: String? = null,
    var uarfcn: Int? = null,
    var additionalPlmns: Set<String>? = null,
    var closedSubscriberGroupInfo: ClosedSubscriberGroupInfoData? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null,
) {
    /**
     * Set only after construction because it sits in the body; it starts as the text {}.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        // Quotes rootData so an empty or blank value stays visible in the output.
        return "CellIdentityTdscdmaData(cid=$cid, cpid=$cpid, lac=$lac, mccString=$mccString, " +
            "mncString=$mncString, mobileNetworkOperator=$mobileNetworkOperator, uarfcn=$uarfcn, " +
            "additionalPlmns=$additionalPlmns, closedSubscriberGroupInfo=$closedSubscriberGroupInfo, " +
            "lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
