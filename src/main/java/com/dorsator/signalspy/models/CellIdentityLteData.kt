/*
 * Holds LTE cell identity values as a mutable, serializable record, including a nested closed
 * subscriber group value and a band list, plus a rootData string kept outside the constructor.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import unnamed.ClosedSubscriberGroupInfoData
import org.joda.time.DateTime
import serializers.TimestampSerializer

/**
 * All fields default to null, so input missing any key still decodes; lastUpdated needs
 * TimestampSerializer.
 */
@Serializable
class CellIdentityLteData(
    var ci: Int? = null,
    var mcc: Int? = null,
    var mnc: Int? = null,
    var pci: Int? = null,
    var tac: Int? = null,
    var earfcn: Int? = null,
    var mccString: String? = null,
    var mncString: String? = null,
    var mobileNetworkOperator: String? = null,
    var bandwidth: Int? = null,
    var additionalPlmns: Set<String>? = null,
    var closedSubscriberGroupInfo: ClosedSubscriberGroupInfoData? = null,
    var bands: IntArray? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null,
) {
    /**
     * Lives in the body, not the constructor, so callers assign it after building the object; it
     * starts as {} and is serialized like the other properties.
     */
    var rootData: String = "{}"
    /**
     * Uses contentToString for bands because an IntArray's own toString shows no elements; a null
     * bands prints as null, so [3, 7] prints as bands=[3, 7].
     */
    override fun toString(): String {
        return "CellIdentityLteData(ci=$ci, " +
                "mcc=$mcc, " +
                "mnc=$mnc, " +
                "pci=$pci, " +
                "tac=$tac, " +
                "earfcn=$earfcn, " +
                "mccString=$mccString, " +
                "mncString=$mncString, " +
                "mobileNetworkOperator=$mobileNetworkOperator, " +
                "bandwidth=$bandwidth, " +
                "additionalPlmns=$additionalPlmns, " +
                "closedSubscriberGroupInfo=$closedSubscriberGroupInfo, " +
                "bands=${bands?.contentToString()}, " +
                "lastUpdated=$lastUpdated, " +
                "rootData='$rootData')"
    }
}
