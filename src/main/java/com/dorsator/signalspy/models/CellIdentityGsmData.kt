/*
 * Holds GSM cell identity values as a mutable, serializable record, plus a rootData string kept
 * outside the constructor.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import org.joda.time.DateTime
import serializers.TimestampSerializer

/**
 * Every field defaults to null, so decoding input with any key absent still succeeds; lastUpdated
 * goes through TimestampSerializer.
 */
@Serializable
class CellIdentityGsmData(
    var cid: Int? = null,
    var lac: Int? = null,
    var mcc: Int? = null,
    var mnc: Int? = null,
    var psc: Int? = null,
    var arfcn: Int? = null,
    var bsic: Int? = null,
    var mccString: String? = null,
    var mncString: String? = null,
    var mobileNetworkOperator: String? = null,
    var additionalPlmns: Set<String>? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null,
) {
    /**
     * Declared in the body, so it cannot be set at construction; it starts as the text {} and,
     * having a backing field, is still serialized.
     */
    var rootData: String = "{}"
    /**
     * Prints every property as name=value in declaration order; nulls print as null and rootData
     * is wrapped in single quotes.
     */
    override fun toString(): String {
        return "CellIdentityGsmData(cid=$cid, " +
                "lac=$lac, " +
                "mcc=$mcc, " +
                "mnc=$mnc, " +
                "psc=$psc, " +
                "arfcn=$arfcn, " +
                "bsic=$bsic, " +
                "mccString=$mccString, " +
                "mncString=$mncString, " +
                "mobileNetworkOperator=$mobileNetworkOperator, " +
                "additionalPlmns=$additionalPlmns, " +
                "lastUpdated=$lastUpdated, " +
                "rootData='$rootData')"
    }
}
