/*
 * Holds one WCDMA cell's identity as nullable, mutable properties that kotlinx.serialization reads
 * and writes, with a nested closed subscriber group object and a timestamp encoded through
 * TimestampSerializer. The country and network codes appear twice, as Int in mcc and mnc and as
 * String in mccString and mncString, and nothing here keeps the two forms in step.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import unnamed.ClosedSubscriberGroupInfoData
import org.joda.time.DateTime

@Serializable
class CellIdentityWcdmaData(
    var cid: Int? = null,
    var mcc: Int? = null,
    var mnc: Int? = null,
    var psc: Int? = null,
    var uarfcn: Int? = null,
    var lac: Int? = null,
    var mccString: String? = null,
    var mncString: String? = null,
    var mobileNetworkOperator: String? = null,
    var additionalPlmns: Set<String>? = null,
    var closedSubscriberGroupInfo: ClosedSubscriberGroupInfoData? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null
) {
    /**
     * Not a constructor parameter, so callers assign it after building the object; it starts as
     * the text {}.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        return "CellIdentityWcdmaData(cid=$cid, mcc=$mcc, mnc=$mnc, psc=$psc, uarfcn=$uarfcn, lac=$lac, " +
            "mccString=$mccString, mncString=$mncString, mobileNetworkOperator=$mobileNetworkOperator, " +
            "additionalPlmns=$additionalPlmns, closedSubscriberGroupInfo=$closedSubscriberGroupInfo, " +
            "lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
