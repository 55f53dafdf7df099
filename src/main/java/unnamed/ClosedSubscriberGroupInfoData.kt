/*
 * Holds closed subscriber group details (identity, indicator flag, home NodeB name) as a
 * serializable record with nullable, null-defaulted fields and a lastUpdated time encoded by
 * TimestampSerializer.
 */
package unnamed

import serializers.TimestampSerializer

import kotlinx.serialization.Serializable
import org.joda.time.DateTime

@Serializable
class ClosedSubscriberGroupInfoData(var csgIdentity: Int? = null,
                                    var csgIndicator: Boolean? = null,
                                    var homeNodebName: String? = null,
                                    @Serializable(with = TimestampSerializer::class)
                                    var lastUpdated: DateTime? = null,){
    /**
     * Starts as "{}" on every instance and, unlike in the signal-strength class, is included in
     * the toString output.
     */
    private var rootData: String = "{}"  // Default value as "{}"

    override fun toString(): String {
        return "ClosedSubscriberGroupInfoData(" +
                "csgIdentity=$csgIdentity, " +
                "csgIndicator=$csgIndicator, " +
                "homeNodebName=$homeNodebName, " +
                "lastUpdated=$lastUpdated, " +
                "rootData='$rootData'" +
                ")"
    }

}
