package unnamed

import db.TimestampSerializer

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so an empty instance is valid.
 */
@Serializable
class ClosedSubscriberGroupInfoData(var csgIdentity: Int? = null,
                                    var csgIndicator: Boolean? = null,
                                    var homeNodebName: String? = null,
                                    @Serializable(with = TimestampSerializer::class)
                                    var lastUpdated: vd.b_2? = null,){
    private var rootData: String = "{}"  // Default value as "{}"

    /**
     * rootData is printed inside single quotes after lastUpdated.
     */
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
