/*
 * Holds one NR cell's identity as nullable, mutable properties that kotlinx.serialization reads
 * and writes, renaming nrafcn to the key nrarfcn and encoding the timestamp through
 * TimestampSerializer.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime

@Serializable
class CellIdentityNrData(
    var tac: Int? = null,
    var pci: Int? = null,
    var nci: Long? = null,
    @SerialName("nrarfcn") var nrafcn: Int? = null,
    var mccString: String? = null,
    var mncString: String? = null,
    var additionalPlmns: Set<String>? = null,
    var bands: IntArray? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null
) {
    /**
     * Declared in the body rather than the constructor, so it is still serialized but can only be
     * set after construction; it starts as the text {}.
     */
    var rootData: String = "{}"

    override fun toString(): String {
        // bands goes through contentToString because an IntArray alone would print its identity,
        // not its values.
        return "CellIdentityNrData(tac=$tac, pci=$pci, nci=$nci, nrafcn=$nrafcn, mccString=$mccString, " +
            "mncString=$mncString, additionalPlmns=$additionalPlmns, bands=${bands?.contentToString()}, " +
            "lastUpdated=$lastUpdated, rootData='$rootData')"
    }
}
